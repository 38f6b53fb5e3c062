/*
 * Defines the logging contract shared by Log and its sinks: entries travel as a Hashtable keyed by
 * these constants, which Log fills and passes to each enabled sink through logIt(Hashtable).
 */
package edu.lorvalix.rap.util.log;

import java.util.Hashtable;

/**
 * Interface for logging classes.
 */
public interface ILog
{
    // common strings for Hashtable key entries
    public static final String LOG_SEVERITY = "severity";
    /**
     * Log stores the message text here; FileLog appends the value of every key except severity and
     * exception info.
     */
    public static final String LOG_PRIMARY_INFO = "primary_info";
    /**
     * Holds the Throwable object itself, not its text.
     */
    public static final String LOG_EXCEPTION_INFO = "exception_info";
    public static final String LOG_APPLICATION = "application";
    public static final String LOG_CLIENT_INFO = "client_info";
    public static final String LOG_NODE = "node";
    
    // controls
    public void setLogToScreen(boolean f);
    public void setLogToFile(boolean f);
    public void setLogToDB(boolean f);
    public void setLogToMsg(boolean f);
    public void setLogLevel(int ll);
    
    // configuration
    public void setFileNamePrefix(String prefix);
    public void setAppName(String appName);
    public void setFilePath(String path);
    public void setMsgServletURL(String url);
    
    // implementation
    public void logIt(String text, int severity, Throwable t);
    /**
     * The table must hold an Integer under LOG_SEVERITY, since both shown implementations cast and
     * unbox it.
     */
    public void logIt(Hashtable h);
    public void logItButNotToDB(String msg, int severity, Throwable t);
}
