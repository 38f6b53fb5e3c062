/*
 * Parses one line of whitespace-separated text into the air/sigmet fields held here and in
 * AirSigMetImpl. parseLine walks a StreamTokenizer through a fixed token order: report letter,
 * issue time, expire time, severity, one-letter subtype, four integers, a point count followed by
 * that many lat/lon pairs, a double-quoted raw message, and end of input. Each step checks the
 * token kind before it stores the value, and a mismatch logs a developer warning and returns false
 * at once.
 */
package edu.lorvalix.rap.jade.model.airsigmet;

import edu.lorvalix.rap.datatype.AirSigMetImpl;
import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Date;
import java.util.logging.Logger;

/**
 * This expands slightly the airmet/sigmet object in edu.lorvalix.rap.datatype,
 * adding the ability to parse air/sigmets from strings.
 *
 */
public class AirSigMet extends AirSigMetImpl {
    
    private static final Logger _log = Logger.getLogger(AirSigMet.class.getName());

    // SubTypes for AirMets.
    //
    public static final char ZULU = 'Z';
    public static final char TANGO = 'T';
    public static final char SIERRA_MTN = 'M';
    public static final char SIERRA_IFR = 'I';
 
    // SubTypes for SigMets.
    //
    public static final char CONV = 'C';
    public static final char ASH = 'A';
    
    /**
     * Upper bound for _severity; parseLine accepts 0 through 6 inclusive.
     */
    public static final int MAX_SEVERITY = 6;
   
    private LonLatArea _latLonArea = null; 
    private Date _time;
    private Date _expireTime;
    private int _severity;
    /**
     * parseLine sets it only to one of the six constants above, and any other letter makes the
     * parse fail.
     */
    private char _subType;  // One of the chars given for sub-types

    /**
     * The four values below are read in the order min1, min2, max1, max2 and stored as ints, so
     * the cast drops any fraction.
     */
    private int _min1;
    private int _min2;
    private int _max1;
    private int _max2;

    /**
     * Holds the quoted message, with each BEL character turned into a line feed.
     */
    private String _rawText;
    
    public AirSigMet(String line) {
        
    }
    
