/*
 * Builds a pilot weather report from one line of space-separated fields and exposes it as a map
 * point with an altitude. parsePirep is the only producer: it walks the tokens by position, turns
 * each known field into a number or a short code string, and stores it through the setters. The
 * getters then serve display and geo code, with longitude as X, latitude as Y and the bottom
 * flight level times 100 as Z and altitude. Absent fields keep per-field fill values, and fields
 * that fail to parse are stored as Integer.MIN_VALUE.
 */
package edu.lorvalix.rap.jade.model.pirep;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.unit.AffineConversion;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Implements three location interfaces from the same stored fields, so latitude, longitude and
 * altitude always agree across them.
 */
public class Pirep implements GeoLocation, POI, Altitude {
    static private Logger log = Logger.getLogger(Pirep.class.getName());

    // provide categories
    public static final int ICING = 0;
    /**
     * Category codes run from 0 (ICING) to 4 (ALL), with ALL numbered after the four single
     * categories.
     */
    public static final int TURB = 1;
    public static final int WX = 2;
    public static final int SKY = 3;
    public static final int ALL = 4;

    private float _lat;
    private float _lon;
    /**
     * A "-9" or empty field gives -999999, a non-numeric field gives Integer.MIN_VALUE, and any
     * other value is stored as parsed.
     */
    private int _visib;
    /**
     * A "-99" field gives 99999, so a missing temperature is not confused with a real reading.
     */
    private int _temp;
    private double _windDir;
    private double _windSpeed;
    /**
     * Stored as the raw field value; getZ and getAltitude multiply it by 100, so 350 gives 35000.
     */
    private int _fltLevelBottom;
    /**
     * Static, so every report returns this same Unit instance. It is built on METER with scale
     * 3.280839895013123, which is the number of feet in a meter, and offset 0.
     */
    private static Unit _altitudeUnit = new Unit(AtomicUnit.METER,
            new AffineConversion(3.280839895013123, 0.0));
    private int _icingBottom;
    private int _icingTop;
    private int _icingIntensity;
    private String _icingType;
    private int _turbulenceBottom;
    private int _turbulenceTop;
    private String _turbulenceFreq;
    private int _turbulenceIntensity;
    private int _turbulence_type;
    private int _skyCovBottom;
    private int _skyCovTop;
    private String _skyCovAmount;
    private int _wxCondition;
    /**
     * Starts as "" and stays empty unless the input has a token at index 33 or later.
     */
    private String _report = "";
    /**
     * parsePirep never sets this field, so getRawReport returns null until a caller uses
     * setRawText.
     */
    private String _rawText;
    private int _skyCovAmount_int;
    private int _icingType_int;
    private int _turbulenceFreq_int;
    private Date _time;
    private int _numParsed = 0;
    private int _numStringsCreated = 0;
    private int _numStringsDrawn = 0;

