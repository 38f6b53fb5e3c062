/*
 * Draws one present-weather symbol for a Pirep, chosen by searching the report's weather string
 * for known tokens. getWxImage turns the string into an image key and fetches the image through
 * the inherited getImage. render then centres that image on the point over the configured
 * background colour and records in drewWeatherImage whether anything was drawn.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeWeatherImageDetailRenderer extends PirepDetailRenderer
{
    /**
     * Cleared on each render call that has a non-null object, then set only after an image was
     * drawn.
     */
    private boolean _drewWxImage = false;
    
    public PirepDatatypeWeatherImageDetailRenderer()
    { }

    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }
    
    public boolean drewWeatherImage()
    {
        return _drewWxImage;
    }
  
    /**
     * Checks run in order, and the first token found anywhere in the string wins. Longer tokens
     * that contain a shorter one therefore come before it: "VCFG" before "FG", "FZDZ" before "DZ",
     * "SHRA" and "FZRA" before "RA". For example, "+SHRA" contains neither "-SHRA" nor "+RA", so
     * it matches "SHRA". Order also decides mixed strings: "TSRA" matches "TS", which comes before
     * any rain token. Matching is case-sensitive, and the "w06" and "w87" keys are lower case. A
     * null, blank or unmatched string gives a null key, and that null key is still passed to
     * getImage.
     */
    private Image getWxImage( Pirep pirep )
        {
            String wx_cond = pirep.getWxString();
            
            Image wxImage = null;
            String imageKeyName;
        
            if ( wx_cond == null || wx_cond.trim().equals("") ) 
                {
                    imageKeyName = null; 
                }
            else if ( wx_cond.contains( "FU" ) )
                {
                    imageKeyName = "FU";
                }
            else if ( wx_cond.contains( "HZ" ) )
                {
                    imageKeyName = "HZ";
                }
            else if ( wx_cond.contains( "w06" ) )
                {
                    imageKeyName = "w06";
                }
            else if ( wx_cond.contains( "PO" ) )
                {
                    imageKeyName = "PO";
                }
            else if ( wx_cond.contains( "VIRGA" ) )
                {
                    imageKeyName = "VIRGA";
                }
            else if ( wx_cond.contains( "TS" ) )
                {
                    imageKeyName = "TS";
                }
            else if ( wx_cond.contains( "FC" ) )
                {
                    imageKeyName = "FC";
                }
            else if ( wx_cond.contains( "VCFG" ) )
                {
                    imageKeyName = "VCFG";
                }
            else if ( wx_cond.contains( "FG" ) )
                {
                    imageKeyName = "FG";
                }
            else if ( wx_cond.contains( "-DZ" ) )
                {
                    imageKeyName = "-DZ";
                }
            else if ( wx_cond.contains( "+DZ" ) )
                {
                    imageKeyName = "+DZ";
                }
            else if ( wx_cond.contains( "-FZDZ" ) )
                {
                    imageKeyName = "-FZDZ";
                }
            else if ( wx_cond.contains( "FZDZ" ) )
                {
                    imageKeyName = "FZDZ";
                }
            else if ( wx_cond.contains( "DZ" ) )
                {   
                    imageKeyName = "DZ";
                }
            else if ( wx_cond.contains( "-RA" ) )
                {
                    imageKeyName = "-RA";
                }
            else if ( wx_cond.contains( "+RA" ) )
                {
                    imageKeyName = "+RA";
                }
            else if ( wx_cond.contains( "-FZRA" ) )
                {
                    imageKeyName = "-FZRA";
                }
            else if ( wx_cond.contains( "FZRA" ) )
                {
                    imageKeyName = "FZRA";
                }
            else if ( wx_cond.contains( "-SHRA" ) )
                {
                    imageKeyName = "-SHRA";
                }
            else if ( wx_cond.contains( "SHRA" ) )
                {
                    imageKeyName = "SHRA";
                }
            else if ( wx_cond.contains( "RA" ) )
                {   
                    imageKeyName = "RA";
                }
            else if ( wx_cond.contains( "-SN" ) )
                {
                    imageKeyName = "-SN";
                }
            else if ( wx_cond.contains( "+SN" ) )
                {
                    imageKeyName = "+SN";
                }
            else if ( wx_cond.contains( "-SHSN" ) )
                {
                    imageKeyName = "-SHSN";
                }
            else if ( wx_cond.contains( "+SHSN" ) )
                {
                    imageKeyName = "+SHSN";
                }
            else if ( wx_cond.contains( "SN" ) )
                {
                    imageKeyName = "SN";
                }
            else if ( wx_cond.contains( "w87" ) )
                {
                    imageKeyName = "w87";
                }
            else 
                {
                    imageKeyName = null;
                }
            wxImage = getImage ( imageKeyName );
            return wxImage;
        }
    
    /**
     * The cast is unchecked, so objectToRender must be a Pirep; any other type fails with
     * ClassCastException rather than RendererException.
     */
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle ratio, Graphics g ) throws RendererException
    {
        if ( objectToRender == null )
        {
            return;
        }
        Pirep pirep = (Pirep)objectToRender;		
        // The colour is set before the lookup, so it is black even when no image is drawn.
        g.setColor( Color.black );
        Image wxImage = getWxImage( pirep );
        _drewWxImage = false;
        if ( wxImage != null )
        {
            // The drawImage overload that takes a background colour fills the image's transparent
            // pixels with getImageBackgroundColor().
            g.drawImage( wxImage, screenPoint.x - wxImage.getWidth(null)/2,
                         screenPoint.y - wxImage.getHeight(null)/2,
                         getImageBackgroundColor(), null );
            _drewWxImage = true;
        }
    }
}
