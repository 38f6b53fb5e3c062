package edu.lorvalix.rap.jade.xform;

import java.awt.Dimension;
import java.util.EventObject;

/******************************************************************************
  This class is used to communicate information about Changes made to a
  SpceCoordinator.
******************************************************************************/
public class SpaceCoordinatorEvent extends EventObject {

    /**
     * This is null when the one-argument constructor was used.
     */
    private Dimension _newSize;

    /**
     * Constructor of a SpaceCoordinatorEvent.
     *
     * @param source The SpaceCoordinator who is notifying listeners
     *               of a change in state.
     */
    public SpaceCoordinatorEvent(SpaceCoordinator source){
        super(source);
     }

    public SpaceCoordinatorEvent(SpaceCoordinator source,Dimension newSize) {
        this(source);
        _newSize = newSize;
    }

    public Dimension getNewSize() { return _newSize; }

    /**
     * Returns the SpaceCoordinator of this event.
     *
     * @return The SpaceCoordinator of this event.
     */
    public SpaceCoordinator getSpaceCoordinator() {
        // The cast holds because both constructors accept only a SpaceCoordinator.
        return (SpaceCoordinator)super.getSource();
    }

}
