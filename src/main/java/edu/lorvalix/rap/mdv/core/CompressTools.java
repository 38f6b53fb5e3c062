/*
 * Supports reading zlib-compressed blocks. A caller reads a CompressHdr from the stream, checks
 * its cookie with isZlibCompression and its lengths with isValidBufferSize, then passes the coded
 * bytes and the header's uncompressed length to decompressZlib. The methods are static and keep
 * nothing between calls.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Helpers for reading compression headers and inflating zlib data.
 */
public class CompressTools
{

    static boolean debug = false;
    /**
     * CompressTools constructor.
     */
    public CompressTools()
    {
    }
    
    // Read a compression header from the input stream
    public static CompressHdr readCompressHeader(CSerializableInputStream stream) throws IOException
    {
        return new CompressHdr(stream);
    }

    // Uncompress the zlib buffer of data 
    //
    public static byte[] decompressZlib(byte[] compressedBytes, int uncompressedLength ) throws IOException
    {
        // The output buffer is sized exactly from the header, so one inflate call must fill it; a
        // shorter result fails the size check below.
        byte[] uncomprressedBytes = new byte[uncompressedLength];
        int resultLength = 0;
        // false selects a zlib-wrapped stream with its header and checksum, not raw deflate.
        Inflater inflater = new Inflater(false);
        inflater.setInput(compressedBytes);

        try
        {
            resultLength = inflater.inflate(uncomprressedBytes);
        }
        catch (DataFormatException ex)
        {
            System.out.println("ERROR on inflation "+ex.getMessage());
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
        finally
        {
            // Releases the inflater's native resources on every path, including after a
            // DataFormatException.
            inflater.end();
        }

        // If the header says 1000 bytes but inflate produced 980, this throws rather than
        // returning a partly filled array.
        if (resultLength != uncompressedLength)
        {
            System.out.println("Zlib inflated data size error");
            throw new IOException("Zlib inflated data size error");
        }
        return uncomprressedBytes;
    }
    
    // True if every byte of the magic cookie marks zlib compression
    public static boolean isZlibCompression(CompressHdr compressHdr)
    {
        boolean zlibCompression = true;
 
        byte[] magicCookie = compressHdr.getMagicCookie();
        
        for (int i = 0; i < 4; i++)
        {
            // The first byte that differs ends the check with false; all four bytes must match.
            if (magicCookie[i] != CompressHdr.ZLIB_COMPRESSION_BYTE)
            {
                zlibCompression = false;
                break;
            }
        }

        return zlibCompression;
    }

    // Check the buffer length against the lengths in the compression header
    public static boolean isValidBufferSize(CompressHdr compressHdr, int compressedLength)
    {
        boolean validSize = true;

        if ( compressedLength != compressHdr.getCompressedLength() )
            validSize = false;
        else
        {
            // The buffer length includes the 24-byte header, so for compressedLength 1024 the
            // coded length must be 1000.
            int dataLength = compressedLength - CompressHdr.HEADER_SIZE;
            
            if (dataLength != compressHdr.getCodedLength())
                validSize = false;
        }

        return validSize;
    }
}
