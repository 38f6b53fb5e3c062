package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fstat() message.
 */

public class FstatMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FstatMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  /**
   * Carries no parts, so the request is identified by its type alone.
   */
  public FstatMsg()
  {
    super(FSTAT_SUBTYPE);
  }

}
