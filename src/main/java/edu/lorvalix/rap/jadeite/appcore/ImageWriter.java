/*
 * Declares how rendered images are written to an output path that may contain date and image
 * wildcards. Callers either pass a finished path to one of the writeImage overloads, or first
 * build one with generateFilePath from a map keyed by the constants below. The overloads add an
 * optional single date, a source type, or a start and end date. HELP_TEXT gives users the list of
 * wildcards a path may use.
 */
package edu.lorvalix.rap.jadeite.appcore;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * An object that writes images to disk as png files
 */
public interface ImageWriter
{
    /**
     * These keys name the entries of the map passed to generateFilePath, such as the AOI,
     * altitude, layer or dimensions of the image being written.
     */
    public static final String AOI_KEY = "aoi";
    public static final String DATE_KEY = "date";
    public static final String ALTITUDE_KEY = "altitude";
    public static final String XSECT_PATH_KEY = "xsect_path";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    /**
     * LAYER_KEY carries the incoming layer name, while LAYER_LIST_KEY carries the outgoing list of
     * layers.
     */
    public static final String LAYER_KEY = "layer"; //incoming layer name ... possibly of many
    public static final String TYPE_KEY = "source_type"; //a type associated with the source for this image gen session.
    public static final String LAYER_LIST_KEY = "layer_list"; //outgoing list of layers
    public static final String DIMENSION_KEY = "dimensions";
    
    /**
     * Meant for user help output. For example, at 14:05 on a day in a given year, "%Y%m%d_%H%M"
     * expands to the four-digit year, then the two-digit month and day, an underscore, and "1405".
     */
    public static final String HELP_TEXT =
              "              The output path and filename can use wildcards, which will be filled in using image specifications:\n" +
              "                     %Y   Four digit year\n" +
              "                     %m   Two digit month (01-12)\n"+
              "                     %d   Two digit date\n" +
              "                     %H   Two digit hour (00-23)\n"+
              "                     %M   Two digit minute (00-59)\n"+
              "                     %s   Two digit second (00-59\n"+
              "                     %a   Area of Interest (AOI) - planview images only\n"+
              "                     %l   Layer name\n"+
              "                     %x   Cross Section path name\n"+
              "                     %v   Vertical level (altitude)\n"+
              "                     %V   Vertical level (altitude) as an integer value\n"+
              "                     %D   Image dimensions (e.g. 800x600)\n"+
              "                     %t   Latitude\n"+
              "                     %o   Longitude\n"+
              "          Example:\n" +
              "               %Y%m%d/%A/radar_cwb_%Y%m%d_%H%M.png\n";
    
    
    
    public void writeImage( BufferedImage image, String outPathAndFileName ) throws IOException;
    
    public void writeImage( BufferedImage image, String outPathAndFileName, Date date) throws IOException;
    
    public void writeImage( BufferedImage image, String outPathAndFileName, 
            Date date, String sourceType ) throws IOException;
    
    /**
     * This overload takes a start and end date for images covering a time span, rather than a
     * single instant.
     */
    public void writeImage(BufferedImage image, String outPathAndFileName,
            Date startDate, Date endDate, String sourceType ) throws IOException;
    
    /**
     * The map is raw, so callers must keep values consistent with the key constants above.
     */
    public String generateFilePath(Map parameterMap);
}
