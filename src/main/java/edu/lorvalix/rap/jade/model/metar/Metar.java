package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.datatype.FlightCategory;
import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.WeatherConditions;
import edu.lorvalix.rap.datatype.WeatherConditionsStringImpl;
import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.KeyedTemporalDataObjectImpl;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

// ============================================================
/**
 * <pre>
 * Encapsulates a weather observation.  At the minimum, an observation contains
 * a time and a Station.</pre>
 */
public class Metar extends KeyedTemporalDataObjectImpl 
implements edu.lorvalix.rap.datatype.Metar, POI, Altitude {
    
    
    
    // ============================================================
    // STATIC CONSTANTS
    protected static final Logger _log = Logger.getLogger(Metar.class.getName());
    
    // Flight category constants
    public static final int LIFR = 2;
    /**
     * The categories rise from LIFR (2) to VFR (5) as conditions improve. getFlightCategory
     * switches on these values, so they must stay distinct from each other and from
     * UNKNOWN_FLIGHT_CATEGORY.
     */
    public static final int IFR = 3;
    public static final int MVFR = 4;
    public static final int VFR = 5;
    // this is the flight category int for when an Metar doesn't have enough information
    // for flight category
    public static final int UNKNOWN_FLIGHT_CATEGORY = -1;
    
    // Invalid constants
    public static final int INVALID_OBSTIME = -99;
    /**
     * Temperature, dew point and RH use a far-out sentinel because their setters accept negative
     * values. The setters for quantities that cannot be negative map any negative input to -99.
     */
    public static final float INVALID_TEMP = -99999f;
    public static final float INVALID_DEWP = -99999f;
    public static final float INVALID_RH = -99999f;
    public static final float INVALID_WDIR = -99f;
    public static final float INVALID_WSPD = -99f;
    public static final float INVALID_WGST = -99f;
    public static final float INVALID_VISIB = -99f;
    public static final float INVALID_ALTIM = -99f;
    public static final float INVALID_SLP = -99f;
    public static final int INVALID_QCFIELD = -99;
    public static final String INVALID_WXSTRING = "";
    public static final String INVALID_CLDCVG = "";
    public static final float INVALID_CLDBAS = -99f;
    public static final float INVALID_PRESTEND = -99f;
    public static final float INVALID_MAXT = -99f;
    public static final float INVALID_MINT = -99f;
    public static final float INVALID_MAXT24 = -99f;
    public static final float INVALID_MINT24 = -99f;
    public static final float INVALID_PRECIP = -99f;
    public static final float INVALID_SNOW = -99f;
    public static final float INVALID_VERTVIS = -99f;
    public static final String INVALID_METARTYPE = "";
    public static final String INVALID_RAWOB = "";
    public static final float INVALID_CEILING = -99f;
    /**
     * getCeiling stores this when no layer sets a ceiling. It is above the 3000 ft MVFR limit, so
     * on its own it never lowers the flight category.
     */
    public static final float DEFAULT_UNLIMITED_CEILING = 70000;
    public static final float DEFAULT_CAVOK_CEILING = 5000f;
    
    // ============================================================
    // DATA MEMBERS
    
    /** The Station for this Obs */
    private Station _station;
    
    /** The ObsTime of this Obs */
    private Date _time = new Date(0);   // forces non-null, invalid date
    
    /** The ReportTime of this Obs */
    private Date _reportTime = null;
    
    /**
     * Every field starts at its invalid sentinel, so a getter reports invalid until the matching
     * setter is called.
     */
    private float _temp = INVALID_TEMP;
    private float _dewp = INVALID_DEWP;
    private float _rh = INVALID_RH;
    private float _wdir = INVALID_WDIR;
    private float _wspd = INVALID_WSPD;
    private float _wgst = INVALID_WGST;
    private float _visib = INVALID_VISIB;
    private float _altim = INVALID_ALTIM;
    private float _slp = INVALID_SLP;
    private int _qcField = INVALID_QCFIELD;
    private String _wxString = INVALID_WXSTRING;
    /**
     * Layers are kept in insertion order, and getCeiling scans them in that order, so the order of
     * addCloudCondition calls can change the ceiling.
     */
    private List<StationCloudCondition> _cloudConditions = new ArrayList();
    /**
     * Null until setWxString is called.
     */
    private WeatherConditions _weatherConditions;
    private float _presTend = INVALID_PRESTEND;
    private float _maxT = INVALID_MAXT;
    private float _minT = INVALID_MINT;
    private float _maxT24 = INVALID_MAXT24;
    private float _minT24 = INVALID_MINT24;
    private float _precip = INVALID_PRECIP;
    private float _pcp3hr = INVALID_PRECIP;
    private float _pcp6hr = INVALID_PRECIP;
    private float _pcp24hr = INVALID_PRECIP;
    private float _snow = INVALID_SNOW;
    private float _vertVis = INVALID_VERTVIS;
    private String _metarType = INVALID_METARTYPE;
    private String _rawOb = INVALID_RAWOB;
    private float _ceiling = INVALID_CEILING;
    
    /** Boolean for whether the ceiling still needs to be computed from the cloud
     * conditions.  It is initially "true" and is set to false once getCeiling has
     * computed the ceiling. */
    private boolean _ceilingInvalid = true;
    
    /** Boolean for whether the ceiling value was set explicitly.  Default is false. */
    private boolean _ceilingManuallySet = false;
    
    public static final String [] CLOUDCVGTYPES = new String [] 
        {"CLR", "SKC", "CAVOK", "FEW", "SCT", "BKN", "OVC", "OVX", "VV"};
    
    public static final String [] METARTYPES = new String [] {"METAR", "SPECI", "TESTM", "TESTS"};
    
    // ============================================================
    /**
    * Construct a Metar around a particular Station
    */
    public Metar(Station s)	{
        // The station is used by getKey, toString and the POI getters, so those fail on a null
        // station.
        super();
        _station = s;
    }
    
    // ============================================================
    // CONCRETE METHODS
    
    // SET METHODS
    public void setObsTime(Date time) {
        _time = time;
    }
    
    public void setReportTime(Date time) {
        _reportTime = time;
    }
    
    public void setTemp(float t) {
        _temp = t;
    }
    
    public void setDewpoint(float d) {
        _dewp = d;
    }
    
    public void setRH(float d) {
        _rh = d;
    }
    
    public void setWinddir(float w) {
        // Any negative input reads back as INVALID_WDIR (-99). The same rule applies to the other
        // non-negative setters below.
        _wdir = (w < 0) ? INVALID_WDIR : w;
    }
    
    public void setWindspd(float w) {
        _wspd = (w < 0) ? INVALID_WSPD : w;
    }
    
    public void setWindgust(float w) {
        _wgst = (w < 0) ? INVALID_WGST : w;
    }
    
    public void setVisibility(float v) {
        _visib = (v < 0) ? INVALID_VISIB : v;
    }
    
    public void setAltimeter(float a) {
        _altim = (a < 0) ? INVALID_ALTIM : a;
    }
    
    public void setSlp(float sl) {
        _slp = (sl < 0) ? INVALID_SLP : sl;
    }
    
    public void setQcField(int qc) {
        _qcField = (qc < 0) ? INVALID_QCFIELD : qc;
    }
    
    public void setWxString(String wx) {
        // _wxString keeps only the worst condition. The full parse stays in _weatherConditions.
        _weatherConditions = new WeatherConditionsStringImpl(wx);
        _wxString = _weatherConditions.getWorst();
    }
    
    public void addCloudCondition(StationCloudCondition condition) {
        // This does not clear the cached ceiling. Add all layers before the first getCeiling call,
        // or later layers are ignored.
        _cloudConditions.add(condition);
    }
    
    public void setPresTend(float pres) {
        _presTend = pres;
    }
    
    public void setMaxT(float max) {
        _maxT = max;
    }
    
    public void setMinT(float min) {
        _minT = min;
    }
    
    public void setMaxT24(float max) {
        _maxT24 = max;
    }
    
    public void setMinT24(float min) {
        _minT24 = min;
    }
    
    public void setPrecip(float pre) {
        _precip = (pre < 0) ? INVALID_PRECIP : pre;
    }
    
    public void setPcp3hr(float pcp) {
        _pcp3hr = (pcp < 0) ? INVALID_PRECIP : pcp;
    }
    
    public void setPcp6hr(float pcp) {
        _pcp6hr = (pcp < 0) ? INVALID_PRECIP : pcp;
    }
    
    public void setPcp24hr(float pcp) {
        _pcp24hr = (pcp < 0) ? INVALID_PRECIP : pcp;
    }
    
    public void setSnow(float s) {
        _snow = (s < 0) ? INVALID_SNOW : s;
    }
    
    public void setVertVis(float vv) {
        _vertVis = (vv < 0) ? INVALID_VERTVIS : vv;
    }
    
    public void setMetarType(String type) {
        _metarType = validateMetarType(type);
    }
    
    public void setRawOb(String raw) {
        // raw must be non-null, because it is trimmed here.
        _rawOb = raw.trim();
    }
    
    public void setCeiling(float c) {
        // A negative ceiling is stored as INVALID_CEILING but still counts as manually set.
        // getCeiling then returns -99 without looking at the clouds, and the flight category
        // becomes unknown.
        if (c < 0) {
            _ceiling = INVALID_CEILING;
            _ceilingManuallySet = true;
        }
        else {
            _ceiling = c;
            _ceilingManuallySet = true;
        }
    }
    
    public void setCeilingManuallySet(boolean manuallySet) {
        // Clearing this flag makes getCeiling compute from the clouds only if no computed value is
        // cached yet.
        _ceilingManuallySet = manuallySet;
    }
    
    
    
    // GET METHODS
    public Date getObservationTime() {
        return _time;
    }
    
    public Date getReportTime() {
        return _reportTime;
    }
    
    public Station getStation() {
        return _station;
    }
    
    public Float getDewPoint() {
        return _dewp;
    }
    
    public Float getVisibility() {
        return _visib;
    }
    
    public Float getAltimeter() {
        return _altim;
    }
    
    public float getSlp() {
        return _slp;
    }
    
    public int getQcField() {
        return _qcField;
    }
    
    public String getWxString() {
        return _wxString;
    }
    
    public float getPresTend() {
        return _presTend;
    }
    
    public float getMaxT() {
        return _maxT;
    }
    
    public float getMinT() {
        return _minT;
    }
    
    public float getMaxT24() {
        return _maxT24;
    }
    
    public float getMinT24() {
        return _minT24;
    }
    
    public float getPrecip() {
        return _precip;
    }
    
    public float getPcp3hr() {
        return _pcp3hr;
    }
    
    public float getPcp6hr() {
        return _pcp6hr;
    }
    
    public float getPcp24hr() {
        return _pcp24hr;
    }
    
    public float getSnow() {
        return _snow;
    }
    
    public float getVertVis() {
        return _vertVis;
    }
    
    public String getMetarTypeString() {
        return _metarType;
    }
    
    public String getRawText() {
        return _rawOb;
    }
    
    
    //for KeyedTemporalDataObject interface
    public Date getTime() {
        return getObservationTime();
    }
    
    public String getKey() {
        // The key is the station id, so metars from the same station share a key.
        return getStation().getStationId();
    }
    
    
    
    /**
     * Returns the ceiling, computing it from the cloud conditions on first use
     * unless it was set explicitly.
     *
     * @return the ceiling, INVALID_CEILING if there are no cloud conditions
     */
    public Float getCeiling() {
        // Check if the ceiling has been computed already
        if (_ceilingInvalid && !_ceilingManuallySet) {
            // A ceiling can not be determined if there are no cloud conditions
            if (!this.getCloudConditions().isEmpty()) {
                // The first deciding layer wins. The scan stops at CLR/SKC, or at the first
                // BKN/OVC that has a base. Example: FEW 2000, BKN 800, OVC 300 gives 800. SCT 1500
                // alone gives 70000. A BKN with no base followed by nothing else gives 70000.
                for (StationCloudCondition condition : this.getCloudConditions()) {
                    // Step 1.  If cloud layer group contains a CLR or SKC it is an "unlimited" 
                    // ceiling
                    if (condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.CLR
                            || condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.SKC) {
                        _ceiling = DEFAULT_UNLIMITED_CEILING;
                        break;
                    }
                    // Step 2.  If cloud layer group contains a BKN or OVC, it is ceilinged
                    else if (condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.OVC
                               || condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.BKN) {
                        // set ceiling to be the cloud base, if there is one
                        if (condition.getCloudBase() != null) {
                            // The base is truncated to whole feet, e.g. 1250.7 becomes 1250.
                            _ceiling = condition.getCloudBase().intValue();
                            break;
                        }
                        else {
                            // no cloud base: treat as unlimited and keep looking
                            _ceiling = DEFAULT_UNLIMITED_CEILING;
                        }
                    }
                    // Step 3. Any other coverage is treated as unlimited; keep looking
                    // for a ceilinged layer
                    else {
                        _ceiling = DEFAULT_UNLIMITED_CEILING;
                    }
                }
            }
            else {
                // no cloud conditions are defined in the metar
                _ceiling = INVALID_CEILING;
            }
            // The result is cached; later calls return it without rescanning.
            _ceilingInvalid = false;
        }
        return _ceiling;
    }
    
    /**
     * Returns a flight category int for a Metar.  In this java layer, we only
     * use ceiling (feet) and visibility (miles) to calculate a flight category.
     *
     * @return the int category for this point's classification
     */
    public int getFlightCategoryInt() {
        float ceiling = getCeiling();
        float visib = getVisibility();
        // check if we have enough information to make a category.  
        if (ceiling < 0 || visib < 0) {
            return this.UNKNOWN_FLIGHT_CATEGORY;
        }
        // Check for LIFR
        else if (ceiling < 500 
                 || visib < 1.0f ) {
            return this.LIFR;
        }
        // Check for IFR
        else if (ceiling < 1000 
                 || visib < 3.0f) {
            return this.IFR;
        }
        //Check for MVFR
        else if (ceiling <= 3000
                 || visib <= 5.0f) {
            return this.MVFR;
        }
        else {
            return this.VFR;
        }
    }
    
    public FlightCategory getFlightCategory(){
        // Any other value, including UNKNOWN_FLIGHT_CATEGORY (-1), maps to
        // FlightCategory.UNKNOWN_FLIGHT_CATEGORY.
        switch (getFlightCategoryInt())  {
        case LIFR: return FlightCategory.LIFR;
        case IFR: return FlightCategory.IFR;
        case MVFR: return FlightCategory.MVFR;
        case VFR: return FlightCategory.VFR;
        default: return FlightCategory.UNKNOWN_FLIGHT_CATEGORY;
        }
    }
    
    /**
     * Returns the worst cloud coverage for a set of clouds.
     *
     * @return The worst StationCloudCondition.CloudCoverageType (CloudCoverageType) 
     */
    public StationCloudCondition.CloudCoverageType getWorstCloudCoverage () {
        return StationCloudCondition.CloudCoverageType.getWorstCloudCoverage(this.getCloudConditions());
    }
    
    /**
     * Returns the index of the cloud coverage type in the Metar class array.
     * @return an int value representing the index of the cloud coverage type for this
     * Metar, -1 if the coverage type was not valid
     */
    private int getIndexOfCloudCoverage(String cvg) {
        String theCvg = cvg.trim().toUpperCase();
        for (int i = 0; i < CLOUDCVGTYPES.length; i++) {
            if (CLOUDCVGTYPES[i].equals(theCvg)) {
                return i;
            }
        }
        return -1;
    }
    
    // ============================================================
    // INTERFACE METHODS
    
    // POI interface
    public double getX() {
        return _station.getLongitude();
    }
    
    public double getY() {
        return _station.getLatitude();
    }
    
    public double getZ() {
        return _station.getElevation();
    }
    
    public Float getAltitude() {
        
        return _station.getAltitude();
    }
    
    public Unit getAltitudeUnit() {
        return _station.getAltitudeUnit();
    }
    
    /**
     * Returns true if this station report is from an automated station, false if it is a manned
     * station.  The determination is made from the automated bit (0x4) of the qc field.
     *
     * @return  true if an automated station, false for a manned station
     */
    public boolean isAuto() {
        // Check the automated bit of the qc field
        if (this.getQcField() >= 0 && (this.getQcField() & 0x4) == 0x4) {
            // Example: qc 6 (binary 110) has the bit set, so the report is automated. qc 3 (binary
            // 011) does not, so it is manned.
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * True if any layer is SKC or CAVOK. CLR does not count here, although getCeiling treats CLR
     * like SKC.
     */
    public boolean isManualClearSky () {
        // Check the tags for a SKC or CAVOK
        for (StationCloudCondition condition : this.getCloudConditions()) {
            if (condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.SKC
                || condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.CAVOK) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Validates that the given coverage type is one of type specified in the Metar 
     * class array CLOUDCVGTYPES[].  Returns the coverage type to be set as the 
     * cloud coverage type for the Metar if valid, empty string if invalid.
     *
     * @param coverage - The cloud coverage type to be validated
     * @return cloudCvg the string coverage type, empty string if the coverage was not valid
     */
    private String validateCloudCoverage(String coverage) {
        if (coverage != null && coverage.trim().length() > 0) {
            for (int i = 0; i < CLOUDCVGTYPES.length; i++) {
                String theString = coverage.trim().toUpperCase();
                if (CLOUDCVGTYPES[i].equals(theString)) {
                    return theString;
                }
            }
        }
        if (coverage != null && coverage.trim().length() > 0) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "The given cloud coverage type " + coverage 
                     + " is not valid in Metar.validateCloudCoverage.");
        }
        // The cloud types is not valid so return the invalid cloud coverage (empty string)
        return INVALID_CLDCVG;
    }
    
    /**
     * Validates the metar type of the metar observation, which can be 
     * <I>METAR</I>, <I>SPECI</I>, <I>TESTM</I>, or <I>TESTS</I>.
     * 
     * @param type - The metar type of the observation which can be <I>METAR</I>, 
     * <I>SPECI</I>, <I>TESTM</I>, or <I>TESTS</i>.  
     * @return the upper-cased metar type, empty string if the type was not valid
     */
    private String validateMetarType(String type) {
        // A null type gives the empty string. Matching trims and ignores case, so " speci " is
        // stored as "SPECI".
        if (type != null) {
            for (int i = 0; i < METARTYPES.length; i++) {
                String theString = type.trim().toUpperCase();
                if (METARTYPES[i].equals(theString)) {
                    return theString;
                }
            }
        }
        // The metar type is not valid so return the invalid metar type (empty string)
        return INVALID_METARTYPE;
    }
    
    public String toString() { 
        // Only the station id is printed; no observation values appear.
        StringBuffer buf = new StringBuffer(getStation().getStationId());
        return buf.toString();
    }    
    
    /**
     * Returns the latitude of the <I>Metar</I> object. 
     * 
     * @return float value of the latitude of the metar
     */
    public float getLatitude() {
        return getStation().getLatitude();
    }
    
    /**
     * Returns the longitude of the <I>Metar</I> object.  
     * 
     * @return float value of the longitude of the metar
     */  
    public float getLongitude() {
        return getStation().getLongitude();
    }
    
    
    public float getMaxTemperature() {
        throw new java.lang.UnsupportedOperationException();
    }
    
    public float getMinTemperature() {
        throw new java.lang.UnsupportedOperationException();
    }
    
    /**
     * _metarType holds one of METARTYPES, or stays empty until setMetarType receives a valid type;
     * an empty type gives null.
     */
    public MetarType getMetarType() {
        return INVALID_METARTYPE.equals(_metarType) ? null : MetarType.valueOf(_metarType);
    }
    
    public Float getTemperature() {
        return _temp;
    }
    
    public Float getRelativeHumidity() {
        return _rh;
    }
    
    public Float getWindDirection() {
        return _wdir;
    }
    
    public Float getWindSpeed() {
        return _wspd;
    }
    
    public Float getWindGust() {
        return _wgst;
    }
    
    
    public Float getPrecipitationRate() {
        throw new java.lang.UnsupportedOperationException();
    }
    
    public Float getLiquidAccumulation() {
        throw new java.lang.UnsupportedOperationException();
    }
    
    public Float getRunwayVisibility() {
        throw new java.lang.UnsupportedOperationException();
    }
    
    /**
     * This returns the live list, so changes made by callers also reach getCeiling if it has not
     * computed yet.
     */
    public List<StationCloudCondition> getCloudConditions() {
        return _cloudConditions;
    }
    
    public WeatherConditions getWeatherConditions() {
        return _weatherConditions;
    }
    
} // end class Metar
