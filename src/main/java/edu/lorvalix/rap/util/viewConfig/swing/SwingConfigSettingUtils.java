package edu.lorvalix.rap.util.viewConfig.swing;

import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Static methods for creating GUI components out of ConfigSettings.
 */
public class SwingConfigSettingUtils
{
    /**
     * Show an error dialog. Convenience method.
     * @param ce The config exception.
     */
    public static void showErrorDialog(ConfigException ce)
    {
        // Only the exception's message reaches the dialog; its stack trace and cause are not
        // shown.
        showErrorDialog(ce.getMessage());
    }

    /**
     * Show an error dialog. Convenience method.
     * @param s The error string.
     */
    public static void showErrorDialog(String s)
    {
        // With a null parent the dialog is not tied to any window, and the call blocks until the
        // user dismisses it.
        JOptionPane.showMessageDialog(null, s, "ERROR",JOptionPane.ERROR_MESSAGE);
    }
    /**
    * Return a Swing GUI component appropriate for the ConfigSetting. If no component can be created,
    * return null.
    * @param cs The <code>ConfigSetting</code>.
    * @return The <code>ConfigSettingComponentIF</code>.
    */
    public static ConfigSettingComponentIF createComponent(ConfigSetting cs) throws ConfigException
    {
        if(null == cs)
        {
            throw new ConfigException("SwingConfigSettingUtils.createComponent: received a null ConfigSetting");
        }
        // A hidden setting gives null rather than an exception, so callers must treat null as
        // nothing to show, not as a failure.
        if(!cs.isVisible())
        {
            return null;
        }

        ConfigSettingComponentIF configSettingComponent = null;
        // These checks are not exclusive: if a setting matched more than one type, the later
        // branch would overwrite the earlier result.
        if(cs instanceof ListConfigSetting)
        {
            configSettingComponent = createListComponent((ListConfigSetting)cs);
        }
        if(cs instanceof TextConfigSetting)
        {
            configSettingComponent = createTextComponent((TextConfigSetting)cs);
        }
        if(cs instanceof BooleanConfigSetting)
        {
            configSettingComponent = createCheckBoxComponent((BooleanConfigSetting)cs);
        }

        // Reached when the setting is none of the three supported types.
        if(null == configSettingComponent)
        {
            return null;
        }
        return configSettingComponent;
    }

    /**
     * Create a ConfigSettingJPanel and wrap it around a ConfigSettingComponentIF wrapper around the
     * named ConfigSetting, using the label of that ConfigSetting as the label for the panel.
     * If no component is created for the corresponding ConfigSetting, return null. If you need to
     * discover why no component was created, use createComponent instead. Useful for iterating over
     * combinations of elements of ConfigSettingGroups to create JPanels for a form.
     * @param parentGroup A CSGroup object
     * @param configSettingId The String name of a ConfigSetting object that is also registered with parentGroup.
     * @return The configured ConfigSettingJPanel
     */
    public static ConfigSettingJPanel createJPanel(CSGroup parentGroup, String configSettingId)
        throws ConfigException
    {
        ConfigSetting cs = parentGroup.getConfigSetting(configSettingId, true);
        // Returns null for a hidden or unsupported setting, like the single-argument overload.
        return createJPanel(cs);
    }

    /**
     * Create a ConfigSettingJPanel and wrap it around a ConfigSettingComponentIF wrapper. If no
     * component is created for the corresponding ConfigSetting, return null. Use the label from
     * cs.getLabel() as the label for the panel. If you need to discover why no component was
     * created, use createComponent instead.
     * @param cs The <code>ConfigSetting</code>.
     * @return The configured JPanel.
     */
    public static ConfigSettingJPanel createJPanel(ConfigSetting cs) throws ConfigException
    {
        // Null here covers both a hidden setting and an unsupported type; this method's result
        // cannot tell them apart.
        ConfigSettingComponentIF configSettingComponent = createComponent(cs);
        if(null == configSettingComponent)
        {
            return null;
        }

        // cs.getLabel() must not be null, because the helper trims it.
        return createJPanel(configSettingComponent, cs.getLabel());
    }

