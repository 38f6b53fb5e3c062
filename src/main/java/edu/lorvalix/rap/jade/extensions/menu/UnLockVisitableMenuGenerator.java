package edu.lorvalix.rap.jade.extensions.menu;

import edu.lorvalix.rap.jade.controller.command.UnLockVisitableCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitorLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Generator for MenuCommands which operate on <code>Visitables</code>. These commands
 * lock or unlock the <code>Visitables</code>.
 */
public class UnLockVisitableMenuGenerator extends MenuGenerator
{
	/*-------------------------------------------------------------*/
	/*	Constants														*/
	/*-------------------------------------------------------------*/
	private static final Logger _log = Logger.getLogger( UnLockVisitableMenuGenerator.class.getName() );

	/*-------------------------------------------------------------*/
	/*	Methods															*/
	/*-------------------------------------------------------------*/
	/**
	 *	returns an array of menu commands to operate on Visitables.
	 */
	@Override
	public MenuCommand[] getCommands( Object[] targets )
	{
		// Empty targets log a warning and give the shared empty array.
		if( targets.length == 0 ) {
			_log.warning( "UnLockVisitableMenuGenerator.getCommands: must submit targets." );
			return EMPTY_ARRAY;
		}
		/*-------------------------------------------------------------*/
		/*	list processing is WAY easier than array processing :			*/
		/*-------------------------------------------------------------*/
		List secondLevelCmds = new ArrayList();

		Visitable visitable = null;
		/*-------------------------------------------------------------*/
		/*	if there's only one target, don't make a submenu per lock		*/
		/*	type. just the lock/unlock commands for that target.			*/
		/*-------------------------------------------------------------*/
		if( targets.length == 1 ) {

			/*-------------------------------------------------------------*/
			/*	do not add this command for non-Visitable targets.			 */
			/*-------------------------------------------------------------*/
			if( ! ( targets[0] instanceof Visitable ) ) {
				// A single non-Visitable target gives no commands. With several targets, such
				// entries are only skipped.
				_log.warning( "UnLockVisitableMenuGenerator.getCommands: received non-Visitable target." );
				return EMPTY_ARRAY;
			}
			visitable = ( Visitable )targets[0];
			/*-------------------------------------------------------------*/
			/*	do not make a command for non-lockable targets.							*/
			/*-------------------------------------------------------------*/
			if( ! visitable.isLockable() ) return EMPTY_ARRAY;
			// Reached only for lockable visitables, so a VisitorLock is expected here.
			VisitorLock visLock = visitable.getVisitorLock();
			String[] availLockTypes = visLock.getAvailableLockTypes();
			boolean isLocked;
			String label;
			/*-------------------------------------------------------------*/
			/*	each lock type gets a command toggling its current state.		*/
			/*-------------------------------------------------------------*/
			for( int i = 0; i < availLockTypes.length; i++) {
				isLocked = visLock.isLockedFor( availLockTypes[i] );
				// The label names the action, not the current state, and the command below
				// requests the opposite state. For example, a locked type "edit" gives "Unlock
				// edit" with false.
				label = isLocked ? "Unlock " + availLockTypes[i] : "Lock " + availLockTypes[i];
				secondLevelCmds.add( 
					new MenuCommand( new UnLockVisitableCommand( visitable,
						availLockTypes[i], ! isLocked ), label ) );
			}
		} else {
			/*-------------------------------------------------------------*/
			/*	there are multiple targets, submenu elements will lock			*/
			/*	several targets at once. first, get all of the possible			*/
			/*	lock types among the targets.												*/
			/*-------------------------------------------------------------*/
			List visitables = new ArrayList();
			// This is the union of lock types across all lockable targets. A type listed here may
			// be missing from some visitables, yet its commands still receive every visitable.
			Set availLockTypes = new HashSet();

			for( int i = 0; i < targets.length; i++ ) {
				if( ! ( targets[i] instanceof Visitable ) ) {
					_log.warning( "UnLockVisitableMenuGenerator.getCommands: "
						+ "recevied non-Visitable target." );
				} else {
					visitable = ( Visitable )targets[i];
					// Non-lockable Visitables are skipped without a warning.
					if( visitable.isLockable() ) {
						visitables.add( visitable );
						availLockTypes.addAll( Arrays.asList(
							visitable.getVisitorLock().getAvailableLockTypes() ) );
					}
				}
			}
			/*-------------------------------------------------------------*/
			/*	do not make a command for no lockable targets.							*/
			/*-------------------------------------------------------------*/
			if( visitables.isEmpty() ) return EMPTY_ARRAY;

			// HashSet order is not defined, so submenu order can differ between calls.
			Iterator j = availLockTypes.iterator();
			/*-------------------------------------------------------------*/
			/*	lock type level. thirdLevelCmds elements have menuLabels			*/
			/*	for each lockType. one fourth level has "Lock All" commands,			*/
			/*	another has a "Unlock All".	each command's children command		*/
			/*	has a jade command that will lock (or unlock) every visitable	*/
			/*	for its specified lockType.												*/
			/*-------------------------------------------------------------*/
			String availLockType;
			// Each third-level command is built from a label only, so it is disabled and its
			// execute does nothing. Its two children carry the actions.
			MenuCommand thirdLevelCmd;
			while( j.hasNext() ) {
				availLockType = ( String )j.next();
				/*-------------------------------------------------------------*/
				/*	third level.																	*/
				/*-------------------------------------------------------------*/
				thirdLevelCmd = new MenuCommand( availLockType );
				/*-------------------------------------------------------------*/
				/*	add "Lock All" and "Unlock All" commands.										*/
				/*-------------------------------------------------------------*/
				thirdLevelCmd.addChild( new MenuCommand( new UnLockVisitableCommand(
					visitables, availLockType, true ), "Lock all" ) );

				// "Lock all" passes true and comes first, and "Unlock all" passes false.
				thirdLevelCmd.addChild( new MenuCommand( new UnLockVisitableCommand(
					visitables, availLockType, false ), "Unlock all" ) );
				secondLevelCmds.add( thirdLevelCmd );
			}
		}
		/*-------------------------------------------------------------*/
		/*	secondLevelCmds elements either represent "Lock" or "Unlock"		*/
		/*	commands for a given visitable, or submenus containing "Lock		*/
		/*	all" and "Unlock all" commands for the visitables given			*/
		/*	as targets. we wrap these elements in one "Lock/Unlock" menu 	*/
		/*	command.																	*/
		/*-------------------------------------------------------------*/
		MenuCommand wrappingCommand = new MenuCommand( "Lock/Unlock" );
		// The single wrapper is returned even when no lock types were found, and then it has no
		// children. Being label-only, it is disabled.
		wrappingCommand.setChildren( ( MenuCommand[] )secondLevelCmds.toArray(
			new MenuCommand[0] ) );
		return new MenuCommand[]{ wrappingCommand };
	}
}
