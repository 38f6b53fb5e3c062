package edu.lorvalix.rap.util.log;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * @see {@link edu.lorvalix.rap.util.log.Severity}
 * 
 * Log categorizes log entries with one of six levels (with 0 being the "worst"):
 * 
 * FATAL (0) - Our completely unable to process the request at all.
 * 		should this wake up ops yes it should.
 * 
 * ERROR (1) - Some part of the request cant be completed, but the request
 * 		can be "mostly" completed.  This issue will definitely need to
 * 		be addressed at some point.
 * 		should this wake up ops, maybe.
 * 
 * WARNING (2) - this is a "I wish something would be better" level. We're not sure
 * 		if anyone needs to even look at this but we wanted to let you know.
 * 		should this wake up ops, nope.
 * 
 * INFO (3)
 * 
 * DEBUG (4) - The level you should use when debugging your software has issues.
 * 
 * VERBOSE (5) - If you are out of other ideas use this level.  There is very little chance
 * 		anyone will see this in production. 
 * 
 * set the priority of the Log class with the interface:
 * 		log.setLogLevel(int)
 * 
 * entries with a level less then or equal to the set level are logged;
 * the default level is 2.
 * 
 * Log provides three views of itself
 * 
 * static view - there is one instance of the Log class enforced.
 * 		This instance is returned any time needed. Static access to the
 * 		methods of log is supplied as well.
 * 
 * instance view - an actual Log object is instantiated and used.
 * 		the static view methods delegate to the single static
 * 		instance of Log.
 * 
 * interface view - Log implements ILog. The implementation in Log is
 * 		the logging method that actually does the writing.
 * 		static and instance views delegate to this view.
 * 		default is to screen and file.
 */
public class Log implements ILog
{
	/**
	 * Created lazily, on the first file setting or the first file write.
	 */
	private static ILog fileLog;
	private static ILog screenLog;
    private static ILog dbLog;
    private static ILog msgLog;
	
	private static Log theInstance = null;
    private static boolean logToScreen = true;
    private static boolean logToFile   = true;
    private static boolean logToDB     = false;
    private static boolean logToMsg    = false;
    private static int     logLevel = 2;
    private static String  hostname = "unknown";
    private static String  appname  = "unknown";
    private static String  msgServletURL = "localhost";

    
    /**
     * The host name is looked up once at class load and reused for every entry.
     */
    static
    {
        theInstance = new Log();
        screenLog   = new ScreenLog();
        hostname    = getHostName();
    }
    
    private Log() {}
    
    /**
     * Return the one and only instance of the Log class.
     */
    public static Log getInstance()
    {
        return theInstance;
    }
    
    /**
	 * This method logs a string with a given severity level,
	 * it also may have an attached throwable instance for access
	 * to it's Stack Trace. The string should describe in a human
	 * readable way what the issue is.
	 */
	public static void log(String text, int severity, Throwable t)
	{
	    // Filtered here and again in logIt, so direct instance calls are filtered as well.
	    if (passesSeverityThreshhold(severity))
	    {
	        getInstance().logIt(text, severity, t);
	    }
	}

	/**
	 * You may pass in a Hashtable with any set of data you want logged.
	 */
	public static void log(Hashtable h)
	{
	    // Not filtered here; logIt applies the level check itself.
	    getInstance().logIt(h);
	}
	
	/**
	 * logs a String as a verbose level.
	 * @param text the string to be logged
	 */
	public static void verbose(String text)
	{
		if (passesSeverityThreshhold(5))
			log(text, 5, null);
	}
	
	public static void verbose(Hashtable h)
	{
		if (passesSeverityThreshhold(5))
		{
		    // Changes the caller's table in place, overwriting any severity it held.
		    h.put(ILog.LOG_SEVERITY, new Integer(5));
		    log(h);
		}
	}
	
	/**
	 * logs a String as a debug level.
	 * @param text the string to be logged
	 */
	public static void debug(String text)
	{
	    if (passesSeverityThreshhold(4))
			log(text, 4, null);
	}
	
