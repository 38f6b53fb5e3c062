package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class provides a means for visualizing a GeoGrid from a NetCDF file dataset.
 */
public class NetcdfGeoGridDataLayer extends DataLayer implements ZoomWorldVisitable, AltitudeVisitable {
	private static final Logger _log = Logger.getLogger(NetcdfGeoGridDataLayer.class.getName());

	public static final String DEFAULT_DISPLAY_NAME = "NetCDF Grid";
	
	/**
	 * These names serve both as XML attribute names in resolveXMLObjectRefs() and as keys in the
	 * constraints map.
	 */
	public static final String USE_LL_BBOX = "useLonLatBBox";
    public static final String USE_DECIMATION_ATTR = "useDecimation";
    public static final String USE_SMART_ZOOM_ATTR = "useSmartZoom";
    public static final String USE_DISABLE_BBOX_HACK_ATTR = "useDisableBBoxHack";
	public static final double DEFAULT_ALTITUDE = 1000.0;
	
	// altitude support
	private double _viewAltitude = DEFAULT_ALTITUDE;
	private Unit _viewAltitudeUnits = new Unit(AtomicUnit.METER);
	private boolean _useLonLatBBox = false;
	private OrientedLonLatArea _currentLonLatArea = null;
	
	private boolean _useDecimation = false;
	private Dimension _decimationDim;
	
	private boolean _useSmartZoom = false;
	private boolean _useDisableBBoxHack = false;
	
	/** Constructor.
	 */
	public NetcdfGeoGridDataLayer() {
		setDisplayName(DEFAULT_DISPLAY_NAME);
	}

	protected NetcdfGeoGridDataLayer(NetcdfGeoGridDataLayer layer, CopySettings settings) throws Exception {
		super(layer,settings);
		_viewAltitude = layer._viewAltitude;
		_viewAltitudeUnits = layer._viewAltitudeUnits;
		_useLonLatBBox = layer._useLonLatBBox;
		_currentLonLatArea = layer._currentLonLatArea;
		_useDecimation = layer._useDecimation;
		_decimationDim = layer._decimationDim;
		_useSmartZoom = layer._useSmartZoom;
		_useDisableBBoxHack = layer._useDisableBBoxHack;
	}

	/**
	 * "LatLonBBox" is always present, even when no zoom area has been set and its value is null.
	 * The flag keys appear only when their flag is on.
	 */
	protected Map getConstraints() {
		Map constraints = new HashMap();	
	    	constraints.put("LatLonBBox",this.getCurrentLonLatArea());
	    	if(isUsingLonLatBBox()) {
	    		constraints.put(USE_LL_BBOX,Boolean.TRUE);
	    	}
	    	// Decimation needs the image size from setImageSize(). Until that is called, the flag
	    	// alone adds nothing.
	    	if(isUsingDecimation() && null != _decimationDim){
	    		constraints.put("DecimationDimension",_decimationDim);
	    		constraints.put(USE_DECIMATION_ATTR, Boolean.TRUE);
	    	}
	    	if(isUsingSmartZoom()) {
	    		constraints.put(USE_SMART_ZOOM_ATTR, Boolean.TRUE);
	    	}
	    	    	
	    	if(isUsingDisableBBoxHack()){
	    		constraints.put(USE_DISABLE_BBOX_HACK_ATTR, Boolean.TRUE);
	    	}
	    	constraints.put("is2d",new Boolean(this.is2D()));
	    	// Altitude constraints apply only to layers that are not 2D.
	    	if(!this.is2D()) {
	    		constraints.put("viewAltitude",new Double(getCurrentAltitude()));
	    		constraints.put("viewAltitudeUnits",getAltitudeUnits());
	    	}
	    	return constraints;
	}

	/** Return the current altitude. */
	public double getCurrentAltitude() {
		return _viewAltitude;
	}

	/** Return the min and max altitudes, both being the current altitude.
	 * The array is in order of {min,max} (e.g., minAltitude =
	 * getMinMaxAltitude()[0], maxAltitude = getMinMaxAltitude()[1]).
	 */
	public double[] getMinMaxAltitude() {
		return new double[] {_viewAltitude, _viewAltitude};
	}

	/** Return the altitude units of measure. */
	public Unit getAltitudeUnits() {
		return _viewAltitudeUnits;
	}
	
	private boolean isUsingLonLatBBox() {
		return _useLonLatBBox;
	}
	
	private boolean isUsingDecimation() {
		return _useDecimation;
	}
	
	
	private boolean isUsingDisableBBoxHack(){
		return _useDisableBBoxHack;
	}
	
