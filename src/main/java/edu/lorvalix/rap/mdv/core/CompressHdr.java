/*
 * Holds the fixed-size header that comes before a compressed buffer. readCSerial fills the four
 * cookie bytes and three lengths in stream order. CompressTools then reads them through the
 * getters to decide whether and how to inflate the data that follows. The setters only store
 * values.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

public class CompressHdr
{

    /* Header size */
    public static final int HEADER_SIZE = 24;
    
    /* Supported compression type(s).
    */
    public static final byte ZLIB_COMPRESSION_BYTE = (byte) 0xF5;  // Zlib compression
    
    /**
     * readCSerial fills this array in place at indexes 0 to 3, so any array passed to
     * setMagicCookie must hold at least four bytes before the next read.
     */
    private byte magicCookie[] = new byte[4];
    private int uncompressedLength;
    private int compressedLength;
    private int codedLength;
    private int unused1;
    private int unused2;

    public CompressHdr()
    {
    }

    /**
     * Reads at once, so the stream must be positioned at the header's first byte.
     */
    public CompressHdr(CSerializableInputStream stream)
    throws IOException
    {
        readCSerial(stream);
    }

    public void readCSerial(CSerializableInputStream stream)
    throws IOException
    {
        for (int i = 0; i < 4; i++)
            magicCookie[i] = stream.readByte();
        uncompressedLength  = stream.readInt();
        compressedLength    = stream.readInt();
        codedLength         = stream.readInt();
        // The last 8 bytes are consumed but not stored, so unused1 and unused2 keep their earlier
        // values, which are zero for a new instance.
        stream.readFully(new byte[8]);
    } 
    
    /* Get magicCookie
    * 
    * @return byte[]
    */
    public byte[] getMagicCookie()
    {
        // Returns the array itself rather than a copy, so a caller's changes show up in this
        // header.
        return magicCookie;
    }
    
    /* Set magicCookie
    */
    public void setMagicCookie(byte[] magicCookie)
    {
        this.magicCookie = magicCookie;
    }
    
    /* Get uncompressedLength
    * 
    * @return int
    */
    public int getUncompressedLength()
    {
        return uncompressedLength;
    }
    
    /* Set uncompressedLength
    */
    public void setUncompressedLength(int uncompressedLength)
    {
        this.uncompressedLength = uncompressedLength;
    }
    
    /* Get compressedLength
    * 
    * @return int
    */
    public int getCompressedLength()
    {
        return compressedLength;
    }
    
    /* Set compressedLength
    */
    public void setCompressedLength(int compressedLength)
    {
        this.compressedLength = compressedLength;
    }
    
    /* Get codedLength
    * 
    * @return int
    */
    public int getCodedLength()
    {
        return codedLength;
    }
    
    /* Set codedLength
    */
    public void setCodedLength(int codedLength)
    {
        this.codedLength = codedLength;
    }
    
    /* Get unused1
    * 
    * @return int
    */
    public int getUnused1()
    {
        return unused1;
    }
    
    /* Set unused1
    */
    public void setUnused1(int unused1)
    {
        this.unused1 = unused1;
    }
    
    /* Get unused2
    * 
    * @return int
    */
    public int getUnused2()
    {
        return unused2;
    }
    
    /* Set unused2
    */
    public void setUnused2(int unused2)
    {
        this.unused2 = unused2;
    }

}
