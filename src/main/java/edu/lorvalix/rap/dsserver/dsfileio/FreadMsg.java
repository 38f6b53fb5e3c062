package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fread() message.
 */

public class FreadMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FreadMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  public FreadMsg(int elem_size, int num_elem)
  {
    super(FREAD_SUBTYPE);

    // Only the element size and count are set. Every other FileInfo field goes out as zero.
    FileInfo info = new FileInfo();
    info.setElementSize(elem_size);
    info.setNElements(num_elem);
    addPart(new DsMsgPart(INFO_PART, info.getBytes()));
  }

}
