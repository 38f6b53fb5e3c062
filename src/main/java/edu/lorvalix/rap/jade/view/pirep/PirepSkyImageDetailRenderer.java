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
 * Renders the sky cover image of a Pirep, chosen from pirep.getSkyCovAmount().
 */
public class PirepSkyImageDetailRenderer
        extends PirepDetailRenderer {

    //
    // Data Members
    //

    private boolean _drewSkyImage = false;

    //
    // Constructor
    //

    public PirepSkyImageDetailRenderer() {
    } // end of constructor()

    //
    // Methods
    //

    public Object copy( CopySettings settings ) throws Exception {
        PirepSkyImageDetailRenderer copy = (PirepSkyImageDetailRenderer)super.copy( settings );
        return copy;
    } // end of copy()

    /**
     * Did this renderer draw the sky image?
     *
     * @return true if the sky image was drawn
     */
    public boolean drewSkyImage() {
        return _drewSkyImage;
    } // end of drewSkyImage()

    /**
     * Matching is exact and case-sensitive, so a value with other case or extra spaces gets no
     * key. A null sky cover amount throws NullPointerException on the first equals call.
     */
    private Image getSkyImage( Pirep pirep ) {

        String imageKeyName = null;
        Image skyImage = null;

        String skycov_amt = pirep.getSkyCovAmount();
        // Several reported values share one image: "CLR-ABV" draws like "CLR", and "BKN-OVC" draws
        // like "BKN".
        if ((skycov_amt.equals("CLR")) || skycov_amt.equals("CLR-ABV")) {
            imageKeyName = "sclr";
        } else if ((skycov_amt.equals("SCT")) || skycov_amt.equals("-SCT")) {
            imageKeyName = "ssct";
        } else if (skycov_amt.equals("SCT-BKN")) {
            imageKeyName = "ssctbkn";
        } else if ((skycov_amt.equals("BKN")) || skycov_amt.equals("-BKN") || skycov_amt.equals("BKN-OVC")) {
            imageKeyName = "sbkn";
        } else if ((skycov_amt.equals("OVC")) || skycov_amt.equals("-OVC")) {
            imageKeyName = "sovc";
        } else if ((skycov_amt.equals("OBSCURD")) || (skycov_amt.equals("IMC"))) {
            imageKeyName = "sobscr";
        }
        // end if
        skyImage = getImage( imageKeyName );
        return skyImage;
    }

    /**
     * Draws the sky cover image of the Pirep at the screen point, if there is one.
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
        // The image is looked up before the flag is reset, so if the lookup throws, the flag keeps
        // the result of the previous render.
        Image skyImage = getSkyImage( pirep );
        // The flag reflects only the most recent render call, because it is cleared on every call.
        _drewSkyImage = false;

        if ( skyImage != null ) {
            _drewSkyImage = true;
            g.drawImage( skyImage, screenPoint.x, screenPoint.y,
                    getImageBackgroundColor(), null );
        } // end if
    } // end of render()

} // end of class
