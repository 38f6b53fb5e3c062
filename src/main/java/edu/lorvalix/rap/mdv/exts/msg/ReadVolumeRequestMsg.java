package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Request message of type 27110. The constructor always adds the URL part and then the file search
 * part. Every add method below builds one more optional part and hands it to addPart.
 */
public class ReadVolumeRequestMsg
extends RequestMsg
implements Serializable
{
	
	/**
         * Generates a ReadVolumeRequestMsg using a URL and a set a search
         * objects.<BR><BR>
         *
         * This is the most common way to generate a ReadVolumeRequest.
         * The URL scheme needs to point to a dsServer that
         * supports processing this message.
         * <BR>
         *
         * <i>file://host:port/$(DATA_DIR)/path_to_data</i>
         * <BR>
         *
         * The search mode describes the way that the read routine determines
         * which file to read based on those remaining search parameters.
         * Search modes are described by constants in the RequestMsg class.
	 *
         * The search_margin specifies the number of seconds allowable
         * between the search_time and the actual time of the chosen
         * file.  Depending on the search mode, this value may or may not
         * be used.
         *
         * The search_time variable is a Java Date object specifying the
         * time for the desired data location.  The Date object may be
         * constructed directly via Java facility or through a DateTime object.
         * See documentation for java.util.Date and edu.lorvalix.rap.util.DateTime 
         * for more information.
         *
         * The forecast_lead parameter is a value in seconds specifying
         * the lead time of the forecast data to be read.  This value is
         * only used if the data location is under /forecast subdirectory.
         * If you don't know the lead time, a good rule of thumb is to set
         * the time to 0 which will cause the lowest forecast lead time
         * to be read.
         *
         * @param url URL to data, this URL should point to a dsServer
         * @param search_mode constant from RequestMsg specifying search mode
         * @param search_margin margin to search specified in seconds
         * @param search_time search time as a Date object
         * @param forecast_lead lead time for forecast data (0, 9000 etc.)
         *
         * @see java.util.Date
	 */
	
	public ReadVolumeRequestMsg(
		String url, int search_mode, int search_margin,
		Date search_time, int forecast_lead )
	{
		super( MdvMsg.READ_VOLUME_SUBTYPE );
        
        UrlPart url_part = new UrlPart( url );
		addPart( url_part );
        
        FileSearchPart search_part =
               new FileSearchPart( search_mode, search_margin,
                                   search_time, forecast_lead );
		addPart( search_part );
	}

	public ReadVolumeRequestMsg(CSerializableInputStream stream)
		throws IOException
	{
		super(stream);
	}

    /**
     * Add a decimation part to the dsServer request.  This part will
     * cause the data to decimated to the specified dimensions.
     *
     * @param pw Pixel width of decimated data
     * @param ph Pixel height of decimated data
     */
	
	public void addDecimatePart( int pw, int ph )
	{
		// A new part is built on every call, so each call adds its own part.
		DecimatePart dp = new DecimatePart( pw, ph );
		addPart( dp );
	}

    /**
     * Add a readFieldNum part.  This specifies that a single field is to
     * be read from the file.
     *
     * @param field_num Field number to read
     */
	public void addReadFieldNumPart( int field_num )
	{
		ReadFieldNumPart fp = new ReadFieldNumPart( field_num );
		addPart( fp );
	}
	
    /**
     * Add a readFieldName part.  This specifies the value to read one
     * field from the file.
     *
     * @param field_name Field name to read
     */
	
	public void addReadFieldNamePart( String field_name )
	{
		ReadFieldNamePart fnp = new ReadFieldNamePart( field_name );
		addPart( fnp );
	}
	
    /**
     * Add a readChunkNum part.  This specifies that the source file
     * is  multifile.  The field to be read will be contained
     * in the chunk with index specified.
     *
     * @param chunk_num Chunk index number
     */
	
	public void addReadChunkNumPart( int chunk_num )
	{
		ReadChunkNumPart fp = new ReadChunkNumPart( chunk_num );
		addPart( fp );
	}
	
    /**
     * Add a readHorizLimits part.  This allows the data to be cropped
     * to the specified limits.
     *
     * @param min_lat Minimum latitude
     * @param min_lon Minimum longitude
     * @param max_lat Maximum latitude
     * @param max_lon Maximum longitude
     */
	
	public void addReadHorizLimitsPart( float min_lat, float min_lon,
		float max_lat, float max_lon )
	{
		ReadHorizLimitsPart crop_part = new ReadHorizLimitsPart(
			min_lat, min_lon, max_lat, max_lon );
		addPart( crop_part );
	}

    /**
     * Add a readVlevelLimits part.  This allows the data to be cropped
     * to the specified Vlevel index limits.
     *
     * @param min_vlevel Minimum Vlevel (zDomain) value
     * @param max_vlevel Maximum Vlevel (zDomain) value
     */

	public void addReadVlevelLimitsPart( float min_vlevel, float max_vlevel )
	{
		// The minimum and maximum pass through unchanged; ReadVlevelLimitsPart does not enforce
		// their order.
		ReadVlevelLimitsPart crop_part = new ReadVlevelLimitsPart(
			min_vlevel, max_vlevel );
		addPart( crop_part );
	}

    /**
     * Add a readPlaneNumLimits part.  This allows the data to be cropped
     * to the specified planeNum index limits.
     *
     * @param min_plane_num Minimum planeNum
     * @param max_plane_num Maximum planeNum
     */

	public void addReadPlaneNumLimitsPart( int min_plane_num, int max_plane_num )
	{
		ReadPlaneNumLimitsPart crop_part = new ReadPlaneNumLimitsPart(
			min_plane_num, max_plane_num );
		addPart( crop_part );
	}

	/**
	 * Adds a part of type 50940 whose only payload is the vlevel type int given here.
	 */
	public void addReadVlevelTypePart( int vlevelType )
	{
		ReadVlevelTypePart crop_part = new ReadVlevelTypePart( vlevelType );
		addPart( crop_part );
	}
	
    /**
     * Add a readComposite part.  This specifies the algorithm that should
     * be used to collapse the planes in the MDV volume.  The available
     * options are specified in the MdvMsg class.
     *
     * @param composite_type Composite collapse method desired
     */

	public void addReadCompositePart( int composite_type )
	{
		ReadCompositePart composite_part = new ReadCompositePart(
			composite_type );
		addPart( composite_part );
	}
	
    /**
     * Add a readEncoding part.  This specifies the data header encoding
     * that is desired for the returning data.  The options for this entry
     * are described in the MdvMsg class.
     *
     * @param encoding Encoding desired for data fields
     * @param compression Compression desired for data fields
     * @param scaling Scaling strategy for scaling desired / fixed scaling
     * @param scale Value of scale desired if scaling is FIXED
     * @param bias Value of bias desired if scaling is FIXED
     */
	public void addReadEncodingPart( int encoding, int compression,
		int scaling, float scale, float bias )
	{
		ReadEncodingPart encoding_part = new ReadEncodingPart( encoding, 
			compression, scaling, scale, bias );
		addPart( encoding_part );
	}
	
    /**
     * Add a readRemap part.  This specifies that the data is to be
     * remapped to new projection definition.
     */

	public void addReadRemapPart( int proj_type, int nx, int ny,
		float minx, float miny, float dx, float dy, float origin_lat,
		float origin_lon, Vector proj_params )
	{
		// proj_params is kept by reference. Only its first ten values are sent, so it must hold
		// Float elements; missing slots go out as 0.0f.
		ReadRemapPart remap_part = new ReadRemapPart( proj_type,
			nx, ny, minx, miny, dx, dy, origin_lat, origin_lon, proj_params );
		addPart( remap_part );
	}
	
    /**
     * Add a readFieldFileHeaders part.  This specifies that the headers
     * that specify how, where and what kind of data is desired should be
     * returned.  This message part returns a description of how the fields
     * should be decoded.  Use this part together with a readSingleBuffer
     * part to get data in a single block.
     */

	public void addReadFieldFileHeadersPart()
	{
		// A bare part of type 50195: nothing is written into its payload, so the type code alone
		// carries the request.
		DsMsgPart file_hdrs_part = new DsMsgPart( MdvMsg.READ_FIELD_FILE_HEADERS_PART, 0 );
		addPart( file_hdrs_part );
	}
	
    /**
     * Add a readSingleBuffer part.  This specifies whether an MDV file
     * to be returned should be returned as a multi-part or single buffer.
     * Use this part to perform data retrieval using only a single buffer
     * return mode.  When this part is specified a readFieldFileHeaders
     * part should be traveling with it.
     */

	public void addReadAsSingleBufferPart()
	{
		// Like the headers part, this is a bare part of type 50210 with no payload of its own.
		DsMsgPart single_buffer_part = new DsMsgPart( MdvMsg.READ_AS_SINGLE_BUFFER_PART, 0 );
		addPart( single_buffer_part );
	}

}
