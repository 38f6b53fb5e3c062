package edu.lorvalix.rap.jade.view;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Manages the cursors shown over a set of components, including busy states.
 */
public interface CursorManager
{
    
    /** Sets the specified <CODE>Cursor</CODE> to the <CODE>Component</CODE>, so that the 
     * <CODE>Cursor</CODE> gets displayed on the screen over that <CODE>Component</CODE>.
     * Note: The actual display of the <CODE>Cursor</CODE> can be influenced by busy states of this manager.
     * @param cursor should be non-null.
     * @param component should be a component managed by this manager.
     * @return true if the input component is a managed component by this manager,
     * false otherwise.
     * If false, then cursor will not be changed.
     * @throws NullPointerException if the required non-null parameter is a null object
     */
    public boolean setActiveCursor(Cursor cursor, Component component);

    /** Removes a <CODE>Cursor</CODE>, so that another cursor can be registered.
     * If the same cursor is not already registered, then the active cursor is kept.
     * @param cursor should be non-null.
     * @param component should be a component managed by this manager.
     * @throws NullPointerException if the required non-null 
     * parameter is a null object
     */
    public void unsetActiveCursor(Cursor cursor, Component component);

    /** Removes one 'busy' state from the specified component.
     * This allows 'active state' to be displayed instead.
     * 'Number of pending add requests per component' and 
     * 'Number of pending remove requests per component' for a given
     * component should always balance out, otherwise JADE appears to be frozen.
     * Note: The actual display of the <CODE>Cursor</CODE> depends on whether or not
     * it is active (has been set i.e. 'active').
     * @param component can be null, which means that 'busy state' needs to be removed from all 
     * components which are managed by this manager.
     */
    public void removeBusy(Component component);

    /** Invokes a 'busy' state for the specified component.
     * Since multiple on-screen generation of data layers can be going on 
     * simultaneously, a counter is kept for the number of busy requests.
     * The counter must be decremented for each busy request.
     * 'Number of pending add requests per component' and 
     * 'Number of pending remove requests per component' for a given
     * component should always balance out, otherwise JADE appears to be frozen.
     * @param component can be null, which means that 'busy state' needs to be applied to all 
     * components which are managed by this manager.
     */
    public void addBusy(Component component);
    
    /** Adds the specified component to managed components by this manager.
     * Does nothing if the component is already added, or is null.
     * @param component the component to manage
     */
    public void addManagedComponent(Component component);

    /** Removes the specified component from the managed components.
     * Returns false if the component is not internally registered.
     * @param component can be null
     * @return true if the specified component has been removed,
     * false indicates that the specified component has no effect or changes. 
     */
    public boolean removeManagedComponent(Component component);

    /** Returns true if the specified component is a managed component by this
     * manager, false otherwise.
     * If it is not a managed component, setActiveCursor and unsetActiveCursor
     * have no effect, and addBusy and removeBusy throw an IllegalArgumentException.
     * @param component can be null, but always returns true
     * @return true if specified component is a managed component.
     * If the input component is null, then true is returned.
     */
    public boolean isManaged(Component component);

    /** Clears all states, so that the managed components are set back to their 
     * active cursors and are no longer managed by this manager.
     */
    public void clear();

    

    
}
