package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fputs() message.
 */

public class FputsMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FputsMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  public FputsMsg(String string)
  {
    super(FPUTS_SUBTYPE);

    byte [] data = null;
    // The string is sent NUL-terminated in the platform default charset as the single data part.
    String c_string = string + '\0';
    data = c_string.getBytes();
    addPart(new DsMsgPart(DATA_PART, data));
  }

}
