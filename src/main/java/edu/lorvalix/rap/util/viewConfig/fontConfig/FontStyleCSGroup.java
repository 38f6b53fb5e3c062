package edu.lorvalix.rap.util.viewConfig.fontConfig;

import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>FontStyleCSGroup</code> contains three configuration settings
 * that represent font style properties (bold, italic, plain).  The only
 * restriction for this group is that only certain combinations of the settings
 * are allowed;  that is, styled and unstyled font characteristics cannot be
 * mixed.
 *
 */
public class FontStyleCSGroup extends CSGroup {

    /** FontStyleCSGroup id */
    public static final String FONT_STYLE_CSG_ID  = "csg_fontStyle";
    /** id for 'Plain' configuration setting */
    public static final String PLAIN_ID           = "cs_fontStylePlain";
    /** id for 'Bold' configuration setting */
    public static final String BOLD_ID            = "cs_fontStyleBold";
    /** id for 'Italic' configuration setting */
    public static final String ITALIC_ID          = "cs_fontStyleItalic";

    /**
     * Keys are getStyle sums: 0 plain, 1 bold, 2 italic, 3 bold plus italic. These match the
     * java.awt.Font PLAIN, BOLD and ITALIC bits.
     */
    private static Map _fontStyles = new HashMap();
    static {
        _fontStyles.put(new Integer(0), "PLAIN");
        _fontStyles.put(new Integer(1), "BOLD");
        _fontStyles.put(new Integer(2), "ITALIC");
        _fontStyles.put(new Integer(3), "BOLDITALIC");
    }

    /**
     * No-arg constructor.
     */
    public FontStyleCSGroup() throws ConfigException {
        setName(FONT_STYLE_CSG_ID);
        setLabel("Font Style");
        // create the configuration settings for this CSG
        BooleanConfigSetting  fontStylePlainCS     = new BooleanConfigSetting(true);
        BooleanConfigSetting  fontStyleItalicCS    = new BooleanConfigSetting(false);
        BooleanConfigSetting  fontStyleBoldCS      = new BooleanConfigSetting(false);
        
        // set their labels
        fontStylePlainCS.setLabel("Plain");
        fontStyleItalicCS.setLabel("Italic");
        fontStyleBoldCS.setLabel("Bold");

        // set ids
        fontStylePlainCS.setId(PLAIN_ID);
        fontStyleItalicCS.setId(ITALIC_ID);
        fontStyleBoldCS.setId(BOLD_ID);

        // add the configuration settings to this CSG
        addConfigSetting(fontStylePlainCS);
        addConfigSetting(fontStyleItalicCS);
        addConfigSetting(fontStyleBoldCS);

        // cache initial state of this CSG so it can be reset
        cacheState();
    }

    /**
     * Clone constructor.
     */
    public FontStyleCSGroup(FontStyleCSGroup other) throws ConfigException {
        super(other);
    }

    /**
     * Convenience method used primarily by <code>FontCSGroup</code> to build
     * a font.
     */
    public int getStyle() {
        int fontStyle = 0;
        // Plain adds nothing. Bold adds 1 and italic adds 2, so both selected give 3, i.e.
        // Font.BOLD | Font.ITALIC.
        if ( ((BooleanConfigSetting) getConfigSetting(FontStyleCSGroup.PLAIN_ID  )).isSelected() ) { fontStyle += 0; }
        if ( ((BooleanConfigSetting) getConfigSetting(FontStyleCSGroup.ITALIC_ID )).isSelected() ) { fontStyle += 2; }
        if ( ((BooleanConfigSetting) getConfigSetting(FontStyleCSGroup.BOLD_ID   )).isSelected() ) { fontStyle += 1; }

        return fontStyle;
    }

    /**
     * Returns a <code>String</code> representation of the font style.
     */
    public String getStyleString() {
        // getStyle only yields 0 to 3, and each of those has a map entry.
        return (String) _fontStyles.get( new Integer(getStyle()) );
    }

