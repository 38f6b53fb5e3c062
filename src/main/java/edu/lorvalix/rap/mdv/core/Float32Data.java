/*
 * Holds one field volume of 32-bit floats as one array per vertical level, each level flattened
 * row by row with x varying fastest. The dimensions, compression type and volume size come from a
 * FieldHdr through the FieldData constructor. readCSerial then fills the planes from the stream,
 * decoding the uncompressed, whole-volume gzip or per-plane gzip layouts, and resets the
 * compression type to none. writeCSerial, getByteVolumeData and print all walk the same [z][index]
 * arrays, so readCSerial or setPlaneData must run before them. Values come back as stored, with no
 * scale or bias applied.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

public class Float32Data extends FieldData implements CSerializable, Serializable {

    /**
     * Logger for this class
     */
    private static final Logger _log = Logger.getLogger(Float32Data.class.getName());

    /**
     * Number of values in one plane, nx times ny. It stays zero until readCSerial or setPlaneData
     * sets it, and every loop over a plane uses it as its bound.
     */
    int _planeSize;
    /**
     * One row per level z, each holding _planeSize values at index y * nx + x.
     */
    protected float[][] _planeData;

    // Encoding type 5 is the float32 encoding.
    public Float32Data() {
        // Zero dimensions and a zero volume size give an empty field; the plane array stays null
        // until it is read or set.
        super(Mdv.MDV_FLOAT32, 0, 0, 0, 0.0, 0.0, 0.0, 0.0, 0, 0);

        _planeSize = 0;
        _planeData = null;
    }

    public Float32Data(FieldHdr field_hdr) {
        // Only the header's dimensions and encoding settings are copied; no values are read, so
        // the planes stay null.
        super(Mdv.MDV_FLOAT32, field_hdr.getNx(), field_hdr.getNy(), field_hdr.getNz(),
                field_hdr.getScale(), field_hdr.getBias(), field_hdr.getBadDataValue(), field_hdr.getMissingDataValue(),
                field_hdr.getCompressionType(), field_hdr.getVolumeSize());

        _planeSize = 0;
        _planeData = null;
    }

    public Float32Data(CSerializableInputStream stream, FieldHdr field_hdr) throws IOException {
        super(Mdv.MDV_FLOAT32, field_hdr.getNx(), field_hdr.getNy(), field_hdr.getNz(), field_hdr.getScale(),
                field_hdr.getBias(), field_hdr.getBadDataValue(), field_hdr.getMissingDataValue(),
                field_hdr.getCompressionType(), field_hdr.getVolumeSize());

        // The header must already describe the bytes at the stream's current position, because
        // readCSerial sizes and decodes the planes from the values just passed to the superclass.
        readCSerial(stream);

    }

    private int planeSize() throws IOException {
        // The product is taken as a long so sizes past the int range are caught rather than
        // wrapped. For example, nx = ny = 50000 gives 2,500,000,000 and is rejected; negative
        // counts are rejected too.
        long size = (long) _nx * _ny;
        if (_nx < 0 || _ny < 0 || _nz < 0 || size > Integer.MAX_VALUE) {
            throw new IOException("Float32Data: Invalid field dimensions nx=" + _nx +
                    ", ny=" + _ny + ", nz=" + _nz + ".");
        }
        return (int) size;
    }

    private static int bufferLength(int length) throws IOException {
        // Guards array sizes found by subtracting the header size from a length read from the
        // data, which turn negative when that length is smaller than the header.
        if (length < 0) {
            throw new IOException("Float32Data: Invalid compressed data length " + length + ".");
        }
        return length;
    }

    public void readCSerial(CSerializableInputStream stream) throws IOException {

        _planeSize = planeSize();

        // Allocated before the switch so every branch fills the same array; with nz of zero no
        // values are read.
        _planeData = new float[_nz][_planeSize];

        switch(_compressionType) {

        // uncompressed
        case Mdv.MDV_COMPRESSION_NONE:
            for(int i = 0; i < _nz; i++) {
                for(int j = 0; j < _planeSize; j++) {
                    _planeData[i][j] = stream.readFloat();
                }
            }

            break;

        // whole volume compressed as one gzip stream
        case Mdv.MDV_COMPRESSION_GZIP_VOL:

            // Everything has been compressed by a single stream, no seperate compression
            // information per plane.

            byte[] compression = new byte[4];

            // The first of the 24 header bytes decides below whether the payload is gzip data; the
            // other 20 are skipped unread.
            for(int i = 0; i < 4;i++) {
                compression[i] = stream.readByte();
            }
            
            stream.readFully(new byte[20]);

            DataInputStream readStream = null;

            // Now we have to check the compression type. Without the gzip marker
            // the data is read as it stands.
            if (compression[0] == (byte) 0xf7) {

                // Just slurp the bytes and make them into a stream
                byte[] field_data_buf = new byte[bufferLength(_fieldVolSize - CompressHdr.HEADER_SIZE)];

                // The payload length is the field volume size minus the header size, so the stored
                // volume size must include the header.
                stream.readFully(field_data_buf);

                // Once we slurp in the data that follows the header we can unwrap it
                // with the streams.
                ByteArrayInputStream bStream = new ByteArrayInputStream(field_data_buf);

                GZIPInputStream gzipIn = new GZIPInputStream(bStream);

                readStream = new DataInputStream(gzipIn);
            } else {
                // Without the 0xf7 byte, the floats are read directly from the input after the
                // header.
                readStream = stream;
            }

            for(int z = 0; z < _nz; z++) {

            for(int j = 0; j < _planeSize; j++) {
                    _planeData[z][j] = readStream.readFloat();
                }
            }

            // Only the wrapper built over the in-memory buffer is closed; the caller's stream
            // stays open.
            if (readStream != stream) {
                readStream.close();
            }

            // The data is now decompressed, so mark it as uncompressed.
            this._compressionType = Mdv.MDV_COMPRESSION_NONE;

            break;

        // each plane compressed as its own gzip stream
        case Mdv.MDV_COMPRESSION_GZIP:

            // Two tables of nz ints come before the planes, offsets first and then sizes, and each
            // size counts that plane's own header.
            int[] compressed_plane_offsets = new int[_nz];
            int[] compressed_plane_sizes = new int[_nz];

            for(int z = 0; z < _nz; z++) {
                compressed_plane_offsets[z] = stream.readInt();
            }

            for(int z = 0; z < _nz; z++) {
                compressed_plane_sizes[z] = stream.readInt();
            }

            
            // Decompress each plane with the gzip decompressor
            _planeSize = planeSize();

             _planeData = new float[_nz][_planeSize];

            // For each plane we need to take a
            // compressed number of bytes and throw them into an inflator, placing
            // the results into a plane of floats

            // Construct the gzip decompressor plane by plane.
            for(int z = 0; z < _nz; z++) {

                compression = new byte[4];
                byte tmpb;

                for(int i = 0; i < 4;i++) {
                    tmpb = stream.readByte();
                    compression[i] = tmpb;
                }

                // Skip the rest of the 24 byte plane header.
                stream.readFully(new byte[20]);

                // For a listed size of 1000, the buffer holds 1000 minus the header size bytes. A
                // listed size smaller than the header is rejected by bufferLength.
                byte[] thisPlaneCompressed = new byte[bufferLength(compressed_plane_sizes[z] - CompressHdr.HEADER_SIZE)];

                DataInputStream ibis = null;

                // Per-plane gzip requires 0xf7 in the first header byte; any other value leaves
                // ibis null, and the check below throws.
                if (compression[0] == (byte) 0xf7) {

                // Just slurp the bytes and make them into a stream

                for(int q = 0; q < compressed_plane_sizes[z] - CompressHdr.HEADER_SIZE; q++) {
                    thisPlaneCompressed[q] = stream.readByte();
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(thisPlaneCompressed);
                GZIPInputStream gzip_iStream = new GZIPInputStream(bais);
                ibis = new DataInputStream(gzip_iStream);

                }

                if (ibis == null) {
                    IOException ioe = new IOException("Float32Data: Plane with type " +
                        "MDV_COMPRESSION_GZIP was not actually compressed." +
                        " compression[0] = " + compression[0] + ".");
                    ioe.printStackTrace();
                    throw ioe;
                }

                    // Exactly _planeSize floats are read, and a plane that ends early rethrows
                    // EOFException.
                    int j = 0;
                    while (j < _planeSize) {
                        try {
                            _planeData[z][j] = ibis.readFloat();
                            j++;
                        } catch (EOFException eofe) {
                            eofe.printStackTrace();
                            throw eofe;
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            throw ioe;
                        }
                    }

                    try {
                        // One more read must reach the end of the stream. A plane that holds more
                        // than nx times ny values is rejected, reporting its first extra value.
                        float tester = ibis.readFloat();
                        IOException ioe = new IOException("Float32Data: Plane " +
                        "with type MDV_COMPRESSION_GZIP has extra values after reading plane. " +
                        "First unread value: " + tester);
                        ioe.printStackTrace();
                        throw ioe;
                    } catch (EOFException eofe) {
                        // we are at the end of the stream. This means we have not had an error
                        // condition this time around.
                        ibis.close();
                        continue;
                    }

            }

            // The data is now decompressed, so mark it as uncompressed.
            this._compressionType = Mdv.MDV_COMPRESSION_NONE;
            break;
        // Any other compression type fails here without reading from the stream.
        default:
            IOException ioe = new IOException("Float32Data: Cannot yet handle data using MDV " +
                        "compression type " + _compressionType);
            ioe.printStackTrace();
            throw ioe;

        }
    }

    public void print(PrintStream stream)
    {
	// Prints one line per plane, with the values separated by spaces.
	for(int plane = 0; plane < _nz; plane++) {
	    for(int i = 0; i < _planeSize; i++) {
		stream.print(_planeData[plane][i] + " ");
	    }
	    stream.println();
	}
    }

    public void writeCSerial(CSerializableOutputStream stream) throws IOException {

        // Each float takes 4 bytes, so nx = 10, ny = 20, nz = 3 gives 2400. That count is written
        // both before and after the values as a frame.
        int volume_size = _nx * _ny * _nz * 4;

        stream.writeInt(volume_size);

        for(int i = 0; i < _nz; i++) {
            for(int j = 0; j < _planeSize; j++) {
                // Values are written raw and uncompressed, matching the none type that readCSerial
                // leaves set.
                stream.writeFloat(_planeData[i][j]);
            }
        }

        stream.writeInt(volume_size);

        return;
    }

    public int getStreamBytes()
    {
        // Counts only the value bytes that writeCSerial writes, not its two framing ints.
        int count = _nx * _ny * _nz * 4;

	return count;
    }

    public float getScaledData(int x, int y, int z)
    {
	// With nx = 4, the point x = 1, y = 2 is index 9 of plane z; bounds are checked only by the
	// arrays themselves.
	return _planeData[z][y * _nx + x];
    }

    public double getData(int x, int y, int z)
    {
	// Returned as stored, with no scale or bias applied, unlike Int16Data.getData.
	return getScaledData(x, y, z);
    }

    public double getCookedBadDataValue() {
        // Left unscaled, to stay on the same scale as getData.
        return _badDataValue;
    }

    public double getCookedMissingDataValue() {
        return _missingDataValue;
    }

    public float[] getPlaneData(int plane_num) {
        // Only an index past the top plane is caught; it is logged and gives null. The returned
        // row is the stored array, so writing to it changes the field.
        if(plane_num >= _nz) {
            _log.warning("Error: Attempting to get plane data for index: " + plane_num +
                            " but data has only " + _nz + " planes.");
            return null;
        }
        return _planeData[plane_num];
    }

   public float[][] getPlaneData() {
       return _planeData;
    }

   public void setPlaneData(int nx, int ny, int nz, float plane_data[][])
   {
       _nx = nx;
       _ny = ny;
       _nz = nz;
       // The array is kept as given, not copied, and must hold nz rows of nx times ny values;
       // nothing checks this.
       _planeSize = _ny * _nx;
       _planeData = plane_data;
   }

	public byte[] getByteVolumeData()
	{
		// Floats are written big-endian, four bytes each, in plane order, without the framing ints
		// that writeCSerial adds. An IOException yields null.
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		DataOutputStream d_stream = new DataOutputStream(b_stream);

		for (int z=0; z<_nz; z++)
		{
			for (int i = 0; i < _planeSize; i++)
			{
				try
				{
					d_stream.writeFloat(_planeData[z][i]);
				}
				catch (IOException exc)
				{
					return null;
				}
			}
		}

		return b_stream.toByteArray();
	}
	
};
