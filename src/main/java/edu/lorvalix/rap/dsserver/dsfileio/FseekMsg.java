package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fseek() message.
 */

public class FseekMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FseekMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  public FseekMsg(int offset, int whence)
  {
    super(FSEEK_SUBTYPE);

    // Only offset and whence are set, and whence is passed through unchecked. The rest of the
    // FileInfo record is zero.
    FileInfo info = new FileInfo();
    info.setOffset(offset);
    info.setWhence(whence);
    addPart(new DsMsgPart(INFO_PART, info.getBytes()));
  }

}
