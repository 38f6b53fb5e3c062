package edu.lorvalix.rap.jade.extensions.plot.view.tool;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.view.TSeriesLocsXSectRenderer;
import edu.lorvalix.rap.jade.extensions.plot.view.TimeSeriesJFrame;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationPOI;
import edu.lorvalix.rap.jade.model.NamedLocationXSectDataLayerImpl;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.VsectSamplePt;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Tool for cross-section views: a click picks a sample point along the section, taking lon/lat
 * from that point and the elevation from the vertical model coordinate.
 */
public class XSectTimeSeriesTool extends TimeSeriesTool {
    private static final Logger _log = Logger.getLogger(XSectTimeSeriesTool.class.getName());

    private Unit METERS_UNIT = new Unit(AtomicUnit.METER);

    /////////////////////
    // Decalre Members //
    /////////////////////
    private double _elevation;
    private Point2D.Double _screenPoint;
    
    
    /**
     * Default Ctor
     */
    public XSectTimeSeriesTool() {
    }
    
    /**
     * Ctor
     * @param parentView     DLContainerView containing this tool
     * @param timeSeriesJFrame  TimeSeriesJFrame on which to place plot
     * @param timeController TimeController
     * @param jamId
     */
    public XSectTimeSeriesTool(DLContainerView parentView, TimeSeriesJFrame timeSeriesJFrame,
                               TimeController timeController, String jamId) {
        super(parentView, timeSeriesJFrame, null, timeController, jamId);
    }
    
    /**
     * Set the location on the time plot data layer
     * @param tpLayer  time plot data layer
     */
    protected void setLocationOnLayer(TimePlotDataLayer tpLayer) throws Exception {
        super.setLocationOnLayer(tpLayer);
        // _elevation is the model y of the last accepted click; it is handed over in meters.
        tpLayer.setCurrentAltitude(_elevation, METERS_UNIT);
    }
    
    /**
     * Return a new DataLayer of the proper type for this tool.
     * @return DataLayer of type NamedLocationXSectDataLayerImpl
     */
    protected DataLayer instantiateNamedLocationDataLayer() {
        return new NamedLocationXSectDataLayerImpl();
    }
    
    /**
     * Return a new NamedLocation of the proper type for this tool.
     * @param timeSeriesLabel  label for the time series
     * @return NamedLocation of type NamedLocationPOI
     */
    protected NamedLocation instantiateNamedLocation(String timeSeriesLabel) {
        // The location carries the clicked elevation as well as lon/lat.
        return new NamedLocationPOI(_lonLatPoint.getLongitude(), _lonLatPoint.getLatitude(), _elevation, timeSeriesLabel);
    }
    
    /**
     * Extend the super class and set the DataLayerView renderer to the proper type
     * for this tool.
     * @return DataLayerView with a TSeriesLocsXSectRenderer
     */
    protected DataLayerView getNamedLocationsView() throws Exception {
        DataLayerView view = super.getNamedLocationsView();
        TSeriesLocsXSectRenderer renderer = new TSeriesLocsXSectRenderer();
        view.setDataLayerRenderer(renderer);
	// Exact class-name match, so subclasses of MdvXSectDataLayer are skipped; the first match in
	// container order wins.
	Iterator i = getParentView().getDLContainer().getDataLayers().iterator();
	MdvXSectDataLayer xsectLayer = null;
        while (i.hasNext()) {
	    DataLayer dataLayer = (DataLayer)i.next();
	    if (dataLayer.getClass().getName().equals(MdvXSectDataLayer.class.getName())) {
		xsectLayer = (MdvXSectDataLayer)dataLayer;
		break;
	    }
	}

	// Without a cross-section layer or its coordinator, the view keeps whatever coordinator it
	// already had.
	if (xsectLayer != null) {
	    ModelSpaceCoordinator msc = xsectLayer.getModelSpaceCoordinator();
	    if (msc != null) view.getDataLayer().setModelSpaceCoordinator(msc);
	}
	return view;
    } 
     
    /**
     * Look up the first visible X section DataLayer of the parent DLContainerView,
     * then let the super class initialise the passed in DataLayerView.
     * @param newView DataLayerView under which the data from the time series will be plotted.
     */
    protected void initDataLayerView(DataLayerView newView) throws Exception {
	Iterator i = getParentView().getDataLayerViews().iterator();
	MdvXSectDataLayer xsectLayer = null;
	while (i.hasNext()) {
	    DataLayerView dataLayerView = (DataLayerView)i.next();
	    if (dataLayerView.isVisible() && dataLayerView.getDataLayer().getClass().getName().equals(MdvXSectDataLayer.class.getName())) {
		xsectLayer = (MdvXSectDataLayer)dataLayerView.getDataLayer();
		break;
	    }
	}

	super.initDataLayerView(newView,true);
    }
    
    /**
     * Extend the super class to determine the location on the MdvXsectDataLayer
     * @param e MouseEvent to initiate the new time series location
     * @return boolean indication success or failure
     */
    protected boolean initClickLocation(MouseEvent e) {
	// Same exact class-name match as in getNamedLocationsView; the first match wins.
	Iterator i = getParentView().getDLContainer().getDataLayers().iterator();
	MdvXSectDataLayer xsectLayer = null;
        while (i.hasNext()) {
	    DataLayer dataLayer = (DataLayer)i.next();
	    if (dataLayer.getClass().getName().equals(MdvXSectDataLayer.class.getName())) {
		xsectLayer = (MdvXSectDataLayer)dataLayer;
		break;
	    }
	}
	
	// A cross-section layer with loaded values is required; otherwise false is returned and
	// _lonLatPoint and _elevation keep their earlier values.
	if (xsectLayer != null && xsectLayer.getMdvXSectVO()!=null && xsectLayer.getMdvXSectVO().getValues()!=null) {
	    ModelSpaceCoordinator msc = xsectLayer.getModelSpaceCoordinator();
	    if (msc == null) {
		return false;
	    }
	    ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
            // Maps screen pixels into the section's model space, where x indexes the sample points
            // along the section and y is the vertical position.
            Xform xformToUse = XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.MODEL));
	    _screenPoint = new Point2D.Double(e.getPoint().x, e.getPoint().y);
	    Point2D.Double modelPoint = xformToUse.xform(_screenPoint, new Point2D.Double());
	    // The cast truncates toward zero, so a model x of 3.7 selects sample point 3.
	    int samplePointIndex = (int)modelPoint.x;
	    Vector samplePoints = xsectLayer.getMdvXSectVO().getSamplePts();
	    if (modelPoint.x < 0 || samplePointIndex >= samplePoints.size()) {
		return false;
	    }
	    VsectSamplePt samplePoint = (VsectSamplePt)samplePoints.elementAt(samplePointIndex);
	    _lonLatPoint = new JadeLonLatPoint(samplePoint.getLon(),samplePoint.getLat());
	    // This value is later passed on as meters in setLocationOnLayer.
	    _elevation = modelPoint.y;
	}
	else return false;
        
        return true;
    }
}
