package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.geo.DiscontLonLatPointImpl;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * CIDDMapRetrieverImpl is in include in an instance of DataLayer
 * and is responsible for retrieving a CIDD map segments
 * data object for that layer.  This is done by accessing the segments data
 * at the URN supplied by the DataDescFinder installed in the DataLayer.
  *
 */
public class CIDDMapRetrieverImpl extends RetrieverImpl{

    // Static and Class properties
    private static final Logger _log =
        Logger.getLogger(CIDDMapRetrieverImpl.class.getName());

    /**
     * Icon label text stops growing once it reaches this many characters. See the worked example
     * in retrieve().
     */
    public static final int LABEL_LENGTH = 16;
    public static final int NAME_LENGTH = 128;
    public static final String DEFAULT_DELIMETER = " ";
    public static final String COMMENT_CHARACTER = "#";
    public static final String POLYLINE_STRING = "POLYLINE";
    public static final String MAP_NAME_STRING = "MAP_NAME";
    public static final String LABEL_STRING = "LABEL";
    public static final String ICON_STRING = "ICON";
    public static final String ICON_DEF_STRING = "ICONDEF";
    public static final String DISCONT_POLYLINE_COMMAND = "-1000";
    public static final String DISCONT_ICONDEF_COMMAND = "32767";


    /**
     * This copy method works fine for an Retriever instance that has
     * no constraints.
     */
    public Object copy(CopySettings settings) throws Exception {
        // Adds no state of its own beyond what the superclass copy carries.
        CIDDMapRetrieverImpl copy = (CIDDMapRetrieverImpl)super.copy(settings);
        return copy;
    }

    /**
     * Single construction point for results, used by both the normal return and every early
     * return. A subclass can override it to change the value object type.
     */
    protected CIDDMapVO makeValueObject(DataDesc desc, List points) {
        return new CIDDMapVO(desc, points);
    }

