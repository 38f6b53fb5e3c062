package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/*
 DESCRIPTION:
 Use check boxes to choose items from a list of 2D and 3D fields.
 */
public class FieldEditPanel extends PropertyEditPanel {
	
	//
	//--------------------------------------------------------------------------------
	// VARIABLES
	//--------------------------------------------------------------------------------
	//
	// CHECK BOXES
	private JCheckBox[] options;
	
	// have a verion which is the mutable portion of this value
	private ListEditValue internalValue;
	
	//
	// CONSTRUCTORS
	//
	public FieldEditPanel() {
		
		// The single blank choice has grid type "", which is neither 2D nor 3D, so only the two
		// headers appear.
		this(new String[] {""}, new String[] { "" }, "", "");
	}
	
	// the constructor
	public FieldEditPanel(Object[] choices, Object[] fieldGridType, String defaultValue, String title) {
		
		// Any failure is logged and leaves the panel partly built.
		try {
			
			setValue(defaultValue);
			
			// THEN COMPUTE THE INTERNAL VALUE
			// an object which represents the internal value and gives us
			// some convenience methods to adjust a few things
			// which is more diffcult to do with a string that gets converted again
			//
			internalValue = new ListEditValue(choices, defaultValue);
			
			// SELECTION OPTIONS
			options = new JCheckBox[choices.length];
			
			//
			// CREATE A LAYOUT FRAMEWORK
			//
			// one row per choice plus the two headers
			setLayout(new GridLayout(choices.length + 2, 1, 0, 5));
			
			// 2D Fields
			
			//
			add(new JLabel("2D Fields"));
			// ADD CHECKBOXES FOR ALL 2D CHOICES
			for (int i = 0; i < choices.length; i++) {
				
				// fieldGridType must be at least as long as choices. An entry other than "2D" or
				// "3D" gets no checkbox, and its options slot stays null.
				if(fieldGridType[i].toString().equals("2D") )
				{
					// CREATE THE CHECKBOX
					options[i] = new JCheckBox(choices[i].toString(), internalValue.getBooleanValues()[i]);
					// All 2D boxes come before all 3D boxes whatever the order of choices. The
					// index i keeps each box tied to its original position in choices.
					add(options[i]);
					
					// WE NEED TO KNOW WHEN CHANGES HAVE BEEN MADE TO THIS ITEM
					// TO THEN ADJUST OUR VALUES AS NEEDED
					options[i].addActionListener(new ChoiceListener(i));
				}
			}
			
			// 3D Fields
			//
			add(new JLabel("3D Fields"));
			// ADD CHECKBOXES FOR ALL 3D CHOICES
			for (int i = 0; i < choices.length; i++) {
				
				if(fieldGridType[i].toString().equals("3D") )
				{
					// CREATE THE CHECKBOX
					options[i] = new JCheckBox(choices[i].toString(), internalValue.getBooleanValues()[i]);
					add(options[i]);
					
					// WE NEED TO KNOW WHEN CHANGES HAVE BEEN MADE TO THIS ITEM
					// TO THEN ADJUST OUR VALUES AS NEEDED
					options[i].addActionListener(new ChoiceListener(i));
				}
			}
			
		}
		catch (Throwable t) {
			// LOG ERRORS
			Log.error("FieldEditPanel: ", t);
		}
	}
	
	//
	//--------------------------------------------------------------------------------
	// NON STANDARD OVERWRITES
	//--------------------------------------------------------------------------------
	//
	// for listening to changes to individual option selection
	class ChoiceListener implements ActionListener {
		
		private int index;
		
		// set the start index
		public ChoiceListener(int index) {
			
			this.index = index;
		}
		
		// perform the action
		public void actionPerformed(ActionEvent e) {
			
			// This changes internalValue only if getBooleanValues returns its stored array rather
			// than a copy.
			internalValue.getBooleanValues()[index] = options[index].isSelected();
			
			setValue(internalValue.toString());
		}
		
	}
	
}
