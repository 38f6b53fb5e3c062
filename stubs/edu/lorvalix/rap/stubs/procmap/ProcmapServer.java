/*
 * Stand-in for procmap, the process mapper that servers register their status with (the server
 * util118.ProcmapRegister talks to), which can't be had here. It takes the register messages that
 * class sends, answers them with success, and keeps and prints what was registered.
 *
 * Start:  java ... edu.lorvalix.rap.stubs.procmap.ProcmapServer <port>
 */
package edu.lorvalix.rap.stubs.procmap;

import edu.lorvalix.rap.stubs.StandInServer;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.ProcmapInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One register message per connection, as util118.ProcmapRegister sends it: a header of five
 * big-endian ints (two 0xf0f0f0f0 markers, message type, message length, sequence number), then
 * the message: pid, time, start time, maximum interval, a zero int, 12 zero bytes, and the process
 * name (64 bytes), instance (64), host (64), user (32) and status (256), zero-padded: the layout
 * util118.ProcmapInfo reads. The reply is a header of the same form with the message length 16,
 * then uptime in seconds, return code 1 (success), the number of processes registered and the
 * time in seconds.
 */
public class ProcmapServer extends StandInServer
{
  private static final int MARKER = 0xf0f0f0f0;

  private final long _startMs = System.currentTimeMillis();

  /** "process instance" to the last status registered for it, in order of first registration. */
  private final Map<String, String> _registrations = new LinkedHashMap<String, String>();

  /**
   * @param port  The port to listen on; 0 takes a free one.
   */
  public ProcmapServer(int port) throws IOException
  {
    super("ProcmapServer", port);
  }

  /**
   * @return each registered "process instance" with the last status it sent.
   */
  public synchronized Map<String, String> getRegistrations()
  {
    return new LinkedHashMap<String, String>(_registrations);
  }

  @Override
  protected void serve(Socket socket) throws IOException
  {
    CSerializableInputStream in = new CSerializableInputStream(socket.getInputStream());
    in.readInt(); // the two markers
    in.readInt();
    int type = in.readInt();
    in.readInt(); // the message length, 512
    int seqNum = in.readInt();
    ProcmapInfo info = new ProcmapInfo(in);

    int count;
    synchronized (this)
    {
      _registrations.put(info.getName() + " " + info.getInstance(), info.getStatusString());
      count = _registrations.size();
    }
    System.out.println("ProcmapServer: " + info.getName() + " " + info.getInstance() + " on " + info.getHost() +
                       " (pid " + info.getPID() + ", user " + info.getUser() + "): " + info.getStatusString());

    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
    out.writeInt(MARKER);
    out.writeInt(MARKER);
    out.writeInt(type);
    out.writeInt(16);
    out.writeInt(seqNum);
    out.writeInt((int) ((System.currentTimeMillis() - _startMs) / 1000));
    out.writeInt(1);
    out.writeInt(count);
    out.writeInt((int) (System.currentTimeMillis() / 1000));
    out.flush();
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length != 1)
    {
      System.err.println("usage: ProcmapServer <port>");
      System.exit(2);
    }
    ProcmapServer server = new ProcmapServer(Integer.parseInt(args[0]));
    System.out.println("procmap stand-in on localhost:" + server.getPort());
    server.run();
  }
}
