/*
 * Builds the fwrite request: a FileInfo part carrying element size and count, followed by the raw
 * data bytes. The stream constructor rebuilds a received message instead.
 */
package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.DataInconsistentException;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fwrite() message.
 */

public class FwriteMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FwriteMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  public FwriteMsg(byte [] data, int elem_size, int num_elem)
  {
    super(FWRITE_SUBTYPE);
    
    // Data must be exactly elem_size times num_elem bytes; for example, 10 bytes with 4 elements
    // of size 2 (8 bytes) throws before any part is added.
    if (data.length != elem_size * num_elem) {
      throw new DataInconsistentException("data contains " + data.length +
					  " bytes, but " + num_elem +
					  " elements of size " +
					  elem_size + " specified");
    }

    FileInfo info = new FileInfo();
    info.setElementSize(elem_size);
    info.setNElements(num_elem);
    addPart(new DsMsgPart(INFO_PART, info.getBytes()));
    // The info part is added before the data part, so the message carries them in that order.
    addPart(new DsMsgPart(DATA_PART, data));
  }

}
