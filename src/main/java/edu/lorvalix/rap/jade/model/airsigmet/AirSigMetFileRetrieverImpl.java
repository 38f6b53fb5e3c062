/*
 * Fetches a text resource named by a TemporalUrlDataDesc and turns each of its lines into one
 * AirSigMet, collecting them in a list wrapped in an AirSigMetsVO. retrieve checks the description
 * and constraints, reads the URL line by line, and returns the value object. An I/O error during
 * the read still returns the objects gathered so far, with a warning added to the status.
 */
package edu.lorvalix.rap.jade.model.airsigmet;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
    A simple retriever which creates Lists of AirSigMet objects for JADE to display.
    This Retriever currently only works with TemporalUrlDataDesc's.

*/

public class AirSigMetFileRetrieverImpl
extends RetrieverImpl implements AirSigMetsRetriever
{
  private static final Logger _log =Logger.getLogger(AirSigMetFileRetrieverImpl.class.getName());

  /**
   * Overrides the RetrieverImpl hook so the returned list is wrapped as an AirSigMetsVO, which
   * rejects a null desc or list.
   */
  protected ValueObject makeValueObject(DataDesc desc, List segs)
  {
    return new AirSigMetsVO(desc, segs);
  }  
  
  public ValueObject retrieve(DataDesc desc, Map constraints)
  throws RetrieverException
  {
    // Clears messages from any earlier call, so the status describes only this retrieval.
    getStatus().clear();

    // A null desc also fails the instanceof test, so this one check covers both cases.
    if(desc==null || !(desc instanceof TemporalUrlDataDesc))
    {
      throw new RetrieverException("DataDesc parameter in AirSigMetRetrieverFileImpl"
                                 + ".retrieve() is null or not a TemporalUrlDataDesc"
                                 + ".  Cannot retrieve data. ",
                                   desc, constraints);
    }

    // validateConstraints below accepts any map, including null, so this branch does not throw
    // here.
    if(!validateConstraints(constraints))
    {
      throw new RetrieverException("Could not retrieve segments data in"
                                 + " AirSigMetRetrieverFileImpl.retrieve() due"
                                 + " to invalid retriever constraints.",
                                   desc, constraints);
    }


    TemporalUrlDataDesc urlDesc = (TemporalUrlDataDesc)desc;
    List airsigmets = new ArrayList();
    BufferedReader reader = null;

    try{
      URL url = URLUtils.getURL(urlDesc.getUrlString());
      // The stream is opened without keep-alive; a failure to open raises IOException, which is
      // handled below like a read error.
      reader = new BufferedReader(new InputStreamReader(URLConnectionUtils.getInputStreamNoKeepAlive(url)));

      if(reader==null)
      {
        throw new RetrieverException("Could not retrieve segments data in"
                                   + " AirSigMetsRetrieverFileImpl.retrieve() because this resource was not found: "
                                   + urlDesc.getUrlString(), desc, constraints);
      }
      else // Actually read line by line the file we found
      {
        String line;
        // Each line, blank ones included, yields one AirSigMet, so the list size equals the number
        // of lines read.
        while((line = reader.readLine()) != null)
          airsigmets.add(new AirSigMet(line));
      }
    }
    catch(IOException ioe)
    {
      LoggerUtils.logStackTrace(_log, ioe);

      getStatus().addStatusMessage(ResourcePool.NOT_LOADED,"Input/output error may result in incomplete data", ioe.getMessage(),StatusCode.WARNING);

      // Returns the partial list without calling setDataLoadedStatus, so the warning added above
      // is the only status set.
      return makeValueObject(desc,airsigmets);
    }
    finally
    {
      // Runs on every exit path; a failure to close is only logged and does not replace the
      // result.
      if(reader != null)
      {
        try
        {
          reader.close();
        }
        catch(IOException closeEx)
        {
          LoggerUtils.logStackTrace(_log, closeEx);
        }
      }
    }

    _log.log(RapLogLevel.METHOD_DETAIL, getId() + ": found " + airsigmets.size()+ " airsigmets");

    ValueObject valueObj = makeValueObject(desc,airsigmets);

    setDataLoadedStatus(valueObj);

    return valueObj;
  }

  protected boolean validateConstraints(Map constraints)
  {
    return true;
  }
}
