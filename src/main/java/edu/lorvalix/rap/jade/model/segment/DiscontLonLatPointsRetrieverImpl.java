/*
 * Reads comma-separated "lon,lat" lines from the URL of a UrlDataDescImpl into a list of
 * DiscontLonLatPointImpl, wrapped in a DiscontLonLatPointsVO. The first line is dropped when it
 * does not parse as two floats, which allows a header. A line exactly equal to LIFT marks the
 * previous point as the end of its segment. Unparsable lines are logged and skipped. After a full
 * read the status holds only STATIC_DATA with OK; after an IOException it holds only FILE_NF with
 * ERROR.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.DiscontLonLatPointImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class DiscontLonLatPointsRetrieverImpl extends RetrieverImpl implements SegmentsRetriever
{
    private static final Logger _log = Logger.getLogger(DiscontLonLatPointsRetrieverImpl.class.getName());
    /**
     * Only the first comma splits, so "-105.2,40.1,5" leaves "40.1,5" as latitude, which fails to
     * parse, and the line is skipped.
     */
    public static final String DEFAULT_DELIMETER = ",";
    public static final String DISCONT_COMMAND = "LIFT";
    private String _delimeter = DEFAULT_DELIMETER;

    public Object copy(CopySettings settings) throws Exception
    {
        return (DiscontLonLatPointsRetrieverImpl)super.copy(settings);
    }

    protected DiscontLonLatPointsVO makeValueObject(DataDesc desc, List points)
    {
        return new DiscontLonLatPointsVO(desc, points);
    }

    public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException
    {
        getStatus().clear();
        if( null == desc  || !(desc instanceof UrlDataDescImpl) )
        {
            throw new RetrieverException("DataDesc parameter in DiscontLonLatPointsRetrieverImpl.retrieve() is null or not a UrlDataDescImpl.  Cannot retrieve data. ", desc, constraints);
        }
        
        if( !validateConstraints(constraints) )
        {
            throw new RetrieverException("Could not retrieve segments data in DiscontLonLatPointsRetrieverImpl.retrieve() due to invalid retriever constraints.", desc, constraints);
        }
        
        UrlDataDescImpl urlDesc = (UrlDataDescImpl) desc;
        List points = new ArrayList();
        BufferedReader reader = null;

        try
        {
            URL url = URLUtils.getURL(urlDesc.getUrlString());
            reader = new BufferedReader(new InputStreamReader(URLConnectionUtils.getInputStreamNoKeepAlive(url)));

            String line = "";
            int lineCount = 1;
            while( null != (line = reader.readLine()) )
            {
                // Lines are not trimmed, but Float.parseFloat ignores surrounding whitespace, so
                // "-105.2, 40.1" still parses.
                int index = line.indexOf(_delimeter);

                //Skip first line that could contain header info
                if( 1 == lineCount )
                {
                    try
                    {
                        String lonString = line.substring(0, index);
                        String latString = line.substring(index+1);
                        Float.parseFloat(lonString);
                        Float.parseFloat(latString);
                    }
                    catch(Exception e)
                    {
                        lineCount++;
                        continue;
                    }
                }

                // The break flag is set on the point read just before it, so a break line before
                // any point is ignored.
                if( line.equals(DISCONT_COMMAND) )
                {
                    if( !points.isEmpty() )
                    {
                        DiscontLonLatPointImpl point = (DiscontLonLatPointImpl) points.get(points.size()-1);
                        point.setEndOfSegment(true);
                    }
                    lineCount++;
                    continue;
                }
                
                if( -1 == index )
                {
                    _log.log(RapLogLevel.DVLPR_WARNING, "DiscontLonLatPointsRetrieverImpl.retrieve() found a non parsable on line " + lineCount + " in the resource " + urlDesc.getUrlString() + ". Skipping line.");
                    lineCount++;
                    continue;
                }

                // Here the first field is longitude and the second latitude, the reverse of the
                // space-separated CIDD format.
                String lonString = line.substring(0, index);
                String latString = line.substring(index+1);

                try
                {                   
                    // Parsed as float, so precision is about seven significant digits;
                    // "40.123456789" keeps roughly 40.12346.
                    float lon = Float.parseFloat(lonString);
                    float lat = Float.parseFloat(latString);
                    DiscontLonLatPointImpl point = new DiscontLonLatPointImpl(lon, lat, false);
                    points.add(point);
                    lineCount++;
                }
                catch(NumberFormatException t)
                {
                    _log.log(RapLogLevel.DVLPR_WARNING, "DiscontLonLatPointsRetrieverImpl.retrieve() found a non parsable on line " + lineCount + " in the resource " + urlDesc.getUrlString() + ". Skipping line.");
                    lineCount++;
                }
            }
        }
        catch(IOException e)
        {
            LoggerUtils.logStackTrace(_log, e);
            // Clearing again drops anything added while reading, so FILE_NF is the only message;
            // the points read before the failure are still returned.
            getStatus().clear();
            getStatus().addStatusMessage( new StatusMessage(ResourcePool.FILE_NF, urlDesc.getUrlString(), "", StatusCode.ERROR) );
            return makeValueObject(desc, points);
        }
        finally
        {
            if( null != reader )
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
        }

        DiscontLonLatPointsVO valueObj = makeValueObject(desc, points);
        // The status is reset to a single STATIC_DATA OK message.
        getStatus().clear();
        getStatus().addStatusMessage( new StatusMessage(ResourcePool.STATIC_DATA, "", "", StatusCode.OK) );
        return valueObj;
    }
    
    protected boolean validateConstraints(Map constraints)
    {
        // Accepts any map, including null, so the constraint check in retrieve never throws here.
        return true;
    }
}
