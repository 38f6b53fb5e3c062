package edu.lorvalix.rap.util.propertyEditor;

import java.awt.Container;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *  A Panel for editing a property of arbitrary type.  Subclasses should:
 *
 *  <ul>
 *  <li> Override {@link #getValue()} to construct the panel's value from the
 * values that wer edited in the panel. </li>
 *
 *  <li> Call {@link ValueEditPanel#firePropertyChange()} when the value of the
 * panel is changed so that listeners will be notified </li>
 *
 *  <li> In the event of a constructor, call
 * {@link ValueEditPanel#setValue(Object)} to have the panel initialized with
 * the correct values for the object.  Do not call revalidate() or pack() on the
 * panel since it may not have been added to its parent yet.  Instead, add this
 * panel to the parent and then itself call revalidate() on the parent, if
 * necessary </li>
 *
 *  </ul>
 *
 *
 */
public abstract class ValueEditPanel extends JPanel {

    /**  The actual value */
    private Object value;

    /**  List of bean listeners */
    private Vector listenerList = new Vector();

    /**
     *  Add a listener to be notified of changes
     *
     */
    public void addListener(PropertyChangeListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per change.
        listenerList.addElement(listener);
    }

    /**
     *  Notify all listeners that the value of this panel has changed
     *
     */
    protected void firePropertyChange() {
        // The event has a null property name and a null old value; the new value comes from
        // getValue(), so a subclass override decides what listeners receive.
        Iterator it = listenerList.iterator();
        PropertyChangeEvent pce =
            new PropertyChangeEvent(this, null, null, getValue());
        while (it.hasNext()) {
            PropertyChangeListener listener =
                (PropertyChangeListener) it.next();
            listener.propertyChange(pce);
        }
    }

    /**
     *  Get an insets object with 4px padding added.
     *
     */
    public Insets getInsets() {
        Insets i = super.getInsets();
        return new Insets(i.top + 4, i.left + 4, i.bottom + 4, i.right + 4);
    }

    /**
     *  Try to pack the parent of this object
     *
     */
    protected void revalidateLayout() {
        invalidate();
        Container c = getParent();
        if (c == null) {
            // no parent: only validate this panel
            validate();
            return;
        }
        // Walks up the ancestors, validating each, and packs the first Frame or Dialog found so
        // the window resizes to the new preferred size. With no window ancestor, every ancestor up
        // to the root is validated.
        for (; c != null; c = c.getParent()) {
            // Invalidate the container
            c.invalidate();
            c.validate();
            if (c instanceof java.awt.Frame) {
                ((java.awt.Frame) c).pack();
                return;
            } else if (c instanceof JFrame) {
                ((JFrame) c).pack();
                return;
            } else if (c instanceof java.awt.Dialog) {
                ((java.awt.Dialog) c).pack();
                return;
            } else if (c instanceof JDialog) {
                ((JDialog) c).pack();
                return;
            }
        }
    }

    /**
     *  Set the value of this panel and notify the listeners
     *
     *
     */
    public void setValue(Object value) {
        // The value is stored first so that both the layout pass and the listeners see it through
        // getValue().
        this.value = value;
        revalidateLayout();
        firePropertyChange();
    }

    /**
     *  Get the value of this panel (to be overridden by subclasses
     *
     *
     */
    public Object getValue() {
        return value;
    }

}
