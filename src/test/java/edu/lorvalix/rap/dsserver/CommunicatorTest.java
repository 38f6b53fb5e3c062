/*
 * Runs LdataCommunicator and MdvCommunicator against an in-process server on a free localhost
 * port. The server's background thread accepts connections one after another and reads DsServerMsg
 * requests from each until the client closes it. It records every request as connection number and
 * subtype in _seen, and answers with a reply carrying the request's type-1 parts. The tests then
 * check the order and connection of the recorded subtypes, and the class and URL of a reply.
 */
package edu.lorvalix.rap.dsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.dsldatainfo.LdataCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.time.LatestDataInfo;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Client exchanges against a local server that answers each message with one of the same type
 * and mode holding the same parts.
 */
public class CommunicatorTest {

    private ServerSocket _server;
    /** "connection:subtype" of every message the server read */
    private final List<String> _seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        // The backlog is 5, and the socket is bound to localhost only.
        _server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
        Thread t = new Thread() {
            public void run() {
                try {
                    // conn counts accepted connections from 0, so messages on the first client
                    // connection are recorded as 0.
                    for (int conn = 0; ; conn++) {
                        Socket s = _server.accept();
                        CSerializableInputStream in = new CSerializableInputStream(s.getInputStream());
                        CSerializableOutputStream out = new CSerializableOutputStream(s.getOutputStream());
                        try {
                            // Answers every message on this connection in turn. An EOFException
                            // while reading the next message closes the socket, and the outer loop
                            // waits for the next connection.
                            while (true) {
                                DsServerMsg req = new DsServerMsg(in);
                                _seen.add(conn + ":" + req.getSubType());
                                DsServerMsg reply = new DsServerMsg(req.getType(), req.getSubType());
                                reply.setMode(req.getMode());
                                for (Enumeration e = req.getPartsByType(1); e.hasMoreElements(); )
                                    reply.addPart((DsMsgPart) e.nextElement());
                                reply.write(out);
                            }
                        } catch (EOFException closed) {
                            s.close();
                        }
                    }
                } catch (Exception stopped) {
                }
            }
        };
        // A daemon thread cannot keep the JVM alive while it is blocked in accept. Closing _server
        // in stopServer makes accept throw, and the outer catch then ends the thread.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopServer() throws Exception {
        _server.close();
    }

    @Test
    public void ldataOpenWriteCloseOnOneConnection() throws Exception {
        LatestDataInfo info = new LatestDataInfo(new URL("file:/tmp/ldatatest"), new Date());
        new LdataCommunicator().writeLdata(info,
            new DsUrl("ldatap:://localhost:" + _server.getLocalPort() + ":/tmp/ldatatest"), false);
        // All three messages of one writeLdata call must arrive in this order over a single
        // connection, numbered 0.
        assertEquals("[0:717100, 0:717220, 0:717230]", _seen.toString());
    }

    @Test
    public void mdvReplyIsReplyMsg() throws Exception {
        String url = "mdvp:://localhost:" + _server.getLocalPort() + ":mdv/radar";
        ReadVolumeRequestMsg req = new ReadVolumeRequestMsg(url, 0, 600, new Date(), 0);
        // The server replies with a plain DsServerMsg. Even so, the client must hand back a
        // ReplyMsg whose URL part echoes the request's URL.
        Object reply = new MdvCommunicator().requestData(new DsUrl(url), req, 5000, 5000, false);
        assertTrue(reply instanceof ReplyMsg);
        DsMsgPart part = (DsMsgPart) ((ReplyMsg) reply).getPartsByType(1).nextElement();
        assertEquals(url, new UrlPart(part).getUrlString());
    }
}
