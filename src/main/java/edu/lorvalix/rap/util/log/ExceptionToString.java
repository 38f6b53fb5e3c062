package edu.lorvalix.rap.util.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class ExceptionToString
{
    /**
     * This method turns an exception into a string that shows the class
     * name, the message, and the stack trace.
     */
    public static String toString(Throwable t)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter           pw   = new PrintWriter(baos);

        // printStackTrace also starts with this same toString line, so it appears twice in the
        // result.
        pw.println(t.toString());
        t.printStackTrace(pw);

        // Without the flush, text buffered in the writer would be missing from the byte stream.
        pw.flush();
        String rc = baos.toString();
        return rc;
    }
    

}
