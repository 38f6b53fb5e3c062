package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends messages to a data server over a TCP connection to the URL's host and port (the
 * DsLocator default when the URL names none) and reads the replies off the same connection.
 * Subclasses choose the reply class in makeMessage(). A tunnel URL, given or set on the DsUrl,
 * is not used: the connection is always direct, and no server manager is asked for the address.
 */

public class Communicator
{

  /**
   * Time allowed to connect when the caller gives none, in milliseconds.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT_MS = 30000;

  /**
   * Time to wait for a reply when the caller gives none: 0 waits until the server answers.
   */
  private static final int DEFAULT_READ_TIMEOUT_MS = 0;

  public Communicator()
  {
  }

  public DsServerMsg sendMessage(DsServerMsg msg, DsUrl url, boolean allowMgrContact)
    throws IOException
  {
    return sendMessage(msg, url, DEFAULT_READ_TIMEOUT_MS, DEFAULT_CONNECT_TIMEOUT_MS,
                       allowMgrContact);
  }

  /**
   * @param timeoutMs  Both the connect and the read timeout, in milliseconds.
   */

  public DsServerMsg sendMessage(DsServerMsg msg, DsUrl url, int timeoutMs,
                                 boolean allowMgrContact)
    throws IOException
  {
    return sendMessage(msg, url, timeoutMs, timeoutMs, allowMgrContact);
  }

  public DsServerMsg sendMessage(DsServerMsg msg, DsUrl url, int readTimeoutMs,
                                 int connectTimeoutMs, boolean allowMgrContact)
    throws IOException
  {
    List<DsServerMsg> msgs = new ArrayList<DsServerMsg>();
    msgs.add(msg);
    return _send(msgs, url, readTimeoutMs, connectTimeoutMs).get(0);
  }

  public DsServerMsg sendMessage(DsServerMsg msg, String url, String tunnelUrl,
                                 boolean allowMgrContact)
    throws IOException, DsUrlInvalidException
  {
    return sendMessage(msg, url, tunnelUrl, DEFAULT_READ_TIMEOUT_MS, DEFAULT_CONNECT_TIMEOUT_MS,
                       allowMgrContact);
  }

  public DsServerMsg sendMessage(DsServerMsg msg, String url, String tunnelUrl, int timeoutMs,
                                 boolean allowMgrContact)
    throws IOException, DsUrlInvalidException
  {
    return sendMessage(msg, url, tunnelUrl, timeoutMs, timeoutMs, allowMgrContact);
  }

  public DsServerMsg sendMessage(DsServerMsg msg, String url, String tunnelUrl,
                                 int readTimeoutMs, int connectTimeoutMs,
                                 boolean allowMgrContact)
    throws IOException, DsUrlInvalidException
  {
    return sendMessage(msg, new DsUrl(url), readTimeoutMs, connectTimeoutMs, allowMgrContact);
  }

  /**
   * Send the messages in order over one connection, reading each reply before the next message
   * goes out.
   *
   * @return the replies, in the order of the messages.
   */

  public List<DsServerMsg> sendMessages(List<DsServerMsg> msgs, DsUrl url,
                                        boolean allowMgrContact)
    throws IOException
  {
    return _send(msgs, url, DEFAULT_READ_TIMEOUT_MS, DEFAULT_CONNECT_TIMEOUT_MS);
  }

  /**
   * Build the reply message read from the server.
   */

  protected DsServerMsg makeMessage(CSerializableInputStream stream) throws IOException
  {
    return new DsServerMsg(stream);
  }

  private List<DsServerMsg> _send(List<DsServerMsg> msgs, DsUrl url, int readTimeoutMs,
                                  int connectTimeoutMs)
    throws IOException
  {
    int port = url.getPort();
    if (port == -999 || port == 0)
      port = DsLocator.getDefaultPort(url);
    if (url.getHost() == null || port <= 0)
      throw new IOException("No server host and port in URL " + url);

    Socket socket = new Socket();
    try
    {
      socket.connect(new InetSocketAddress(url.getHost(), port), connectTimeoutMs);
      socket.setSoTimeout(readTimeoutMs);
      CSerializableOutputStream out =
        new CSerializableOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      CSerializableInputStream in =
        new CSerializableInputStream(new BufferedInputStream(socket.getInputStream()));
      List<DsServerMsg> replies = new ArrayList<DsServerMsg>();
      for (DsServerMsg msg : msgs)
      {
        msg.write(out);
        replies.add(makeMessage(in));
      }
      return replies;
    }
    finally
    {
      socket.close();
    }
  }

} // end class Communicator
