package edu.lorvalix.rap.util118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

public class SMTPClientTest
{
    /**
     * Serves one SMTP session on 127.0.0.1:25 (the client's fixed port), answering each command
     * with the given reply, and returns the lines received between DATA and the closing dot.
     */
    private static List<String> serve(final ServerSocket server, final String rcptReply) throws Exception
    {
        // accept blocks until the client connects, which is why serve runs on its own thread.
        Socket s = server.accept();
        // The 5-second read timeout makes a stalled session throw instead of blocking the thread
        // for ever.
        s.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
        OutputStream out = s.getOutputStream();
        List<String> data = new ArrayList<String>();
        // The greeting is sent before any read, as the client is expected to wait for it before
        // sending a command.
        out.write("220 test\r\n".getBytes("US-ASCII"));
        String line;
        boolean inData = false;
        while ((line = in.readLine()) != null)
        {
            if (inData)
            {
                // A lone dot ends the message and gets a 250; only the lines before it are kept.
                if (line.equals("."))
                {
                    inData = false;
                    out.write("250 ok\r\n".getBytes("US-ASCII"));
                }
                else
                    data.add(line);
            }
            else if (line.equals("DATA"))
            {
                inData = true;
                out.write("354 go\r\n".getBytes("US-ASCII"));
            }
            else if (line.startsWith("RCPT"))
                out.write((rcptReply + "\r\n").getBytes("US-ASCII"));
            else if (line.equals("QUIT"))
            {
                out.write("221 bye\r\n".getBytes("US-ASCII"));
                break;
            }
            else
                out.write("250 ok\r\n".getBytes("US-ASCII"));
        }
        s.close();
        return data;
    }

    /** Binds 127.0.0.1:25; the tests are skipped where that port is taken or not allowed. */
    private static ServerSocket bind() throws IOException
    {
        try
        {
            // A backlog of 1 is enough for the single client connection.
            return new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
        }
        catch (SocketException e)
        {
            // assumeNoException throws when given an exception, which marks the test as skipped,
            // so the return after it is not reached.
            Assume.assumeNoException(e);
            return null;
        }
    }

    @Test
    public void blankLineSeparatesHeaderFromBody() throws Exception
    {
        final ServerSocket server = bind();
        try
        {
            // Filled by the server thread and read only after the join below.
            final List<List<String>> result = new ArrayList<List<String>>();
            Thread t = new Thread() {
                public void run() {
                    try { result.add(serve(server, "250 ok")); } catch (Exception e) { e.printStackTrace(); }
                }
            };
            t.start();
            new SMTPClient("127.0.0.1").sendMessage("a@b", "c@d", "Hi", "Status: fine\nsecond");
            // The join waits up to 5 seconds for the server to record the session.
            t.join(5000);
            // The expected lines are the Subject header, an empty line and then the body split at
            // each newline.
            assertEquals(Arrays.asList("Subject: Hi", "", "Status: fine", "second"), result.get(0));
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void refusedRecipientIsReportedAsFailure() throws Exception
    {
        final ServerSocket server = bind();
        try
        {
            Thread t = new Thread() {
                public void run() {
                    try { serve(server, "550 no such user"); } catch (Exception e) { }
                }
            };
            // A daemon thread does not keep the JVM running if the server is still waiting on the
            // socket after the test.
            t.setDaemon(true);
            t.start();
            try
            {
                new SMTPClient("127.0.0.1").sendMessage("a@b", "nobody@d", "Hi", "text");
                // Reaching this line means sendMessage returned normally after the 550 reply.
                fail("a refused recipient must not look like a sent message");
            }
            catch (IOException expected)
            {
            }
        }
        finally
        {
            // Closing frees port 25 for the next test, and an accept that is still waiting then
            // fails.
            server.close();
        }
    }
}
