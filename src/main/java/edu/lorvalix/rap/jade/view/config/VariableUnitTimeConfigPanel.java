package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel that allows you to set a VariableUnitTime. This panel has two
 * widgets, one is a text field and the other is a combo box of unit types.
 * You can edit the text field as you wish, but the input must be a whole
 * number that is parseble as a long.
 */
public class VariableUnitTimeConfigPanel extends JPanel
{
    private static final Logger _log = Logger.getLogger(
        VariableUnitTimeConfigPanel.class.getName());
    
    private JTextField _valueField = new JTextField();
    private JComboBox _unitsComboBox = new JComboBox();
    /**
     * Null means every supported unit is offered.
     */
    private java.util.List<String> _allowedUnitNames = null;

    /**
     * Will set the allowed unit names to be ALL supported unit types.
     */
    public VariableUnitTimeConfigPanel()
    {
        // A layout failure is only printed, which can leave a partly built panel.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Known units must be an ordered list of the unit names this panel
     * will represent; the combo box lists them in that order.
     * All unit names must be known to the
     * VariableUnitTime.getUnitsForLabel method.
     */
    public VariableUnitTimeConfigPanel(java.util.List<String> allowedUnitNames)
    {
        // An empty list is rejected. A null list throws NullPointerException at size().
        if (allowedUnitNames.size() < 1)
        {
            throw new RuntimeException(
                "Allowed units must include at least one unit name");
        }

        // The list is kept as given but is read only in jbInit. Later changes to it do not affect
        // the combo box.
        _allowedUnitNames = allowedUnitNames;

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Will init this panel using all supported units and will set the
     * unit value to be the one returned by time.
     */
    public VariableUnitTimeConfigPanel(VariableUnitTime time)
    {
        // The widgets are built before setTime, because selecting a unit needs the combo items to
        // exist.
        this();
        setTime(time);
    }

    /**
     * Will init this panel using allowed units and will set the
     * unit value to be the one returned by time.
     */
    public VariableUnitTimeConfigPanel(VariableUnitTime time,
        java.util.List<String> allowedUnitNames)
    {
        this(allowedUnitNames);
        setTime(time);
    }

    /**
     * Will create the gridbag layout for this classes two components.
     */
    void jbInit() throws Exception
    {
        // create the layout
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        
        // the value field comes first
        _valueField.setColumns(4);
        _valueField.setHorizontalAlignment(SwingConstants.RIGHT);
        // The value field and the combo box share extra width equally, through weightx 1.0 each.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbl.setConstraints(_valueField, gbc);
        add(_valueField);

        // then add a little strut to give it some space from the combo box
        gbc.gridx = 1;
        Component strut = Box.createHorizontalStrut(10);
        gbl.setConstraints(strut, gbc);
        add(strut);

        // finally, add the combo box
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbl.setConstraints(_unitsComboBox, gbc);
        add(_unitsComboBox);

        // Populate the combo box with the supported units.
        int[] values = VariableUnitTime.getAllPossibleUnitValues();

        // Combo items follow the order of the allowed names. Each name must map through
        // getUnitsForLabel.
        if (_allowedUnitNames != null)
        {
            values = new int[_allowedUnitNames.size()];

            for (int i=0; i < values.length; i++)
            {
                values[i] = VariableUnitTime.getUnitsForLabel(
                    _allowedUnitNames.get(i));
            }
        }

        for (int i = 0; i < values.length ; i++)
        {
            int curValue = values[i];
            String label = VariableUnitTime.getLabelForUnits(curValue);
            _unitsComboBox.addItem(label);
        }
    }

    /**
     * Given a way-cool VariableUnitTime object, this will set the value
     * and current units type of this panels widgets to match them.
     */
    protected void initFromVariableUnitTime(VariableUnitTime time)
    {
        _valueField.setText(time.getValue() + "");
        String unitLabel = time.getUnitsName();
        // A non-editable JComboBox ignores an item not in its list. A unit outside the allowed
        // names leaves the previous selection in place.
        _unitsComboBox.setSelectedItem(unitLabel);
    }

    /**
     * Allows this panel to be set to use a combination of value and units
     * as dictated by the param time.
     */
    public void setTime(VariableUnitTime time)
    {
        initFromVariableUnitTime(time);
    }

    /**
     * Returns a VariableUnitTime object that reflects the inputs on this panel.
     * If an invalid value is currenly set in the value field, an error
     * dialog is shown and null is returned.
     */
    public VariableUnitTime getTime()
    {
        try
        {
            String curLabel = (String)_unitsComboBox.getSelectedItem();
            int units = VariableUnitTime.getUnitsForLabel(curLabel);
            // Long.parseLong rejects blanks, decimals and surrounding spaces, so " 60" fails. Only
            // NumberFormatException is caught here.
            long value = Long.parseLong(_valueField.getText());
            return new VariableUnitTime(value, units);
        }
        catch (NumberFormatException ex)
        {
            LoggerUtils.logStackTrace(_log, ex);
            JOptionPane.showMessageDialog(this,
                "'" + _valueField.getText() +
                    "' is not a valid whole number",
                "Error",
                JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }

    /**
     * Simple test case to verify construction and layout
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("Test");
        VariableUnitTime time = new VariableUnitTime(60L, VariableUnitTime.MINUTES_UNITS);
        VariableUnitTimeConfigPanel panel = new VariableUnitTimeConfigPanel(
            time);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);
        // Prints the panel's value right away, before any user edit.
        System.out.println(panel.getTime());
    }
}
