package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;

import java.util.logging.Logger;

import javax.swing.JCheckBox;

/**
 * <code>ConfigSettingJCheckBox</code> implements the
 * <code>ConfigSettingComponentIF</code> interface.
 *
 */
public class ConfigSettingJCheckBox
    extends JCheckBox
        implements ConfigSettingComponentIF {

    private static final Logger _log = Logger.getLogger(ConfigSettingJCheckBox.class.getName());
    private BooleanConfigSetting _configSetting;

    /**
     * Creates a <code>JCheckBox</code> representation of
     * <code>BooleanConfigSetting</code> <code>cs</code>.
     */
    public ConfigSettingJCheckBox(BooleanConfigSetting cs) {
        setConfigSetting(cs);

        // A new JCheckBox starts unselected, so one click brings it in step with the setting. This
        // class has added no action listeners yet, so none of its own react to that click.
        if ( cs.isSelected() != isSelected() ) {
            doClick();
        }
    }

    /**
     * Set the config setting.
     *
     * @param cs  the config setting to set.
     */
    private void setConfigSetting(BooleanConfigSetting cs) {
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
        // Always exactly one entry, the TRUE or FALSE constant, never an empty array.
        return new String[] { isSelected() ? BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE };
    }

}
