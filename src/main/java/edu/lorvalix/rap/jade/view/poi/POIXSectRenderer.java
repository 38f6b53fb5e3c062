package edu.lorvalix.rap.jade.view.poi;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.util.XSectUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/** Abstract DataLayerRenderer implementation that accepts ValueObjects (clouds, icings, etc)
 *  and draws them as POIs in the view space.
 */
public abstract class POIXSectRenderer extends DataLayerRenderer {
    private Logger _log = Logger.getLogger(POIXSectRenderer.class.getName());
    // CONSTANTS
    public static final String POI_DLRENDERER_ELEMENT = "POIXSectRenderer";
    /**
     * Default search radius passed to XSectUtils.findClosestDataPoints. Each instance can override
     * it through setMaxDistanceInMiles.
     */
    public static final float MAX_DISTANCE_MILES = 50.0f;
    private float _maxDistanceInMiles = MAX_DISTANCE_MILES;

    public Object copy(CopySettings settings) throws Exception {
        return (POIXSectRenderer) super.copy(settings);
    }

    public Collection getToolTipInfos() {
        return _toolTipInfos;
    }

//GETTERS/SETTERS
    public float getMaxDistanceInMiles() {
		return _maxDistanceInMiles;
	}
	public void setMaxDistanceInMiles(float distance) {
        _maxDistanceInMiles = distance;
	}

    /** Details on DataLayerRenderer.render()
     */
    public void render(final DataLayerView dlView, final DataLayer layerToRender, Graphics g)
    throws RendererException {
        // the data layer has not been retirieved yet - so don't render, there ain't nuthin' there
        if (dlView.getDataLayer().getValueObject() == null) {
            // Nothing is drawn, so no tool tips remain from the previous render.
            _toolTipInfos.clear();
            return;
        }

        //clear the tool tip infos, gonna be makin' more
        _toolTipInfos.clear();
        // throw exception if not a xsectdatalayer
        if(!(layerToRender instanceof XSectDataLayer)) {
            // This is thrown after the tool tip list has been cleared, so a rejected layer leaves
            // no tool tips.
            throw new RendererException(
                "Cannot render a " + layerToRender.getClass().getName() +
                " when expecting a XSectDataLayer in POIXSectRenderer.render(). ");
        }

        // The ValueObject and list of POI objects are retrieved
        ValueObject poisVO = layerToRender.getValueObject();
        List poisList = (List) poisVO.getValues();

        // View space and model space coordinators are retrieved
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

        // Xform from model space to screen space is created via
        // a factory method and uses the resources (view space and model
        // space) created above
        Xform xformToUse;
        xformToUse = XformFactory.getInstance().
                            createXform(
                                msc,
                                vsc,
                                new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));

        // altitude unit for the cross section
        Unit xsectAltitudeUnit = null;
        if(dlView.getDataLayer() instanceof AltitudeVisitable) {
            xsectAltitudeUnit =
                                 ((AltitudeVisitable) (dlView.getDataLayer()))
                                .getAltitudeUnits();
        } else {
            // Meters is the cross-section unit whenever the view's layer does not carry altitude
            // units.
            xsectAltitudeUnit = new Unit(AtomicUnit.METER);
        }

        if (xformToUse == null) {
            // No point can be placed without a transform. The tool tip list is already empty at
            // this point.
            return;
        }

        //the view box
        int screenWidth = dlView.getWidth();
        int screenHeight = dlView.getHeight();
        Rectangle screenBounds = new Rectangle(screenWidth, screenHeight);
        //the location of the current poi converted to screen space
        Point2D.Double poiScreenPointDouble = new Point2D.Double();
        ScreenPoint poiScreenPoint = null;

        XSectDataLayer xsectDL = (XSectDataLayer) dlView.getDataLayer();
        final XSectPath path = xsectDL.getPath();
        UnitConverter unitConverter = null ;
        float maxDistanceInMiles = getMaxDistanceInMiles();
        // Entries are indexed by sample point along the path. The index becomes the model-space x
        // coordinate below, and null entries are skipped.
        Object[] stationsToDraw =
            XSectUtils.findClosestDataPoints(
                path.getSamplePoints(), (List) poisVO.getValues(), maxDistanceInMiles);

        for (int i=0; i<stationsToDraw.length; i++) {
            Object poi = stationsToDraw[i] ;
            double altitude = 0;
            // A POI that is not an Altitude is drawn at altitude 0 in the cross-section unit.
            Unit altitudeUnit = xsectAltitudeUnit ;
            if(poi != null) {
                if(poi instanceof Altitude) {
                    altitude = ((Altitude) poi).getAltitude().floatValue();
                    altitudeUnit = ((Altitude) poi).getAltitudeUnit();
                }
                // The converter is built from each POI's own unit, so POIs may use different units.
                // create a converter from the POI unit to the xsect unit
                try {
                    unitConverter = UnitConverter.createConverter(altitudeUnit, xsectAltitudeUnit);
                } catch (ConversionException e) {
                    e.printStackTrace();
                    continue;
                }

                // convert to the correct altitude
                altitude = unitConverter.convert(altitude);

                // Transform from our localized model space to a screen space point
                // in the view
                poiScreenPointDouble = 
                    xformToUse.xform(new Point2D.Double((double)i, altitude),
                                     poiScreenPointDouble);
                // The int cast truncates toward zero, e.g. 12.9 becomes 12.
                poiScreenPoint = new ScreenPoint(
                    (int)poiScreenPointDouble.getX(),
                    (int)poiScreenPointDouble.getY());

                //truncate the screen point to the visible view
                int pixelBorder = 4; //has to be at least 1
                // These checks keep the point at least pixelBorder pixels inside every edge. For
                // example, with height 300 a y of 298 becomes 296, and a y of 1 becomes 4.
                if ((screenBounds.getHeight() - poiScreenPoint.getY()) < pixelBorder) {
                    poiScreenPoint.y = (int)screenBounds.getHeight() - pixelBorder;
                }
                if (poiScreenPoint.y < pixelBorder) {
                    poiScreenPoint.y = 0 + pixelBorder;
                }
                if ((screenBounds.getWidth() - poiScreenPoint.getX()) < pixelBorder) {
                    poiScreenPoint.x = (int)screenBounds.getWidth() - pixelBorder;
                }
                if (poiScreenPoint.x < pixelBorder) {
                    poiScreenPoint.x = 0 + pixelBorder;
                }

                //DRAW THE POI
                getPOIRenderer().render(dlView,
                                        poi,
                                        false,
                                        poiScreenPoint,
                                        screenBounds,
                                        g);

                //Create and save a renderer tool tip
                _toolTipInfos.add(
                    new ToolTipInfo(
                        dlView, poiScreenPoint, poi, getToolTipRenderer()));

             }
        }
    }
    /**
     * This list is shared with getToolTipInfos and rebuilt on each successful render.
     */
    private List _toolTipInfos = new ArrayList();
}
