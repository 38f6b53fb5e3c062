package edu.lorvalix.rap.jade.extensions.transfer.menu;

import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.transfer.ClipBoard;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.logging.Logger;

//======================================================================
/**
*
* Adds the JadeTransferable targets to the ClipBoard if they
* if the target objects are of type JadeTransferable.
*
* Jade System Project
*
*/
//======================================================================

public class CopyCommand
extends MenuCommand {

//----------------------------------------------------------------------
//
// PRIVATE CLASS VARIABLES
//
//----------------------------------------------------------------------

private static final Logger _log =
        Logger.getLogger( CopyCommand.class.getName() );


//----------------------------------------------------------------------
//
// PRIVATE INSTANCE VARIABLES
//
//----------------------------------------------------------------------

/**
 * The ClipBoard for storing JadeTransferables.
 */
private ClipBoard _clipboard;


//----------------------------------------------------------------------
//
// CONSTRUCTORS
//
//----------------------------------------------------------------------


/**
 * Create an CopyCommand object with a copy source and the clipboard to
 * copy to.
 */
public CopyCommand (
        JadeTransferable copySource,
        ClipBoard clipboard ) {
    
    // The label "Copy" is fixed and passed to the MenuCommand constructor.
    super( "Copy" );
    
    //
    // Copy source.
    //
    _clipboard = clipboard;
    // The copy source becomes this command's only target at construction time.
    addTarget( copySource );
    
}


//----------------------------------------------------------------------
//
// PUBLIC METHODS
//
//----------------------------------------------------------------------



/*
 * (non-Javadoc)
 * @see edu.lorvalix.rap.jade.appcore.JadeCommand#execute()
 */
@Override
public void execute() {
    
    // A command with no clipboard logs a warning and does nothing, so a missing clipboard never
    // causes an exception here.
    if ( _clipboard == null ) {
        _log.log( RapLogLevel.DVLPR_WARNING,
                "CopyCommand.execute: cannot copy with a null clipboard" );
        return;
    }
    
    // Targets are pushed in order. On an exclusive clipboard each push clears the previous one, so
    // only the last target remains.
    for ( Iterator transferableIter = getTargets().iterator();
        transferableIter.hasNext(); ) {
        
        // Every target must be a JadeTransferable, or this cast throws ClassCastException.
        JadeTransferable transferable =
                (JadeTransferable)transferableIter.next();
        _clipboard.push( transferable );
        
    }
    
}

}
