package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * Messages of this type represent FCLOSE requests to a server
 * application.
 */

public class FcloseMsg extends DsFileIoMsg
{
  
  /**
   * Construct a new instance of this class.
   */
  
  public FcloseMsg()
  {
    // An FCLOSE request carries only its subtype and no parts.
    super(FCLOSE_SUBTYPE);
  } // end constructor()

  public FcloseMsg(CSerializableInputStream stream)
    throws IOException
  {
    // Reads a message already waiting on the stream.
    super(stream);
  }

} // end class FcloseMsg
