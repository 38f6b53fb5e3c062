package edu.lorvalix.rap.jade.extensions.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base class for a generator of an array of MenuCommands built from
 * a set of target objects.
 */
public class MenuGenerator
{
	/*-------------------------------------------------------------*/
	/*	Constants														*/
	/*-------------------------------------------------------------*/
	private static final Logger _log = Logger.getLogger( MenuGenerator.class.getName() );

	/*-------------------------------------------------------------*/
	/*	Ivars																*/
	/*-------------------------------------------------------------*/
	protected static final MenuCommand[] EMPTY_ARRAY = new MenuCommand[0];

	/*-------------------------------------------------------------*/
	/*	Beans																*/
	/*-------------------------------------------------------------*/
	private List _commands = Collections.synchronizedList( new ArrayList() );

	/*-------------------------------------------------------------*/
	/*	Bean methods													*/
	/*-------------------------------------------------------------*/
	protected MenuCommand[] getCommands()
	{ return ( MenuCommand[] )_commands.toArray( new MenuCommand[0] ); }

	/**
	 * The commands are copied into a new growable list. After this call, add() still works, and
	 * later writes into the caller's array do not show through.
	 */
	protected void setCommands( MenuCommand[] commands )
	{ _commands = Collections.synchronizedList( new ArrayList( Arrays.asList( commands ) ) ); }

	protected void add( MenuCommand command )
	{ _commands.add( command ); }

	/*-------------------------------------------------------------*/
	/*	Methods															*/
	/*-------------------------------------------------------------*/
	/**
	 *	returns an array of menucommands for menu construction. Any
	 *	command submitted in the targets array will be added to the
	 *	returned array.
	 */
	public MenuCommand[] getCommands(Object[] targets)
	{
		// A null or empty target array gives the shared empty array and logs nothing.
		if((null == targets) || (targets.length == 0)) return EMPTY_ARRAY;
		else {

			/*-------------------------------------------------------------*/
			/*	list processing is WAY easier than array processing :			*/
			/*-------------------------------------------------------------*/
			List commandList = new ArrayList();

			/*-------------------------------------------------------------*/
			/*	keep the targets which are MenuCommands.							*/
			/*-------------------------------------------------------------*/
			for( int i = 0; i < targets.length; i++ ) {
				// Nulls also fail instanceof, so they are logged and dropped. The targets that
				// remain keep their order.
				if( ! ( targets[i] instanceof MenuCommand ) ) {
					_log.warning( "MenuGenerator.getCommands: submitted targets " +
						"must be MenuCommands." );
				} else {
					commandList.add( ( MenuCommand )targets[i] );
				}
			}
			// This is empty when no target is a MenuCommand. Otherwise it is a new array each
			// call.
			return ( MenuCommand[] ) commandList.toArray( new MenuCommand[0] );
		}
	}
}
