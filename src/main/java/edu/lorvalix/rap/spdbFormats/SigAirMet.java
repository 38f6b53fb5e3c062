/*
 * Decodes one SIGMET or AIRMET message from a binary stream and prints it as a readable block. The
 * constructor first reads a fixed header through the setters. It then uses the header's vertex,
 * forecast, outlook and text counts to read the variable parts that follow, so each count must be
 * set before the loop that depends on it. Vertex and Forecast are small records built only during
 * that read, and outlooks reuse Forecast because their layout is the same. print only reads the
 * fields the constructor filled in and wraps the text to a fixed width.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.euclid.LatlonPoint;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class is a utility class for dealing with SPDB AirMet and Sigmet data.
 */
@SuppressWarnings({"javadoc"})
public class SigAirMet
{
    // One polygon corner, holding the latitude and longitude floats in the order they are read
    // from the message.
    public class Vertex {
        float lat;
        float lon;
        public Vertex(float lat, float lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    // One forecast or outlook position: a time, a latitude, a longitude and an integer id, read in
    // that order.
    public class Forecast {
        Date time;
        float lat;
        float lon;
        int id;
        public Forecast(Date time, float lat, float lon, int id) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.id = id;
        }
    }

    // Header variables
    //
    private int _group;
    private int _action;
    private Date _issue_time;
    private Date _start_time;
    private Date _end_time;
    private int _cancel_flag;
    private Date _cancel_time;
    private int _flevels_set;
    private float _bottom_flevel;
    private float _top_flevel;
    private int _centroid_set;
    private float _centroid_lat;
    private float _centroid_lon;
    private int _fir_set;
    // Only a positive value here leads to a text read; otherwise _text stays null.
    private int _text_len;
    private float _movement_speed;
    private float _movement_dirn;
    // These three counts are the loop bounds for the vertex, forecast and outlook reads, and a
    // zero or negative count gives an empty list.
    private int _n_vertices;
    private int _n_forecasts;
    private int _n_outlooks;
    private int _polygon_is_fir_bdry;
    private int _obs_and_or_fcst;
    private Date _obs_time;
    private Date _fcast_time;
    private int[] _spare;
    private String _id;
    private String _source;
    private String _qualifier;
    private String _wx;
    private String _fir;
    // Vertices
    List<Vertex> _vertices;
    // Forecasts
    List<Forecast> _forecasts;
    // Outlooks
    List<Forecast> _outlooks;
    // Text string
    String _text = null;

    /*
     * constants...
     */

    public static final int HDR_NBYTES_32 = 96;
    public static final int ID_NBYTES = 16;
    public static final int SOURCE_NBYTES = 16;
    public static final int QUALIFIER_NBYTES = 32;
    public static final int WX_NBYTES = 32;
    public static final int FIR_NBYTES = 16;
    public static final int NUM_SPARES = 8;
    public static final int AIRMET_GROUP = 1;
    public static final int SIGMET_GROUP = 2;

    /*
     * Setup the getters and setter for the member variables
     */

