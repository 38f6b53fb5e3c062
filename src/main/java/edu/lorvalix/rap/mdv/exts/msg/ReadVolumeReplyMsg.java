package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ReadVolumeReplyMsg
extends ReplyMsg
implements Serializable
{
	public ReadVolumeReplyMsg(CSerializableInputStream stream)
		throws IOException
	{
		super(stream);
	}

	public ReadVolumeReplyMsg(DsMessage msg)
		throws IOException
	{
		super(msg);
	}

    /**
     * Obtain a List of all field file header parts.
     *
     * @return List  List of field header file field parts.
     */
	
	public List<FieldHeaderFileFieldPart> getFieldFileHeaders()
	{
		// Returns an empty list when the reply has no parts of type 50512. The order follows
		// getPartsByType.
		List<FieldHeaderFileFieldPart> results = new ArrayList<>();
		DsMsgPart msg_part;
		FieldHeaderFileFieldPart part;

		for(Enumeration part_enum = getPartsByType(MdvMsg.FIELD_HEADER_FILE_FIELD_PART);
			part_enum.hasMoreElements(); )
		{
			msg_part = (DsMsgPart)part_enum.nextElement();
			part = new FieldHeaderFileFieldPart(msg_part);
			results.add( part );
		}

		return results;

	}
	
    /**
     * Obtain a List of all vlevel file header parts.
     *
     * @return List  List of vlevel header file field parts.
     */
	
	public List<VlevelHeaderFileFieldPart> getVlevelFileHeaders()
	{
		// Same as above for type 50522, with each part wrapped as a VlevelHeaderFileFieldPart.
		List<VlevelHeaderFileFieldPart> results = new ArrayList<>();
		DsMsgPart msg_part;
		VlevelHeaderFileFieldPart part;

		for(Enumeration part_enum = getPartsByType(MdvMsg.VLEVEL_HEADER_FILE_FIELD_PART);
			part_enum.hasMoreElements(); )
		{
			msg_part = (DsMsgPart)part_enum.nextElement();
			part = new VlevelHeaderFileFieldPart(msg_part);
			results.add( part );
		}

		return results;
	}

}
