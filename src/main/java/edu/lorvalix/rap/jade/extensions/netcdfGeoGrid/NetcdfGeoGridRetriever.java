/*
 * Key names shared by the retrievers of NetCDF grid data: constraint keys for the lon/lat box and
 * decimation, feature flags, view-altitude settings, and the prefix and suffix for temporary .nc
 * files.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

public interface NetcdfGeoGridRetriever extends JadeXMLizable, Retriever {

    /**
     * Fields in an interface are implicitly public, static and final, whatever modifiers are
     * written.
     */
    public final String LATLON_BBOX_CONSTRAINT_KEY         = "LatLonBBox";
    public final String DECIMATION_DIMENSION_CONSTRAINT_KEY= "DecimationDimension";
    public final String USE_SMART_ZOOM_KEY = "useSmartZoom";
    public final String USE_LL_BBOX_KEY    = "useLonLatBBox";
    public final String USE_DECIMATION_KEY = "useDecimation";
	public final String USE_DISABLE_BBOX_HACK = "useDisableBBoxHack";

	public final String IS_2d = "is2d";
	public final String VIEW_ALTITUDE = "viewAltitude";
	public final String VIEW_ALTITUDE_UNITS = "viewAltitudeUnits";
	public final String XSECT_PATH = "XSECT_PATH";
	
    public final static String TEMP_FILE_PREFIX = "netcdfTemporaryFile";
    public final static String TEMP_FILE_SUFFIX = ".nc";
	
}
