/*
 * Reads a <Time> configuration element and applies it to the shared time controller taken from the
 * config and to a time animation controller. The animation controller is not built here:
 * initFromXML resolves it from the object bucket, so initFromXML must run before handleElement,
 * which uses it as its last step. handleElement picks a display zone (UTC when none is given),
 * requires an interval and a mode, and then takes one of two paths. Realtime mode sets a window
 * relative to the current clock plus an update period; archive mode parses two fixed dates into a
 * time range. getStateXml writes the controllers' current settings back as a <Time> element, using
 * the same attribute names that handleElement reads.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.util.time.JadeTimeZone;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.time.W3CDateTimeFormat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Handles the &lt;Time&gt; element in the Jadeite configuration. The &lt;Time&gt; element
 * defines how Jadeite should perform time animation.
 *
 */
public class TimeHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
    /**
     * Holds the single element name "Time", added in the constructor; getHandledElementNames
     * returns this same list instance rather than a copy.
     */
    private List<String> _handledElementNames = new ArrayList<String>();

    private static final String TIME_ELEM = "Time";
    private static final String TIMEZONE_ATTR = "timeZone";
    private static final String MODE_ATTR = "mode";
    private static final String INTERVAL_ATTR = "interval";
    private static final String UPDATE_RATE_ATTR = "update";
    private static final String START_ATTR = "start";
    private static final String END_ATTR = "end";
    public static final String REALTIME_MODE = "realtime";
    public static final String ARCHIVE_MODE = "archive";
    /**
     * Used both to parse archive start and end values and to format them in getStateXml. The
     * pattern has no zone field, so the zone always comes from the formatter's TimeZone.
     * DateFormat.parse(String) stops after the minutes, so any trailing zone text like the one
     * shown in the examples is not used.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm";
    private static final String DATE_FORMAT_EXAMPLES = "(eg: 2008-12-25T23:05 MDT or 2008-12-25T23:05 UTC)";

    private static final String HELP_TEXT =
        "<" + TIME_ELEM + "> element (optional, only one of these allowed):\n\n" +
        "   " + MODE_ATTR + "     = \"" + REALTIME_MODE + "\" or \"" + ARCHIVE_MODE + "\" - determines data refresh and time window marching\n" +
        "   " + START_ATTR + "    = in realtime mode, start is relative to now (+ or - number of hrs or mins, or \"now\"), e.g., \"-12hrs\"\n" +
        "              in archive mode, start must be an explicit time in the format \"" + DATE_FORMAT_PATTERN + " (e.g. 2008-04-30T23:41)\n" +
        "   " + END_ATTR + "      = in realtime mode, end is relative to now (+ or - number of hrs or mins, or \"now\"), e.g., \"+15mins\"\n" +
        "              in archive mode, end must be an explicit time in the format \"" + DATE_FORMAT_PATTERN + " (e.g. 2008-04-30T23:41)\n" +
        "   " + INTERVAL_ATTR + " = time between selectable (and animated) ticks, beginning with the start time and ending at or before the end time\n" +
        "   " + UPDATE_RATE_ATTR + "   = time between checks for data updates (in realtime only). For performance reasons, keep this value >= 5mins.\n" +
        "   " + TIMEZONE_ATTR + " = time zone to use for the interpretation of start/end, and to use for the display. Defaults to UTC if omitted.\n" +
        "              Abbreviations and full descriptions are ok (eg: MST or America/Denver).  See http://en.wikipedia.org/wiki/Time_zone\n" +
        "              for a description, and http://www.timezoneconverter.com/ for a listing";

    /**
     * Set only by initFromXML from the bucket reference, then read by handleElement and
     * getStateXml; it stays null if no controller was resolved.
     */
    private TimeAnimationController _timeAnimController;



    public TimeHandler() {
        _handledElementNames.add(TIME_ELEM);
    }


    ////////////////////////////////////////////////////////////////
    //
    // JadeiteHandlerExtension overrides
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public List<String> getHandledElementNames() {
        return _handledElementNames;
    }

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }




    ////////////////////////////////////////////////////////////////
    //
    // SubViewJadeXMLizable overrides
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public String getXMLElementName() {
        return "Handler";
    }


    /**
     * Configures the time controller and the time animation controller from the &lt;Time&gt; element.
     *
     * @param handlerElement the handler element
     * @param jam The JAM instance to use
     * @param config The Jadeite configuration
     * @throws HandlerException If an exception occurs during the creation and configuration of JADE object(s)
     */
    @Override
    public void handleElement(Element handlerElement, JAM jam, JadeiteConfig config)
        throws HandlerException
    {
        // initFromXML must have set this field before this call, because the interval is handed to
        // it at the very end, after the time controller has already been changed.
        TimeAnimationController tac = _timeAnimController;

        TimeController tc = config.getTimeController();
        // Snapping and forced target visits are turned on at every call, in both modes and before
        // any attribute is checked.
        tc.setSnapping(true);
        tc.setForceVisitTargets(true);
        // Used to parse archive start and end times even when the attribute is absent. The display
        // zones, however, are changed only when a timeZone attribute is present.
        TimeZone zoner = TimeZone.getTimeZone("UTC");
        //Check to see if a time zone was specified.
        Attribute timeZoneAttr = handlerElement.getAttribute(TIMEZONE_ATTR);
        if (timeZoneAttr != null)
        {
            // TimeZone.getTimeZone returns GMT for any ID it does not recognise, so an ID of "GMT"
            // here is ambiguous and is checked below. For example, "Mars/Base" resolves to GMT,
            // namesZeroOffset returns false, and the handler throws. "America/Denver" resolves to
            // its own ID and skips the check.
            zoner = TimeZone.getTimeZone(timeZoneAttr.getValue());
            // An unknown ID falls back to GMT. Values that name a zero offset ("GMT", "Z", "UT",
            // "UTC+0") rightly get GMT and are kept.
            if (zoner.getID().equals("GMT") && !namesZeroOffset(timeZoneAttr.getValue()))
            {
                throw new HandlerException("<" + TIME_ELEM + "> element has an invalid " + TIMEZONE_ATTR + " attribute (" + timeZoneAttr.getValue() + ").");
            }

            // The raw attribute text goes to the JAM's time zone manager, while the time
            // controller gets the resolved TimeZone object.
            jam.getTimeZoneManager().setDisplayTimeZone(new JadeTimeZone(timeZoneAttr.getValue()));
            tc.setDisplayTimeZone(zoner);
        }

        Attribute tickIntAttr = handlerElement.getAttribute(INTERVAL_ATTR);
        if (tickIntAttr == null)
        {
            throw new HandlerException("<" + TIME_ELEM + "> element requires an " + INTERVAL_ATTR + " attribute");
        }
        // The interval is parsed before the mode is known because both modes use it for tick
        // spacing, and it also becomes the animation frame interval at the end.
        VariableUnitTime interval = TimeParser.parseTime(tickIntAttr.getValue());


        Attribute realtimeAttr = handlerElement.getAttribute(MODE_ATTR);
        if (realtimeAttr == null)
        {
            throw new HandlerException("<" + TIME_ELEM + "> element requires a " + MODE_ATTR + ", either '" + ARCHIVE_MODE + "' or '" + REALTIME_MODE + "'");
        }
        String modeStr = realtimeAttr.getValue();
        // The mode comparison is exact and case-sensitive, so a value such as "Realtime" falls
        // through to the final else branch and throws.
        if (modeStr.equals(REALTIME_MODE))
        {
            tc.setRealtimeMode(true);
            Attribute startAttr = handlerElement.getAttribute(START_ATTR);
            Attribute endAttr = handlerElement.getAttribute(END_ATTR);
            if ((startAttr == null) || (endAttr == null))
            {
                throw new HandlerException("<" + TIME_ELEM + "> element settings require both a  " + START_ATTR + " and " + END_ATTR + ", such as '-9hrs' and '+45mins");
            }

            // Math.abs drops the sign, so "-12hrs" and "+12hrs" both give twelve hours, and the
            // window always runs from before now to after now. For example, start "-12hrs" and end
            // "+15mins" give a range from now minus 12 hours to now plus 15 minutes.
            long startMs = Math.abs(TimeParser.parseRelativeTime(startAttr.getValue()).getMillisecondsValue());
            long endMs = Math.abs(TimeParser.parseRelativeTime(endAttr.getValue()).getMillisecondsValue());
            // unit 1 = milliseconds
            tc.setUpdateBeforeNow(new VariableUnitTime(startMs, VariableUnitTime.MS_UNITS));
            // These two offsets are stored unsigned; getStateXml reads them back and puts the
            // minus and plus signs on again.
            tc.setUpdateAfterNow(new VariableUnitTime(endMs, VariableUnitTime.MS_UNITS));
            // The two currentTimeMillis calls can return slightly different values, so the range
            // ends are computed from instants a few milliseconds apart.
            tc.setMinMaxRange(new JadeTimeRange(new Date(System.currentTimeMillis() - startMs), new Date(System.currentTimeMillis() + endMs)));
            tc.updateRealtime();



            // The update attribute is required only in realtime mode. It is checked after the mode
            // and range are already set on the controller, so a missing value leaves those changes
            // in place.
            Attribute updateRateAttr = handlerElement.getAttribute(UPDATE_RATE_ATTR);
            if (updateRateAttr == null)
            {
                throw new HandlerException("<" + TIME_ELEM + "> element requires an " + UPDATE_RATE_ATTR + " attribute.");
            }

            VariableUnitTime update = TimeParser.parseTime(updateRateAttr.getValue());
            tc.setUpdatePeriod(update);

            // In realtime mode, the selectable interval and the major tick interval are both set
            // to the same parsed interval.
            tc.setIntervalLength(interval);
            tc.setMajorTickIntervalLength(interval);
        }
        else if (modeStr.equals(ARCHIVE_MODE))
        {
            tc.setRealtimeMode(false);
            Attribute startAttr = handlerElement.getAttribute(START_ATTR);
            Attribute endAttr = handlerElement.getAttribute(END_ATTR);
            if ((startAttr == null) || (endAttr == null))
            {
                throw new HandlerException("<" + TIME_ELEM + "> element require both a " + START_ATTR + " and " + END_ATTR + " " + DATE_FORMAT_EXAMPLES);
            }

            // A new formatter is built on each call. SimpleDateFormat is lenient by default, so
            // out-of-range fields such as a 13th month roll over instead of failing.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            // Start and end are read as wall-clock times in the configured zone, or in UTC when no
            // zone is given. For example, "2008-04-30T23:41" with zone America/Denver is a
            // different instant than the same text read in UTC.
            dateFormat.setTimeZone(zoner);

            Date startTime = null;
            Date endTime = null;


            try
            {
                startTime = dateFormat.parse(startAttr.getValue());
            }
            catch (ParseException pe)
            {
                // Each date is parsed separately so that the error message names the attribute
                // that failed.
                throw new HandlerException("<" + TIME_ELEM + "> element has an unparseable \"" + START_ATTR + "\" attribute (\"" + startAttr.getValue() + "\"). The format must be: " + DATE_FORMAT_PATTERN + " " + DATE_FORMAT_EXAMPLES);
            }

            try
            {
                endTime = dateFormat.parse(endAttr.getValue());
            }
            catch (ParseException pe)
            {
                throw new HandlerException("<" + TIME_ELEM + "> element has an unparseable \"" + END_ATTR + "\" attribute (\"" + endAttr.getValue() + "\"). The format must be: " + DATE_FORMAT_PATTERN + " " + DATE_FORMAT_EXAMPLES);
            }



            tc.setIntervalLength(interval);
            // The range is built from the two parsed dates exactly as given.
            tc.setMinMaxRange(new JadeTimeRange(startTime, endTime));
            tc.setMajorTickIntervalLength(interval);
        }
        else
        {
             // Reached for any mode text other than the two exact constants.
             throw new HandlerException("<" + TIME_ELEM + "> element requires a " + MODE_ATTR + ", either '" + ARCHIVE_MODE + "' or '" + REALTIME_MODE + "'");
        }

        // The frame interval equals the tick interval in both modes; getStateXml writes this value
        // back as the interval attribute.
        tac.setAnimationFrameInterval(interval);
    }



    /**
     * Returns true when java.time resolves the ID to a fixed zone whose normalized form is the UTC
     * offset. For example, "Z", "GMT" and "UTC+0" all normalize to ZoneOffset.UTC and return true.
     * An ID that java.time cannot parse or does not know throws DateTimeException and returns
     * false.
     */
    private static boolean namesZeroOffset(String id)
    {
        try
        {
            return ZoneId.of(id).normalized().equals(ZoneOffset.UTC);
        }
        catch (DateTimeException e)
        {
            return false;
        }
    }


    /**
     * Turn date string to Date object
     * Note: this can parse <code>now</code>, <code>+</code> or <code>-</code>
     * relative control point expressions.
     * @param text Date string to parse
     * @return Date instance that corresponds to <code>text</code>
     * @throws HandlerException
     */
    private Date parseRelativeOrAbsoluteTime(String text) throws HandlerException
    {
        Date time;

        try
        {
            time = W3CDateTimeFormat.parse(text);
        }
        catch (Exception e)
        {
            VariableUnitTime timeRel = TimeParser.parseRelativeTime(text);
            time = new Date(System.currentTimeMillis() + timeRel.getMillisecondsValue());
        }

        return time;
    }


    ////////////////////////////////////////////////////////////////
    //
    // JadeXMLizableImpl overrides
    //
    ////////////////////////////////////////////////////////////////

    /** initFromXML in JadeXMLizableImpl
     */
    @Override
    public void initFromXML(Element jadeXMLElementData, Map idToObject) throws Exception
    {
        // After the base class initialisation, the animation controller is looked up through the
        // timeAnimationControllerId reference in the bucket map. A null result leaves the field
        // unchanged.
        super.initFromXML(jadeXMLElementData, idToObject);

        // Resolve TimeAnimationController object references from the bucket
        try
        {
            TimeAnimationController timeAnimController = (TimeAnimationController)
                    ReferencedObjectUtils.resolveReferencedObject(jadeXMLElementData,
                            "timeAnimationControllerId", idToObject);
            if (null != timeAnimController)
            {
                _timeAnimController = timeAnimController;
            }
        }
        catch (InvalidXMLException ixe)
        {
            // The lookup's InvalidXMLException is rethrown as a HandlerException whose message
            // includes the offending element's XML text.
            throw new HandlerException("timeAnimationControllerId attribute required for element: \n\n" +
                    new XMLOutputter().outputString(jadeXMLElementData));
        }
    }




    ////////////////////////////////////////////////////////////////
    //
    // StateXMLizable Interface impl
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public String getStateXml()
    {

        StringBuilder builder = new StringBuilder();
        // The time controller is reached through the animation controller, not through the config
        // used in handleElement.
        TimeController timeController = _timeAnimController.getTimeController();
        builder.append("<" + TIME_ELEM + " ");

        String mode = timeController.isRealTimeMode() ? REALTIME_MODE : ARCHIVE_MODE;
        builder.append(MODE_ATTR + "=\"" + mode + "\" ");

        String start = "";
        String end = "";
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        // The formatter uses the controller's display zone, so archive dates are written in the
        // same zone that handleElement uses to parse them when that zone is passed back in.
        formatter.setTimeZone(TimeZone.getTimeZone(timeController.getDisplayTimeZone().getID()));
        if (mode.equals(REALTIME_MODE))
        {
            // In realtime mode, the update period and the offsets before and after now are written
            // as relative time strings.
            String update = TimeParser.getRelativeTimeString(timeController.getUpdatePeriod());
            builder.append(UPDATE_RATE_ATTR + "=\"" + update + "\" ");

            start = TimeParser.getRelativeTimeString(timeController.getUpdateBeforeNow());
            end = TimeParser.getRelativeTimeString(timeController.getUpdateAfterNow());

            // The signs are put back so the output matches the signed form that handleElement
            // accepts. For example, a stored 12-hour offset becomes "-" followed by its relative
            // string, while "now" is written unsigned.
            if (!start.equals("now"))
            {
                start = "-" + start;
            }
            if (!end.equals("now"))
            {
                end = "+" + end;
            }
        }
        else
        {
            end = formatter.format(timeController.getCurrentTimeRange().getEndTime());
            // The archive start is the current range end minus the duration of the min-max range.
            // The saved window therefore keeps the configured length but ends where the user
            // currently is. For example, a 6-hour min-max range with the current end at 18:00
            // gives start 12:00.
            Date startTime = new Date(timeController.getCurrentTimeRange().getEndTime().getTime() - timeController.getMinMaxTimeRange().getDuration());
            start = formatter.format(startTime);
        }
        builder.append(START_ATTR + "=\"" + start + "\" ");
        builder.append(END_ATTR + "=\"" + end + "\" ");

        String interval = TimeParser.getRelativeTimeString(_timeAnimController.getAnimationFrameInterval());
        builder.append(INTERVAL_ATTR + "=\"" + interval + "\" ");

        // The zone ID is written even when it only came from the UTC default, so a reload always
        // sees an explicit zone.
        String tzone = timeController.getDisplayTimeZone().getID();
        builder.append(TIMEZONE_ATTR + "=\"" + tzone + "\" ");

        builder.append("/>\n");

        return builder.toString();
    }


    /**
     * Reads a <Time> element from a local XML file and runs handleElement on it with a fresh JAM
     * registered under the id "jam".
     */
    public static void main(String[] args) throws Exception
    {
        SAXBuilder builder = new SAXBuilder(false);
        Document doc = builder.build(new File("/home/jdoe/dev/java/src/edu/lorvalix/rap/jadeite/time1.xml"));
        Element root = doc.getRootElement();
        TimeHandler handler = new TimeHandler();
        JAM jam = new JAM();
        jam.setBucket(new HashMap());
        jam.setId("jam");
        JAMLocator.getJAMLocator().addJAM(jam, jam.getId());

        JadeiteConfigImpl config = new JadeiteConfigImpl();

        handler.handleElement(root, jam, config);
        jam.getTimeAnimator();
        int j = 0;
    }
}
