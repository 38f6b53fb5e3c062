package edu.lorvalix.rap.util.log;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FileLog writes entries to a log file, based on a DateTime stamp.
 * Each new time it tries to write to a log, it checks to see if the date time
 * (if the calendar) is the same or not.  If it has changed, it opens a new log file.
 */
public class FileLog implements ILog
{
	/**
	 * Ends each entry and the separator line; line breaks inside an entry come from newLine
	 * instead.
	 */
	public final static String  NEWLINE_SEPARATOR     = System.getProperty("line.separator");
	
	/** the file seperator for the platform */
	public final static String  FILE_SEPARATOR     = System.getProperty("file.separator");
	
	/** set once the fallback to the current directory has been reported */
	private static boolean firstTimeLoggingBogusPathError = false;
	
	/** these track the Calendar and respective file names for those calendars */
	private static Hashtable fileCalendarWrappersForNameBase = new Hashtable();
	/**
	 * Both tables are static and keyed by name base only, so instances sharing a prefix share one
	 * file name, built with the path of whichever logged first that day.
	 */
	private static Hashtable fileNamesForToday          = new Hashtable();
	
	/** line written between log entries */
	private static final String sep = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
	
	/** the default base name of the log file */
	private static String defaultLogFileNameBase = "Log";
	
	/** the name base in use */
	private String logFileNameBase	 = defaultLogFileNameBase;
	
	/** the path to place the file in */
	private String logFilePath		 = "./";
    
    /**
     * Sets the name base of the log file.
     */
    public void setFileNamePrefix(String prefix)
    {
        this.logFileNameBase = prefix;
    }

    /**
     * Sets where the log file will be placed.
     */
    public void setFilePath(String path)
    {
        // Null or blank clears the path, so file names become relative to the working directory.
        if (path == null || path.trim().length() == 0)
        {
            this.logFilePath = "";
            return;
        }
        
        char sep = FILE_SEPARATOR.charAt(0);
		// Both slash kinds become the platform separator, then exactly one trailing separator is
		// ensured; on Unix "logs\app" becomes "logs/app/".
		path     = path.replace('/', sep);
		path     = path.replace('\\', sep);
		
		if (path.charAt(path.length() -1) != sep)
		    path = path + sep;
        this.logFilePath = path;
    }

    public synchronized void logItButNotToDB(String msg, int severity,
                                             Throwable t)
    {
        logIt(msg, severity, t);
    }
    
    public void setAppName(String app)
    {
        // do nothing, this method is not needed at this time.
        // this needs to keep with the interface.
    }
    
    public void setLogToDB(boolean f)
    {
        // not used by file logging
    }
    
    public void setLogLevel(int ll)
    {
        // not used by file logging
    }
    
    public void setLogToFile(boolean f)
    {
        // not used by file logging
    }
    
    /**
     * Builds the same table layout as Log.logIt, with the throwable stored only when present.
     */
    public synchronized void logIt(String text, int severity, Throwable t)
    {
        Hashtable h = new Hashtable();
        h.put(LOG_SEVERITY, new Integer(severity));
        if (t != null)
        {
            h.put(LOG_EXCEPTION_INFO, t);
        }
        h.put(LOG_PRIMARY_INFO, text);
        logIt(h);
    }
    
    public synchronized void logIt(Hashtable h)
    {
        logIt(Log.timestamp(), h);
    }
    
    /**
     * Returns the cr/lf line break used inside log entries.
     * 
     * @return the new line string.
     */
    private synchronized String newLine()
    {
        StringBuffer sb = new StringBuffer();
        // Always "\r\n", whatever the platform line separator is.
        sb.append("\r\n");
        String s = sb.toString();
        return s;
    }
    
    /**
     * This method takes a String which may have embedded newlines in it.
     * (/n and/or /r)
     * It replaces carriage returns with spaces and each newline
     * with a carriage return line feed.
     * 
     * @return the formated string
     */
    private synchronized String formatMsg(String msg)
    {
        
        // take out any little newline chars
        msg = msg.replace('\r', ' ');
        
        
        String newString = "";
        String tString = "";
        String rString = msg;
        int i = 0;
    
    	i = rString.indexOf('\n');
    	
        boolean atLeastOne = false;
    
    	while(i > -1)
    	{ 
    		atLeastOne = true;
    		tString = tString + rString.substring(0, i);
	        tString = tString + newLine();
		    i++;
    		rString = rString.substring(i);
    		i = rString.indexOf('\n');
    	}
    	tString = tString + rString;
    	// With no newline the message is returned as it is after the carriage-return replacement.
    	if (!atLeastOne)
    		newString = msg;
    	else
    		newString = tString;
    
        return newString;
    }
    
