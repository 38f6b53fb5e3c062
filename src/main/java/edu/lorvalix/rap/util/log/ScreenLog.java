package edu.lorvalix.rap.util.log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * sends log messages to stdout.
 * @see Log
 */
public class ScreenLog implements ILog{

    private static final String sep=
    "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";


    public ScreenLog() {} // end constructor

    /**
    * Writes <B>text</B> to stdout with the given <B>severity</B>
    * as described in <B>Severity</B>.
    * Will print stack trace for <B>t</B>
    * @see Severity
    */
    public synchronized void logIt(String text, int severity, Throwable t){
        // The text must not be null, because Hashtable rejects null values and this happens
        // outside the catch in the timestamp form.
        Hashtable h=new Hashtable();
        h.put("severity", new Integer(severity));
        if(t!=null) h.put("exception_info", t);
        h.put("primary_info", text);

        logIt(h);
    } // end logIt


    /**
    * Writes current timestamp plus contents of <B>hashtable</B> to
    * stdout.  Needs hashtable key entry of
    * (Integer) "severity" and/or Throwable "exception_info".  If available,
    * you should enter key "primary_info" for String message description.
    * @see Severity
    */
    public synchronized void logIt(Hashtable h){
        logIt(Log.timestamp(), h);
    } // end logIt

    /**
     * Screen output has no database, so this behaves like logIt.
     */
    public synchronized void logItButNotToDB(String msg, int severity, Throwable t) {
        logIt(msg, severity, t);            
    }

    //Print the string to System.out one line at a time, breaking it up
    //on '\n' characters.
    private void outputMessage(String msg) {
        // Carriage returns become spaces, so "\r\n" input splits on '\n' alone.
        msg = msg.replace('\r', ' ');
        
        String oneLineString = "";
        String remainingString = msg;
        int i = remainingString.indexOf('\n');
        boolean atLeastOne = false;
        while (i > -1) {
            atLeastOne = true;
            oneLineString = remainingString.substring(0, i);
            System.out.println(oneLineString);
            remainingString = remainingString.substring(i+1, remainingString.length());
            i = remainingString.indexOf('\n');
            // Once only whitespace remains, the loop ends. Blank lines in the middle are kept but
            // trailing ones are dropped, so "a\n\nb\n\n" prints "a", "", "b".
            if (remainingString.trim().length() == 0) {
                i = -1;
            }
        }
        
        // A message with no newline is printed unchanged, even if it is blank.
        if (!atLeastOne) {
            System.out.println(msg);
        } else {
            if (remainingString.trim().length() != 0) {
                System.out.println(remainingString);
            }
        }
    }
    
    /**
    * Writes a message to stdout built from <B>timestamp</B> and the
    * contents of <B>hashtable</B>.
    * Needs hashtable key entry of (Integer) "severity" and/or Throwable
    * "exception_info".  If available, you should enter key "primary_info" for
    * String message description.
    * @see Severity
    */
    public synchronized void logIt(String timestamp, Hashtable h){
        // Any failure here is reported as one line and never reaches the caller. This covers a
        // missing or non-Integer severity, a non-String key or a failing toString.
        try{ // outside of this block, we can't do anything with the exception
            String msg="";

            // get log level
            Integer sevObject=(Integer)h.get("severity");
            int sev=sevObject.intValue();

            // Lower values are more severe, so FATAL, ERROR and WARNING (0 to 2) get a separator
            // line above them.
            if(sev<=Severity.WARNING)
                msg=sep+"\n"+msg;

            Throwable t=(Throwable)h.get("exception_info");
            // asText yields null for an unknown severity, which prints as "null".
            msg+=timestamp+" "+Severity.asText(sev);

            if(t!=null) msg+=" : "+ExceptionToString.toString(t);

            // Every other entry, primary_info included, is appended as " : value" in Hashtable
            // enumeration order, which need not be insertion order.
            Enumeration msgKeys=h.keys();
            while(msgKeys.hasMoreElements()){
                String key=(String) msgKeys.nextElement();
                if(key.equals("severity")) continue;
                if(key.equals("exception_info")) continue;
                msg+=" : "+h.get(key).toString();
            } // end of while(msgKeys.hasMoreElements())
            
            outputMessage(msg);
        }catch(Throwable t){
            System.out.println("Couldn't log error!  Caught: "+ExceptionToString.toString(t));
        }
    } // end logIt

    /**
     * This logger has no settings, so these configuration calls do nothing.
     */
    public void setLogLevel(int ll) {}
    public void setAppName(String app) {}
    public void setLogToScreen(boolean f) {}
    public void setLogToFile(boolean f) {}
    public void setLogToDB(boolean f) {}
    public void setFilePath(String path) {}
    public void setFileNamePrefix(String prefix) {}
    public void setLogToMsg(boolean f) {}
    public void setMsgServletURL(String url) {}
} // end class ScreenLog
