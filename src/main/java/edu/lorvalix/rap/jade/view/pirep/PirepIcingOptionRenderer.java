package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renderer that renders only the Icing intensity if one exists.
 */
public class PirepIcingOptionRenderer extends PirepOptionRenderer {
    /**
     * True if the renderer drew the icing intensity image.
     */
    private boolean _drewIcingImage = false;

    /** Overrides of the base class. */

    /**
     * Returns a copy of this renderer.
     * 
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings copySettings) throws Exception {
        // Only the base class settings carry over; _drewIcingImage is reset at the start of every
        // render, so its value on the clone does not matter.
        PirepIcingOptionRenderer clone = (PirepIcingOptionRenderer) super.copy(copySettings);
        return clone;
    }

    /** Public interface. */

    /**
     * Returns true if the renderer drew the icing image.
     * 
     * @return true if the renderer drew the icing image.
     */
    public boolean drewIcingImage() {
        // Reflects only the most recent render call.
        return _drewIcingImage;
    }

    /**
     * Return an 2-element array of <code>Image</code> objects, one for the
     * icing type (Rime, Clear, Mixed) and one for the icing intensity (trace,
     * trace-light, light, light-moderate, moderate, moderate-severe and severe).
     */
    private Image[] getIcingImages(Pirep pirep) {
        String imageKeyName = null;
        // The icing type must not be null, since equals is called on it; any code other than RIME,
        // CLR or MXD gives no type image.
        String icing_type = pirep.getIcingType();
        int icing_intens = pirep.getIcingIntensity();
        Image img[] = new Image[2];
        if (icing_type.equals("RIME")) {
            imageKeyName = "i3rime";
        } else if (icing_type.equals("CLR")) {
            imageKeyName = "i5clear";
        } else if (icing_type.equals("MXD")) {
            imageKeyName = "imixed";
        } else {
            imageKeyName = null;
        }
        // A null key makes getImage return null without a lookup.
        img[0] = getImage(imageKeyName);
        // Intensity 0, and any code outside -1 to 8, give no image; 7 and 8 share the severe
        // image.
        if (icing_intens == -1) {
            imageKeyName = "inull";
        } else if (icing_intens == 1) {
            imageKeyName = "itrc";
        } else if (icing_intens == 2) {
            imageKeyName = "itrclgt";
        } else if (icing_intens == 3) {
            imageKeyName = "ilgt";
        } else if (icing_intens == 4) {
            imageKeyName = "ilgtmdt";
        } else if (icing_intens == 5) {
            imageKeyName = "imdt";
        } else if (icing_intens == 6) {
            imageKeyName = "imdtsvr";
        } else if ((icing_intens == 7) || (icing_intens == 8)) {
            imageKeyName = "isvr";
        } else {
            imageKeyName = null;
        }
        img[1] = getImage(imageKeyName);
        return (img);
    }

    /**
     * Rendering routine, render the icing intensity to the graphics object at
     * the point specified.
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
    public void render(DataLayerView dataLayerView, Object objectToRender, boolean selected, Point screenPoint,
            Rectangle screenBounds, Graphics g) throws RendererException {
        // Throws ClassCastException if the object is not a Pirep.
        Pirep pirep = (Pirep) objectToRender;
        Image images[] = getIcingImages(pirep);
        // Cleared before drawing so that an intensity with no image is never reported as drawn
        // because of an earlier call.
        _drewIcingImage = false;
        if (images[1] != null) {
            _drewIcingImage = true;
            // Only the intensity image is drawn. Its top-left corner sits at screenPoint, and its
            // transparent pixels are filled with the image background color.
            g.drawImage(images[1], screenPoint.x, screenPoint.y, getImageBackgroundColor(), null);
        }
    }
}
