/*
 * Drives GenericCLI's main loop with a scripted standard input and checks the text it prints. Each
 * test swaps System.in and System.out, runs one whole session until the input ends, and then looks
 * for prompts, list contents and named lists in the captured output.
 */
package edu.lorvalix.rap.util.dataWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.Test;

public class GenericCLITest
{
    /** Runs GenericCLI on the script as its standard input and returns what it printed. */
    private static String session(String script) throws Exception
    {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.in is replaced before main runs, so the CLI reads the script and reaches end of
        // input after its last line.
        System.setIn(new ByteArrayInputStream(script.getBytes("UTF-8")));
        System.setOut(new PrintStream(buf, true));
        try
        {
            GenericCLI.main(new String[0]);
        }
        finally
        {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return buf.toString();
    }

    @Test
    public void scriptedSession() throws Exception
    {
        String script = "add a 1 2 3\n" + "add b x\n" + "frobnicate\n" + "copy a c\n" + "remove a 2\n"
            + "show a\n" + "list\n" + "clear\n" + "list\n";
        String out = session(script);
        // one prompt per line read, plus the first; the unknown command prints nothing
        assertEquals(10, out.split("CLI> ", -1).length - 1);
        // After "remove a 2", list a holds 1 and 3, and show prints the name, " :" and one element
        // per line.
        assertTrue(out, out.contains("CLI> a :\n1\n3\nCLI> "));
        // The 7 skips the seven characters of "3\nCLI> ", so only the output of the first list
        // command is checked.
        String listed = out.substring(out.indexOf("3\nCLI> ") + 7);
        // Each list is expected as its name with its element count in parentheses: a has 2 after
        // the removal, b has 1 and c has the 3 copied from a.
        assertTrue(listed, listed.contains("a(2)") && listed.contains("b(1)") && listed.contains("c(3)"));
        // after clear the second list prints nothing
        assertTrue(out, out.endsWith("CLI> CLI> CLI> "));
    }

    /**
     * The timeout fails the test if copying a list onto itself does not end, instead of letting it
     * hang.
     */
    @Test(timeout = 10000)
    public void copyOfAListOntoItselfAppendsOnce() throws Exception
    {
        String out = session("add a 1 2\ncopy a a\nshow a\n");
        // Copying a (1, 2) onto itself is expected to append its elements exactly once, giving 1 2
        // 1 2.
        assertTrue(out, out.contains("CLI> a :\n1\n2\n1\n2\nCLI> "));
    }
}