    /**
     * Formats _time in UTC with a US locale, so a report reads as "PIREP " followed by hour,
     * minute, 'Z' and a two-digit month, day and year.
     */
    public String getDisplayHeader() {
        String stime = Formatter.toString(_time, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy");
        return "PIREP " + stime;
    }

    @Override
    public double getX() {
        return getLon();
    }

    @Override
    public double getY() {
        return getLat();
    }

    @Override
    public double getZ() {
        // Scales the stored flight level by 100, so a field value of 120 places the point at
        // 12000.
        return getFlightLevBottom() * 100;
    }

    @Override
    public Float getAltitude() {
        // Same value as getZ, returned as a boxed Float for the Altitude interface.
        return (float) getFlightLevBottom() * 100;
    }

    @Override
    public Unit getAltitudeUnit() {
        return _altitudeUnit;
    }

    public float getLat() {
        return _lat;
    }

    public float getLon() {
        return _lon;
    }

    @Override
    public float getLongitude() {
        return getLon();
    }

    @Override
    public float getLatitude() {
        return getLat();
    }

    public int getVisibility() {
        return _visib;
    }

    public int getTemperature() {
        return _temp;
    }

    public double getWindDir() {
        return _windDir;
    }

    public double getWindSpeed() {
        return _windSpeed;
    }

    public int getFlightLevBottom() {
        return _fltLevelBottom;
    }

    public int getIcingBot() {
        return _icingBottom;
    }

    public int getIcingTop() {
        return _icingTop;
    }

    public int getIcingIntensity() {
        return _icingIntensity;
    }

    public String getIcingType() {
        return _icingType;
    }

    public int getTurbulenceBot() {
        return _turbulenceBottom;
    }

    public int getTurbulenceTop() {
        return _turbulenceTop;
    }

    public String getTurbulenceFreq() {
        return _turbulenceFreq;
    }

    public int getTurbulenceIntensity() {
        return _turbulenceIntensity;
    }

    public int getTurbulenceType() {
        return _turbulence_type;
    }

    public int getSkyCoverageBottom() {
        return _skyCovBottom;
    }

    public int getSkyCoverageTop() {
        return _skyCovTop;
    }

    public String getSkyCovAmount() {
        return _skyCovAmount;
    }

    public int getWxCond() {

        return _wxCondition;
    }

    public Date getTime() {
        return _time;
    }

    public String getReport() {
        return _report;
    }

    public String getRawReport() {
        return _rawText;
    }

    /**
     * Maps token positions to fields: 0 time, 1 lat, 2 lon, 3 flight level, 4 to 6 sky cover, 10
     * visibility, 11 weather, 12 temperature, 13 and 14 wind, 15 to 18 icing, 23 to 27 turbulence,
     * and 33 onward report text. Tokens at other positions are skipped. When the input is shorter
     * than a position, that field keeps its Java default (0 or null).
     */
    public static Pirep parsePirep(String rawText) {

        /**
         * this function parses pirep text into a pirep object
         */

        Pirep pirep = new Pirep();

        /*
         * index of the space-separated field currently being parsed
         */
        int fieldIndex = 0;

        // StringTokenizer merges runs of spaces and returns no empty tokens, so a double space
        // does not shift the field positions.
        StringTokenizer parser = new StringTokenizer(rawText, " ");

        long longTime;
        Date time;
        String report = "";
        String timeString = "";
        // -200 lies outside every valid latitude and longitude, so it marks input that ended
        // before field 1 or 2.
        float lat = -200f;
        float lon = -200f;

        while (parser.hasMoreElements()) {
            String token = ((String) parser.nextElement()).trim();

            if (fieldIndex == 0) {
                try {
                    // getting base unix time
                    longTime = Long.parseLong(token);
                    // Field 0 is Unix time in seconds, so it is multiplied by 1000 for Date; for
                    // example, 1000 becomes 1,000,000 ms after the epoch.
                    time = new Date(longTime * 1000L);
                } catch (NumberFormatException nfe) {
                    longTime = Long.MIN_VALUE;
                    // A non-numeric time falls back to the epoch rather than leaving the time
                    // unset.
                    time = new Date(0);
                }
                longTime = longTime * 1000; // get milliseconds
                timeString = Formatter.toString(time, "UTC", Locale.US, "d MMM yyyy hh:mm:ss 'GMT'");
                // Only field 0 sets the report time, so an empty input leaves _time null.
                pirep.setTime(time);
            }
            if (fieldIndex == 1) {
                try {
                    lat = Float.valueOf(token).floatValue();

                } catch (NumberFormatException nfe) {
                    // Float.MIN_VALUE is the smallest positive float, so an unparseable latitude
                    // reads as almost 0, unlike the -200 used when the field is missing.
                    lat = Float.MIN_VALUE;
                }

            } else if (fieldIndex == 2) {
                try {
                    lon = Float.valueOf(token).floatValue();
                } catch (NumberFormatException nfe) {
                    lon = Float.MIN_VALUE;
                }
            } else if (fieldIndex == 3) {
                int fltLevelBottom;
                // "-9" marks the field as not reported and maps to 0, while an unparseable token
                // gives Integer.MIN_VALUE. Most of the numeric fields below follow this same
                // pattern.
                if (token.equals(null) || token.equals("-9")) {
                    fltLevelBottom = 0;
                } else {
                    try {
                        fltLevelBottom = Integer.parseInt(token);

                    } catch (NumberFormatException nfe) {
                        fltLevelBottom = Integer.MIN_VALUE;
                    }
                }
                pirep.setFltLevelBottom(fltLevelBottom);
            } else if (fieldIndex == 4) {
                int skyCovBottom;
                if (token.equals(null) || token.equals("-9")) {
                    skyCovBottom = 0;
                } else {
                    try {
                        skyCovBottom = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        skyCovBottom = Integer.MIN_VALUE;
                    }
                }
                pirep.setSkyCovBottom(skyCovBottom);
            } else if (fieldIndex == 5) {
                int skyCovAmountInt;
                if (token.equals(null) || token.equals("-9")) {
                    // Keeps -9 rather than 0 here, because 0 is a real code (CLR) in the table
                    // below.
                    skyCovAmountInt = -9;
                } else {
                    try {
                        skyCovAmountInt = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        skyCovAmountInt = Integer.MIN_VALUE;
                    }
                }
                String skyCovAmount;
                // Maps the numeric sky cover code to its abbreviation; for example, 5 gives "BKN"
                // and 98 gives "CLR_ABV". -9, Integer.MIN_VALUE and any unlisted code all give
                // "NO".
                switch (skyCovAmountInt) {
                    case -9:
                        skyCovAmount = "NO";
                        break;
                    case 0:
                        skyCovAmount = "CLR";
                        break;
                    case 1:
                        skyCovAmount = "-SCT";
                        break;
                    case 2:
                        skyCovAmount = "SCT";
                        break;
                    case 3:
                        skyCovAmount = "SCT-BKN";
                        break;
                    case 4:
                        skyCovAmount = "-BKN";
                        break;
                    case 5:
                        skyCovAmount = "BKN";
                        break;
                    case 6:
                        skyCovAmount = "BKN-OVC";
                        break;
                    case 7:
                        skyCovAmount = "-OVC";
                        break;
                    case 8:
                        skyCovAmount = "OVC";
                        break;
                    case 9:
                        skyCovAmount = "OBSCURD";
                        break;
                    case 10:
                        skyCovAmount = "IMC";
                        break;
                    case 98:
                        skyCovAmount = "CLR_ABV";
                        break;
                    default:
                        skyCovAmount = "NO";
                }
                pirep.setSkyCovAmount(skyCovAmount);
            } else if (fieldIndex == 6) {
                int skyCovTop;
                if (token.equals(null) || token.equals("-9")) {
                    skyCovTop = 0;
                }
                else if (token.equals("600")) {
                    skyCovTop = 600;
                } else {
                    try {
                        skyCovTop = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        skyCovTop = Integer.MIN_VALUE;
                    }
                }
                pirep.setSkyCovTop(skyCovTop);
            } else if (fieldIndex == 10) {
                int visib;
                if (token.equals(null) || token.equals("-9") || token.equals("")) {
                    // Missing visibility becomes -999999, which keeps it apart from a real 0 and
                    // from the MIN_VALUE parse-failure marker.
                    visib = -999999;
                } else {
                    try {
                        visib = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        visib = Integer.MIN_VALUE;
                    }
                }
                pirep.setVisibility(visib);
            } else if (fieldIndex == 11) {
                int wxCondition;
                // A code of "2" is treated the same as "-9" and stored as -9.
                if (token.equals(null) || token.equals("-9") || token.equals("2")) {
                    wxCondition = -9;
                } else {
                    try {
                        wxCondition = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        wxCondition = Integer.MIN_VALUE;
                    }
                }
                pirep.setWxCondition(wxCondition);
            } else if (fieldIndex == 12) {
                int temp;
                // "-99" is this field's missing marker, and it becomes 99999 instead of 0, since 0
                // is a valid temperature.
                if (token.equals(null) || token.equals("-99") || token.equals("")) {
                    temp = 99999;
                } else {
                    try {
                        temp = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        temp = Integer.MIN_VALUE;
                    }
                }
                pirep.setTemp(temp);
            } else if (fieldIndex == 13) {
                double windDir;
                if (token.equals(null) || token.equals("-9")) {
                    windDir = 0;
                } else {
                    try {
                        // Parsed as an int and then widened to double, so a decimal token such as
                        // "270.5" fails and is stored as Integer.MIN_VALUE.
                        windDir = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        windDir = Integer.MIN_VALUE;
                    }
                }
                pirep.setWindDir(windDir);
            } else if (fieldIndex == 14) {
                double windSpeed;
                if (token.equals(null) || token.equals("-9") || token.equals("")) {
                    windSpeed = 0;
                } else {
                    try {
                        windSpeed = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        windSpeed = Integer.MIN_VALUE;
                    }
                }
                pirep.setWindSpeed(windSpeed);
            } else if (fieldIndex == 15) {
                int icingBottom;
                if (token.equals(null) || token.equals("-9")) {
                    icingBottom = 0;
                } else {
                    try {
                        icingBottom = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        icingBottom = Integer.MIN_VALUE;
                    }
                }
                pirep.setIcingBottom(icingBottom);
            } else if (fieldIndex == 16) {
                int icingTop;
                if (token.equals(null) || token.equals("-9")) {
                    icingTop = 0;
                } else {
                    try {
                        icingTop = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        icingTop = Integer.MIN_VALUE;
                    }
                }
                pirep.setIcingTop(icingTop);
            } else if (fieldIndex == 17) {
                int icingIntensity;
                if (token.equals(null) || token.equals("-9")) {
                    icingIntensity = 0;
                } else {
                    try {
                        icingIntensity = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        icingIntensity = Integer.MIN_VALUE;
                    }
                }
                pirep.setIcingIntensity(icingIntensity);
            } else if (fieldIndex == 18) {
                int icingType_int;
                if (token.equals(null) || token.equals("-9")) {
                    icingType_int = -9;
                } else {
                    try {
                        icingType_int = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        icingType_int = Integer.MIN_VALUE;
                    }
                }
                String icingType;
                // Maps 1, 2 and 3 to RIME, CLR and MXD; -9, parse failures and any other code give
                // "NO".
                switch (icingType_int) {
                    case -9:
                        icingType = "NO";
                        break;
                    case 1:
                        icingType = "RIME";
                        break;
                    case 2:
                        icingType = "CLR";
                        break;
                    case 3:
                        icingType = "MXD";
                        break;
                    default:
                        icingType = "NO";
                }
                pirep.setIcingType(icingType);
            } else if (fieldIndex == 23) {
                int turbulenceBottom;
                if (token.equals(null) || token.equals("-9")) {
                    turbulenceBottom = 0;
                } else {
                    try {
                        turbulenceBottom = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        turbulenceBottom = Integer.MIN_VALUE;
                    }
                }
                pirep.setTurbulenceBottom(turbulenceBottom);
            } else if (fieldIndex == 24) {
                int turbulenceTop;
                if (token.equals(null) || token.equals("-9")) {
                    turbulenceTop = 0;
                } else {
                    try {
                        turbulenceTop = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        turbulenceTop = Integer.MIN_VALUE;
                    }
                }
                pirep.setTurbulenceTop(turbulenceTop);
            } else if (fieldIndex == 25) {
                int turbulenceFreqInt;
                if (token.equals(null) || token.equals("-9")) {
                    turbulenceFreqInt = -9;
                } else {
                    try {
                        turbulenceFreqInt = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        turbulenceFreqInt = Integer.MIN_VALUE;
                    }
                }
                String turbulenceFreq;
                // Maps 1, 2 and 3 to ISO, INT and CON; every other value, including parse
                // failures, gives "NO".
                switch (turbulenceFreqInt) {
                    case -9:
                        turbulenceFreq = "NO";
                        break;
                    case 1:
                        turbulenceFreq = "ISO";
                        break;
                    case 2:
                        turbulenceFreq = "INT";
                        break;
                    case 3:
                        turbulenceFreq = "CON";
                        break;
                    default:
                        turbulenceFreq = "NO";
                }
                pirep.setTurbulenceFrequency(turbulenceFreq);
            } else if (fieldIndex == 26) {
                int turbulenceIntensity;
                if (token.equals(null) || token.equals("-9")) {
                    turbulenceIntensity = 0;
                } else {
                    try {
                        turbulenceIntensity = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        turbulenceIntensity = Integer.MIN_VALUE;
                    }
                }
                pirep.setTurbulenceIntensity(turbulenceIntensity);
            } else if (fieldIndex == 27) {
                int turbulenceType;
                if (token.equals(null) || token.equals("-9")) {
                    turbulenceType = 0;
                } else {
                    try {
                        turbulenceType = Integer.parseInt(token);
                    } catch (NumberFormatException nfe) {
                        turbulenceType = Integer.MIN_VALUE;
                    }
                }
                pirep.setTurbulenceType(turbulenceType);
            }
            // the remaining tokens form the report text
            else if (fieldIndex == 33) {

                // Takes every remaining token, so the outer loop ends after this branch. Each
                // token is followed by one space; for example, "UA" and "/OV" become "UA /OV ".
                report = token + " ";
                while (parser.hasMoreElements()) {
                    token = (String) parser.nextElement();
                    report = report + token + " ";
                }

                int index = report.indexOf("/TM", 0);
                // Takes the four characters after "/TM ". For example, "/TM 1530" gives "1530",
                // which becomes "15:30" below. A report without "/TM" followed by at least five
                // more characters is missing that field and keeps the time from field 0.
                if (index >= 0 && report.length() >= index + 8) {
                    String strtime = report.substring(index + 4, index + 8);

                    // timeString has the form "d MMM yyyy hh:mm:ss GMT", so its first three tokens
                    // are day, month and year. These keep the date while the clock part is
                    // replaced.
                    StringTokenizer par = new StringTokenizer(timeString, " ");
                    String s1 = ((String) par.nextElement()).trim();
                    String s2 = ((String) par.nextElement()).trim();
                    String s3 = ((String) par.nextElement()).trim();

                    // For example, a strtime of "1530" turns the date tokens plus "15:30 GMT" into
                    // the new timeString.
                    timeString = s1 + " " + s2 + " " + s3 + " " + strtime.substring(0, 2) + ":"
                            + strtime.substring(2, 4) + " GMT";
                }
            }

            // Called on every token, so the report stays "" until field 33 fills it.
            pirep.setReport(report);
            // Advances once per token, which keeps each token tied to its positional meaning.
            fieldIndex++;
        }
        // Coordinates are applied once after the loop, so input that stops before field 1 or 2
        // keeps -200 in those coordinates.
        pirep.setLat(lat);
        pirep.setLon(lon);
        return pirep;
    }

    public void setFltLevelBottom(int fltLevelBottom) {
        this._fltLevelBottom = fltLevelBottom;
    }

    public void setIcingBottom(int icingBottom) {
        this._icingBottom = icingBottom;
    }

    public void setIcingIntensity(int icingIntensity) {
        this._icingIntensity = icingIntensity;
    }

    public void setIcingTop(int icingTop) {
        this._icingTop = icingTop;
    }

    public void setIcingType(String icingType) {
        this._icingType = icingType;
    }

    /**
     * parsePirep stores only the mapped string, so this numeric code is set only by other callers.
     */
    public void setIcingTypeint(int icingTypeint) {
        this._icingType_int = icingTypeint;
    }

    /**
     * This is the only way to set the text that getRawReport returns.
     */
    public void setRawText(String rawText) {
        this._rawText = rawText;
    }

    public void setReport(String report) {
        this._report = report;
    }

    public void setSkyCovAmount(String skyCovAmount) {
        this._skyCovAmount = skyCovAmount;
    }

    public void setSkyCovAmountint(int skyCovAmountint) {
        this._skyCovAmount_int = skyCovAmountint;
    }

    public void setSkyCovBottom(int skyCovBottom) {
        this._skyCovBottom = skyCovBottom;
    }

    public void setSkyCovTop(int skyCovTop) {
        this._skyCovTop = skyCovTop;
    }

    public void setLat(float latitude) {
        this._lat = latitude;
    }

    public void setLon(float longitude) {
        this._lon = longitude;
    }

    public void setTemp(int temp) {
        this._temp = temp;
    }

    public void setTime(Date time) {
        this._time = time;
    }

    public void setTurbulenceType(int turbulence_type) {
        this._turbulence_type = turbulence_type;
    }

    public void setTurbulenceBottom(int turbulenceBottom) {
        this._turbulenceBottom = turbulenceBottom;
    }

    public void setTurbulenceFrequency(String turbulenceFreq) {
        this._turbulenceFreq = turbulenceFreq;
    }

    public void setTurbulenceFreq_int(int turbulenceFreq_int) {
        this._turbulenceFreq_int = turbulenceFreq_int;
    }

    public void setTurbulenceIntensity(int turbulenceIntensity) {
        this._turbulenceIntensity = turbulenceIntensity;
    }

    public void setTurbulenceTop(int turbulenceTop) {
        this._turbulenceTop = turbulenceTop;
    }

    public void setVisibility(int visib) {
        this._visib = visib;
    }

    public void setWindDir(double windDir) {
        this._windDir = windDir;
    }

    public void setWindSpeed(double windSpeed) {
        this._windSpeed = windSpeed;
    }

    public void setWxCondition(int wxCondition) {
        this._wxCondition = wxCondition;
    }
}
