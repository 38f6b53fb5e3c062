package edu.lorvalix.rap.jade.model.latlon;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A DataLayer which widens the definition of a DataLayer
 * so it can handle altitude.   Use this base type when you want to 
 * declare your DataLayer to have an altitude (Z) range.
 * 
 * <p>Important: This layer sets the default displayName to "Geo".
 * 
 */
public class SimpleGeoDataLayer extends DataLayer implements Copyable, AltitudeRangeVisitable, ZoomWorldVisitable {

	public static final String DEFAULT_DISPLAY_NAME = "Geo";

	/**
	 * Unit types that setAltitudeRange accepts for altitude.
	 */
	public static final List ALT_UNIT_TYPES = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

	private static final Logger _log = Logger.getLogger(SimpleGeoDataLayer.class.getName());
		
	private DoubleRange _altitudeRange = null;
	/**
	 * Altitude units default to meters until setAltitudeRange supplies valid units.
	 */
	private Unit _altitudeUnits = new Unit(AtomicUnit.METER);
	private OrientedLonLatArea _currentLonLatArea;


	 public SimpleGeoDataLayer() {
		 super();
		 setDisplayName(DEFAULT_DISPLAY_NAME);
	}
	
	protected SimpleGeoDataLayer(SimpleGeoDataLayer layer, CopySettings settings) throws Exception {
		// Only superclass state is copied. The copy starts with no altitude range, meter units and
		// no current area.
		super(layer, settings);
	}
	
	/**
	 * Copies this SimpleGeoDataLayer.  If the CopySettings are passed and generateJamId = true, then
	 * the copy is initialized with a new jam id.
	 */
	public Object copy(CopySettings settings) throws TransferException {
		SimpleGeoDataLayer copy = null;
		try {
			copy = new SimpleGeoDataLayer(this, settings);
			// don't want this object to have the same jam id, so generate a new one like this
			// in a lightweight transfer.
			if (settings != null && settings.isValueTrue("key_GenerateJamId")) {
				// The copy gets a new jam id, initialized from this layer's jam id.
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		} catch (Exception ex) {
			throw new TransferException("SimpleGeoDataLayer " + getId() + " could not be copied: " + ex);
		}
		return copy;
	}

	//------------------------------------------------------------------------
	// Methods needed to describe constraints that affect the ValueObject for this DataLayer.
	// These appear primarily so we can consolidate requests that require the same ValueObject.

	/**
	 * In this Simple implementation, the constraints are the bounds of the current lon/lat area
	 * (MINLON, MINLAT, MAXLON, MAXLAT).
	 */
	protected Map getConstraints() {
		Map constraints = new HashMap();
		// With no current area the map is empty. Example: bounds x=-130, y=25, width=60, height=65
		// give MINLON -130, MINLAT 25, MAXLON -70, MAXLAT 90.
		if (getCurrentLonLatArea() != null) {
			Rectangle2D.Double bnds = getCurrentLonLatArea().getBounds();
			constraints.put("MINLON",  bnds.getX());
			constraints.put("MINLAT",  bnds.getY());
			constraints.put("MAXLON", bnds.getX() + bnds.getWidth());
			constraints.put("MAXLAT", bnds.getY() + bnds.getHeight());
		}

		return constraints;
	}

	/**
	 * This SimpleDataLayer assumes anyone calling setDataDescFinder knows that this layer
	 * takes DataDescFinders.  Thus method makes sure the passed-in finder has been cast correctly.
	 */
	public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException {
		if (!(finder instanceof DataDescFinder)) {
			throw new InvalidFinderException(DataDescFinder.class, null);
		}
		super.setDataDescFinder(finder);
	}

	//------------------------------------------------------------------------
	
	/**
	 * @return range of altitudes for which this layer can be displayed.
	 */
	public DoubleRange getAltitudeRange() {
		return _altitudeRange;
	}

	/**
	 * sets the range of altitudes for which this layer can be displayed, requires altitudeRange to be in
	 * the passed in Units, which become this layer's altitude Units. 
	 */
	public void setAltitudeRange(DoubleRange altitudeRange, Unit units) {
		// Units whose type is not an altitude type are logged and ignored, leaving the range and
		// units unchanged.
		if (!ALT_UNIT_TYPES.contains(units.getUnitType())) {
			_log.severe("SimpleGeoDataLayer " + getId() + " cannot setAltitude because it got an invalid unit of " + units);
			return;
		}
		// The range is compared by reference, so a new but equal range object still fires a change
		// event.
		if (_altitudeRange == altitudeRange && _altitudeUnits.equals(units)) {
			return;
		}
		_altitudeUnits = units;
		_altitudeRange = altitudeRange;
		fireDataChangedEvent(new DataLayerEvent(this));
	}
		
	public Unit getAltitudeUnits() {
		return _altitudeUnits;
	}
	
	public OrientedLonLatArea getCurrentLonLatArea() {
		return _currentLonLatArea;
	}
	
	/**
	 * Sets the current Zoom to be the polygon passed in.  If it differs from
	 * the current zoom, then it resets the zoom.  Requests that we revalidate our ValObj,
	 * using the new rectangle.
	 */
	public void setCurrentZoom(OrientedLonLatArea poly) { 
		// An equal area, including both being null, causes no revalidation.
		if (EqualsUtil.nullEquals(poly, _currentLonLatArea)) {
			return;
		}
		_currentLonLatArea = poly;
		try {
			// A revalidation failure is only logged; the new area stays set.
			revalidateValueObject();
		} catch (Exception ex) {
			LoggerUtils.logStackTrace(_log, ex);
		}
	}
	
	
}
