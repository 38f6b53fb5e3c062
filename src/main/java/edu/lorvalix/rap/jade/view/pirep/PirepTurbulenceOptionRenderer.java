package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders the turbulence intensity image of a Pirep
 */
public class PirepTurbulenceOptionRenderer
        extends PirepOptionRenderer {

    //
    // Statics
    //
    public static final int LLWS = 3;

    //
    // Data Members
    //
    private boolean _drewTurbImage = false;

    //
    // Constructor
    //

    public PirepTurbulenceOptionRenderer() {
    } // end of constructor()

    //
    // Methods
    //

    public Object copy( CopySettings settings ) throws Exception {
        PirepTurbulenceOptionRenderer copy = (PirepTurbulenceOptionRenderer)super.copy( settings );
        return copy;
    } // end of copy()

    /**
     * Did this renderer draw the turbulence image?
     *
     * @return true if the turbulence image was drawn
     */
    public boolean drewTurbulenceImage() {
        return _drewTurbImage;
    } // end of drewTurbulenceImage()

    // Returns the frequency image at index 0 and the intensity image at index 1
    private Image[] getTurbImages(Pirep pirep) {

        String imageKeyName = null;
        Image[] img = new Image[2];
        String turb_freq = pirep.getTurbulenceFreq();
        int turb_intens = pirep.getTurbulenceIntensity();
        if (turb_freq.startsWith("ISO")) {
            imageKeyName = "t7isol";
        } else if (turb_freq.startsWith("INT")) {
            imageKeyName = "t7inter";
        } else if (turb_freq.startsWith("CON")) {
            imageKeyName = "t7cont";
        } else {
            imageKeyName = null;
        }
        img[0] = getImage(imageKeyName);
        // -1 has its own image. 0 and any value outside -1..8 get a null key. 6 and 7 share one
        // image.
        switch (turb_intens) {
            case -1:
                imageKeyName = "tnull";
                break;
            case 1:
                imageKeyName = "tsmthlgt";
                break;
            case 2:
                imageKeyName = "tlgt";
                break;
            case 3:
                imageKeyName = "tlgtmdt";
                break;
            case 4:
                imageKeyName = "tmdt";
                break;
            case 5:
                imageKeyName = "tmdtsvr";
                break;
            case 6:
            case 7:
                imageKeyName = "tsvr";
                break;
            case 8:
                imageKeyName = "textrm";
                break;
            default:
                imageKeyName = null;
                break;
        }
        img[1] = getImage(imageKeyName);

        return img;
    }

    /**
     * Draws the turbulence intensity image of the Pirep at the screen point, if there is one.
     *
     * @param dlView       the controller object for this layer
     * @param objectToRender the object to be rendered
     * @param selected        true if this object has been previously selected
     * @param screenPoint     the screen coordinates of the anchor point of the object to render
     * @param screenBounds    if rendering a retained raster, this is the output bounds
     * @param g               the graphics context
     * @throws edu.lorvalix.rap.jade.view.renderer.RendererException
     */
    public void render( DataLayerView dlView, Object objectToRender, boolean selected,
                        Point screenPoint, Rectangle screenBounds, Graphics g )
            throws RendererException {
        Pirep pirep = (Pirep)objectToRender;
        Image[] images = getTurbImages( pirep );
        // The flag is cleared after the images are looked up and reflects only this call.
        _drewTurbImage = false;

        // Only the intensity image at index 1 is drawn.
        if ( images[1] != null ) {
            _drewTurbImage = true;
            g.drawImage( images[1], screenPoint.x, screenPoint.y,
                    getImageBackgroundColor(), null );
            // The color is left black for whatever draws next on this Graphics.
            g.setColor( Color.black );
        } // end if
    } // end of render()



} // end of class
