package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Moves the DataLayerView in the DLContainerView.
 *
 * The DataLayerView is moved either to an absolute index, or relative to the
 * other layers: above or below the next visible view, to the top or to the bottom.
 *  
 */
public class MoveViewCommand extends JadeCommand
{
	/**
	 * The move constants run from 1 to 4, matching the numbers quoted in the constructor warning.
	 */
	private static final Logger _log = Logger.getLogger( MoveViewCommand.class.getName() );
    /**
     * Moves the view above the next visible view
     */
    public static final short MOVE_UP      = 0x01;
    /**
     * Moves the view to the top of the layers
     */
    public static final short MOVE_TO_TOP  = 0x02;
    /**
     * Moves the view below the next visible view
     */
    public static final short MOVE_DOWN    = 0x03;
    /**
     * Moves the view to the bottom of the layers
     */
    public static final short MOVE_TO_BOTTOM  = 0x04;
	

    /**
     * The DataLayerView that is being moved 
     */
    private DataLayerView _viewToMove = null;
   
    /**
     * The relative direction in which to move the DataLayerView
     * @see #MOVE_UP
     * @see #MOVE_TO_TOP
     * @see #MOVE_DOWN
     * @see #MOVE_TO_BOTTOM
     */
    private short _relativeDirection = MOVE_UP;

    /**
     * Absolute new position in the layer list
     */
    private int _newIndex = -1;
    
    /**
     * Constructor that moves a view relative to the others in the DLContainerView
     * 
     * @param dlcv the DLContainerView of which to reorganize the DataLayerViews
     * @param view the DataLayerView that is being moved
     * @param option the way to change the order of the DataLayerViews
     * @see #MOVE_UP
     * @see #MOVE_TO_TOP
     * @see #MOVE_DOWN
     * @see #MOVE_TO_BOTTOM
     */
    public MoveViewCommand( DLContainerView dlcv, 
                            DataLayerView view, 
                            short option )
	{
	    if( dlcv == null )
	    {
            _log.severe("MoveViewCommand( DLContainerView, DataLayerView, " +
                        "short option ) constructor received a null DLContainerView " +
                        "parameter.");
            return;
	    }
	    // The target is only added once dlcView is known to be non-null. Without a target, execute
	    // loops over nothing.
	    addTarget( dlcv );
        
	    _viewToMove = view;
	    // Any other value is logged and leaves _relativeDirection at its default, MOVE_UP, so an
	    // unknown option still moves the view up.
	    if( ((option == MOVE_UP) || (option == MOVE_DOWN) ||
             (option == MOVE_TO_BOTTOM) || (option == MOVE_TO_TOP)) )
        {
	        _relativeDirection = option;
        }
	    else
	    {
	        _log.log( RapLogLevel.DVLPR_WARNING, "MoveViewCommand: Command Constructor was not told to move up (1), to top (2), down (3) or to bottom (4).  " +
                                    "Instead it was told _relativeDirection = " + option + " for the view " + _viewToMove.getDisplayName() );
	    }
	}

    /**
     * Constructor that moves the view to a specific position
     *  
     * @param dlcv the DLContainerView of which to reorganize the DataLayerViews
     * @param view the DataLayerView that is being moved
     * @param index the absolute, new position in the list of layers
     */
    public MoveViewCommand( DLContainerView dlcv, 
                            DataLayerView view,
                            int index )
    {
        if( dlcv == null )
        {
            _log.severe("MoveViewCommand( DLContainerView, DataLayerView, " +
                        "int index ) constructor received a null DLContainerView " +
                        "parameter.");
            return;
        }
        addTarget( dlcv );
        _viewToMove = view;
        // A negative index leaves _newIndex at -1. Execute then falls back to the relative move,
        // which is MOVE_UP by default.
        if( index >= 0 )
        {
            _newIndex = index;
        }
        else
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "MoveViewCommand: Command Constructor received a new index of less than 0 " +
                                    "for the view " + _viewToMove.getDisplayName() );
        }
    }
    
    /**
     * Default constructor
     */
    public MoveViewCommand()
    {
    }

	/**
	 * {@inheritDoc}
	 */
	public void execute()
	{
        // With no view to move, the command does nothing.
        if( _viewToMove == null )
        {
            return;
        }
        
        Iterator iter = getTargets().iterator();
        while( iter.hasNext() ) 
        {
        	DLContainerView dlcv = (DLContainerView) iter.next();
            // An absolute index always takes precedence over the relative direction. The relative
            // constructor never sets _newIndex, so it stays -1 there.
            if( _newIndex > -1 )
            {
                dlcv.moveDataLayerView( _newIndex, _viewToMove );
            }
            else if( _relativeDirection == MOVE_UP )
	        {
	            dlcv.moveDLViewAboveNextVisible( _viewToMove );
	        }
		    else if( _relativeDirection == MOVE_TO_TOP )
		    {
	            dlcv.moveDataLayerViewToTop( _viewToMove );
	        }
	        else if( _relativeDirection == MOVE_DOWN )
	        {
		        dlcv.moveDLViewBelowNextVisible( _viewToMove );
	        }
	        else if( _relativeDirection == MOVE_TO_BOTTOM )
	        {
	    	    dlcv.moveDataLayerViewToBottom( _viewToMove );
	        }
	    }
	}
}
