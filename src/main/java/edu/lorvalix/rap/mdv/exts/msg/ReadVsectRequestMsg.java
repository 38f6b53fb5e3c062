package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
     Defines an MDV message to request a vertical section along a given 
     line.
**/
public class ReadVsectRequestMsg extends RequestMsg implements Serializable
{

    /**
         Construct ReadVsectRequestMsg object with the given input parameters.
         @param url The URL of the MDV file to use
         @param search_mode The type of search to use
         @param search_margin The time margin to be used in the search 
         @param search_time The time of data to search for 
         @param forecast_lead The lead time of data to search for 
         @param way_pts A Vector of way points describing the vsection.
    **/
    public ReadVsectRequestMsg(
        String url, 
        int search_mode, int search_margin, Date search_time, int forecast_lead,
        Vector way_pts)
    {
        // RequestMsg sets message type 10000 and the category. This class only picks subtype
        // 27120.
        super(MdvMsg.READ_VSECTION_SUBTYPE);

        //
        // add url part
        //
        UrlPart url_part = new UrlPart(url);
        // The constructor adds three parts in this order: URL, file search, way points. Parts from
        // the optional add methods below come after these three.
        addPart(url_part);

        //
        // add the file search part
        //
        FileSearchPart search_part =
            new FileSearchPart(search_mode, search_margin, search_time,
            forecast_lead);
        addPart(search_part);

        //
        // add the way_pts part
        //
        ReadVsectWayPtsPart way_pts_part =
          new ReadVsectWayPtsPart(way_pts);
        addPart(way_pts_part);

    }

    /**
         Construct ReadVsectRequestMsg object from a CSerializInputStream.

         @roseuml:associates CSerializableInputStream

         @param stream stream being read from.
         @exception java.io.IOException
    **/
    public ReadVsectRequestMsg(CSerializableInputStream stream)
                               throws IOException
    {
        super(stream);
    }


    /**
     * Each add method below wraps its arguments in one part and adds it to this message. None of
     * them checks the values or looks for an earlier part of the same type.
     */
    public void addReadFieldNumPart(int field_num)
    {
        ReadFieldNumPart field_num_part = new ReadFieldNumPart(field_num);
        addPart(field_num_part);
    }

    public void addReadFieldNamePart(String field_name)
    {
        ReadFieldNamePart field_name_part = new ReadFieldNamePart(field_name);
        addPart(field_name_part);
    }

    public void addReadChunkNumPart(int chunk_num)
    {
        ReadChunkNumPart chunk_num_part = new ReadChunkNumPart(chunk_num);
        addPart(chunk_num_part);
    }

    public void addReadHorizLimitsPart(
                float min_lat, float min_lon, float max_lat, float max_lon)
    {
        ReadHorizLimitsPart crop_part = new ReadHorizLimitsPart(
            min_lat, min_lon, max_lat, max_lon);
        addPart( crop_part);
    }

    public void addReadVlevelLimitsPart(float min_vlevel, float max_vlevel)
    {
        ReadVlevelLimitsPart crop_part = new ReadVlevelLimitsPart(
            min_vlevel, max_vlevel);
        addPart( crop_part);
    }

    public void addReadVlevelTypePart(int vlevelType)
    {
        ReadVlevelTypePart crop_part = new ReadVlevelTypePart(
            vlevelType);
        addPart( crop_part);
    }

    public void addReadPlaneNumLimitsPart(int min_plane_num, int max_plane_num)
    {
        ReadPlaneNumLimitsPart crop_part = new ReadPlaneNumLimitsPart(
            min_plane_num, max_plane_num);
        addPart( crop_part);
    }

    public void addReadCompositePart(int composite_type)
    {
        ReadCompositePart composite_part = new ReadCompositePart(composite_type);
        addPart(composite_part);
    }

    public void addReadEncodingPart(
             int encoding_type, int compression_type,
             int scaling_type, float scale, float bias)
    {
        ReadEncodingPart encoding_part =
            new ReadEncodingPart(encoding_type, compression_type,
                scaling_type, scale, bias);
        addPart(encoding_part);
    }

    public void addReadRemapPart(
             int proj_type, int nx, int ny,
             float minx, float miny,
             float dx, float dy,
             float origin_lat, float origin_lon,
             Vector proj_params)
    {
        ReadRemapPart remap_part =
            new ReadRemapPart(
                         proj_type, nx, ny, minx, miny,
                         dx, dy, origin_lat, origin_lon, proj_params);
        addPart(remap_part);
    }


    public void addReadFieldFileHeadersPart()
    {
        // Flag part: only its data type, 50195, is set. No fields are written into it.
        DsMsgPart file_hdrs_part = new DsMsgPart(MdvMsg.READ_FIELD_FILE_HEADERS_PART, 0);
        addPart(file_hdrs_part);
    }

    public void addReadAsSingleBufferPart()
    {
        // Flag part: only its data type, 50210, is set. No fields are written into it.
        DsMsgPart single_buffer_part = new DsMsgPart(MdvMsg.READ_AS_SINGLE_BUFFER_PART, 0);
        addPart(single_buffer_part);
    }

    public void addVsectNSamplesPart(int nSamples) {
      ReadVsectNSamplesPart nSamplesPart =
                new ReadVsectNSamplesPart(nSamples);
        addPart(nSamplesPart);
    }

    public void addVsectDisableInterpPart()
    {
        // Flag part: only its data type, 50203, is set. No fields are written into it.
        DsMsgPart disable_interp_part = new DsMsgPart(MdvMsg.READ_VSECT_DISABLE_INTERP_PART, 0);
        addPart(disable_interp_part);
    }

} // ReadVsectRequestMsg