    /** return a String representation of the current date,
        without any trailing text after a comma. */
    public synchronized String dateStamp()
    {
    	String dateStamp = "";
    	CalendarWrapper today = CalendarWrapper.now();
    	String yyyy_mm_dd_time = "" + today;
    	// Keeps the first ten characters of the calendar text; a shorter text throws
    	// StringIndexOutOfBoundsException.
    	String yyyy_mm_dd = yyyy_mm_dd_time.substring(0,10);
    	
    	dateStamp += yyyy_mm_dd;
    	
    	int indexOfComma = dateStamp.indexOf(",");
    	if(indexOfComma != -1)
    	{
    	    String dateStampSansComma = dateStamp.substring(0,indexOfComma);
    	    dateStamp = dateStampSansComma;
    	}
    
    	return dateStamp;
    }
    
    /**
     * Generates a file name based on the current date.
     * 
     * @return file name in the log path, based on name base and date stamp
     */
    public synchronized String generateUniqueLogFileName(String nameBase)
    {
    	String fileName = nameBase + "_" + dateStamp() + ".log";
        // Punctuation is replaced before the path is prepended, so separators in logFilePath
        // survive.
        fileName = generateFileName(fileName);
        fileName =  logFilePath + fileName;
    
        return fileName;
    }
    
    /** return the name of the log file to write to - if it does
        not exist yet make one, based on the calendar of this instance
        and place the name in fileCalendarsWrappersForNameBase. */
    protected synchronized String getTodaysLogFileName(String nameBase)
    {
    	CalendarWrapper lastCalendarWrapperForThisNameBase = (CalendarWrapper) fileCalendarWrappersForNameBase.get(nameBase);
    	CalendarWrapper	today = CalendarWrapper.now();
    	String fileName = defaultLogFileNameBase + ".log";
    
    	if (lastCalendarWrapperForThisNameBase == null)
    	{
    		fileCalendarWrappersForNameBase.put(nameBase, today);
    		fileName = generateUniqueLogFileName(nameBase);
    		fileNamesForToday.put(nameBase, fileName);
    	}
    	else
    	{
    		// A new name is generated whenever the stored calendar is not equal to now. Both
    		// tables are always updated together, so they hold the same keys.
    		if (!today.equals(lastCalendarWrapperForThisNameBase))
    		{
    			fileCalendarWrappersForNameBase.remove(nameBase);
    			fileNamesForToday.remove(nameBase);
    			fileCalendarWrappersForNameBase.put(nameBase, today);
				fileName = generateUniqueLogFileName(nameBase);
			    fileNamesForToday.put(nameBase, fileName);
    		}
    		else
    		{
    			fileName = (String) fileNamesForToday.get(nameBase);
    		}
    	}
    
    	return fileName;
    }
    
    /**
     * This method generates a valid file name by replacing
     * any punctuation and space with an underscore char.
     */
    private String generateFileName(String fileName)
    {
        fileName = fileName.replace(',','_');
        fileName = fileName.replace('-','_');
        fileName = fileName.replace(':','_');
        fileName = fileName.replace(' ','_');
        fileName = fileName.replace('/','_');
        fileName = fileName.replace('<','_');
        fileName = fileName.replace('>','_');
        fileName = fileName.replace('\\','_');
        fileName = fileName.replace('&','_');
        fileName = fileName.replace('!','_');
        fileName = fileName.replace('@','_');
        fileName = fileName.replace('#','_');
        fileName = fileName.replace('$','_');
        fileName = fileName.replace('%','_');
        fileName = fileName.replace('^','_');
        fileName = fileName.replace('*','_');
        fileName = fileName.replace('(','_');
        fileName = fileName.replace(')','_');
        fileName = fileName.replace('+','_');
        fileName = fileName.replace('=','_');
        fileName = fileName.replace('|','_');
        fileName = fileName.replace('[','_');
        fileName = fileName.replace(']','_');
        fileName = fileName.replace('{','_');
        fileName = fileName.replace('}','_');
        fileName = fileName.replace('~','_');
        fileName = fileName.replace('`','_');
        fileName = fileName.replace('\"','_');
        fileName = fileName.replace('\'','_');
        fileName = fileName.replace(';','_');
        fileName = fileName.replace('?','_');
        fileName = fileName.replace('_','_');
        
    	return fileName;
    }

