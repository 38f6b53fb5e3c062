package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Time-list request that adds vertical-section waypoints. It reuses the parent's URL, time-list
 * options and client parts, but marks the body as sub type 27160 instead of 27150.
 */
public class CompileTimeHeightRequestMsg extends CompileTimeListRequestMsg
{
    /**
     * Rebuilds a received request. All parts are parsed by the superclass, so the waypoint part is
     * not checked here.
     */
    public CompileTimeHeightRequestMsg(CSerializableInputStream inputStream) throws IOException
    {
        super(inputStream);
    }
    
    /**
     * A null wayPoints array throws NullPointerException in Arrays.asList. An empty array still
     * adds a waypoint part, holding an empty vector.
     */
    public CompileTimeHeightRequestMsg(String url, int time_list_mode, Date start_time, Date end_time, Date gen_time,
                                       VsectWayPt[] wayPoints)
    {
        // call the super class's constuctor, which will set the body type to 27150
        // and contruct a body from the url, time list, and client user parts

        super(url, time_list_mode, start_time, end_time, gen_time);
        
        // reset the body type to 27160 for a height request
        
        setSubType(MdvMsg.COMPILE_TIME_HEIGHT_SUBTYPE);
        
        // create a ReadVsectWayPtsPart with the given VsectWayPts and add it

        Vector wayPtsVector = new Vector(Arrays.asList(wayPoints));
        // The vector keeps the array order, so the waypoints stay in path order. This part follows
        // the parent's URL, options and client parts.
        ReadVsectWayPtsPart wayPtsPart = new ReadVsectWayPtsPart(wayPtsVector);
        addPart(wayPtsPart);
    }
    
    /**
     * Add a read composite part to the RequestMsg.
     *
     * @param composite_type  user composite field
     * @see ReadCompositePart
     */
    public void addReadCompositePart(int composite_type)
    {
        // Each add method appends one more part. Parts already added are never replaced or merged.
        ReadCompositePart composite_part = new ReadCompositePart(composite_type);
	
        // add the part to the RequestMsg
	
        addPart(composite_part);
    }
    
    
    /**
     * Add a read encoding part to the RequestMsg.
     *
     * @param encoding_type  output field encoding type
     * @param compression_type  output field compression type
     * @param scaling_type  output field scaling type
     * @param scale  output field scale
     * @param bias  output field bias
     * @see ReadEncodingPart
     */
    public void addReadEncodingPart(int encoding_type, int compression_type,
										  int scaling_type, float scale, float bias)
    {
        ReadEncodingPart encoding_part =
            new ReadEncodingPart(encoding_type, compression_type,
                                  scaling_type, scale, bias);
	
        // add the part to the RequestMsg
	
        addPart(encoding_part);
    }


    /**
     * Add a read field number part to the RequestMsg.
     *
     * @param field_num  user requested field number
     * @see ReadFieldNumPart
     */
    public void addReadFieldNumPart(int field_num)
    {
        ReadFieldNumPart field_num_part = new ReadFieldNumPart(field_num);
	
        // add the part to the RequestMsg
	
        addPart(field_num_part);
    }
    
    /**
     * Add a read field name part to the RequestMsg.
     *
     * @param field_name  user requested field name
     * @see ReadFieldNamePart
     */
    public void addReadFieldNamePart(String field_name)
    {
        ReadFieldNamePart field_name_part = new ReadFieldNamePart(field_name);
    
        // add the part to the RequestMsg
    
        addPart(field_name_part);
    }


    /**
     * Add a read plane number limits part to the RequestMsg.
     *
     * @param min_plane_num  user minimum plane number for crop limits
     * @param max_plane_num  user maximum plane number for crop limits
     * @see ReadPlaneNumLimitsPart
     */
    public void addReadPlaneNumLimitsPart(int min_plane_num, int max_plane_num)
    {
        ReadPlaneNumLimitsPart crop_part =
            new ReadPlaneNumLimitsPart(min_plane_num, max_plane_num);
	
        // add the part to the RequestMsg
	
        addPart(crop_part);
    }

    // Adds an empty DsMsgPart with the type that indicates that the data should be read
    // and returned as a single buffer instead of one buffer per plane.

    public void addReadAsSingleBufferPart()
    {
        // A zero-length part of type 50210 carries no payload. Only its presence asks for the
        // planes as one buffer.
        DsMsgPart single_buffer_part = new DsMsgPart(MdvMsg.READ_AS_SINGLE_BUFFER_PART, 0);
        addPart(single_buffer_part);
    }

    /**
     * Add a read vlevel type part to the RequestMsg.
     *
     * @param vlevelType  user requested vlevel type
     * @see ReadVlevelTypePart
     */
    public void addReadVlevelTypePart(int vlevelType)
    {
        // Same pattern as the other add methods. The vlevel type is stored in the part as given,
        // with no range check.
        ReadVlevelTypePart crop_part =
            new ReadVlevelTypePart(vlevelType);
	
        // add the part to the RequestMsg
	
        addPart(crop_part);
    }

    /**
     * Add a read vlevel limits part to the RequestMsg.
     *
     * @param min_vlevel  user minimum vlevel for crop limits
     * @param max_vlevel  user maximum vlevel for crop limits
     * @see ReadVlevelLimitsPart
     */
    public void addReadVlevelLimitsPart(float min_vlevel, float max_vlevel)
    {
        ReadVlevelLimitsPart crop_part =
            new ReadVlevelLimitsPart(min_vlevel, max_vlevel);
	
        // add the part to the RequestMsg
	
        addPart(crop_part);
    }

    /**
     * Add an empty VsectDisableInterpPart (type 50203) to the RequestMsg.
     */
    public void addVsectDisableInterpPart()
    {
        // Like the single-buffer flag, this part of type 50203 has no payload. Its presence alone
        // disables interpolation.
        DsMsgPart disable_interp_part = new DsMsgPart(MdvMsg.READ_VSECT_DISABLE_INTERP_PART, 0);
        addPart(disable_interp_part);
    }
}
