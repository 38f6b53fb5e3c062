package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A generalized DSFile I/O message class.
 * <p>
 * The DSFile family of message types are used to communicate with the
 * DSServer process in order to perform file operations, such as 'open'
 * and 'close', or 'read' and 'write'.
 */

public class DsFileIoMsg extends DsServerMsg
{

  /**
   * All DSFile messages share this type, and the subtype selects the operation.
   */
  public final static int MESSAGE_TYPE = 6464000;

  // DSFile I/O message subtypes
  
  public final static int FOPEN_SUBTYPE   = 6464200;
  /**
   * The communicator compares each reply's mode with the subtype it sent, so the server must echo
   * these exact values.
   */
  public final static int FCLOSE_SUBTYPE  = 6464201;
  public final static int FREAD_SUBTYPE   = 6464202;
  public final static int FWRITE_SUBTYPE  = 6464203;
  public final static int FPUTS_SUBTYPE   = 6464204;
  public final static int FGETS_SUBTYPE   = 6464205;
  public final static int FSEEK_SUBTYPE   = 6464206;
  public final static int FTELL_SUBTYPE   = 6464207;
  public final static int FSTAT_SUBTYPE   = 6464208;
  public final static int RETURN_SUBTYPE  = 6464209;

  // Return message flag values

  public final static int RETURN_OK_FLAG    = 6464302;
  public final static int RETURN_ERROR_FLAG = 6464303;
  
  // DSFile I/O message part types
  
  public final static int URL_PART      = 6464400;
  public final static int MODE_PART     = 6464401;
  public final static int DATA_PART     = 6464402;
  public final static int INFO_PART     = 6464403;
  public final static int ERRORSTR_PART = 6464404;
  
  // DSFile_WHENCE values, for FSEEK() calls

  public final static int SEEK_SET = 6464500;
  /**
   * These are not 0/1/2 whence codes, and SEEK_END is numbered before SEEK_CUR.
   */
  public final static int SEEK_END = 6464501;
  public final static int SEEK_CUR = 6464502;

  // Constructors
  //-------------
  
  public DsFileIoMsg(int msg_subtype)
  {
    super(MESSAGE_TYPE, msg_subtype);
  }
  
  public DsFileIoMsg(CSerializableInputStream stream)
    throws IOException
  {
    super(stream);
  } // end DsFileIoMsg(stream)

  public boolean isError()
  {
    // Only a flags value of 0 means no error. Any other value counts as an error.
    if(_flags == 0)
      return false;
    else
      return true;
  } // end isError()

  /*
   * Get an enumeration of error strings included in the message.
   *
   * @return A java.util.Enumeration object with the error strings.
   */  
  
  @Override
  public Enumeration getErrorStrings()
  {
    Vector string_vector = new Vector();
    
    // With no ERRORSTR_PART parts, the returned enumeration is empty, never null.
    Enumeration parts_enum = getPartsByType(ERRORSTR_PART);
    
    while( parts_enum.hasMoreElements() )
    {
      DsMsgPart part = (DsMsgPart) parts_enum.nextElement();

      // Bytes are decoded with the platform default charset.
      String error_string = new String( part.getData() );

      string_vector.addElement(error_string);
    }
    
    return( string_vector.elements() );
    
  } // end getErrorStrings()

} // end class DsFileIoMsg
