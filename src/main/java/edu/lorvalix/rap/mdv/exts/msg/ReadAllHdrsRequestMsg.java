package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 *  Class which defines a read-all-headers MDV message.
 */
public class ReadAllHdrsRequestMsg extends RequestMsg implements Serializable
{

  //
  //  public methods.
  //

  //----------------------------------------------------------------------
  //  Constructor.
  //

  /**
   *  Creates a ReadAllHdrsRequestMsg object 
   */
  public ReadAllHdrsRequestMsg(String url,
                               int search_mode,
                               int search_margin,
                               Date search_time,
                               int forecast_lead)
  {
    // Only the subtype is given here; the parts are added below in a fixed order.
    super(MdvMsg.READ_ALL_HDRS_SUBTYPE);

    //
    //  Add a file-url part.
    //

    UrlPart url_part = new UrlPart(url);
    // The url part goes first, then the file-search part. These two are the only parts this
    // constructor adds.
    addPart(url_part);

    //
    //  Add a file-search part.
    //

    FileSearchPart search_part = new FileSearchPart(search_mode,
                                                    search_margin,
                                                    search_time,
                                                    forecast_lead);

    // search_time and forecast_lead pass unchanged into the search part.
    addPart(search_part);

  }

  /**
   *  Creates a ReadAllHdrsRequestMsg object from an input stream.
   * 
   *  @param  stream  A <code>CSerializableInputStream</code> object.
   *
   */
  public ReadAllHdrsRequestMsg(CSerializableInputStream stream)
    throws IOException
  {
    // Takes whatever parts the stream holds; none are checked here.
    super(stream);
  }

}
