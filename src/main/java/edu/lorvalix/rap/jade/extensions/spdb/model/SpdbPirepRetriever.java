/*
 * Turns SPDB data chunks into pilot report objects. getData lets the superclass fetch raw chunks,
 * and convertChunksToPireps reads each chunk into an SPDB-format Pirep. convertReportToPirep
 * copies that report's fields into a PirepImpl and maps the numeric sky, icing and turbulence
 * indices to condition objects, scaling flight-level heights by 100. makeValueObject wraps the
 * resulting list in a PirepsVO.
 */
package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.datatype.IcingCondition;
import edu.lorvalix.rap.datatype.IcingConditionImpl;
import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.datatype.PirepImpl;
import edu.lorvalix.rap.datatype.PirepSkyCondition;
import edu.lorvalix.rap.datatype.PirepSkyConditionImpl;
import edu.lorvalix.rap.datatype.TurbulenceCondition;
import edu.lorvalix.rap.datatype.TurbulenceConditionImpl;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.pirep.PirepsRetriever;
import edu.lorvalix.rap.jade.model.pirep.PirepsVO;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements the data retrieval capabilities for the SPDB Pirep Retriever.
 */
public class SpdbPirepRetriever extends SpdbRetrieverImpl implements PirepsRetriever
{
    private static Logger _log = Logger.getLogger(SpdbPirepRetriever.class.getName());
        
    public SpdbPirepRetriever()
    {
        super();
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
        // The superclass copy is all that is made, since this class has no instance fields of its
        // own.
        Object clone = super.copy(copySettings);
        
        return clone;
    }
    
    public List convertChunksToPireps(List chunks) throws IOException
    {
        // A null list is logged and answered with a new empty list, so callers can always iterate
        // the result.
        if (chunks == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot convert null List of chunks in SpdbPirepRetriever.convertChunksToPireps()");
            return new ArrayList(); //return an empty List if there is no chunks to be converted.
        }
        
        List reports = new ArrayList(chunks.size());
        CSerializableInputStream stream;
        Chunk curChunk;
        edu.lorvalix.rap.spdbFormats.Pirep curReport;
        
        for (Object aChunk : chunks) 
        {
            curChunk = (Chunk) aChunk;
            
            // An IOException while reading, parsing or closing one chunk skips only that chunk. It
            // is logged and the loop goes on, so the result may be shorter than the input.
            try
            {
                stream = new CSerializableInputStream(new ByteArrayInputStream(curChunk.getData()));
                curReport = new edu.lorvalix.rap.spdbFormats.Pirep(stream);
                stream.close();
                Pirep pirep = convertReportToPirep(curReport);
                if (pirep != null) 
                    reports.add(pirep);
            }
            catch (IOException ioe)
            {
                _log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe);
            }
        }
        
