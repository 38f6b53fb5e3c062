/*
 * Decodes one TAF chunk into a report and its forecast periods. The constructor reads the whole
 * stream and cuts the bytes at the first NUL. It parses the rest with JDOM, fills the report
 * fields, then builds one Period, with its weather strings and cloud layers, for each period
 * element in document order. The helpers _number, _text and _time turn attributes and text
 * children into values. A failure in them or in the XML leaves the constructor as an IOException,
 * and the getters return the stored objects and lists themselves.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util.io.IOUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A decoded TAF, read from an SPDB TAF chunk. The chunk is XML text, NUL-terminated:
 * <pre>
 * &lt;taf station="KDEN" lat="39.86" lon="-104.67" elevation="1656"
 *      issue="2024-05-01T11:20:00Z" valid="2024-05-01T12:00:00Z" expire="2024-05-02T12:00:00Z"&gt;
 *   &lt;text&gt;TAF KDEN 011120Z ...&lt;/text&gt;
 *   &lt;period type="MAIN|FROM|BECMG|TEMPO|PROB" start="..." end="..." prob="30"
 *           visibility="9.999" windDir="270" windVrb="false" windSpeed="18.5" windGust="0"
 *           ceiling="0.9"&gt;
 *     &lt;text&gt;...&lt;/text&gt; &lt;wx&gt;-RA&lt;/wx&gt;... &lt;layer height="0.9" cover="0.75"/&gt;...
 *   &lt;/period&gt;...
 * &lt;/taf&gt;
 * </pre>
 * Times are UTC; elevation in m, visibility, ceiling and layer heights in km, wind in deg and
 * km/h, cloud cover a fraction of the sky, probability in percent. A missing number reads 0, a
 * missing text "".
 */
public class TafReport
{
    /**
     * The period element's type attribute is mapped by prefixing PERIOD_, so type="TEMPO" gives
     * PERIOD_TEMPO; the match is case-sensitive, and any other value makes the chunk fail to read.
     */
    public enum PeriodType { PERIOD_MAIN, PERIOD_FROM, PERIOD_BECMG, PERIOD_TEMPO, PERIOD_PROB }

    /**
     * Filled only by the outer constructor, which writes its private fields directly; a period's
     * numbers read 0 and its lists stay empty where the chunk leaves them out.
     */
    public static class Period
    {
        public static class Layer
        {
            private double _height;
            private double _cloudCover;

            /** @return the layer base, in km */
            public double getHeight() { return _height; }

            /** @return the fraction of the sky covered, 0 to 1 */
            public double getCloudCover() { return _cloudCover; }
        }

        private PeriodType _type;
        private Date _startTime;
        private Date _endTime;
        private double _probPercent;
        private String _text;
        private double _visibility;
        private double _windDir;
        private boolean _windDirVrb;
        private double _windSpeed;
        private double _windGust;
        private double _ceiling;
        /**
         * These lists start empty, so a period with no wx or layer elements gives empty lists,
         * never null.
         */
        private List<String> _wxtypes = new ArrayList<String>();
        private List<Layer> _layers = new ArrayList<Layer>();

        public PeriodType getType() { return _type; }
        public Date getStartTime() { return _startTime; }
        public Date getEndTime() { return _endTime; }
        public double getProbPercent() { return _probPercent; }
        public String getText() { return _text; }
        public double getVisibility() { return _visibility; }
        public double getWindDir() { return _windDir; }
        public boolean isWindDirVrb() { return _windDirVrb; }
        public double getWindSpeed() { return _windSpeed; }
        public double getWindGust() { return _windGust; }
        public double getCeiling() { return _ceiling; }
        public List<String> getWxtypes() { return _wxtypes; }
        public List<Layer> getLayers() { return _layers; }
    }

    /**
     * Read without a default, so it is null when the taf element has no station attribute.
     */
    private String _stationId;
    private double _latitude;
    private double _longitude;
    private double _elevation;
    private Date _issueTime;
    private Date _validTime;
    private Date _expireTime;
    private String _text;
    private List<Period> _periods = new ArrayList<Period>();

