package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.time.RelativeDate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Edits a RelativeDate in one of two modes: exactly the query execution time, or a delta with
 * units and "before"/"after" relative to it. The stored value is always a RelativeDate.
 */
public class RelativeDateEditPanel extends PropertyEditPanel {
    private static final String USE_EXACT = "Use query execution time exactly.";
    private JTextField delta = null;
    private JComboBox units = null;
    private JComboBox relative = null;
    private JRadioButton useExactRB = null;
    private JRadioButton useRelativeRB = null;
    private JLabel queryTimeLabel = null;
    private JLabel readLikeSentenceLabel = null;
    private ButtonGroup group = null;


    public RelativeDateEditPanel() {
        this(RelativeDate.DEFAULT_VALUE);
    }

    public RelativeDateEditPanel(String initialValue) {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel exactPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        RelativeDate relDate = new RelativeDate(initialValue);
        boolean useQueryTimeExactly = relDate.getUseQueryTimeExactly();
        useExactRB = new JRadioButton(USE_EXACT, useQueryTimeExactly);
        exactPanel.add(useExactRB);
        JPanel relTopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        useRelativeRB = new JRadioButton("Use relative date.");
        relTopPanel.add(useRelativeRB);
        useExactRB.setSelected(useQueryTimeExactly);
        // Reverse of the above.
        useRelativeRB.setSelected(!useQueryTimeExactly);
        JPanel relBottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // "0" and the unit chosen below are placeholders. setValue further down replaces them with
        // the parts of initialValue.
        delta = new JTextField("0", 5);
        delta.setHorizontalAlignment(JTextField.RIGHT);
        units = new JComboBox(RelativeDate.UNITS);
        units.setSelectedItem(RelativeDate.UNITS[1]);
        relative = new JComboBox();
        relative.addItem("before");
        relative.addItem("after");
        JPanel relPanel = new JPanel(new BorderLayout());
        relPanel.add(relTopPanel, BorderLayout.NORTH);
        relPanel.add(relBottomPanel, BorderLayout.SOUTH);
        // Grouping makes the two radio buttons mutually exclusive.
        group = new ButtonGroup();
        group.add(useExactRB);
        group.add(useRelativeRB);
        relBottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        relBottomPanel.add(new JLabel("    "));
        relBottomPanel.add(delta);
        relBottomPanel.add(units);
        relBottomPanel.add(relative);
        queryTimeLabel = new JLabel(" query execution time ");
        relBottomPanel.add(queryTimeLabel);
        mainPanel.add(relPanel, BorderLayout.NORTH);
        mainPanel.add(exactPanel, BorderLayout.SOUTH);
        Border mainBorder = BorderFactory.createEtchedBorder();
        mainPanel.setBorder(mainBorder);

        // A label which reads like a sentence will line the bottom.
        readLikeSentenceLabel = new JLabel(initialValue);

        add(mainPanel, BorderLayout.CENTER);
        add(readLikeSentenceLabel, BorderLayout.SOUTH);

        // This runs before the listeners are attached, because setSelectedItem on the combo boxes
        // fires action events. With listeners attached, building the panel would already run
        // rebuildPartOfValue.
        setValue(initialValue);

        revalidateLayout();
        useExactRB.addItemListener(new OurItemListener());
        useRelativeRB.addItemListener(new OurItemListener());
        delta.addActionListener(new GUIListener());
        delta.addFocusListener(new GUIListener());
        units.addActionListener(new GUIListener());
        relative.addActionListener(new GUIListener());

        maybeDisableWidgets(useQueryTimeExactly);
    }

    /**
     * Sets the value of the edit panel.
     * Value may be passed as a RelativeDate or as a String representation of that value.
     * @param value new value.
     */
    public void setValue(Object value) {
        RelativeDate newValue = null;
        if (value instanceof RelativeDate) {
            newValue = (RelativeDate) value;
        }
        else {
            // The value must be a RelativeDate or a String. An empty string falls back to the
            // default value. A null value throws on equals, and any other type throws
            // ClassCastException below.
            if (value.equals("")) {
                value = RelativeDate.DEFAULT_VALUE;
            }
            newValue = new RelativeDate((String) value);
        }
        super.setValue(newValue);
        reInitGUI();
    }

