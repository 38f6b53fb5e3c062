package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Tracks a State per managed component plus two kinds of listeners. Global listeners hear every
 * change, including broadcasts made with a null component. Per-component listeners hear only
 * changes to their own component.
 */
public class StateManagerImpl extends JadeXMLizableImpl implements StateManager
{
  /** Our logger */
  private static final Logger _log =
      Logger.getLogger(StateManagerImpl.class.getName());
  
  /** A map containing all of the components being managed along with their
    * states.
    */
  private Map<Component, ComponentState> _managedComponents =
      new HashMap<Component, ComponentState>();
  /** A list of all global listeners */
  private List<StateManagerListener> _globalListeners =
      new ArrayList<StateManagerListener>();
  
  /** Constructor.
    * @param jamId The id of the Jam that is responsible for this view.
    */
  public StateManagerImpl(final String jamId)
  {
    // Every instance starts with one global listener bound to the Jam id. setJAMId keeps it in
    // step, and XML with listener children replaces it.
    addStateManagerListener(new DefaultJadeStateManagerListener(jamId), null);
  }//end constructor()
  
  /** Sets the jam id to the new id.
    * @param id The new Jam id
    */
  public void setJAMId(final String id)
  {
    super.setId(id);
    
    // Propagates this change down throughout the system.
    for(StateManagerListener l : _globalListeners)
    {
      // Only the default listener type gets the new id; other global listeners are left as they
      // are.
      if(l instanceof DefaultJadeStateManagerListener)
        ((DefaultJadeStateManagerListener)l).setJAMId(id);
    }//end for
  }//end setJAMId()
  
  /** @see StateManager#setState(java.awt.Component, State)  */
  public void setState(final Component c, final State s)
  {
    verifyIsManaged(c);
    
    // A null component means every managed component: all are set to s and a single notification
    // goes out with a null component.
    if(c == null)
    {
      for(ComponentState cState : _managedComponents.values())
      {
        // States are compared by reference. The broadcast still fires even when no component
        // actually changed.
        if(s == cState._curState) continue;
        cState._curState = s;
      }//end for
    }//end if
    else
    {
      ComponentState cState = _managedComponents.get(c);
      
      // A repeated identical state is dropped silently, so listeners are only told about real
      // changes to a single component.
      if(s == cState._curState) return;
      
      cState._curState = s;
    }//end else
    
    fireStateChanged(c, s);
  }//end setState(Component, State)
  
  /** Fires state changed notifications.
    * @param c The component whose state changed
    * @param s The new state
    */
  private void fireStateChanged(final Component c, final State s)
  {
    for(StateManagerListener l : _globalListeners) l.stateChanged(c, s);
    
    // This is null for a null component, because addManagedComponent never stores a null key. A
    // broadcast therefore reaches only global listeners, never per-component ones.
    ComponentState cState = getComponentState(c);
    if(cState != null)
    {
      for(StateManagerListener l : cState._listeners) l.stateChanged(c, s);
    }//end if
  }//end fireStateChanged()
  
  /** Returns true if the component is being "managed" by this
    * StateManager.
    * @param c The component being checked.
    * @return True if the component is being managed.
    */
  public boolean isManaged(final Component c)
  {
    // Null stands for "everything" and always counts as managed, so the null-component paths in
    // setState and the listener methods pass verifyIsManaged.
    if(c == null) return true;
    return _managedComponents.get(c) != null;
  }//end isManaged()
  
  /** Allows the user to add a managed component.
    * @param c The component that is to be managed by this StateManager.
    */
  public void addManagedComponent(final Component c)
  {
    if(c == null) throw new NullPointerException("Managed component may not "
        + "be null");
    
    // Adding the same component twice keeps its existing state and listeners.
    if(isManaged(c)) return;
    
    ComponentState cState = new ComponentState();
    cState._component = c;
    _managedComponents.put(c, cState);
  }//end addManagedComponent()
  
  /** Allows the user to remove a component that is being managed by this
    * StateManager.
    * @param c The component to be removed
    * @return True if the component was successfully removed.
    */
  public boolean removeManagedComponent(final Component c)
  {
    ComponentState cState = getComponentState(c);
    if(cState == null) return false;
    
    _managedComponents.remove(c);
    // Clears the listeners held by the removed entry.
    cState._listeners.clear();
    
    return true;
  }//end removeManagedComponent()
  
