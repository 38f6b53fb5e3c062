/*
 * Reads, holds, prints and writes a gridded data file made of one master header, per-field
 * headers, optional per-field vertical level headers, chunk headers, then field data and chunk
 * data, in that order. Reading parses the headers first, because the counts in the master header
 * say how many field, vertical level and chunk headers follow. Each field's data is then decoded
 * by a class chosen from its encoding type. Writing emits the same layout from the held objects.
 * The master header's field and chunk counts are kept in step by addField and addChunk, and
 * updateDataOffsets recomputes where each field's data will sit.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

public class Mdv implements CSerializable, Serializable {

    private static final Logger _log = Logger.getLogger(Mdv.class.getName());

    public static final int REVISION_NUMBER = 1;
    /**
     * Identifier values for the four header kinds; this class passes them on and does not check
     * them itself.
     */
    public static final int MASTER_HEAD_MAGIC_COOKIE = 14142;
    public static final int FIELD_HEAD_MAGIC_COOKIE = 14143;
    public static final int VLEVEL_HEAD_MAGIC_COOKIE = 14144;
    public static final int CHUNK_HEAD_MAGIC_COOKIE = 14145;
 
    public static final int ENCODE_KEY = 255;

    /**
     * Collection types.
     */
    public static final int DATA_MEASURED = 0;
    public static final int DATA_EXTRAPOLATED = 1;
    public static final int DATA_FORECAST = 2;
    public static final int DATA_SYNTHESIS = 3;
    public static final int DATA_MIXED =4;

    /**
     * Orientation types.
     */
    public static final int ORIENT_OTHER = 0;
    public static final int ORIENT_SN_WE = 1;
    public static final int ORIENT_NS_WE = 2;
    public static final int ORIENT_SN_EW = 3;
    public static final int ORIENT_NS_EW = 4;
 
    /**
     * Projection types.
     */
    public static final int PROJ_NATIVE = -1;
    public static final int PROJ_LATLON = 0;
    public static final int PROJ_ARTCC = 1;
    public static final int PROJ_DO_NOT_USE = 2;
    public static final int PROJ_LAMBERT_CONF = 3;
    public static final int PROJ_MERCATOR = 4;
    public static final int PROJ_POLAR_STEREO = 5;
    public static final int PROJ_POLAR_ST_ELLIP = 6;
    public static final int PROJ_CYL_EQUIDIST = 7;
    public static final int PROJ_FLAT = 8;
    public static final int PROJ_POLAR_RADAR = 9;
    public static final int PROJ_RADIAL = 10;
    public static final int PROJ_VSECTION = 11;
    public static final int PROJ_OBLIQUE_STEREO = 12;
    public static final int PROJ_RHI_RADAR = 13;
    public static final int PROJ_TIME_HEIGHT = 14;
    public static final int PROJ_TRANS_MERCATOR = 15;
    public static final int PROJ_ALBERS = 16;
    public static final int PROJ_LAMBERT_AZIM = 17;
    public static final int PROJ_VERT_PERSP = 18;
    public static final int PROJ_UNKNOWN = 99;
    
    /**
     * Dimension orders.
     */
    public static final int ORDER_XYZ = 0;
    public static final int ORDER_YXZ = 1;
    public static final int ORDER_XZY = 2;
    public static final int ORDER_YZX = 3;
    public static final int ORDER_ZXY = 4;
    public static final int ORDER_ZYX = 5;

    /**
     * Vertical levels.
     */
    public static final int VERT_TYPE_UNKNOWN = 0;
    public static final int VERT_TYPE_SURFACE = 1;
    public static final int VERT_TYPE_SIGMA_P = 2;
    public static final int VERT_TYPE_PRESSURE = 3;
    public static final int VERT_TYPE_Z = 4;
    public static final int VERT_TYPE_SIGMA_Z = 5;
    public static final int VERT_TYPE_ETA = 6;
    public static final int VERT_TYPE_THETA = 7;
    public static final int VERT_TYPE_MIXED = 8;
    public static final int VERT_TYPE_ELEV = 9;
    public static final int VERT_TYPE_COMPOSITE = 10;
    public static final int VERT_TYPE_CROSS_SEC = 11;
    public static final int VERT_TYPE_SATELLITE_IMAGE = 12;
    public static final int VERT_TYPE_VARIABLE_ELEV = 13;
    public static final int VERT_FIELDS_VARIABLE_ELEV = 14;
    public static final int VERT_FLIGHT_LEVEL = 15;
    public static final int VERT_TYPE_EARTH_IMAGE = 16;
    public static final int VERT_TYPE_AZ = 17;
    public static final int VERT_TYPE_TOPS = 18;
    public static final int VERT_TYPE_AGL = 19;

    /*
     * Encoding.
     */
    public static final int MDV_NATIVE = 0;
    public static final int MDV_INT8 = 1;
    public static final int MDV_INT16 = 2;
    public static final int MDV_INT32 = 3;
    public static final int MDV_INT64 = 4;
    public static final int MDV_FLOAT32 = 5;
    public static final int MDV_FLOAT64 = 6;
    public static final int MDV_RGBA = 7;
    /**
     * On read, a field with this encoding is relabelled as INT8 with RLE compression before its
     * data object is built.
     */
    public static final int MDV_PLANE_RLE8 = 10;
    public static final int MDV_ROW_RLE8 = 11;

    /*
     * Composite flag.
     */
    public static final int COMPOSITE_NONE = 0;
    public static final int COMPOSITE_MAX = 1;

    /*
     * Chunk ids.
     */
    public static final int CHUNK_DOBSON_VOL_PARAMS = 0;
    public static final int CHUNK_DOBSON_ELEVATIONS = 1;
    public static final int CHUNK_NOWCAST_DATA_TIMES = 2;
    public static final int CHUNK_DSRADAR_PARAMS = 3;
    public static final int CHUNK_DSRADAR_ELEVATIONS = 4;
    public static final int CHUNK_VARIABLE_ELEV = 5;
    public static final int CHUNK_SOUNDING_DATA = 6;
    public static final int CHUNK_DSRADAR_AZIMUTHS = 7;
    public static final int CHUNK_TEXT_DATA = 8;
    /**
     * These three ids, with the two Dobson ids, are the only chunk ids readCSerial parses into
     * dedicated chunk classes; all other ids become a plain Chunk.
     */
    public static final int CHUNK_VERT_XSECT_WAYPTS = 50200;
    public static final int CHUNK_VERT_XSECT_SAMPLE_PTS = 50700;
    public static final int CHUNK_VERT_XSECT_SEGMENTS = 50710;

    /*
     * Compression type.
     */
    public static final int MDV_COMPRESSION_NONE = 0;
    public static final int MDV_COMPRESSION_RLE = 1;
    public static final int MDV_COMPRESSION_LZO = 2;
    public static final int MDV_COMPRESSION_ZLIB = 3;
    public static final int MDV_COMPRESSION_BZIP = 4;
    public static final int MDV_COMPRESSION_GZIP = 5;
    public static final int MDV_COMPRESSION_GZIP_VOL = 6;

    /**
     * Transform types.
     */
    public static final int MDV_TRANSFORM_NONE = 0;
    public static final int MDV_TRANSFORM_LOG = 1;

    /**
     * Scaling types.
     */
    public static final int MDV_SCALING_NONE = 0;
    public static final int MDV_SCALING_ROUNDED = 1;
    public static final int MDV_SCALING_INTEGRAL = 2;
    public static final int MDV_SCALING_DYNAMIC = 3;
    public static final int MDV_SCALING_SPECIFIED = 4;


    /**
     * Null after the no-argument constructor; every method that reads it checks for null first,
     * except the single-field constructor, which assigns it itself.
     */
    private MasterHdr _masterHdr = null;
    /**
     * Kept in file order; index i here matches the i-th field header and the i-th vertical level
     * header on disk.
     */
    private Vector<Field> _fields;
    private Vector<Chunk> _chunks;

    /**
     * A separate header slot that callers set and read back; no reading, printing or writing code
     * in this class uses it.
     */
    private MasterHdr _masterHdrFile = null;


    /**
     * Starts with empty lists so addField, addChunk and the printing and writing loops work before
     * any data is read.
     */
    public Mdv() {

        _masterHdr = null;
        _fields = new Vector<>();
        _chunks = new Vector<>();

    }

    /**
     * Counts are reset to zero so that later addField and addChunk calls, which each add one,
     * leave them equal to the list sizes.
     */
    public Mdv(MasterHdr master_hdr) {
        this();
        _masterHdr = master_hdr;
        _masterHdr.setNFields(0);
        _masterHdr.setNChunks(0);
    }

    public Mdv(CSerializableInputStream stream) throws IOException {
        this();
        readCSerial(stream);
    }

    /**
     * Builds an object holding only field field_num, reading the stream forward once and skipping
     * the headers and data of other fields. The stream must be at the start of the master header,
     * and field_num is treated as zero-based.
     */
    public Mdv(CSerializableInputStream stream, int field_num) throws IOException {

        int n_fields = 0;
        int n_chunks = 0;
        boolean vlevel_included = false;

        // Running count of bytes consumed, used to work out how far to skip before the chosen
        // field's data.
        int file_position = 0;

        // Header sizes in bytes: master 1024, field 416, vlevel 1024, chunk 512.
        _masterHdr = new MasterHdr(stream);
        file_position += MasterHdr.NUM_BYTES;

        n_fields = _masterHdr.getNFields();
        n_chunks = _masterHdr.getNChunks();
        vlevel_included = _masterHdr.isVlevelIncluded();

        //
        // Skip to field...
        //
        stream.skip(field_num * FieldHdr.NUM_BYTES);
        FieldHdr field_hdr = new FieldHdr(stream);
        stream.skip((n_fields - field_num - 1) * FieldHdr.NUM_BYTES);
        // Counts all field headers, read or skipped, since the stream has now passed them all.
        file_position += (n_fields * FieldHdr.NUM_BYTES);

        //
        // Vertical level header.
        //
        VlevelHdr vlevel_hdr = null;
        if (vlevel_included) {
            // Vertical level headers follow the same one-per-field layout, so the same skip, read,
            // skip pattern applies.
            stream.skip(field_num * VlevelHdr.NUM_BYTES);
            vlevel_hdr = new VlevelHdr(stream);
            stream.skip((n_fields - field_num - 1) * VlevelHdr.NUM_BYTES);
            file_position += (n_fields * VlevelHdr.NUM_BYTES);
        }

        //
        // Skip to the beginning of the data...
        //
        stream.skip(n_chunks * ChunkHdr.NUM_BYTES);
        file_position += (n_chunks * ChunkHdr.NUM_BYTES);
        
        // The data offset points just past the 4-byte record marker that precedes each field's
        // data, so the skip stops 4 bytes short and readInt consumes the marker. Using the sizes
        // in the comment above, with 3 fields, no vlevel and no chunks, position is 1024 + 3 * 416
        // = 2272; a first field at offset 2276 gives a skip of 0.
        int skip_bytes = field_hdr.getDataOffset() - file_position - 4;
        stream.skip(skip_bytes);

        FieldData data = null;
        stream.readInt();

        // The encoding type picks the decoder; any type not listed, such as INT32 or FLOAT64, ends
        // the read with an IOException.
        switch (field_hdr.getEncodingType()) {
        case MDV_INT8:
            data = new Int8Data(stream, field_hdr);
            break;
        case MDV_INT16:
            data = new Int16Data(stream, field_hdr);
            break;
        case MDV_FLOAT32:
            data = new Float32Data(stream, field_hdr);
            break;
        case MDV_RGBA:
            data = new Float32Data(stream, field_hdr);
            break;
        case MDV_PLANE_RLE8:
            // The header is changed before Int8Data is built, so the decoder sees INT8 with RLE
            // compression rather than the plane-RLE code.
            field_hdr.setEncodingType(MDV_INT8);
            field_hdr.setCompressionType(MDV_COMPRESSION_RLE);
            data = new Int8Data(stream, field_hdr);
            break;
        default:
            throw new IOException("Invalid encoding type " + field_hdr.getEncodingType() +
                                  " found in data stream");
        }
        // Consumes the trailing record marker after the data; unlike readCSerial, an end-of-file
        // here is not caught and propagates.
        stream.readInt();

        //
        // Now fill in the "new" Mdv object with the header and the selected fields
        //
        _masterHdr.setNFields(1);
        _masterHdr.setNChunks(0);
        if (vlevel_included) {
            // The new offset assumes the field's data follows the master header, one field header
            // and, if present, one vertical level header, plus no chunks; with the sizes noted
            // above that is 1024 + 416 + 1024 = 2464, or 1024 + 416 = 1440 without vlevel.
            field_hdr.setDataOffset(2464);
        } else {
            field_hdr.setDataOffset(1440);
        }

        _fields = new Vector<>();
        _fields.addElement(new Field(field_hdr, vlevel_hdr, data));
        _chunks = new Vector<>();

    }

    /**
     * Parses a whole file from the stream's current position, replacing any master header, fields
     * and chunks already held. All headers are read before any data because the layout places
     * every header ahead of the data blocks.
     */
    @Override
    public void readCSerial(CSerializableInputStream stream) throws IOException {

        //
        // Master header.
        //
        _masterHdr = new MasterHdr(stream);
        int n_fields = _masterHdr.getNFields();
        int n_chunks = _masterHdr.getNChunks();
        boolean vlevel_included = _masterHdr.isVlevelIncluded();

        //
        // Field header.
        //
        Vector field_hdrs = new Vector();
        // A field count of zero or less reads no field headers and, later, no field data.
        for (int i = 0; i < n_fields; i++) {
            FieldHdr field_hdr = new FieldHdr(stream);
            field_hdrs.addElement(field_hdr);
        }

        //
        // Vertical level header.
        //
        Vector vlevel_hdrs = new Vector();
        // When the master header has no vertical level flag, the list stays empty and each Field
        // gets a null vertical level header.
        if (vlevel_included) {
            for (int i = 0; i < n_fields; i++) {
                VlevelHdr vlevel_hdr = new VlevelHdr(stream);
                vlevel_hdrs.addElement(vlevel_hdr);
            }
        }

        //
        // Chunk header.
        //
        Vector chunk_hdrs = new Vector();
        // Chunk headers are read now but their data is read only after all field data, matching
        // the write order.
        for (int i = 0; i < n_chunks; i++) {
            ChunkHdr chunk_hdr = new ChunkHdr(stream);
            chunk_hdrs.addElement(chunk_hdr);
        }

        //
        // Field data.
        //
        _fields = new Vector<>();
        for (int i = 0; i < n_fields; i++) {

            FieldHdr field_hdr = (FieldHdr) field_hdrs.elementAt(i);

            VlevelHdr vlevel_hdr = null;
            if (vlevel_included) {
                vlevel_hdr = (VlevelHdr) vlevel_hdrs.elementAt(i);
            }

            FieldData data;

            // Discards the leading 4-byte record marker before each field's data.
            stream.readInt();

            // Same encoding dispatch as the single-field constructor; an unlisted encoding aborts
            // the whole read with an IOException.
            switch (field_hdr.getEncodingType()) {
            case MDV_INT8:
                data = new Int8Data(stream, field_hdr);
                break;
            case MDV_INT16:
                data = new Int16Data(stream, field_hdr);
                break;
            case MDV_FLOAT32:
                data = new Float32Data(stream, field_hdr);
                break;
            case MDV_RGBA:
                data = new Float32Data(stream, field_hdr);
                break;
            case MDV_PLANE_RLE8:
                field_hdr.setEncodingType(MDV_INT8);
                field_hdr.setCompressionType(MDV_COMPRESSION_RLE);
                data = new Int8Data(stream, field_hdr);
                break;
            default:
                throw new IOException("Invalid encoding type " + field_hdr.getEncodingType() +
                                      " found in data stream");
            }

            // A trailing marker may be absent at the very end of the stream, so EOFException here
            // is logged at finer level and reading continues; any other IOException still
            // propagates.
            try {
                stream.readInt();
            } catch (EOFException exc) {
                // This is ok, it means there is no FORTRAN record at end of file
                _log.finer("Mdv.readCSerial: no FORTRAN record at end of file.");
            }

                _fields.addElement(new Field(field_hdr, vlevel_hdr, data));
        }


        //
        // Chunk headers, etc.
        //
        _chunks = new Vector<>();
        for (int i = 0; i < n_chunks; i++) {

            ChunkHdr chunk_hdr = (ChunkHdr) chunk_hdrs.elementAt(i);

            // Chunk data is consumed in chunk header order; each constructor reads its own bytes
            // from the stream using the header it is given.
            switch (chunk_hdr.getChunkId()) {

                case CHUNK_DOBSON_VOL_PARAMS: {
                    DobsonVolParamsChunk vp_chunk =
                            new DobsonVolParamsChunk(chunk_hdr, stream);
                    _chunks.addElement(vp_chunk);
                }
                break;

                case CHUNK_DOBSON_ELEVATIONS: {
                    DobsonElevationsChunk elev_chunk =
                            new DobsonElevationsChunk(chunk_hdr, stream);
                    _chunks.addElement(elev_chunk);
                }
                break;

                case CHUNK_VERT_XSECT_WAYPTS: {
                    XSectWayptsChunk wayPtsChunk =
                            new XSectWayptsChunk(chunk_hdr, stream);
                    _chunks.addElement(wayPtsChunk);
                }
                break;

                case CHUNK_VERT_XSECT_SAMPLE_PTS: {
                    XSectSamplePtsChunk samplePtsChunk =
                            new XSectSamplePtsChunk(chunk_hdr, stream);
                    _chunks.addElement(samplePtsChunk);
                }
                break;

                case CHUNK_VERT_XSECT_SEGMENTS: {
                    VertXSectSegmentsChunk segmentsChunk =
                            new VertXSectSegmentsChunk(chunk_hdr, stream);
                    _chunks.addElement(segmentsChunk);
                }
                break;

                // Unrecognised ids are still read into a generic Chunk, so the stream stays
                // aligned for any later chunk.
                default: {
                    Chunk chunk =
                            new Chunk(chunk_hdr, stream);
                    _chunks.addElement(chunk);
                }
                break;
            }
        }

    }
    /**
     * Reads the same layout as readCSerial in the same order, with each step done by an MdvReader
     * helper that receives the counts and headers read so far.
     */
    public void readCSerial_new(CSerializableInputStream stream) throws IOException {

        //
        // Master header.
        //
        _masterHdr = new MasterHdr(stream);
        int n_fields = _masterHdr.getNFields();
        int n_chunks = _masterHdr.getNChunks();
        boolean vlevel_included = _masterHdr.isVlevelIncluded();

        //
        // Field header.
        //
        Vector<FieldHdr> field_hdrs = MdvReader.readFieldHeaders(stream, n_fields);

        //
        // Vertical level header.
        //
        Vector<VlevelHdr> vlevel_hdrs = MdvReader.readVerticalLevelHeaders(stream, n_fields, vlevel_included);

        //
        // Chunk header.
        //
        Vector<ChunkHdr> chunk_hdrs = MdvReader.readChunkHeaders(stream, n_chunks);

        //
        // Field data.
        //
        _fields = MdvReader.readFields(stream, field_hdrs, vlevel_included, vlevel_hdrs);

        //
        // Chunk headers, etc.
        //
        this._chunks = MdvReader.readChunks(stream, chunk_hdrs);

    }

    /**
     * Returns an empty string when no master header is held, otherwise the dataset name and info
     * joined by a colon.
     */
    @Override
    public String toString() {
        if(_masterHdr == null)
            return("");
        return(_masterHdr.getDatasetName() + ": " + _masterHdr.getDatasetInfo());
    }

    /**
     * Maps a vertical level code to display text; VERT_TYPE_UNKNOWN, VERT_FIELDS_VARIABLE_ELEV and
     * any unlisted value all give the default text.
     */
    public static String vertTypeToString(int vert_type) {

        switch (vert_type) {
        case Mdv.VERT_TYPE_SURFACE:
            return "Surface";

        case Mdv.VERT_TYPE_SIGMA_P:
            return "Sigma P";

        case Mdv.VERT_TYPE_PRESSURE:
            return "Pressure (units mb)";

        case Mdv.VERT_TYPE_Z:
            return "Constant Altitude (units KM MSL)";

        case Mdv.VERT_TYPE_SIGMA_Z:
            return "Sigma Z";

        case Mdv.VERT_TYPE_ETA:
            return "ETA";

        case Mdv.VERT_TYPE_THETA:
            return "Theta";

        case Mdv.VERT_TYPE_MIXED:
            return "Mixed";

        case Mdv.VERT_TYPE_ELEV:
            return "Elevation Angles";

        case Mdv.VERT_TYPE_COMPOSITE:
            return "Composite";

        case Mdv.VERT_TYPE_CROSS_SEC:
            return "Cross Secional View";

        case Mdv.VERT_TYPE_SATELLITE_IMAGE:
            return "Satelite Image";

        case Mdv.VERT_TYPE_VARIABLE_ELEV:
            return "Variable elevation scan";

        case Mdv.VERT_FLIGHT_LEVEL:
            return "Flight Level (100s of feet)";

        case Mdv.VERT_TYPE_EARTH_IMAGE:
            return "Image Conformal To Earth Surface";

        case Mdv.VERT_TYPE_AZ:
            return "Azimuth Angles - Radar RHI";

        case Mdv.VERT_TYPE_TOPS:
            return "Tops";

        case Mdv.VERT_TYPE_AGL:
            return "Constant Altitude Above Ground (1s of feet)";

        default:
            return "Unknown Vertical Type";
        }
    }

    /**
     * Maps a projection code to display text; PROJ_UNKNOWN and any unlisted value fall through to
     * the default text.
     */
    public static String projTypeToString(int proj_type) {

        switch (proj_type) {
        case Mdv.PROJ_NATIVE:
            return "Native";

        case Mdv.PROJ_LATLON:
            return "Latitude/Longitude Grid (units in degrees)";

        case Mdv.PROJ_ARTCC:
            return "ARTCC";

        case Mdv.PROJ_DO_NOT_USE:
            return "Do Not Use";

        case Mdv.PROJ_LAMBERT_CONF:
            return "Lambert Conformal";

        case Mdv.PROJ_MERCATOR:
            return "Mercator";

        case Mdv.PROJ_POLAR_STEREO:
            return "Polar Stereographic";

        case Mdv.PROJ_POLAR_ST_ELLIP:
            return "Polar Sterographic Equidistant";

        case Mdv.PROJ_CYL_EQUIDIST:
            return "Cylindrical Equidistant";

        case Mdv.PROJ_FLAT:
            return "Flat (Cartesian) (units in KM)";

        case Mdv.PROJ_POLAR_RADAR:
            return "Polar Radar";

        case Mdv.PROJ_RADIAL:
            return "Radial";

        case Mdv.PROJ_VSECTION:
            return "VSection";

        case Mdv.PROJ_OBLIQUE_STEREO:
            return "Oblique Stereographic";

        case Mdv.PROJ_RHI_RADAR:
            return "RHI Radar";

        case Mdv.PROJ_TIME_HEIGHT:
            return "Time Height";

        case Mdv.PROJ_TRANS_MERCATOR:
            return "Trans Mercator";

        case Mdv.PROJ_ALBERS:
            return "Albers";

        case Mdv.PROJ_LAMBERT_AZIM:
            return "Lambert Azimuth";

        case Mdv.PROJ_VERT_PERSP:
            return "Vertical Perspective";

        default:
            return "Unknown Projection Type";
        }
    }

    /**
     * Maps an encoding code to display text; every encoding constant declared above has its own
     * case.
     */
    public static String encodingTypeToString(int encoding_type) {

        switch (encoding_type) {
        case Mdv.MDV_NATIVE:
            return "NATIVE";

        case Mdv.MDV_INT8:
            return "MDV_INT8 (CHAR/BYTE)";

        case Mdv.MDV_INT16:
            return "MDV_INT16 (SHORT)";

        case Mdv.MDV_INT32:
            return "MDV_INT32 (INT)";

        case Mdv.MDV_INT64:
            return "MDV_INT64 (LONG)";

        case Mdv.MDV_FLOAT32:
            return "MDV_FLOAT32 (FLOAT)";

        case Mdv.MDV_FLOAT64:
            return "MDV_FLOAT64 (DOUBLE)";

        case Mdv.MDV_RGBA:
            return "MDV_RGBA (4 BYTES)";

        case Mdv.MDV_PLANE_RLE8:
            return "MDV_PLANE_RLE8";

        case Mdv.MDV_ROW_RLE8:
            return "MDV_ROW_RLE8";

        default:
            return "Unknown Encoding Type";
        }
    }

    /**
     * Maps a collection code to display text, with a default for values outside 0 to 4.
     */
    public static String collectionTypeToString(int collection_type) {

        switch (collection_type) {
        case Mdv.DATA_MEASURED:
            return "Measured";

        case Mdv.DATA_EXTRAPOLATED:
            return "Extrapolated";

        case Mdv.DATA_FORECAST:
            return "Forecast";

        case Mdv.DATA_SYNTHESIS:
            return "Synthesis";

        case Mdv.DATA_MIXED:
            return "Mixed";

        default:
            return "Unknown Collection Type";
        }
    }

    /**
     * Returns the constant's name with an MDV_ prefix, not a prose description.
     */
    public static String orientToString(int orient_type) {

        switch (orient_type) {
        case Mdv.ORIENT_OTHER:
            return "MDV_ORIENT_OTHER";

        case Mdv.ORIENT_SN_WE:
            return "MDV_ORIENT_SN_WE";

        case Mdv.ORIENT_NS_WE:
            return "MDV_ORIENT_NS_WE";

        case Mdv.ORIENT_SN_EW:
            return "MDV_ORIENT_SN_EW";

        case Mdv.ORIENT_NS_EW:
            return "MDV_ORIENT_NS_EW";

        default:
            return "Unknown Orientation";
        }
    }

    /**
     * Returns the order constant's name with an MDV_ prefix; values outside 0 to 5 give the
     * default text.
     */
    public static String orderToString(int order_type) {

        switch (order_type) {
        case Mdv.ORDER_XYZ:
            return "MDV_ORDER_XYZ";

        case Mdv.ORDER_YXZ:
            return "MDV_ORDER_YXZ";

        case Mdv.ORDER_XZY:
            return "MDV_ORDER_XZY";

        case Mdv.ORDER_YZX:
            return "MDV_ORDER_YZX";

        case Mdv.ORDER_ZXY:
            return "MDV_ORDER_ZXY";

        case Mdv.ORDER_ZYX:
            return "MDV_ORDER_ZYX";

        default:
            return "Unknown Data Order";
        }
    }

    /**
     * Returns a String describing the supplied chunk id.
     *
     * @param chunk_id The chunk id.
     * @return A String describing the chunk.
     */
    public static String chunkIdToString(int chunk_id) {

        // Only ids 0 through 5 have text here; all other ids, including the cross-section ids,
        // return the unknown text.
        switch (chunk_id) {
        case CHUNK_DOBSON_VOL_PARAMS: {
        	return "Dobson volume parameters chunk";
        }
        case CHUNK_DOBSON_ELEVATIONS: {
            return "Dobson elevations chunk";
        }
        case CHUNK_NOWCAST_DATA_TIMES: {
            return "Nowcast data times chunk";
        }
        case CHUNK_DSRADAR_PARAMS: {
            return "DsRadar parameters chunk";
        }
        case CHUNK_DSRADAR_ELEVATIONS: {
            return "DsRadar elevations chunk";
        }
        case CHUNK_VARIABLE_ELEV: {
            return "Variable elevations chunk";
        }
        default: {
            return "*** Unknown chunk id **";
        }
        }
    }

    /**
     * Same output as printFull.
     */
    public void print(PrintStream stream, boolean print_data) {
        printFull(stream, print_data);
    }

    /**
     * Prints in file layout order: master header, all field headers, vertical level headers if
     * flagged, each chunk's header and data, then field values only when print_data is true.
     */
    public void printFull(PrintStream stream, boolean print_data) {

        boolean vlevel_included = false;

        //
        // Master header.
        //
        if (_masterHdr != null) {
            _masterHdr.getNFields();
            _masterHdr.getNChunks();
            // With no master header the flag stays false, so vertical level headers are not
            // printed.
            vlevel_included = _masterHdr.isVlevelIncluded();
            _masterHdr.printFull(stream);
        }

        //
        // Field header.
        //
        Enumeration field_enum = _fields.elements();
        while (field_enum.hasMoreElements()) {
            Field field = (Field) field_enum.nextElement();
            field.printFieldHeaderFull(stream);
        }

        //
        // Vertical level header.
        //
        if (vlevel_included) {
            field_enum = _fields.elements();
            while (field_enum.hasMoreElements()) {
                Field field = (Field) field_enum.nextElement();
                field.printVlevelHeaderFull(stream);
            }
        }

        //
        // Chunk header and data.
        //
        Enumeration chunk_enum = _chunks.elements();
        while (chunk_enum.hasMoreElements()) {
            Chunk chunk = (Chunk) chunk_enum.nextElement();
            chunk.getHeader().printFull(stream);
            chunk.printDataFull(stream);
        }

        //
        // Field data.
        //
        if (print_data) {
            field_enum = _fields.elements();
            while (field_enum.hasMoreElements()) {
                Field field = (Field) field_enum.nextElement();
                // Each field's data object prints its own values.
                field.getData().print(stream);
            }
        }
        
     }


    /**
     * Write the Mdv file 
     * @param stream  not null.
     * @throws IOException general IO
     */
    @Override
    public void writeCSerial(CSerializableOutputStream stream) throws IOException {

        // Stays false when there is no master header, so no vertical level headers are written in
        // that case.
        boolean vlevel_included = false;

        //
        // Master header
        //
        if (_masterHdr != null) {
            // The master header goes first; with a null master header the output starts directly
            // with the field headers.
            stream.writeObject(_masterHdr);
            vlevel_included = _masterHdr.isVlevelIncluded();
        }

        //
        // Field header.
        //
        Enumeration field_enum = _fields.elements();
        while (field_enum.hasMoreElements()) {
            Field field = (Field) field_enum.nextElement();
            FieldHdr field_hdr = field.getFieldHeader();
            stream.writeObject(field_hdr);
        }

        //
        // Vertical level header.
        //
        if (vlevel_included) {
            field_enum = _fields.elements();
            while (field_enum.hasMoreElements()) {
                Field field = (Field) field_enum.nextElement();
                VlevelHdr vlevel_hdr = field.getVlevelHeader();
                if (vlevel_hdr == null) {
                    throw new IOException("No vlevel header for field");
                }
                stream.writeObject(vlevel_hdr);
            }
        }

        //
        // Chunk header.
        //
        Enumeration chunk_enum = _chunks.elements();
        while (chunk_enum.hasMoreElements()) {
            Chunk chunk = (Chunk) chunk_enum.nextElement();
            ChunkHdr chunk_hdr = chunk.getHeader();
            stream.writeObject(chunk_hdr);
        }

        //
        // Field data.
        //
        field_enum = _fields.elements();
        while (field_enum.hasMoreElements()) {
            Field field = (Field) field_enum.nextElement();
            FieldData data = field.getData();
            // Field data objects are written through the stream's own serialisation.
            stream.writeObject(data);
        }
        
        //
        // Chunk data.
        //
        chunk_enum = _chunks.elements();
        while (chunk_enum.hasMoreElements()) {
            Chunk chunk = (Chunk) chunk_enum.nextElement();
            byte[] data = chunk.getData();
            // Chunk bytes are written as held, with no framing added here.
            stream.write(data);
        }

    }

    /**
     * Return the length in bytes of the Mdv for use when serializing the Mdv.
     * 
     * @return The number of byte in the Mdv Output Stream.
     */
    public int getStreamBytes() {

        // Sums master header, field header, field data, vertical level header, chunk header and
        // chunk data sizes. For example, one field with a volume of 1000 bytes, no vertical level
        // header and no chunks gives master bytes + field header bytes + 1008.
        int totalBytes = 0;

        if (_masterHdr != null) {
            totalBytes += _masterHdr.getStreamBytes();
        }
        Enumeration field_enum = _fields.elements();
        while (field_enum.hasMoreElements()) {
            Field field = (Field) field_enum.nextElement();
            totalBytes += field.getFieldHeader().getStreamBytes();
            totalBytes += field.getVolumeSize() + 8; // add 8 for the field data 'wrapper'
            VlevelHdr vlevelHdr = field.getVlevelHeader();
            // A vertical level header is counted whenever a field has one, without checking the
            // master header flag.
            if (vlevelHdr != null) {
                totalBytes += vlevelHdr.getStreamBytes();
            }
        }

        Enumeration chunk_enum = _chunks.elements();
        while (chunk_enum.hasMoreElements()) {
            Chunk chunk = (Chunk) chunk_enum.nextElement();
            totalBytes += chunk.getHeader().getStreamBytes();
            totalBytes += chunk.getData().length + 8; // add 8 for the chunk data 'wrapper'
        }

        return totalBytes;
    }

    /**
     * Returns the held header itself, so changes to it change this object.
     */
    public MasterHdr getMasterHdr() {
        return _masterHdr;
    }
    
    public void setMasterHdrFile(MasterHdr master_hdr) {
        _masterHdrFile = master_hdr;
    }
    
    public MasterHdr getMasterHdrFile() {
        return _masterHdrFile;
    }
    
    /**
     * Appends the field at the end and adds one to the master header's field count when a master
     * header exists.
     */
    public void addField(Field field) {
        _fields.addElement(field);
        if (_masterHdr != null) {
            _masterHdr.setNFields(_masterHdr.getNFields() + 1);
        }
    }

    /**
     * Get the i-th Field from the Mdv.
     * @param field_num  field number to get.
     * @return null if there are not enough fields or if the field is absent. 
     */
    public Field getField(int field_num)  {
        try {
            Field field = _fields.elementAt(field_num);
            return(field);
        }
        catch (ArrayIndexOutOfBoundsException exc) {
             return null;
        }
    }

    /**
     * Returns the live list; adding to it directly does not update the master header's field
     * count.
     */
    public Vector<Field> getFields() {
        return( _fields);
    }
            
    /**
     * Returns the first field whose name equals fieldName exactly, or null if none matches.
     */
    public Field getField(String fieldName) {
        for(int i = 0; i < _fields.size(); i++) {
            Field field = _fields.elementAt(i);
            if(field.getFieldHeader().getFieldName().equals(fieldName))
                return(field);
        }
        return(null);
    }
 
    /**
     * Appends the chunk and adds one to the master header's chunk count when a master header
     * exists.
     */
    public void addChunk(Chunk chunk) {
        _chunks.addElement(chunk);
        if (_masterHdr != null) {
            _masterHdr.setNChunks(_masterHdr.getNChunks() + 1);
        }
    }

    /**
     * Out-of-range indexes print a stack trace and return null.
     */
    public Chunk getChunk(int chunk_num)  {
        try {
            Chunk chunk = _chunks.elementAt(chunk_num);
            return chunk;
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Linear search returning the first chunk whose header id matches, or null.
     */
    public Chunk getChunkById(int chunkId) {
        for(int i = 0; i < _chunks.size(); i++) {
            Chunk chunk = _chunks.get(i);
            if(chunk.getHeader().getChunkId() == chunkId)
                return(chunk);
        }
        return(null);
    }
    
    /**
     * Update all the data offset values in the field headers to reflect the
     * position of that field's data in this Mdv object.
     */
    public void updateDataOffsets() {
        // master header size
        int baseOffset = MasterHdr.NUM_BYTES;
        // add space for all the field headers
        baseOffset += _fields.size() * FieldHdr.NUM_BYTES;
        // if vlevel headers are included then add space for these
        if(_masterHdr != null && _masterHdr.isVlevelIncluded()) {
        	baseOffset += _fields.size() * VlevelHdr.NUM_BYTES;
        }
        // add space for all the chunk headers
        baseOffset += _chunks.size() * ChunkHdr.NUM_BYTES;
    	
        Enumeration field_enum = _fields.elements();
        // Relative offset from the end of all headers. For two fields of 100 and 200 bytes: the
        // first gets base + 4, the running total becomes 108, the second gets base + 112. Chunk
        // data is not counted because it is written after all field data.
        int fieldDataOffset = 0;
        while (field_enum.hasMoreElements()) {
        	Field field = (Field) field_enum.nextElement();
        	FieldHdr field_hdr = field.getFieldHeader();
        	fieldDataOffset += 4; // plus 4 for the 'fortran record'
        	field_hdr.setDataOffset(baseOffset + fieldDataOffset);
        	// add the size of the field data values and also the closing
        	// value + 4 whose value is the size of the field data values/bytes
        	fieldDataOffset += field_hdr.getVolumeSize();
        	fieldDataOffset += 4;
        }
    }

}
