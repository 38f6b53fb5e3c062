package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * Messages of this type represent FGETS requests to a server
 * application.
 */

public class FgetsMsg extends DsFileIoMsg
{
  
  /**
   * Construct a new instance of this class.
   * <p>
   * Used by {@link DsFileCommunicator#fGets(int)} when a string is to
   * be read from an open file.
   *
   * @param max_length  The maximum number of characters to read
   *                    from the file.
   */
  
  public FgetsMsg(int max_length)
  {
    super(FGETS_SUBTYPE);

    // store maximum length in file info part
    
    FileInfo info = new FileInfo();
    
    // The limit travels in the element-size field of an otherwise default FileInfo, so the server
    // must read it from there.
    info.setElementSize( max_length );
    
    // The request carries this single INFO_PART and no other parts.
    addPart( new DsMsgPart(DsFileIoMsg.INFO_PART, info.getBytes() ) );
    
  } // end constructor()

  /**
   * Construct a new instance of this class by reading from a stream.
   *
   * @param stream  The stream to read from.
   */
  
  public FgetsMsg(CSerializableInputStream stream)
    throws IOException
  {
    super(stream);
  }

} // end class FgetsMsg
