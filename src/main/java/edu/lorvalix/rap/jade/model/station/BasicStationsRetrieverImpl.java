/*
 * Loads stations from a text resource at a URL, where each line holds comma-separated fields:
 * name, lat, lon, then an optional elevation and an optional site. Lines starting with '#' are
 * skipped. retrieve reads the resource line by line and hands each line to parseStationFromLine,
 * then wraps the kept stations with makeValueObject. Two filters decide which stations are
 * dropped: the four-character rule and the rejected-name map. resolveXMLObjectRefs fills both from
 * XML and toXML writes them back, and parsing reads the same two fields.
 */
package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

// Basic station retriever.

public class BasicStationsRetrieverImpl extends RetrieverImpl
                                        implements StationsRetriever {

    private static final Logger _log =
        Logger.getLogger(BasicStationsRetrieverImpl.class.getName());

    // If we set 'ignoreStationsWithoutFourLetters', all stations that
    // don't have four letters (length == 4) are to be thrown away.
    public static final String IGNORE_STATIONS_WITHOUT_FOUR_LETTERS_ATTR =
                    "ignoreStationsWithoutFourLetters";

    // By default, we'll ignore stations that do not have four letters.
    private static final boolean
                DEFAULT_IGNORE_STATIONS_WITHOUT_FOUR_LETTERS_VALUE = true;

    /**
     * Each child element with this name adds its required name attribute to the rejected set.
     */
    private static final String REJECTED_STATION_ELEM = "RejectedStation";
    private static final String REJECTED_STATION_NAME_ATTR = "name";

    /**
     * toXML writes the attribute only when this is false, so a missing attribute reads back as
     * this default.
     */
    private boolean _ignoreStationsWithout4Letters =
                DEFAULT_IGNORE_STATIONS_WITHOUT_FOUR_LETTERS_VALUE;

    // Map of name to station name
    private Map<String,String> _rejectedStationNames =
                new HashMap<String,String>();

    public BasicStationsRetrieverImpl() {
        super();
    }

    /**
     * Adds nothing of its own beyond the superclass copy.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        Object o = super.copy(settings);
        return o;
    }

    /**
     * Hook that subclasses can override to wrap the parsed list in a different value object.
     */
    protected ValueObject makeValueObject(DataDesc desc, List stations) {
        return new StationsVO(desc, stations);
    }

    public ValueObject
    retrieve(DataDesc desc, Map constraints) throws RetrieverException {

        // Cleared first so that only this call sets the status, through setDataLoadedStatus at the
        // end.
        getStatus().clear();

        long t1 = System.currentTimeMillis();
        List<Station> stations  = new ArrayList<Station>();

        int discarded = 0;
        // Counts every line read, comments included, and is reported in the warning if parsing
        // fails.
        int line = 0;
        int comment = 0;

        try {
            // A desc that is not a UrlDataDesc fails this cast, and the catch below rethrows it as
            // a RetrieverException.
            UrlDataDesc urlDesc = (UrlDataDesc)desc;
            URL url = URLUtils.getURL(urlDesc.getUrlString());

            if (url == null) {
                throw new RetrieverException(getId()
                                             + ": url '"
                                             + urlDesc.getUrlString()
                                             + "' not found.  "
                                             + "Not loading stations",
                                             desc,
                                             constraints);
            }

            InputStream is = URLConnectionUtils.getInputStreamNoKeepAlive(url);
            BufferedReader reader =
               new BufferedReader(new InputStreamReader(is));

            String curLine;
            try {

            while((curLine = reader.readLine()) != null) {
                line++;

                // Skip comments
                if (curLine.startsWith("#")) {
                    comment++;
                    continue;
                }

                // A line with fewer than three tokens, including a blank line, throws
                // NoSuchElementException. An unparsable lat or lon throws NumberFormatException.
                // Either one aborts the whole load through the outer catch.
                Station station = parseStationFromLine(curLine);

                // Null means the four-character rule or the rejected set dropped the line; it is
                // counted, not treated as an error.
                if (station == null) {
                    discarded++;
                    continue;
                }

                stations.add(station);
            }
            } finally {
                // Closes the reader even when a line throws, before the outer catch wraps the
                // error.
                reader.close();
            }
        } catch (Exception ioe) {
            _log.warning(getId() + ": retrieve(): line " + line
                                 + " does not have name,lat, and lon");
            throw new RetrieverException(getId() + ": caught IOException",
                                         ioe, desc, constraints);
        }

        long timeTaken = System.currentTimeMillis() - t1;

        _log.log(RapLogLevel.METHOD_BOUNDARY,
                 getId() + ": loaded "
                         + stations.size()
                         + " stations. "
                         + discarded
                         + " discarded");

        // The list may be empty if every line was a comment or was filtered out.
        ValueObject valueObj =  makeValueObject(desc, stations);
        setDataLoadedStatus(valueObj);
        return valueObj;
    }

    /**
     * Example: "KDEN,39.85,-104.65,1655,CO" gives name KDEN, lat 39.85, lon -104.65, elevation
     * 1655 and site CO. With the four-character rule on, "DEN,..." returns null. StringTokenizer
     * skips empty fields, so in "KDEN,1,2,,X" the token X is taken as the elevation, fails to
     * parse, and no site is set.
     */
    protected Station parseStationFromLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, ",");
        String name = tokenizer.nextToken();

        // If this station doesn't have four characters in its identifier
        // and we're configured to ignore stations that don't have four
        // letters, then skip this station.
        if (isIgnoringStationsWithout4Letters() && name.length() != 4) {
            return null;
        }

        // Checked before the coordinates are parsed, so a rejected line is skipped even if its lat
        // or lon is malformed.
        if (_rejectedStationNames.get(name) != null) {
            return null;
        }

        Station station = new Station(name);

        String latString = tokenizer.nextToken();
        station.setLat(Float.parseFloat(latString));

        String lonString = tokenizer.nextToken();
        station.setLon(Float.parseFloat(lonString));

        if (tokenizer.hasMoreTokens()) {
            String altitudeStr = tokenizer.nextToken();

            try {
                float elev = Float.parseFloat(altitudeStr);
                // An elevation of -999 is not stored, which leaves Station's default elevation in
                // place.
                if (elev != -999.0f) {
                    station.setElevation(elev);
                }
            } catch (NumberFormatException nfe) {
                // value must have been invalid. leave the default elevation
            }
        }

        if (tokenizer.hasMoreTokens()) {
            station.setSite(tokenizer.nextToken());
        }

        return station;
    }

    /**
     * The attribute is optional; when it is absent the current setting is kept. Each
     * RejectedStation child must have a name. Names are added to the map without clearing it
     * first, so repeated calls add to the set and duplicates collapse.
     */
    @Override
    public void resolveXMLObjectRefs(Element elem,
                                     Map bucket) throws Exception {
        super.resolveXMLObjectRefs(elem, bucket);

        Attribute ignoreStationsWithoutFourLettersAttr =
                        elem.getAttribute(IGNORE_STATIONS_WITHOUT_FOUR_LETTERS_ATTR);

        if (ignoreStationsWithoutFourLettersAttr != null) {
            _ignoreStationsWithout4Letters =
                    ignoreStationsWithoutFourLettersAttr.getBooleanValue();
        }

        List<Element> rejectedStationElems =
                elem.getChildren(REJECTED_STATION_ELEM);

        for (Element rejectedElem : rejectedStationElems) {
            Attribute stationNameAttr =
                JadeXMLUtils.getReqdAttribute(rejectedElem,
                                              REJECTED_STATION_NAME_ATTR);
            String stationName = stationNameAttr.getValue();

            _rejectedStationNames.put(stationName, stationName);
        }
    }

    /**
     * The rejected names come out in HashMap key order, which is not the order they were read in.
     */
    @Override
    public Element toXML(Map bucket) {
        Element elem = super.toXML(bucket);

        if (elem == null) {
            return null;
        }

        // If our ignoreStations value was changed from default, set it.
        if (!_ignoreStationsWithout4Letters) {
            elem.setAttribute(IGNORE_STATIONS_WITHOUT_FOUR_LETTERS_ATTR,
                              _ignoreStationsWithout4Letters + "");
        }

        Set<String> rejectedStationNames = _rejectedStationNames.keySet();

        for (String stationName : rejectedStationNames) {
            Element rejectedElem = new Element(REJECTED_STATION_ELEM);
            rejectedElem.setAttribute(REJECTED_STATION_NAME_ATTR, stationName);
            elem.addContent(rejectedElem);
        }

        return elem;
    }

    public boolean isIgnoringStationsWithout4Letters() {
        return _ignoreStationsWithout4Letters;
    }

    public void setIgnoreStationsWithout4Letters(boolean ignore) {
        _ignoreStationsWithout4Letters = ignore;
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect later calls to
     * parseStationFromLine.
     */
    public Map<String,String> getRejectedStationNames() {
        return _rejectedStationNames;
    }
}
