/*
 * Loads station definitions from a fixed-column text resource found by URL, one station per line,
 * and returns them wrapped in a value object. retrieve clears the status, streams the URL line by
 * line, slices each line into fields by column, and closes the stream in finally. It then passes
 * the list to makeValueObject and records loaded status. Subclasses override makeValueObject to
 * change the value object type.
 */
package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class StationsRetrieverAirportsVorsImpl extends RetrieverImpl
     implements StationsRetriever
{
  private static final Logger _log =
      Logger.getLogger(StationsRetrieverAirportsVorsImpl.class.getName());

  /**
   * @see edu.lorvalix.rap.util.transfer.Transferable#copy(CopySettings)
   */
  public Object copy(CopySettings settings) throws Exception
  {
     return (StationsRetrieverAirportsVorsImpl)super.copy(settings);
  }


  /**
   * Subclass should override so that the proper ValueObject is created in the
   * retrieve() call.
   */
  protected ValueObject makeValueObject(DataDesc desc, List stations)
  {
    // StationsVO rejects a null desc or list; retrieve always passes a non-null list, which may be
    // empty.
    return new StationsVO(desc, stations);
  }


  /**
   * @see Retriever#retrieve(DataDesc, Map)
   */
  public ValueObject retrieve(DataDesc desc, Map constraints)
      throws RetrieverException
  {

    getStatus().clear();
    List stations = new ArrayList();
    InputStream is = null;
    try
    {
          // A DataDesc that is not a UrlDataDesc throws ClassCastException here, which is not
          // wrapped in RetrieverException.
          UrlDataDesc urlDesc = (UrlDataDesc)desc;
          URL url = URLUtils.getURL(urlDesc.getUrlString());

          if (url == null)
          {
            // The stream is not yet open, so is stays null and finally skips the close.
            throw new RetrieverException(getId() + ": url '" +
  	            urlDesc.getUrlString() + "' not found.  Not loading stations", desc, constraints);
          }

          int degrees;
	      String tempStr;

          is = URLConnectionUtils.getInputStreamNoKeepAlive(url);
    	  BufferedReader reader = new BufferedReader(new InputStreamReader(is));
          String curLine;

     	  // Blank lines are skipped silently. Lines under 76 characters are logged and skipped,
     	  // because the last field reads columns 73 to 75 and a shorter line would throw.
     	  // Characters past column 75 are ignored.
     	  while((curLine = reader.readLine()) != null)
          {
  	        if (curLine.equals(""))
  	        {
  	          continue;
  	        }
  	        else if (curLine.length() < 76)
  	        {
  	          _log.warning("Ignoring improperly formatted VOR definition for: " + curLine);
  	          continue;
  	        }

  	        // Zero-based columns are: id 0-3, description 16-47, state 49-50, country 52-53, lat
  	        // 55-59, lon 61-66, elevation 68-72, priority 73-75.
  	        tempStr = curLine.substring(0, 4);
  	        Station station = new Station(tempStr.trim());

  	        tempStr = curLine.substring(16, 48);
  	        station.setDescription(tempStr.trim());

  	        tempStr = curLine.substring(49, 51);
 	        station.setState(tempStr.trim());

 	        tempStr = curLine.substring( 52, 54);
 	        station.setCountry(tempStr.trim());

 	        // Latitude and longitude are stored in hundredths of a degree
 	        degrees = Integer.parseInt(curLine.substring(55, 60).trim());
 	        // For example, " 3985" parses to 3985, giving 39.85, and "-10467" for longitude gives
 	        // -104.67.
 	        station.setLat(degrees / 100.0F);

	        degrees = Integer.parseInt(curLine.substring(61, 67).trim());
	        station.setLon(degrees / 100.0F);

	        // A non-numeric field throws NumberFormatException, which is uncaught, so one bad line
	        // ends the whole load. The stream is still closed.
	        station.setElevation(Float.parseFloat(curLine.substring(68, 73).trim()));

	        tempStr = curLine.substring(73, 76);
	        int priority = Integer.parseInt(tempStr.trim());
	        station.setPriority(priority);

	        stations.add(station);
         }
    }
    catch (IOException ioe)
    {
        throw new RetrieverException(getId() + ": caught IOException", ioe, desc, constraints);
    }
    finally
    {
        if (is != null)
        {
          try
          {
            // A close failure is only logged, so it does not replace the result or an exception
            // already thrown.
            is.close();
          }
          catch (IOException closeEx)
          {
            _log.warning(getId() + ": could not close station input: " + closeEx);
          }
        }
    }

    _log.log(RapLogLevel.METHOD_BOUNDARY, getId() + ": loaded " + stations.size() + " stations");

    ValueObject valueObj = makeValueObject(desc, stations);
    setDataLoadedStatus(valueObj);
    return valueObj;
}
}
