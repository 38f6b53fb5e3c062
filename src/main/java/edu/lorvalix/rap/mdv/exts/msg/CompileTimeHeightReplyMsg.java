/*
 * Extends the time-list reply with access to the vertical-section waypoints carried in the same
 * message. Both constructors pass the stream or message straight to the parent.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CompileTimeHeightReplyMsg extends CompileTimeListReplyMsg
{
    public CompileTimeHeightReplyMsg(CSerializableInputStream stream)
        throws IOException
    {
        super(stream);
    }
    public CompileTimeHeightReplyMsg(DsMessage msg) throws IOException
    {
        super(msg);
    }
    
    public Vector getWayPoints()
        throws DsMsgNoPartException
    {
        // 50200 is the vertical-section waypoints part type
        if (!partExists(MdvMsg.READ_VSECT_WAYPTS_PART))
            throw new DsMsgNoPartException("MdvMsg.READ_VSECT_WAYPTS_PART");
        // Only the first waypoint part is used. It is put in a one-element Vector because
        // ReadVsectWayPtsPart is built from a Vector.
        Enumeration enumeration = getPartsByType(MdvMsg.READ_VSECT_WAYPTS_PART);
        Vector wayPtsVector = new Vector();
        wayPtsVector.add(enumeration.nextElement());
        ReadVsectWayPtsPart wayptsPart = new ReadVsectWayPtsPart(wayPtsVector);
        return wayptsPart.getWayPts();
    }
}
