/*
 * Round-trips SPDB messages through CSerializable byte streams and checks what the reading side
 * recovers. A helper writes each message to a byte array and reopens it for reading, so every test
 * sees the message as a receiver would. The cases build a two-chunk GET_RETURN reply from parts,
 * send an interval request and an error reply, and round-trip a product label with accented
 * letters.
 */
package edu.lorvalix.rap.spdb.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.ChunkReference;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

public class SpdbMsgTest {

    /**
     * Writes the whole message, then returns a reader over exactly those bytes, so the SpdbMsg
     * stream constructor sees only this message.
     */
    private static CSerializableInputStream send(SpdbMsg msg) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        msg.write(new CSerializableOutputStream(bytes));
        return new CSerializableInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** A GET_RETURN reply with two chunks, as a server writes it, read into chunks. */
    @Test
    public void getReturnIntoChunks() throws Exception {
        // Each payload keeps its trailing NUL, and the test expects it back as part of the chunk's
        // bytes.
        byte[] a = "METAR KDEN\0".getBytes("US-ASCII");
        byte[] b = "METAR KBOU 1\0".getBytes("US-ASCII");
        ByteArrayOutputStream refs = new ByteArrayOutputStream();
        CSerializableOutputStream refOut = new CSerializableOutputStream(refs);
        // The last two arguments, 0 with a.length and then a.length with b.length, match each
        // chunk's place in the joined data array built below; the second chunk's first time is
        // 600000 ms, ten minutes, after the first.
        new ChunkReference(new Date(1000000000000L), new Date(1000003600000L), 7, 0, 0, a.length).writeCSerial(refOut);
        new ChunkReference(new Date(1000000600000L), new Date(1000003600000L), 7, 0, a.length, b.length).writeCSerial(refOut);
        byte[] data = new byte[a.length + b.length];
        System.arraycopy(a, 0, data, 0, a.length);
        System.arraycopy(b, 0, data, a.length, b.length);

        SpdbMsg reply = new SpdbMsg(SpdbMsg.GET_RETURN_SUBTYPE);
        SpdbInfo info = new SpdbInfo();
        // The chunk count agrees with the two references written above.
        info.setNChunks(2);
        reply.addPart(new DsMsgPart(SpdbMsg.INFO_PART, info.getBytes()));
        reply.addPart(new SpdbInfo2Part(SpdbMsg.LeadTimeStorage.LEAD_TIME_NOT_APPLICABLE, false, new Date(0), 0));
        reply.addPart(new DsMsgPart(SpdbMsg.CHUNK_REF_PART, refs.toByteArray()));
        reply.addPart(new DsMsgPart(SpdbMsg.CHUNK_DATA_PART, data));

        SpdbMsg back = new SpdbMsg(send(reply));
        assertEquals(0, back.getError());
        Vector chunks = back.getData();
        assertEquals(2, chunks.size());
        assertArrayEquals(a, ((Chunk) chunks.get(0)).getData());
        assertArrayEquals(b, ((Chunk) chunks.get(1)).getData());
        // The valid time read here comes from the second reference, so references and data pair up
        // in order.
        assertEquals(new Date(1000000600000L), ((Chunk) chunks.get(1)).getHeader().getValidTime());
    }

    /** An interval request as the client sends it, and an error reply, read back. */
    @Test
    public void requestAndErrorReply() throws Exception {
        SpdbInfo info = new SpdbInfo();
        info.setStartTime(new Date(1000000000000L));
        info.setEndTime(new Date(1000003600000L));
        info.setDataType(7);
        SpdbMsg back = new SpdbMsg(send(new GetIntervalMsg("spdbp:://localhost::spdb/metar", info)));
        assertEquals(SpdbMsg.GET_SUBTYPE, back.getSubType());
        assertEquals(SpdbMsg.GET_MODE_INTERVAL, back.getMode());
        assertEquals("spdbp:://localhost::spdb/metar",
                     new SpdbUrlPart((DsMsgPart) back.getPartsByType(SpdbMsg.URL_PART).nextElement()).getUrlString());
        SpdbInfo sent = back.getSpdbInfo();
        assertEquals(new Date(1000003600000L), sent.getEndTime());
        assertEquals(7, sent.getDataType());

        SpdbMsg error = new SpdbMsg(SpdbMsg.GET_RETURN_SUBTYPE);
        // The closing NUL is not part of the string read back below.
        error.addPart(new DsMsgPart(SpdbMsg.ERROR_STRING_PART, "no such directory\0".getBytes("US-ASCII")));
        SpdbMsg errorBack = new SpdbMsg(send(error));
        // An error string part alone makes the reply report error 1.
        assertEquals(1, errorBack.getError());
        Enumeration strings = errorBack.getErrorStrings();
        assertEquals("no such directory", strings.nextElement());
    }

    /** A product label with letters outside ASCII, written and read back whole. */
    @Test
    public void nonAsciiLabelRoundTrip() throws Exception {
        // Skipped where the platform's default charset cannot encode é, so the check only runs
        // where that charset can hold the label.
        Assume.assumeTrue(Charset.defaultCharset().newEncoder().canEncode("\u00e9"));
        SpdbInfo info = new SpdbInfo();
        info.setProductLabel("Temp\u00e9rature pr\u00e9vue");
        assertEquals("Temp\u00e9rature pr\u00e9vue", new SpdbInfo(info.getBytes()).getProductLabel());
    }
}
