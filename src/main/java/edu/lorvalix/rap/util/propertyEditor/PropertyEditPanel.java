package edu.lorvalix.rap.util.propertyEditor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *  Some GUI element for editing an object's value.  Designed to be suitable
 *  for use in a table cell.
 *      
 */
public abstract class PropertyEditPanel
  extends JPanel{

  private Object value;
  

  /*
   * implement listener stuff  
   */
  private Vector listenerList = new Vector();

  /**
   * No duplicate check and no removal, so a listener added twice is notified twice.
   */
  public void addListener(PropertyChangeListener listener){
    listenerList.addElement(listener);
  }

  
  protected void firePropertyChange(boolean committingChange) {
    Iterator it = listenerList.iterator();
    // The property name is null and the commit flag travels as the old value. Listeners read it
    // from getOldValue and the value from getNewValue.
    PropertyChangeEvent pce =
      new PropertyChangeEvent(this, null, new Boolean(committingChange), getValue());
    while(it.hasNext()){
      PropertyChangeListener listener = (PropertyChangeListener)it.next();
      listener.propertyChange(pce);
    }
  }

  protected void firePropertyChange() {
    firePropertyChange(false);
  }


  public Insets getInsets(){
    Insets i = super.getInsets();
    // Pads the border insets by 4 pixels on each side. For example, zero insets become 4.
    return new Insets(i.top+4, i.left+4, i.bottom + 4, i.right + 4);
  }

  
  /**
   * Revalidates the parent components and repacks the enclosing window
   * after this panel changes size.
   */
  protected void revalidateLayout(){
    invalidate();
    Container c = getParent();
    
    if (c != null) {
      // Invalidates and validates each ancestor until the first Frame or Dialog, packs that window
      // and stops.
      while (c != null) {
        c.invalidate();
        c.validate();
        if (c instanceof Frame){
          ((Frame)c).pack();
          return;
        }
        if (c instanceof JFrame){
          ((JFrame)c).pack();
          return;
        }
        if (c instanceof Dialog){
          ((Dialog)c).pack();
          return;
        }
        if (c instanceof JDialog){
          ((JDialog)c).pack();
          return;
        }
        // After stepping up, a parent taller than MAX_HEIGHT clips this panel to the parent's
        // width and a height of 400.
        c = c.getParent();
        
        // limit the height to MAX_HEIGHT
        if (c != null && c.getSize().height > PropertyEditDialog.MAX_HEIGHT)
          setSize(c.getSize().width, PropertyEditDialog.MAX_HEIGHT);
      }
    }
    else {
      // Without a parent, only this panel is validated and its own height is capped.
      validate();
      // limit the height to MAX_HEIGHT
      if (getSize().height > PropertyEditDialog.MAX_HEIGHT)
        setSize(getSize().width, PropertyEditDialog.MAX_HEIGHT);
    }
    
  }

  /**
   * Sets the value represented by this component.
   * Actively influences the state of the component.
   * @param value New value.
   */
  public void setValue(Object value, boolean committingChange){
    this.value = value;
    // Listeners are notified synchronously on every call, even when the value did not change.
    firePropertyChange(committingChange);
  }

  public void setValue(Object value){
    setValue(value, false);
  }

  /**
   * Returns the value represented by this component.
   * Does not actively influence the state of the component - that is,
   * if theComponent.getValue() is called twice in a row and the component
   * isn't changed, the same value should be returned both times assuming
   * the component could guarantee this.
   * @return The value.
   */
  public Object getValue(){
    return value;
  }
  
  /**
   * Implement if special handling is required to support "cancel".
   */
  public void cancel(){};
  
}
