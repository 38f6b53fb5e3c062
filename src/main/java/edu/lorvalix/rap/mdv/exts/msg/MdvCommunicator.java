package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.dsserver.Communicator;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvBuffer;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Sends MDV request messages and decodes every reply as a ReplyMsg through makeMessage.
 */
public class MdvCommunicator extends Communicator
{

  //-----------------------------
  //  Communication methods
  //-----------------------------

  //---------------------------------------------------------------
  //  These are all MDV-specific communication methods.
  //
  //  Each method sends an outgoing message object of a particular
  //  type over the network and returns the return message back to
  //  the user:
  //
  //    requestData()     -- Requests data from the data server.
  //

  //----------------------------------------------------------------------
  //  requestData() -- Request data from the data server.
  //
  //  This method requests data from the server, given a livelink, a
  //  message object, and an allow-manager-contact flag.
  //
  //  Note that if the livelink is to a local file (i.e. if
  //  DsUrl.isLocalFile() returns true), then this method calls the
  //  _requestDataLocal() method to request data from local
  //  files. Otherwise it calls the _requestDataRemote() method.
  //
  //    Params:
  //    
  //      url_string        -- The livelink url in string form.
  //
  //      tunnel_url_string -- A string containing the tunnel url for
  //                           the server.  This should be null if no
  //                           tunnel is to be used.  If not null, it
  //                           will supercede any tunnel urls present
  //                           in the input url.
  //
  //      message           -- The message issued to the server.
  //
  //      allowMgrContact   -- Flag indicating whether a manager
  //                           contact to look up the server address
  //                           will be performed, if necessary.
  //
  //    Throws:
  //
  //      java.io.IOException             -- failed attempt to read from
  //                                         specified site.
  //

  public DsServerMsg requestData(String url_string,
				 String tunnel_url_string,
				 RequestMsg message,
				 boolean allowMgrContact)
    throws IOException, DsUrlInvalidException
  {
    // A malformed url string raises DsUrlInvalidException here, before any tunnel is set or
    // anything is sent.
    DsUrl url = new DsUrl(url_string);
    // The tunnel is set on the url before dispatch, so the remote send uses it.
    if (tunnel_url_string != null)
      url.setTunnelUrl(tunnel_url_string);

    return(requestData(url, message, allowMgrContact));
  }


  //----------------------------------------------------------------------
  //  requestData() -- Request data from the data server.
  //
  //  This method requests data from the server, given a livelink, a
  //  message object, and an allow-manager-contact flag.
  //
  //  Note that if the livelink is to a local file (i.e. if
  //  DsUrl.isLocalFile() returns true), then this method calls the
  //  _requestDataLocal() method to request data from local
  //  files. Otherwise it calls the _requestDataRemote() method.
  //
  //    Params:
  //    
  //      url             -- The livelink url.
  //
  //      message         -- The message issued to the server.
  //
  //      allowMgrContact -- Flag indicating whether a manager contact
  //                         to look up the server address will be
  //                         performed, if necessary.
  //
  //    Throws:
  //
  //      java.io.IOException             -- failed attempt to read from
  //                                         specified site.
  //

  public DsServerMsg requestData(DsUrl url, RequestMsg message,
				 boolean allowMgrContact)
    throws IOException, DsUrlInvalidException
  {
    // Local-file urls never take the network path. allowMgrContact only matters on the remote
    // branch.
    if (url.isLocalFile())
      return(_requestDataLocal(message, url));
    else
      return(_requestDataRemote(message, url, allowMgrContact));
  }


  //----------------------------------------------------------------------
  //  requestData() -- Request data from the data server, given an explicit
  //                   number of milliseconds for connection timeout.
  //
  //  This method requests data from the server, given a livelink, a
  //  message object, and an allow-manager-contact flag.
  //
  //  Note that if the livelink is to a local file (i.e. if
  //  DsUrl.isLocalFile() returns true), then this method calls the
  //  _requestDataLocal() method to request data from local
  //  files. Otherwise it calls the _requestDataRemote() method.
  //
  //    Params:
  //    
  //      url                 -- The livelink url.
  //
  //      message             -- The message issued to the server.
  //
  //      readTimeoutMs       -- Number of milliseconds which the reader
  //                             will block while waiting for response
  //
  //      connectionTimeoutMs -- Number of milliseconds to spend attempting
  //                             to connect to the server, ie trying to 
  //                             establish a connection.
  //
  //      allowMgrContact -- Flag indicating whether a manager contact
  //                         to look up the server address will be
  //                         performed, if necessary.
  //
  //    Throws:
  //
  //      java.io.IOException             -- failed attempt to read from
  //                                         specified site.
  //
  //      edu.lorvalix.rap.didss.DsUrlInvalidException -- url is not a valid DsUrl
  //
  public DsServerMsg requestData(DsUrl url, RequestMsg message,
				 int readTimeoutMs, int connectionTimeoutMs,
				 boolean allowMgrContact )
    throws IOException, DsUrlInvalidException
  {
    // The timeouts are passed only on the remote branch; a local-file url ignores them.
    if (url.isLocalFile())
      return(_requestDataLocal(message, url));
    else
      return(_requestDataRemote(message, url, readTimeoutMs, connectionTimeoutMs, allowMgrContact));
  }


