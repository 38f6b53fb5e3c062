package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Abstract class that defines the required base implementations for the
 * MouseTool interface on top of JadeXMLizableImpl.
 * 
 *  
 */
public abstract class MouseToolImpl extends JadeXMLizableImpl implements
    MouseTool {
  private static final Logger _log = Logger.getLogger(MouseToolImpl.class.getName());

  /**
   * View(s) on which the Mouse Tool should be watching
   */
  private DLContainerView[] _parentViews = null;

  private String _jamId = null;

  private List _toolListeners = new ArrayList();

  private boolean _active = false;

  private boolean _enable = true;

  private Cursor _activeCursor = null;

  /**
   * This is a single registry shared by every tool in the process. All access is synchronized on
   * the list.
   */
  private static final List<MouseTool> _mouseTools = new ArrayList<MouseTool>();

  /**
   * Default Constructor is required for the XML representations
   */

  public MouseToolImpl() {
  }

  public MouseToolImpl(DLContainerView parentView, String jamId) {
    init(new DLContainerView[] { parentView }, jamId);
  }

  public MouseToolImpl(DLContainerView[] parentViews, String jamId) {
    init(parentViews, jamId);
  }

  protected void init(DLContainerView[] parentViews, String jamId) {
    // Each call to init registers the tool again, so clearAllMouseTools will clear it.
    registerMouseTool(this);
    setJAMId(jamId);
    setParentViews(parentViews);
  }

  /**
   * Registers a MouseTool so that it can later be cleared by
   * clearAllMouseTools().
   * 
   * @param m
   *          a MouseTool that we want to register.
   */
  public static void registerMouseTool(MouseTool m) {
    synchronized (_mouseTools) {
      _mouseTools.add(m);
    }
  }

  /**
   * Clears all registered mouse tools and empties the registry.
   */
  public static void clearAllMouseTools() {
    // The lock is held while each tool clears, so registrations from other threads wait until the
    // registry is emptied.
    synchronized (_mouseTools) {
      for (MouseTool tool : _mouseTools) {
        if (tool != null) {
          tool.clear();
        }
      }
      _mouseTools.clear();
    }
  }

  /**
   * @see edu.lorvalix.rap.jade.view.tool.MouseTool#addToolListener(edu.lorvalix.rap.jade.view.tool.ToolListener listener)
   */
  public void addToolListener(ToolListener listener) {
    // Null listeners are ignored, so fire methods never meet a null entry.
    if (listener == null) {
      return;
    }
    _toolListeners.add(listener);
  }

  public String getJAMId() {
    return _jamId;
  }

  /** Returns the first parent view in the list. */
  public DLContainerView getParentView() {
    if (null == _parentViews || _parentViews.length == 0) {
      return null;
    } else {
      return _parentViews[0];
    }
  }

  public DLContainerView[] getParentViews() {
    return _parentViews;
  }

  public boolean isActive() {
    return _active;
  }

  /**
   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#getXMLElementName()
   */
  public String getXMLElementName() {
    return "MouseTool";
  }

  /**
   * @see edu.lorvalix.rap.jade.view.tool.MouseTool#removeAllToolListeners()
   */
  public void removeAllToolListeners() {
    _toolListeners.clear();
  }

  /**
   * @see edu.lorvalix.rap.jade.view.tool.MouseTool#removeToolListener(edu.lorvalix.rap.jade.view.tool.ToolListener listener)
   */
  public boolean removeToolListener(ToolListener listener) {
    return _toolListeners.remove(listener);
  }

  /**
   * Sets the active state of the tool. If an active cursor and parent views
   * exist, the cursor is set or unset on the parent views. An activation event
   * is fired whenever the active state is modified.
   * 
   * @param active
   *          True activates the tool. False deactivates the tool
   */
  public void setActive(boolean active) {
    // An unchanged state returns without an event. This keeps loops that deactivate every tool
    // from firing events for tools already inactive.
    if (active == _active) {
      return;
    }

    _active = active;
    // The cursor changes only when both an active cursor and parent views exist. The views are
    // also the components passed to the cursor manager.
    if (getActiveCursor() != null && getParentViews() != null) {
      setCursor(active, getParentViews(), getActiveCursor(), getJAMId());
    }

    // The event is fired after the state and cursor are updated, so listeners already see the new
    // isActive().
    fireActivationChanged(new EventObject(this));
  }

  public void setJAMId(String jamId) {
    _jamId = jamId;
  }

  /**
   * Adds the passed <code>DLContainerView</code> to the list of parent
   * views, and as needed, unregisters/registers listeners as specified in this
   * mouse tool.
   */
  public void addParentView(DLContainerView dlcv) {
    DLContainerView[] newParentViews;
    if (_parentViews != null) {
      // Two existing views give an array of three, with the new view at index 2.
      newParentViews = new DLContainerView[_parentViews.length + 1];
      for (int i = 0; i < _parentViews.length; i++) {
        newParentViews[i] = _parentViews[i];
        // Existing views are unconfigured here because setParentViews configures every view in the
        // new array. Without this they would get this tool's listeners twice.
        unconfigureParentView(_parentViews[i]);
      }
    } else {
      newParentViews = new DLContainerView[1];
    }
    newParentViews[newParentViews.length - 1] = dlcv;
    setParentViews(newParentViews);
  }

  /*
   * Register the relevant listeners for the parentView.
   */
  protected void configureParentView(DLContainerView parentView) {
    parentView.addMouseListener(this);
    parentView.addMouseMotionListener(this);
  }

  /*
   * Unregister the listeners added by configureParentView. Subclasses may
   * override this method.
   */
  protected void unconfigureParentView(DLContainerView parentView) {
    parentView.removeMouseListener(this);
    parentView.removeMouseMotionListener(this);
  }

  /**
   * This method registers the view to the tool and the tool to the view. This
   * includes proper mouse listeners for each DLContainerView.
   * 
   * @param parentViews
   *          the views that the tool will be registered to for action.
   */
  public void setParentViews(DLContainerView[] parentViews) {
    // parentViews must not be null, nor may any of its elements be.
    _parentViews = parentViews;
    for (DLContainerView parentView : parentViews) {
      configureParentView(parentView);
    }
  }

  /**
   * Clear the tool. The listeners are removed, the parent views are freed. A
   * side-effect of this is that the mouse tool will no longer know which view
   * it is associated with.
   */
  public void clear() {
    // clear() removes the listeners directly, so subclass overrides of unconfigureParentView are
    // not called here. Afterwards getParentViews() returns null.
    if (_parentViews != null) {
      for (DLContainerView parentView : _parentViews) {
        parentView.removeMouseListener(this);
        parentView.removeMouseMotionListener(this);
      }
      _parentViews = null;
    }
  }

  protected void fireActivationChanged(EventObject e) {
    // Listeners are called in the order they were added. Adding or removing listeners from inside
    // a callback breaks this iteration.
    Iterator listenerIter = _toolListeners.iterator();
    while (listenerIter.hasNext()) {
      ToolListener listener = (ToolListener) listenerIter.next();
      listener.activationChanged(e);
    }
  }

  public void setEnabled(boolean enable) {
    if (_enable != enable) {
      _enable = enable;
      fireEnabledChanged(new EventObject(this));
    }
  }

  protected void fireEnabledChanged(EventObject e) {
    Iterator listenerIter = _toolListeners.iterator();
    while (listenerIter.hasNext()) {
      ToolListener listener = (ToolListener) listenerIter.next();
      listener.enableChanged(e);
    }
  }

  public boolean isEnabled() {
    return _enable;
  }

  public void setActiveCursor(Cursor activeCursor) {
    _activeCursor = activeCursor;
  }

  public Cursor getActiveCursor() {
    return _activeCursor;
  }
  
  /**
   * Setting set to true will cause the passed Cursor to be active (set). Set to
   * false and the passed Cursor will be no longer set. If more than one
   * Component is passed in the array, then the cursor for all components will
   * be set or unset according to the flag.
   * @param set boolean indicating whether to set the Cursor to active (true) or
   * unset an active Cursor (false).
   * @param components the components to set the cursor
   * @param newCursor the new Cursor to set
   * @param jamId String JAM identifier
   */
  public static void setCursor(boolean set, Component[] components,
      Cursor newCursor, String jamId) {
    // The JAM is looked up once for all components. A failure for one component is logged and the
    // remaining components are still handled.
    JAM jam = JAMLocator.getJAMLocator().getJAM(jamId);
    for (Component c : components) {
      try {
        if (set) {
          jam.getCursorManager().setActiveCursor(newCursor, c);
        } else {
          jam.getCursorManager().unsetActiveCursor(newCursor, c);
        }
      } catch (Exception e1) {
        LoggerUtils.logStackTrace(_log, e1);
      }
    }
  }

  /** Resolves the referenced parent views and initializes the tool with them. */
  public void resolveXMLObjectRefs(Element elem, Map bucket) throws Exception {
    super.resolveXMLObjectRefs(elem, bucket);
    List<DLContainerView> parentViewsList = new ArrayList<DLContainerView>();
    List<JadeXMLizable> xmlIzables = ReferencedObjectUtils
        .resolveReferencedObjects(elem, "DLContainerView", bucket);
    for (JadeXMLizable xmlIzable : xmlIzables) {
      if (xmlIzable instanceof DLContainerView) {
        parentViewsList.add((DLContainerView) xmlIzable);
      } else {
        throw new InvalidXMLException(getId() + ": one or more of the "
            + "DLContainerView"
            + " references is not a DLContainerView");
      }
    }

    DLContainerView[] parentViews = parentViewsList
        .toArray(new DLContainerView[0]);

    // A tool loaded from XML must reference at least one DLContainerView.
    if (parentViews.length == 0) {
      throw new InvalidXMLException(
          "No parentViews available for MouseTool with id of " + getId());
    }
    // This keeps the tool's current JAM id and registers the tool, like the non-default
    // constructors do.
    init(parentViews, getJAMId());
  }

  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    // A null from the superclass means no element, so the views are not written.
    if (element == null) {
      return null;
    }

    if (getParentViews() == null) {
      return element;
    }
    for (DLContainerView view : getParentViews()) {
      // Each view is written in full only the first time it is written. Later occurrences become
      // id references marked createOnLoad="false".
      if (!JadeXMLUtils.isXMLized(view.getId())) {
        // not XMLized yet, do so
        Element refObjectElmt = view.toXML(bucket);
        if (null != refObjectElmt) {
          // don't add if this fails
          element.addContent(refObjectElmt);
        }
      } else {
        // just add a reference
        Element viewIdElem = new Element("DLContainerView");
        viewIdElem.setAttribute("id", view.getId());
        viewIdElem.setAttribute("createOnLoad", "false");
        element.addContent(viewIdElem);
      }
    }
    return element;
  }

  /** Implementation required by MouseListener. */
  public void mouseClicked(MouseEvent e) {
  }

  /** Implementation required by MouseListener. */
  public void mousePressed(MouseEvent e) {
  }

  /** Implementation required by MouseListener. */
  public void mouseReleased(MouseEvent e) {
  }

  /** Implementation required by MouseListener. */
  public void mouseEntered(MouseEvent e) {
  }

  /** Implementation required by MouseListener. */
  public void mouseExited(MouseEvent e) {
  }

  /** Implementation required by MouseMotionListener. */
  public void mouseDragged(MouseEvent e) {
  }

  /** Implementation required by MouseMotionListener. */
  public void mouseMoved(MouseEvent e) {
  }

}
