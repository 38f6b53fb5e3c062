/*
 * Builds the tooltip text for a NamedLocation as its ref label followed by latitude and then
 * longitude, each passed to Rounding.toString with 2; any other object, including null, yields
 * null.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.logging.Logger;

public class NamedLocationToolTipRenderer extends ToolTipRendererTextImpl
{
    private static final Logger _log =
        Logger.getLogger(NamedLocationToolTipRenderer.class.getName());

    public NamedLocationToolTipRenderer()
    {
    }

    public Object copy( CopySettings settings ) throws Exception
    {
        return (NamedLocationToolTipRenderer) super.copy( settings );
    }

    public String getToolTipText(Object objectToRender)
    {
        if ( !( objectToRender instanceof NamedLocation ) )
        {
            return null;
        }

        NamedLocation namedLocation = (NamedLocation) objectToRender;

        // Latitude comes before longitude here, the reverse of the x, y order the renderers use
        // for projection.
        return namedLocation.getRefLabel() + " at ( " +
            Rounding.toString( namedLocation.getLatitude(), 2 ) + ", " +
            Rounding.toString( namedLocation.getLongitude(), 2 ) + " )";
    }

}
