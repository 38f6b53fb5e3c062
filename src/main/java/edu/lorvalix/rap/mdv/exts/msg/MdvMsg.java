/*
 * Holds the shared numeric codes for MDV server messages: message types, request subtypes,
 * message-part data types and error codes. The message class itself adds no fields and hands each
 * constructor's arguments straight to DsServerMsg. Part classes here check a received part's data
 * type against these constants, and a request class passes a subtype constant when it builds a
 * message, so sender and receiver agree on meaning only through these exact numbers.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

public class MdvMsg extends DsServerMsg implements Serializable
{

  //
  //  public constants.
  //

  public static final int APP_NAME_PART = 50105;

  //
  //  Message types.
  //

  public static final int REQUEST_MESSAGE_TYPE = 10000;

  /**
   * Types travel as plain ints, so a message is recognised only by this exact value; it must stay
   * distinct from the 10000 request type and from the 30000-range error codes.
   */
  public static final int REPLY_MESSAGE_TYPE = 20000;


  //
  //  Message subtypes.
  //

  public static final int READ_ALL_HDRS_SUBTYPE = 27100;
  /**
   * Subtypes step by 10 from 27100 to 27160; ReadAllHdrsRequestMsg passes READ_ALL_HDRS_SUBTYPE,
   * the first of them, to its parent when building a request.
   */
  public static final int READ_VOLUME_SUBTYPE = 27110;
  public static final int READ_VSECTION_SUBTYPE = 27120;
  public static final int WRITE_TO_DIR_SUBTYPE = 27130;
  public static final int WRITE_TO_PATH_SUBTYPE = 27140;
  public static final int COMPILE_TIME_LIST_SUBTYPE = 27150;
  public static final int COMPILE_TIME_HEIGHT_SUBTYPE = 27160;

 
  //
  //  MDV message parts.
  //

  //--------------------------------------------------------------------------
  //  Request parts.
  //

  public static final int FILE_SEARCH_PART = 50100;
  /**
   * Parts are told apart only by these ids, so every part id in this class must be unique across
   * the request, reply and climo groups, APP_NAME_PART at 50105 included.
   */
  public static final int READ_FORMAT_PART = 50106;
  public static final int WRITE_FORMAT_PART = 50107;
  public static final int READ_FIELD_NUM_PART = 50110;
  public static final int READ_FIELD_NAME_PART = 50120;
  public static final int READ_CHUNK_NUM_PART = 50130;
  public static final int READ_HORIZ_LIMITS_PART = 50140;
  public static final int READ_VLEVEL_LIMITS_PART = 50150;
  /**
   * At 50940 this id sits among the reply-side 509xx numbers rather than in the 501xx to 504xx
   * request block around it.
   */
  public static final int READ_VLEVEL_TYPE_PART = 50940;
  public static final int READ_PLANE_NUM_LIMITS_PART = 50160;
  public static final int READ_COMPOSITE_PART = 50170;
  public static final int READ_ENCODING_PART = 50180;
  public static final int READ_REMAP_PART = 50190;
  public static final int READ_FIELD_FILE_HEADERS_PART = 50195;
  public static final int READ_VSECT_WAYPTS_PART = 50200;
  public static final int READ_VSECT_NSAMPLES_PART = 50201;
  public static final int READ_VSECT_DISABLE_INTERP_PART = 50203;
  public static final int READ_AS_SINGLE_BUFFER_PART = 50210;
  public static final int WRITE_OPTIONS_PART = 50300;
  public static final int TIME_LIST_OPTIONS_PART = 50400;


  //--------------------------------------------------------------------------
  //  Reply parts.
  //

  public static final int MASTER_HEADER_PART = 50500;
  /**
   * Each header kind takes a base id ending in 0, with its FILE variant at base+1 and, where
   * present, its FILE_FIELD variant at base+2; for example FIELD_HEADER_PART 50510 gives 50511 and
   * 50512.
   */
  public static final int MASTER_HEADER_FILE_PART = 50501;
  public static final int FIELD_HEADER_PART = 50510;
  public static final int FIELD_HEADER_FILE_PART = 50511;
  public static final int FIELD_HEADER_FILE_FIELD_PART = 50512;
  public static final int VLEVEL_HEADER_PART = 50520;
  public static final int VLEVEL_HEADER_FILE_PART = 50521;
  public static final int VLEVEL_HEADER_FILE_FIELD_PART = 50522;
  public static final int CHUNK_HEADER_PART = 50530;
  public static final int CHUNK_HEADER_FILE_PART = 50531;

  public static final int FIELD_DATA_PART = 50610;
  public static final int CHUNK_DATA_PART = 50620;

  public static final int VSECT_SAMPLE_PTS_PART = 50700;
  public static final int VSECT_SEGMENTS_PART = 50710;

  public static final int VALID_TIME_LIST_PART = 50800;
  public static final int GEN_TIME_LIST_PART = 50810;
  public static final int FORECAST_TIME_LIST_PART = 50820;

  /**
   * PathInUsePart throws IllegalArgumentException for any DsMsgPart whose data type is not 50900;
   * NcfBufferPart does the same with NCF_BUFFER_PART.
   */
  public static final int PATH_IN_USE_PART = 50900;
  public static final int SINGLE_BUFFER_PART = 50910;
  public static final int NCF_HEADER_PART = 51000;
  public static final int NCF_BUFFER_PART = 51010;

  public static final int NO_FILES_FOUND_ON_READ_PART = 50920;

  public static final int DECIMATE_PART = 50930;

  public static final int READ_LATEST_VALID_MOD_TIME_PART = 50960;

  //--------------------------------------------------------------------------
  //  Climo parts.
  //

  public static final int CLIMO_STATISTIC_TYPE_PART = 52000;
  /**
   * Climo parts use their own 52000 block, in steps of 100.
   */
  public static final int CLIMO_DATA_RANGE_PART = 52100;
  public static final int CLIMO_TIME_RANGE_PART = 52200;

  //--------------------------------------------------------------------------
  //  Error-return parts.
  //

  public static final int INCOMPLETE_REQUEST_ERROR = 30000;
  /**
   * Error codes run consecutively from 30000, a range no type, subtype or part id above uses.
   */
  public static final int NO_DATA_ERROR = 30001;
  public static final int GET_ERROR_ERROR = 30002;
  public static final int PUT_EXISTS_ERROR = 30003;
  public static final int PUT_ERROR = 30004;

  //
  //  public methods.
  //

  //----------------------------------------------------------------------
  //  constructors.
  //

  /**
   *  Creates a <code>MdvMsg</code> object, given the type
   *  and subtype.
   * 
   *  @param msg_type     The type for the message.
   *  @param msg_subtype  The subtype for the message.
   */
  public MdvMsg(int msg_type,
		int msg_subtype)
  {
    // Only the type and subtype are set; this constructor attaches no parts itself.
    super(msg_type, msg_subtype);
  }

	
  /**
   *  Creates a <code>MdvMsg</code> object, given the a
   *  <code>DsMessage</code> object.
   * 
   *  @param msg  A <code>DsMessage</code> object.
   */
  public MdvMsg(DsMessage msg)
    throws IOException
  {
    // Any IOException the parent raises while copying the DsMessage reaches the caller unchanged.
    super(msg);
  }

	
  /**
   *  Creates a <code>MdvMsg</code> object from an input stream.
   * 
   *  @param  stream  A <code>CSerializableInputStream</code> object.
   *
   */
  public MdvMsg(CSerializableInputStream stream)
    throws IOException
  {
    // All reading from the stream happens in the DsServerMsg constructor; this class adds no
    // fields, so nothing more is consumed once it returns.
    super(stream);
  }

}
