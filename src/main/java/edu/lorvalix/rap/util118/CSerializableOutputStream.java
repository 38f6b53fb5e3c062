package edu.lorvalix.rap.util118;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A class derived from the standard DataOutputStream with additional
 * writeObject methods for writing out <code>CSerializable</code> objects.
 */
public class CSerializableOutputStream 
    extends DataOutputStream
{
    /** Constructor.
     */
    public CSerializableOutputStream(OutputStream out) {
	super(out);
    }
    

    /** Writes a CSerializable object to this stream.
     */
    public void writeObject (CSerializable object) throws IOException {
	
	object.writeCSerial(this);
    }
    
    /** Writes an int (no "boolean" type in C ) to the 
     *   <code>CSerializableOutputStream</code>
     *   If an error occurs, the IOException of the base class is thrown.
     */
    public void writeCBoolean(boolean flag) throws IOException {
	
	// Written as a 4-byte int, 1 or 0, matching readCBoolean.
	if (flag) {
	    writeInt(1);
	} else {
	    writeInt(0);
	}
    }
	
    /** Writes a <code>String</code> to the <code>CSerializableOutputStream</code>.
     *   If an error occurs, the IOException of the base class
     *   is thrown.  
     */
    public void writeString(String string, int string_len) throws IOException {
	
	// Writes at most string_len bytes and NUL-pads up to string_len, with both counts taken from
	// the encoded byte length. "abc" with 8 writes 3 bytes plus 5 zeros. A longer string is cut with no
	// terminator.
	byte [] byte_array = string.getBytes();
	
	write(byte_array, 0, Math.min(byte_array.length, string_len));
	
	for (int i = byte_array.length; i < string_len; i++) {
	    writeByte(0);
	}
	
    }

    /**
     * Writes a unix date.
     */
    public void writeUnixDate(Date date) throws IOException
    {
	// Milliseconds are truncated, so 1500 ms writes 1. The value is narrowed to a 4-byte int.
	long seconds = date.getTime() / 1000;
        writeInt((int)seconds);
    }
}