    /**
     * Checks that certain combinations of font style settings are allowed.
     * Styled and unstyled configurations cannot be mixed;  that is,
     * <code>plain</code> cannot be true if <code>italic</code> and/or
     * <code>bold</code> are true.
     *
     * @throws ConfigException if <code>plain</code> setting is true while
     *         <code>bold</code> and/or <code>italic</code> are true.
     */
    public void validate() throws ConfigException {
        validate(null);
    }

    public void validate(String configSettingId) throws ConfigException {
        // Skip the group-level check when validating a single setting.
        super.validate(configSettingId);
        if (null != configSettingId) {
            return;
        }

        // Only plain mixed with bold or italic is rejected. Bold together with italic is valid.
        BooleanConfigSetting plainCS  = (BooleanConfigSetting) getConfigSetting(PLAIN_ID);
        BooleanConfigSetting boldCS   = (BooleanConfigSetting) getConfigSetting(BOLD_ID);
        BooleanConfigSetting italicCS = (BooleanConfigSetting) getConfigSetting(ITALIC_ID);

        if (plainCS.isSelected() && ( boldCS.isSelected() || italicCS.isSelected() ) ) {
            throw new ConfigException("'" + plainCS.getLabel() + "' cannot be selected while '" + boldCS.getLabel() + "' and/or '" + italicCS.getLabel() + "' are selected" );
        }
    }

    /**
     * Override of super method simply to disallow more than one selected value per <code>BooleanConfigSetting</code>.
     */
    public void update(ConfigSetting cs, String[] selectedValues) throws ConfigException {
        // An empty selection is treated as FALSE for that setting.
        if (selectedValues.length == 0) {
            this.update(cs, BooleanConfigRestriction.FALSE);
            return;
        }

        // The check runs before anything is changed, so a rejected update leaves the group as it
        // was.
        if (selectedValues.length > 1) {
            throw new ConfigException("Cannot have more than one selected value ('true' or 'false') for ConfigSetting '" + cs.getId()  + "'");
        }

        this.update(cs, selectedValues[0]);
    }

    /**
     * Specific implementation of super method <code>update(ConfigSetting,String[])</code>, which disallows
     * having more than one selected value per <code>BooleanConfigSetting</code>.
     */
    public void update(ConfigSetting cs, String selectedValue) throws ConfigException {
       // cs must be a BooleanConfigSetting; any other type throws ClassCastException.
       BooleanConfigSetting thisCS     = (BooleanConfigSetting) cs;
       BooleanConfigSetting plainCS    = (BooleanConfigSetting) getConfigSetting(PLAIN_ID);
       BooleanConfigSetting italicCS   = (BooleanConfigSetting) getConfigSetting(ITALIC_ID);
       BooleanConfigSetting boldCS     = (BooleanConfigSetting) getConfigSetting(BOLD_ID);

        if ( selectedValue.equals(BooleanConfigRestriction.TRUE) ) {
            // 'Plain' cannot be selected if other selections exist.
            if (thisCS.getId().equals(PLAIN_ID)) {
                italicCS.setSelectedValue(BooleanConfigRestriction.FALSE);
                boldCS.setSelectedValue(BooleanConfigRestriction.FALSE);
            }
            // Any selection besides plain "unselects" plain.
            else {
                plainCS.setSelectedValue(BooleanConfigRestriction.FALSE);
            }
        }

        // The value is stored after the others are cleared. For example, setting bold true while
        // plain is true leaves bold as the only selection.
        thisCS.setSelectedValue(selectedValue);
        addConfigSetting(thisCS);

        //
        // Final check - cannot have nothing selected.
        // If all are false, then default by selecting plain.
        //
        if ( !( plainCS.isSelected() || italicCS.isSelected() || boldCS.isSelected() ) ) {
            plainCS.setSelectedValue(BooleanConfigRestriction.TRUE);
        }
    }

    /**
     * Clones this object.
     */
    public Object clone() {
        // If the clone constructor throws, the trace is printed and clone returns null.
        FontStyleCSGroup clonedGroup = null;
        try {
            clonedGroup = new FontStyleCSGroup(this);
        }
        catch (ConfigException ce) {
            ce.printStackTrace();
        }
        return clonedGroup;
    }

}
