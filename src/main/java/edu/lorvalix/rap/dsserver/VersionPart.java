package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Instances of this class represent version message parts.
 * <p>
 * A version message part is a message part which holds a value
 * representing a software version number.
 */

public class VersionPart extends DsMsgPart implements Serializable
{
  
  private int _versionNumber;
  
  // constants
  //----------
  
  /**
   * Length of the data in this part.
   */
  
  private static final int NUM_BYTES = 8;

  /**
   * Construct a version part.
   *
   * @param version  The version number.
   */

  public VersionPart(int version)
  {
    // Data type 2 marks a version part, and the copying constructor requires the same value.
    super(2, 0);
    
    _versionNumber = version;

    // The length is fixed at NUM_BYTES and does not depend on the version value. setVersionNumber
    // never changes it.
    _setLength(NUM_BYTES);
  } // end constructor()
  
  /**
   * Construct a version part from another message part.
   *
   * @param msg_part  The source message part
   */
  
  public VersionPart(DsMsgPart msg_part) throws IllegalArgumentException
  {
    super(msg_part);
    
    // This check runs after super(msg_part), so a wrong part is rejected only after its base state
    // has been copied.
    if(msg_part.getDataType() != 2)
    {
      throw new IllegalArgumentException("msg_part must have data type 2");
    }
    
    CSerializableInputStream stream =
      new CSerializableInputStream( new ByteArrayInputStream(_buf) );
    
    try
    {
      // If the read fails, the IOException is only printed and _versionNumber keeps its default of
      // 0.
      readBytes( stream );
    }
    catch(IOException exc) { exc.printStackTrace(); }
    
  } // end VersionPart()
  
  /**
   * Read the version number from the given stream.
   *
   * @param stream  The stream to read from.
   */

  protected void readBytes(CSerializableInputStream stream)
    throws IOException
  {
    // Consumes a single int from the start of the stream.
    setVersionNumber( stream.readInt() );
  } // end readBytes()

  /**
   * Print information about this object to the indicated stream.
   * <p>
   * This method is intended primarily for debugging purposes.
   * 
   * @param stream  The stream to write output to.
   */

  @Override
  public void print(PrintStream stream)
  {
    // The base information is printed before this part's header, which is the reverse of
    // UrlPart.print.
    super.print( stream );
    
    stream.println("Version part:");
    stream.println("============");
    stream.println("   version number = " + _versionNumber  );
    stream.println();
    
  } // end print()

  /**
   * Load the raw data buffer with data for this part.
   * <p>
   * The buffer is loaded with data appropriate for this part's type.
   * The data should represent all time-varying state information for
   * this part. Static settings, such as those that affect the memory
   * layout of the buffer, should not be included as they should be
   * set when the instance is constructed, before this method is ever
   * called.
   */
  
  @Override
  protected void loadBuffer()
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    
    CSerializableOutputStream stream =
      new CSerializableOutputStream( b_stream );
    
    try
    {
      // Only the int is written, and the buffer is rebuilt from the current value on each call.
      stream.writeInt( _versionNumber );
    }
    catch(IOException exc) { exc.printStackTrace(); }

    _buf = b_stream.toByteArray();
    
  } // end loadBuffer()

  /**
   * Set the version number.
   *
   * @param version  The new version number.
   */

  public void setVersionNumber(int version)
  {
    // Changes only the stored value. The length set in the constructor stays as it is.
    _versionNumber = version;
  } // end setVersionNumber()

  /**
   * Get the version number.
   *
   * @return The version number.
   */

  public int getVersionNumber()
  {
    return _versionNumber;
  } // end getVersionNumber()

} // end class VersionPart
