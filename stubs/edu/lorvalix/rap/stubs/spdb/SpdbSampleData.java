/*
 * Sample data for the SPDB server stand-in (SpdbServer), standing in for the symbolic products,
 * METARs and TAFs a real SPDB server holds. Run:
 *
 *     java ... edu.lorvalix.rap.stubs.spdb.SpdbSampleData <dataDir>
 *
 * It replaces the chunk files in <dataDir>/spdb/symprod, spdb/metar and spdb/taf with data around
 * Denver on 2008-04-30 (UTC):
 *   spdb/symprod  one product an hour from 18Z to 20Z, each valid 59 minutes (nothing from 21Z):
 *                 a front (polyline) moving east, a closed storm outline, a triangle icon at
 *                 each station, labels (text), a hidden popover text at each station (its
 *                 tooltip) and a 75 km arc north of the radar (39.79N 104.55W); data type 0
 *   spdb/metar    an observation every hour at :53, 12:53Z to 23:53Z, for KDEN, KBJC, KCOS and
 *                 KAPA; data type = the station id hashed as SpdbUtils.hash4CharsToInt32
 *   spdb/taf      two TAFs per station (valid 12Z and 18Z for 24 hours); the same data types
 *
 * The products are written by the project's own Product, PolylineObject, TextObject and
 * StrokedIconObject writers. ArcObject and MetarReport can only read, and TafReport only reads
 * its XML, so the arc body, the METAR layout and the TAF text are written here (in the layouts
 * those classes read).
 */
package edu.lorvalix.rap.stubs.spdb;

