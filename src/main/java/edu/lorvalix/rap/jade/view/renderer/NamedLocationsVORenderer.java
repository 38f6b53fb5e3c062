/*
 * Renders the locations held in a layer's NamedLocationsVO value object as small filled dots in
 * each location's color, with tooltip entries and optional labels. render clears the tooltip list,
 * checks the view, the layer, its value object and the view space coordinator, builds a
 * world-to-screen transform, and hands each non-null location to renderLocation. renderLocation
 * draws the dot and adds a ToolTipInfo only when the point is on screen. It draws the label when
 * the view's own data layer is showing labels.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.model.NamedLocationsVO;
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
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class NamedLocationsVORenderer extends DataLayerRenderer
{

    private static final Logger _log =
        Logger.getLogger(NamedLocationsVORenderer.class.getName());

    private ToolTipRenderer _namedLocToolTipRenderer =
        new NamedLocationToolTipRenderer();

    /**
     * Supplies dot colors and label drawing; its cached JAM is resolved from the first view's JAM
     * id.
     */
    private NamedLocationLabelRenderer _labelRenderer =
        new NamedLocationLabelRenderer();

    /**
     * Rebuilt on every render call and returned as the same list by getToolTipInfos.
     */
    private List _toolTipInfos = new ArrayList();


    public Object copy( CopySettings settings ) throws Exception
    {
        return super.copy( settings );
    }

    public Collection getToolTipInfos()
    {
        return _toolTipInfos;
    }

    public void render( DataLayerView view, DataLayer layerToRender, Graphics g )
        throws RendererException
    {
        // Cleared before any check, so a render that returns early leaves the list empty rather
        // than holding old entries.
        _toolTipInfos.clear();

        if ( view == null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationsVORenderer because the " +
                "given DataLayerView is null." );
            return;
        }
        if ( ( layerToRender == null ) ||
             ( ! ( layerToRender instanceof NamedLocationDataLayer ) ) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationsVORenderer because the " +
                "layerToRender " +
                ( layerToRender == null ? "is null" :
                      layerToRender.getDisplayName() +
                      ( " is not a NamedLocationDataLayer" ) ) + ". " );

            return;
        }

        // The locations are read from the value object, not from the layer's own location list, so
        // both the null and the type checks on it must pass first.
        if ( layerToRender.getValueObject() == null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationsVORenderer because the " +
                "layer " + layerToRender.getDisplayName() + " has a " +
                "null ValueObject." );
            return;
        }
        if ( ! ( layerToRender.getValueObject() instanceof NamedLocationsVO ) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationsVORenderer because the " +
                "layer " + layerToRender.getDisplayName() + " has a VO " +
                "of type " +
                layerToRender.getValueObject().getClass().getName() +
                " when the renderer is expecting a NamedLocationsVO." );
            return;
        }

        NamedLocationsVO locationsVO =
            (NamedLocationsVO) layerToRender.getValueObject();

        ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

        if (vsc == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "Cannot render in NamedLocationsVORenderer for the layer " +
                layerToRender.getDisplayName() + " because VSC is null.");
            return;
        }

        Xform xformToUse = null;

        xformToUse = XformFactory.getInstance().createXform(vsc,
            new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

        if ( null == xformToUse )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "NamedLocationsVORenderer.render: Xform is null" );
            return;
        }

        List<NamedLocation> locations = locationsVO.getNamedLocations();
        for (NamedLocation location: locations)
        {
            if (location == null)
                continue;

            // A missing ref label is replaced on the model object itself with the layer's display
            // name, so the change outlasts this render and the label, tooltip and registry color
            // lookup all use that name.
            if (location.getRefLabel() == null)
                location.setRefLabel(layerToRender.getDisplayName());

            renderLocation(location, xformToUse, view, g);
        }

    }

    /**
     * Draws one location; xformToUse must map world longitude and latitude to screen coordinates.
     */
    private void renderLocation(NamedLocation locationToRender,
            Xform xformToUse, DataLayerView view, Graphics g)
    {
        Color color = _labelRenderer.getLocationColor(locationToRender,
            view.getJAMId());

        Graphics2D g2d = (Graphics2D) g;
        // The dot takes the registry color for the ref label if one exists, or else the location's
        // own color.
        g2d.setColor(color);

        Point2D.Double tempPoint = new Point2D.Double();
        tempPoint.setLocation(
            locationToRender.getLongitude(), locationToRender.getLatitude());

        Point2D.Double screenPoint =
            xformToUse.xform(tempPoint, new Point2D.Double());

        // A 6x6 disc centered on the point, drawn before and regardless of the on-screen test
        // below.
        g2d.fillOval((int) (screenPoint.x - 3), (int)(screenPoint.y - 3), 6, 6);

        if ( view.getViewSpaceCoordinator() != null)
        {
            if (view.getViewSpaceCoordinator().isOnScreen( screenPoint))
            {
                // Tooltip anchors round to the nearest pixel, e.g. 10.6 becomes (int) 11.1 = 11
                // and 10.4 becomes 10, unlike the truncated label position.
                _toolTipInfos.add(
                    new ToolTipInfo(
                        view,
                        new Point(
                            (int) (screenPoint.x + .5),
                            (int) (screenPoint.y + .5)
                        ),
                        locationToRender,
                        _namedLocToolTipRenderer
                    )
                );
            }
        }

        // Label visibility is read from the view's data layer, not from layerToRender, and the
        // label box starts exactly at the dot center.
        if (view.getDataLayer() instanceof NamedLocationDataLayer)
        {
            NamedLocationDataLayer layer =
                (NamedLocationDataLayer) view.getDataLayer();

            if (layer.isShowingLabels())
            {
                _labelRenderer.render(view, locationToRender, true,
                    new Point((int) screenPoint.x,
                        (int) screenPoint.y), g);
            }
        }
    }
}
