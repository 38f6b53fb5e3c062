package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsFileIo server return message.
 */

public class ReturnMsg extends DsFileIoMsg {

  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public ReturnMsg(CSerializableInputStream stream) throws IOException
  {
    super(stream);
  }

  /**
   * Construct a ReturnMsg
   * 
   * @param msg_subtype Reply message subtype
   * @param info Server file info. If null, 0 values sent.
   * @param error_occurred True if an error occurred
   * @param error_string Error string, if an error. If null not used
   * @param data File data - only returned in an fread() reply, but
   * note that for memory efficiency the data reference is used
   * rather than copied.
   */
  public ReturnMsg(int msg_subtype, FileInfo info, boolean error_occurred, 
		   String error_string, byte [] data)
  {
    super(RETURN_SUBTYPE);

    // The reply subtype is carried in the mode field.
    setMode(msg_subtype);

    if (error_occurred) {
      // Flags stay unset unless an error occurred.
      setFlags(1);
    }

    // An info part is always present. With null info it is 64 zero bytes.
    if (info == null) {
      FileInfo null_info = new FileInfo();
      addPart(new DsMsgPart(INFO_PART, null_info.getBytes()));
    }
    else {
      addPart(new DsMsgPart(INFO_PART, info.getBytes()));
    }

    // An error string is sent only when an error occurred and a string was given. Without an
    // error, any string is dropped.
    if (error_occurred && error_string != null) {
      byte [] error_bytes = null;
      String error_c_string = error_string + '\0';
      error_bytes = error_c_string.getBytes();
      addPart(new DsMsgPart(ERRORSTR_PART, error_bytes));
    }
    if (data != null) {
      addPart(new DsMsgPart(DATA_PART, data));
    }
  }

}