import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbUtils;
import edu.lorvalix.rap.spdbFormats.MetarReport;
import edu.lorvalix.rap.spdbFormats.SensorReport;
import edu.lorvalix.rap.spdbFormats.symprod.Box;
import edu.lorvalix.rap.spdbFormats.symprod.PixelPoint;
import edu.lorvalix.rap.spdbFormats.symprod.PolylineObject;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.StrokedIconObject;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class SpdbSampleData
{

  /**
   * Directories under the data directory, as named by spdbp:://host:port:<dir> URLs.
   */
  public static final String SYMPROD_DIR = "spdb/symprod";
  public static final String METAR_DIR = "spdb/metar";
  public static final String TAF_DIR = "spdb/taf";

  /**
   * 2008-04-30 00:00 UTC.
   */
  public static final long DAY = 1209513600000L;

  private static final long HOUR = 3600000L;

  /**
   * Hours (UTC) of the products; each is valid for 59 minutes.
   */
  public static final int[] PRODUCT_HOURS = { 18, 19, 20 };

  public static final String[] STATIONS = { "KDEN", "KBJC", "KCOS", "KAPA" };
  private static final float[][] STATION_LAT_LON_ALT = {
    { 39.86f, -104.67f, 1656f }, { 39.91f, -105.12f, 1724f },
    { 38.81f, -104.70f, 1881f }, { 39.57f, -104.85f, 1793f } };

  private static final float RADAR_LAT = 39.79f;
  private static final float RADAR_LON = -104.55f;

  public static void main(String[] args) throws IOException
  {
    if (args.length != 1)
    {
      System.err.println("usage: SpdbSampleData <dataDir>");
      System.exit(2);
    }
    write(new File(args[0]));
    System.out.println("Sample chunks written under " + new File(args[0]).getAbsolutePath() +
                       ": " + SYMPROD_DIR + ", " + METAR_DIR + ", " + TAF_DIR);
  }

  /**
   * Replace the sample directories' chunks under the data directory.
   */
  public static void write(File dataDir) throws IOException
  {
    File symprod = _clear(new File(dataDir, SYMPROD_DIR));
    File metar = _clear(new File(dataDir, METAR_DIR));
    File taf = _clear(new File(dataDir, TAF_DIR));

    for (int i = 0; i < PRODUCT_HOURS.length; i++)
    {
      Date valid = new Date(DAY + PRODUCT_HOURS[i] * HOUR);
      Date expire = new Date(valid.getTime() + 59 * TimeUtils.ONE_MINUTE_IN_MS);
      SpdbServer.writeChunk(symprod, valid, expire, 0, 0, _product(valid, expire, i));
    }

    for (int s = 0; s < STATIONS.length; s++)
    {
      int data_type = SpdbUtils.hash4CharsToInt32(STATIONS[s]);
      for (int hour = 12; hour <= 23; hour++)
      {
        Date time = new Date(DAY + hour * HOUR + 53 * TimeUtils.ONE_MINUTE_IN_MS);
        SpdbServer.writeChunk(metar, time, new Date(time.getTime() + HOUR), data_type, 0,
                              _metar(s, time, hour));
      }
      for (int hour = 12; hour <= 18; hour += 6)
      {
        Date valid = new Date(DAY + hour * HOUR);
        SpdbServer.writeChunk(taf, valid, new Date(valid.getTime() + 24 * HOUR), data_type, 0,
                              _taf(s, valid));
      }
    }
  }

  private static File _clear(File dir) throws IOException
  {
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new IOException("cannot make directory " + dir);
    File[] files = dir.listFiles();
    for (File file : files)
    {
      if (file.getName().endsWith(".chunk") && !file.delete())
        throw new IOException("cannot delete " + file);
    }
    return dir;
  }

  // ---------------------------------------------------------------- symprod

  private static byte[] _product(Date valid, Date expire, int step) throws IOException
  {
    float shift = 0.6f * step;
    Vector objects = new Vector();

    // the front: a dashed line from north to south, further east every hour
    objects.add(_polyline("#0000ff", false, 1, 3, new float[][] {
      { 41.5f, -107.0f + shift }, { 40.5f, -106.4f + shift }, { 39.5f, -106.2f + shift },
      { 38.5f, -106.5f + shift }, { 37.5f, -106.1f + shift } }));
    // a storm outline ahead of it, filled at 30 % opacity
    objects.add(_polyline("#ff8800", true, 14, 2, new float[][] {
      { 40.4f, -105.6f + shift }, { 40.6f, -105.0f + shift }, { 40.1f, -104.6f + shift },
      { 39.7f, -105.1f + shift } }));
    objects.add(_text("#0000ff", new WorldPoint(41.6f, -107.0f + shift),
                      "Front " + _utc("HH", valid.getTime()) + "Z"));
    objects.add(_text("#ff8800", new WorldPoint(40.7f, -105.0f + shift), "Storm " + (step + 1)));

    // a small triangle icon at each station, with its name below
    StrokedIconObject icon = new StrokedIconObject();
    icon.setForegroundColor("#008800");
    icon.setLineWidth(2);
    Vector points = new Vector();
    points.add(new PixelPoint(-5, -4));
    points.add(new PixelPoint(0, 5));
    points.add(new PixelPoint(5, -4));
    points.add(new PixelPoint(-5, -4));
    icon.getIconPoints().addAll(points);
    for (int s = 0; s < STATIONS.length; s++)
    {
      WorldPoint where = new WorldPoint(STATION_LAT_LON_ALT[s][0], STATION_LAT_LON_ALT[s][1]);
      icon.getIconOrigins().add(where);
      TextObject name = _text("#008800", where, STATIONS[s]);
      name.setOffset(new PixelPoint(0, 8));
      name.setVertAlignment(SymprodObject.TEXT_VERT_ALIGN_TOP);
      objects.add(name);
      // not drawn, shown as the station's tooltip (and found there by the meteorogram tool)
      TextObject popover = _text("#000000", where, STATIONS[s] + " (sample station)");
      popover.setBackgroundColor("white");
      popover.setDetailLevel(SymprodObject.DETAIL_LEVEL_IGNORE_THRESHOLDS |
                             SymprodObject.DETAIL_LEVEL_USUALLY_HIDDEN |
                             SymprodObject.DETAIL_LEVEL_SHOWAS_POPOVER);
      objects.add(popover);
    }
    icon.setNumBytes(12 + 8 * icon.getIconPoints().size() + 8 * icon.getIconOrigins().size());
    icon.setCentroid(new WorldPoint(39.5f, -104.8f));
    // the points are pixels, whatever the zoom
    icon.setDetailLevel(SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE);
    objects.add(icon);

    // 75 km in degrees of longitude and latitude, from 30 to 150 degrees (counterclockwise from east)
    objects.add(new SampleArc("#cc00cc", new WorldPoint(RADAR_LAT, RADAR_LON), 0.878f, 0.675f,
                              30f, 150f));

    Product product = new Product();
    product.setGenerateTime(valid);
    product.setReceivedTime(valid);
    product.setStartTime(valid);
    product.setExpireTime(expire);
    product.setBoundingBox(_box(37.5f, -107.0f + shift, 41.6f, -104.0f));
    product.setLabel("Sample product " + (step + 1));
    product.setObjects(objects);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    product.writeCSerial(new CSerializableOutputStream(bytes));
    return bytes.toByteArray();
  }

  private static PolylineObject _polyline(String color, boolean closed, int fill, int lineType,
                                          float[][] latLons)
  {
    PolylineObject line = new PolylineObject();
    line.setForegroundColor(color);
    line.setClosedFlag(closed);
    line.setFill(fill);
    line.setLineType(lineType);
    line.setLineWidth(2);
    line.setCapStyle(SymprodObject.CAPSTYLE_ROUND);
    line.setJoinStyle(SymprodObject.JOINSTYLE_ROUND);
    line.setLineInterpolation(SymprodObject.LINE_INTERP_STRAIGHT);
    Vector points = new Vector();
    for (float[] latLon : latLons)
      points.add(new WorldPoint(latLon[0], latLon[1]));
    line.setPoints(points);
    line.setCentroid((WorldPoint) points.get(0));
    // closed flag, six ints, the count, then the points
    line.setNumBytes(32 + WorldPoint.NUM_BYTES * points.size());
    return line;
  }

  private static TextObject _text(String color, WorldPoint origin, String text)
  {
    TextObject label = new TextObject();
    label.setForegroundColor(color);
    label.setOrigin(new WorldPoint(origin));
    label.setCentroid(origin);
    label.setHorizAlignment(SymprodObject.TEXT_HORIZ_ALIGN_CENTER);
    label.setVertAlignment(SymprodObject.TEXT_VERT_ALIGN_BOTTOM);
    label.setSize(12);
    label.setFontName("helvetica-bold");
    label.setText(text);
    // the fixed fields, then the text and its NUL
    label.setNumBytes(116 + text.length() + 1);
    return label;
  }

  private static Box _box(float minLat, float minLon, float maxLat, float maxLon)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CSerializableOutputStream out = new CSerializableOutputStream(bytes);
    out.writeFloat(minLat);
    out.writeFloat(minLon);
    out.writeFloat(maxLat);
    out.writeFloat(maxLon);
    return new Box(new CSerializableInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  /**
   * An arc around an origin, radii in degrees of longitude and latitude, in the layout ArcObject
   * reads; drawn at its true size (not scaled with the zoom).
   */
  private static class SampleArc extends SymprodObject
  {
    private final WorldPoint _origin;
    private final float _radiusX;
    private final float _radiusY;
    private final float _startAngle;
    private final float _endAngle;

    SampleArc(String color, WorldPoint origin, float radiusX, float radiusY, float startAngle,
              float endAngle)
    {
      super(ARC_OBJECT);
      setForegroundColor(color);
      setCentroid(origin);
      setDetailLevel(DETAIL_LEVEL_DO_NOT_SCALE);
      _origin = origin;
      _radiusX = radiusX;
      _radiusY = radiusY;
      _startAngle = startAngle;
      _endAngle = endAngle;
      // origin, five floats, six ints
      setNumBytes(WorldPoint.NUM_BYTES + 5 * 4 + 6 * 4);
    }

    public void writeCSerial(CSerializableOutputStream stream) throws IOException
    {
      super.writeCSerial(stream);
      stream.writeObject(_origin);
      stream.writeFloat(_radiusX);
      stream.writeFloat(_radiusY);
      stream.writeFloat(_startAngle);
      stream.writeFloat(_endAngle);
      stream.writeFloat(0f);
      stream.writeCBoolean(false);
      stream.writeInt(LINETYPE_SOLID);
      stream.writeInt(2);
      stream.writeInt(FILL_NONE);
      stream.writeInt(CAPSTYLE_ROUND);
      stream.writeInt(JOINSTYLE_ROUND);
    }
  }

  // ---------------------------------------------------------------- METAR

  /**
   * One METAR in the layout MetarReport(CSerializableInputStream) reads: units C, m/s, km, mb.
   */
  private static byte[] _metar(int station, Date time, int hour) throws IOException
  {
    MetarReport report = new MetarReport();
    report.setMessageId(SensorReport.METAR_REPORT_MSG_ID);
    report.setTime(time);
    report.setAccumStartTime(new Date(time.getTime() - HOUR));
    report.setLatitude(STATION_LAT_LON_ALT[station][0]);
    report.setLongitude(STATION_LAT_LON_ALT[station][1]);
    report.setAltitude(STATION_LAT_LON_ALT[station][2]);
    // warm afternoon, a shower and lower cloud at 20Z to 21Z
    boolean shower = hour == 20 || hour == 21;
    float temp = 14f + 8f * (float) Math.sin((hour - 12) / 12.0 * Math.PI) - station;
    report.setTemperature(temp);
    report.setDewPoint(shower ? temp - 2f : temp - 10f);
    report.setRelativeHumidity(SensorReport.STATION_NAN);
    report.setWindSpeed(3f + (hour % 5) + station);
    report.setWindDirection(shower ? 330f : 160f + 10f * (hour - 12));
    report.setWindGust(shower ? 15f : 0f);
    report.setPressure(1012f - 0.5f * (hour - 12));
    report.setLiquidAccum(shower ? 1.5f : 0f);
    report.setPrecipRate(shower ? 1.5f : 0f);
    report.setVisibility(shower ? 4f : 16f);
    report.setRunwayVisualRange(SensorReport.STATION_NAN);
    report.setCeiling(shower ? 0.9f : 3.0f);
    report.setWeatherType(shower ? SensorReport.WT_RA : 0);
    report.setWeatherString(shower ? "-RA" : "");
    report.setStationLabel(STATIONS[station]);

    String ddhhmm = _utc("ddHHmm", time.getTime());
    String clouds = shower ? "BKN030 OVC060" : "SCT100";
    String text = "METAR " + STATIONS[station] + " " + ddhhmm + "Z " +
      String.format("%03d%02dKT", (int) report.getWindDirection(),
                    Math.round(report.getWindSpeed() * 1.943844f)) +
      (shower ? " 3SM -RA " : " 10SM ") + clouds + " " +
      Math.round(temp) + "/" + Math.round(report.getDewPoint()) + " A2990";
    String xml = "<metar_text>" + text + "</metar_text>" +
      "<metar_remarks>" + (shower ? "RAB" + ddhhmm.substring(4) : "") + "</metar_remarks>" +
      "<metar_wx>" + report.getWeatherString() + "</metar_wx>" +
      "<wdirn_variable>false</wdirn_variable>" +
      (shower ?
       " <sky_obsc altitude_km=\"0.9\"> <wx_type>BKN</wx_type> </sky_obsc>" +
       " <sky_obsc altitude_km=\"1.8\"> <wx_type>OVC</wx_type> </sky_obsc>" :
       " <sky_obsc altitude_km=\"3.0\"> <wx_type>SCT</wx_type> </sky_obsc>");

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CSerializableOutputStream out = new CSerializableOutputStream(bytes);
    out.writeInt(report.getMessageId());
    out.writeUnixDate(report.getTime());
    out.writeUnixDate(report.getAccumStartTime());
    out.writeInt(report.getWeatherType());
    out.writeFloat(report.getLatitude());
    out.writeFloat(report.getLongitude());
    out.writeFloat(report.getAltitude());
    out.writeFloat(report.getTemperature());
    out.writeFloat(report.getDewPoint());
    out.writeFloat(report.getRelativeHumidity());
    out.writeFloat(report.getWindSpeed());
    out.writeFloat(report.getWindDirection());
    out.writeFloat(report.getWindGust());
    out.writeFloat(report.getPressure());
    out.writeFloat(report.getLiquidAccum());
    out.writeFloat(report.getPrecipRate());
    out.writeFloat(report.getVisibility());
    out.writeFloat(report.getRunwayVisualRange());
    out.writeFloat(report.getCeiling());
    out.writeString(report.getWeatherString(), MetarReport.WEATHER_STRING_LEN);
    out.writeString(report.getStationLabel(), SensorReport.STATION_LABEL_LEN);
    out.writeString(xml, xml.length() + 1);
    return bytes.toByteArray();
  }

  // ---------------------------------------------------------------- TAF

  private static String _tafTime(long time)
  {
    return _utc("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
  }

  /**
   * One TAF in the XML text TafReport reads, NUL-terminated: units m, km, deg, km/h.
   */
  private static byte[] _taf(int station, Date valid) throws IOException
  {
    long v = valid.getTime();
    long issue = v - 40 * TimeUtils.ONE_MINUTE_IN_MS;
    long fm_time = DAY + 26 * HOUR;
    String id = STATIONS[station];
    String main = "TAF " + id + " " + _utc("ddHHmm", issue) + "Z " + _utc("ddHH", v) + "/" +
      _utc("ddHH", v + 24 * HOUR) + " 16008KT P6SM SCT100";
    String tempo = "TEMPO " + _utc("ddHH", DAY + 20 * HOUR) + "/" +
      _utc("ddHH", DAY + 22 * HOUR) + " 33015G25KT 3SM -SHRA BKN030";
    String fm = "FM" + _utc("ddHHmm", fm_time) + " 20006KT P6SM SKC";

    StringBuilder xml = new StringBuilder();
    xml.append("<taf station=\"").append(id)
      .append("\" lat=\"").append(STATION_LAT_LON_ALT[station][0])
      .append("\" lon=\"").append(STATION_LAT_LON_ALT[station][1])
      .append("\" elevation=\"").append(STATION_LAT_LON_ALT[station][2])
      .append("\" issue=\"").append(_tafTime(issue))
      .append("\" valid=\"").append(_tafTime(v))
      .append("\" expire=\"").append(_tafTime(v + 24 * HOUR)).append("\">");
    xml.append("<text>").append(main).append(' ').append(tempo).append(' ').append(fm)
      .append("</text>");
    xml.append(_period("MAIN", v, Math.min(fm_time, v + 24 * HOUR), 0, main, 16.0, 160, 15, 0,
                       3.0, "", new double[][] { { 3.0, 0.5 } }));
    if (v < DAY + 22 * HOUR)
      xml.append(_period("TEMPO", Math.max(v, DAY + 20 * HOUR), DAY + 22 * HOUR, 0, tempo, 4.8,
                         330, 28, 46, 0.9, "-SHRA", new double[][] { { 0.9, 0.75 } }));
    if (fm_time < v + 24 * HOUR)
      xml.append(_period("FROM", fm_time, v + 24 * HOUR, 0, fm, 16.0, 200, 11, 0, 0, "",
                         new double[0][]));
    xml.append("</taf>\0");
    return xml.toString().getBytes("US-ASCII");
  }

  private static String _period(String type, long start, long end, int prob, String text,
                                double visibility, double windDir, double windSpeed,
                                double windGust, double ceiling, String wx, double[][] layers)
  {
    StringBuilder xml = new StringBuilder();
    xml.append("<period type=\"").append(type)
      .append("\" start=\"").append(_tafTime(start))
      .append("\" end=\"").append(_tafTime(end))
      .append("\" prob=\"").append(prob)
      .append("\" visibility=\"").append(visibility)
      .append("\" windDir=\"").append(windDir)
      .append("\" windVrb=\"false\" windSpeed=\"").append(windSpeed)
      .append("\" windGust=\"").append(windGust)
      .append("\" ceiling=\"").append(ceiling).append("\">");
    xml.append("<text>").append(text).append("</text>");
    if (wx.length() > 0)
      xml.append("<wx>").append(wx).append("</wx>");
    for (double[] layer : layers)
      xml.append("<layer height=\"").append(layer[0]).append("\" cover=\"").append(layer[1])
        .append("\"/>");
    xml.append("</period>");
    return xml.toString();
  }

  /**
   * @return the time formatted in UTC
   */
  private static String _utc(String pattern, long time)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }

} // end class SpdbSampleData
