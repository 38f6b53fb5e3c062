package edu.lorvalix.rap.util.propertyEditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A JDialog that wraps a PropertyEditPanel.
 * Presents "done" and "cancel" options at the bottom.
 *      
 */
public class PropertyEditDialog extends JDialog {

  private PropertyEditPanel editorPanel;
  
  private Object originalValue = null;

  /**
   * @param owner Parent frame calling the dialog.
   * @param editorPanel Panel to add to the dialog.
   * @param title Title for the dialog.
   * @param originalValue Value restored on cancel.
   */
  public PropertyEditDialog(Frame owner, PropertyEditPanel editorPanel, String title, Object originalValue) {
    this(owner, editorPanel, title, originalValue, true);
  }

  /**
   * @param owner Parent frame calling the dialog.
   * @param editorPanel Panel to add to the dialog.
   * @param title Title for the dialog.
   * @param originalValue Value restored on cancel.
   * @param useScrollBars true if scroll bars are to be used, false otherwise.
   */
  public PropertyEditDialog(Frame owner, PropertyEditPanel editorPanel, String title, Object originalValue, boolean useScrollBars){
    super(owner, title, true); 
    this.editorPanel = editorPanel;
    this.originalValue = originalValue;

    setModal(true);
    getContentPane().setLayout(new BorderLayout(4,4));
    if(useScrollBars){
      JScrollPane scrollPane = new JScrollPane(editorPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      getContentPane().add(scrollPane, BorderLayout.CENTER);
    }
    else
      getContentPane().add(editorPanel, BorderLayout.CENTER);
    JPanel southPanel = new JPanel();
    getContentPane().add(southPanel, BorderLayout.SOUTH);
    // The label only groups the button setup. Nothing breaks to it.
    south: {
      southPanel.setLayout(new BorderLayout(4,4));
      JButton done = new JButton("Done");
      southPanel.add(done, BorderLayout.WEST);
      done.addActionListener(new DoneListener());

      JButton cancel = new JButton("Cancel");
      southPanel.add(cancel, BorderLayout.EAST);
      cancel.addActionListener(new CancelListener());
      
      // Closing the window from its frame behaves exactly like Cancel.
      addWindowListener(new CancelListener());
    }
    
    // Sizes the dialog to the preferred sizes of the panel and buttons.
    pack();
  }

  
  /**
   * @param editorPanel Panel to add to the dialog.
   * @param title Title for the dialog.
   * @param originalValue Value restored on cancel.
   */
  public PropertyEditDialog(PropertyEditPanel editorPanel, String title, Object originalValue){
    // Creates a dialog with no owner frame.
    this(null, editorPanel, title, originalValue);
  }
  
  
  // listens for the cancel button to be pressed and sets the panel to its 
  // original value, then closes
  class CancelListener
    extends WindowAdapter
    implements ActionListener{

      public void actionPerformed(ActionEvent e){
        cancel();
      }

      public void windowClosing(WindowEvent e){
        cancel();
      }
      
      /**
       * The panel's own cancel hook runs first. Then the original value is restored with a
       * committing change, and only then is the dialog hidden, returning control from the modal
       * show.
       */
      private void cancel(){
        editorPanel.cancel();
        editorPanel.setValue(originalValue, true);
        setVisible(false);
      }
    }
  
  // listens for the done button to be pressed and then closes, disregarding  
  // the original value
  class DoneListener
    implements ActionListener{

      public void actionPerformed(ActionEvent e){
        // Re-sets the current value with committingChange true, so listeners get a committing
        // event for it.
        editorPanel.setValue(editorPanel.getValue(), true);
        setVisible(false);
      }
    }
  
	/** maximum height in pixels for an edit panel */
	public static final int MAX_HEIGHT = 400;
  
}
