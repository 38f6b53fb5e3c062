/*
 * Turns SPDB data chunks into station METAR objects. getData lets the superclass fetch raw chunks,
 * and convertChunksToMetars reads each chunk's bytes into a MetarReport. convertReportToMetar then
 * copies the report's fields into a SpdbMetar: it derives a missing dew point, can convert to
 * standard units, reads the minimum flags from embedded XML and decodes the weather bit field
 * through setWeatherTypes. Reports whose station label fails the check are dropped, so the list
 * can be shorter than the chunk list. makeValueObject wraps the finished list in a MetarsVO.
 */
package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationCloudConditionImpl;
import edu.lorvalix.rap.datatype.StationImpl;
import edu.lorvalix.rap.datatype.WeatherConditionsBooleanImpl;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.metar.MetarsRetriever;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.util.PhysicsLib;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.spdbFormats.MetarReport;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SpdbMetarRetriever extends SpdbRetrieverImpl implements MetarsRetriever
{
    private static Logger _log = Logger.getLogger(SpdbMetarRetriever.class.getName());
    /**
     * When false, values keep the units the report holds. When true, convertReportToMetar rounds
     * visibility, wind, gust, ceiling and cloud heights to whole standard units and converts
     * temperature and dew point to Fahrenheit. Each report reads this flag as it is converted, so
     * set it before retrieval.
     */
    private boolean _useStandardUnits = false;
    
    public SpdbMetarRetriever()
    {
        super();
    }
    
    public void setUseStandardUnits(boolean useStandardUnits)
    {
    	_useStandardUnits = useStandardUnits;
    }
    
    /**
     * Deep copies the instances variables of this instance of this class
     * into a new instance of this class.
     * 
     * @param copySettings additioanl info to assist with the copy
     * @return a copy of this instance
     * @throws Exception for any problems
     */
    public Object copy(CopySettings copySettings) throws Exception    
    {
        // The superclass copy is returned as it is; no field of this class is set on the clone
        // here.
        SpdbMetarRetriever clone = (SpdbMetarRetriever)super.copy(copySettings);
        
        return clone;
    }

    public List convertChunksToMetars(List chunks) throws IOException
    {
        // A null list is logged and answered with a new empty list rather than an exception, so
        // callers can always iterate the result.
        if (chunks == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,"Cannot convert null List of chunks in SpdbMetarRetriever.convertChunksToMetars()");
            return new ArrayList(); //return an empty List if there is no chunks to be converted.
        }
        
        // Sized to the chunk count, which is the most it can hold, since rejected reports are left
        // out.
        List reports = new ArrayList(chunks.size());
        CSerializableInputStream stream = null;
        Chunk curChunk;
        MetarReport curReport;
        Iterator iter = chunks.iterator();
        
        while (iter.hasNext())
        {
            curChunk = (Chunk)iter.next();
            stream = new CSerializableInputStream (new ByteArrayInputStream(curChunk.getData()));
            curReport = new MetarReport(stream);
            
            if (null != stream) 
            {
                // A failed close is only logged, so it does not stop the remaining chunks from
                // being converted.
                try 
                {
                    stream.close();
                }
                catch (IOException ioe)
                {
                    _log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe );
                }
            }
            
            Metar metar = convertReportToMetar(curReport);
            
            if (metar != null)
                reports.add(metar);
        }

        return reports; 
    }

    /**
     * Accepts only labels of exactly four characters whose first character is a letter or digit.
     * For example 'AB12' passes, while 'AB1' or ' B12' are logged and give null. The ternary keeps
     * charAt(0) from throwing on an empty label, which then fails the length test.
     */
    protected Metar convertReportToMetar(MetarReport report)
    {
        String metarName = report.getStationLabel();
        char firstLetter = metarName.length() > 0 ? metarName.charAt(0) : ' ';
        if (metarName.length() == 4 &&
                Character.isLetterOrDigit(firstLetter))
        {
            StationImpl station = new StationImpl(metarName);
            SpdbMetar metar     = new SpdbMetar(station);
            station.setElevation(report.getAltitude());
            station.setLatitude(report.getLatitude());
            station.setLongitude(report.getLongitude());
            metar.setDewPoint(report.getDewPoint());
            metar.setPrecipAccum(report.getLiquidAccum());
            metar.setPrecipStartTime(report.getAccumStartTime());
            metar.setPrecipRate(report.getPrecipRate());
            metar.setRawText(report.getRawText());
            
            // 262144 marks a missing value; derive the dew point from humidity when possible
            if(Math.round(metar.getDewPoint()) == SpdbUtils.DS_NAN_VALUE
                    && Math.round(report.getRelativeHumidity()) != SpdbUtils.DS_NAN_VALUE)
            {
                // The derived value uses the report's temperature, not a converted one. It is set
                // before the standard-unit block, so it is converted to Fahrenheit just like a
                // reported dew point.
                metar.setDewPoint((float) PhysicsLib.calcDewPoint(report.getTemperature(), report.getRelativeHumidity()));
            }
            
            metar.setPressure(report.getPressure());
            metar.setTemperature(report.getTemperature());
            metar.setRelativeHumidity(report.getRelativeHumidity());
            metar.setObservationTime(report.getTime());
            metar.setWindDirection(report.getWindDirection());
            metar.setVariableWindDirection(report.isWdirVariable());
            metar.setRunwayVisibility(report.getRunwayVisualRange());
            metar.setWxString(report.getWeatherString());
            setWeatherTypes(metar, report.getWeatherType());
            metar.setMessageId(report.getMessageId());    
            
            float visibility = report.getVisibility();
            float windspeed = report.getWindSpeed();
            float windgust = report.getWindGust();
            float ceiling = report.getCeiling();
            
            // Each converted value is rounded to a whole number. A 16 km visibility gives 9.94,
            // stored as 10; 5 m/s of wind gives 9.72, stored as 10 knots; a 1.2 km ceiling gives
            // 3937.008, stored as 3937 feet. Temperature is not rounded, so 20 C becomes 68 F.
            if(_useStandardUnits)
            {
	            visibility = Math.round(visibility *0.62137);	//km to miles
	            windspeed = Math.round(windspeed * 1.943844283);	//m/s to kts
	            windgust = Math.round(windgust * 1.943844283);
	            ceiling = Math.round(ceiling * 3280.84); //km to feet
            	metar.setTemperature(metar.getTemperature() * 1.8f + 32); //C to F
            	metar.setDewPoint(metar.getDewPoint() *1.8f + 32);        
            }

            // The raw report visibility is compared here, not the converted one. A report value of
            // exactly 9.999 is stored unchanged in either unit mode; in standard units it would
            // otherwise become 9.999 * 0.62137 = 6.21, rounded to 6.
            metar.setVisibility(report.getVisibility() == 9.999f ? 9.999f : visibility);
            metar.setWindSpeed(windspeed);
            metar.setWindGust(windgust);
            metar.setCeiling(ceiling);
            
			// The flags are found by a plain substring match on the exact tag text, and they are
			// only ever set to true. If the XML is null, empty or lacks the tag, they keep the
			// null default of SpdbMetar rather than false.
			String xml = report.getXML();
			if (xml != null && !xml.equals("")) 
			{
				if (xml.contains("<ceiling_is_minimum>true</ceiling_is_minimum>"))
				{
						metar.setIsInsignificantCeiling(true);
				}
				if (xml.contains("<visibility_is_minimum>true</visibility_is_minimum>"))
				{
						metar.setIsInsignificantVisibility(true);
				}
			}
				           
            List<StationCloudCondition> cloudConditions = new ArrayList<StationCloudCondition>();

            for (String wxtype:report.getCloudConditions().keySet())
            {	
	            Integer height;
	            // In standard units, a 0.9 km height gives 0.9 * 3280.8 = 2952.72, rounded to 2953
	            // feet. Otherwise intValue truncates, so the same 0.9 becomes 0.
	            if(_useStandardUnits) //convert to feet from km
	            {
	            	height = new Integer((int) Math.round(report.getCloudConditions().get(wxtype) * 3280.8));
	            }
	            else
	            {
	            	height = new Integer(report.getCloudConditions().get(wxtype).intValue());
	            }
            	StationCloudCondition condition = new StationCloudConditionImpl(StationCloudCondition.CloudCoverageType.parse(wxtype), height);
                cloudConditions.add(condition);
            }
            
            // When the map has no layers, the raw text is searched anywhere for the codes instead.
            // CLR is tested first, so text holding both CLR and SKC yields a single CLR entry.
            // That entry has no height, and if neither code appears the list stays empty.
            if(cloudConditions.size() == 0)
            {
            	if(report.getRawText().contains("CLR"))
            	{
                	cloudConditions.add(new StationCloudConditionImpl(StationCloudCondition.CloudCoverageType.parse("CLR"),null));	
            	}
            	else if(report.getRawText().contains("SKC"))
            	{
                	cloudConditions.add(new StationCloudConditionImpl(StationCloudCondition.CloudCoverageType.parse("SKC"),null));
            	}
            }
            
            metar.setCloudConditions(cloudConditions);
            
            metar.setRemarks(report.getRemarks());
            
            return metar;
        }
        else
        {
            // The rejected report is logged with this retriever's id and answered with null, which
            // convertChunksToMetars drops.
            _log.log(RapLogLevel.DVLPR_WARNING,getId()+": invalid station name '" +report.getStationLabel()+"'.  Discarding");
        }
        
        return null;        
    }
    
    protected List getData(Map constraints, GetMsg request, DsUrl url, String stationName) 
    throws IOException, DsUrlInvalidException
    {
        // The superclass returns raw chunks. They are replaced here by converted metars, so
        // callers of this override receive Metar objects, not chunks.
        List chunks = super.getData(constraints, request, url, stationName);
        List metars = convertChunksToMetars(chunks);
        
        return metars;
    }
    
    /**
     * Factory method to make new ValueObjects to contain the data retrieved 
     * by this Retriever. Must be implemented by subclasses.
     * 
     * @param desc the DataDesc describing the data being loaded.
     * @param reports the data to be wrapped up.
     */
    protected ValueObject makeValueObject(DataDesc desc, List reports) 
    {
        MetarsVO vo = new MetarsVO(desc, reports);
        
        return vo;
    }
    
    /**
     * Each bit of wxInt sets one boolean, tested with a bitwise AND. For example, 0x409 sets
     * liquid precipitation (1), fog (8) and thunderstorm (0x400) and clears every other flag. The
     * last mask, 0x80000000, is the int sign bit, so it is true exactly when wxInt is negative. A
     * new conditions object is built on every call and handed to the metar.
     */
    protected static void setWeatherTypes(SpdbMetar metar, int wxInt)
    {
        WeatherConditionsBooleanImpl wxCond = new WeatherConditionsBooleanImpl();
        
        wxCond.setLiquidPrecipitation((wxInt & 1) != 0);
        wxCond.setFrozenPrecipitation((wxInt & 2) != 0);
        wxCond.setUnknownPrecipitation((wxInt & 4) != 0);
        wxCond.setFog((wxInt & 8) != 0);
        wxCond.setDustStorm((wxInt & 0x10) != 0);
        wxCond.setFreezingFog((wxInt & 0x20) != 0);
        wxCond.setMist((wxInt & 0x40) != 0);
        wxCond.setHaze((wxInt & 0x80) != 0);
        wxCond.setSquall((wxInt & 0x100) != 0);
        wxCond.setFunnelCloud((wxInt & 0x200) != 0);
        wxCond.setThunderstorm((wxInt & 0x400) != 0);
        wxCond.setHail((wxInt & 0x800) != 0);
        wxCond.setSmallHail((wxInt & 0x1000) != 0);
        wxCond.setFreezingRain((wxInt & 0x2000) != 0);
        wxCond.setVolcanicAsh((wxInt & 0x4000) != 0);
        wxCond.setClearSky((wxInt & 0x8000) != 0);
        wxCond.setScatteredClouds((wxInt & 0x10000) != 0);
        wxCond.setBrokenClouds((wxInt & 0x20000) != 0);
        wxCond.setOvercast((wxInt & 0x40000) != 0);
        wxCond.setIcePellets((wxInt & 0x100000) != 0);
        wxCond.setBlowingSnow((wxInt & 0x200000) != 0);
        wxCond.setFreezingDrizzle((wxInt & 0x400000) != 0);
        wxCond.setDrizzle((wxInt & 0x800000) != 0);
        wxCond.setLightRain((wxInt & 0x1000000) != 0);
        wxCond.setHeavyRain((wxInt & 0x2000000) != 0);
        wxCond.setLightSnow((wxInt & 0x4000000) != 0);
        wxCond.setHeavySnow((wxInt & 0x8000000) != 0);
        wxCond.setHeavyThunderstorm((wxInt & 0x10000000) != 0);
        wxCond.setLightFreezingRain((wxInt & 0x20000000) != 0);
        wxCond.setHeavyFreezingRain((wxInt & 0x40000000) != 0);
        wxCond.setSnowGrains((wxInt & 0x80000000) != 0);
        
        metar.setWeatherConditions(wxCond);
    }
}
