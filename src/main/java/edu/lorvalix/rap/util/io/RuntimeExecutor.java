/*
 * Runs a command as a child process and returns its standard output, optionally copying it to a
 * file. Standard input is closed at once, and the error and output streams are each drained on a
 * StreamDigester thread while the caller polls for the exit value. A finished command with the
 * accepted exit code returns its output, or a completion message if it printed nothing. Any other
 * exit code throws with the error output, and a timeout returns a message.
 */
package edu.lorvalix.rap.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.logging.Logger;

/**
 * Executes runtime commands.
 */
public class RuntimeExecutor
{
    private static final Logger _log = Logger.getLogger(RuntimeExecutor.class.getName());

    /**
     * The shorter overloads default the accepted exit code to 0 and the output file to none.
     */
    public String execute(String shellCommand, int maxWaitSecs) throws Exception
    {
        return execute(shellCommand, maxWaitSecs, 0);
    }

    public String execute(String shellCommand, int maxWaitSecs, int okExitCode) throws Exception
    {
        return execute(shellCommand, maxWaitSecs, (File)null, okExitCode);
    }

    public String execute(String shellCommand, int maxWaitSecs, File targetOutputFile) throws Exception
    {
        return execute(shellCommand, maxWaitSecs, targetOutputFile, 0);
    }

    public String execute(String shellCommand, int maxWaitSecs, File targetOutputFile, int okExitCode)
         throws Exception
    {
        FileOutputStream fos = null;
        StreamDigester outputDigester = null;
        try
        {
            if (targetOutputFile != null)
                fos = new FileOutputStream(targetOutputFile);
            // Runtime.exec(String) splits the command at whitespace and starts it without a shell,
            // so pipes, redirections and quotes are not interpreted.
            Process proc = Runtime.getRuntime().exec(shellCommand);
            proc.getOutputStream().close();
            // Both streams are read concurrently, so the child cannot stall on a full pipe while
            // this thread waits for it.
            StreamDigester errorDigester = new StreamDigester(proc.getErrorStream());
            outputDigester = new StreamDigester(proc.getInputStream(), fos);

            // start digesters on threads
            errorDigester.start();
            outputDigester.start();

            // wait for command completion
            int exitVal = -2;
            // waitTime counts whole seconds, truncated. With maxWaitSecs 5, polling stops once
            // 5000 ms have passed; with 0 the loop never runs and a timeout is reported.
            long waitTime = 0L;
            long start = System.currentTimeMillis();
            while (exitVal < 0 && waitTime < maxWaitSecs)
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process runs, and -2
                    // stays as the not-finished marker.
                    exitVal = proc.exitValue();
                }
                catch (IllegalThreadStateException itse)
                {
                    Thread.sleep(50); // take a break between checks
                }
                finally
                {
                    waitTime = (System.currentTimeMillis() - start) / 1000;
                }
            }

            if (exitVal != -2)
            {
                // A child the command left running can hold the pipes open, so the wait for the
                // rest of the output stays within maxWaitSecs.
                long deadline = start + maxWaitSecs * 1000L;
                // Math.max keeps each timeout at least 1 ms, because join(0) would wait with no
                // limit.
                errorDigester.join(Math.max(1, deadline - System.currentTimeMillis()));
                outputDigester.join(Math.max(1, deadline - System.currentTimeMillis()));
            }

            if (exitVal != -2 && exitVal != okExitCode)
                throw new Exception(shellCommand + "\n" + errorDigester.getMessage());

            String ret = null;
            if(exitVal == -2)
                ret = "Command not completed [" + maxWaitSecs + "-second timeout exceeded]";
            else
            {
                String digesterMsg = outputDigester.getMessage();
                ret = digesterMsg != null ? digesterMsg : "Command completed [exit value " + exitVal + "]";
            }
            return ret;
        }
        finally
        {
            // Once the output digester has the stream, it closes it when the output ends, which
            // on timeout is after this method has returned.
            if (fos != null && outputDigester == null)
            {
                // Reached with an open file only when no output digester was created, for example
                // when exec throws.
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Thread which consumes an InputStream, optionally redirecting stream to an OutputStream.
     */
    private class StreamDigester extends Thread
    {
        private InputStream _is;
        private OutputStream _os;
        private StringBuffer _msgBuffer = new StringBuffer();

        public StreamDigester(InputStream is)
        {
            this(is, null);
        }

        public StreamDigester(InputStream is, OutputStream redirect)
        {
            _is = is;
            _os = redirect;
        }

        /**
         * Null when no line has been read, which execute turns into its completion message.
         */
        public String getMessage()
        {
            return (_msgBuffer.length() > 0 ? _msgBuffer.toString() : null);
        }

        /**
         * Copies each line to the redirect, if there is one, and to the buffer until the stream
         * ends or fails. The copy reaches the file as the writer's buffer fills, and in full when
         * the writer is closed below.
         */
        public void run()
        {
            PrintWriter pw = null;
            try
            {
                if (_os != null)
                    pw = new PrintWriter(_os);
                InputStreamReader isr = new InputStreamReader(_is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null)
                {
                    if (pw != null)
                        pw.println(line);
                    _msgBuffer.append(line + System.getProperty("line.separator"));
                }
            }
            catch (IOException ioe)
            {
                _log.severe("RuntimeExecutor.StreamDigester: " + ioe.getMessage());
                ioe.printStackTrace();
            }
            finally
            {
                // Closed here rather than in execute, because on timeout the output goes on
                // arriving after execute has returned.
                if (pw != null)
                    pw.close();
                try
                {
                    _is.close();
                }
                catch (IOException ioe)
                {
                    _log.warning("RuntimeExecutor.StreamDigester: " + ioe.getMessage());
                }
            }
        }
    }

}