    public int getGroup() {return _group;}
    public int getAction() {return _action;}
    public Date getIssueTime() {return _issue_time;}
    public Date getStartTime() {return _start_time;}
    public Date getEndTime() {return _end_time;}
    public int getCancelFlag() {return _cancel_flag;}
    public Date getCancelTime() {return _cancel_time;}
    public int getFlevelsSet() {return _flevels_set;}
    public float getBottomFlevel() {return _bottom_flevel;}
    public float getTopFlevel() {return _top_flevel;}
    public int getCentroidSet() {return _centroid_set;}
    public float getCentroidLat() {return _centroid_lat;}
    public float getCentroidLon() {return _centroid_lon;}
    public int getFirSet() {return _fir_set;}
    public int getTextLen() {return _text_len;}
    public float getMovementSpeed() {return _movement_speed;}
    public float getMovementDirn() {return _movement_dirn;}
    public int getNVertices() {return _n_vertices;}
    public int getNForecasts() {return _n_forecasts;}
    public int getNOutlooks() {return _n_outlooks;}
    public int getPolygonIsFirBdry() {return _polygon_is_fir_bdry;}
    public int getObsAndOrFcst() {return _obs_and_or_fcst;}
    public Date getObsTime() {return _obs_time;}
    public Date getFcastTime() {return _fcast_time;}
    // Returns the stored array itself, so changes made by the caller show up in this object.
    public int[] getSpare() {return _spare;}
    public String getId() {return _id;}
    public String getSource() {return _source;}
    public String getQualifier() {return _qualifier;}
    public String getWx() {return _wx;}
    public String getFir() {return _fir;}
    public List<Vertex> getVertices() {return _vertices;}
    public List<Forecast> getForecasts() {return _forecasts;}
    public List<Forecast> getOutlooks() {return _outlooks;}
    public String getText() {return _text;}
    /**
     * get the centroid latlon location
     *
     * @return  latlon location
     */
    public LatlonPoint getLocation(){
        // Builds a new point from the stored centroid on each call, whatever value _centroid_set
        // holds.
        return new LatlonPoint(getCentroidLat(), getCentroidLon());
    }

    /*
     * Setup the setter member functions
     */
    public void setGroup(int group) { _group = group;}
    public void setAction(int action) { _action = action;}
    public void setIssueTime(Date issue_time) { _issue_time = issue_time;}
    public void setStartTime(Date start_time) { _start_time = start_time;}
    public void setEndTime(Date end_time) { _end_time = end_time;}
    public void setCancelFlag(int cancel_flag) { _cancel_flag = cancel_flag;}
    public void setCancelTime(Date cancel_time) { _cancel_time = cancel_time;}
    public void setFlevelsSet(int flevels_set) { _flevels_set = flevels_set;}
    public void setBottomFlevel(float bottom_flevel) { _bottom_flevel = bottom_flevel;}
    public void setTopFlevel(float top_flevel) { _top_flevel = top_flevel;}
    public void setCentroidSet(int centroid_set) { _centroid_set = centroid_set;}
    public void setCentroidLat(float centroid_lat) { _centroid_lat = centroid_lat;}
    public void setCentroidLon(float centroid_lon) { _centroid_lon = centroid_lon;}
    public void setFirSet(int fir_set) { _fir_set = fir_set;}
    public void setTextLen(int text_len) { _text_len = text_len;}
    public void setMovementSpeed(float movement_speed) { _movement_speed = movement_speed;}
    public void setMovementDirn(float movement_dirn) { _movement_dirn = movement_dirn;}
    public void setNVertices(int n_vertices) { _n_vertices = n_vertices;}
    public void setNForecasts(int n_forecasts) { _n_forecasts = n_forecasts;}
    public void setNOutlooks(int n_outlooks) { _n_outlooks = n_outlooks;}
    public void setPolygonIsFirBdry(int polygon_is_fir_bdry) { _polygon_is_fir_bdry = polygon_is_fir_bdry;}
    public void setObsAndOrFcst(int obs_and_or_fcst) { _obs_and_or_fcst = obs_and_or_fcst;}
    public void setObsTime(Date obs_time) { _obs_time = obs_time;}
    public void setFcastTime(Date fcast_time) { _fcast_time = fcast_time;}
    public void setSpare(int[] spare) { _spare = spare;}
    public void setId(String id) { _id = id;}
    public void setSource(String source) { _source = source;}
    public void setQualifier(String qualifier) { _qualifier = qualifier;}
    public void setWx(String wx) { _wx = wx;}
    public void setFir(String fir) { _fir = fir;}
    public void setVertices(List<Vertex> vertices) { _vertices = vertices;}
    public void setForecasts(List<Forecast> forecasts) { _forecasts = forecasts;}
    public void setOutlooks(List<Forecast> outlooks) { _outlooks = outlooks;}
    public void setText(String text) { _text = text;}

    /*
     * Message buffer constructor
     */