  /** Ensures that the given component is being managed by this
    * StateManager.
    * @param c The component to check
    */
  private void verifyIsManaged(final Component c)
  {
    if(!isManaged(c))
      throw new IllegalArgumentException("Component " + c + " is not being "
          + "managed");
  }//end verifyIsManaged()
  
  /** Returns the ComponentState object for the given Component.
    * <p>The "null" component represents "everything".  Therefore
    * the null component has no local ComponentState - it only
    * has global listeners that are notified any time ANY
    * component changes state.  For this reason, if the user
    * attempts to obtain the local component state for the
    * null Component, null will be returned.</p>
    * @param c The component for which the state is to be returned.
    * @return The ComponentState of the given component.
    */
  private ComponentState getComponentState(final Component c)
  {
    // Matches by identity (==) in a linear scan rather than by a map lookup. It returns null for
    // unmanaged components and for null.
    for(ComponentState cState : _managedComponents.values())
    {
      if(cState._component == c) return cState;
    }//end for
    
    return null;
  }//end getComponentState()
  
  /** @see StateManager#addStateManagerListener(StateManagerListener, Component)  */
  public void addStateManagerListener(final StateManagerListener l,
      final Component c)
  {
    if(l == null) throw new NullPointerException("Listener must be non-null");
    
    verifyIsManaged(c);
    
    // A null component registers the listener globally.
    if(c == null) _globalListeners.add(l);
    else
    {
      ComponentState cState = getComponentState(c);
      cState._listeners.add(l);
    }//end if
  }//end addStateManagerListener()
  
  /** @see StateManager#removeAllStateManagerListeners
    */
  public void removeAllStateManagerListeners()
  {
    _globalListeners.clear();
    for(ComponentState state : _managedComponents.values()) state._listeners.clear();
  }//end removeAllStateManagerListeners()
  
  /** @see StateManager#removeStateManagerListener
    */
  public boolean removeStateManagerListener(final StateManagerListener l,
      final Component c)
  {
    if(l == null) throw new NullPointerException("Listener must be non-null");
    
    verifyIsManaged(c);
    
    // The null component holds only global listeners
    if(c == null) return _globalListeners.remove(l);
    
    ComponentState cState = getComponentState(c);
    return cState._listeners.remove(l);
  }//end removeStateManagerListener()
  
  /** @see StateManager#clear()  */
  public void clear()
  {
    // This also drops the default Jam-id listener, so setJAMId has nothing left to update
    // afterwards.
    _globalListeners.clear();
    _managedComponents.clear();
  }//end clear()
  
  public void resolveXMLObjectRefs(final Element elem, final Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(elem, bucket);
    // Every child element, whatever its name, is read as a listener.
    List<Element> globalListenerElems = elem.getChildren();
    
    // There are state manager listeners listed in the XML so we need
    // to remove our defaults and use only the listeners from XML
    if(globalListenerElems.size() != 0) _globalListeners.clear();
    
    for(Element gelem : globalListenerElems)
    {
      StateManagerListener list = (StateManagerListener)JadeXMLUtils.getObjectOfClass(gelem, bucket,
          StateManagerListener.class, elem);
      this.addStateManagerListener(list, null);
    }//end for
  }//end resolveXMLObjectRefs()
  
  public Element toXML(Map bucket)
  {
    Element elem = super.toXML(bucket);
    if(elem == null) return null;
    
    for(StateManagerListener list : _globalListeners)
    {
      // Listeners that cannot write themselves are skipped with a warning, so they are not
      // restored when this XML is read back.
      if(!(list instanceof JadeXMLizable))
      {
        _log.warning(getId() + " cannot write out a StateManager listener "
            + "to XML because it is not JadeXMLizable.  listener=" + list);
        continue;
      }//end if
      JadeXMLizable jlist = (JadeXMLizable)list;
      Element globalListElem = jlist.toXML(bucket);
      elem.addContent(globalListElem);
    }//end for
    
    return elem;
  }//end toXML()
  
  public String getXMLElementName() { return "StateManager"; }
  
  /** This class contains all the state information about a component,
    * including the listeners that have been hooked to that component and
    * the current state of that component.
    */
  private class ComponentState
  {
    /** The list of all listeners connected to this component */
    private List<StateManagerListener> _listeners =
        new ArrayList<StateManagerListener>();
    /** The component whose state this object represents */
    private Component _component;
    /** The current state of the component */
    private State _curState;
    /** The number of waiting listeners */
    private int _numWaiting = 0;
  }//end ComponentState
  
}//end class StateManagerImpl
