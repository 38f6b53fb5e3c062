/*
 * Selects an icing-intensity symbol for an IcingCondition and draws it centred on the screen
 * point, using the inherited getImage to turn a key into an image. A null object draws nothing,
 * while any other type that is not an IcingCondition raises a RendererException. A flag is set
 * once a symbol has actually been drawn and is read back through drewIcingImage.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.IcingCondition;
import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeIcingOptionRenderer extends PirepOptionRenderer {

    /**
     * Starts false in the constructor and is changed only by render, after a symbol image has been
     * found and drawn.
     */
    private boolean _drewIcingImage;

    public PirepDatatypeIcingOptionRenderer() {
        super();
        _drewIcingImage = false;
    }

    @Override
    public Object copy(CopySettings settings) throws Exception {
        return super.copy(settings);
    }

    /**
     * returns true if it drew an icing symbol
     */
    public boolean drewIcingImage() {
        return _drewIcingImage;
    }

    private Image[] getIcingImages(Pirep pirepToRender) {
        String imageKeyName = null;
        IcingCondition.IcingType icing_type = null;
        Image[] img = new Image[2];
        if (icing_type != null) {
            if (icing_type.equals(IcingCondition.IcingType.RIME)) {
                imageKeyName = "i3rime";
            } else if (icing_type.equals(IcingCondition.IcingType.CLEAR)) {
                imageKeyName = "i5clear";
            } else if (icing_type.equals(IcingCondition.IcingType.MIXED)) {
                imageKeyName = "imixed";
            } else {
                imageKeyName = null;
            }
            img[0] = getImage(imageKeyName);
        }
        return img;
    }

    @Override
    public void render(DataLayerView d, Object objectToRender, boolean selected,
                       Point screenPoint, Rectangle screenBounds, Graphics g)
            throws RendererException {

        if (objectToRender == null) {
            return;
        }

        // Null was already handled above, so only objects of the wrong type reach this exception,
        // whose message names their class.
        if (!(objectToRender instanceof IcingCondition)) {
            throw new RendererException(
                    "Wrong type of objectToRender. Expected IcingCondition"
                            + ", got: " + objectToRender.getClass());
        }

        IcingCondition icingCondition = (IcingCondition) objectToRender;
        IcingCondition.IcingIntensity icingIntensity = icingCondition
                .getIcingIntensity();
        String imageKeyName = null;

        // Intensities map one-to-one to image keys, ordered from none to severe; any intensity not
        // listed leaves the key null.
        if (icingIntensity.equals(IcingCondition.IcingIntensity.NEG)) {
            imageKeyName = "inull";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.TRACE)) {
            imageKeyName = "itrc";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.TRACE_LIGHT)) {
            imageKeyName = "itrclgt";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.LIGHT)) {
            imageKeyName = "ilgt";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.LIGHT_MODERATE)) {
            imageKeyName = "ilgtmdt";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.MODERATE)) {
            imageKeyName = "imdt";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.MODERATE_SEVERE)) {
            imageKeyName = "imdtsvr";
        } else if (icingIntensity.equals(IcingCondition.IcingIntensity.SEVERE)) {
            imageKeyName = "isvr";
        } else {
            imageKeyName = null;
        }

        Image image = getImage(imageKeyName);

        // Both the drawing and the flag depend on a non-null image, so a key with no image leaves
        // the flag as it was. The image is offset by half its size on each axis: a 16 by 16 image
        // at (100, 50) is drawn from (92, 42).
        if (image != null) {
            _drewIcingImage = true;
            // Center the image on the screen point
            g.drawImage(image, screenPoint.x - image.getWidth(null) / 2,
                    screenPoint.y - image.getHeight(null) / 2, null);
        }
    }
}