    /**
     * Read a report from the stream, to its end.
     *
     * @throws IOException if the text is not a TAF as described above
     */
    public TafReport(DataInputStream stream) throws IOException
    {
        byte[] data = IOUtils.getBytes(stream);
        // len counts the bytes before the first zero byte. For the bytes of "<taf/>" followed by a
        // zero and more bytes, len is 6 and only the XML is parsed; with no zero byte, all the
        // data is used.
        int len = 0;
        while (len < data.length && data[len] != 0)
            len++;

        Element taf;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // Every external entity or DTD the chunk names is read as empty text instead of being
            // fetched, so parsing needs only the chunk bytes.
            builder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.build(new ByteArrayInputStream(data, 0, len));
            taf = doc.getRootElement();
            _stationId = taf.getAttributeValue("station");
            _latitude = _number(taf, "lat");
            _longitude = _number(taf, "lon");
            _elevation = _number(taf, "elevation");
            _issueTime = _time(taf, "issue");
            _validTime = _time(taf, "valid");
            _expireTime = _time(taf, "expire");
            _text = _text(taf);
            for (Object o : taf.getChildren("period"))
            {
                Element p = (Element) o;
                Period period = new Period();
                // A missing type attribute gives the name PERIOD_null, so it fails like an unknown
                // type, with IllegalArgumentException from valueOf.
                period._type = PeriodType.valueOf("PERIOD_" + p.getAttributeValue("type"));
                period._startTime = _time(p, "start");
                period._endTime = _time(p, "end");
                period._probPercent = _number(p, "prob");
                period._text = _text(p);
                period._visibility = _number(p, "visibility");
                period._windDir = _number(p, "windDir");
                // Only the exact text true sets the flag; a missing attribute or any other value
                // leaves it false.
                period._windDirVrb = "true".equals(p.getAttributeValue("windVrb"));
                period._windSpeed = _number(p, "windSpeed");
                period._windGust = _number(p, "windGust");
                period._ceiling = _number(p, "ceiling");
                for (Object wx : p.getChildren("wx"))
                    period._wxtypes.add(((Element) wx).getTextTrim());
                for (Object l : p.getChildren("layer"))
                {
                    Period.Layer layer = new Period.Layer();
                    layer._height = _number((Element) l, "height");
                    layer._cloudCover = _number((Element) l, "cover");
                    period._layers.add(layer);
                }
                _periods.add(period);
            }
        }
        catch (JDOMException exc)
        {
            throw new IOException("TAF chunk is not valid XML: " + exc.getMessage());
        }
        catch (RuntimeException exc)
        {
            // NumberFormatException, an unknown period type or a missing one
            throw new IOException("bad TAF chunk: " + exc);
        }
    }

    private static double _number(Element element, String name)
    {
        // A missing attribute reads 0.0. A value such as "18.5" parses to 18.5, while one that is
        // not a number throws NumberFormatException, which the constructor turns into an
        // IOException.
        String value = element.getAttributeValue(name);
        return value == null ? 0.0 : Double.parseDouble(value);
    }

    private static String _text(Element element)
    {
        // getChildTextTrim gives the trimmed text of the first text child, or null when there is
        // none, which becomes the empty string.
        String text = element.getChildTextTrim("text");
        return text == null ? "" : text;
    }

    private static Date _time(Element element, String name) throws IOException
    {
        // The pattern needs a literal trailing Z and the text is read as UTC, so a value ending in
        // T12:00:00Z is noon UTC whatever the local time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String value = element.getAttributeValue(name);
        try
        {
            return format.parse(value);
        }
        catch (ParseException exc)
        {
            // The constructor's handlers do not catch this IOException, so it reaches the caller
            // with this message unchanged.
            throw new IOException("bad time " + name + "=\"" + value + "\" in TAF chunk");
        }
    }

    public String getStationId() { return _stationId; }
    public double getLatitude() { return _latitude; }
    public double getLongitude() { return _longitude; }
    /** @return the station elevation, in m */
    public double getElevation() { return _elevation; }
    public Date getIssueTime() { return _issueTime; }
    public Date getValidTime() { return _validTime; }
    public Date getExpireTime() { return _expireTime; }
    public String getText() { return _text; }
    /**
     * The list is the report's own, in the order the period elements appear.
     */
    public List<Period> getPeriods() { return _periods; }
}