        return reports; 
    }

    /**
     * Always builds a new PirepImpl and never returns null. Visibility, wind direction and wind
     * speed are cast to int, which truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0. The
     * weather string is left null.
     */
    protected Pirep convertReportToPirep(edu.lorvalix.rap.spdbFormats.Pirep pirep)
    {
        PirepImpl pirepNew = new PirepImpl();
        pirepNew.setAircraft(pirep.getCallsign());
        pirepNew.setAltitude(pirep.getAltitudeFeet());
        pirepNew.setLat(pirep.getLat());
        pirepNew.setLon(pirep.getLon());
        pirepNew.setObsTime(pirep.getTime());
        pirepNew.setRawText(pirep.getText());
        pirepNew.setTemp(pirep.getTemp());
        pirepNew.setVisibility((int)pirep.getVisibility());
        pirepNew.setWindDir((int)pirep.getWindDirection());
        pirepNew.setWindSpeed((int)pirep.getWindSpeed());
        pirepNew.setWxString(null);
        
        // Any sky index outside -9 to 4 is logged and, like -9, adds no sky condition; 0 to 4 each
        // map to one coverage type.
        PirepSkyConditionImpl skyCond = new PirepSkyConditionImpl();

        // -9 is the SPDB missing value
        switch (pirep.getSkyIndex())
        {
            case -9:
                skyCond = null;
                break;
            case 0:
                skyCond.setSkyCoverage(PirepSkyCondition.SkyConditionType.CLEAR);
                break;
            case 1:
                skyCond.setSkyCoverage(PirepSkyCondition.SkyConditionType.SCT);
                break;
            case 2:
                skyCond.setSkyCoverage(PirepSkyCondition.SkyConditionType.BKN);
                break;
            case 3:
                skyCond.setSkyCoverage(PirepSkyCondition.SkyConditionType.OVC);
                break;
            case 4:
                skyCond.setSkyCoverage(PirepSkyCondition.SkyConditionType.OVX);
                break;
            default:
                _log.warning(getId() + ": could not map SPDB Pirep sky condition type");
                skyCond = null;
        }
        
        if(null != skyCond)
        {
            // Base and top flight levels are multiplied by 100, so a base of 35 and a top of 80
            // give 3500 and 8000.
            skyCond.setCloudBase(pirep.getSkyBaseFL() * 100);
            skyCond.setCloudTop(pirep.getSkyTopFL() * 100);
            pirepNew.getPirepSkyConditions().add(skyCond);
        }
        
        IcingConditionImpl icgCond = new IcingConditionImpl();
        
        // -9 and 0 add no icing condition. 2 to 4 set only an intensity, with no type. Index 1 is
        // not listed, so it falls to default and no icing condition is added.
        switch (pirep.getIcingIndex())
        {
            case -9:
            case 0:
                icgCond = null;
                break;
            case 2:
                icgCond.setIcingIntensity(IcingCondition.IcingIntensity.LIGHT);
                break;
            case 3:
                icgCond.setIcingIntensity(IcingCondition.IcingIntensity.MODERATE);
                break;
            case 4:
                icgCond.setIcingIntensity(IcingCondition.IcingIntensity.SEVERE);
                break;
            default:
                _log.warning(getId() + ": could not map SPDB Pirep icing type");
                icgCond = null;                
        }
        
        if(null != icgCond)
        {
            // At most one icing condition is added per report, and it carries only an intensity.
            pirepNew.getIcingConditions().add(icgCond);
        }
        
        // Unlike sky and icing, a missing index of -9 still yields a condition, because -9 and 0
        // both map to NEG. Indices other than -9 and 0 to 7 are logged and add no turbulence
        // condition.
        TurbulenceConditionImpl turbCond = new TurbulenceConditionImpl();
        
        switch (pirep.getTurbIndex())
        {
            case -9:
            case 0:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.NEG);
                break;            
            case 1:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.SMTH_LGT);
                break;
            case 2:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.LGT);
                break;
            case 3:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.LGT_MOD);
                break;
            case 4:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.MOD);
                break;
            case 5:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.MOD_SEV);
                break;
            case 6:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.SEV);
                break;
            case 7:
                turbCond.setTurbulenceIntensity(TurbulenceCondition.TurbulenceIntensity.SEV_EXTM);
                break;
            default:
                _log.warning(getId() + ": could not map SPDB Pirep turb condition type");
                turbCond = null;
        }
        
        if(null != turbCond)
        {
            // For example, index 4 with base FL 120 and top FL 180 gives one MOD condition from
            // 12000 to 18000. With index -9, the NEG condition still gets its base and top scaled
            // from the report.
            turbCond.setTurbulenceBase(pirep.getTurbulenceBaseFL() * 100);
            turbCond.setTurbulenceTop(pirep.getTurbulenceTopFL() * 100);
            pirepNew.getTurbulenceConditions().add(turbCond);
        }
        
        // The type is set to PIREP for every converted report, whatever the source data held.
        pirepNew.setType(Pirep.PirepType.PIREP);
        
        return pirepNew;
    }
    
    protected List getData(Map constraints, GetMsg request, DsUrl url, String stationName) 
    throws IOException, DsUrlInvalidException
    {
        // The raw chunks from the superclass are converted before returning, so callers get Pirep
        // objects, not chunks.
        List chunks = super.getData(constraints, request, url, stationName);

        return convertChunksToPireps(chunks); 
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
        // Wraps the converted reports, together with the request's description, in a PirepsVO.
        return new PirepsVO(desc, reports);
    }
}
