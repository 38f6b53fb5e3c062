package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * Keeps the cross-section view's vertical extent tied to the main view: on each current-range
 * change of the cross-section AltitudeController, the Y range of the view's VIEW space is reset
 * from the main view's min/max altitude range.
 */
public class XSectAltitudeZoom implements AltitudeControllerListener {
    /** XSect view's AltitudeController */
    private AltitudeController _xsectAltController = null;
    /** main view's AltitudeController to get the set range */
    private AltitudeController _mainViewAltController = null;
    private DLContainerView _dlView = null;
    private LonLatAreaDataLayer _areaLayer = null;

    public XSectAltitudeZoom( AltitudeController xSectController,
            AltitudeController mainViewAltController, DLContainerView dlView ) {
        this._xsectAltController = xSectController;
        _xsectAltController.addAltitudeControllerListener( this );
        _mainViewAltController = mainViewAltController;
        setAltitudeController( this._xsectAltController );
        setDLContainerView( dlView );
    }

    /** Called when the current Altitude Range of the XSect AltitudeController changes.
     *  The Y range of the XSect view's viewport is set from the main view's
     *  min/max Altitude Range, scaled to its span.
     */
    public void currentAltitudeRangeChanged( ControllerEvent e ) {

        // Model space comes from the first AltitudeVisitable layer that has a
        // ModelSpaceCoordinator. If there is no such layer, msc stays null and is still passed to
        // the factory.
        ModelSpaceCoordinator msc = null;
        Iterator layerIter = _dlView.getDLContainer().getDataLayers().iterator();
        while ( layerIter.hasNext() ) {
            DataLayer layer = (DataLayer)layerIter.next();
            if ( layer instanceof AltitudeVisitable) {
                if ( null != layer.getModelSpaceCoordinator()) {
                    msc = layer.getModelSpaceCoordinator();
                    break;
                }
            }
        }
        ViewSpaceCoordinator vsc = _dlView.getViewSpaceCoordinator();
        Xform xformToUse = null;
        if ( null != vsc) {
            xformToUse = XformFactory.getInstance().createXform
            ( msc, vsc, new XformSpaceSpan( SpaceType.MODEL, SpaceType.SCREEN ));
        }

        // With no ViewSpaceCoordinator, or no transform from the factory, the viewport is left as
        // it was.
        if ( null == xformToUse) return;

        DoubleRange altRange = this._xsectAltController.getCurrentAltitudeRange();
        double startAlt = altRange.getStart();
        double endAlt = altRange.getEnd();

        // gets the altitude range of the main display
        double topRange = this._mainViewAltController.getMinMaxAltitudeRange().getEnd();
        double botRange = this._mainViewAltController.getMinMaxAltitudeRange().getStart();

        // altitude span of main display
        double ctrlMaxAlt = topRange - botRange;
        // min Altitude in main display
        double min = this._mainViewAltController.getMinMaxAltitudeRange().getStart();

        // max Altitude in main display
        double max = this._mainViewAltController.getMinMaxAltitudeRange().getEnd();

        // starting altitude of main display relative to its span
        double yOrigin = 1/ctrlMaxAlt * min;

        // ending altitude of main display relative to its span
        double yMax = 1/ctrlMaxAlt * max;

        // transform XSect start and end altitudes from model to screen space
        Point2D.Double xsectStartAlt = xformToUse.xform
            ( new Point2D.Double( 0.0, startAlt), new Point2D.Double());

        Point2D.Double xsectEndAlt = xformToUse.xform
            ( new Point2D.Double( 0.0, endAlt), new Point2D.Double());

        double hRatio = xsectStartAlt.getY() - xsectEndAlt.getY();

        ScreenSpace s = (ScreenSpace)vsc.getSpace( SpaceType.SCREEN );
        double screenHeight = s.getXExtent();
        
        // viewport
        Space viewport = vsc.getSpace(SpaceType.VIEW);
        // Both ends are divided by the main view's span, so the range is not clipped to 0..1. For
        // example, 2000 to 12000 gives a span of 10000 and a Y range of 0.2 to 1.2. A zero span
        // gives infinite or NaN bounds.
        viewport.setYRange( yOrigin, yMax );
        // Only the Y range is set, so the viewport's X range keeps its current value.
        vsc.setViewPort( viewport );
    }

    /**
     * Interval changes do not affect the viewport.
     */
    public void altitudeIntervalsChanged( ControllerEvent e ) { }

    public void setAltitudeController( AltitudeController control ) {
        this._xsectAltController = control;
    }

    public void setDLContainerView( DLContainerView dlView) {
        this._dlView = dlView;
    }
}
