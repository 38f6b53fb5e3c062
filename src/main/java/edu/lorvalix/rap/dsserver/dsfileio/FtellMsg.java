package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server ftell() network message.
 */

public class FtellMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FtellMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  /**
   * Carries no parts, so the request is identified by its type alone.
   */
  public FtellMsg()
  {
    super(FTELL_SUBTYPE);
  }

}
