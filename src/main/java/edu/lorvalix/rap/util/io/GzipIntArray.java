package edu.lorvalix.rap.util.io;

import edu.lorvalix.rap.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipIntArray
{
 public static void main (String [] args) throws Exception
  {
   // Create some data to compress and uncompress.
   int [] d1 = {1,5,5,5,5,5,5,8,9,10,11,12};
   
   // Compress and uncompress.
   byte [] c1 = compressIntegerArray(d1);
   int [] r1 = uncompressIntegerArray(c1, d1.length);
   
   // Write the original array to a file.
   DataOutputStream o = new DataOutputStream(new FileOutputStream("/tmp/original_ints.gz"));
   for (int i = 0; i < d1.length; i++)
     o.writeInt(d1[i]);
  
   // Write the compressed array to a file.
   DataOutputStream c = new DataOutputStream(new FileOutputStream("/tmp/compressed_ints.gz"));
   c.write(c1);
  
   // Write the uncompressed array to a file.
   DataOutputStream u = new DataOutputStream(new FileOutputStream("/tmp/uncompressed_ints.gz"));
   for (int i = 0; i < r1.length; i++)
     u.writeInt(r1[i]);

  }

 /**
  * Writes each int as four big-endian bytes into a gzip stream, so a 12-int array is 48 bytes
  * before compression. Logs and returns null on any failure.
  */
 public static byte [] compressIntegerArray (int [] data)
  {
   try
    {
     // Create the GZIPOutputStream objects.
     ByteArrayOutputStream bout = new ByteArrayOutputStream();
     GZIPOutputStream gout = new GZIPOutputStream(bout);
     DataOutputStream dout = new DataOutputStream(gout);
     
     // Copy data array into the output stream to do the compression.
     byte [] cData = null;
     for (int i = 0; i < data.length; i++) dout.writeInt(data[i]);
     dout.flush();
     // Closing finishes the gzip stream and writes its trailer. Reading bout before this would
     // give bytes that cannot be fully uncompressed.
     dout.close();
     
     // Retrieve the compressed data.
     cData = bout.toByteArray();
     return cData;
    }
   catch (Throwable t)
    {
     Log.error("Could not compress integer array", t);
     return null;
    }
  }

  /**
   * The compressed bytes do not record a count, so length must be the number of ints originally
   * compressed. A smaller length returns only the leading ints. A larger one runs out of data,
   * which is logged and returns null.
   */
  public static int [] uncompressIntegerArray (byte [] data, int length)
  {
    try
    {
     // Create the GZIPInputStream and DataInputStream objects.
     ByteArrayInputStream bin = new ByteArrayInputStream(data);
     GZIPInputStream gin = new GZIPInputStream(bin);
     try (DataInputStream din = new DataInputStream(gin))
     {
     // Copy the uncompressed input byte stream into an integer array.
     int [] ucData = new int [length];
     for (int i = 0; i < ucData.length; i++)
     ucData[i] = din.readInt();
     return ucData;
     }
    }
   catch (Throwable t)
    {
     Log.error("Could not uncompress into an integer array", t);
     return null;
    }
  }
}
