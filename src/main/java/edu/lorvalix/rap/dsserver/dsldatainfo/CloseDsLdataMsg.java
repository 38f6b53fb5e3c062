/*
 * Builds the close request of the ldata sequence: a DS_LDATA_CLOSE message with one args part
 * holding a fixed XML document that ends in a NUL byte.
 */
package edu.lorvalix.rap.dsserver.dsldatainfo;

import edu.lorvalix.rap.didss.DsMsgPart;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CloseDsLdataMsg extends DsLdataMsg  {
  /**
   * Construct a CloseDsLdataMsg
   */
  
  public CloseDsLdataMsg()
  {
    super(DS_LDATA_CLOSE);
    try {
      // Any exception here is printed and swallowed, so the constructor never fails, but the
      // message may then lack its args part.
      addPart(new DsMsgPart(DS_LDATA_ARGS_XML_ID, getBytes()));  
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
}

  public byte[] getBytes() {
    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(byte_stream);

    try {
      String msg= "<DsLdataMsg mode=\"close\">\n" +
      "</DsLdataMsg>\n\0";
      
      // writeBytes keeps only the low byte of each char, which is enough for this all-ASCII text
      // and its trailing NUL.
      stream.writeBytes(msg);
    }
    catch (IOException io_exception) {
      io_exception.printStackTrace();
      return null;
    }

    return byte_stream.toByteArray();    
  }
}
