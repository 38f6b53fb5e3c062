/*
 * Shows a title label above a column of check boxes, of which only one can be selected at a time.
 * Each box has a listener holding its choice string, and clicking the box passes that string to
 * setValue, inherited from PropertyEditPanel. One constructor uses each choice's toString as both
 * label and value. The other takes the values and the displayed labels from two parallel arrays.
 * In both, the box whose value equals defaultValue starts out selected, and any construction error
 * is logged rather than thrown.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
   Property editor panel for a radio button choice.
 */
public class ChoiceEditPanel
    extends PropertyEditPanel
{
    
    /**
     * Holds one box per choice, in the same order as the choices.
     */
    private JCheckBox[] options;
    
    
    public ChoiceEditPanel()
    {
	// Builds a single blank option with a blank title and blank default.
	this(new String[] { "" },
	     new String[] { "" },
	     "",
	     "");
    }
    public ChoiceEditPanel(Object[] choices, String defaultValue, String title)
    {
	try {
	    // The ButtonGroup makes the check boxes mutually exclusive, so selecting one clears the
	    // others.
	    ButtonGroup group = new ButtonGroup();
	    setValue(defaultValue);
	    
	    options = new JCheckBox[choices.length];
	    // One extra row holds the title label; for example, 3 choices give a 4-row grid with
	    // 5-pixel vertical gaps.
	    setLayout(new GridLayout(choices.length + 1, 1, 0, 5));
	    add(new JLabel(title));
	    for(int i = 0; i < choices.length; i++) {
		// A null defaultValue throws here, and the catch block below logs it.
		boolean selected = defaultValue.equals(choices[i].toString());
		options[i] = new JCheckBox(choices[i].toString(), selected);
		group.add(options[i]);
		add(options[i]);
		options[i].addActionListener(new ChoiceListener(choices[i].toString()));
	    }
	} catch (Throwable t) {
            // Any failure leaves a partly built panel instead of aborting construction.
            Log.error("ChoiceEditPanel: ", t);
        }
    }
    public ChoiceEditPanel(String[] choices, String[] plainEnglishNames, String defaultValue, String title)
    {
	try {
	    ButtonGroup group = new ButtonGroup();
	    setValue(defaultValue);
	    
	    options = new JCheckBox[choices.length];
	    setLayout(new GridLayout(choices.length + 1, 1, 0, 5));
	    add(new JLabel(title));
	    for(int i = 0; i < choices.length; i++) {
		boolean selected = defaultValue.equals(choices[i]);
		// plainEnglishNames must be at least as long as choices; a shorter array throws mid-loop,
		// and the remaining boxes are never added.
		options[i] = new JCheckBox(plainEnglishNames[i], selected);
		group.add(options[i]);
		add(options[i]);
		options[i].addActionListener(new ChoiceListener(choices[i]));
	    }
	} catch (Throwable t) {
            Log.error("ChoiceEditPanel: ", t);
        }
    }
    
    // Listens for a choice
    class ChoiceListener
        implements ActionListener

    {
	/**
	 * Holds the value this box reports, independent of its visible label.
	 */
	private String value = "";
	
	public ChoiceListener(String value) {
	    this.value = value;
	}

	public void actionPerformed(ActionEvent e) {
	    // A null value would be stored as the string "null".
	    setValue("" + value);
	}

    }

}
