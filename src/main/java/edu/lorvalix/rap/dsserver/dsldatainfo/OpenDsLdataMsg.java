/*
 * Builds the open request that starts the ldata sequence. It records the target URL, adds it as a
 * URL part, and then adds an args part holding an XML document of the LatestDataInfo settings.
 * xmlEscape protects the string values, and getBytes assembles the document and serializes it with
 * a trailing NUL.
 */
package edu.lorvalix.rap.dsserver.dsldatainfo;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util.time.LatestDataInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OpenDsLdataMsg extends DsLdataMsg  {

  public OpenDsLdataMsg(  LatestDataInfo info, DsUrl url ) {
    super(DS_LDATA_OPEN);
    // Uses the same category value that FopenMsg sets for modes not starting with w.
    setCategory(8389423);
    setUrlStr( url.toString() );
    try {
      addPart(new UrlPart( url.toString() ));  
      // The URL part goes before the args part; if building either one throws, the exception is
      // only printed and the message stays incomplete.
      addPart(new DsMsgPart(DS_LDATA_ARGS_XML_ID, getBytes( info )));  
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Escapes & first so the ampersands it inserts are not escaped again; "a<b&c" becomes
   * "a&lt;b&amp;c". Quotes are left alone, which is enough for element text. Null is returned as
   * null, and the concatenation in getBytes then writes the text null.
   */
  private static String xmlEscape( String value ) {
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public byte[] getBytes( LatestDataInfo info ) {
    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(byte_stream);

    try {
      // String values are XML-escaped, with booleans as the literals true and false. The
      // document ends in a NUL.
      String msg= "<DsLdataMsg mode=\"open\">\n" +
        "  <displacedDirPath>" +  xmlEscape(info.getDisplacedDirPath()) + "</displacedDirPath>\n" +
        "  <ldataFileName>" +     xmlEscape(info.getLdataFileName())    + "</ldataFileName>\n" +
        "  <useXml>" +            (info.getUseXml() ? "true" : "false")            + "</useXml>\n" +
        "  <useAscii>" +          (info.getUseAscii() ? "true" : "false")          + "</useAscii>\n" +
        "  <saveLatestReadInfo>" + (info.getSaveLatestReadInfo() ? "true" : "false") + "</saveLatestReadInfo>\n" +
        "  <latestReadInfoLabel>" + xmlEscape(info.getLatestReadInfoLabel()) + "</latestReadInfoLabel>\n" +
        "  <useFmq>" +            (info.getUseFmq() ? "true" : "false")   + "</useFmq>\n" +
        "  <fmqNSlots>" +         info.getFmqNSlotsStr()             + "</fmqNSlots>\n" +
        "  <readFmqFromStart>" +  (info.getReadFmqFromStart() ? "true" : "false") + "</readFmqFromStart>\n" +
        "</DsLdataMsg>\n\0";
      
      // writeBytes drops each char's high byte, so non-ASCII characters in escaped values are not
      // sent as UTF-8.
      stream.writeBytes(msg);
    }
    catch (IOException io_exception) {
      io_exception.printStackTrace();
      // Returning null hands a null payload to the DsMsgPart built in the constructor.
      return null;
    }

    return byte_stream.toByteArray();    
  }
}
