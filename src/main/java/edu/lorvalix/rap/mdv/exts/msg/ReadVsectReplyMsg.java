package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Reply to a vertical section read. getVsect rebuilds an MdvVsect from the header, waypoint,
 * sample point, segment and field parts.
 */
public class ReadVsectReplyMsg
extends ReplyMsg
implements Serializable
{
	public ReadVsectReplyMsg(CSerializableInputStream stream)
		throws IOException
	{
		super(stream);
	}

	public ReadVsectReplyMsg(DsMessage msg)
		throws IOException
	{
		super(msg);
	}
	
    /**
     * Get the MDV data as a single Java
     * structure.
     * <BR>
     *
     * This allows the API user to read the data as a single memory
     * allocation.
     *
     * @return Mdv An edu.lorvalix.rap.mdv.core.Mdv representing the returned data.
     * @exception MdvMsgMultipartException if no single buffer part is present
     *
     * @see edu.lorvalix.rap.mdv.core.Mdv
     */
	@Override
	public Mdv getDataMultipart() throws MdvMsgMultipartException
	{
		// Only the first part of type 50910 is used; any further ones are ignored.
		if ( partExists ( MdvMsg.SINGLE_BUFFER_PART ) )
		{
			Enumeration buffer_part_enum =
				getPartsByType( MdvMsg.SINGLE_BUFFER_PART );
			VSectSingleBufferPart buffer_part = new VSectSingleBufferPart(
				(DsMsgPart) buffer_part_enum.nextElement( ) );
			return buffer_part.getMdvData( );
		}
		throw new MdvMsgMultipartException(
			"ReadVsectReplyMsg::getDataMultipart():" +
			" requires a SINGLE_BUFFER_PART only!");
	}
	
    /**
     * Get the MDV data as an MdvVsect fully parsed into component
     * Java structures.
     * <BR>
     *
     * The MdvVsect class provides facilities for extracting the data in a
     * format usually more suitable to interactive use.
     *
     * @return MdvVsect An edu.lorvalix.rap.mdv.core.MdvVsect representing the returned data.
     *
     * @see edu.lorvalix.rap.mdv.core.MdvVsect
     */
	
	public MdvVsect getVsect() throws DsMsgNoPartException
	{
		// All eight part types must be present before anything is parsed. The exception names the
		// first missing one, in the order checked here.
		if ( !partExists( MdvMsg.MASTER_HEADER_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.MASTER_HEADER_PART" );
		if ( !partExists( MdvMsg.FIELD_HEADER_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.FIELD_HEADER_PART" );
		if ( !partExists( MdvMsg.VLEVEL_HEADER_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.VLEVEL_HEADER_PART" );
		if ( !partExists( MdvMsg.FIELD_DATA_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.FIELD_DATA_PART" );
		if ( !partExists( MdvMsg.PATH_IN_USE_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.PATH_IN_USE_PART" );
		if ( !partExists( MdvMsg.READ_VSECT_WAYPTS_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.READ_VSECT_WAYPTS_PART" );
		if ( !partExists( MdvMsg.VSECT_SAMPLE_PTS_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.VSECT_SAMPLE_PTS_PART" );
		if ( !partExists( MdvMsg.VSECT_SEGMENTS_PART ) )
		    throw new DsMsgNoPartException( "MdvMsg.VSECT_SEGMENTS_PART" );

		Enumeration enumeration = null;

		// For the master header, waypoints, sample points and segments, only the first part of
		// each type is used.
		enumeration = getPartsByType( MdvMsg.MASTER_HEADER_PART );
		MasterHeaderPart masterHeaderPart = new MasterHeaderPart(
			(DsMsgPart) enumeration.nextElement( ) );

		enumeration = getPartsByType( MdvMsg.READ_VSECT_WAYPTS_PART );
		ReadVsectWayPtsPart wayPtsPart = new ReadVsectWayPtsPart(
			(DsMsgPart) enumeration.nextElement( ) );

		enumeration = getPartsByType( MdvMsg.VSECT_SAMPLE_PTS_PART );
		VsectSamplePtsPart samplePtsPart = new VsectSamplePtsPart(
			(DsMsgPart) enumeration.nextElement( ) );

		enumeration = getPartsByType( MdvMsg.VSECT_SEGMENTS_PART );
		VsectSegmentsPart segmentsPart = new VsectSegmentsPart(
			(DsMsgPart) enumeration.nextElement( ) );

		// The spacing comes from the sample points part and the total length from the segments
		// part.
		float deltaX = samplePtsPart.getDeltaX( );
		float totalLength = segmentsPart.getTotalLength( );

		Vector wayPts = wayPtsPart.getWayPts( );
		Vector samplePts = samplePtsPart.getSamplePts( );
		Vector segments = segmentsPart.getSegments( );

		MasterHdr masterHdr = masterHeaderPart.getMasterHeader( );

		// Create the vsect.
		MdvVsect sect = new MdvVsect(masterHdr, wayPts, samplePts, 
			segments, deltaX, totalLength );

		// Field headers, vlevel headers and data parts are matched by position, so the n-th of
		// each makes the n-th field.
		enumeration = getPartsByType( MdvMsg.FIELD_HEADER_PART );
		Enumeration dataEnum = getPartsByType( MdvMsg.FIELD_DATA_PART );
		Enumeration vlevelEnum = getPartsByType( MdvMsg.VLEVEL_HEADER_PART );

		try
		{
			// With 3 field headers and vlevel headers but only 2 data parts, two fields are added.
			// The third header is read and then discarded when the data list runs out.
			while ( true )
			{
				FieldHeaderPart fieldHeaderPart =
					new FieldHeaderPart (
						(DsMsgPart) enumeration.nextElement( ) );
				FieldHdr fieldHdr = fieldHeaderPart.getFieldHeader( );

				VlevelHeaderPart vlevelHdrPart =
					new VlevelHeaderPart (
						(DsMsgPart)vlevelEnum.nextElement( ) );
				VlevelHdr vlevelHdr = vlevelHdrPart.getVlevelHdr( );

				FieldDataPart fieldDataPart = new FieldDataPart (
					(DsMsgPart) dataEnum.nextElement( ), fieldHdr );
				fieldDataPart.getFieldData( );

				Field field = new Field(fieldHdr, vlevelHdr,
					fieldDataPart.getFieldData( ));
				sect.addField( field );
			}
		}
		catch (NoSuchElementException e)
		{
			// Stop once any of the header/vlevel/data part lists runs out.
		}

		return ( sect );
	}
}
