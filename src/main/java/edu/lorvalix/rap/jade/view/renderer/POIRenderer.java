/*
 * Abstract base for renderers that draw a single point-of-interest object within given bounds,
 * serialized under a fixed XML element name and copyable. Subclasses supply render; initialize is
 * an empty hook they may override.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class POIRenderer extends JadeXMLizableImpl implements Copyable
{
    public static final String POIRENDERER_ELEMENT = "POIRenderer";

    /**
     * Final, so every subclass serializes under the same element name.
     */
    public final String getXMLElementName()
    {
        return POIRENDERER_ELEMENT;
    }

    public boolean isCopyable()
    {
        return true;
    }

    public Object copy( CopySettings settings ) throws Exception
    {
        POIRenderer copy = null;

        try
        {
            // The copy is a fresh instance created from the runtime class name; no field of this
            // renderer is transferred here.
            copy = (POIRenderer) JadeXMLUtils.getJadeXMLizable(
                getClass().getName() );

            // The copy gets this renderer's JAM id only when settings exist and request it.
            if ( null != settings &&
                 settings.isValueTrue( "key_GenerateJamId" ) )
            {
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            }

            return copy;
        }
        catch ( Exception e )
        {
            // Any failure is rethrown as a TransferException whose message holds this renderer's
            // id and the original exception's text.
            throw new TransferException(
                "POIRenderer " + getId() + " could not be copied:\n" + e );
        }
    }

    public abstract void render( DataLayerView view, Object objectToRender,
        boolean selected, Point screenPoint, Rectangle bounds, Graphics g )
        throws RendererException;

    public void initialize( Object o )
    {
    }

}
