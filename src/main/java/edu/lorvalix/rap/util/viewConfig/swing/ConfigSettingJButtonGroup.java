/*
 * Shows a ListConfigSetting as a group of radio buttons, one per allowed value, and reads the
 * chosen value back. The constructor adds buttons in getAllowedValues order, and getSelValues
 * relies on getElements returning them in that same order. A button's position in the group is
 * therefore its index into the allowed values. The wrapped setting is used only by getId, getLabel
 * and that index lookup.
 */
package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * <code>ConfigSettingJButtonGroup</code> implements the
 * <code>ConfigSettingComponentIF</code> interface.
 *
 */
public class ConfigSettingJButtonGroup extends ButtonGroup implements ConfigSettingComponentIF {

    private static final Logger _log = Logger.getLogger(ConfigSettingJButtonGroup.class.getName());

    private ListConfigSetting _configSetting;
    /**
     * Creates a <code>ButtonGroup</code> representation of
     * <code>ListConfigSetting</code> <code>cs</code>.
     */
    public ConfigSettingJButtonGroup(ListConfigSetting cs) {
        setConfigSetting(cs);

        String[] buttonIds    = cs.getAllowedValues();
        String[] buttonLabels = cs.getAllowedValueLabels();

        //
        // Determine the selected value of the ConfigSetting
        //
        String     selectedButtonId = null;
        try {
            // If reading the selection fails, the warning is logged and selectedButtonId stays
            // null, so equals never matches and every button starts unselected.
            selectedButtonId = cs.getSelectedValue();
        }
        catch (ConfigException ce) {
           _log.log(RapLogLevel.DVLPR_WARNING,         "Could not get selected value from ListConfigSetting " + cs.getLabel() + ":\n"+ce );
        }

        //
        // Add each radio button to the ButtonGroup
        //
        boolean isSelected = false;
        // Ids and labels are paired by index; with allowed values {"a","b","c"} and selection "b",
        // only the second button starts selected.
        for (int i = 0; i < buttonLabels.length; i++) {
            isSelected = buttonIds[i].equals(selectedButtonId);

            JRadioButton radioButton = new JRadioButton( buttonLabels[i], isSelected );
            // The ButtonGroup keeps selection exclusive, so at most one of these buttons is
            // selected at a time.
            add( radioButton );
        }
    }

    private void setConfigSetting(ListConfigSetting cs) {
        _configSetting = cs;
    }

    /**
     * Get the <code>JRadioButton</code> elements of this component.
     * @return array of <code>JRadioButton</code> objects
     */
    public JRadioButton[] getButtons() {
        List       buttonList = new ArrayList();
        Enumeration e          = getElements();

        while( e.hasMoreElements() ) {
            buttonList.add( (JRadioButton) e.nextElement() );
        }

        return (JRadioButton[]) buttonList.toArray(new JRadioButton[0]);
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
        // cnt counts buttons in add order; if the third button is selected, cnt is 2 and
        // itemIds[2] is returned.
        String[]        itemIds = _configSetting.getAllowedValues();
        JRadioButton    thisButton = null;
        Enumeration    e = getElements();

        int cnt = 0;
        while (e.hasMoreElements()) {
            thisButton = (JRadioButton) e.nextElement();
            if ( thisButton.isSelected() ) {
                return new String[] { itemIds[cnt] };
            }
            cnt++;
        }

        // An empty array means no button is selected, as after a failed initial read before the
        // user picks one.
        return new String[0];
    }

}