    /**
     * Retrieves segments data.
     * @param desc - The DataDesc for this product.
     * @param constraints - A set of constraints to use for retrieving the data.
     * @return CIDDMapVO - A ValueObject wrapping a CIDDMapVO object
     *                   containing the segments data.  For the data
     *                   structure of a CIDDMapVO, see that class.
     */
    public ValueObject retrieve( DataDesc desc, Map constraints  )
        throws RetrieverException {

        // Status messages left over from a previous call must not leak into this one.
        getStatus().clear();

	// A null or non-URL descriptor skips parsing and falls through to the RetrieverException at
	// the end.
	if (desc != null &&
	    (desc instanceof UrlDataDescImpl) ) {


            // Validate the constraints...
            if ( ! validateConstraints( constraints ) ) {
                throw new RetrieverException(
                              "Could not retrieve segments data in "
			      + "CIDDMapRetrieverImpl.retrieve() "
			      + "due to invalid retriever constraints.",
			      desc,
                              constraints );
            }

	    UrlDataDescImpl urlDesc = (UrlDataDescImpl)desc;

            // Left empty until parsing finishes, so the IOException path returns a value object
            // with no map objects.
            List mapObjects = new ArrayList();

            // Icon definitions are only looked up by ICON lines and are never part of the returned
            // map objects.
            List iconDefList = new ArrayList();
            List iconList = new ArrayList();
            List polyline_list = new ArrayList();
            List labelList = new ArrayList();

            URL url;
            InputStream is  = null;
            BufferedReader reader = null;
            String line = null;
            Polyline polyline;
            float lat,lon;
            // Only IOException is caught below. A NumberFormatException from any malformed number
            // leaves retrieve() unchecked, after finally closes the streams.
            try {

                url = URLUtils.getURL( urlDesc.getUrlString() );
                is = URLConnectionUtils.getInputStreamNoKeepAlive(url);
                // No charset is given, so the file is decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(is));

                if (reader == null) {
		    throw new RetrieverException(
			"Could not retrieve segments data in CIDDMapRetrieverImpl.retrieve() "
			+ "because this resource was not found: "
			+ urlDesc.getUrlString() , desc, constraints);
                }

		int num_fields;
                int line_number = 1;

                // iterate through the Mapfile and retrieve the relevant data.
                line = "";
                // Lines that match none of the tags below, including blank lines and "#" followed
                // by text, are dropped silently.
                while ( ( line = reader.readLine() ) != null) {

		    // Trimming lets indented tag lines match. Tags are compared by case-sensitive prefix.
		    line = line.trim();

		    // ignore lines consisting of "#"
		    if ( line.equals(COMMENT_CHARACTER) ){
		      continue;
	            }

		    // ignore map names and file names.
		    else if (line.startsWith(MAP_NAME_STRING)) {
                      continue;
		    }
		    else if (line.startsWith("TRANSFORM")) {
                      continue;
		    }
		    else if (line.startsWith("PROJECTION")) {
                      continue;
		    }

		    // ICONDEF numbers size
		    // Number = icon number
		    // size = total number of points in one iteration
		    // will have N lines, each containing an X , Y offset for
		    // each point in this icon.
		    else if ( line.startsWith(ICON_DEF_STRING)) {
                       String splitLine[];

                       // ICONDEF needs exactly three fields. Otherwise the whole retrieval ends
                       // with an empty result, discarding everything parsed so far, and the
                       // data-loaded status is not set.
                       if ((splitLine = line.split("\\s+")).length != 3) {
                          _log.log(RapLogLevel.DVLPR_WARNING , "Error in ICONDEF line: " + line);
                          return makeValueObject(desc, new ArrayList());
                       }

                       String name = splitLine[1];
                       String numPointsStr =  splitLine[2];
                       int num_points = Integer.parseInt(numPointsStr);

                       List points = new ArrayList();
                       // Exactly num_points following lines are consumed. Lines without exactly
                       // two fields are swallowed without adding a point, so a definition can hold
                       // fewer points than declared. A count of zero or less reads nothing.
                       for(int j=0;j<num_points;j++){
                         line = reader.readLine();

                         if (line != null) {
                            line = line.trim();
                            splitLine = line.split("\\s+");
		            if (splitLine.length == 2) {
                               // Make a Point.
                               Point point = new Point(Integer.parseInt(splitLine[0]),
                                                       Integer.parseInt(splitLine[1]));

                               points.add(point);
                            }
                         }
                       }

                       // A definition must appear before any ICON that uses it. With duplicate
                       // names, the first definition wins in the lookup below.
                       IconDef def = new IconDef(name,points);
                       iconDefList.add(def);
		    }


		    // ICON Icon_Id    Latitude   Longitude    OffsetX  OffsetY   label
		    // eg
		    // ICON 2          39.0000   -75.450     -16      0       New Castle       (DE)
	            else if ( line.startsWith( ICON_STRING + " ") ){

                       // ICON lines are matched with a trailing space, so ICONDEF lines can never
                       // fall into this branch.
                       String splitLine[];
                       // Fewer than six fields aborts the whole retrieval with an empty result, as
                       // for ICONDEF.
                       if ((num_fields = (splitLine = line.split("\\s+")).length) < 6) {
                          _log.log(RapLogLevel.DVLPR_WARNING , "Error in ICON line: " + line);
                         return makeValueObject(desc, new ArrayList());
                       }

                       // lookup this IconDef in the list of icondefs.
                       int found = 0;
                       IconDef def = null;
                       IconDef curDef;
                       // Linear search that stops at the first definition whose name matches field
                       // 1.
                       for(int j=0;j<iconDefList.size() && found == 0; j++){
                         curDef = (IconDef)iconDefList.get(j);
                         if (curDef.getName().equals(splitLine[1])) {
                             def = curDef;
                             found = 1;
                         }

                       }

                        // Ignore this ICON if there isn't a match with an ICONDEF which
                        // has already been loaded.
                        if (found == 0) {
                           _log.log(RapLogLevel.DVLPR_WARNING , "No Icon definition: " + splitLine[1] +
                                 " found in file !" + url);
			   line_number++;
                           continue;
                        }

                        // found an defdef, parse the rest of the arguments to this ICON.
                        lat = Float.parseFloat(splitLine[2]);
                        lon = Float.parseFloat(splitLine[3]);

                        int text_x =  Integer.parseInt(splitLine[4]);
                        int text_y =  Integer.parseInt(splitLine[5]);

                        // Concatenate the rest of the fields into the text string, up to a length of LABEL_LENGTH
                        int len = 2;
                        String iconText = "";
                        for (int j=6 ; j < num_fields && len < LABEL_LENGTH ; j++ ) {
                           iconText += splitLine[j];
                           len = iconText.length();
                           if ( j < num_fields -1 ) {
                              iconText += " ";
			      len = iconText.length();
                           }
                        }
			iconText.length();

                        //create and populate a new icon and add it to the list
		        Icon icon = new Icon(def, new Point2D.Double(lon,lat), text_x, text_y, iconText);
                        iconList.add(icon);

	    }

            // For CIDD .map Polylines:
            // labels are delimited believe it or not, by one or more blanks. The grammar is...
            //
            //           POLYLINE   Label     #PointsInline
            // eg.                   Line 1      7
            // then we attempt to read 7 lines, #Points  each looking like...
            //                         41.3        -84.2
            //
            // We will just ignore any malformed lines !
            //
	    else if ( line.startsWith( POLYLINE_STRING )){

                String splitLine[];
                // POLYLINE needs exactly three fields, so a label containing blanks aborts the
                // whole retrieval with an empty result.
                if ((num_fields = (splitLine = line.split("\\s+")).length) != 3) {
                    _log.log(RapLogLevel.DVLPR_WARNING , "Error in POLYLINE line: " + line);
                    return makeValueObject(desc, new ArrayList ());
                }

                polyline = new Polyline();

                String label    = splitLine[1];
                int num_points = Integer.parseInt(splitLine[2]);

                // Only the header is skipped. Any point lines that follow are then read as tag
                // lines and mostly fall through unmatched.
                if (num_points <= 0) {
                    _log.log(RapLogLevel.DVLPR_WARNING , "Bad POLYLINE Definition. File: "
			    + url + ", Line: " + line + "\n"
			    + "        : Format should be:    POLYLINE Label #points" + "\n"
			    + "        : Skipping ");
                    continue;
		}

                // Reads exactly num_points lines. Lines with fewer than two fields are consumed
                // but add nothing, and fields beyond the second are ignored.
                for (int j=0; j < num_points; j++) {
                    line = reader.readLine();

                    if (line != null) {

		        line = line.trim();
		        splitLine = line.split("\\s+");

		        if (splitLine.length >= 2) {
		            lat = Float.parseFloat(splitLine[0]);
		            lon = Float.parseFloat(splitLine[1]);

                            // if this is not a special line
                            // indicating a discontinuity in the polyline,
                            // add it as a point.

                            // Otherwise, if this is a special line indicating
                            // that the last line ends a polyline segment,
                            // mark the last point of the last polyline segment
                            // as the end of that segment.
                            if (lat != -1000.0f && lon != -1000.0f) {
			          polyline.addPoint(new DiscontLonLatPointImpl(lon, lat, false));
                            }
                            else if (polyline.getPoints().size() > 0) {
                                DiscontLonLatPointImpl lastAddedPoint =
                                 (DiscontLonLatPointImpl)polyline.getPoints().get(polyline.getPoints().size() - 1);
                                  lastAddedPoint.setEndOfSegment(true);

                            }
		        }
	            }
                }

		// Added even if no valid point lines were found.
		polyline_list.add(polyline);
	    }

	    else if ( line.startsWith( LABEL_STRING)){
                String splitLine[];
                // Unlike ICON and POLYLINE, a short LABEL line is skipped rather than aborting the
                // retrieval. Any tag starting with "LABEL" reaches this branch.
                if ((num_fields = (splitLine = line.split("\\s+")).length) < 8) {
		   _log.log(RapLogLevel.DVLPR_WARNING , "Too few fields in LABEL line: " + line);
		   line_number++;
		   continue;
                }

                float min_lat = Float.parseFloat(splitLine[1]);
                float min_lon = Float.parseFloat(splitLine[2]);

                float max_lat = Float.parseFloat(splitLine[3]);
                float max_lon = Float.parseFloat(splitLine[4]);

                // The file order is min lat, min lon, max lat, max lon, while LonLatRect takes
                // longitude first.
                LonLatRect bbox = new LonLatRect(min_lon, min_lat, max_lon, max_lat);

                // Keep the rotation as a float, casted to an int for now.
                // It appears to be sometimes there is no rotation field,
                // which will cause an error ! Need to fix.
                float rotation = Float.parseFloat(splitLine[5]);

                float attach_lat = Float.parseFloat(splitLine[6]);
                float attach_lon = Float.parseFloat(splitLine[7]);

                // If attachment point is 0,0, replace it with the
                // lat/lon that we parsed for the lower left of the rect.
                // This is a kludge - please fix this !
		if (splitLine[6].equals("0") && splitLine[7].equals("0")) {
                    attach_lat = Float.parseFloat(splitLine[1]);
                    attach_lon = Float.parseFloat(splitLine[2]);
                }

                Point2D.Double attachLatLon = new Point2D.Double(attach_lon,attach_lat);

                // Concatenate the rest of the fields into the text string
                String labelText = "";
		int len = 2;
                // Words from field 8 on are joined with single blanks and a trailing blank. Runs
                // of blanks in the file collapse, so "Denver   Intl" becomes "Denver Intl ".
                for (int j=8 ; j < num_fields && len < NAME_LENGTH ; j++ ) {
                    labelText += splitLine[j];
                    labelText += " ";
                    len = labelText.length();
		}

		// The cast truncates toward zero, so 45.9 becomes 45 and -30.5 becomes -30.
		Label label = new Label(labelText, bbox, attachLatLon, (int)rotation);
                labelList.add(label);

	    // SIMPLELABEL Latitude  Longitude Text
	    // eg
	    // SIMPLELABEL    37.6000000000  -82.6300000000 Old Farm
	    }

	    else if ( line.startsWith( "SIMPLELABEL")){
                String splitLine[];
                // A SIMPLELABEL line with fewer than four fields is skipped and parsing continues.
                if ((num_fields = (splitLine = line.split("\\s+")).length) < 4) {
		   _log.log(RapLogLevel.DVLPR_WARNING, "Too few fields in SIMPLELABEL line: " + line);
		   continue;
                }

                float min_lat = Float.parseFloat(splitLine[1]);
                float min_lon = Float.parseFloat(splitLine[2]);

                // Since this is a Simplelabel (a point, not a box) let's arbitrarily set these to be the same
                float max_lat = Float.parseFloat(splitLine[1]);
                float max_lon = Float.parseFloat(splitLine[2]);

                // The label box is a zero-size rectangle at the label point, which also serves as
                // the attachment point.
                LonLatRect bbox = new LonLatRect(min_lon, min_lat, max_lon, max_lat);

                // A simple label has no rotation field.
                int rotation = 0;

                float attach_lat = min_lat;
                float attach_lon = min_lon;

                Point2D.Double attachLatLon = new Point2D.Double(attach_lon,attach_lat);

                // Concatenate the rest of the fields into the text string
                String labelText = "";
                int len = 2;
                // Text starts at field 3 and is joined the same way as LABEL text, with a trailing
                // blank.
                for (int j=3 ; j < num_fields && len < NAME_LENGTH ; j++ ) {
                   labelText += splitLine[j];
                   labelText += " ";
                   len = labelText.length();
                }

                Label label = new Label(labelText, bbox, attachLatLon, rotation);
	        labelList.add(label);
	      } // Next Tag

            }

	} catch (IOException e) {
	    LoggerUtils.logStackTrace(_log, e);
	    // Reports the URL as a not-found file with the exception message. The value object
	    // returned below holds no map objects, and the data-loaded status is not set.
	    getStatus().addStatusMessage(
				    ResourcePool.FILE_NF,
				    urlDesc.getUrlString(),
				    e.getMessage(),
				    StatusCode.ERROR);
            IOUtils.closeStream(is);
            IOUtils.closeReader(reader);
	    return makeValueObject(desc, mapObjects );
        }
        finally {
             IOUtils.closeStream(is);
             IOUtils.closeReader(reader);
        }

	// This is not as efficient as it should be.
	// Since everything is a subclass of MapObject, we should just
	// add everything to 1 list to begin with, rather than having all
	// these separate lists and then doing this ....

        mapObjects.addAll(iconList);
        mapObjects.addAll(polyline_list);
	mapObjects.addAll(labelList);

        CIDDMapVO valueObj = makeValueObject(desc, mapObjects);
        // Only a fully parsed file marks the data as loaded; every early return skips this.
        setDataLoadedStatus(valueObj);
        return valueObj;

	} else {

	    StringBuffer buff = new StringBuffer();
	    buff.append("DataDesc parameter in CIDDMapRetrieverImpl.retrieve() ");
	    buff.append("is null or not a UrlDataDescImpl.  Cannot retrieve data. ");
	    throw new RetrieverException( buff.toString(), desc, constraints );

     }
    }


    /**
     * Accepts every constraints map, including null.
     */
    protected boolean validateConstraints( Map constraints )  {
        boolean result = true;

        return result;
    }


    /**
     * Manual run against a sample URL. The result is discarded and any failure is only printed.
     */
    public static void main(String[] args) {

       UrlDataDesc desc = new UrlDataDescImpl("","http://maps.example/maps/DIA_snowgauges.map");
       CIDDMapRetrieverImpl retriever = new CIDDMapRetrieverImpl();

       try {
           retriever.retrieve(desc, new HashMap() );
       } catch (Exception e) {
          e.printStackTrace();
       }
    }
}
