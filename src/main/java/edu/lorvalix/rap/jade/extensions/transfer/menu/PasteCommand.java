/*
 * Pastes one transferable into a TransferTarget through that target's transfer manager, using a
 * single data flavor. The setters may be called in any order before execute. Execute needs a
 * non-empty target list, a paste target and a flavor, and otherwise returns without pasting. After
 * a successful paste, the item at the head of an attached ClipBoard is removed if it equals the
 * pasted transferable, so a clipboard item is consumed once it has been pasted.
 */
package edu.lorvalix.rap.jade.extensions.transfer.menu;

import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.appcore.TransferTarget;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.transfer.ClipBoard;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

//======================================================================
/**
*
* Pastes the first JadeTransferable target to the TransferTarget.
*
*/
//======================================================================

public class PasteCommand
extends MenuCommand {
    
//----------------------------------------------------------------------
//
// PRIVATE CLASS VARIABLES
//
//----------------------------------------------------------------------

 private static final Logger _log =
         Logger.getLogger( PasteCommand.class.getName() );

//----------------------------------------------------------------------
//
// PRIVATE INSTANCE VARIABLES
//
//----------------------------------------------------------------------

/**
 * The ClipBoard with the transferables to paste.
 */
private ClipBoard _clipboard;

/**
 * The TransferTarget to paste to.
 */
private TransferTarget _pasteTarget;

/**
 * The JadeDateFlavor to use when pasting.
 */
private JadeDataFlavor _dataFlavor;



//----------------------------------------------------------------------
//
// CONSTRUCTORS
//
//----------------------------------------------------------------------


public PasteCommand () {
    
    super( "Paste" );
    
}


/**
 * Create an PasteCommand object with a copy source, target and flavor.
 */
public PasteCommand (
        JadeTransferable copySource,
        TransferTarget pasteTarget,
        JadeDataFlavor dataFlavor ) {
        
    // Chains to the no-argument constructor so both constructors pass the same "Paste" name to
    // MenuCommand; the ClipBoard is not set here.
    this();
    setJadeDataFlavor( dataFlavor );
    setJadeTransferable( copySource );
    setTransferTarget( pasteTarget );
    
}

//----------------------------------------------------------------------
//
// PUBLIC METHODS
//
//----------------------------------------------------------------------

public void setJadeDataFlavor ( JadeDataFlavor dataFlavor ) {
    _dataFlavor = dataFlavor;
}

/**
 * Appends to the inherited target list rather than replacing it, so calling this twice leaves two
 * targets while execute pastes only the first.
 */
public void setJadeTransferable ( JadeTransferable copySource ) {
    addTarget ( copySource );
}

/**
 * Optional: while this is null, execute still pastes but skips the clipboard clean-up step.
 */
public void setClipboard ( ClipBoard cp ) {
    _clipboard = cp;
}

public void setTransferTarget ( TransferTarget pasteTarget ) {
    _pasteTarget = pasteTarget;
}

/*
 * (non-Javadoc)
 * @see edu.lorvalix.rap.jade.appcore.JadeCommand#execute()
 */
@Override
public void execute() {
    
    //
    // Copy to the TransferTarget from first JadeTransferable target.
    //

    if ( getTargets().isEmpty() )
        return;
    
    // Unlike an empty target list, which returns silently, a missing paste target or flavor is
    // logged before returning.
    if ( _pasteTarget == null ) {
        _log.log( RapLogLevel.DVLPR_WARNING,
            "PasteCommand.execute: cannot paste with a null TransferTarget" );
        return;
    }
    
    if ( _dataFlavor == null ) {
        _log.log (
            RapLogLevel.DVLPR_WARNING,
            "PasteCommand.execute: cannot paste with a null JadeDataFlavor" );
        return;
    }
    
    JadeTransferable transferable  =
            (JadeTransferable)getTargets().get( 0 );
    
    try {
        
        _pasteTarget.getTransferManager().paste( transferable, _dataFlavor );

    } catch ( TransferException te ) {
        
        // Returning here leaves the clipboard contents unchanged when the paste fails.
        _log.log (
            RapLogLevel.DVLPR_WARNING,
            "PasteCommand.execute failed: " + te );
        return;
        
    }
    
    //
    // If the transferable to paste is in the clipboard as the first item,
    // remove it.
    //
    if ( null != _clipboard ) {
        
        // Only the head of the clipboard is compared, so an equal item deeper in the stack stays.
        // An empty clipboard yields null for the comparison.
        JadeTransferable jtInClipboard = 
            !_clipboard.isEmpty() ? _clipboard.get( 0 ) : null;
        
        if ( transferable.equals( jtInClipboard ) )
            _clipboard.remove( jtInClipboard );
        
    }
    
}

}
