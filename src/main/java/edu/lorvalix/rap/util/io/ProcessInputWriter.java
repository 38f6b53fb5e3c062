/*
 * Thread that, when run, prints one string and a line separator to the given stream, then flushes
 * and closes it so the other end sees end of input; failures are logged, not thrown.
 */
package edu.lorvalix.rap.util.io;

import edu.lorvalix.rap.util.log.Log;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes to an InputStream of a Process.
 */
public class ProcessInputWriter extends Thread 
{
  PrintStream outstrm;
  String str;
      
  public ProcessInputWriter (OutputStream in, String s) 
    {
      outstrm = new PrintStream(in);
      str = s;
    }
  
  public void run () 
   {
     try 
      {
        outstrm.println(str);
	outstrm.flush();
        outstrm.close();
      }
    catch (Throwable e) 
     {
       Log.error("ProcessInputWriter: Error writing output to process", e);
     }
   }
}
