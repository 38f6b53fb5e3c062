/*
 * Round-trips DIDSS server messages through CSerializable streams. A read request is written into
 * a byte buffer, followed by a second message. Its fixed header is then read back as raw
 * big-endian ints, and the whole message is rebuilt from the same bytes and checked part by part.
 * The second test does the same for a reply that carries a chunk header part.
 */
package edu.lorvalix.rap.didss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.mdv.core.ChunkHdr;
import edu.lorvalix.rap.mdv.exts.msg.ChunkHeaderPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadFieldNamePart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVlevelLimitsPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeRequestMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Enumeration;

import org.junit.Test;

public class DsMessageTest {

    private static final String URL = "mdvp:://localhost:5440:mdv/radar";

    /**
     * An MDV read request with a repeated part and an empty one, written as the client sends it,
     * followed by a second message on the same stream, and read back part for part.
     */
    @Test
    public void mdvRequestRoundTrip() throws Exception {
        ReadVolumeRequestMsg req = new ReadVolumeRequestMsg(URL, 0, 600, new Date(1000000L * 1000), 0);
        req.addReadFieldNamePart("DBZ");
        req.addReadVlevelLimitsPart(1.5f, 3.0f);
        req.addReadFieldNamePart("VEL");
        req.addReadAsSingleBufferPart();
        // A second message written right after the first. Reading it back shows that reading the
        // first message takes exactly its own bytes.
        DsServerMsg second = new DsServerMsg(717000, 717230);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CSerializableOutputStream out = new CSerializableOutputStream(bytes);
        req.write(out);
        // Bytes taken by the first message alone. This is compared below with the length word in
        // its header.
        int firstLen = bytes.size();
        second.write(out);
        byte[] wire = bytes.toByteArray();

        // header: type, subtype, mode, flags, category, error, nParts, msgLen
        DataInputStream hdr = new DataInputStream(new ByteArrayInputStream(wire));
        int[] h = new int[8];
        // DataInputStream reads each of the eight header words as a 4-byte big-endian int. Per the
        // layout comment, h[6] is the part count and h[7] the message length.
        for (int i = 0; i < 8; i++) h[i] = hdr.readInt();
        assertEquals(10000, h[0]);
        assertEquals(27110, h[1]);
        assertEquals(8389423, h[4]);
        // Six parts in all. The two field-name parts are kept as separate parts, as the
        // enumeration of type 50120 below shows.
        assertEquals(6, h[6]);
        assertEquals(firstLen, h[7]);
        // The header's length word must equal the bytes the first message really took, and that
        // total must be a multiple of eight.
        assertEquals(0, firstLen % 8);

        // A fresh reader over the same bytes, so the header ints read above are read again here as
        // part of the message.
        CSerializableInputStream in = new CSerializableInputStream(new ByteArrayInputStream(wire));
        ReadVolumeRequestMsg back = new ReadVolumeRequestMsg(in);
        assertEquals(27110, back.getSubType());
        assertEquals(URL, new UrlPart((DsMsgPart) back.getPartsByType(1).nextElement()).getUrlString());

        // Parts of one type come back in the order they were added, DBZ then VEL, with nothing
        // after them.
        Enumeration names = back.getPartsByType(50120);
        assertEquals("DBZ", new ReadFieldNamePart((DsMsgPart) names.nextElement()).getFieldName());
        assertEquals("VEL", new ReadFieldNamePart((DsMsgPart) names.nextElement()).getFieldName());
        assertFalse(names.hasMoreElements());

        ReadVlevelLimitsPart limits = new ReadVlevelLimitsPart((DsMsgPart) back.getPartsByType(50150).nextElement());
        assertEquals(1.5f, limits.getMinVlevel(), 0f);
        assertEquals(3.0f, limits.getMaxVlevel(), 0f);

        // A part can carry no data at all and still survive the round trip, with a length of zero.
        DsMsgPart empty = (DsMsgPart) back.getPartsByType(50210).nextElement();
        assertEquals(0, empty.getLength());
        // A type that was never added must not be reported as present.
        assertFalse(back.partExists(50910));

        // The second message must start where the first ended. A read() of -1 then shows the
        // stream is used up.
        DsServerMsg next = new DsServerMsg(in);
        assertEquals(717230, next.getSubType());
        assertEquals(-1, in.read());
    }

    /** A chunk header part as a server sends it, read back from the received message. */
    @Test
    public void chunkHeaderPartRoundTrip() throws Exception {
        DsServerMsg reply = new DsServerMsg(10000, 27110);
        reply.addPart(new ChunkHeaderPart(new ChunkHdr()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        reply.write(new CSerializableOutputStream(bytes));

        // The part's length after the round trip must equal the byte size of a default ChunkHdr.
        DsServerMsg back = new DsServerMsg(new CSerializableInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        ChunkHeaderPart part = new ChunkHeaderPart((DsMsgPart) back.getPartsByType(50530).nextElement());
        assertEquals(new ChunkHdr().getStreamBytes(), part.getLength());
    }
}
