package edu.lorvalix.rap.util118;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 *  Utility class for dumping the contents of a byte[] array. Uses a CSerializableInputStream
 *  to dump a byte[] array in hex (base 16, default), octal (base 8) or decimal (base 10). 
 */
public class ByteDump
{
    /**
     * Null until a buffer is supplied. dumpByteStream prints nothing while it is null.
     */
    private byte[] _buf;
    /**
     * Only 8, 10 and 16 get through setRadix. A subclass writing this field directly gets "" from
     * radixToString and a width of 2.
     */
    protected int _radix = 16;
  
    /**  Default constructor.
     */
    public ByteDump() {
        _buf = null;
    }
    
    /**  Constructor which accepts a byte[] array to dump.
     */
    public ByteDump(byte[] buf)
    {
        _buf = buf;
    }
    
    /**  Constructor which accepts a byte[] array to dump along with a radix to use 
     *   when dumping. Valid radices are [8, 10, 16]
     */
    public ByteDump(byte[] buf, int radix)
    {
        _buf = buf;
        this.setRadix(radix);
    }
    
    /**  Dumps the supplied byte[] array using the supplied radix.  Set the radix to 
     *   base 16 or base 8 or base 10.
     */
    public void print(byte[] buf, int radix)
    {
        _buf = buf;
        // An invalid radix prints a message and dumps nothing. The buffer has already been
        // replaced and the previous radix is kept.
        if(this.setRadix(radix))
            this.dumpByteStream();
    }
    
    /**  Prints the current byte[] array using the current radix.
     */
    public void print()
    {
        this.dumpByteStream();
    }
    
    /**  Dumps the supplied byte[] array as hex.
     */
    public void printHex(byte[] buf)
    {
        _buf = buf;
        printHex();
    }
    
    /**  Dumps the current byte[] array as hex.
     */
    public void printHex()
    {
        _radix = 16;
        dumpByteStream();
    }
    
    /**  Dumps the supplied byte[] array as dec.
     */
    public void printDec(byte[] buf)
    {
        _buf = buf;
        printDec();
    }
    
    /**  Dumps the current byte[] array as dec.
     */
    public void printDec()
    {
        _radix = 10;
        dumpByteStream();
    }
    
    /**  Dumps the supplied byte[] array as octal .
     */
    public void printOct(byte[] buf)
    {
        _buf = buf;
        printOct();
    }
    
    /**  Dumps the current byte[] array as octal.
     */
    public void printOct()
    {
        _radix = 8;
        dumpByteStream();
    }

    public byte[] getBuffer()
    {
        return _buf;
    }
    
    public void setBuffer(byte[] buf)
    {
        _buf = buf;
    }
    
    /**
     * Accepts only 8, 10 or 16. Anything else is reported on stdout, returns false and leaves the
     * current radix unchanged.
     */
    public boolean setRadix(int radix)
    {
        if(radix != 8 && radix != 10 && radix != 16) {
            System.out.println("Invalid base : " + radix);
            return false;
        }
        
        _radix = radix;
        return true;
    }
    
    public int getRadix()
    {
        return _radix;
    }
    
    /**  Converts the current radix to a string.
     */
    public String radixToString()
    {
        switch(_radix)
        {
            case 8  : return "oct";
            case 10 : return "dec";
            case 16 : return "hex";
            default : return "";
        }
    }
    
    /**  Returns the maximum number of characters that can be returned by the
     *   current radix (8, 10 or 16).
     */
    public int radixLen()
    {
        // Widest unsigned byte in each base: octal 377 and decimal 255 need 3 digits, hex ff needs
        // 2.
        switch(_radix)
        {
            case 8  :
            case 10 : return 3;
            case 16 : return 2;
            default : return 2;
        }
    }
    
    /**  Dump the byte stream in the current base.
     */
    public void dumpByteStream() {

        if(_buf == null)
            return;
        
        try {
            CSerializableInputStream byteStream = 
                new CSerializableInputStream(new ByteArrayInputStream(_buf));
            int i, j, k, intByte;

            System.out.println();
            System.out.println("Dump (" + this.radixToString() + ") :");
            System.out.println("length : " + _buf.length);

            // 20 bytes per output line, with a space after every second byte. In hex that is 10
            // groups of 4 digits.
            for(i = 0, j = 0; i < _buf.length; i++) {
                if(i % 20 == 0)
                    System.out.println();

                // Masking to 0..255 keeps negative bytes from printing a minus sign. For example
                // -1 becomes 255, shown as "ff".
                intByte = Convert.toUnsigned(byteStream.readByte());
                String _byte = Integer.toString(intByte, _radix);
			
                // Left-pads with zeros to radixLen, so 7 in octal prints as "007".
                for(k = _byte.length(); k < this.radixLen(); k++) {
                    _byte = "0" + _byte;
                }

                System.out.print(_byte);

                if(++j == 2) {
                    System.out.print(" ");
                    j = 0;
                }
            }

            System.out.println();
        }
        catch(IOException e) {
            System.err.println(e);
        }
    }
}
