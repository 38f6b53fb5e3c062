package edu.lorvalix.rap.jade.view;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * Default CursorManager, keeping a cursor state per managed component.
 */
public class CursorManagerImpl implements CursorManager
{

    /**
     * There is one state per managed component, found by identity with a linear scan.
     */
    private List<CursorState> _managedComponents;

    /**
     * Creates a manager with no managed components.
     */
    public CursorManagerImpl()
    {
        _managedComponents = new ArrayList<CursorState>();
    }

    /**
     * Sets the specified <CODE>Cursor</CODE> to the <CODE>Component</CODE>, so that the 
     * <CODE>Cursor</CODE> gets displayed on the screen over that <CODE>Component</CODE>.
     * Note: The actual display of the <CODE>Cursor</CODE> can be influenced by busy states of this manager.
     * @param cursor should be non-null.
     * @param component should be a component managed by this manager.
     * @return true if the input component is a managed component by this manager,
     * false otherwise.
     * If false, then cursor will not be changed.
     * @throws NullPointerException if the required non-null parameter is a null object
     */
    public boolean setActiveCursor(Cursor cursor, Component component)
    {
        // An unmanaged component returns false before the cursor is checked, so a null cursor on
        // an unmanaged component does not throw.
        if (!isManaged(component))
        {
            return false;
        }
        if (cursor == null)
        {
            throw new NullPointerException("Cursor must be non-null");
        }
        CursorState state = getComponentState(component);
        state._activeCursor = cursor;
        // While busy, only the stored active cursor changes. It is shown when the busy count drops
        // back to 0.
        if (state._numBusy == 0)
        {
            component.setCursor(state._activeCursor);
        }
        return true;
    }

    /**
     * Removes a <CODE>Cursor</CODE>, so that another cursor can be registered.
     * If the specified Cursor is the active cursor of the component, then
     * the default cursor becomes the active cursor; otherwise the active
     * cursor is kept.  Unless the component is busy, its active cursor is displayed.
     * @param cursor should be non-null.
     * @param component should be a component managed by this manager.
     * @throws NullPointerException if the required non-null 
     * parameter is a null object
     */
    public void unsetActiveCursor(Cursor cursor, Component component)
    {
        if (!isManaged(component))
        {
            return;
        }
        if (cursor == null)
        {
            throw new NullPointerException("Cursor must be non-null");
        }
        CursorState state = getComponentState(component);
        // The cursor is compared by reference. Any other cursor leaves the active cursor as it is.
        if (state._activeCursor == cursor)
        {
            state._activeCursor = Cursor.getDefaultCursor();
        }
        if (state._numBusy == 0)
        {
            component.setCursor(state._activeCursor);
        }
    }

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
    public void addBusy(Component component)
    {
        // A null component passes this check and stands for every managed component.
        if (!isManaged(component))
        {
            throw new IllegalArgumentException("Component "+component+" is not managed by this CursorManager");
        }
        List<CursorState> affectedComponents; 
        if (component == null)
        {
            // This is the live list, not a copy.
            affectedComponents = _managedComponents;        
        }
        else
        {
            affectedComponents = new ArrayList<CursorState>(1);
            affectedComponents.add(getComponentState(component));
        }
        
        // For each component affected, increase the numBusy
        for (CursorState state: affectedComponents)
        {
            state._numBusy++;
            // Only the step from 0 to 1 sets the wait cursor. For example, two adds and one remove
            // leave the count at 1, and the wait cursor stays.
            if (state._numBusy == 1)
            {
                // first busy request: set the cursor to a busy cursor
                state._component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        }
    }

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
    public void removeBusy(Component component)
    {
        if (!isManaged(component))
        {
            throw new IllegalArgumentException("Component "+component+" is not managed by this CursorManager");
        }
        List<CursorState> affectedComponents; 
        if (component == null)
        {
            affectedComponents = _managedComponents;        
        }
        else
        {
            affectedComponents = new ArrayList<CursorState>(1);
            affectedComponents.add(getComponentState(component));
        }
        
        // For each component affected, decrease the numBusy
        for (CursorState state: affectedComponents)
        {
            // Only the step from 1 to 0 restores the active cursor. Calls must balance: a remove
            // with no pending add makes the count negative, and the wait cursor then returns only
            // when later adds bring the count back to 1.
            boolean wentToZero = (state._numBusy == 1);
            state._numBusy--;
            if (wentToZero)
            {
                // set the active cursor
                state._component.setCursor(state._activeCursor);
            }
        }
    }

    /** Adds the specified component to managed components by this manager.
     * Does nothing if the component is already added, or is null.
     * It remembers the current cursor of the component as its active cursor.
     * @param component the component to manage
     */
    public void addManagedComponent(Component component)
    {
        // isManaged(null) is true, so a null component is ignored here.
        if (isManaged(component))
        {
            return;
        }
        CursorState state = new CursorState();
        state._component = component;
        // The component's cursor at registration becomes its active cursor, and its busy count
        // starts at 0.
        state._activeCursor = component.getCursor();
        _managedComponents.add(state);
    }

    /** Removes the specified component from the managed components.
     * Returns false if the component is not internally registered.
     * @param component can be null
     * @return true if the specified component has been removed,
     * false indicates that the specified component has no effect or changes. 
     */
    public boolean removeManagedComponent(Component component)
    {
        CursorState state = getComponentState(component);
        if (state == null)
        {
            return false;
        }
        // The component's cursor is not reset, so a busy component keeps the wait cursor.
        _managedComponents.remove(state);
        return true;
    }

    /** Returns true if the specified component is a managed component by this
     * manager, false otherwise.
     * If it is not a managed component, setActiveCursor and unsetActiveCursor
     * have no effect, and addBusy and removeBusy throw an IllegalArgumentException.
     * @param component can be null, but always returns true
     * @return true if specified component is a managed component.
     * If the input component is null, then true is returned.
     */
    public boolean isManaged(Component component)
    {
        if (component == null)
        {
            return true;
        }
        return getComponentState(component) != null;
    }

    /** Clears all states, so that the managed components are set back to their 
     * active cursors and are no longer managed by this manager.
     */
    public void clear()
    {
        // for all the components that are managed by this manager
        for (CursorState state: _managedComponents)
        {
            // set the component to the active cursor
            state._component.setCursor(state._activeCursor);
        }
        // clear all the managed components
        _managedComponents.clear();
    }
    

    /**
     * This holds the per-component state, read and written directly by the outer class.
     */
    private class CursorState
    {
        private Component _component;
        private Cursor _activeCursor;
        private int _numBusy;
        {
            _numBusy = 0;
        }
    }
    
    /**
     * The match is by identity (==), not equals.
     */
    private CursorState getComponentState(Component component)
    {
        // For each component managed by this manager
        for (CursorState state: _managedComponents)
        {
            // If the state belongs to the specified one, then return it
            if (state._component == component)
            {
                return state;
            }
        }
        // State not found
        return null;
    }

    
}
