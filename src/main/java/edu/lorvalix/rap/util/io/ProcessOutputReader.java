/*
 * Thread that reads a stream line by line until it ends, appending each line and a newline to a
 * caller-supplied StringBuffer, which toString returns.
 */
package edu.lorvalix.rap.util.io;

import edu.lorvalix.rap.util.log.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an output stream from a Process.
 */
public class ProcessOutputReader extends Thread 
{
 BufferedReader reader;
 StringBuffer buf;
 int limit;
    
 public ProcessOutputReader (InputStream in, StringBuffer b, int l) 
  {
   reader = new BufferedReader(new InputStreamReader(in));
   buf = b;
   limit = l;
  }

 public ProcessOutputReader (InputStream in, StringBuffer b)
  {
   reader = new BufferedReader(new InputStreamReader(in));
   buf = b;
   limit = Integer.MAX_VALUE;
  }
  
 public void run()
  {
   String line;
   try 
    {
     while ((line = reader.readLine()) != null)
      {
       // The limit is checked before each append, so the buffer can pass it by one line. Lines
       // past the limit are read and dropped, which keeps the source drained.
       if (buf.length() < limit)
        {
         buf.append(line);
         buf.append('\n');
        }
      }
    }
   catch (Throwable e) 
    {
     Log.error("ProcessOutputReader: Error reading output from process", e);
    }
   // Runs after a normal end and after an error alike, leaving one extra trailing newline.
   buf.append('\n');
  }
  
  public String toString()
   {
    return buf.toString();
   }
}
