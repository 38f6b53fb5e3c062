package edu.lorvalix.rap.util.viewConfig.swing;

import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * <code>ConfigSettingJPanel</code> implements the
 * <code>ConfigSettingComponentIF</code> interface, by simply
 * wrapping up an existing class that implements that interface
 * and delegating to its methods.
 *
 */
public class ConfigSettingJPanel
    extends    JPanel
    implements ConfigSettingComponentIF
{

    private static final Logger _log = Logger.getLogger(ConfigSettingJPanel.class.getName());

    /**
     * Every interface call is delegated here. The constructor does not add this component to the
     * panel as a child.
     */
    private ConfigSettingComponentIF _csComponent;

    /**
     * The component is stored as given; if it is null, every interface method throws
     * NullPointerException.
     */
    public ConfigSettingJPanel(ConfigSettingComponentIF component) {
        _csComponent = component;
    }

    //
    // Implementation of ConfigSettingComponentIF interface
    //

    /**
     * @see ConfigSettingComponentIF#getId()
     */
    public String getId() {
        return _csComponent.getId();
    }

    /**
     * @see ConfigSettingComponentIF#getLabel()
     */
    public String getLabel() {
        return _csComponent.getLabel();
    }

    /**
     * Get the value selected in this component.
     * @return array containing the value selected
     */
    public String[] getSelValues() {
        return _csComponent.getSelValues();
    }

    /**
     * Returns the component being wrapped by this object.
     *
     * @return the ConfigSettingComponentIF object wrapped by this object
     */
    public ConfigSettingComponentIF getComponent() {
        return _csComponent;
    }

}
