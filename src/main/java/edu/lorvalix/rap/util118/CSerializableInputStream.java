package edu.lorvalix.rap.util118;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A class derived from the standard DataInputStream with additional
 * methods for reading in <code>CSerializable</code> objects and
 * C-style booleans, fixed length strings and unix dates.
 */
public class CSerializableInputStream extends DataInputStream
{
    
    /** Constructor that takes an InputStream and wraps itself around it.
     */
    public CSerializableInputStream(InputStream in)
    {
	super(in);
    }
    
    
    /** Reads a CSerializable object.
     */
    public void readObject(CSerializable object) throws IOException
    {
	object.readCSerial(this);

    }
    
    /** Reads an int (no "boolean" type in C ) from the 
     *   <code>CSerializableInputStream</code>.
     *   If an error occurs, the IOException of the base class
     *   is thrown.
     */
    public boolean readCBoolean() throws IOException
    {
	// A C boolean is a 4-byte big-endian int. Any nonzero value reads as true.
	int flag_int = readInt();
 
	if(flag_int == 0)
	    return false;
	else
	    return true;
    }
    
    /** Reads a <code>String</code> from the <code>CSerializableInputStream</code>.
     *   If an error occurs, the IOException of the base class
     *   is thrown.  
     */
    public String readString(int string_len) throws IOException {
	// Always consumes exactly string_len bytes; readFully throws EOFException if fewer remain.
	// Bytes after the first NUL are zeroed so leftovers past the terminator are dropped. trim then
	// strips the NULs and surrounding whitespace. Decoding uses the platform default charset.
	String return_string = null;
	byte [] byte_array = new byte[string_len];
	int total_bytes = 0; 
	int bytes_read = 0;
	
	readFully(byte_array);
	
	// blank out everything after the first null terminator
	boolean null_found = false;
	for(int i = 0; i < string_len; i++) {
	    if (null_found) {
		byte_array[i] = 0;
		
	    } else if (byte_array[i] == 0) {
		null_found = true;
	    }
	    
	}
	return_string = new String(byte_array);
	// remove surrounding blanks and padding nulls
	return_string = return_string.trim();
	return return_string;
	
    }

    /**
     * Read a unix date 
     */
    public Date readUnixDate() throws IOException
    {
	// Read as signed 4-byte seconds and multiplied as a long, so it cannot overflow. For example
	// 1000 gives 1,000,000 ms. Negative values give times before 1970.
	long seconds = readInt();
	return new Date(seconds*1000);
    }

} // end class
