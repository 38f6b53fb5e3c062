package edu.lorvalix.rap.util.log;

import java.util.logging.Logger;

/**
 * Utility methods for logging.
 */
public class LoggerUtils
{
    /**
     * Write the message and stack trace for the
     * provided <code>Throwable</code> object,
     * along with messages and stack traces for
     * any nested ("causing") <code>Throwable</code> objects.
     * 
     * This method relies on the
     * {@link Throwable#getCause} method.
     * 
     * @param log the target <code>Logger</code>
     * @param t   the <code>Throwable</code> object
     */
    public static void logStackTrace(Logger log, Throwable t)
    {
        // Each cause is appended under "Caused by:" until getCause returns null.
        StringBuffer result = getStackTraceText(t);
        while (t.getCause() != null)
        {
            t = t.getCause();
            result.append("\nCaused by: ");
            result.append(getStackTraceText(t));
        }
        // Always logged at WARNING, whatever the throwable.
        log.warning(result.toString());
    }

    /*
     * Return the text (message and stack trace) for the
     * provided <code>Throwable</code>.
     */
    public static StringBuffer getStackTraceText(Throwable t)
    {
        StringBuffer result = new StringBuffer();

        String msg = t.getMessage();
        result.append(t.getClass().getName());
        // Omits the colon when the message is null, matching Throwable.toString.
        if (msg != null)
        {
            result.append(": ");
            result.append(msg);
        }

        result.append("\n");
        StackTraceElement[] stack = t.getStackTrace();
        for (int i=0; i<stack.length; i++)
        {
            StackTraceElement elem = stack[i];
            result.append("\t"); // indent
            result.append("at ");
            result.append(elem.toString());
            // No newline after the last frame, so a following "Caused by:" stays on that frame's
            // line.
            if (i < stack.length - 1)
                result.append("\n");
        }

        return result;
    }

    /**
     * Test driver for the <code>LoggerUtils</code> class.
     * This writes several single- and multiple-nested
     * <code>Exception</code> stack traces to stderr and the logger.
     */
    public static void main(String[] args)
    {
        Logger log = Logger.getLogger(LoggerUtils.class.getName());

        Exception exc = new Exception();
        exc.printStackTrace();
        System.err.println();
        logStackTrace(log, exc);
        System.err.println("------------------------------------");

        Exception messageExc = new Exception("TEST MESSAGE");
        messageExc.printStackTrace();
        System.err.println();
        logStackTrace(log, messageExc);
        System.err.println("------------------------------------");

        // An exception built from only a cause takes the cause's toString as its message.
        Exception nestedExc = new Exception(new Exception("NESTED EXCEPTION"));
        nestedExc.printStackTrace();
        System.err.println();
        logStackTrace(log, nestedExc);
        System.err.println("------------------------------------");

        Exception doublyNestedExc = new Exception("TOP EXCEPTION",
                                              new Exception("NESTED EXCEPTION",
                                                        new Exception("DOUBLY NESTED")));
        doublyNestedExc.printStackTrace();
        System.err.println();
        logStackTrace(log, doublyNestedExc);
        System.err.println("------------------------------------");
    }
}