  //----------------------------------------------------------------
  //  private methods for requesting data.
  //

  //----------------------------------------------------------------------
  //  _requestDataLocal().
  //

  private DsServerMsg _requestDataLocal(RequestMsg message, DsUrl url)
  {
    throw new IllegalStateException("Local file operations not yet implemented");
  }


  //----------------------------------------------------------------------
  //  _requestDataRemote().
  //

  private DsServerMsg _requestDataRemote(RequestMsg message, DsUrl url,
					 boolean allowMgrContact)
    throws IOException
  {
    // The base class does the exchange; replies are decoded by makeMessage below.
    return(sendMessage(message, url, allowMgrContact));
  }

  //----------------------------------------------------------------------
  //  _requestDataRemote().
  //

  private DsServerMsg _requestDataRemote(RequestMsg message, DsUrl url,
					 int readTimeoutMs, int connectTimeoutMs,
					 boolean allowMgrContact)
    throws IOException
  {
    // Same as above, with the caller's read and connect timeouts in milliseconds.
    return(sendMessage(message, url, readTimeoutMs, connectTimeoutMs, allowMgrContact));
  }



  //-----------------------------
  //  Data-extraction methods
  //-----------------------------

  //----------------------------------------------------------------------
  //  getData().
  //
  //  Extract data record from get reply message.
  //
  //  Throws an IOException if the reply message doesn't contain the
  //  correct parts.
  //
  //    Params:
  //
  //      replyMessage -- The get message reply message.
  //

  public Mdv getData(DsServerMsg replyMessage)
    throws IOException
  {
    // Any failure, including a ClassCastException when the reply is not a ReplyMsg, becomes one
    // IOException with fixed text. The cause appears only in the printed stack trace.
    try
    {
      Mdv dataset = ((ReplyMsg)replyMessage).getDataMultipart();
      return(dataset);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      throw new IOException("ERROR: No data parts returned in " +
			    "get reply message from server");
    }
  }

  //----------------------------------------------------------------------
  //  getDataBuffer().
  //
  //  Extract data buffer from get reply message.
  //
  //  Throws an IOException if the reply message doesn't contain the
  //  correct parts.
  //
  //    Params:
  //
  //      replyMessage -- The get message reply message.
  //

  public MdvBuffer getDataBuffer(DsServerMsg replyMessage)
    throws IOException
  {
    // Same extraction with tracing off.
    return getDataBuffer(replyMessage, null);
  }

  public MdvBuffer getDataBuffer(DsServerMsg replyMessage, PrintWriter debug_file)
    throws IOException
  {
    // debug_file is optional; null turns tracing off. Each line is flushed at once so it is kept
    // if a later step throws.
    if (debug_file != null)
    {
      debug_file.write("Entering MdvCommunicator::getDataBuffer()\n");
      debug_file.flush();
    }
    MdvBuffer dataset;
    try
    {
	// A reply that is not a ReplyMsg fails the cast and is reported as missing data parts.
	dataset = ((ReplyMsg)replyMessage).getDataBuffer();
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      throw new IOException("ERROR: No data parts returned in " +
			    "get reply message from server");
    }
    // Written only on success, so a failed extraction leaves an entry line with no matching exit.
    if (debug_file != null)
    {
      debug_file.write("Leaving MdvCommunicator::getDataBuffer()\n");
      debug_file.flush();
    }
    return(dataset);
  }



  //-------------------------------------------
  //  Builds reply messages read from the server.
  //

  //-----------------------------------------------------------------------
  //  makeMessage().
  //

  protected DsServerMsg makeMessage(CSerializableInputStream stream)
    throws IOException
  {
    // Every reply built here is a ReplyMsg, which the casts in getData and getDataBuffer rely on.
    return(new ReplyMsg(stream));
  }

}