	public static void debug(Hashtable h)
	{
	    if (passesSeverityThreshhold(4))
	    {
	        h.put(ILog.LOG_SEVERITY, new Integer(4));
	        log(h);
	    }
	}
	
	/**
	 * logs a String as a info level.
	 * @param text the string to be logged
	 */
	public static void info(String text)
	{
		if (passesSeverityThreshhold(3))
			log(text, 3, null);
	}
	
	public static void info(Hashtable h)
	{
	    if (passesSeverityThreshhold(3))
	    {
	        h.put(ILog.LOG_SEVERITY, new Integer(3));
	        log(h);
	    }
	}
	
	/**
	 * logs a String as a warning level.
	 * @param text the string to be logged
	 */
	public static void warning(String text, Throwable t)
	{
	    if (passesSeverityThreshhold(2))
			log(text, 2, t);
	}
	
	public static void warning(Hashtable h)
	{
	    if (passesSeverityThreshhold(2))
	    {
	        h.put(ILog.LOG_SEVERITY, new Integer(2));
	        log(h);
	    }
	}
	
	/**
	 * logs a String as a error level.
	 * @param text the string to be logged
	 */
	public static void error(String text, Throwable t)
	{
	    if (passesSeverityThreshhold(1))
			log(text, 1, t);
	}
	
	public static void error(Hashtable h)
	{
	    if (passesSeverityThreshhold(1))
	    {
	        h.put(ILog.LOG_SEVERITY, new Integer(1));
	        log(h);
	    }
	}
		
	/**
	 * logs a String as a fatal level.
	 * @param text the string to be logged
	 */
	public static void fatal(String text, Throwable t)
	{
	    if (passesSeverityThreshhold(0))
			log(text, 0, t);
	}
	
	public static void fatal(Hashtable h)
	{
	    if (passesSeverityThreshhold(0))
	    {
	        h.put(ILog.LOG_SEVERITY, new Integer(0));
	        log(h);
	    }
	}
	
	/**
	 * Does a log entry of the given severity pass the severity threshhold. If
	 * the severity is less then or equal to the level set
	 * to log, then this method returns true. The actual concept
	 * of "level" is document at the class level.
	 * 
	 * @return true if the severity is less then or equal to the level set
	 * to log
	 */
	private static boolean passesSeverityThreshhold(int severity)
	{
	    // Lower numbers are more severe. At level 2, severities 0, 1 and 2 pass and 3 to 5 are
	    // dropped.
	    Log log = Log.getInstance();
		return severity <= log.getLogLevel();
	}
	
