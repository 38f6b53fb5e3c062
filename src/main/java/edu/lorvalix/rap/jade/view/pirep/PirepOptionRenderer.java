package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * Provides a base renderer from which all Pirep option renderers should be
 * derived.
 */
public abstract class PirepOptionRenderer extends POIRenderer {
    /** Logger. */
    private static Logger _log = Logger.getLogger(PirepOptionRenderer.class.getName());

    /**
     * The font used in all option renderers that use any text rendering. This
     * can be set using the setRenderingFont static method to be a custom font.
     */
    private static Font _font = new Font("Dialog", Font.PLAIN, 8);

    /**
     * Background for all text rendering.
     */
    private static Color _textBackgroundColor = new Color(0, 0, 0, 0);

    /**
     * Background for all rendered images.
     */
    private static Color _imageBackgroundColor = new Color(255, 255, 255);

    /** Overrides of the base class. */

    /**
     * Returns a copy of this renderer, carrying over the font and background
     * colors.
     * 
     * @param copySettings
     *            The copy settings.
     * @return the copy.
     * 
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings copySettings) throws Exception {
        // Font and colors are static, so the clone and every other option renderer see the same
        // values.
        PirepOptionRenderer clone = (PirepOptionRenderer) super.copy(copySettings);
        clone.setRenderingFont(getRenderingFont());
        clone.setTextBackgroundColor(getTextBackgroundColor());
        clone._imageBackgroundColor = getImageBackgroundColor();
        return clone;
    }

    /**
     * Render the Pirep option (one of wx-type, visibility or icing) to the
     * Graphics object at the point specified. This method must be overridden for
     * use.
     * 
     * @param dataLayerView
     *            the <code>DataLayerView</code> that contains the data.
     * @param objectToRender
     *            A <code>Pirep</code> object.
     * @param selected
     *            indicates whether or not this object is selected with the
     *            mouse.
     * @param screenPoint
     *            the <code>Point</code> at which you should render this poi.
     * @param screenBounds
     *            the visible <code>Rectangle</code> of the screen.
     * @param g
     *            the <code>Graphics</code> object for the <code>Canvas</code>
     */
    public abstract void render(DataLayerView dataLayerView, Object objectToRender, boolean selected, Point screenPoint,
            Rectangle screenBounds, Graphics g) throws RendererException;

    /** Protected methods. */

    /**
     * Returns the <code>Image</code> with the specified image key name. If the
     * image is not found, then null is returned.
     */
    protected Image getImage(String imageKeyName) {
        if (imageKeyName != null) {
            try {
                // Images are looked up in the image dictionary of the JAM found for this
                // renderer's JAM id.
                JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
                return (jam.getImageDictionary().getImage(imageKeyName));
            } catch (Exception e) {
                // Any failure while finding the JAM or the image is logged and treated as a
                // missing image, so the caller draws nothing instead of failing.
                LoggerUtils.logStackTrace(_log, e);
                return (null);
            }
        } else {
            return (null);
        }
    }

    /** Public static methods. */

    /**
     * Returns the <code>Font</code> object used by all renderers that render
     * text.
     */
    public static Font getRenderingFont() {
        // A single font is shared by every option renderer, so a change applies to all of them at
        // once, including existing instances.
        return _font;
    }

    /**
     * Returns the <code>Color</code> object used by all renderers as the
     * background for text rendering.
     */
    public static Color getTextBackgroundColor() {
        // Alpha 0 by default, so fully transparent.
        return _textBackgroundColor;
    }

    /**
     * Returns the <code>Color</code> object used by all renderers as the
     * background for image rendering.
     */
    public static Color getImageBackgroundColor() {
        // Opaque white by default. The icing renderer uses it to fill the transparent pixels of
        // the image it draws.
        return _imageBackgroundColor;
    }

    /**
     * Sets the rendering font to the given <code>Font</code> object.
     */
    public static void setRenderingFont(Font font) {
        // A null font is ignored and the current font is kept.
        if (font != null) {
            _font = font;
        }
    }

    /**
     * Sets the text background <code>Color</code> to the given
     * <code>Color</code> object.
     */
    public static void setTextBackgroundColor(Color color) {
        _textBackgroundColor = color;
    }
}
