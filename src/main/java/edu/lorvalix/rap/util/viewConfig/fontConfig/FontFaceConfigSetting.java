package edu.lorvalix.rap.util.viewConfig.fontConfig;

import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

/**
 * <code>FontFaceConfigSetting</code> is intended to allow the user to select
 * a font family from the complete list of font families installed on the
 * system.  If a family named 'Default' is installed, it is the initial selection.
 *
 */
public class FontFaceConfigSetting extends ListConfigSetting {

    /**
     * The family list is read once, at class load, and is shared by every instance as both values
     * and labels. Families installed afterwards are not listed.
     */
    private static String[]  _fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    /**
     * No-arg constructor.
     */
    public FontFaceConfigSetting() throws ConfigException {
        super(
            _fonts,
            _fonts,
            new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true)
        );
        setLabel("Font Face");
        // "Default" is preselected only when such a family exists; otherwise the initial selection
        // is whatever ListConfigSetting picks.
        if ( Arrays.asList(_fonts).contains("Default") ) {
            setInitialSelectedValue("Default");
        }
    }

    /**
     * Clone constructor.
     */
    public FontFaceConfigSetting(FontFaceConfigSetting cs) throws ConfigException {
        super(cs);
    }


    /**
     * Clones this object.
     */
    public Object clone() {
        FontFaceConfigSetting clonedCS = null;
        try {
            clonedCS = new FontFaceConfigSetting(this);
        }
        catch (ConfigException ce) {
            ce.printStackTrace();
        }
        return clonedCS;
    }

}