    /**
     * Parse a line of text describing an air or sigmet.
     * 
     * @param line the line of text to parse
     * @return whether the line was parsed correctly 
     */
    protected boolean parseLine(String line) {
        
        // Each call makes a fresh tokenizer, so nothing carries over between lines; with its
        // defaults, letters form words, digits and a leading minus form numbers, and whitespace
        // separates tokens.
        StringReader reader = new StringReader(line);
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        
        // Fields are assigned as each token is read, so on a false return the fields read before
        // the failing token keep their new values.
        try {
            
            // First word says whether this is an airmet or a sigmet.
            if (tokenizer.nextToken() != tokenizer.TT_WORD) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find word for airmet type: " + tokenizer.toString());
                return false;
            } else
                if (tokenizer.sval.equals("A"))
                    _type = AreaForecastReport.ReportType.AIRMET;
                else
                    if (tokenizer.sval.equals("S"))
                        _type = AreaForecastReport.ReportType.SIGMET;
                    else {
                        // Reached for any first word other than exactly "A" or "S"; the match is
                        // case-sensitive, so "a" fails too.
                        _log.log(RapLogLevel.DVLPR_WARNING, "Unexpected Airmet/Sigmet type found: " + tokenizer.toString());
                        return false;
                    }
                        
            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for airmet time: " + tokenizer.toString());
                return false;
            }
            // The token is seconds since the epoch, scaled to milliseconds; 3600 gives a Date
            // 3,600,000 ms after the epoch.
            _time = new Date(((long) tokenizer.nval) * 1000);

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for airmet expire time: " + tokenizer.toString());
                return false;
            }
            // Uses the same seconds-to-milliseconds scaling as the issue time, applied after the
            // value is narrowed to int.
            _expireTime = new Date(((int) tokenizer.nval) * 1000L);

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for airmet severity: " + tokenizer.toString());
                return false;
            }
            _severity = (int) tokenizer.nval;
            // Unlike the other checks, an out-of-range severity does not fail the parse: 9 or -1
            // is logged and replaced by 0, and reading continues.
            if (_severity < 0 || _severity > MAX_SEVERITY) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Bad severity: " + _severity + ". Using 0.");
                _severity = 0;
            }
 
            if (tokenizer.nextToken() != tokenizer.TT_WORD) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find word for airmet type: " + tokenizer.toString());
                return false;
            }
            // A longer word such as "ZT" fails here; a number fails the check above.
            if (tokenizer.sval.length() != 1) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Airmet type not one character long: " + tokenizer.toString());
                return false;
            }
            _subType = tokenizer.sval.charAt(0);
            // Any of the six letters is accepted whatever report type was read at the start, so an
            // airmet with subtype C passes.
            if (_subType != ZULU && 
                    _subType != TANGO && 
                    _subType != SIERRA_MTN &&
                    _subType != SIERRA_IFR &&
                    _subType != CONV &&
                    _subType != ASH) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Unexpected airmet type: " + _subType);
                return false;
            }
            
            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for min1: " + tokenizer.toString());
                return false;
            }
            _min1 = (int) tokenizer.nval;

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for min2: " + tokenizer.toString());
                return false;
            }
            _min2 = (int) tokenizer.nval;

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for max1: " + tokenizer.toString());
                return false;
            }
            _max1 = (int) tokenizer.nval;

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for max2: " + tokenizer.toString());
                return false;
            }
            _max2 = (int) tokenizer.nval;

            if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for numPoints: " + tokenizer.toString());
                return false;
            }
            // The count sets both the array size and how many lat/lon pairs are read; with 0 the
            // loop reads none and the area is built from an empty array.
            int numPoints = (int) tokenizer.nval;
            Point2D.Double[] points = new Point2D.Double[numPoints];
            for (int i = 0; i < numPoints; i++) {
                if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                    _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for lat: " + tokenizer.toString());
                    return false;
                }
                // Each pair gives latitude first, then longitude, and a pair missing either number
                // stops the parse with false.
                float lat = (float) tokenizer.nval;
                if (tokenizer.nextToken() != tokenizer.TT_NUMBER) {
                    _log.log(RapLogLevel.DVLPR_WARNING, "Did not find number for lon: " + tokenizer.toString());
                    return false;
                }
                float lon = (float) tokenizer.nval;
                // Points are stored as (x = longitude, y = latitude) with the longitude sign
                // flipped, so input lat 40, lon 105 becomes the point (-105, 40).
                points[i] = new Point2D.Double(-lon, lat);
            }
            // The area is set only after every pair is read, so a short point list leaves the
            // earlier area in place.
            setArea(new LonLatArea(numPoints, points));
            
            // Read in the quoted raw message, with BEL characters replaced with line feeds. 
            tokenizer.quoteChar('"');
            // For a quoted string the tokenizer returns '"' as the token type and puts the text
            // between the quotes in sval, so a bare word here fails.
            if (tokenizer.nextToken() != '"') {
                _log.log(RapLogLevel.DVLPR_WARNING, "Did not find raw airmet text: " + tokenizer.toString());
                return false;
            }
            
            // Character 7 is BEL, so a message carried on one line with BEL separators gets its
            // line breaks back.
            _rawText = tokenizer.sval.replace((char) 7, '\n');
            
            // Anything after the closing quote, even one more number, fails the whole line,
            // although every field above is already set.
            if (tokenizer.nextToken() != tokenizer.TT_EOF) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Extra text on end of airmet: " + tokenizer.toString());
                return false;
            }
        } catch (IOException e) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not parse airmet line");
            LoggerUtils.logStackTrace(_log, e);
            return false;
        }
        
        // Reached only after every token, the quoted text and end of input were matched in order.
        return true;
    }
    
}