    protected synchronized void logIt(String timestamp, Hashtable h)
    {
        // This method does the file output.
    
        boolean pathOK = true;
        boolean AOK = true;

    	String oldPath = logFilePath;

        String bogusPathErrorInfo = "";
        
        String msg = "";
        int sev = 0;
    	
        try
        {
            Integer sevObject = (Integer) h.get(LOG_SEVERITY);
            // Unboxing throws NullPointerException when the table has no severity; the catch below
            // then reports it on stdout.
            sev = (int)     sevObject;
            Throwable t       = (Throwable) h.get(LOG_EXCEPTION_INFO);
            msg = timestamp + " " + Severity.asText(sev);
                    
            if (t != null)
            {
                String exceptionInfo = ExceptionToString.toString(t);
                msg += " : " + exceptionInfo;
            }
            // write out all of the extra fields
            Enumeration msgKeys = h.keys();
            while (msgKeys.hasMoreElements())
            {
                String key = (String) msgKeys.nextElement();
                
                if ((!key.equals(ILog.LOG_SEVERITY)) &&
                    (!key.equals(ILog.LOG_EXCEPTION_INFO)))
                {
                    String value = h.get(key).toString();
                    msg += " : " + value;
                }
            }

    		
        	msg = formatMsg(msg);
    
        	String fileName = defaultLogFileNameBase  + ".log";
        	
        	// A null prefix is replaced with "Log" for this instance from then on.
        	if(logFileNameBase == null)
        	    logFileNameBase = "Log";
        	fileName = getTodaysLogFileName(logFileNameBase);

        	FileOutputStream ostream;
        	try
        	{
        	    ostream = new FileOutputStream(fileName, true);
        	}
        	catch (Throwable t2)
        	{
        	    // fall back to the current directory
        	    pathOK = false;
        	    // Clears the path for every later write of this instance, then retries the same
        	    // name in the working directory. A second failure falls to the outer catch.
        	    setFilePath("");
        	    bogusPathErrorInfo = ExceptionToString.toString(t2);
        	    fileName = stripPath(fileName);
        	    ostream = new FileOutputStream(fileName, true);
        	}
            try
            {
                // Encoded with the platform default charset.
                ostream.write(new String(msg  + NEWLINE_SEPARATOR).getBytes());
                ostream.write(new String(sep  + NEWLINE_SEPARATOR).getBytes());
            }
            finally
            {
                ostream.close();
            }
        }
    
        catch(Throwable t)
        {
            // Errors here are printed to stdout, never thrown back to the caller.
            AOK = false;
            
            System.out.println(sep);
            if (!pathOK)
                msg = msg + " : Already tried setting path to null : ";
            msg = timestamp + " ERROR writing log file: " + Severity.asText(sev) + " : " + msg + " : " +  ExceptionToString.toString(t);
            System.out.println(msg);
        }
        
        if (!pathOK && AOK && !firstTimeLoggingBogusPathError)
        {
            firstTimeLoggingBogusPathError = true;
            // Reported once, and only when the fallback write succeeded. This call goes back
            // through Log, which may write through this FileLog again.
            Log.error("Bogus path: " + oldPath + " ... but was able to log by toasting path.", null);
        }
    }
    
    /**
     * this method takes a string representing a file name
     * and possible path. path is any text that preceeds
     * the fileSeperator char of the platform we are on.
     */
    private String stripPath(String fileName)
    {
        // Only the platform separator is recognized, so a name with the other slash kind is
        // returned unchanged.
        if (fileName.indexOf(FILE_SEPARATOR) != -1)
        {
            int index = fileName.lastIndexOf(FILE_SEPARATOR);
            fileName = fileName.substring(index + 1);
        }
        return fileName;
    }

    public void setLogToScreen(boolean f)
    {
        // not used by file logging
    }

    /**
     * @see edu.lorvalix.rap.util.log.ILog#setLogToMsg(boolean)
     */
    public void setLogToMsg(boolean f)
    {
    
    }

    /**
     * @see edu.lorvalix.rap.util.log.ILog#setMsgServletURL(String)
     */
    public void setMsgServletURL(String url)
    {
    }

}
