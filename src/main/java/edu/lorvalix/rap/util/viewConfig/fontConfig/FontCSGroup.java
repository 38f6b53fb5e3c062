package edu.lorvalix.rap.util.viewConfig.fontConfig;

import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

/**
 * A <code>FontCSGroup</code> defines configuration settings for font attributes.
 *  <p>
 *  The following table specifies the structure of <code>FontCSGroup</code>:
 *  <pre>
 *  ** The csGroup 'csg_font' **
 *    fontColor       - The color properties of a font.
 *    fontFace        - May be set to one of the local system fonts
 *    fontSize        - The size of the font.
 *    fontStyleGroup  - 3 possible values: plain, bold, italic
 *        Note that bold and italic are not mutually exclusive.
 *  </pre>
 *  <p>
 *  Methods are provided to build a <code>Font</code> and to retrieve the font color.
 *  <p>
 *  Note classes <code>FontFaceConfigSetting</code>, <code>FontSizeConfigSetting</code>, and
 *  <code>FontStyleCSGroup</code> for details.
 *  <p>
 */
public class FontCSGroup extends CSGroup {

    /** FontCSGroup id */
    public static final String FONT_CSG_ID          = "csg_font";
    /** id for 'Font Color' configuration setting */
    public static final String FONT_COLOR_ID        = "cs_fontColor";
    /** id for 'Font Face' configuration setting */
    public static final String FONT_FACE_ID         = "cs_fontFace";
    /** id for 'Font Size' configuration setting */
    public static final String FONT_SIZE_ID         = "cs_fontSize";

    /**
     * No-arg constructor.
     */
    public FontCSGroup() throws ConfigException {
        // The group name doubles as its id; a parent group finds this group by it, as getFont
        // finds the style group by FONT_STYLE_CSG_ID.
        setName(FONT_CSG_ID);
        setLabel("Font");
        // create the configuration settings for this CSG
        ColorConfigSetting    fontColorCS    = new ColorConfigSetting();
        FontFaceConfigSetting fontFaceCS     = new FontFaceConfigSetting();
        FontSizeConfigSetting fontSizeCS     = new FontSizeConfigSetting();
        // set their labels
        fontColorCS.setLabel("Font Color");
        // set ids
        fontColorCS.setId(FONT_COLOR_ID);
        // getFont and getFontColor look settings up by these ids, so the ids and the lookups must
        // stay in step.
        fontFaceCS.setId(FONT_FACE_ID);
        fontSizeCS.setId(FONT_SIZE_ID);
        // Without a family named 'Default' the face starts on Dialog, the family a 'Default' font
        // falls back to, rather than on the first installed family.
        if ( !Arrays.asList(fontFaceCS.getAllowedValues()).contains("Default") ) {
            fontFaceCS.setInitialSelectedValue(Font.DIALOG);
        }
        // add the configuration settings to this CSG
        addConfigSetting(fontColorCS);
        addConfigSetting(fontFaceCS);
        addConfigSetting(fontSizeCS);
        // create the font style CSG
        FontStyleCSGroup fontStyleCSGroup = new FontStyleCSGroup();
        // add the font style group to this group
        addCSGroup(fontStyleCSGroup);
        // cache initial state of this CSG
        cacheState();
    }

    /**
     * Clone constructor.
     */
    public FontCSGroup(FontCSGroup fontCSG) throws ConfigException {
        super(fontCSG);
    }

    /**
     * Builds a <code>java.awt.Font</code> object based on FontCSGroup values.
     */
    public Font getFont() throws ConfigException {
        // getStyle returns 0 to 3, which are java.awt.Font style bits, e.g. bold and italic give
        // 3. Every allowed size parses as an integer, e.g. "12" gives 12.
        return new Font(
                getSelectedValue(FONT_FACE_ID),
                ( (FontStyleCSGroup) getCSGroup(FontStyleCSGroup.FONT_STYLE_CSG_ID) ) .getStyle(),
                Integer.parseInt( getSelectedValue(FONT_SIZE_ID) )
        );
    }

    /**
     * The cast holds because FONT_COLOR_ID is registered with a ColorConfigSetting in the
     * constructor.
     */
    public Color getFontColor() throws ConfigException {
        return ((ColorConfigSetting) getConfigSetting(FONT_COLOR_ID)).getColor();
    }


    /**
     * Clones this object.
     */
    public Object clone() {
        FontCSGroup clonedGroup = null;
        try {
            clonedGroup = new FontCSGroup(this);
        }
        catch (ConfigException ce) {
            // If the clone constructor throws, the trace is printed and clone returns null.
            ce.printStackTrace();
        }
        return clonedGroup;
    }



}