    /**
     * Keeps widgets on the panel in synch with the value contained therein, and
     * with the user's selection of chooser type ("Use query execution time exactly" or "use Relative Date")".
     */
    private void reInitGUI() {
        boolean useExact = false;
        if ( ( (RelativeDate) getValue()).getUseQueryTimeExactly()) {
            useExact = true;
            if (!useExactRB.isSelected()) {
                useExactRB.setSelected(true);
            }
        }
        else {
            if (useExactRB.isSelected()) {
                useRelativeRB.setSelected(true);
            }
        }
        // Copies each part of the stored value into its widget, so the widgets always mirror the
        // value.
        delta.setText( ( (RelativeDate) getValue()).getDelta());
        units.setSelectedItem( ( (RelativeDate) getValue()).getUnits());
        relative.setSelectedItem( ( (RelativeDate) getValue()).getRelative());
        maybeDisableWidgets(useExact);
    }

    /**
     * Enables/disables complicated widgetry (albeit amenable to mouse clicks) depending
     * on whether user chooses to use exact query execution times, or some formula like "3 days before b".
     * @param useExact true => use it. false => don't use it.
     */
    private void maybeDisableWidgets(boolean useExact) {
        // In exact mode the delta, units and before/after widgets are greyed out but keep their
        // contents.
        if (useExact) {
            delta.setEnabled(false);
            units.setEnabled(false);
            relative.setEnabled(false);
            queryTimeLabel.setEnabled(false);
        }
        else {
            delta.setEnabled(true);
            units.setEnabled(true);
            relative.setEnabled(true);
            queryTimeLabel.setEnabled(true);
        }
        setReadLikeSentenceLabel();
    }

    /**
     * Sets / resets the label at the bottom of the panel to reflect the currently typed parts
     * of the sentence / date thing.
     */
    private void setReadLikeSentenceLabel() {
        // The label shows the RelativeDate's own text form, refreshed on every enable or disable
        // pass.
        readLikeSentenceLabel.setText(getValue().toString());
    }

    /**
    * Event handler.
     * @param part Part to change.
     */
    private void rebuildPartOfValue(JComponent part) {
        // The parts are changed on the stored RelativeDate itself, not on a copy.
        RelativeDate ourValue = (RelativeDate) getValue();
        // The source is matched by identity. Any other source only resyncs the widgets.
        if (part == delta) {
            ourValue.setDelta(delta.getText());
        }
        else if (part == units) {
            ourValue.setUnits( (String) units.getSelectedItem());
        }
        else if (part == relative) {
            ourValue.setRelative( (String) relative.getSelectedItem());
        }
        // Re-storing the same instance runs reInitGUI and refreshes the label.
        setValue(getValue());
        reInitGUI();
    }

    /**
    * An event handler.
    */
    private class GUIListener implements ActionListener, FocusListener {
        /**
         * Losing focus applies the typed delta even if Enter was never pressed. Pressing Enter
         * arrives through actionPerformed.
         */
        public void focusLost(FocusEvent e) {
            if ( (e.getSource() != null) && (e.getSource() instanceof JComponent)) {
                rebuildPartOfValue( (JComponent) e.getSource());
                return;
            }
        }

        public void focusGained(FocusEvent e) {
        }

        public void actionPerformed(ActionEvent e) {
            if ( (e.getSource() != null) && (e.getSource() instanceof JComponent)) {
                rebuildPartOfValue( (JComponent) e.getSource());
                return;
            }
        }
    }

    /**
     * Decides when the panel should allow / disallow user interaction,
     * depending on whether user is using "Use exact query execution times"
     * or "Use a formula".
     */
    private class OurItemListener implements ItemListener {
        /**
         * Switching modes fires once for the button that was deselected and once for the one
         * selected. Both events read only useExactRB, so they give the same result.
         */
        public void itemStateChanged(ItemEvent ie) {
            // One of the two buttons has changed. Find out which one, and act accordingly.
            boolean useQueryTimeExactly = useExactRB.isSelected();
            RelativeDate relativeDate = (RelativeDate) getValue();
            if (useQueryTimeExactly) {
                relativeDate.setUseQueryTimeExactly(true);
            }
            else {
                relativeDate.setUseQueryTimeExactly(false);
            }
            maybeDisableWidgets(useQueryTimeExactly);
        }
    }
}