    /**
     * create an instance of a SigAirMet from an array of bytes, of
     * the appropriate length.
     * 
     * @param inputStream ByteArrayInputStream holding the message
     * @throws java.io.IOException on read error
     */
    
    public SigAirMet(ByteArrayInputStream inputStream) throws IOException
    {
      // Wraps the byte buffer in a CSerializableInputStream and delegates, so both constructors
      // decode the same layout.
      this(new CSerializableInputStream(inputStream));
    }
    

    /**
     * create an instance of a SigAirMet from a serialized input stream.
     * 
     * @param cSerializableInputStream input stream holding the message
     * @throws java.io.IOException on read error
     */
    
    public SigAirMet(CSerializableInputStream cSerializableInputStream) throws IOException
    {
        /*
         * Assign to the objects fields
         */
        setGroup(cSerializableInputStream.readInt());
        // Each read consumes the next bytes of the message, so these calls must keep this order;
        // moving or removing one shifts every later field onto the wrong bytes.
        setAction(cSerializableInputStream.readInt());
        setIssueTime(cSerializableInputStream.readUnixDate());
        setStartTime(cSerializableInputStream.readUnixDate());
        setEndTime(cSerializableInputStream.readUnixDate());
        setCancelFlag(cSerializableInputStream.readInt());
        setCancelTime(cSerializableInputStream.readUnixDate());
        setFlevelsSet(cSerializableInputStream.readInt());
        setBottomFlevel(cSerializableInputStream.readFloat());
        setTopFlevel(cSerializableInputStream.readFloat());
        setCentroidSet(cSerializableInputStream.readInt());
        setCentroidLat(cSerializableInputStream.readFloat());
        setCentroidLon(cSerializableInputStream.readFloat());
        setFirSet(cSerializableInputStream.readInt());
        setTextLen(cSerializableInputStream.readInt());
        setMovementSpeed(cSerializableInputStream.readFloat());
        setMovementDirn(cSerializableInputStream.readFloat());
        setNVertices(cSerializableInputStream.readInt());
        setNForecasts(cSerializableInputStream.readInt());
        setNOutlooks(cSerializableInputStream.readInt());
        setPolygonIsFirBdry(cSerializableInputStream.readInt());
        setObsAndOrFcst(cSerializableInputStream.readInt());
        setObsTime(cSerializableInputStream.readUnixDate());
        setFcastTime(cSerializableInputStream.readUnixDate());
        // The spare ints must still be read so the stream moves past them to the fixed-width
        // strings that follow.
        int spare_ints[] = new int[NUM_SPARES];
        for (int i=0; i<NUM_SPARES; ++i) {
            spare_ints[i] = cSerializableInputStream.readInt();
        }
        setSpare(spare_ints);
        // The five strings take 16 + 16 + 32 + 32 + 16 = 112 bytes in all, so changing one width
        // constant moves the start of the vertex data.
        setId(cSerializableInputStream.readString(ID_NBYTES));
        setSource(cSerializableInputStream.readString(SOURCE_NBYTES));
        setQualifier(cSerializableInputStream.readString(QUALIFIER_NBYTES));
        setWx(cSerializableInputStream.readString(WX_NBYTES));
        setFir(cSerializableInputStream.readString(FIR_NBYTES));
        // Vertices
        List<Vertex> vertices = new ArrayList<Vertex>();
        // Each vertex is a latitude float followed by a longitude float, and the loop bound is the
        // header count read above.
        for (int i=0; i<getNVertices(); ++i) {
             float v_lat = cSerializableInputStream.readFloat();
             float v_lon = cSerializableInputStream.readFloat();
             vertices.add(new Vertex(v_lat, v_lon));
        }
        setVertices(vertices);
        // Forecasts
        List<Forecast> forecasts = new ArrayList<Forecast>();
        // Each forecast record is a time, two position floats and an int id, so it must be read in
        // that order.
        for (int i=0; i<getNForecasts(); ++i) {
             Date f_time = cSerializableInputStream.readUnixDate();
             float f_lat = cSerializableInputStream.readFloat();
             float f_lon = cSerializableInputStream.readFloat();
             int f_id = cSerializableInputStream.readInt();
             forecasts.add(new Forecast(f_time, f_lat, f_lon, f_id));
        }
        setForecasts(forecasts);
        // Outlooks
        List<Forecast> outlooks = new ArrayList<Forecast>();
        // Outlook records have the same four-part layout as forecasts and are stored as Forecast
        // objects.
        for (int i=0; i<getNOutlooks(); ++i) {
             Date o_time = cSerializableInputStream.readUnixDate();
             float o_lat = cSerializableInputStream.readFloat();
             float o_lon = cSerializableInputStream.readFloat();
             int o_id = cSerializableInputStream.readInt();
             outlooks.add(new Forecast(o_time, o_lat, o_lon, o_id));
        }
        setOutlooks(outlooks);
        // Text 
        if (getTextLen() > 0) {
            /* Text exists to read */
            if (getTextLen() > cSerializableInputStream.available()) {
                // A zero or negative length skips this block and leaves _text null. A declared
                // length longer than the unread bytes, for example 200 against 150 remaining, is
                // rejected before any text is read, and the message names both numbers.
                throw new IOException("Text length " + getTextLen()
                        + " exceeds remaining message bytes "
                        + cSerializableInputStream.available());
            }
            // The text is the last part read, and any bytes after it stay in the stream.
            setText(cSerializableInputStream.readString(getTextLen()));
        }
    }

