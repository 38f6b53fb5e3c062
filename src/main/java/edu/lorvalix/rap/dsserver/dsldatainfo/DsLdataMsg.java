/*
 * Base message for the latest-data-info server protocol. It fixes the message type to
 * MESSAGE_TYPE, uses the given subtype as both subtype and mode, and keeps a URL string for
 * subclasses. The constants name the operation subtypes: open settings are in the 7171xx range,
 * and read, write, close and reply are in the 7172xx range. Two further constants are part IDs for
 * the XML payloads.
 */
package edu.lorvalix.rap.dsserver.dsldatainfo;

import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;

/**
 * This class represents the DsLdataServer API message.
 */
public class DsLdataMsg extends DsServerMsg {

  /**
   * Stored only on this object; setting it adds no URL part, which is why OpenDsLdataMsg also adds
   * a UrlPart itself.
   */
  private String _urlStr;
    
  // message type and subtypes
  public static final int MESSAGE_TYPE = 717000;

  public static final int DS_LDATA_OPEN = 717100;
  public static final int DS_LDATA_SET_DISPLACED_DIR_PATH = 717110;
  public static final int DS_LDATA_SET_LDATA_FILE_NAME = 717120;
  public static final int DS_LDATA_SET_USE_XML = 717130;
  public static final int DS_LDATA_SET_USE_ASCII = 717140;
  public static final int DS_LDATA_SET_SAVE_LATEST_READ_INFO = 717150;
  public static final int DS_LDATA_SET_USE_FMQ = 717160;
  public static final int DS_LDATA_SET_FMQ_NSLOTS = 717170;
  public static final int DS_LDATA_SET_READ_FMQ_FROM_START = 717180;

  public static final int DS_LDATA_READ = 717200;

  public static final int DS_LDATA_WRITE = 717220;
  public static final int DS_LDATA_CLOSE = 717230;  
  
  public static final int DS_LDATA_REPLY = 717240;

  /**
   * These are part IDs, not subtypes: the args part carries the request XML, and the info part
   * carries the LatestDataInfo XML in write messages.
   */
  public static final int DS_LDATA_ARGS_XML_ID = 717500;
  public static final int DS_LDATA_INFO_XML_ID = 717510;
  
  /**
   * Constructor
   */
  public DsLdataMsg(int messageType) {
    super(MESSAGE_TYPE,  messageType);
    // The subtype is also stored as the mode, so a close message has both set to 717230.
    setMode(messageType);
  }
    
  /**
   * Constructor for reading from a serializable stream.
   * 
   * @param stream
   * @throws IOException
   */
  public DsLdataMsg( CSerializableInputStream stream ) throws IOException {
    super( stream );
  }

  public void setUrlStr(String urlStr) {
    _urlStr = urlStr;
  }
  public String getUrlStr() { return _urlStr; }
    
}
