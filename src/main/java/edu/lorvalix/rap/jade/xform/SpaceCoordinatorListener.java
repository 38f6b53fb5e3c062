package edu.lorvalix.rap.jade.xform;

/**
 * Defines the interface for objects that handle
 * events with SpaceCoordinators.
 */
public interface SpaceCoordinatorListener {

    /**
     * Invoked to notify that a SpaceCoordinator's size has changed.
     *
     * @param e Encapsulated information pertaining to the SpaceCoordinator
     *          that changed.
     */
    void spaceCoordinatorSizeChanged (SpaceCoordinatorEvent e);

    /**
     * Invoked to notify that a MasterSpaceCoordinator's Spaces or Xforms
     * have changed.
     *
     * @param e Encapsulated information pertaining to the MasterSpaceCoordinator
     *          that changed.
     */
    void spaceCoordinatorChanged (SpaceCoordinatorEvent e);
}
