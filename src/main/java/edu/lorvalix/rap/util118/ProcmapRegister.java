/*
 * Builds a procmap register message by hand in a byte buffer, sends it over a fresh TCP socket,
 * then reads back a reply header and reply body. The body fields are printed only when the debug
 * level is at least 1. putInt, putString and getInt share a cursor convention: each takes an
 * offset, returns the next one, and reports overrun as an IOException through throwerr. getPid
 * finds the JVM's process id by running a shell.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Client for registering a process in procmap
 */

public class ProcmapRegister {

  /**
   * Set once when the class is initialised, so every registration from this JVM reports the same
   * start time.
   */
  static int startTimeSec = (int) ((System.currentTimeMillis()) / 1000);
  /**
   * Debug level; at 1 or more the decoded reply header and body are printed.
   */
  static int bugs = 0;

  /**
   * Registers a process with the procmap server on the given host and port.
   * <p>
   * @throws IOException if the message cannot be built or sent
   */

  public static void register(String procmapHost,int procmapPort,
			      int seqNum, String processName,
			      String instanceName, String userName,
			      String statusMsg)
       throws IOException
    {

      // Sent as the host name when the local lookup fails.
      String localHostName = "unknown";
      try { localHostName = InetAddress.getLocalHost().getHostName();
      } catch(UnknownHostException exc) { exc.printStackTrace(); }

      int messageType     = Procmap.REGISTER;
      int headerLen       = SkuHeader.HEADER_LEN;
      int msgLen          = 512;
      // The check after the strings needs the body fields to fill exactly these 512 bytes, so the
      // fixed widths from Procmap must add up to that.
      int bufLen       = headerLen + msgLen;
      byte [] bbuf = new byte[bufLen];

      int curpos = 0;
      curpos = putInt(bbuf, curpos, 0xf0f0f0f0);
      curpos = putInt(bbuf, curpos, 0xf0f0f0f0);
      curpos = putInt(bbuf, curpos, messageType);
      curpos = putInt(bbuf, curpos, msgLen);
      curpos = putInt(bbuf, curpos, seqNum);
      // The five ints must exactly fill SkuHeader.HEADER_LEN, or the message is not sent.
      if (curpos != headerLen) throwerr("register: headerLen mismatch"); 

      int nowTimeSec = (int) ((System.currentTimeMillis()) / 1000);
      int deltaSec = 60;
      // Twice the 60-second delta, so 120 seconds is sent.
      int maxDeltaSec = 2 * deltaSec;

      int pid = getPid();
      // Stands in for the -1 that getPid returns on any failure.
      if (pid < 0) pid = 999999;

      curpos = putInt(bbuf, curpos, pid);
      curpos = putInt(bbuf, curpos, nowTimeSec);
      curpos = putInt(bbuf, curpos, startTimeSec);
      curpos = putInt(bbuf, curpos, maxDeltaSec);
      curpos = putInt(bbuf, curpos, 0);
      // Skips past the five body ints (20 bytes) and 12 more bytes, which stay zero from the new
      // array. With a 20-byte header the cursor goes from 40 to 52.
      curpos = headerLen + 32;
      curpos = putString(bbuf, curpos, Procmap.NAME_MAX, processName);
      curpos = putString(bbuf, curpos, Procmap.INSTANCE_MAX, instanceName);
      curpos = putString(bbuf, curpos, Procmap.HOST_MAX, localHostName);
      curpos = putString(bbuf, curpos, Procmap.USER_MAX, userName);
      curpos = putString(bbuf, curpos, Procmap.STATUS_MAX, statusMsg);
      if (curpos != bufLen) throwerr("register: bufLen mismatch"); 

      int replyMaxLen = 1000;
      byte [] rbuf = new byte[replyMaxLen];
      int replyLen = 0;

      Socket sock = new Socket();
      try {
	int connTimeout = 10000;
	InetSocketAddress inetAddr = new InetSocketAddress(procmapHost, procmapPort);
	sock.connect(inetAddr, connTimeout);
	OutputStream ostm = sock.getOutputStream();
	ostm.write(bbuf);
	ostm.flush();
	InputStream istm = sock.getInputStream();

	// read the reply header

	while (replyLen < headerLen) {
	    // Loops because a read may return fewer bytes than asked for. If the stream ends early,
	    // the header is not decoded and replyMsgLen stays 0.
	    int readlen = istm.read(rbuf, replyLen, replyMaxLen - replyLen);
	    if (readlen < 0) break;
	    replyLen += readlen;
	}

	// process the reply header

	int replyMsgLen = 0;
	int replyOffset = 0;
	// The cursor only moves into the body if the whole header arrived.
	if (replyLen >= headerLen) 
	  {
	    int code1 = getInt(rbuf, replyOffset); replyOffset = replyOffset + 4;
	    int code2 = getInt(rbuf, replyOffset); replyOffset = replyOffset + 4;
	    int headerId = getInt(rbuf, replyOffset); replyOffset = replyOffset + 4;
	    replyMsgLen = getInt(rbuf, replyOffset); replyOffset = replyOffset + 4;
	    int replySeqno = getInt(rbuf, replyOffset); replyOffset = replyOffset + 4;
	    if (bugs>= 1) {
		prtln("reply header: code1:       " + code1);
		prtln("reply header: code2:       " + code2);
		prtln("reply header: id:          " + headerId);
		prtln("reply header: msgLen:      " + replyMsgLen);
		prtln("reply header: seq_no:      " + replySeqno);
	    }
	  }

	// read the reply msg

	while (replyLen < headerLen + replyMsgLen) {
	    int readlen = istm.read(rbuf, replyLen, replyMaxLen - replyLen);
	    if (readlen < 0) break;
	    replyLen += readlen;
	}

	// process the reply msg

	if (replyLen >= 36) {
	    int uptimeSec     = getInt(rbuf, replyOffset); replyOffset += 4;
	    int retcode       = getInt(rbuf, replyOffset); replyOffset += 4;
	    int numProcs      = getInt(rbuf, replyOffset); replyOffset += 4;
	    int replyTimeSec  = getInt(rbuf, replyOffset); replyOffset += 4;
	    // Multiplies as long so that seconds times 1000 cannot overflow an int.
	    Date replyDate = new Date(1000L * replyTimeSec);
	    SimpleDateFormat sdf =
	        new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss 'UTC'");
	    sdf.setTimeZone(new SimpleTimeZone(0,"UTC"));
	    if (bugs>= 1)
	    {
		prtln("reply msg: uptime sec:     " + uptimeSec +
		  "  hours: " + (uptimeSec/3600.0));
		prtln("reply msg: retcode:        " + retcode +
		  "  " + ((retcode == 1) ? "(SUCCESS)" : "(FAILURE)"));
		prtln("reply msg: num procs:      " + numProcs);
		prtln("reply msg: reply time sec  " + replyTimeSec +
		   "  date: " + sdf.format(replyDate));
	    }
	}
	istm.close();
	sock.close();
      } catch(IOException exc) {
	exc.printStackTrace();
	try { sock.close(); } catch(IOException closeExc) {}
	// Any I/O failure, including one while reading the reply, is rethrown as this connect error
	// after the socket is closed.
	throwerr("register: cannot connect to host: \"" + procmapHost + "\"  port: " + procmapPort);
      }
      return;
    }

