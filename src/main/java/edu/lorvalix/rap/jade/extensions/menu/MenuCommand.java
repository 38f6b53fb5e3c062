/*
 * Holds one menu entry: a label, enabled and selected flags, child entries shown as a submenu, and
 * optionally a wrapped command that execute() runs. The constructors chain from the label-only
 * form, so a null label leaves the entry unlabelled and disabled. execute() does nothing when no
 * command is wrapped, and it logs rather than rethrows any exception from the wrapped command.
 * Children are added one at a time or replaced all at once, and readers get a read-only view.
 */
package edu.lorvalix.rap.jade.extensions.menu;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Simple command container for a menu item.
 */
public class MenuCommand extends JadeCommand
{
	/*-------------------------------------------------------------*/
	/*	Constants														*/
	/*-------------------------------------------------------------*/
	private static final Logger _log = Logger.getLogger( MenuCommand.class.getName() );

	/*-------------------------------------------------------------*/
	/*	Ivars																*/
	/*-------------------------------------------------------------*/
	private JadeCommand _jadeCommand;

	/*-------------------------------------------------------------*/
	/*	Static Ivars														*/
	/*-------------------------------------------------------------*/
	public static final String COPY = "Copy";
	public static final String PASTE = "Paste";

	/*-------------------------------------------------------------*/
	/*	Beans																*/
	/*-------------------------------------------------------------*/
	private String _menuLabel;
	/**
	 * Starts false, so the label-only constructor yields a disabled entry; only the two-argument
	 * constructors can switch it on.
	 */
	private boolean _isEnabled = false;
	private boolean _isSelected = false;
	/**
	 * setChildren swaps in a new list, so a view taken earlier from getChildren keeps showing the
	 * old children.
	 */
	private List _childCommands = Collections.synchronizedList( new ArrayList() );

	/*-------------------------------------------------------------*/
	/*	Constructors														*/
	/*-------------------------------------------------------------*/
	public MenuCommand( String menuLabel )
	{
		if( menuLabel == null ) {
			_log.severe( "MenuCommand( String menuLabel ) constructor received a null menuLabel." );
			// Returning early leaves the label null, and the chained constructors check for that
			// to skip enabling.
			return;
		}
		this.setLabel( menuLabel );
	} 
	public MenuCommand( String menuLabel, boolean isEnabled )
	{
		this( menuLabel );
		// For example, new MenuCommand(null, true) stays disabled because the null check in the
		// label constructor left getLabel() null.
		if( null != this.getLabel() ) this.setIsEnabled( isEnabled );
	} 
	public MenuCommand( JadeCommand jadeCommand, String menuLabel )
	{
		// A wrapped command makes the entry enabled by default.
		this( menuLabel, true );
		_jadeCommand = jadeCommand;
	}

	/*-------------------------------------------------------------*/
	/*	Methods															*/
	/*-------------------------------------------------------------*/
	public void addChild( MenuCommand cmd )
	{ _childCommands.add( cmd ); }


	/*-------------------------------------------------------------*/
	/**	
	 *	Executes the JadeCommand of this menu command.
	 */
	@Override
	public void execute()
	{
		// Submenu parents built from a label alone have no wrapped command, so executing them is a
		// no-op.
		if( null != _jadeCommand ) {
			try {
				_jadeCommand.execute();
			}
			catch( Exception e ) {
				// The failure is only logged, so callers of execute() cannot tell that the wrapped
				// command failed.
				_log.log( RapLogLevel.DVLPR_WARNING,
						"MenuCommand.execute: failed to execute wrapped JadeCommand: "
					+ e );
			}
		}
	}


	/*-------------------------------------------------------------*/
	/**	
	 *	Returns any child MenuCommands associated with this one;
	 *	children are displayed as submenus to the current menu.
	 */
	public List getChildren()
	{ return Collections.unmodifiableList( _childCommands ); }


	/*-------------------------------------------------------------*/
	/**	
	 *	Returns true if this menu command has Menu sub-commands. 
	 */
	public boolean hasChildren()
	{ return ! _childCommands.isEmpty(); }


	/*-------------------------------------------------------------*/
	/*	Bean methods													*/
	/*-------------------------------------------------------------*/
	public String getLabel()
	{ return _menuLabel; }

	public boolean isEnabled()
	{ return _isEnabled; }

	public boolean isSelected()
	{ return _isSelected; }

	/**
	 * Copies the array into a new growable list, so add() still works and later writes to the
	 * caller's array do not show through.
	 */
	public void setChildren( MenuCommand[] childCommands )
	{ _childCommands = Collections.synchronizedList( new ArrayList( Arrays.asList( childCommands ) ) ); }

	public void setLabel( String menuLabel )
	{ _menuLabel = menuLabel; }

	public void setIsEnabled( boolean isEnabled )
	{ _isEnabled= isEnabled; }

	public void setSelected( boolean isSelected )
	{ _isSelected = isSelected; }
}
