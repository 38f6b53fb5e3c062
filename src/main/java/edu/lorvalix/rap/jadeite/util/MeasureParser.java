/*
 * Parses text made of a numeric value followed by a unit suffix, such as "100ft", into a Measure.
 * The index from StringUtils.findLastDigit splits the text into the value before it and the unit
 * from it on. The unit is lowercased and looked up in one of two static tables, and the value goes
 * through Double.parseDouble. The height table is the distance table plus "fl".
 */
package edu.lorvalix.rap.jadeite.util;

import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.util.data.Measure;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util118.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MeasureParser {
    
    /**
     * Lookup keys must be lowercase, because callers lowercase the parsed suffix before looking it
     * up.
     */
    private final static Map<String, Unit> _distanceUnitsMap =
        new HashMap<String, Unit>();
   
    static {
        _distanceUnitsMap.put("km", Unit.KILOMETERS_UNIT);
        _distanceUnitsMap.put("m", new Unit(AtomicUnit.METER));
        _distanceUnitsMap.put("ft", Unit.FEET_UNIT);
    }
    
    private final static Map<String, Unit> _heightsUnitsMap =
        new HashMap<String, Unit>();
   
    static {
        _heightsUnitsMap.put("km", Unit.KILOMETERS_UNIT);
        _heightsUnitsMap.put("m", new Unit(AtomicUnit.METER));
        _heightsUnitsMap.put("ft", Unit.FEET_UNIT);
        _heightsUnitsMap.put("fl", Unit.FLIGHT_LEVEL_UNIT);
    }
    
    /**
     * Parses a String representing a Measure containing an horizontal distance
     *
     * @param distanceStr Example: 100ft  
     */
    public static Measure parseDistance(String distanceStr) throws HandlerException {
        
        // Get the number of the string:
        int digitIndex = StringUtils.findLastDigit(distanceStr);
            
        // If the split index is 3 for "100ft", the value is "100" and the unit is "ft".
        String unitsStr = distanceStr.substring(digitIndex, distanceStr.length());
        String valueStr = distanceStr.substring(0, digitIndex);
        
        // Lookup is case-insensitive, so "100KM" maps to kilometers.
        Unit unit = _distanceUnitsMap.get(unitsStr.toLowerCase());
        
        if(unit == null) {
            // The valid unit list in the message follows HashMap key order, not insertion order.
            String validUnitsStr = StringUtils.toDelimitedString(_distanceUnitsMap.keySet(), ", ");
            
            throw new HandlerException(
                "'" + unitsStr + "' is not a valid unit.  Valid distance units are: " +
                validUnitsStr + ".  Full text: '" + distanceStr + "'");
        }
        
        // An empty or non-numeric value raises NumberFormatException here rather than
        // HandlerException.
        Double value = Double.parseDouble(valueStr);
                
        return new Measure(value, unit);
    }
    
    /**
     * Parses a String representing a Measure containing a height
     *
     * @param heightStr Example: 100ft  
     */
    public static Measure parseHeight(String heightStr) throws HandlerException {
        
        // Get the number of the string:
        int digitIndex = StringUtils.findLastDigit(heightStr);
            
        String unitsStr = heightStr.substring(digitIndex, heightStr.length());
        String valueStr = heightStr.substring(0, digitIndex);
        
        // Same split and lookup as parseDistance, but "fl" is also accepted.
        Unit unit = _heightsUnitsMap.get(unitsStr.toLowerCase());
        
        if(unit == null) {
            String validUnitsStr = StringUtils.toDelimitedString(_heightsUnitsMap.keySet(), ", ");
            
            throw new HandlerException(
                "'" + unitsStr + "' is not a valid unit.  Valid height units are: " +
                validUnitsStr + ".  Full text: '" + heightStr + "'");
        }
        
        Double value = Double.parseDouble(valueStr);
                
        return new Measure(value, unit);
    }

}
