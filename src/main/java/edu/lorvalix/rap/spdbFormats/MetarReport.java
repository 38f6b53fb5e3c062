/*
 * Decodes a METAR weather observation: a fixed sequence of numeric fields stored through the
 * parent report's setters, a fixed-width weather string and station label, and then all remaining
 * bytes as XML text. Several accessors return the text between an element's opening and closing
 * tags in that XML. Once the XML is set, the constructor calls parseCloudConditions, which pairs
 * each wx_type text with a sky_obsc altitude in kilometres and stores the pairs in a map.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.StringUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MetarReport extends SensorReport
{
    /**
     * Byte width of the weather string field in the record.
     */
    public static final int WEATHER_STRING_LEN = 12;
    public static final String WDIR_VARIABLE_ELEM_NAME = "wdirn_variable";
    public static final String METAR_TEXT_ELEM_NAME = "metar_text";
    public static final String METAR_REMARKS_ELEM_NAME = "metar_remarks";
    public static final String METAR_WX_ELEM_NAME = "metar_wx";
    
    protected String _weatherString;
    private String _xml;
    
    private Map<String, Double> _cloudConditions = new HashMap<String, Double>(); //key: wx condition, value: altitude (km)
    
    /**
     * The XML stays null here, and the cloud condition map stays empty.
     */
    public MetarReport()
    {
        super();
        setWeatherString("");
    }
    
    /**
     * The reads must follow the record layout exactly, since each setter takes the next bytes of
     * the stream.
     */
    public MetarReport (CSerializableInputStream stream) throws IOException
    {
        setMessageId        (stream.readInt());
        setTime             (stream.readUnixDate());
        setAccumStartTime   (stream.readUnixDate());
        setWeatherType      (stream.readInt());
        setLatitude         (stream.readFloat());
        setLongitude        (stream.readFloat());
        setAltitude         (stream.readFloat());
        setTemperature      (stream.readFloat());
        setDewPoint         (stream.readFloat());
        setRelativeHumidity (stream.readFloat());
        setWindSpeed        (stream.readFloat());
        setWindDirection    (stream.readFloat());
        setWindGust         (stream.readFloat());
        setPressure         (stream.readFloat());
        setLiquidAccum      (stream.readFloat());
        setPrecipRate       (stream.readFloat());
        setVisibility       (stream.readFloat());
        setRunwayVisualRange(stream.readFloat());
        setCeiling          (stream.readFloat());
        setWeatherString    (stream.readString(WEATHER_STRING_LEN));
        setStationLabel     (stream.readString(STATION_LABEL_LEN));
        // The XML has no length field and takes every byte still available, so it must be the last
        // part of the record.
        int bytesLeft = stream.available();
        setXML              (stream.readString(bytesLeft));
        
        // Has to run after setXML because it tokenizes _xml.
        parseCloudConditions();
    }
    
    @Override
    public void print (PrintStream stream)
    {
        super.print(stream);
        
        stream.println();
        stream.println("METAR information:");
        stream.println("   weather string = " + _weatherString);
        stream.println();
        stream.println("XML = " + _xml);
    }
    
    // field accessors
    public void setWeatherString( String weather_string ) { _weatherString = weather_string; }
    public String getWeatherString() { return _weatherString; }
    public void setXML(String xml) { _xml = xml; }
    public String getXML() { return _xml; }
    
    /**
     * True only when the element text, trimmed, equals "true" ignoring case.
     */
    public boolean isWdirVariable()
    {
        String start = "<" + WDIR_VARIABLE_ELEM_NAME + ">";
        String end = "</" + WDIR_VARIABLE_ELEM_NAME + ">";
        String contents = StringUtils.contents(_xml, start, end);
        
        return contents.trim().equalsIgnoreCase("true");
    }
    
    public String getRemarks()
    {
        String start = "<" + METAR_REMARKS_ELEM_NAME + ">";
        String end = "</" + METAR_REMARKS_ELEM_NAME + ">";
        return StringUtils.contents(_xml, start, end);
    }

    public String getRawText()
    {
        String start = "<" + METAR_TEXT_ELEM_NAME + ">";
        String end = "</" + METAR_TEXT_ELEM_NAME + ">";
        return StringUtils.contents(_xml, start, end);
    }

    public String getFullWeatherString()
    {
        String start = "<" + METAR_WX_ELEM_NAME + ">";
        String end = "</" + METAR_WX_ELEM_NAME + ">";
        return StringUtils.contents(_xml, start, end);
    }
    
    /**
     * Tokenizes on whitespace, so it expects "<sky_obsc" as its own token followed by an
     * altitude_km attribute token, and each wx_type element written without inner spaces. A token
     * such as altitude_km="0.9"> gives a height of 0.9.
     */
    protected void parseCloudConditions()
    {
        Map<String, Double> cloudConditions = new HashMap<String, Double>();
        List<String> conditions = new ArrayList<String>();
        List<Double> heights = new ArrayList<Double>();
        
        StringTokenizer tok = new StringTokenizer(_xml);
        while(tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            
            // get cloud cover and height
            if(token.equals("<sky_obsc") && tok.hasMoreTokens())
            {
                token = tok.nextToken();
                
                if(token.startsWith("altitude_km"))
                {
                    String altStr = StringUtils.contents(token, "altitude_km=\"", "\">");
                    try
                    {
                        heights.add(Double.parseDouble(altStr));
                    }
                    catch (NumberFormatException nfe)
                    {
                        // keep a placeholder so the heights stay paired with their conditions
                        heights.add(Double.NaN);
                    }
                }
            }
            
            if(token.startsWith("<wx_type>"))
            {
                String wxStr = StringUtils.contents(token, "<wx_type>", "</wx_type>");
                conditions.add(wxStr);
            }
        }
    
        // combine cloud conditions and heights
        int diff = conditions.size() - heights.size();
        // Heights are matched to the last conditions in the list; with 3 conditions and 2 heights,
        // diff is 1, so heights 0 and 1 go with conditions 1 and 2, and condition 0 gets none.
        // When there are more heights than conditions, nothing is paired.
        if(diff >= 0)
        {
            for(int i=heights.size()-1; i>=0; i--)
            {
                // a placeholder height only keeps the pairing; its condition is left out
                if(!heights.get(i).isNaN())
                {
                    // The loop runs from last to first, so if two heights share a condition name,
                    // the earlier pair overwrites the later one.
                    cloudConditions.put(conditions.get(i + diff), heights.get(i));
                }
            }
        }
        
        // Swaps in the new map whole, so a later call never mixes in pairs from earlier XML.
        _cloudConditions = cloudConditions;
    }
    
    public Map<String, Double> getCloudConditions()
    {
        return _cloudConditions;
    }
}
