/*
 * Edits a boolean as a Swing panel of two check boxes, " true " and " false ", placed in one
 * ButtonGroup so that at most one is selected. The constructor preselects the box matching the
 * given Boolean, and each click passes the new state as the text "true" or "false" to the
 * inherited setValue.
 */
package edu.lorvalix.rap.util.propertyEditor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

public class BooleanEditPanel extends PropertyEditPanel
{
  // =========================================================================
  // Constructors
  // =========================================================================
  
  public BooleanEditPanel()
  {
    this(new Boolean(true));
  }

        
  public BooleanEditPanel(Boolean bool)
  {
    try {
      // A null bool throws here; the catch below prints it, and the panel is left with no check
      // boxes.
      String defaultValue = bool.toString();
      ButtonGroup bg = new ButtonGroup();
      t = new JCheckBox(" true ");
      f = new JCheckBox(" false ");
      bg.add(t);
      bg.add(f);
      selectedValue = defaultValue.toLowerCase().trim();
      if (defaultValue.toLowerCase().trim().equals("true")) {
        t.setSelected(true);
        f.setSelected(false);
      }
      else {
        f.setSelected(true);
        t.setSelected(false);
      }

      // Three rows but only two boxes, so the third row stays empty.
      setLayout(new GridLayout(3, 1));
      add(t);
      add(f);
      t.addActionListener(new CheckListener());
      f.addActionListener(new CheckListener());
    }
    catch (Throwable t) {
      System.out.println("BooleanPanel: " + t);
    }
  }

  // =========================================================================
  // Member Classes
  // =========================================================================
  class CheckListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Both boxes share this logic and read only t. Clicking f deselects t through the
      // ButtonGroup, so the value sent is "false".
      setValue("" + t.isSelected());
    }
  };

  // =========================================================================
  // Instance Fields
  // =========================================================================
 private String selectedValue = " false ";
  private JCheckBox t;
  private JCheckBox f;
}
