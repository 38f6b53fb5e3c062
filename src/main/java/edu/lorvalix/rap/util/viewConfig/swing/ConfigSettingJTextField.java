package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.util.logging.Logger;

import javax.swing.JTextField;

/**
 * <code>ConfigSettingJTextField</code> implements the
 * <code>ConfigSettingComponentIF</code> interface.
 *
 */
public class ConfigSettingJTextField
    extends JTextField
        implements ConfigSettingComponentIF {

    private static final Logger _log = Logger.getLogger(ConfigSettingJTextField.class.getName());

    private TextConfigSetting _configSetting;
    
    /**
     * Creates a <code>JTextField</code> representation of
     * <code>TextConfigSetting</code> <code>cs</code>.
     */
    public ConfigSettingJTextField(TextConfigSetting cs) {
        setConfigSetting(cs);

        //
        // Determine the selected value of the ConfigSetting
        //
        try {
            // A null value leaves the field empty instead of passing null to setText.
            if ( null != cs.getSelectedValue() ) {
                setText( cs.getSelectedValue() );
            }
        }
        catch (ConfigException ce) {
            // On failure the warning is logged and the field starts empty; construction still
            // succeeds.
            _log.log(RapLogLevel.WARNING, "ConfigSettingJTextField.ctor: Cannot set initial text on field:\n"+ce);
        }

    }

    /**
     * Set the config setting.
     *
     * @param cs  the config setting to set.
     */
    private void setConfigSetting(TextConfigSetting cs) {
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
     * Get the text entered into this component.
     * @return array containing the text entered
     */
    public String[] getSelValues() {
        // Always one entry, the raw text, which may be empty. The setting's restriction is not
        // checked here.
        return new String[] { getText() };
    }

}
