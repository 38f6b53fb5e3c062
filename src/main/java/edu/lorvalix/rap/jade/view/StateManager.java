package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.awt.Component;

/**
 * A StateManager is a "GLOBAL" {@link State State} machine that can be used to
 * switch between global application states for registered components. Other 
 * processes can attach StateManagerListeners to GUI elements and react to the 
 * change of state. One example of use would be registering one or more 
 * components which should set their cursors to BUSY while a process is 
 * running. The DefaultJadeStateManagerListener switches the Cursor from 
 * NORMAL to BUSY or vice versa.
 *
 */
public interface StateManager
	extends JadeXMLizable {
	
	/*
	 * The XML element name of a StateManager
	 */
	public static final String STATE_MANAGER_ELEM = "StateManager";
	
	/**
	 * States a managed component can be set to. DefaultJadeStateManagerListener treats WAIT_SYNC
	 * and WAIT_ASYNC the same way, as busy, and NORMAL as idle. Any other listener deciding
	 * between the two wait states has to check for each one explicitly. Adding a constant here
	 * leaves the cursor unchanged in that listener, because it only reacts to these three.
	 */
	public enum State {
		WAIT_SYNC,   /* The application is waiting on a synchronous reply...*/
		WAIT_ASYNC,  /* The application is waiting on an async reply...*/
		NORMAL   /* The application is not waiting on anything */
	}
	
    /**
     * Simply adds c to the list of managed components
     * 
     * @param c the component to manage
     */
    public void addManagedComponent(Component c);

    /**
     * Removes c from the list of GUI objects managed by this StateManager if
     * c is in the list, returning true
     * 
     * @param c the Component to remove
     * @return true if the Component was removed, false otherwise (ie the
     *         component was not in the internal list)
     */
    public boolean removeManagedComponent(Component c);
    
    /**
     * Removes all StateManagerListeners from all registered Components.
     *
     */
    public void removeAllStateManagerListeners();
        
    /**
     * Removes all components from management by this StateManager
     * 
     */
    public void clear();
        
    /**
     * Tells the StateManager that the specified component being managed now 
     * has the associated state.  Some StateListener will be called 
     * appropriately.  If the component is not being managed by this Set, 
     * the result is undefined
     * 
     * @param c the Component for which to set the state
     * @param state the New state for this Component
     */
    public void setState(Component c, State state);

    /**
     * Adds a StateListener for a specified component being managed by this
     * StateManager.
     *  
     * @param listener
     *            StateListener to add
     * @param c
     *            the Component that the listener should listen to.  If 'c'
     *            is <B>not</B> managed by this StateManager, then the result is 
     *            undefined.
     */
    public void addStateManagerListener(
    		StateManagerListener listener, Component c);
    
    /**
     * Removes the specified StateManagerListener from the component being managed
     * by this StateManager
     * 
     * @param listener the StateManagerListener to remove
     * @param c the Component the listener listens to
     */
    public boolean removeStateManagerListener(
    		StateManagerListener listener, Component c);
    
    /**
     * Returns <code>true</code> (and does nothing else) if the specified 
     * component is being managed by this StateManager,
     * and <code>false</code> otherwise.
     * @param c the Component to test
     * @return true if the specified component is in the StateManager's list,
     * and false otherwise
     */
    public boolean  isManaged(Component c);

}