  /**
   * Writes big-endian, starting from the low byte at curpos+3. For example, 0x01020304 becomes
   * bytes 01 02 03 04.
   */
  static int putInt(byte [] bbuf, int curpos, int ival) throws IOException
  {
    int ii;
    if (curpos + 4 > bbuf.length) throwerr("putInt: overrun");
    for (ii = 0; ii < 4; ii++)
      {
	bbuf[curpos + (4-1) - ii] = (byte) (ival & 0xff);
	ival = ival >> 8;
      }
    curpos = curpos + 4;
    return curpos;
  }

  static int getInt(byte [] bbuf, int curpos) throws IOException
  {
    int ii, ival;
    if (curpos + 4 > bbuf.length) throwerr("getInt: overrun");
    ival = 0;
    for (ii = 0; ii < 4; ii++)
	{
	    ival = ival << 8;
	    // The 0xff mask stops bytes of 0x80 or more from sign-extending over the bits already
	    // shifted in.
	    ival = ival | (((int) bbuf[curpos + ii]) & 0x0ff);
	}
    return ival;
  }

  static int putString(byte [] bbuf, int curpos, int maxLen, String stg) throws IOException
  {
    int ii;
    // Copies at most maxLen bytes of the default-charset encoding. Unused bytes keep their
    // previous content, and a string of maxLen bytes or more has no zero byte after it. The cursor
    // always advances by maxLen.
    if (curpos + maxLen > bbuf.length) throwerr("putInt: overrun");
    byte[] bytes = stg.getBytes();
    int copyLen = Math.min(bytes.length, maxLen);
    for (ii = 0; ii < copyLen; ii++)
    {
	bbuf[curpos+ii] = bytes[ii];
    }
    curpos = curpos + maxLen;
    return curpos;
  }

  // Returns the pid of the JVM (the parent of the spawned shell), or -1.
  static int getPid() throws IOException
  {
    String pidstg = null;
    try 
    {
    // Each bash run prints its own parent id, which is this JVM.
    Process proc = Runtime.getRuntime().exec(
        new String[]{"bash","-c","echo $PPID"});
    InputStream istm = proc.getInputStream();
    int buflen = 1000;
    byte[] bbuf = new byte[buflen];
    int curlen = 0;
    while (true)
    {
	int readlen = istm.read( bbuf, curlen, buflen - curlen);
	if (readlen < 0) break;
	curlen += readlen;
    }
    istm.close();
    int rc = 0;
    try { rc = proc.waitFor(); } catch(InterruptedException exc) {}
    // This IOException is caught just below, so a non-zero exit ends up as -1.
    if (rc != 0) throwerr("getPid: bad rc: " + rc);
    pidstg = new String(bbuf, 0, curlen).trim();
    } catch(IOException exc) {
	pidstg = null;
    }
    int pid = -1;
    if (pidstg != null)
    {
	// Output that is not a plain integer also leaves -1.
	try { pid = Integer.parseInt(pidstg); } catch(NumberFormatException exc) {}
    }
    return pid;
  }

  /**
   * Always throws, so a call to it works like a throw statement.
   */
  static void throwerr(String msg) throws IOException
  {
	throw new IOException(msg);
  }

  static void prtln(String msg)
  {
	System.out.println(msg);
  }

}
