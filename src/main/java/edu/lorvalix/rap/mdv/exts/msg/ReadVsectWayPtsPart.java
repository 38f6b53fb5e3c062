package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
    Defines part that encapsulates way points for a vertical section
**/
public class ReadVsectWayPtsPart extends DsMsgPart implements Serializable
{

//
// statics
//
private static final int NUM_HEADER_BYTES = 16;

/**
    @roseuml:associates VsectWayPt

    VsectWayPts that make up the vsection.
**/
private Vector _wayPts;

/**
     Constructs ReadVsectWayPtsPart object.
     @param way_pts Vector of way points making up a vertical section.
**/
public ReadVsectWayPtsPart(Vector way_pts)
{
    // setWayPoints also sets the part length, so no separate _setLength is needed here.
    super(MdvMsg.READ_VSECT_WAYPTS_PART, 0);;
    setWayPoints(way_pts);
}

/**
     Constructs ReadVsectWayPtsPart object from a DsMsgPart.

     @param msg_part
     @exception java.lang.IllegalArgumentException
    If the data type of DsMsgPart is not 50200.
**/
public ReadVsectWayPtsPart(DsMsgPart msg_part)
                               throws IllegalArgumentException
{
    super(msg_part);

    if ( msg_part.getDataType() != MdvMsg.READ_VSECT_WAYPTS_PART)
        throw new IllegalArgumentException(
            "msg_part must have data type 50200");

    // readBytes appends to _wayPts, so the Vector must exist before reading. An IOException is
    // printed, and the points read before it stay in the part.
    _wayPts = new Vector();
    CSerializableInputStream stream = new CSerializableInputStream(
                  new ByteArrayInputStream(_buf));
    try {
        readBytes(stream);
    } catch (IOException exc) {
        exc.printStackTrace();
    }
}

/**
     Reads bytes for ReadVsectWayPtsPart object from a stream.
     @param stream input stream reader.
     @exception java.io.IOException
**/
protected void readBytes(CSerializableInputStream stream)
                               throws IOException
{
    int length = NUM_HEADER_BYTES;

    // The read order must match loadBuffer: point count, three unused words, then that many
    // points.
    int num_pts = stream.readInt();
    stream.readInt(); // unused header words
    stream.readInt();
    stream.readInt();

    for (int i = 0; i < num_pts; i++) {
        VsectWayPt way_pt = new VsectWayPt(stream);
        // The length is rebuilt from the points actually read, not taken from the incoming part.
        length += way_pt.getStreamBytes();
        _wayPts.addElement(way_pt);
    }

    _setLength(length);
}

/**
     Loads bytes of contents into byte array.
**/
protected void loadBuffer()
{
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream =
                new CSerializableOutputStream(b_stream);

    try {
        // The count goes first so that readBytes knows how many points follow.
        stream.writeInt(_wayPts.size());
        stream.writeInt(0);
        stream.writeInt(0);
        stream.writeInt(0);
        for (Enumeration way_pt_enum = _wayPts.elements();
                way_pt_enum.hasMoreElements(); ) {
            VsectWayPt way_pt = (VsectWayPt) way_pt_enum.nextElement();
            stream.writeObject(way_pt);
        }

    } catch (IOException exc) {

        exc.printStackTrace();

    }

    _buf = b_stream.toByteArray();
}

/**
     Sets the way points for this part.
     @param way_pts A Vector of way points making up a vertical section.
**/
public void setWayPoints(Vector way_pts)
{
    // The caller's Vector is stored as is. The length is computed only here, so changing the
    // Vector later needs another call to keep the length in step.
    _wayPts = way_pts;
    // The header is four ints: the count plus three zero words, 4 × 4 = 16 bytes. For example,
    // three points of b bytes each give a length of 16 + 3b.
    int length = NUM_HEADER_BYTES;

    for (Enumeration way_pt_enum = _wayPts.elements();
            way_pt_enum.hasMoreElements(); ) {
        VsectWayPt way_pt = (VsectWayPt) way_pt_enum.nextElement();
        length += way_pt.getStreamBytes();
    }

    _setLength(length);
}

/**
     Gets the way points for this part.
     @return way points Vector of way points making up a vertical section.
**/
public Vector getWayPts()
{
    return (_wayPts);
}
} // ReadVsectWayPtsPart