	private boolean isUsingSmartZoom(){
		return _useSmartZoom;
	}
	
	
    /** This method is where the data layer resolves any references to
     * cheap ValueObjects, etc. that the Element contains.  Sub-classes of
     * DataLayer should invoke this method as their first line to make
     * sure their parent has resolved references properly first.
     * @param element The XML Element that contains this data layer's
     * data.
     * @param bucket The hash of objects that have been parsed to resolve references.
     */
 public void resolveXMLObjectRefs(Element element, Map bucket)
     throws Exception {
   super.resolveXMLObjectRefs(element, bucket);
   
   // An absent attribute leaves the flag at its current value, which is false by default.
   Attribute useLonLatBBoxAttr = element.getAttribute(USE_LL_BBOX);
   if (useLonLatBBoxAttr != null) {
       setUseLonLatBBox(useLonLatBBoxAttr.getBooleanValue());
   }
   
   Attribute decAttr = element.getAttribute(USE_DECIMATION_ATTR);
   if(decAttr != null){
	   setUseDecimation(decAttr.getBooleanValue());
   }
   
   Attribute smartZoomAttr = element.getAttribute(USE_SMART_ZOOM_ATTR);
   if(smartZoomAttr != null){
 	  setUseSmartZoom(smartZoomAttr.getBooleanValue());
   }
   
   Attribute disableBBoxHackAttr = element.getAttribute(USE_DISABLE_BBOX_HACK_ATTR);
   if(disableBBoxHackAttr != null){
 	  setUseDisableBBoxHack(disableBBoxHackAttr.getBooleanValue());
   }
   
 }


	/** Set the vertical slice altitude value and units. */
	public void setCurrentAltitude(double viewAltitude, Unit viewAltUnits) {

		// A unit outside ALT_UNIT_TYPES is logged and ignored, leaving altitude and units
		// unchanged.
		if(!ALT_UNIT_TYPES.contains(viewAltUnits.getUnitType())) {
			_log.log(RapLogLevel.SEVERE,this.getClass().getName()+" (id = "+this.getId()+") cannot setCurrentAltitude() because it got an invalid unit of "+viewAltUnits);
			return;
		}

        // altitude does not apply to 2D layers
        if(is2D())
            return;

		// An unchanged altitude and unit skip revalidation.
		if((getCurrentAltitude() == viewAltitude) &&
			((getAltitudeUnits() != null) && (getAltitudeUnits()).equals(viewAltUnits)))
			return;

		// Stored before revalidating because getConstraints() reads these values.
		_viewAltitudeUnits = viewAltUnits;
		_viewAltitude = viewAltitude;

                try {
                    revalidateValueObject();
                } catch (Exception ex) {
                    // The new altitude stays set even when revalidation fails.
                    _log.log(RapLogLevel.WARNING,this.getClass().getName()+" (id = "+this.getId()+
                        ") could not revalidate the VO in setCurrentAltitude().");
                    LoggerUtils.logStackTrace(_log, ex);
                }



	}

	/** Sets the available altitude interval values and units of measure.
	 * This layer does not use them. */
	public void setAltitudeIntervals(double[] intervals, Unit units) {
		// do nothing.
	}
	
	/**
	 * Stores the zoom area and revalidates only when a bounding box, decimation or smart zoom
	 * depends on it. The disable-bbox-hack flag alone does not trigger revalidation.
	 */
	public void setCurrentZoom(OrientedLonLatArea poly){
		// Equal areas, including both null, cause no revalidation.
		if(EqualsUtil.nullEquals(poly, _currentLonLatArea)) {
			return;
		}		
		_currentLonLatArea = poly;
		try{
			if(isUsingLonLatBBox() || isUsingDecimation() || isUsingSmartZoom())
				revalidateValueObject();
		}
		catch(Exception e) {
			LoggerUtils.logStackTrace(_log, e);
		}
		
		
	}
	
	public void setUseLonLatBBox(boolean useBBox) {
		_useLonLatBBox = useBBox;
	}

	public void setUseDecimation(boolean useDecimation){
		_useDecimation = useDecimation;
	}
	
	public void setUseSmartZoom(boolean useSmart) {
		_useSmartZoom = useSmart;
	}
	
	public void setUseDisableBBoxHack(boolean useDisableBBoxHack){
		_useDisableBBoxHack = useDisableBBoxHack;
	}
	
	/**
	 * Unboxing a null width or height throws NullPointerException.
	 */
	public void setImageSize(Integer width, Integer height){
		_decimationDim = new Dimension(width, height);
	}

	private OrientedLonLatArea getCurrentLonLatArea() {
		return _currentLonLatArea;
	}
}
