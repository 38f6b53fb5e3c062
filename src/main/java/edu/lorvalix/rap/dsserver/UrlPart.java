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
 * Instances of this class represent message parts containing a URL string.
 */

public class UrlPart extends DsMsgPart implements Serializable
{
  
  private String _urlString;

  /**
   * Construct a URL part.
   *
   * @param url_string The URL string.
   */

  public UrlPart(String url_string)
  {
    // Data type 1 marks a URL part, and the copying constructor accepts only parts with this same
    // type. The length starts at 0 and is then set by setUrlString.
    super(1, 0);

    setUrlString(url_string);
    
  } // end constructor()
  
  /**
   * Construct a URL part from another message part.
   *
   * @param msg_part  The source message part
   */
  
  public UrlPart(DsMsgPart msg_part) throws IllegalArgumentException
  {
    super(msg_part);
    
    // This check runs after super(msg_part), so the base state is already copied when a part of
    // another type is rejected.
    if(msg_part.getDataType() != 1)
    {
      throw new IllegalArgumentException("msg_part must have data type 1");
    }
    
    CSerializableInputStream stream =
      new CSerializableInputStream( new ByteArrayInputStream(_buf) );
    
    try
    {
      // An IOException fails the construction, so a bad buffer never yields a part whose string
      // stays null.
      readBytes( stream );
    }
    catch(IOException exc)
    {
      throw new IllegalArgumentException("msg_part buffer could not be read", exc);
    }
    
  } // end UrlPart()
  
  /**
   * Read the URL string, of the part's length, from the given stream.
   *
   * @param stream  The stream to read from.
   */

  protected void readBytes(CSerializableInputStream stream)
    throws IOException
  {
    // The current part length is passed as the read width.
    setUrlString( stream.readString( getLength() ) );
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
    stream.println("URL part:");
    stream.println("========");
    
    super.print( stream );
    
    stream.println("   url string = " + _urlString );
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
      // The field width is getLength(), which setUrlString keeps at one more than the string
      // length.
      stream.writeString( _urlString, getLength() );
    }
    catch(IOException exc) { exc.printStackTrace(); }

    // _buf is replaced on every call. After a caught IOException it holds only what reached the
    // stream before the failure.
    _buf = b_stream.toByteArray();
    
  } // end loadBuffer()

  /**
   * Set the URL string.
   *
   * @param url_string  The new URL string.
   */

  public void setUrlString(String url_string)
  {
    _urlString = url_string;
    _setLength( _urlString.length() + 1 );
  } // end setUrlString()

  /**
   * Get the URL string.
   *
   * @return The URL string.
   */

  public String getUrlString()
  {
    return _urlString;
  } // end getUrlString()

} // end class UrlPart
