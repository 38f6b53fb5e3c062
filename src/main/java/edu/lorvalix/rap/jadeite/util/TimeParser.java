/*
 * Converts text into time values: unit-suffixed durations such as "10days", signed relative
 * offsets or "now", and UTC timestamps with an optional trailing lead time in seconds. Durations
 * are split by StringUtils.findLastDigit into a long value and a unit name mapped to
 * VariableUnitTime unit codes, and relative offsets reuse that path before negating. The same unit
 * table drives the reverse mapping used to format relative times for display.
 */
package edu.lorvalix.rap.jadeite.util;

import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteTime;
import edu.lorvalix.rap.util118.StringUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimeParser {
    /**
     * Several names share one code (for example "sec" and "secs"), so mapping a code back to a
     * name is not one-to-one.
     */
    private final static Map<String, Integer> _timeUnitsMap =
        new HashMap<String, Integer>();
    
    public final static String NOW_STRING = "now";
    
    // Values are VariableUnitTime unit codes
    static {
        _timeUnitsMap.put("ms", VariableUnitTime.MS_UNITS);
        _timeUnitsMap.put("sec", VariableUnitTime.SECONDS_UNITS);
        _timeUnitsMap.put("secs", VariableUnitTime.SECONDS_UNITS);
        _timeUnitsMap.put("min", VariableUnitTime.MINUTES_UNITS);
        _timeUnitsMap.put("mins", VariableUnitTime.MINUTES_UNITS);
        _timeUnitsMap.put("hr", VariableUnitTime.HOURS_UNITS);
        _timeUnitsMap.put("hrs", VariableUnitTime.HOURS_UNITS);
        _timeUnitsMap.put("day", VariableUnitTime.DAYS_UNITS);
        _timeUnitsMap.put("days", VariableUnitTime.DAYS_UNITS);
    }
    
    public static VariableUnitTime parseTime(String text) throws HandlerException {
        
        // Get the number of the string:
        int digitIndex = StringUtils.findLastDigit(text);
            
        // Unlike MeasureParser, the unit is not lowercased, so "10MIN" is rejected.
        String units = text.substring(digitIndex, text.length());
        String value = text.substring(0, digitIndex);
        
        // The unit is checked before the value, so text with an unknown unit reports the unit
        // error even when the value is also bad.
        Integer vutUnits = getVariableUnitTimeUnits(units);
        
        if(vutUnits == null) {
            throw new HandlerException("'" + units + "' is not a valid time unit.  Full time text: '" + text + "'");
        }
        
        // This catches text such as "min" with no value; a non-integer value such as "1.5min"
        // raises NumberFormatException from Long.parseLong instead.
        if(value == null ||  value.equals(""))
            throw new HandlerException("'" + value + "' is not a valid time value.  Full time text: '" + text + "'");
            
        return new VariableUnitTime(Long.parseLong(value), vutUnits.intValue());
    }
    
    /**
     * Parses relative times.  Relative times must have a unit part:
     *    +15min, -2days, now
     *
     * @param text String to parse
     */ 
    public static VariableUnitTime parseRelativeTime(String text)
        throws HandlerException {
        
        // The match with "now" is exact and case-sensitive; any other text needs a leading sign.
        if(text.equals(NOW_STRING))
            return new VariableUnitTime(0L, VariableUnitTime.MS_UNITS);
        
        // Empty text throws StringIndexOutOfBoundsException here instead of HandlerException.
        char posNeg = text.charAt(0);
        
        if(posNeg != '+' && posNeg != '-')
            throw new HandlerException("Relative time '" + text + "' must start with either '-' or '+'");
        
        boolean negative = (posNeg == '-');
        
        // The text after the sign is parsed as a plain duration, so "-2days" parses "2days",
        // converts it to milliseconds and then negates it.
        String subText = text.substring(1, text.length());
        
        long timeMs = parseTime(subText).getMillisecondsValue();
        
        if(negative)
            timeMs *= -1;
        
        return new VariableUnitTime(timeMs, VariableUnitTime.MS_UNITS);
    }
    
    private static Integer getVariableUnitTimeUnits(String unitStr) {
        return _timeUnitsMap.get(unitStr);
    }
    
    public static JadeiteTime parseValidOrGenTime(String timeStr) throws HandlerException {
        
        // This sets the JVM-wide default time zone to UTC, so the formatters below read the
        // timestamp as UTC and every later default-zone formatting in the process is affected too.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        
        SimpleDateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        
        // Parsing with a ParsePosition returns null instead of throwing, and it stops after the
        // literal 'Z', so any trailing lead time is ignored here.
        Date date = formatter.parse(timeStr ,new ParsePosition(0));
        
        // Falls back to the format without milliseconds, as in "2012-08-14T15:00:00Z".
        if(date == null) {
            formatter =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            date = formatter.parse(timeStr ,new ParsePosition(0));
        }            
        if(date == null)
            throw new HandlerException("Could not parse time string '" + timeStr + "'");
        
        Long leadSecs = null;
        
        // Splitting on 'Z' leaves the date in the first token and the lead time, if any, in the
        // second; "2012-08-14T15:00:00Z+1500" gives "+1500", which becomes 1500 lead seconds.
        StringTokenizer tok = new StringTokenizer(timeStr, "Z");
        String leadStr = null;
        tok.nextToken();
        if (tok.hasMoreTokens()){
            leadStr = tok.nextToken();
        }
        if (leadStr != null){   
            try {
                //looking to see if there is a '+' sign in the lead time.  If so, need to trim it off.
                if(leadStr.startsWith("+")){
                    // A leading sign is stripped; a "-" is kept, so "Z-30" parses as -30 lead
                    // seconds.
                    leadStr = leadStr.replace("+", "");
                }
                leadSecs = Long.parseLong(leadStr);
            } catch (Exception e){
                throw new HandlerException("Could not parse time string '" + timeStr + "'");
            }
        }
        
        // A timestamp that ends at 'Z' has no second token, so it produces a JadeiteTime with no
        // lead time.
        if(leadSecs == null) {
            return new JadeiteTime(date);
        } else {
            return new JadeiteTime(date, leadSecs.longValue());
        }
    }

    
    public static String getTimeUnits(int units) {
        // When several names share the code, which one is returned depends on HashMap iteration
        // order; an unknown code returns null.
        for(String key : _timeUnitsMap.keySet()) {
            int value = _timeUnitsMap.get(key).intValue();
            if(value == units)
                return key;
        }
        return null;
    }
    
    /**
     * Returns a time String appropriate for displaying relative time in an application.
     */
    public static String getRelativeTimeString(VariableUnitTime time) {
        
        // Any zero value prints as "now", whatever its unit.
        if(time.getValue() == 0)
            return NOW_STRING;
        
        // Normalization runs on the new instance vtime, not on the argument passed in.
        VariableUnitTime vtime = new VariableUnitTime(time);
        
        vtime.normalize();
        
        // The value and the unit name are joined with no space, giving text in the same shape
        // parseTime reads, for example "15" and a minutes code give "15min" or "15mins".
        return vtime.getValue() + getTimeUnits(vtime.getUnits());
    }
    
    /**
     * Demonstrates parsing a duration, a relative offset and a timestamp with a lead time, and
     * prints the results.
     */
    public static void main (String [] args) throws Exception{
        String text = "10days";
        
        VariableUnitTime time = TimeParser.parseTime(text);
        
        System.out.println(time.getValue() + " " + time.getUnitsName());
        
        text= "+243ms";
        
        System.out.println(TimeParser.parseRelativeTime(text));
        
        text = "2012-08-14T15:00:00Z+1500";
        
        
        JadeiteTime jadeiteTime = TimeParser.parseValidOrGenTime(text);
        
        SimpleDateFormat formatter = 
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        System.out.println(" Got: " + formatter.format(jadeiteTime.getDate()) + ",  lead " + jadeiteTime.getLeadSecs());

    }    
}
