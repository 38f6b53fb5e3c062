package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * PropertyEditorWithDialog is a property editor
 * widget which contains a small text component and a small
 * button with an ellipsis ("...") on it. The button launches
 * a dialog which contains a more involved editing component.
 * @see PropertyEditDialog.
 */
public class PropertyEditorWithDialog extends JPanel
        implements IPropertyEditor, PropertyChangeListener {

    private JTextField text;
    private JButton changeButton;
    private Object theValue;
    private Object originalValue;
    private DocumentListener docListener;
    private JComponent widget;
    private Vector listenerList = new Vector();
    private String title;
    private boolean allowsEdits;
    private boolean useScrollBars;
    private int rowNumber;
    /**
     * The default of -1 places the dialog below the editor, because only a value of 1 places it
     * above.
     */
    private int dialogPosition = -1;
    private Frame frame;

    //------------------------------------------------------------------------

    /**
    * Construct a PropertyEditorWithDialog.
    * @param frame        Frame Component used for showing dialogs.  If null, we
    * traverse the Component hierarchy of parents to find a valid Frame
    * object to use for showing dialogs.
    *
    * @param value        the object to be edited.
    * @param widget       the widget used to edit the value. Implements the
    *                     {@link edu.lorvalix.rap.util.propertyEditor.IPropertyEditor} interface.
    * @param title        the title to use in the edit dialog. Pass null if you don't
    *                     want a title.
    * @param originalValue value returned when user presses Cancel.
    * @param allowsEdits  true if edits allowed.
    * @param rowNumber    row number in table model updated on edits.
    * @param useScrollBars flag specifying whether to use scrollbars in the dialog window.
    */
    public PropertyEditorWithDialog(Frame frame, Object value, PropertyEditPanel widget,
                                    String title, Object originalValue,
                                    boolean allowsEdits, int rowNumber, boolean useScrollBars) {
        this.frame = frame;
        this.rowNumber = rowNumber;
        this.title = title;
        theValue = value;
        this.originalValue = originalValue;
        this.widget = widget;
        this.allowsEdits = allowsEdits;
        this.useScrollBars = useScrollBars;
        try {
            setLayout(new BorderLayout(4, 2));
            // String concatenation turns a null value into the text "null" rather than throwing.
            text = new JTextField("" + value);
            text.setEditable(allowsEdits);
            text.addFocusListener(new TextFocusListener());
            docListener = new PropertyEditorDocumentListener();
            text.getDocument().addDocumentListener(docListener);
            add(text, "Center");
            changeButton = new JButton("...");
            changeButton.addActionListener(new ChangeButtonListener());
            add(changeButton, "East");
            text.requestFocus();
        } catch (Throwable t) {
            Log.error("PropertyEditorWithDialog: ", t);
        }
    }

    /**
    * Construct a PropertyEditorWithDialog with an extra int argument.
    * @param frame        Frame Component used for showing dialogs.  If null, we
    * traverse the Component hierarchy of parents to find a valid Frame
    * object to use for showing dialogs.
    *
    * @param value        the object to be edited.
    * @param widget       the widget used to edit the value. Implements the
    *                     {@link edu.lorvalix.rap.util.propertyEditor.IPropertyEditor} interface.
    * @param title        the title to use in the edit dialog. Pass null if you don't
    *                     want a title.
    * @param originalValue value returned when user presses Cancel.
    * @param allowsEdits  true if edits allowed.
    * @param rowNumber    row number in table model updated on edits.
    * @param useScrollBars flag specifying whether to use scrollbars in the dialog window.
    * @param dialogPosition The desired position for the dialog window:
    * 1 places it above the editor, aligned on the right; any other value places it below.
    */
    public PropertyEditorWithDialog(Frame frame, Object value, PropertyEditPanel widget,
                                    String title, Object originalValue,
                                    boolean allowsEdits, int rowNumber, boolean useScrollBars,
                                    int dialogPosition) {
        this.frame = frame;
        this.rowNumber = rowNumber;
        this.title = title;
        theValue = value;
        this.originalValue = originalValue;
        this.widget = widget;
        this.allowsEdits = allowsEdits;
        this.useScrollBars = useScrollBars;
        this.dialogPosition = dialogPosition;
        try {
            setLayout(new BorderLayout(4, 2));
            text = new JTextField("" + value);
            text.setEditable(allowsEdits);
            text.addFocusListener(new TextFocusListener());
            docListener = new PropertyEditorDocumentListener();
            text.getDocument().addDocumentListener(docListener);
            add(text, "Center");
            changeButton = new JButton("...");
            changeButton.addActionListener(new ChangeButtonListener());
            add(changeButton, "East");
            text.requestFocus();
        } catch (Throwable t) {
            Log.error("PropertyEditorWithDialog: ", t);
        }
    }

    /**
    * Construct a PropertyEditorWithDialog.
    *
    * @param value        the object to be edited.
    * @param widget       the widget used to edit the value. Implements the
    *                     {@link edu.lorvalix.rap.util.propertyEditor.IPropertyEditor} interface.
    * @param title        the title to use in the edit dialog. Pass null if you don't
    *                     want a title.
    * @param originalValue value returned when user presses Cancel.
    * @param allowsEdits  true if edits allowed.
    * @param rowNumber    row number in table model updated on edits.
    */
    public PropertyEditorWithDialog(Object value, PropertyEditPanel widget, String title,
                                    Object originalValue, boolean allowsEdits,
                                    int rowNumber) {
        // A null frame means the owner Frame is searched for on the first click of the "..."
        // button. Scrollbars are always on for this form.
        this((Frame) null, value, widget, title, originalValue, allowsEdits,
             rowNumber, true);
    }

    /**
    * Construct a PropertyEditorWithDialog with an extra int argument.
    *
    * @param value        the object to be edited.
    * @param widget       the widget used to edit the value. Implements the
    *                     {@link edu.lorvalix.rap.util.propertyEditor.IPropertyEditor} interface.
    * @param title        the title to use in the edit dialog. Pass null if you don't
    *                     want a title.
    * @param originalValue value returned when user presses Cancel.
    * @param allowsEdits  true if edits allowed.
    * @param rowNumber    row number in table model updated on edits.
    * @param position     The desired position for the dialog window:
    * 1 places it above the editor, aligned on the right; any other value places it below.
    */
    public PropertyEditorWithDialog(Object value, PropertyEditPanel widget, String title,
                                    Object originalValue, boolean allowsEdits,
                                    int rowNumber, int position) {
        this((Frame) null, value, widget, title, originalValue, allowsEdits,
             rowNumber, true, position);
    }

    /**
    * Construct a PropertyEditorWithDialog for displaying a file chooser.
    *
    * @param value        the object to be edited.
    * @param widget       the file chooser used to pick the value.
    * @param title        the title to use in the edit dialog. Pass null if you don't
    *                     want a title.
    * @param originalValue value returned when user presses Cancel.
    * @param allowsEdits  true if edits allowed.
    * @param rowNumber    row number in table model updated on edits.
    */
    public PropertyEditorWithDialog(Object value, JFileChooser widget, String title,
                                    Object originalValue, boolean allowsEdits,
                                    int rowNumber) {
        // frame is left null, so the owner is looked up on the first click. useScrollBars and
        // dialogPosition are not used by the file chooser path.
        this.rowNumber = rowNumber;
        this.title = title;
        theValue = value;
        this.originalValue = originalValue;
        this.widget = widget;
        this.allowsEdits = allowsEdits;
        try {
            setLayout(new BorderLayout(4, 2));
            text = new JTextField("" + value);
            text.setEditable(allowsEdits);
            text.addFocusListener(new TextFocusListener());
            docListener = new PropertyEditorDocumentListener();
            text.getDocument().addDocumentListener(docListener);
            add(text, "Center");
            changeButton = new JButton("...");
            changeButton.addActionListener(
                    new ChangeButtonForFileChooserListener());
            add(changeButton, "East");
            text.requestFocus();
        } catch (Throwable t) {
            Log.error("PropertyEditorWithDialog: ", t);
        }
    }

    /**
    * Enable and disable the widget.
    */
    public void setEnabled(boolean cond) {
        text.setEnabled(cond);
        changeButton.setEnabled(cond);
    }

    /**
    * Add a Listener who wants to know when the property changes.
    * Adds a listener to a list of entities interested in changes to
    * the edited value.
    */
    public void addListener(IPropertyEditorListener il) {
        listenerList.addElement(il);
    }

    /**
    * Gets the value (may actually be a new value generated by a dialog edit).
    * Implements the {@link edu.lorvalix.rap.util.propertyEditor.IPropertyEditor} interface.
    */
    public Object getValue() {
        return theValue;
    }

    /**
    * Sets the value.
    */
    public void setValue(Object obj) {
        // Stores the value only. The text field is not updated and no listener is told.
        theValue = obj;
    }

    /**
    * Gets the internal widget (if any).
    */
    public JComponent getWidget() {
        return widget;
    }

    /**
    * Sets the value returned when cancelled is chosen.
    */
    public void setCancelValue(Object obj) {
        originalValue = obj;
    }

    /**
    * Sets the value. Does not trigger off other edit behavior which happens when
    * the user actually fiddles with the widget (like passing along
    * new editing components, etc).
    * Can be used to set a new value obtained completely separate from this editor, or
    * via Property change from some other editor. Also listens for property changes on
    * behalf of its master editor.
    */
    public void propertyChangeNoNotify(Object value) {
        // A null value is stored first, then toString throws. The catch logs it and the text field
        // keeps its old text.
        try {
            setValue(value);
            final String newText = value.toString();
            // If the text already matches, no update is queued and the button state is left alone.
            if (!newText.equals(text.getText())) {
                final PropertyEditorWithDialog root = this;
                Runnable r = new Runnable() {
                    public void run() {
                        // setText replaces the text as a remove followed by an insert. With the
                        // listener attached, that would report two changes, the empty text and
                        // then the new text, to every listener. Detaching it is what makes this
                        // method silent.
                        root.text.getDocument().removeDocumentListener(
                                docListener);
                        root.text.setText(newText);
                        root.text.getDocument().addDocumentListener(docListener);
                    }
                };
                // The text change is queued on the event dispatch thread, so getText() may still
                // return the old text right after this method returns.
                SwingUtilities.invokeLater(r);
                changeButton.setEnabled(text.isEnabled());
            }
        } catch (Throwable t) {
            Log.error("PropertyEditorWithDialog.propertyChange(): ", t);
        }
    }

    /**
     * This version of propertyChange is called from the associated PropertyEditDialog.
     * Upstream notification (ie, to editors that are following this one) is performed if those
     * editors are listening for property Changes.
     * @param pce PropertyChangeEvent from the Dialog.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        boolean committingChange = false;
        // The dialog sends the commit flag in the old-value slot as a Boolean. Any other old value
        // counts as an intermediate change.
        if (pce.getOldValue() instanceof Boolean) {
            committingChange = ((Boolean) pce.getOldValue()).booleanValue();
        }
        propertyChange(pce.getNewValue(), committingChange);
    }

    /**
     * This version of propertyChange is called from the dialog as well.
     * @param value new value associated with the edit.
     * @param committingChange Some editors can work in "continuous" mode,
     * in which case committingChange is true once the final edit has been
     * made before a dialog closes, and false for intermediate changes.
     */
    public void propertyChange(Object value, boolean committingChange) {
        try {
            setValue(value);
            final String newText = value.toString();
            // When this is called from the document listener, the field already holds newText, so
            // no setText is queued and no feedback loop starts.
            if (!newText.equals(text.getText())) {
                final PropertyEditorWithDialog root = this;
                Runnable r = new Runnable() {
                    public void run() {
                        root.text.getDocument().removeDocumentListener(
                                docListener);
                        root.text.setText(newText);
                        root.text.getDocument().addDocumentListener(docListener);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            changeButton.setEnabled(text.isEnabled());
            // Listeners are notified in reverse order of registration.
            for (int i = listenerList.size() - 1; i >= 0; i--) {
                IPropertyEditorListener il = (IPropertyEditorListener) listenerList.elementAt(
                        i);
                // ParamValueCellEditor also implements IPropertyEditorListener, so one of our
                // listeners may be a ParamValueCellEditor.
                // ParamValueCellEditor is a bit frenetic, so we only let it listen when we have committed the
                // change.
                if (!(il instanceof ParamValueCellEditor)) {
                    // Ordinary listeners receive every change, committed or intermediate.
                    il.propertyChange(getValue(), committingChange, rowNumber);
                }
                else {
                    // Only notify our ParamValueCellEditor when it is time.
                    if (committingChange) {
                        // A ParamValueCellEditor listener hears only committed changes, so
                        // keystrokes and continuous dialog edits never reach it.
                        il.propertyChange(getValue(), committingChange, rowNumber);
                    }
                }
            }
        } catch (Throwable t) {
            Log.error("PropertyEditorWithDialog.propertyChange(): ", t);
        }
    }

    /**
     * Called when the text field changes. Notifies upstream editors only.
     */
    public void propertyChange(Object value) {
        // Text typed into the field is always reported as uncommitted. The commit happens on focus
        // loss.
        propertyChange(value, false);
    }



    /**
    * Listens for changes in the document.
    */
    class PropertyEditorDocumentListener
            implements DocumentListener {
        /**
         * Every keystroke, deletion or attribute change reports the whole current text as an
         * uncommitted change.
         */
        public void changedUpdate(DocumentEvent de) {
            propertyChange(text.getText());
        }
        public void removeUpdate(DocumentEvent de) {
            propertyChange(text.getText());
        }
        public void insertUpdate(DocumentEvent de) {
            propertyChange(text.getText());
        }
    };

    /**
    * Listens for changes in the field.
    */
    class TextFocusListener extends FocusAdapter {

        public void focusLost(FocusEvent e) {
            // Moving focus to the "..." button does not commit, so opening the dialog does not
            // first commit half-typed text. Any other loss of focus commits the text.
            if (e.getOppositeComponent() != changeButton) {
                propertyChange(text.getText(), true);
            }
        }
    }

    /**
     * Pulls up the widget for editing.
     */
    class ChangeButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            try {
                // getLocationOnScreen throws IllegalComponentStateException when the editor is not
                // showing. The catch logs it and no dialog opens.
                int x = PropertyEditorWithDialog.this.getLocationOnScreen().x;
                int y = PropertyEditorWithDialog.this.getLocationOnScreen().y;
                // The widget is a PropertyEditPanel.
                ( (PropertyEditPanel) widget).addListener(
                        PropertyEditorWithDialog.this);
                // The owner found here is kept in frame for later clicks. It may stay null, and
                // the dialog then has no owner.
                if (frame == null) {
                    frame = tryToFindOwner();
                }
                JDialog dialog = new PropertyEditDialog(frame,
                        (PropertyEditPanel) widget, title, originalValue, useScrollBars);
                ( (PropertyEditPanel) widget).setValue(theValue);
                // Necessary for tables, which don't react too well to setValue calls.
                ( (PropertyEditPanel) widget).invalidate();
                // Position 1: above the editor, right edges aligned; otherwise below it.
                if (dialogPosition == 1) {
                    // Right edges are aligned and the dialog sits directly above. Example: editor
                    // at x=100, 200 wide; dialog 300x250; result x = 100 - (300 - 200) = 0, y = y
                    // - 250.
                    dialog.setLocation(x - (dialog.getSize().width - (getSize().width)),
                                       y - Math.min(dialog.getSize().height,
                                                    MAX_PROPERTY_EDITOR_HEIGHT));
                } else {
                    // The dialog's top-left is placed at the editor's bottom-left.
                    dialog.setLocation(x,
                                       y + (getSize().height));
                }

                // Height is capped at 400 pixels and width is kept; the location above already
                // used the capped height.
                if (dialog.getSize().height > MAX_PROPERTY_EDITOR_HEIGHT) {
                    dialog.setSize(dialog.getSize().width,
                                   MAX_PROPERTY_EDITOR_HEIGHT);
                }
                dialog.setVisible(true);
            } catch (Throwable t) {
                Log.error(
                        "PropertyEditorWithDialog.ChangeButtonListener: ", t);
            }
        }
    }

    /**
     * Pulls up a file chooser.
     */
    class ChangeButtonForFileChooserListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            try {
                int x = PropertyEditorWithDialog.this.getLocationOnScreen().x;
                int y = PropertyEditorWithDialog.this.getLocationOnScreen().y;
                // The widget is a JFileChooser.
                JFileChooser chooser = (JFileChooser) widget;
                chooser.setLocation(x, y + (getSize().height));
                if (frame == null) {
                    frame = tryToFindOwner();
                }
                // Returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION. Only approval with a
                // selected file changes the value. Cancel and error leave the value and the text
                // untouched.
                int state = chooser.showOpenDialog(frame);

                if (state == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    if (file != null) {
                        // The absolute path is committed, so every listener hears it, including a
                        // ParamValueCellEditor.
                        String fileName = file.getAbsolutePath();
                        // Now all listeners can do their thing.
                        propertyChange(fileName, true);
                    }
                }
            } catch (Throwable t) {
                Log.error(
                        "PropertyEditorWithDialog.ChangeButtonListener: ", t);
            }
        }
    }

    /**
    * Try to find a parent (nearest to us) which can be used by the
    * JDialog that the PropertyEditWithDialog will launch.  We pick the closest
    * parent that is a Frame. Returns null if there is none.
    */
    private Frame tryToFindOwner() {
        // Walks up the parents and returns the first Frame. It returns null when the editor is not
        // yet added or sits in a container chain with no Frame, such as one inside a JDialog.
        Frame owner = null;
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof Frame) {
                owner = (Frame) parent;
                break;
            }
            parent = parent.getParent();
        } // while
        return owner;
    }



    /**
     * Tallest the edit dialog may be, in pixels.
     */
    private static final int MAX_PROPERTY_EDITOR_HEIGHT = 400;

}
