package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TemporalUrlDataDescFinderServerImplHelper is for obtaining time stamped data
 * files from a http server containing directories with {@link SimpleDateFormat} 
 * format strings as their file paths.  Note that directories on the server 
 * must each contain one or more data files, each with a timestamp portion 
 * of their name that corresponds to the file pattern of its parent finder.
 * @see TemporalUrlDataDescFinderServerImpl
 */
public class TemporalUrlDataDescFinderServerImplHelper
    extends TemporalDataDescFinderImplHelper
{
    /**
     * The class logger
     */
    private static final Logger _log = Logger.getLogger(TemporalUrlDataDescFinderServerImplHelper.class.getName());

    /**
     * Formats a time into a directory URL. validate() requires its pattern to still equal the
     * finder's directory pattern.
     */
    private SimpleDateFormat _dirFormatter = null;

    private SimpleDateFormat _fileFormatter = null;

    /**
     * Step in milliseconds between directory timestamps. validate() rejects zero or less, because
     * the directory loop below could then never advance.
     */
    private long _dirSpan;

    private TimeZone _fileTimeZone = null;

    /**
     * Finds each href="..." in a listing line. Group 2 is the quoted target, which stops at the
     * first closing quote.
     */
    Pattern _listItemPattern = Pattern.compile("(href=\"(\\S+?)\")+");

    /**
     * Ctor for TemporalUrlDataDescFinderServerImplHelper
     * 
     * @param finder
     *            the parent finder
     */
    public TemporalUrlDataDescFinderServerImplHelper(TemporalUrlDataDescFinderServerImpl finder)
    {
        super(finder);
    }

    /**
     * Overrides to set up the formatters, span and time zone from the finder.
     */
    public void initialize()
    {
        super.initialize();
        TemporalUrlDataDescFinderServerImpl finder = (TemporalUrlDataDescFinderServerImpl) getFinder();
        _dirFormatter = new SimpleDateFormat(finder.getDirectoryPattern());
        _dirSpan = finder.getDirectoryTimeSpan();
        _fileTimeZone = finder.getFileNameTimeZone();
        _fileFormatter = new SimpleDateFormat(finder.getFilePattern());
        // Both formatters use the same zone, so directory and file timestamps are read in one time
        // base.
        _fileFormatter.setTimeZone(_fileTimeZone);
        _dirFormatter.setTimeZone(_fileTimeZone);
    }

    /**
     * Determines whether or not the helper has been properly set up for its
     * finder
     * 
     * @return true if helper can be used.
     */
    public boolean validate()
    {
        if (!super.validate())
        {
            return false;
        }
        TemporalUrlDataDescFinderServerImpl finder = (TemporalUrlDataDescFinderServerImpl) getFinder();

        if (_dirFormatter == null || !_dirFormatter.toPattern().equals(finder.getDirectoryPattern()))
        {
            return false;
        }
        if (_fileFormatter == null || !_fileFormatter.toPattern().equals(finder.getFilePattern()))
        {
            return false;
        }
        if (_dirSpan <= 0)
        {
            return false;
        }
        if (_fileTimeZone == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a list of available data descs. This does an active query of the
     * server's file system and could be expensive. Caller is responsible for
     * processing returned list.
     * 
     * @return a list of data descs
     */
    public List retrieveDataDescs()
    {
        // Settings are re-read from the finder on every call, so changes to its patterns, span or
        // zone take effect here.
        initialize();

        List dirUrlList = new ArrayList();
        // currDate is a new Date that is advanced in place below, so the time range's own start is
        // left untouched.
        Date currDate = new Date(_timeRange.getStartTime().getTime());
        Date endDate = new Date(_timeRange.getEndTime().getTime());
        // Directories run from the start up to the one holding the last instant before the end.
        // For example, an aligned 2-hour range with a 3600000 ms span yields two directory URLs.
        // An empty or inverted range yields none.
        // The last directory is listed once at most, so a pattern without time fields still ends.
        String lastDirString = _dirFormatter.format(new Date(endDate.getTime() - 1));
        boolean lastDirListed = !currDate.before(endDate);
        while (currDate.before(endDate)
                || (!lastDirListed && _dirFormatter.format(currDate).equals(lastDirString)))
        {
            // The directory pattern must render a complete URL. The trailing slash lets file names
            // be appended directly.
            String urlString = _dirFormatter.format(currDate) + "/";
            lastDirListed = lastDirListed || urlString.equals(lastDirString + "/");
            URL dirUrl;
            try
            {
                dirUrl = new URL(urlString);
                dirUrlList.add(dirUrl);
            }
            catch (MalformedURLException mue)
            {
                _log.log(RapLogLevel.METHOD_DETAIL,
                        "Could not create directory URL from " + urlString + ".", mue);
            }
            currDate.setTime(currDate.getTime() + _dirSpan);
        }

        List dataDescs = new ArrayList();
        BufferedInputStream stream;
        Iterator iter = dirUrlList.iterator();
        while (iter.hasNext())
        {
            stream = null;
            URL dirUrl = (URL) iter.next();
            try
            {
                // Any open failure leaves stream null, and that directory is then skipped.
                stream = new BufferedInputStream(dirUrl.openStream());
            }
            catch (IOException e)
            {
                // this isn't really an exception condition; handled below
            }
            if (stream == null)
            {
                // data universe has max change-rate, so not finding dir is not
                // relly error condition.
                _log.log(RapLogLevel.METHOD_BOUNDARY, "Could not find data directory " + dirUrl
                        + ". Skipping it.");
                continue;
            }

            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = reader.readLine();
                while (line != null)
                {
                    Matcher matcher = _listItemPattern.matcher(line);
                    while (matcher.find())
                    {
                        String file = matcher.group(2);
                        // The whole URL is parsed, not just the file name, so the file pattern
                        // must match from the start of the URL text.
                        String url = dirUrl.toExternalForm() + file;
                        // With a ParsePosition, a mismatch returns null instead of throwing, and
                        // any text after the matched part is ignored.
                        Date date = _fileFormatter.parse(url, new ParsePosition(0));
                        // Links that don't parse as a time, or fall outside the range, are
                        // dropped.
                        if (date != null && _timeRange.contains(date))
                        {
                            // since finder only defines file patterns with
                            // discrete time, the end-date of the timerange is
                            // same as the file's
                            JadeTimeRange timeRange = new JadeTimeRange(date, date);
                            TemporalUrlDataDesc desc = new TemporalUrlDataDesc(timeRange, url);
                            dataDescs.add(desc);
                        }
                    }
                    line = reader.readLine();
                }
            }
            catch (IOException ioe)
            {
                _log.log(RapLogLevel.METHOD_DETAIL, "Problem reading directory listing stream: "
                        + dirUrl, ioe);
            }
            finally
            {
                if (stream != null)
                {
                    try
                    {
                        // A failed close is ignored, and descs already gathered are still
                        // returned.
                        stream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

        }
        return dataDescs;
    }
}
