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
 * Renders the weather image of a Pirep
 */
public class PirepWeatherImageDetailRenderer
        extends PirepDetailRenderer {

    //
    // Data Members
    //

    private boolean _drewWxImage = false;

    //
    // Constructor
    //

    public PirepWeatherImageDetailRenderer() {
    } // end of constructor()

    //
    // Methods
    //

    public Object copy( CopySettings settings ) throws Exception {
        PirepWeatherImageDetailRenderer copy = (PirepWeatherImageDetailRenderer)super.copy( settings );
        return copy;
    } // end of copy()

    /**
     * Did this renderer draw the weather image?
     *
     * @return true if the weather image was drawn
     */
    public boolean drewWeatherImage() {
        return _drewWxImage;
    } // end of drewWeatherImage()

    /**
     * Codes are matched one by one. -9 and every code not listed give a null key, so no image is
     * drawn for them. The key names are the ones getImage expects and must match its image set
     * exactly.
     */
    private Image getWxImage( Pirep pirep ) {

        String imageKeyName = null;
        Image wxImage = null;
        int wx_cond = pirep.getWxCond();

        // -9 is tested explicitly even though the final else gives the same null key.
        if (wx_cond == -9) {
            imageKeyName = null;
        } else if (wx_cond == 4) {
            imageKeyName = "FU";
        } else if ( wx_cond == 5 ) {
            imageKeyName = "HZ";
        } else if (wx_cond == 6) {
            imageKeyName = "w06";
        } else if (wx_cond == 8) {
            imageKeyName = "PO";
        } else if ( wx_cond == 14 ) {
            imageKeyName = "VIRGA";
        } else if ( wx_cond == 17 ) {
            imageKeyName = "TS";
        } else if ( wx_cond == 19 ) {
            imageKeyName = "FC";
        } else if ( wx_cond == 40 ) {
            imageKeyName = "VCFG";
        } else if (wx_cond == 45) {
            imageKeyName = "FG";
        } else if (wx_cond == 51) {
            imageKeyName = "-DZ";
        } else if (wx_cond == 53) {
            imageKeyName = "DZ";
        } else if (wx_cond == 55) {
            imageKeyName = "+DZ";
        } else if (wx_cond == 56) {
            imageKeyName = "-FZDZ";
        } else if (wx_cond == 57) {
            imageKeyName = "FZDZ";
        } else if (wx_cond == 61) {
            imageKeyName = "-RA";
        } else if (wx_cond == 63) {
            imageKeyName = "RA";
        } else if (wx_cond == 65) {
            imageKeyName = "+RA";
        } else if (wx_cond == 66) {
            imageKeyName = "-FZRA";
        } else if (wx_cond == 67) {
            imageKeyName = "FZRA";
        } else if (wx_cond == 71) {
            imageKeyName = "-SN";
        } else if (wx_cond == 73) {
            imageKeyName = "SN";
        } else if (wx_cond == 75) {
            imageKeyName = "+SN";
        } else if (wx_cond == 80) {
            imageKeyName = "-SHRA";
        } else if (wx_cond == 81) {
            imageKeyName = "SHRA";
        } else if (wx_cond == 85) {
            imageKeyName = "-SHSN";
        } else if (wx_cond == 86) {
            imageKeyName = "+SHSN";
        } else if ( wx_cond == 87 ) {
                imageKeyName = "w87";
        } else {
            imageKeyName = null;
        }

        wxImage = getImage( imageKeyName );
        return wxImage;
    }

    /**
     * Draws the weather image of the Pirep at the screen point, if there is one.
     *
     * @param dlView       the controller object for this layer
     * @param objectToRender the object to be rendered
     * @param selected        true if this object has been previously selected
     * @param screenPoint     the screen coordinates of the anchor point of the object to render
     * @param screenBounds    if rendering a retained raster, this is the output bounds
     * @param g               the graphics context
     * @throws edu.lorvalix.rap.jade.view.renderer.RendererException
     */
    public void render(DataLayerView dlView, Object objectToRender, boolean selected,
                       Point screenPoint, Rectangle screenBounds, Graphics g)
            throws RendererException {
        Pirep pirep = (Pirep)objectToRender;
        // The color is set to black before the lookup, so it stays black even when no image is
        // drawn.
        g.setColor( Color.black );
        Image wxImage = getWxImage( pirep );
        // The flag is reset after the lookup, so a throwing lookup leaves the previous value in
        // place.
        _drewWxImage = false;

        if ( wxImage != null ) {
            g.drawImage( wxImage, screenPoint.x, screenPoint.y,
                    getImageBackgroundColor(), null );
            // The flag is set only after drawImage returns, so if drawing throws, the flag stays
            // false.
            _drewWxImage = true;
        } // end if
    } // end of render()

} // end of class
