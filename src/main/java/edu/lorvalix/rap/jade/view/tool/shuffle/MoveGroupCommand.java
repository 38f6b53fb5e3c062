/*
 * Moves one DataLayerViewGroup to a new position in each target DLContainerView when executed. The
 * constructor records the group and the index and registers the container view as a target.
 * execute then asks every target to move the group. A null group means nothing is recorded, so
 * execute does nothing.
 */
package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Moves the DataLayerViewGroup in 
 * that DLContainerView.
 *   
 */
public class MoveGroupCommand extends JadeCommand
{
	private static final Logger _log = Logger.getLogger( MoveGroupCommand.class.getName() );
	
    /**
     * DataLayerViewGroup to be moved.
     */
    private DataLayerViewGroup _groupToMove;
    
    /**
     * The new position of the DataLayerViewGroup
     */
    private int _newIndex = -1;
    
    /**
     * With no group set, execute returns at once.
     */
    public MoveGroupCommand() { }
    
    public MoveGroupCommand( DataLayerViewGroup group, DLContainerView dlcView, int index )
    {
    	// A null group is logged, and the constructor returns before adding a target, so
    	// _groupToMove stays null.
    	if( group == null )
    	{
            _log.severe("MoveGroupCommand( DataLayerViewGroup group, DLContainerView dlcView, int index ) " +
                        "constructor received a null DataLayerViewGroup parameter.");
            return;
    	}
    	addTarget( dlcView );
        _groupToMove = group;
        // The index is stored as given, with no range check.
        _newIndex = index;
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute()
    {
    	// Stops commands built by the no-argument constructor, or given a null group, before
    	// touching any target.
    	if( _groupToMove == null )
    	{
    		return;
    	}
    	
        Iterator iter = getTargets().iterator();
    	
        while( iter.hasNext() ) 
        {
        	// Each target must be a DLContainerView, or this cast throws ClassCastException.
        	DLContainerView dlcView = (DLContainerView) iter.next();
            dlcView.moveDataLayerViewGroup( _newIndex, _groupToMove );
        }
    }
}
