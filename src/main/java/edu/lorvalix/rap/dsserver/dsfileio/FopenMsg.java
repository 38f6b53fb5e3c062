package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server fopen() message.
 */

public class FopenMsg extends DsFileIoMsg {
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public FopenMsg(CSerializableInputStream stream) throws IOException
  {
    super( stream );
  }

  public FopenMsg(String url, String mode)
  {
    super(FOPEN_SUBTYPE);
    
    // Only the first character of mode picks the category: 'w' gives one value and anything else
    // gives the other. An empty mode throws StringIndexOutOfBoundsException.
    if (mode.charAt(0) == 'w') {
      setCategory(8389422);
    }
    else {
      setCategory(8389423);
    }
    
    byte [] url_bytes = null;
    // Sent NUL-terminated and encoded with the platform default charset.
    String url_c_string = url + '\0';
    url_bytes = url_c_string.getBytes();
    addPart(new DsMsgPart(URL_PART, url_bytes));

    byte [] mode_bytes = null;
    String mode_c_string = mode + '\0';
    mode_bytes = mode_c_string.getBytes();
    addPart(new DsMsgPart(MODE_PART, mode_bytes));
  }

}