    // The widest a wrapped text line may be in print, counting the four-space indent.
    private static final int MAX_LINE_CHARS = 50;

    // Writes one record: a dashed separator, the type with source and id, start and end times,
    // weather type, FIR, an optional boundary note, the word-wrapped text and three newlines. A
    // group other than 1 or 2 leaves the type empty, so that line begins with a colon.
    public void print(PrintStream stream) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
        // Setting UTC makes the printed times independent of the running JVM's default time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        stream.print("--------------------------------------------------\n");
        String type = "";
        if (getGroup() == SIGMET_GROUP) {
            type = "SIGMET";
        } else if (getGroup() == AIRMET_GROUP) {
            type = "AIRMET";
        }
        stream.print(type + ": " + getSource() + "/" + getId() + "\n");
        stream.print("  Start time:     " + formatter.format(getStartTime()) + "\n");
        stream.print("  End time:       " + formatter.format(getEndTime()) + "\n");
        stream.print("  Weather type:   " + getWx() + "\n");
        stream.print("  FIR: " + getFir() + "\n");
        // Only the value 1 prints the note, and any other value prints nothing here.
        if (getPolygonIsFirBdry() == 1) {
            stream.print("  Polygon is FIR boundary. See text for actual bdry.\n");
        }
        stream.print("  Text:\n");
        // No text is read when the text length is zero
        if (getText() != null) {
            // Splitting on spaces only means that tabs and newlines stay inside tokens and count
            // toward their length.
            StringTokenizer toks = new StringTokenizer(getText(), " ");
            // Characters printed on the current line, not counting the indent.
            int len = 0;
            while (toks.hasMoreTokens()) {
                String tok = toks.nextToken();
                // The 4 stands for the indent that len does not count, and the 1 for the separating
                // space before a later token. With len 40 and a 6-character token,
                // 40 + 1 + 6 + 4 = 51 > 50, so the token starts a new line. Tokens
                // are never split, so a token longer than 46 characters gets a line of its own.
                if (len + (len > 0 ? 1 : 0) + tok.length() + 4 > MAX_LINE_CHARS) {
                    stream.print("\n");
                    len = 0;
                }
                // The first token on a line gets the four-space indent and no leading space.
                if (len == 0) {
                    stream.print("    " + tok);
                    len += tok.length();
                } else {
                    stream.print(" " + tok);
                    len += tok.length() + 1;
                }
            }
        }
        // The first newline ends the last text line, and the other two leave blank lines before
        // the next record's separator.
        stream.print("\n\n\n");
    }
}
