package edu.lorvalix.rap.util.viewConfig.swing;

/**
 * <code>ConfigSetting</code> GUI components should implement the
 * <code>ConfigSettingComponentIF</code> interface, which is
 * used to extract relevant properties of the
 * <code>ConfigSetting</code> (such as <code>Id</code> and <code>Label</code>)
 * from the GUI component that represents it.
 *
 */
public interface ConfigSettingComponentIF {

    /**
     * Returns the <code>Id</code> of the <code>ConfigSetting</code> that 
     * this component represents.
     */
    public String getId();

    /**
     * Returns the <code>Label</code> of the <code>ConfigSetting</code> that 
     * this component represents.
     */
    public String getLabel();
    
    /**
     * Returns setting values, not labels. The array may be empty when nothing is selected, as in
     * ConfigSettingJButtonGroup.
     */
    public String[] getSelValues();

}
