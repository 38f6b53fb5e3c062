/*
 * The accept loop the socket stand-ins beside it share (MDV data server, SPDB data server, procmap),
 * and the DsServer message loop of the first two; it stands in for nothing itself.
 */
package edu.lorvalix.rap.stubs;

import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a localhost port and answers each connection on a daemon thread of its own.
 */
public abstract class StandInServer implements Runnable
{
  private final ServerSocket _serverSocket;
  private final String _name;

  /**
   * @param name  Names the server's threads.
   * @param port  The port to listen on; 0 takes a free one.
   */
  protected StandInServer(String name, int port) throws IOException
  {
    _name = name;
    _serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort()
  {
    return _serverSocket.getLocalPort();
  }

  /**
   * Accept connections on a daemon thread until close().
   */
  public void start()
  {
    Thread thread = new Thread(this, _name + ":" + getPort());
    thread.setDaemon(true);
    thread.start();
  }

  public void close() throws IOException
  {
    _serverSocket.close();
  }

  /**
   * Accept connections until close(), each answered by serve() on its own daemon thread.
   */
  @Override
  public void run()
  {
    while (!_serverSocket.isClosed())
    {
      final Socket socket;
      try
      {
        socket = _serverSocket.accept();
      }
      catch (IOException exc)
      {
        if (!_serverSocket.isClosed())
          exc.printStackTrace();
        return;
      }
      Thread thread = new Thread(new Runnable()
        {
          public void run()
          {
            try
            {
              serve(socket);
            }
            catch (IOException exc)
            {
              exc.printStackTrace();
            }
            finally
            {
              try
              {
                socket.close();
              }
              catch (IOException exc)
              {
                // nothing left to do with it
              }
            }
          }
        }, _name + " connection");
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * Answer one connection; the socket is closed when this returns.
   */
  protected abstract void serve(Socket socket) throws IOException;

  /** Answers the DsServer messages of one connection. */
  protected interface Answerer
  {
    DsServerMsg answer(DsServerMsg request) throws IOException;
  }

  /**
   * Read the DsServer messages of a connection in turn and write the answer to each, until the
   * client closes it.
   */
  protected static void answerMessages(Socket socket, Answerer answerer) throws IOException
  {
    CSerializableInputStream in =
      new CSerializableInputStream(new BufferedInputStream(socket.getInputStream()));
    CSerializableOutputStream out =
      new CSerializableOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    while (true)
    {
      DsServerMsg request;
      try
      {
        request = new DsServerMsg(in);
      }
      catch (EOFException exc)
      {
        return;
      }
      answerer.answer(request).write(out);
    }
  }
}
