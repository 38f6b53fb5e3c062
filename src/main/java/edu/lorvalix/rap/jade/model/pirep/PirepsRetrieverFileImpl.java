package edu.lorvalix.rap.jade.model.pirep;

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
 * Reads pireps from a URL, one per text line, and wraps them in a PirepsVO. The constraints map is
 * never used to filter the lines.
 */
public class PirepsRetrieverFileImpl extends RetrieverImpl implements PirepsRetriever {

    private static final Logger _log = Logger.getLogger(PirepsRetrieverFileImpl.class.getName());

    /**
     * Make the value object.  ValueObjects are immutable, so when a changes
     * to the in-memory data takes place, a new instance is needed.
     */
    protected ValueObject makeValueObject(DataDesc desc, List pireps) {

        //Store the source the values came from, as well as the actual list of values retrieved
        return new PirepsVO(desc, pireps);
    }


    /**
     * Retrieve the desired Pireps delivered in this ValueObject
     * @param desc the data descriptor that describes
     * the synthesized data to retrieve
     * @param constraints the constraints to place on the retrieval of the
     * data.
     */
    public ValueObject retrieve (DataDesc desc, Map constraints) throws RetrieverException {

        //If status was preloaded with info prior to this point, clear it so we don't return old
        //stale messages.  We do this even if the new DataDesc is null.
        getStatus().clear();

        //Handle null datadesc
        if(desc == null || !(desc instanceof TemporalUrlDataDesc)){
            // Status has already been cleared at this point. A rejected desc therefore leaves an
            // empty status.
            throw new RetrieverException("DataDesc parameter in PirepsRetrieverFileImpl.retrieve() is null or not a TemporalUrlDataDesc.  Cannot retrieve data. ",desc, constraints);
        }

        //Reject invalid constraints
        if (! validateConstraints(constraints)) {
            // This branch can only fire when a subclass overrides validateConstraints, because the
            // version here accepts everything.
            throw new RetrieverException("Could not retrieve segments data in PirepsRetrieverFileImpl.retrieve() due to invalid retriever constraints.", desc, constraints);
        }

        //Convert to specialized dataDesc subclass
        TemporalUrlDataDesc urlDesc = (TemporalUrlDataDesc) desc;

        //Fetch the pireps from named provider
        List pireps = new ArrayList();
        BufferedReader reader = null;

        //Fetch data from data source
        try {
            URL url = URLUtils.getURL(urlDesc.getUrlString());
            // The stream is opened without keep-alive, so each retrieve makes a fresh connection.
            reader = new BufferedReader(new InputStreamReader(URLConnectionUtils.getInputStreamNoKeepAlive(url)));
            if(reader == null){
                //Can't load the pirep set specified in the xml
                throw new RetrieverException("Could not retrieve segments data in PirepsRetrieverFileImpl.retrieve() because this resource was not found: "+urlDesc.getUrlString(), desc, constraints);
            }

            String line;
            while((line = reader.readLine()) != null) {
                // Every line becomes one list entry. Unchecked exceptions from parsing propagate
                // out of retrieve, because only IOException is caught below.
                pireps.add(Pirep.parsePirep(line));
            }
        }
        catch (IOException ioe) {
            LoggerUtils.logStackTrace(_log,ioe);
            getStatus().addStatusMessage(ResourcePool.NOT_LOADED,"Input/output error may result in incomplete data", ioe.getMessage(), StatusCode.WARNING);
            // On an I/O error the pireps read so far are returned as a partial result with a
            // WARNING status. setDataLoadedStatus is skipped in this case.
            return makeValueObject(desc, pireps);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
        }

        _log.log(RapLogLevel.METHOD_DETAIL, getId() + ": found " + pireps.size() + " pireps");

        //Convert native model into a value objects
        ValueObject valueObj = makeValueObject(desc, pireps);

        //Set the status of the retrieval operation just performed
        setDataLoadedStatus(valueObj);

        return valueObj;
    }


    /**
     * Examine the constraints of the current retriever constraint Map and
     * return false if any of the constraints have invalid values.
     * This implementation accepts all constraints.
     *
     * @param constraints
     * @return false if any of the constraints have invalid values in them.
     */
    protected boolean validateConstraints(Map constraints) {
        // Subclasses may override this to reject maps. Returning false makes retrieve throw.
        return true;
    }


}
