package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Color;
import java.util.logging.Logger;

/**
 * Class that renders topography float data. Values below the layer's current
 * altitude are drawn with the color scale's missing value color.
 */
public class TopoMdvRenderer extends MdvGridRenderer
{	
	private static final Logger _log = Logger.getLogger( TopoMdvRenderer.class.getName() );
		
	/* The threshold in altitude above which we color and below which we don't color. */
	private double _originalThresholdAltitude = Double.NaN; // The original current altitude for the Layer.
	private double _metersThresholdAltitude = Double.NaN; // The original current altitude for the Layer converted to meters.
	private Unit METERS_UNIT = new Unit( AtomicUnit.METER );
	
	
	/**
	 * Copy this object
	 */
	public Object copy( CopySettings settings ) throws Exception
    {
		return (TopoMdvRenderer)super.copy( settings );
    }
	

	/**
	 * Creates and stores a ContourGridCSGroup when the parent has none.
	 */
	public CSGroup getCSGroup()
	{
	    CSGroup parentGroup = super.getCSGroup();
	    if (parentGroup == null) {
			try {
				parentGroup = new ContourGridCSGroup();
				setCSGroup(parentGroup);
			} catch (ConfigException e) {
				LoggerUtils.logStackTrace( _log, e );
			}
	    }

		// Adds "csg_topo" with an empty single-select "cs_topoResolution" list only once.
		if (null == parentGroup.getConfigSetting( "cs_topoResolution" )) {
			try {
				/* The "source of truth" for most settings related to this instance. */
				CSGroup ourCSG = new SimpleCSGroup();
				ourCSG.setName( "csg_topo" );
				// TODO: I want to populate this with available resolutions....
				// perhaps after our DLV has one set.
				// - Make a very simple data model that has the data type
				// and a column for resolution.  Ask that model in 'getCSG'.
				// We probably have to def create access methods
				// to and from a "column" in a data model.  e.g., resolution
				ConfigSetting topoResolutionCS =
					new ListConfigSetting( new String[] {},
										   new String[] {},
				               			   new ListConfigRestriction( ListConfigRestriction.SINGLE_SELECT, true ) );
				topoResolutionCS.setId("cs_topoResolution");
								
				// add config settings to new CSG.
				ourCSG.addConfigSetting(topoResolutionCS);
				
				// Add ourCSG to the returned CSGroup.
				ourCSG.cacheState(); 
				parentGroup.addCSGroup(ourCSG);
			} catch (ConfigException ce) {
				_log.warning("TopoMdvRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
			}
		}
	    return super.getCSGroup();
	}

	protected Color getColorForValue(DataLayerView dlView, 
									 float value,
									 ColorScale colorScale) {

		MdvDataLayer layer =(MdvDataLayer) dlView.getDataLayer();
		// Caches the threshold per layer altitude, so the unit conversion runs only when the
		// altitude changes.
		if (layer.getCurrentAltitude() != _originalThresholdAltitude ||
			Double.isNaN( _originalThresholdAltitude )) {
			
			// The altitude of the layer has changed since the last time we rendered topography,
			// or the _metersThresholdAltitude has not been computed. Recompute the altitude
			// in meters and store it so we don't need to do this for every call to
			// getColorForValue().
			
			_originalThresholdAltitude = layer.getCurrentAltitude();
			try {
				UnitConverter converter = UnitConverter.createConverter( layer.getAltitudeUnits(), METERS_UNIT );
				_metersThresholdAltitude = converter.convert( layer.getCurrentAltitude() );
			} catch (ConversionException ce) {
				_log.warning( "TopoMdvRenderer.getColorForValue - could not convert altitude to meters: " + ce );
				_metersThresholdAltitude = Double.NaN;
			}
		}
		
		// Data values are compared as meters. A NaN threshold makes this false, so every value
		// gets the scale color; a value equal to the threshold also gets the scale color.
		if (value < _metersThresholdAltitude) {
			return (Color)colorScale.getMissingValueColor();
		} else {
			return colorScale.getColorForValue(value);
		}	
	} // getColorForValue

} // eof TopoMdvRenderer.java
