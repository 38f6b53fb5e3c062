/*
 * Writes values with multi-byte numbers laid out least significant byte first, through a
 * DataOutputStream around the given stream. Each numeric write encodes the value big-endian into a
 * scratch ByteArrayOutputStream, then copies those bytes to the real stream in reverse order.
 * Boolean, byte, char, chars and UTF writes, and flush and close, pass through unchanged. The main
 * method writes the same five values to a little-endian file and a big-endian file, which
 * LittleEndianDataInputStream's main reads back.
 */
package edu.lorvalix.rap.util.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * LittleEndianDataOutputStream.java
 * 
 * Description: DataOutputStream wrapper to write numbers in little-endian
 * format.
 */


public class LittleEndianDataOutputStream extends OutputStream
{

   private DataOutputStream dataOutputStream;

   public LittleEndianDataOutputStream (OutputStream os)
   {
      dataOutputStream = new DataOutputStream(os);
   }

   /**
    * Writes only the low eight bits of x, as OutputStream requires, so this class can stand in for
    * any OutputStream.
    */
   public void write (int x) throws IOException
   {
      dataOutputStream.write(x);
   }

   public void flush () throws IOException
   {
      dataOutputStream.flush();
   }

   public void close () throws IOException
   {
      dataOutputStream.close();
   }

   public void writeBoolean (boolean x) throws IOException
   {
      dataOutputStream.writeBoolean(x);
   }

   /**
    * Passes through, so chars, char strings and the UTF length prefix all stay big-endian.
    */
   public void writeChar (char x) throws IOException
   {
      dataOutputStream.writeChar(x);
   }

   public void writeByte (byte x) throws IOException
   {
      dataOutputStream.writeByte(x);
   }

   public void writeChars (String x) throws IOException
   {
      dataOutputStream.writeChars(x);
   }

   public void writeUTF (String x) throws IOException
   {
      dataOutputStream.writeUTF(x);
   }

   /**
    * Example: 1 encodes big-endian as {0x00, 0x01} and is written as 0x01 0x00.
    */
   public void writeShort (short x) throws IOException
   {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeShort(x);
      byte [] bytes = byteOut.toByteArray();
      dataOutputStream.writeByte(bytes[1]);
      dataOutputStream.writeByte(bytes[0]);
   }

   /**
    * writeInt(2) gets {0x00, 0x00, 0x00, 0x02} from the scratch stream and writes 0x02 0x00 0x00
    * 0x00. The scratch array always holds exactly four bytes, so indexes 3 down to 0 are valid.
    */
   public void writeInt (int x) throws IOException
   {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeInt(x);
      byte [] bytes = byteOut.toByteArray();
      dataOutputStream.writeByte(bytes[3]);
      dataOutputStream.writeByte(bytes[2]);
      dataOutputStream.writeByte(bytes[1]);
      dataOutputStream.writeByte(bytes[0]);
   }

   public void writeLong (long x) throws IOException
   {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeLong(x);
      byte [] bytes = byteOut.toByteArray();
      dataOutputStream.writeByte(bytes[7]);
      dataOutputStream.writeByte(bytes[6]);
      dataOutputStream.writeByte(bytes[5]);
      dataOutputStream.writeByte(bytes[4]);
      dataOutputStream.writeByte(bytes[3]);
      dataOutputStream.writeByte(bytes[2]);
      dataOutputStream.writeByte(bytes[1]);
      dataOutputStream.writeByte(bytes[0]);
   }

   /**
    * The float's IEEE 754 bits are reversed as a whole, so a reader must reverse them back before
    * decoding, as LittleEndianDataInputStream.readFloat does.
    */
   public void writeFloat (float x) throws IOException
   {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeFloat(x);
      byte [] bytes = byteOut.toByteArray();
      dataOutputStream.writeByte(bytes[3]);
      dataOutputStream.writeByte(bytes[2]);
      dataOutputStream.writeByte(bytes[1]);
      dataOutputStream.writeByte(bytes[0]);
   }

   public void writeDouble (double x) throws IOException
   {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeDouble(x);
      byte [] bytes = byteOut.toByteArray();
      dataOutputStream.writeByte(bytes[7]);
      dataOutputStream.writeByte(bytes[6]);
      dataOutputStream.writeByte(bytes[5]);
      dataOutputStream.writeByte(bytes[4]);
      dataOutputStream.writeByte(bytes[3]);
      dataOutputStream.writeByte(bytes[2]);
      dataOutputStream.writeByte(bytes[1]);
      dataOutputStream.writeByte(bytes[0]);
   }

   /**
    * Writes short 1, int 2, float 3.0, long 4 and double 5.5 to both files. Each value takes the
    * same number of bytes in both files, in opposite order.
    */
   public static void main (String [] args) throws Exception
   {
     LittleEndianDataOutputStream ledout = new LittleEndianDataOutputStream(new FileOutputStream("xxx.little"));
     DataOutputStream bedout = new DataOutputStream(new FileOutputStream("xxx.big"));
     
     ledout.writeShort((short) 1);
     ledout.writeInt(2);
     ledout.writeFloat(3.0f);
     ledout.writeLong(4);
     ledout.writeDouble(5.5);
     ledout.flush();
     ledout.close();
     
     bedout.writeShort((short) 1);
     bedout.writeInt(2);
     bedout.writeFloat(3.0f);
     bedout.writeLong(4);
     bedout.writeDouble(5.5);
     bedout.flush();
     bedout.close();
     
   }
}
