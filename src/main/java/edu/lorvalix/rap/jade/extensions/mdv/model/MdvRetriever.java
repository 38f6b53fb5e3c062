package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.GeoRetriever;

/**
 * An interface defining attribute names and constants relevant to
 * Retrievers of MDV data.
 *
 */
public interface MdvRetriever
                 extends GeoRetriever
{       
    /**
     * This is the attribute used to store the xsect_path spec
     * in the retriever's response.
     */
    public static final String XSECT_PATH = "XSECT_PATH";
	
    /**
     * This is the attribute used to store the bounding_box spec
     * in the retriever's response.
     */
    public static final String BOUNDING_BOX = "BOUNDING_BOX";
	
    /**
     * A switch for the mdv server to clip data to current zoom
     * level.
     */
    public static final String CLIP_DATA_TO_ZOOM = "CLIP_DATA_TO_ZOOM";

    /**
     * A switch for the mdv server to decimate data in one of the
     * orthohonal dimensions (i.e. horizontal or vertical) before
     * sending along into the endpoint.
     */
    public static final String DECIMATION_DIMENSION =
        "DECIMATION_DIMENSION";
	
    /**
     * The name of the attribute used for the encoding type used to
     * send the data back down to the client.
     * @see #ENC_TYPE_LABELS
     */
    public static final String ENCODING_TYPE_ATTRIB = "encodingType";
	
    /**
     * The name of the attribute used for the compression  used to
     * send the data back down to the client.
     * @see #COMPR_TYPE_LABELS
     */
    public static final String COMPRESSION_TYPE_ATTRIB =
	"compressionType";
    
    /**
     * String labels associated with the encoding types.
     * @see #ENC_TYPES
     */
    public static final String[] ENC_TYPE_LABELS = { "byte",
                                                     "short",
                                                     "float" };
    /**
     * Encoding types supported by this implementation.
     * @see #ENC_TYPE_LABELS
     */
    public static final int[] ENC_TYPES = { 1,
                                            2,
                                            5 };
	
    /**
     * String labels associated with the compression types.
     * @see #COMPR_TYPES
     */
    public static final String[] COMPR_TYPE_LABELS = { "none",
                                                       "RLE",
                                                       "gzip",
                                                       "gzip_vol" };
	
    /**
     * Compression types supported by this implementation.
     * @see #COMPR_TYPE_LABELS
     */
    public static final int[] COMPR_TYPES = {
        0, 1,
        5, 6 };
	
    /**
     * The default encoding type.
     * @see #ENC_TYPE_LABELS
     */
    public static final int DEFAULT_ENCODING_TYPE = 1;
	
    /**
     * The default compression type.
     * @see #COMPR_TYPE_LABELS
     */
    public static final int DEFAULT_COMPRESSION_TYPE =
        5;

}
