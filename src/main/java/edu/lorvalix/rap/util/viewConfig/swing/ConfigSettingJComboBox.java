package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.util.logging.Logger;

import javax.swing.JComboBox;

/**
 * <code>ConfigSettingJComboBox</code> implements the
 * <code>ConfigSettingComponentIF</code> interface.
 *
 */
public class ConfigSettingJComboBox
    extends JComboBox
        implements ConfigSettingComponentIF {

    private static final Logger _log = Logger.getLogger(ConfigSettingJComboBox.class.getName());

    private ListConfigSetting _configSetting;
    /**
     * Creates a <code>JComboBox</code> representation of
     * <code>ListConfigSetting</code> <code>cs</code>.
     */
    public ConfigSettingJComboBox(ListConfigSetting cs) throws ConfigException {
        setConfigSetting(cs);

        //
        // Determine the selected value of the ConfigSetting
        //
        String selectedValue = cs.getSelectedValue();
        // Falls back to the first item when the selected value is not displayed. With no items at
        // all, setSelectedIndex(0) throws IllegalArgumentException.
        int selectedIndex = 0;

        //
        // Add each item and find the selected element
        //
        String[] items = cs.getDisplayedValues();
        for (int i = 0; i < items.length; i++) {
            // The widget shows labels, but item position i maps back to displayed value i in
            // getSelValues.
            String itemLabel = cs.getAllowedValueLabel( items[i] );

            addItem( itemLabel );

            // If a value appears twice, the last match wins.
            if ( items[i].equals(selectedValue) ) {
                selectedIndex = i;
            }
        }
        //
        // Set the selected element of the widget
        //
        setSelectedIndex(selectedIndex);

    }

    private void setConfigSetting(ListConfigSetting cs) {
        _configSetting = cs;
    }
    
    //
    // Implementation of ConfigSettingComponentIF interface
    //
    
    /**
     * @see ConfigSettingComponentIF#getId()
     */
    public String getId() {
        return _configSetting.getId();
    }

    /**
     * @see ConfigSettingComponentIF#getLabel()
     */
    public String getLabel() {
        return _configSetting.getLabel();
    }

    /**
     * Get the value selected in this component.
     * @return array containing the value selected
     */
    public String[] getSelValues() {
        // selectedIndex is a position in displayed values, because the constructor added items in
        // that order.
        String[] itemIds        = _configSetting.getDisplayedValues();
        int      selectedIndex  = getSelectedIndex();

        return new String[] { itemIds[selectedIndex] };
    }

}
