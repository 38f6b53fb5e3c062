/*
 * Draws a centred turbulence-intensity symbol for a TurbulenceCondition. The intensity is mapped
 * to an image key, and the image comes from the inherited getImage. The drewTurbulenceImage flag
 * tells the caller whether the most recent render call drew anything.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.TurbulenceCondition;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeTurbulenceOptionRenderer extends PirepOptionRenderer
{   
    public static final int LLWS = 3;

    /**
     * Reset at the start of every render call, so it describes only the latest call.
     */
    private boolean _drewTurbImage = false;

    public PirepDatatypeTurbulenceOptionRenderer()
    { }
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }

    public boolean drewTurbulenceImage()
    {
        return _drewTurbImage;
    }
    
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g ) throws RendererException
    {
        // Cleared before any early return, so the null, wrong-type and no-intensity cases all
        // report false.
        _drewTurbImage = false;

        if ( objectToRender == null )
        {
            return;
        }
        if ( !( objectToRender instanceof TurbulenceCondition ) )
        {
            // The exception is raised after the flag has been cleared.
            throw new RendererException( "Wrong type of objectToRender. Expected TurbulenceCondition, got: " + objectToRender.getClass() );
        }
        TurbulenceCondition turbCondition = (TurbulenceCondition)objectToRender;

        String imageKeyName = null;
        TurbulenceCondition.TurbulenceIntensity intensity = turbCondition.getTurbulenceIntensity();        

        // A null intensity draws nothing. An intensity not in the chain gives a null key, and the
        // image is still requested with it.
        if ( intensity != null )
        {
            if ( intensity == TurbulenceCondition.TurbulenceIntensity.NEG )
            {
                imageKeyName = "tnull";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.SMTH_LGT ) )
            {
                imageKeyName = "tsmthlgt";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.LGT ) )
            {
                imageKeyName = "tlgt";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.LGT_MOD ) )
            {
                imageKeyName = "tlgtmdt";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.MOD ) )
            {
                imageKeyName = "tmdt";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.MOD_SEV ) )
            {
                imageKeyName = "tmdtsvr";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.SEV ) )
            {
                imageKeyName = "tsvr";
            }
            else if ( intensity.equals( TurbulenceCondition.TurbulenceIntensity.SEV_EXTM ) )
            {
                imageKeyName = "textrm";
            }
            else
            {
                imageKeyName = null;
            }

            Image image = getImage( imageKeyName );

            if ( image != null )
            {
                _drewTurbImage = true;
                // Centred the same way as the sky symbol: each offset is half of that image
                // dimension.
                g.drawImage( image, screenPoint.x - image.getWidth(null)/2,
                             screenPoint.y - image.getHeight(null)/2, null );
                // Leaves the Graphics colour black for whatever the caller draws next. This only
                // happens when an image was drawn.
                g.setColor( Color.black );
            }
        }
    }
}
