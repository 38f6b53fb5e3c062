/*
 * Draws one sky-condition symbol, centred on the screen point, for a PirepSkyCondition. The
 * condition's SkyConditionType is mapped to an image key, and the image comes from the inherited
 * getImage. The drewSkyImage flag records whether the last call that found a type actually drew an
 * image, so callers can check it right after render.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.PirepSkyCondition;
import edu.lorvalix.rap.datatype.PirepSkyCondition.SkyConditionType;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeSkyImageDetailRenderer extends PirepDetailRenderer
{
    /**
     * Set by render after it looks up an image. A call with a null object or a null type returns
     * before touching it, so it keeps the earlier value.
     */
    private boolean _drewSkyImage = false;
    
    public PirepDatatypeSkyImageDetailRenderer()
    { }
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }
    
    public boolean drewSkyImage()
    {
        return _drewSkyImage;
    }
    
    /**
     * A null object draws nothing. Any non-PirepSkyCondition object raises RendererException.
     */
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g ) throws RendererException
    {
        if ( objectToRender == null )
        {
            return;
        }
        if ( !( objectToRender instanceof PirepSkyCondition ) )
        {
            throw new RendererException( "Wrong type of objectToRender. Expected PirepSkyCondition, got: " + objectToRender.getClass() );
        }
        
        PirepSkyCondition skyCondition = (PirepSkyCondition)objectToRender;        
        SkyConditionType type = skyCondition.getSkyConditionType();
        String imageKeyName = null;
        if ( type != null )
        {
            Image skyImage = null;

            // Both IFR and IMC share one key. A type not listed here leaves the key null, and the
            // image is still requested with that null key.
            if ( type == SkyConditionType.CLEAR )
                {
                    imageKeyName = "sclr";
                }
           
            else if ( type == SkyConditionType.SCT )
                {   
                    imageKeyName = "ssct";
                }
            else if (type == SkyConditionType.BKN)
                {
                    imageKeyName = "sbkn";
                }
            else if (type == SkyConditionType.OVC)
                {
                    imageKeyName = "sovc";
                }
            else if (type == SkyConditionType.IFR || type == SkyConditionType.IMC)
                {
                    imageKeyName = "sobscr";
                }
            else 
                {
                    imageKeyName = null;
                }
            skyImage = getImage ( imageKeyName );
            // Cleared only at this point, after a non-null type was found. It is set again only if
            // an image came back.
            _drewSkyImage = false;
        

            if ( skyImage != null )
            {
                _drewSkyImage = true;
                // Centres the image on the point. For example, a 20x16 image at (100,50) gets its
                // top-left corner at (90,42).
                g.drawImage( skyImage, screenPoint.x - skyImage.getWidth(null)/2,
                             screenPoint.y - skyImage.getHeight(null)/2, null );
            }
        }
    }
}
