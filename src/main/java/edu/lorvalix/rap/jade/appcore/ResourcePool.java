package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 *  A pool of generic resources.  Used to manage localizable messages.
 *  This class currently maintains a static set of key/value pairs.
 */
public class ResourcePool {

    private static final Logger _log = 
        Logger.getLogger(ResourcePool.class.getName());

    /**
     * Maps the message key constants below to their display text.
     */
    private Map _keyValueMap = new HashMap();
    
    /**
     * These keys are public and not final. They are read as map keys in the constructor, so
     * reassigning one afterwards makes later lookups miss and fall back to KEY_NA.
     */
    public static String LOADING = "LOADING";
    public static String DATA_LOADED_AT = "DATA_LOADED_AT";
    public static String FIELD_NF = "FIELD_NF";  // field not found
    public static String FILE_NF = "FILE_NF"; // file not found
    public static String GENERAL = "GENERAL";
    public static String GENERATED_AT = "GENERATED_AT";
    public static String INTERNAL_ERROR = "INTERNAL_ERROR";
    public static String NOT_LOADED = "NOT_LOADED";
    public static String SERVER_NA  = "SERVER_NA";
    public static String SERVER_TIME_OUT  = "SERVER_TIME_OUT";
    public static String SERVER_REPLY_ERROR = "SERVER_REPLY_ERROR";
    public static String NO_DATA_SETS_FOUND = "NO_DATA_SETS_FOUND";
    public static String NO_DATA_AVAIL = "NO_DATA_AVAIL";
    public static String STATIC_DATA = "STATIC_DATA";
    public static String VALID_AT = "VALID_AT";
    public static String EXPIRE_AT = "EXPIRE_AT";
    public static String KEY_NA = "KEY_NA";
    /**
     * Unlike the others, this constant is final, and its key text differs from its field name.
     */
    public static final String ALL_DATA_MISSING_VALUES = "ALL_DATA_MISSING";
    
    /**
     * Sole constructor
     */
    public ResourcePool() {
        
        // Add all text messages (user strings) to the string bundle.
        
        _keyValueMap.put(KEY_NA, "");
        _keyValueMap.put(LOADING, "Loading data...");
        _keyValueMap.put(DATA_LOADED_AT, "Data loaded at");
        _keyValueMap.put(FIELD_NF, "Field not found");
        _keyValueMap.put(FILE_NF, "File not found");
        _keyValueMap.put(GENERAL, "");
        _keyValueMap.put(GENERATED_AT, "Generated at");
        _keyValueMap.put(INTERNAL_ERROR, "Internal error");
        _keyValueMap.put(NOT_LOADED, "Could not load");
        _keyValueMap.put(SERVER_NA, "Server Not Available");
        _keyValueMap.put(SERVER_TIME_OUT, "Server timed out");
        _keyValueMap.put(SERVER_REPLY_ERROR, "Server Reply Error");
        _keyValueMap.put(NO_DATA_SETS_FOUND, "No Data Sets Found");
        _keyValueMap.put(NO_DATA_AVAIL, 
            "No data available for current configuration or " +
            "settings (data location, altitude, or time range)");
        _keyValueMap.put(ALL_DATA_MISSING_VALUES, 
            "All data are missing values with current settings (time, altitude, etc.)");
        _keyValueMap.put(STATIC_DATA, "Static Data");
        _keyValueMap.put(VALID_AT, "Data valid at");
        _keyValueMap.put(EXPIRE_AT, "Data expire at");
    }
    
    /**
     * Gets value for specified resource key
     * @param resourceKey - the particular resource the caller wants
     * @return The value corresponding to the specified resource key.  If
     *  no such resource exists an empty string is returned.
     */
    public String getString(String resourceKey) {
        String ret = "";
        // An unknown or null key falls back to the KEY_NA entry. While that entry is present, this
        // method returns its text instead of null.
        String key = KEY_NA;
        if (_keyValueMap.containsKey(resourceKey)) {
            key = resourceKey;
        }
        ret = (String) _keyValueMap.get(key);
        return ret;
    }
    
    
    /**
     * Gets value for specified resource key for registered JAM
     * @param jamID - the ID of the JAM whose resource pool we want
     * @param resourceKey - the particular resource the caller wants
     * @return The value corresponding to the specified resource key.  If
     *  no such resource exists an empty string is returned.
     */
    public static String getString(String jamID, String resourceKey) {
        // This default is returned when the lookup fails.
        String ret = "";
        try {
            // Any exception in this chain is logged, and the default is returned instead.
            ret = JAMLocator.getJAMLocator().getJAM(jamID)
                .getResourcePool().getString(resourceKey);
        } catch (Exception e) {   
            _log.log(RapLogLevel.DVLPR_WARNING,
                "ResourceBundle.getString: No resource found for" 
                + " jamID " + jamID + " and resource key " + 
                resourceKey);
        }
        return ret;
    }
}
