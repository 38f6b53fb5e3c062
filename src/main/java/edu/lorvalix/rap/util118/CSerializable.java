package edu.lorvalix.rap.util118;

import java.io.IOException;

/**
 * <code>CSerializable</code> is a close analog of the standard <code>java.io.Serializable</code> 
 * interface; however, amenable to low level socket-to-socket communication.  
 */
public interface CSerializable
{
    /**
     * Writes itself to the <code>CSerializableOutputStream</code>.
     */
    public void writeCSerial(CSerializableOutputStream  out) throws IOException;
    
    /**
     * Overwrites itself with data read from the <code>CSerializableInputStream</code>.
     */
    public void readCSerial(CSerializableInputStream in) throws IOException;
} // end class
