package edu.lorvalix.rap.util.viewConfig.fontConfig;

import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

/**
 * <code>FontSizeConfigSetting</code> is intended to allow the user to choose a
 * font size.  The allowable values are hard-coded to the following
 * list: 6, 7, 8, 9, 10, 12, 14, 16.  The user may select one of the allowable
 * values (only), and the default value is '12'.
 * 
 */
public class FontSizeConfigSetting extends ListConfigSetting {

    /**
     * Every entry must parse as an integer, because getSize and FontCSGroup.getFont pass the
     * selection to Integer.parseInt. The same array serves as values and labels.
     */
    private static String[] values = {"6","7","8","9","10","12","14","16"};

    /**
     * No-arg constructor.
     */
    public FontSizeConfigSetting() throws ConfigException {
        super(
            values,
            values,
            new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true)
        );
        setLabel("Font Size");
        // The initial value must be one of the entries in values.
        setInitialSelectedValue("12");
    }

    /**
     * Clone constructor.
     */
    public FontSizeConfigSetting(FontSizeConfigSetting cs) throws ConfigException {
        super(cs);
    }

    /**
     * Returns the selected Font Size value.
     */
    public int getSize() throws ConfigException {
        // Throws NumberFormatException if the selected value is not numeric.
        return Integer.parseInt(getSelectedValue());
    }


    /**
     * Clones this object.
     */
    public Object clone() {
        FontSizeConfigSetting clonedCS = null;
        try {
            clonedCS = new FontSizeConfigSetting(this);
        }
        catch (ConfigException ce) {
            ce.printStackTrace();
        }
        return clonedCS;
    }

}
