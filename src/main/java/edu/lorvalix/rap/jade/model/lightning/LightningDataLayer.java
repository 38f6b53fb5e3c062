package edu.lorvalix.rap.jade.model.lightning;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class is the generic dataLayer for Lightning.  It keeps a spacing factor
 * for selecting how many strikes are shown.
 */
public class LightningDataLayer extends DataLayer implements Copyable, ZoomWorldVisitable {

	/**
	 * Key under which getConstraints stores the current lon/lat area.
	 */
	public static final String LONLATRECT_CONSTRAINT = "LonLatRect";
	private static final Logger _log = Logger.getLogger(LightningDataLayer.class.getName());

	/*  Use to show 50% of the lightnings */
	public static final float SHOW_LESS_LIGHTNINGS = 0.5f;
	/*  Use to show 100% of the lightnings  */
	public static final float SHOW_DEFAULT_LIGHTNINGS = 1.0f;
	/*  Use to show 125% of the lightnings   */
	public static final float SHOW_MORE_LIGHTNINGS = 1.25f;
	/*  Use to show all the stike data  */
	public static final float SHOW_ALL_LIGHTNINGS = 0f;

	public static final String DEFAULT_DISPLAY_NAME = "Lightning Strikes";

	/**
	 * Upper bound, inclusive, accepted by setSpacingFactor.
	 */
	private static final float MAX_DEGREES_SPACING = 2.0f;

	// instance vars
	/*  the distance between lightning strikes, depending on display mode.  Corresponds to one of the named SHOW_LESS/MORE/ALL constants. */
	private float _spacingFactor = SHOW_ALL_LIGHTNINGS;
	
	//  whether the amplitude numbers are shown.
	private boolean _showingAmplitude = false;
	
		/* Fenced lonlat area to show.  Used as a constraint for retrieving lightnings */
	protected OrientedLonLatArea _currentLonLatArea;
	

	/**
	 * Creates the layer with the default display name and an initial lon/lat area.
	 */
	public LightningDataLayer() {
		super();
		setDisplayName(DEFAULT_DISPLAY_NAME);
		
		//make up an initial current zoom polygon.
		Point2D.Double[] corners = new Point2D.Double[] {new Point2D.Double(-130, 25), new Point2D.Double(-130, 90), 
			                                               new Point2D.Double(-70, 90), new Point2D.Double(-70, 25)};
		// The same corner array is passed for both arguments.
		_currentLonLatArea = new OrientedLonLatArea(corners, corners);

	}
	
	private LightningDataLayer(LightningDataLayer layer, CopySettings settings) throws Exception {
		super(layer, settings);
		//copy the current zoom.
		setCurrentZoom((OrientedLonLatArea)layer._currentLonLatArea.clone());
		_spacingFactor = (float) layer.getSpacingFactor();
		_showingAmplitude = layer.getShowingAmplitude();
	}
	
	public Object copy(CopySettings settings) throws TransferException {
		LightningDataLayer copy = null;
		try {
			copy = new LightningDataLayer(this, settings);
			// don't want this object to have the same jam id, so generate a new one like this
			// in a lightweight transfer.
			if (settings != null && settings.isValueTrue("key_GenerateJamId")) {
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		} catch (Exception ex) {
			throw new TransferException("LightningDataLayer " + getId() + " could not be copied: " + ex);
		}
		return copy;
	}

	
	//------------------------------------------------------------------------
	// Methods needed to describe constraints that affect the ValueObject for this DataLayer.
	// These appear primarily so we can consolidate requests that require the same ValueObject.

	/**
	 * In this DataLayer subclass, the primary constraint is the LonLatRect that
	 * this DataLayer will show. 
	 */
	protected Map getConstraints() {
		Map constraints = new HashMap();
		// The key is always present, even when the area is null.
		constraints.put(LONLATRECT_CONSTRAINT, _currentLonLatArea);
		return constraints;
	}
	
	//------------------------------------------------------------------------

	public double getSpacingFactor() {
		return _spacingFactor;
	}
	
	public boolean getShowingAmplitude() {
		return _showingAmplitude;
	}
	
	/**
	 * This LightningDataLayer always uses a LightningVO.  This derived method allows callers
	 * to avoid the cast needed for the generic getValueObject implementation in the super class. 
	 */
	public LightningVO getLightningVO() {
		// Throws ClassCastException if the value object is not a LightningVO.
		return (LightningVO) getValueObject();
	}

	public ValueObject getValueObject() {
		return super.getValueObject();
	}
	
		/**
	 * Sets the current Zoom to be the poly passed in.  If it differs from
	 * the current zoom, then it resets the zoom.  Requests that we revalidate our ValObj,
	 * using the new poly.
	 */
	public void setCurrentZoom(OrientedLonLatArea poly) { 
		if (EqualsUtil.nullEquals(poly, _currentLonLatArea)) {
			return;
		}
		_currentLonLatArea = poly;
		try {
			revalidateValueObject();
		} catch (Exception ex) {
			LoggerUtils.logStackTrace(_log, ex);
		}
	}
	
	public void setDataFilter(DataFilter filter) {
		super.setDataFilter(filter);
		// The current spacing is reapplied so that a newly assigned filter matches this layer's
		// setting.
		setSpacingOnFilter(_spacingFactor);
	}

	/**
	 * Hook for applying the spacing factor to the currently assigned
	 * DataFilter.  Currently does nothing.
	 */
	private void setSpacingOnFilter(float density) {
	}

	/**
	 * Sets the factor for determining distance between strikes displayed on the chart.
	 * Legal values must be between 0.0 and MAX_DEGREES_SPACING (2.0) 
	 *
	 * default (0.0)  means show all
	 */
	public void setSpacingFactor(float density) {
		// The bounds are inclusive: 0 and 2.0 are accepted, while -0.1 or 2.5 throw and leave the
		// factor unchanged.
		if (density < SHOW_ALL_LIGHTNINGS || density > MAX_DEGREES_SPACING) {
			throw new IllegalArgumentException("Density must be between 0.0 and " + MAX_DEGREES_SPACING);
		}
		_spacingFactor = density;
		setSpacingOnFilter(density);
	}

}
