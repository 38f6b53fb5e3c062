/*
 * Reads values whose multi-byte numbers are stored least significant byte first, through a
 * DataInputStream wrapped around the given stream. For short, int, long, float and double it pulls
 * the bytes one at a time, stores them in a fresh array in reverse order, and decodes that array
 * with a second, big-endian DataInputStream. Byte, boolean, char, line and UTF reads, and the
 * plain InputStream methods, pass straight through.
 */
package edu.lorvalix.rap.util.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* LittleEndianDataInputStream.java
*
* Description: DataInputStream reads numbers in big-endian format.  This class
* copies DataInputStream method declarations to read little-endian versions.
* 
*/


public class LittleEndianDataInputStream extends InputStream
{
   private long streamPosition = 0;
   private DataInputStream dataInputStream;

   public LittleEndianDataInputStream (InputStream is)
   {
      dataInputStream = new DataInputStream(is);
   }

   public int skipBytes (int n) throws IOException
   {
      return dataInputStream.skipBytes(n);
   }

   public int available () throws IOException
   {
      return dataInputStream.available();
   }

   /**
    * Returns one unsigned byte, or -1 at end of stream, as InputStream requires, so this class can
    * be used wherever an InputStream is expected.
    */
   public int read () throws IOException
   {
      return dataInputStream.read();
   }

   public void close () throws IOException
   {
      dataInputStream.close();
   }

   public boolean readBoolean () throws IOException
   {
      streamPosition++;
      return dataInputStream.readBoolean();
   }

   public byte readByte () throws IOException
   {
      streamPosition++;
      return dataInputStream.readByte();
   }

   public int readUnsignedByte () throws IOException
   {
      streamPosition++;
      return dataInputStream.readUnsignedByte();
   }

   /**
    * Delegates directly, so the two bytes of the char are taken in big-endian order, unlike the
    * numeric reads below.
    */
   public char readChar () throws IOException
   {
      streamPosition++;
      return dataInputStream.readChar();
   }

   /**
    * The first byte read is the low one. Stream bytes 0x01 0x00 become the array {0x00, 0x01},
    * which decodes to 1. If the stream ends before both bytes arrive, readByte throws
    * EOFException.
    */
   public short readShort () throws IOException
   {
      streamPosition += 2;
      byte [] bytes = new byte[2];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      short s = dis.readShort();
      return s;
   }

   /**
    * Uses the same reversal as readShort, but the result is not sign-extended: stream bytes 0xFF
    * 0xFF give 65535 here and -1 from readShort.
    */
   public int readUnsignedShort () throws IOException
   {
      streamPosition += 2;
      byte [] bytes = new byte[2];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      int us = dis.readUnsignedShort();
      return us;
   }

   /**
    * Stream bytes 0x02 0x00 0x00 0x00 become {0x00, 0x00, 0x00, 0x02} and decode to 2.
    */
   public int readInt () throws IOException
   {
      streamPosition += 4;
      byte [] bytes = new byte[4];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[3] = dataInputStream.readByte();
      bytes[2] = dataInputStream.readByte();
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      int i = dis.readInt();
      return i;
   }

   public long readLong () throws IOException
   {
      streamPosition += 8;
      byte [] bytes = new byte[8];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[7] = dataInputStream.readByte();
      bytes[6] = dataInputStream.readByte();
      bytes[5] = dataInputStream.readByte();
      bytes[4] = dataInputStream.readByte();
      bytes[3] = dataInputStream.readByte();
      bytes[2] = dataInputStream.readByte();
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      long l = dis.readLong();
      return l;
   }

   /**
    * The reversed bytes are decoded as the IEEE 754 bits of a float, so only the byte order
    * differs from DataInputStream.readFloat.
    */
   public float readFloat () throws IOException
   {
      streamPosition += 4;
      byte [] bytes = new byte[4];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[3] = dataInputStream.readByte();
      bytes[2] = dataInputStream.readByte();
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      float f = dis.readFloat();
      return f;
   }

   public double readDouble () throws IOException
   {
      streamPosition += 8;
      byte [] bytes = new byte[8];

      // Read bytes and put them in reverse order for DataInputStream.
      bytes[7] = dataInputStream.readByte();
      bytes[6] = dataInputStream.readByte();
      bytes[5] = dataInputStream.readByte();
      bytes[4] = dataInputStream.readByte();
      bytes[3] = dataInputStream.readByte();
      bytes[2] = dataInputStream.readByte();
      bytes[1] = dataInputStream.readByte();
      bytes[0] = dataInputStream.readByte();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      double d = dis.readDouble();
      return d;
   }

   public String readLine () throws IOException
   {
      return dataInputStream.readLine();
   }

   /**
    * Delegates unchanged, so the two-byte length prefix of the modified UTF-8 string is still read
    * big-endian.
    */
   public String readUTF () throws IOException
   {
      return dataInputStream.readUTF();
   }

   public static String readUTF (DataInput di) throws IOException
   {
      return DataInputStream.readUTF(di);
   }
   
   /**
    * Reads back the two files that LittleEndianDataOutputStream's main writes, with the same order
    * of types. Each little-endian line should print the same value as its big-endian partner: 1,
    * 2, 3.0, 4 and 5.5.
    */
   public static void main (String args[]) throws Exception
   {
     DataInputStream bedin = new DataInputStream(new FileInputStream("xxx.big"));
     LittleEndianDataInputStream ledin = new LittleEndianDataInputStream(new FileInputStream("xxx.little"));
     
     System.out.println("little endian: " + ledin.readShort());
     System.out.println("little endian: " + ledin.readInt());
     System.out.println("little endian: " + ledin.readFloat());
     System.out.println("little endian: " + ledin.readLong());
     System.out.println("little endian: " + ledin.readDouble());
     
     System.out.println("big endian   : " + bedin.readShort());
     System.out.println("big endian   : " + bedin.readInt());
     System.out.println("big endian   : " + bedin.readFloat());
     System.out.println("big endian   : " + bedin.readLong());
     System.out.println("big endian   : " + bedin.readDouble());
     bedin.close();
     ledin.close();
     
   }
}
