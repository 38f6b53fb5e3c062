package edu.lorvalix.rap.jade.extensions.transfer.menu;

import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.TransferManager;
import edu.lorvalix.rap.jade.appcore.TransferTarget;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.extensions.transfer.ClipBoard;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

//======================================================================
/**
*
* MenuGenerator that produces copy and paste commands for the first and
* second targets, given that the targets are of type JadeTransferable
* and TransferTarget, respectively.
* 
* This MenuGenerator expects to receive a JadeTransferable and a
* TransferTarget as the first and second targets, respectively.  If a
* JadeTransferable is not received as the first target, getCommands will
* not produce a copy command.  If a TransferTarget is not received as
* the second target, getCommands will not produce a paste command.
* If neither the first nor the second target is valid, an empty array
* will be returned.
*
*/
//======================================================================

public class TransferMenuGenerator
extends MenuGenerator {
    
//----------------------------------------------------------------------
//
// PRIVATE CLASS VARIABLES
//
//----------------------------------------------------------------------

    private static final Logger _log =
            Logger.getLogger( TransferMenuGenerator.class.getName() );



//----------------------------------------------------------------------
//
// PRIVATE INSTANCE VARIABLES
//
//----------------------------------------------------------------------

/**
 * The ClipBoard with the current transferables to paste.
 */
private ClipBoard _clipboard = new ClipBoard();



//----------------------------------------------------------------------
//
// CONSTRUCTORS
//
//----------------------------------------------------------------------


public TransferMenuGenerator () {}


//----------------------------------------------------------------------
//
// PUBLIC METHODS
//
//----------------------------------------------------------------------


/*
 * (non-Javadoc)
 * @see edu.lorvalix.rap.jade.extensions.menu.MenuGenerator#getCommands(java.lang.Object[])
 */
@Override
public MenuCommand [] getCommands ( Object[] targets ) {
    
    // With fewer than two entries, neither index below can be read, so no commands are returned.
    if ( targets.length < 2 ) {
        _log.warning(
            "TransferMenuGenerator.getCommands:"
            + " must submit two targets." );
        return EMPTY_ARRAY;
    }
    
    // If non-null targets are submitted, then check to see if they are
    // either JadeTransferables or TransferTargets.  If not, set them to null.
    if ( targets [ 0 ] != null
            &&
            !( targets [ 0 ] instanceof JadeTransferable ) ) {
        
        // This writes into the caller's array, so the caller sees the rejected entry set to null
        // afterwards.
        _log.warning(
            "TransferMenuGenerator.getCommands:"
            + " first non-null target must be a JadeTransferable." );
        targets [ 0 ] = null;
    }
    
    if ( targets [ 1 ] != null
            &&
            !( targets [ 1 ] instanceof TransferTarget ) ) {
        
        _log.warning(
            "TransferMenuGenerator.getCommands:"
            + " second non-null target must be TransferTarget." );
        // This also changes the caller's array in place.
        targets [ 1 ] = null;
    }
    
    if ( null == targets [ 0 ]
            && null == targets [ 1 ] )
        return EMPTY_ARRAY;
    
    // Create a list of the commands found.
    List retCommands = new ArrayList();
    
    
    // This cast is guaranteed to succeed because any non-JadeTransferable was nulled out above.
    JadeTransferable copySource =
            (JadeTransferable)targets [ 0 ];
    
    // A non-copyable source produces no copy command at all rather than a disabled one.
    if ( null != copySource
            && copySource.isCopyable() ) {
   
        // Produce a copy command for the first target, if a valid
        // JadeTransferable has been submitted.
        CopyCommand copyCommand =
                new CopyCommand( copySource, _clipboard );
        copyCommand.setIsEnabled( copySource.isCopyable() );
        retCommands.add( copyCommand );
        
    }
    
    // Produce a paste command for the second target, if a valid
    // TransferTarget has been submitted.
    TransferTarget pasteTarget = (TransferTarget)targets [ 1 ];
    if ( null == pasteTarget ) {
        return (MenuCommand[])retCommands.toArray( new MenuCommand [ 0 ] );
    }
    
    // The paste candidate is the newest clipboard item, not the first target. The clipboard
    // belongs to this generator, so copy and paste commands from the same generator share it.
    JadeTransferable jtToPaste = 
        !_clipboard.isEmpty() ? _clipboard.get( 0 ) : null;
    
    if ( null == jtToPaste ) {
        return (MenuCommand[])retCommands.toArray( new MenuCommand [ 0 ] );
    }
        
    TransferManager transferMgr = pasteTarget.getTransferManager();
    
    // If the target cannot accept any of the item's copy flavors, only the copy command, if there
    // is one, is returned.
    if ( !transferMgr.isPasteSupported( jtToPaste.getCopyDataFlavors() ) ) {
        
        return (MenuCommand[])retCommands.toArray( new MenuCommand [ 0 ] );
    }
    
    // Determine common data flavors.  The ClipBoard should be
    // exclusive, and there should be only one common flavor.
    JadeDataFlavor commonFlavors [] =
            transferMgr.findCommonDataFlavors ( jtToPaste );

    // Exactly one common flavor is required. Zero flavors or two or more flavors produce no paste
    // command, only a warning.
    if ( commonFlavors.length == 1 ) {
        
        PasteCommand pasteCommand = new PasteCommand ();
        pasteCommand.setIsEnabled ( true );
        pasteCommand.setJadeDataFlavor( commonFlavors[ 0 ] );
        // The command also gets the clipboard so a successful paste can remove this item from it.
        pasteCommand.setJadeTransferable( jtToPaste );
        pasteCommand.setTransferTarget( pasteTarget );
        pasteCommand.setClipboard( _clipboard );
        retCommands.add( pasteCommand );
        
    } else {
        
        _log.log (
            RapLogLevel.DVLPR_WARNING,
            "TransferMenuGenerator.getCommands:"
            +" expected one common JadeDataFlavor, got : "
            + Arrays.toString( commonFlavors ) );
        
    }
        

    
    return (MenuCommand[])retCommands.toArray( new MenuCommand [ 0 ] );

}

}