    /**
     * Create a ConfigSettingJPanel configured with the <code>ButtonGroup</code> associated with the
     * <code>ListConfigSetting</code>. Create the buttons in one line in a JPanel on the RHS of the 
     * panel with the label at the left.
     * @param cs The <code>ListConfigSetting</code>.
     * @return The <code>ConfigSettingJPanel</code>.
     */
    public static ConfigSettingJPanel createButtonGroupPanel(ListConfigSetting cs)
        throws ConfigException
    {
        // Throws before any panel is built if the setting is not single-select.
        ConfigSettingJButtonGroup group = createButtonGroup(cs);
        ConfigSettingJPanel panel = new ConfigSettingJPanel(group);
        JLabel jlabel = new JLabel(cs.getLabel().trim());
        panel.setLayout(new java.awt.BorderLayout(1,1));
        // The text shown at the left comes from the button group's getLabel().
        panel.add(new JLabel(group.getLabel()), java.awt.BorderLayout.WEST);
        JRadioButton[] buttons = group.getButtons();
        // The default FlowLayout places the buttons on one row, in array order.
        JPanel buttonPanel = new JPanel();
        for(int i=0; i < buttons.length; i++)
        {
            buttonPanel.add(buttons[i]);
        }
        panel.add(buttonPanel, java.awt.BorderLayout.EAST);
        panel.setVisible(true);
        return panel;
    }

    /**
     * Create a ConfigSettingJButtonGroup configured with the <code>ButtonGroup</code> associated with the
     * <code>ListConfigSetting</code>. We throw a <code>ConfigException</code> if the selection
     * restriction isn't ListConfigRestriction.SINGLE_SELECT.
     * @param cs The <code>ListConfigSetting</code>.
     * @return The <code>ConfigSettingJButtonGroup</code>.
     */
    public static ConfigSettingJButtonGroup createButtonGroup(ListConfigSetting cs)
        throws ConfigException
    {
        // The cast assumes the restriction is a ListConfigRestriction; any other type raises
        // ClassCastException.
        ListConfigRestriction res = (ListConfigRestriction)cs.getRestriction();
        if(!(res.getSelectionRestriction()).equals(ListConfigRestriction.SINGLE_SELECT))
        {
            throw new ConfigException("Cannot create a ButtonGroup using a ListConfigSetting with restriction "+res.getSelectionRestriction());
        }
        return new ConfigSettingJButtonGroup(cs);
    }

    private static ConfigSettingJPanel createJPanel(ConfigSettingComponentIF comp, String panelLabel)
    {
        ConfigSettingJPanel panel = new ConfigSettingJPanel(comp);
        JLabel jlabel = new JLabel(panelLabel.trim());
        // BorderLayout(1,1) leaves one-pixel gaps; the label keeps its preferred width at the left
        // and the component sits at the right.
        panel.setLayout(new java.awt.BorderLayout(1,1));
        panel.add(jlabel, java.awt.BorderLayout.WEST);
        // comp must also be an AWT Component, or this cast throws ClassCastException.
        panel.add((Component)comp, java.awt.BorderLayout.EAST);
        panel.setVisible(true);
        return panel;
    }

    private static ConfigSettingComponentIF createListComponent(ListConfigSetting cs)
        throws ConfigException
    {
        ListConfigRestriction res = (ListConfigRestriction)cs.getRestriction();
        // Single-select lists become a combo box; every other selection restriction falls through
        // to ConfigSettingJList.
        if((res.getSelectionRestriction()).equals(ListConfigRestriction.SINGLE_SELECT))
        {
            return new ConfigSettingJComboBox(cs);
        }
        else
        {
            return new ConfigSettingJList(cs);
        }
    }

    private static ConfigSettingComponentIF createTextComponent(TextConfigSetting cs)
    {
        ConfigSettingJTextField field = new ConfigSettingJTextField(cs);
        // The column count from the setting sets the field's preferred width.
        field.setColumns(cs.getColumns());
        return field;
    }
    
    private static ConfigSettingComponentIF createCheckBoxComponent(BooleanConfigSetting cs)
    {
        return new ConfigSettingJCheckBox(cs);
    }
}