	/**
	 * Method getHostName.
	 * @return String
	 */
	private static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Throwable t)
		{
			// Any failure, not only an unknown host, gives "unknown".
			return "unknown";
		}
	}
	
	public void setFileNamePrefix(String prefix)
	{
		// Creating the FileLog here keeps a prefix set before the first write.
		if (fileLog == null) fileLog = new FileLog();
		fileLog.setFileNamePrefix(prefix);
	}
	
    public void setAppName(String aName)
    {
        appname = aName;
    }

	
	public void setFilePath(String path)
	{
		if (fileLog == null) fileLog = new FileLog();
		fileLog.setFilePath(path);
	}
    
    public void setMsgServletURL(String url)
    {
        // do not use nor delegate
        return;
    }
	
	/** 
	 * Get a displayable timestamp
	 */
	public static String timestamp()
	{
		String timeStamp = "<";
	
		Date today = new Date();
		// The format is locale dependent, with a short date and a medium time, wrapped in angle
		// brackets.
		timeStamp += DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(today);
	
		timeStamp += ">"; 
		return timeStamp;
	}
    
    public void setDBLog(ILog dbLog)
    {
        // Assigns the static field, so this affects every user of Log.
        Log.dbLog = dbLog;
    }
	
	public void setLogLevel(int ll)
	{
		logLevel = ll;
	}
    
    public int getLogLevel() { return logLevel; }

	public void setLogToScreen(boolean f)
	{
		logToScreen = f;	
	}
	
	/**
     * @see edu.lorvalix.rap.util.log.ILog#setLogToMsg(boolean)
     */
    public void setLogToMsg(boolean f)
    {
        logToMsg = f;
    }
	
	public synchronized void setLogToDB(boolean f)
	{
	    logToDB = f;
	}

    public boolean getLogToDB()
    {
        return logToDB;
    }
	
	public void setLogToFile(boolean f)
	{
	    logToFile = f;
	}
    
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
        Integer sevObject = (Integer) h.get(LOG_SEVERITY);
        // Unboxing throws NullPointerException when the table has no severity entry.
        int     severity  = (int)     sevObject;
        String  text      = (String)  h.get(LOG_PRIMARY_INFO);
        Throwable t       = (Throwable) h.get(LOG_EXCEPTION_INFO);

        // The application is filled only if the caller gave none; the node is always overwritten
        // with this host.
        if (h.get(Log.LOG_APPLICATION) == null)
            h.put(Log.LOG_APPLICATION, appname);
        h.put(Log.LOG_NODE, hostname);

        String exceptionText = "";
        if (t != null)
            exceptionText = ExceptionToString.toString(t);
        
        if (text == null)
            text = "(null text)";
        
        // if it is an error (severity 1), and there is not a Throwable
        // in the hashtable, then put the call stack (throw new Exception)
        // in it.
        Throwable bug = (Throwable) h.get(LOG_EXCEPTION_INFO);
        // Only severity 1, not 0, gets a generated exception when none was given. It is stored in
        // the table so every sink records the call stack.
        if ((bug == null) && (severity == 1))
        {
            try
            {
                throw new Exception("Log-generated Exception to get stack trace");
            }
            catch (Exception e)
            {
                exceptionText = ExceptionToString.toString(e);
                h.put(LOG_EXCEPTION_INFO, e);
            }
        }

        // Repeats the level check because log(Hashtable) reaches here without filtering.
        if (severity <= getLogLevel())
        {
            if (logToScreen)
            {
                screenLog.logIt(h);
            }

            if (logToFile)
            {
                try
                {
                    if (fileLog == null) fileLog = new FileLog();
                    fileLog.logIt(h);
                }
                catch (Throwable t2)
                {
                    text = "Unable to log to file: " + text + " : " + exceptionText;
                    // The "LOG ERROR" key is added to the shared table, so the screen entry also
                    // carries the original fields.
                    h.put("LOG ERROR", text + " : " + t2);
                    screenLog.logIt(h);
                }

            }

            if (logToMsg)
            {
                try
                {
                    msgLog.logIt(h);
                }
                catch (Throwable t6)
                {
                    text = "Unable to log to msg: " + text + " : " + exceptionText + " : " + t6;
                    h.put("LOG ERROR", text);
                    screenLog.logIt(h);
                }
            }

			if (logToDB)
			{
			    try
			    {
			        if (dbLog == null)
			            throw new Exception("DB connection never initialized.");
			        dbLog.logIt(h);
			    }
			    catch (Throwable t3)
			    {
                    text = "Unable to log to DB !!! " + text + " : " + exceptionText;
                    // The DB is turned off for this nested call, so a failing DB log cannot
                    // recurse forever.
                    logItButNotToDB(text, 1, t3);
			    }

			}
        }
    }
    
	/** this method is used when this Log can't write to the DB. So
        if the creation of the DBLog fails for some reason (the
        baseline db connection code) then this method is heavy
        handed to make sure it writes out to the screen and a file. */
    public synchronized void logItButNotToDB(String msg, int severity, Throwable t)
    {
       	if (passesSeverityThreshhold(severity))
    	{
            boolean b = getLogToDB();
            // The flag is static and shared by all callers; it is restored after the call. This
            // runs while synchronized on the single instance.
            theInstance.setLogToDB(false);
            theInstance.logIt(msg, severity, t);
            theInstance.setLogToDB(b);
    	}
    }
    
}
