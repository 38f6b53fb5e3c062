/*
 * Moves one DataLayerView to a new position inside each target DataLayerViewGroup when executed.
 * The constructor records the view and the index and registers the group as a target. execute then
 * asks every target group to move the view to that index. A null group leaves no view recorded, so
 * execute does nothing.
 */
package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * 
 * Command used to move Data Layer Views within group
 * 
 */
public class MoveViewInGroupCommand extends JadeCommand
{
	private static final Logger _log = Logger.getLogger( MoveViewInGroupCommand.class.getName() );
	
	/**
	 * The DataLayerView that is being moved
	 */
	private DataLayerView _viewToMove = null;

	
	public MoveViewInGroupCommand( DataLayerViewGroup group, DataLayerView view, int index )
	{
		// A null group is logged, and the constructor returns before adding a target, so
		// _viewToMove stays null.
		if( group == null )
		{
            _log.severe("MoveViewInGroupCommand( DataLayerViewGroup group, DataLayerView view, int index ) " +
                        "constructor received a null DataLayerViewGroup parameter.");
            return;
		}
	
	    addTarget( group );
		_viewToMove = view;
		// Field initializers run before the constructor body, so the -1 initializer declared below
		// does not overwrite this index.
		_newIndex = index;
	}

    /**
     * The new position of the DataLayerView within the group
     */
    private int _newIndex = -1;
	
    public MoveViewInGroupCommand() { }
    
    /**
     * {@inheritDoc}
     */
    public void execute()
    {
		// A null view passed in, a null group, or the no-argument constructor all end here with no
		// move.
		if( _viewToMove == null )
		{
			return;
		}
		
        Iterator iter = getTargets().iterator();
    	
        while( iter.hasNext() ) 
        {
        	// Each target must be a DataLayerViewGroup, or this cast throws ClassCastException.
        	DataLayerViewGroup group = (DataLayerViewGroup) iter.next();
        	group.moveDataLayerView( _newIndex, _viewToMove );
        }
    }
}
