/*
 * Renders each location of a NamedLocationDataLayer as a ringed dot at its projected screen
 * position, optionally with its label, and records one tooltip entry per drawn dot. render checks
 * the view, the layer and the view space coordinator, then builds a world-to-screen transform. For
 * each on-screen location it draws the marker, adds a ToolTipInfo and hands the label to the
 * shared label renderer, which also supplies the dot color. getToolTipInfos exposes the list
 * rebuilt by the last completed render.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class NamedLocationRenderer extends DataLayerRenderer
{

    private static final Logger _log =
        Logger.getLogger(NamedLocationRenderer.class.getName());

    private static final Font LABEL_FONT =
        new Font( null, Font.BOLD, 14 );

    /**
     * One tooltip renderer instance is shared by every ToolTipInfo this renderer creates.
     */
    private ToolTipRenderer _namedLocToolTipRenderer =
        new NamedLocationToolTipRenderer();

    /**
     * Supplies both the marker color and the label drawing; replacing it also discards its cached
     * JAM.
     */
    private NamedLocationLabelRenderer _labelRenderer =
        new NamedLocationLabelRenderer();

    /**
     * Holds the ToolTipInfo entries of the latest render that passed all checks; getToolTipInfos
     * returns this same list, which the next render clears.
     */
    private List _toolTipInfos = new ArrayList();



    public Object copy( CopySettings settings ) throws Exception
    {
        return (NamedLocationRenderer) super.copy( settings );
    }

    public Collection getToolTipInfos()
    {
        return _toolTipInfos;
    }

    public void setLabelRenderer( NamedLocationLabelRenderer labelRenderer )
    {
        _labelRenderer = labelRenderer;
    }

    /**
     * Each failed precondition logs a developer warning and returns without drawing or throwing.
     */
    public void render( DataLayerView view, DataLayer layerToRender, Graphics g )
        throws RendererException
    {
        if ( view == null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationRenderer because the " +
                "given DataLayerView is null." );
            return;
        }

        if ( ( layerToRender == null ) ||
             ( ! ( layerToRender instanceof NamedLocationDataLayer ) ) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
            "Cannot render in NamedLocationRenderer because the " +
            "layerToRender " +
            ( layerToRender == null ? "is null" :
                layerToRender.getDisplayName() +
                ( " is not a NamedLocationDataLayer" ) ) + ". " );

            return;
        }

        ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

        if (vsc == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationRenderer for the layer " +
                layerToRender.getDisplayName() + " because VSC is null.");
            return;
        }

        Xform xformToUse = null;

        // Longitude and latitude are treated as world x and y and mapped to screen pixels.
        xformToUse = XformFactory.getInstance().createXform(vsc,
            new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

        if ( null == xformToUse )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "NamedLocationRenderer.render: Xform is null" );
            return;
        }

        // Cleared only once all checks pass, so an early return keeps the entries from the
        // previous render.
        _toolTipInfos.clear();

        NamedLocationDataLayer locationLayer =
            (NamedLocationDataLayer) layerToRender;

        Graphics2D g2d = (Graphics2D) g;

        // One scratch point is reused for every location's world coordinates.
        Point2D.Double tempPoint = new Point2D.Double();
        Point2D.Double screenPoint = new Point2D.Double();

        Iterator iter = locationLayer.getLocations().iterator();

        while ( iter.hasNext() )
        {
            NamedLocation location = (NamedLocation) iter.next();
            if ( location == null )
                continue;

            tempPoint.setLocation(
                location.getLongitude(), location.getLatitude() );

            screenPoint = xformToUse.xform( tempPoint, new Point2D.Double() );

            // Off-screen locations get no marker, tooltip entry or label.
            if ( !vsc.isOnScreen( screenPoint ) )
                continue;

            // Uses this renderer's own JAM id; the label renderer resolves its JAM only while none
            // is cached, so this id matters only on that first lookup.
            Color locationColor =
                _labelRenderer.getLocationColor( location, getJAMId() );

            // Three layered ovals: a dark translucent 10x10 shadow one pixel down and right, a
            // white 10x10 disc from x-5 to x+5, and an 8x8 colored disc from x-4 to x+4, which
            // leaves a one-pixel white rim.
            g2d.setColor( new Color( 0, 0, 0, 153 ) );
            g2d.fillOval( (int) ( screenPoint.x - 4 ),
                (int) ( screenPoint.y - 4 ), 10, 10 );
            g2d.setColor( Color.WHITE );
            g2d.fillOval( (int) ( screenPoint.x - 5 ),
                (int) ( screenPoint.y - 5 ), 10, 10 );
            g2d.setColor( locationColor );
            g2d.fillOval( (int) ( screenPoint.x - 4 ),
                (int) ( screenPoint.y - 4 ), 8, 8 );

            // The tooltip anchor is the screen point truncated to ints.
            _toolTipInfos.add(
                new ToolTipInfo(
                    view,
                    new Point(
                        (int) screenPoint.x,
                        (int) screenPoint.y ),
                    location,
                    _namedLocToolTipRenderer
                )
            );

            // The label box starts 3 pixels right of and 2 below the dot center, so it overlaps
            // the marker's lower right part.
            if ( locationLayer.isShowingLabels() )
            {
                _labelRenderer.render( view, location, true,
                    new Point( (int) screenPoint.x + 3,
                        (int) screenPoint.y + 2 ), g );
            }
        }
    }

}
