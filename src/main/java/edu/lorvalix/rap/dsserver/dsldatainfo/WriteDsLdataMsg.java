/*
 * Builds the write request of the ldata sequence with two parts. The first is an args XML telling
 * the server whether to write only to the FMQ; the second is the LatestDataInfo's own XML. Each
 * part ends in a NUL byte and is added in that order.
 */
package edu.lorvalix.rap.dsserver.dsldatainfo;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util.time.LatestDataInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WriteDsLdataMsg extends DsLdataMsg {

  /**
   * Construct a WriteDsLdataMsg
   */
  public WriteDsLdataMsg( LatestDataInfo info ) {
    super(DS_LDATA_WRITE);
    try {
      addPart(new DsMsgPart(DS_LDATA_ARGS_XML_ID, getArgBytes( info )));  
      // The args part must be added before the info part so the parts keep that order in the
      // message.
      addPart(new DsMsgPart(DS_LDATA_INFO_XML_ID, getInfoBytes( info )));  
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }

  }
  
  /**
   * writeFmqOnly is true only when useFmq is on and both useAscii and useXml are off; for example,
   * useFmq with useXml gives false.
   */
  public byte[] getArgBytes( LatestDataInfo info ) {
    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(byte_stream);

    // FMQ-only writing is disabled when ASCII or XML output is used
    boolean writeFmqOnly = info.getUseFmq();
    if (info.getUseAscii() || info.getUseXml()) writeFmqOnly = false;
    
    try {
      String msg= "<DsLdataMsg mode=\"write\">\n" +
      "  <writeFmqOnly>" + (writeFmqOnly ? "true" : "false") + "</writeFmqOnly>\n" +
      "</DsLdataMsg>\n\0";
      
      // The text is all ASCII, so writeBytes' low-byte truncation loses nothing here.
      stream.writeBytes(msg);
    }
    catch (IOException io_exception) {
      io_exception.printStackTrace();
      return null;
    }

    return byte_stream.toByteArray();    
  }

  public byte[] getInfoBytes( LatestDataInfo info ) {
    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(byte_stream);

    // FMQ-only writing is disabled when ASCII or XML output is used
    boolean writeFmqOnly = info.getUseFmq();
    if (info.getUseAscii() || info.getUseXml()) writeFmqOnly = false;
    
    try {
      // toXML output is sent as it is, with a NUL appended; writeBytes keeps only the low byte of
      // each char, so non-ASCII text is not preserved.
      String msg= info.toXML() + "\0";
      stream.writeBytes(msg);
    }
    catch (IOException io_exception) {
      io_exception.printStackTrace();
      return null;
    }

    return byte_stream.toByteArray();    
  }

}
