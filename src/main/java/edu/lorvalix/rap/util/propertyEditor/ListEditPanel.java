/*
 * Builds a Swing panel that edits a multi-selection as a comma-separated string, showing a title,
 * "Select All" and "Un-Select All" buttons, and one checkbox per choice. A ListEditValue holds one
 * boolean per choice, and the checkboxes mirror that array. Each click writes the new state into
 * the array and then calls setValue with the string of selected names, which notifies the panel's
 * listeners. If construction throws, the error is logged and the panel keeps whatever was added
 * before the failure.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Presents a list of options with a list of selected options
 */
public class ListEditPanel extends PropertyEditPanel
 {

    private JCheckBox[] options;

    private ListEditValue internalValue;

    private JButton selectAllButton;

    private JButton unSelectAllButton;

    /**
     *  Constructor with no parameters
     */
    public ListEditPanel() {
        // Delegates with a single empty choice and an empty label, so the panel shows one
        // checkbox.
        this( new String[] { "" }, new String[] { "" }, "", "" );
    }

    /**
     * Constructor
     * @param choices
     * @param defaultValue
     * @param title
     */
    public ListEditPanel( Object[] choices, String defaultValue, String title ) {
        try {
            // Stores the raw default as the panel value; it is not rewritten into the canonical ",
            // "-joined form until a box or button is clicked.
            setValue( defaultValue );
            internalValue = new ListEditValue( choices, defaultValue );
            options = new JCheckBox[ choices.length ];

            // Adds three rows for the title and the two buttons, so 4 choices give a 7-row grid.
            setLayout( new GridLayout( choices.length + 3, 1, 0, 5 ) );
            add( new JLabel( title ) );
            selectAllButton = new JButton( "Select All" );
            add( selectAllButton );
            selectAllButton.addActionListener( new SelectAllListener() );
            unSelectAllButton = new JButton( "Un-Select All" );
            add( unSelectAllButton );
            unSelectAllButton.addActionListener( new UnselectAllListener() );
            for ( int i = 0; i < choices.length; i++ ) {
                // The initial check state comes from ListEditValue, which splits the default on
                // commas and spaces and matches each token against the choice's toString.
                options[ i ] = new JCheckBox( choices[ i ].toString(),
                        internalValue.getBooleanValues()[ i ] );
                add( options[ i ] );
                options[ i ].addActionListener( new ChoiceListener( i ) );
            }

        } catch ( Throwable t ) {
            Log.error( "ListEditPanel: ", t );
        }

    }

    /**
     * constructor with choices
     *
     * @param choices
     * @param plainEnglishNames
     * @param defaultValue
     * @param title
     */
    public ListEditPanel( String[] choices, String[] plainEnglishNames,
            Object defaultValue, String title ) {
        try {
            setValue( defaultValue );
            internalValue = new ListEditValue( choices, defaultValue );
            options = new JCheckBox[ choices.length ];

            setLayout( new GridLayout( choices.length + 3, 1, 0, 5 ) );
            add( new JLabel( title ) );

            selectAllButton = new JButton( "Select All" );
            add( selectAllButton );
            selectAllButton.addActionListener( new SelectAllListener() );
            unSelectAllButton = new JButton( "Un-Select All" );
            add( unSelectAllButton );
            unSelectAllButton.addActionListener( new UnselectAllListener() );

            for ( int i = 0; i < choices.length; i++ ) {
                // Labels come from plainEnglishNames while matching uses choices, so
                // plainEnglishNames needs at least choices.length entries.
                options[ i ] = new JCheckBox( plainEnglishNames[ i ],
                        internalValue.getBooleanValues()[ i ] );
                add( options[ i ] );
                options[ i ].addActionListener( new ChoiceListener( i ) );
            }

        } catch ( Throwable t ) {
            Log.error( "ListEditPanel: ", t );
        }

    }

    /**
     * Keeps the checkbox index so each box updates only its own slot.
     */
    class ChoiceListener implements ActionListener
         {
        private int index;

        public ChoiceListener(int index) {
            this.index = index;
        }

        public void actionPerformed(ActionEvent e) {
            // getBooleanValues returns the live array, so this write changes internalValue
            // directly.
            internalValue.getBooleanValues()[ index ] = options[ index ]
                    .isSelected();
            // With choices a, b, c and boxes a and c checked, this sets the value to "a, c".
            setValue( internalValue.toString() );
        }
    }

    class SelectAllListener implements ActionListener
         {

        public void actionPerformed(ActionEvent e) {
            for ( int i = 0; i < options.length; i++ ) {
                // setSelected fires no ActionEvent, so the value is set once after the loop
                // instead of per box.
                options[ i ].setSelected( true );
                internalValue.getBooleanValues()[ i ] = true;
            }
            setValue( internalValue.toString() );
        }
    }

    class UnselectAllListener implements ActionListener
    {

        public void actionPerformed(ActionEvent e) {
            for ( int i = 0; i < options.length; i++ ) {
                options[ i ].setSelected( false );
                internalValue.getBooleanValues()[ i ] = false;
            }
            // With nothing selected, toString returns an empty string.
            setValue( internalValue.toString() );
        }
    }
}
