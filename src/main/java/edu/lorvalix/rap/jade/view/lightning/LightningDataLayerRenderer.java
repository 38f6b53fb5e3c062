/*
 * Draws every lightning strike of a LightningDataLayer that falls inside the view and records a
 * tooltip entry for each one drawn. render clears the tooltip list, checks the layer type and
 * takes the strike list from the layer's VO. It then builds a world-to-screen Xform from the
 * view's ViewSpaceCoordinator, maps each strike's longitude and latitude to a rounded pixel, and
 * drops pixels outside the view. The remaining strikes go to LightningRenderer for drawing and to
 * a ToolTipInfo that uses LightningToolTipRenderer.
 */
package edu.lorvalix.rap.jade.view.lightning;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.lightning.Lightning;
import edu.lorvalix.rap.jade.model.lightning.LightningDataLayer;
import edu.lorvalix.rap.jade.model.lightning.LightningVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class LightningDataLayerRenderer extends DataLayerRenderer {

    private Logger _log = Logger.getLogger( LightningDataLayerRenderer.class.getName() );

    private POIRenderer _lightningRenderer = new LightningRenderer();
    private ToolTipRenderer _lightningToolTipRenderer = new LightningToolTipRenderer();

    /**
     * Holds one ToolTipInfo per strike drawn in the latest render call and is refilled on each
     * call.
     */
    private List _toolTipInfos = new ArrayList();

    public Object copy( CopySettings settings ) throws Exception {
        return ( LightningDataLayerRenderer )super.copy( settings );
    }

    /**
     * Returns the same list that render clears and refills, so a caller keeping this reference
     * sees its contents change on the next render.
     */
    public Collection getToolTipInfos() {
        return _toolTipInfos;
    }

    public void render( DataLayerView dlView, DataLayer layerToRender, Graphics g )
            throws RendererException {
        // Clearing before any check means the exception and the two early returns below leave the
        // list empty rather than holding entries from the previous frame.
        _toolTipInfos.clear();
        if ( !( layerToRender instanceof LightningDataLayer ) ) {
            throw new RendererException( "Cannot render a " +
                    layerToRender.getClass().getName() + " when expecting a LightningDataLayer in " +
                    "LightningDataLayerRenderer.render(). " );
        }
        LightningVO lightningsVO =  ( ( LightningDataLayer )layerToRender ).getLightningVO();
        // A missing VO is logged and treated as nothing to draw, not as an error.
        if ( lightningsVO == null ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "LightningDataLayerRenderer: VO is null" );
            return;
        }
        // The cast here and the one at the loop's next() assume the VO's values are a List of
        // Lightning objects.
        List lightningsList = ( List )lightningsVO.getValues();
        Point lightningScreenPoint = new Point();
        Point fullWorldTopLeft = new Point();

        // ViewSpaceCoordinator is a resource place holder used for Transferring the coordinate
        // system data between views, dataLayers, Xforms, and Renderers.
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        // The transform goes from world space to screen space; strikes are fed to it with
        // longitude as x and latitude as y.
        Xform xformToUse = XformFactory.getInstance().createXform( 
                vsc, new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ) );

        if ( null == xformToUse ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "LightningDataLayerRenderer.render: Xform is null" );
            return;
        }

        Dimension size = dlView.getSize();
        // Visible area is anchored at the origin and sized to the view's current dimensions.
        Rectangle screenBounds = new Rectangle( 0, 0, size.width, size.height );

        Iterator iter = lightningsList.iterator();

        // Passed to xform as the destination argument on every pass and replaced by the value
        // xform returns.
        Point2D.Double point = new Point2D.Double();
        while ( iter.hasNext() ) {
            Lightning lightning = ( Lightning )iter.next();

            // This takes World space coords (VectorPt), and converts it to
            // ScreenSpace Coords. To account for clipping, the point is then
            // tested to see if it's within the current viewBounds.
            point = xformToUse.xform(
                    new Point2D.Double( lightning.getLocation().getLongitude(),
                                        lightning.getLocation().getLatitude() ), point );

            // Rounding rather than truncating: an x of 10.6 becomes 11, while 10.4 becomes 10.
            lightningScreenPoint =
                    new Point( ( int )Math.round( point.getX() ), ( int )Math.round( point.getY() ) );

            // Rectangle.contains excludes the right and bottom edges, so in an 800 by 600 view a
            // point at x 800 is skipped and one at x 799 is drawn.
            if ( !screenBounds.contains( lightningScreenPoint ) ) {
                continue;
            }

            // If it's w/in the screen bounds render a Lightning POI object.
            _lightningRenderer.render( dlView, lightning, false, lightningScreenPoint, screenBounds, g );
            // Tooltips are made only for strikes that passed the bounds check, so off-screen
            // strikes never get one.
            ToolTipInfo tti = new ToolTipInfo(
                    dlView, lightningScreenPoint, lightning, _lightningToolTipRenderer );
            _toolTipInfos.add( tti );
        }
    }


}
