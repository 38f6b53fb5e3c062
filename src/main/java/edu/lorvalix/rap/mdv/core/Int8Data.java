/*
 * Reads one MDV field of 8-bit integers from a stream into one byte array per vertical level,
 * undoing the compression named in the field header. The header can name RLE, zlib or gzip per
 * plane, gzip over the whole volume, or none. Values are kept as signed Java bytes, but the
 * accessors read them as unsigned 0–255 before applying the header's scale and bias. Both
 * constructors take dimensions, scale, bias, sentinels, compression type and volume size from the
 * header through the superclass. _planeData is null until readCSerial runs, so data accessors need
 * it called first (the stream constructor does this itself).
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;
import edu.lorvalix.rap.util118.Convert;
import edu.lorvalix.rap.util118.compress.Rle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

public class Int8Data extends FieldData implements CSerializable, Serializable
{
	private static final Logger _log = Logger.getLogger(Int8Data.class.getName());

	/**
	 * Equals nx*ny once data is read; zero before that.
	 */
	int         _planeSize ;  // total array elements per plane

	/**
	 * Indexed [z][y*nx+x], so each level is one row-major plane.
	 */
	protected byte [][]_planeData ; // holds raw data, useful also for testing



	/**
	 * Header-only instance with no data; readCSerial must be called before the data accessors.
	 */
	public Int8Data( FieldHdr field_hdr )
	{
		// encoding type 1: 8-bit integer
		super(Mdv.MDV_INT8, field_hdr.getNx(), field_hdr.getNy(), field_hdr.getNz(), field_hdr.getScale(), field_hdr.getBias(), field_hdr.getBadDataValue(), field_hdr.getMissingDataValue(), field_hdr.getCompressionType(), field_hdr.getVolumeSize() ) ;

		_planeSize = 0 ;

		_planeData    = (byte [][]) null ;

	} 

	/**
	 * Reads at once, so the stream must sit at the start of this field's data.
	 */
	public Int8Data( CSerializableInputStream stream, FieldHdr field_hdr ) throws IOException
	{
		// encoding type 1: 8-bit integer
		super(Mdv.MDV_INT8, field_hdr.getNx(), field_hdr.getNy(), field_hdr.getNz(), field_hdr.getScale(), field_hdr.getBias(), field_hdr.getBadDataValue(), field_hdr.getMissingDataValue(), field_hdr.getCompressionType(), field_hdr.getVolumeSize() ) ;

		readCSerial( stream ) ;
	}

	/**
	 * Reads nz planes in the layout chosen by _compressionType. After any compressed case
	 * succeeds, _compressionType becomes NONE to match the raw arrays that writeCSerial later
	 * emits.
	 */
	public void readCSerial( CSerializableInputStream stream ) throws IOException
	{
		// Keeps nx*ny within int so one plane can be allocated; for example nx=70000, ny=40000
		// gives 2.8e9 and is rejected.
		if( _nx < 0 || _ny < 0 || _nz < 0 || (long) _nx * (long) _ny > Integer.MAX_VALUE )
		{
			throw new IOException( "Int8Data: invalid field dimensions nx=" + _nx + ", ny=" + _ny + ", nz=" + _nz ) ;
		}

		_planeSize = _nx * _ny ;

		_planeData    = new byte[_nz][_planeSize] ;

		switch( _compressionType )
		{
			// Layout is nz int offsets, then nz int compressed sizes, then each plane's bytes in
			// order, sizes[z] bytes each.
			case Mdv.MDV_COMPRESSION_RLE : // run-length encoded
				Rle rle = new Rle() ;

				// tmp arrays for compression info
				int [] plane_locs  = new int[_nz] ;
				int [] plane_sizes = new int[_nz] ;

				for( int z=0; z<_nz; z++ )
					plane_locs[z] = stream.readInt() ;

				for( int z=0; z<_nz; z++ )
					plane_sizes[z] = stream.readInt() ;

				// read compressed data
				for( int z=0; z<_nz; z++ )
				{
					// read compressed data
					byte [] plane_data_rle = new byte[checkedPlaneSize( plane_sizes[z], 0 )] ;
					// checkedPlaneSize caps each length at the field volume size, so a corrupt
					// size table raises IOException before allocation.
					stream.readFully(plane_data_rle) ;

					_planeData[z] = rle.uncompress(plane_data_rle) ;
				}

				// swap compression type, because we've uncompressed the data
				_compressionType = Mdv.MDV_COMPRESSION_NONE ;

				break ;

			// Uses the same offset and size tables, but every plane starts with a compression
			// header that CompressTools parses and checks against sizes[z].
			case Mdv.MDV_COMPRESSION_ZLIB : // zlib, per plane

				// tmp arrays for compression info
				plane_locs  = new int[_nz] ;
				plane_sizes = new int[_nz] ;

				for( int z=0; z<_nz; z++ )
					plane_locs[z] = stream.readInt() ;

				for( int z=0; z<_nz; z++ )
					plane_sizes[z] = stream.readInt() ;

				// read compressed data
				for( int z=0; z<_nz; z++ )
				{
					// read the compression header
					CompressHdr compressHdr = CompressTools.readCompressHeader( stream ) ;

					// the header must agree with the plane size
					if( CompressTools.isValidBufferSize( compressHdr, plane_sizes[z] ) )
					{
						// The coded length is the count of compressed bytes that follow the
						// header; inflation targets the header's uncompressed length.
						int codedLength = compressHdr.getCodedLength() ;

						if( CompressTools.isZlibCompression( compressHdr ) )
						{
							// get compressed data to be inflated
							byte [] compressedData =  new byte[codedLength] ;

							// read data from stream
							stream.readFully(compressedData) ;

							_planeData[z] = CompressTools.decompressZlib( compressedData, compressHdr.getUncompressedLength() ) ;    

						}
						else
						{
							IOException ioe = new IOException( "Unknown Magic cookie " + compressHdr.getMagicCookie() );
							throw  ioe ;
						}
					}
					else
					{
						// Fires when the size table and the plane's own header disagree.
						throw new IOException("Buffere size mismatch!!! plane_sizes[z]="+plane_sizes[z]
							+", "+"codedLength="+ compressHdr.getCodedLength()
							+", "+"compressedLength="+ compressHdr.getCompressedLength()
							+", "+"uncompressedLength="+ compressHdr.getUncompressedLength()) ;
					}

				}

				// swap compression type, because we've uncompressed the data
				_compressionType = Mdv.MDV_COMPRESSION_NONE ;

				break ;

			// Each sizes[z] counts the header too, so sizes[z]=1024 leaves 1024 - HEADER_SIZE
			// bytes of gzip payload after the header.
			case Mdv.MDV_COMPRESSION_GZIP : // gzip, per plane

				// tmp arrays for compression info
				plane_locs  = new int[_nz] ;
				plane_sizes = new int[_nz] ;

				for( int z=0; z<_nz; z++ )
					plane_locs[z] = stream.readInt() ;

				for( int z=0; z<_nz; z++ )
					plane_sizes[z] = stream.readInt() ;

				// read compressed data
				for( int z=0; z<_nz; z++ )
				{
					// 24-byte compression header: the first 4 bytes hold the magic cookie
					byte [] compression = new byte[4] ;

					for( int i=0; i<4; i++ )
						compression[i] = stream.readByte() ;

					// skip the rest of the header
					stream.readFully( new byte[20] ) ;

					// Passing HEADER_SIZE as the minimum keeps the subtracted length non-negative.
					byte[] thisPlaneCompressed = new byte[checkedPlaneSize( plane_sizes[z], CompressHdr.HEADER_SIZE ) - CompressHdr.HEADER_SIZE];
					DataInputStream readStream = null ;

					if (compression[0] == -9)   // GZIP Magic cookie
					{
						for (int q = 0; q < plane_sizes[z] - CompressHdr.HEADER_SIZE; q++)
						{
							thisPlaneCompressed[q] = stream.readByte();
						}
						readStream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(thisPlaneCompressed)));
					}

					// readStream stays null when the first cookie byte does not match.
					if (readStream == null)
					{
						IOException ioe = new IOException("Int8Data: Plane with type MDV_COMPRESSION_GZIP was not actually compressed. compression[0] = " + compression[0]+".");
						ioe.printStackTrace();
						throw ioe;
					}

					// read data from stream
					for (int j = 0; j < _planeSize; j++)
					{
						// Each plane must inflate to exactly nx*ny bytes; a short stream ends here
						// with EOFException.
						try
						{
							_planeData[z][j] = readStream.readByte();
						}
						catch (EOFException eofe)
						{
							eofe.printStackTrace();
							throw eofe;
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
							throw ioe;
						}
					}
						// Probes one byte past the plane: EOFException is the expected outcome,
						// while any byte read means the plane inflated longer than nx*ny.
						try
						{
							byte tester = readStream.readByte();
							// Something went wrong.
							IOException ioe = new IOException("Int8Data: Plane with type MDV_COMPRESSION_GZIP has extra values after reading plane. First unread value: "+tester);
							ioe.printStackTrace();
							throw ioe;
						}
						catch (EOFException eofe)
						{
							// this is to be expected since we have read the entire buffer.
							readStream.close() ;
						}
				}

				// swap compression type, because we've uncompressed the data
				_compressionType = Mdv.MDV_COMPRESSION_NONE ;

				break ;
			// One header, then _fieldVolSize - HEADER_SIZE compressed bytes holding all planes in
			// order, so _fieldVolSize includes the header.
			case Mdv.MDV_COMPRESSION_GZIP_VOL : // gzip, whole volume

				// 24-byte compression header: the first 4 bytes hold the magic cookie
				byte [] compression = new byte[4] ;
				for( int i=0; i<4; i++ )
					compression[i] = stream.readByte() ;

				// skip the rest of the header
				stream.readFully( new byte[20] );

				DataInputStream readStream = null ;

				if (compression[0] == -9)   // GZIP Magic cookie
				{
					if( _fieldVolSize < CompressHdr.HEADER_SIZE )
					{
						throw new IOException( "Int8Data: invalid field volume size " + _fieldVolSize ) ;
					}
					byte [] field_data_buf = new byte[_fieldVolSize - CompressHdr.HEADER_SIZE] ;
					stream.readFully(field_data_buf) ;
					ByteArrayInputStream bStream = new ByteArrayInputStream(field_data_buf) ;
					GZIPInputStream gzipIn = new GZIPInputStream(bStream) ;
					readStream = new DataInputStream(gzipIn) ;
				}
				else
				{
					// not compressed, read straight from the stream
					readStream = stream ;
				}

				for( int z=0; z<_nz; z++ )
				{
					for( int j=0; j<_planeSize; j++ )
					{
						_planeData[z][j] = readStream.readByte() ;
					}
				}

				// Closes only the gzip wrapper, never the caller's stream.
				if( readStream != stream )
					readStream.close() ;

				// swap compression type, because we've uncompressed the data
				_compressionType = Mdv.MDV_COMPRESSION_NONE ;

				break ;

			// Exactly nz*nx*ny raw bytes, plane after plane.
			case Mdv.MDV_COMPRESSION_NONE : // not compressed

				for( int z=0; z<_nz; z++ )
				{
					for( int j=0; j<_planeSize; j++ )
					{
						_planeData[z][j] = stream.readByte() ;
					}
				}

				break ;

			// Any other compression code ends the read.
			default :
				IOException ioe = new IOException( "Cannot yet handle data using MDV compression type " + _compressionType );

				ioe.printStackTrace();
				throw  ioe ;

			}

	}

	/**
	 * Accepts header_size ≤ plane_size ≤ _fieldVolSize; with a volume size of 5000, a plane size
	 * of 6000 is rejected.
	 */
	private int checkedPlaneSize( int plane_size, int header_size ) throws IOException
	{
		if( plane_size < header_size || plane_size > _fieldVolSize )
		{
			throw new IOException( "Int8Data: invalid plane size " + plane_size + " for field volume size " + _fieldVolSize ) ;
		}
		return plane_size ;
	}

	/**
	 * Prints one line per plane; bytes print signed, so a stored 200 shows as -56.
	 */
	public void print( PrintStream stream )
	{
		for( int plane=0; plane<_nz; plane++ )
		{
			for( int i=0; i<_planeSize; i++ )
			{
				stream.print( _planeData[plane][i] + " " ) ;
			}

			stream.println() ;

		}
	}

	/**
	 * Writes an int count, then nz*planeSize raw bytes, then the count again, whatever compression
	 * the data arrived in.
	 */
	public void writeCSerial( CSerializableOutputStream stream )
		throws IOException
	{
		int volume_size = _nx * _ny * _nz ;

		stream.writeInt( volume_size ) ;

		for( int i=0; i<_nz; i++ )
			for( int j=0; j<_planeSize; j++ )
			{
				stream.writeByte( _planeData[i][j] ) ;
			}

		stream.writeInt( volume_size ) ;
	}

	/**
	 * Counts the data bytes only, without the two framing ints.
	 */
	public int getStreamBytes()
	{
		return _nx * _ny * _nz ;
	}

	public double getRawBadDataValue()
	{
		// The cast keeps the low 8 bits and reads them unsigned, so both 255 and -1 give 255.
		int true_bad_data_value = Convert.toUnsigned( (byte)_badDataValue ) ;

		return true_bad_data_value ;
	}

	public double getCookedBadDataValue()
	{
		int true_bad_data_value = Convert.toUnsigned( (byte)_badDataValue ) ;

		// Cooked value is unsigned*scale+bias; 255 with scale 0.5 and bias -10 gives 117.5.
		return (double) true_bad_data_value * _scale + _bias ;
	}

	public double getCookedMissingDataValue()
	{
		// Same conversion as the bad-data value, applied to the missing-data sentinel.
		int true_missing_data_value = Convert.toUnsigned( (byte)_missingDataValue ) ;

		return (double) true_missing_data_value * _scale + _bias ;
	}

	public short getScaledData( int x, int y, int z )
	{

		// Return un-scaled data from the plane data array as an unsigned value
		int data_int_value ;

		// Converted to unsigned, then returned in a short so values 128–255 stay positive.
		data_int_value = Convert.toUnsigned(_planeData[z][y * _nx + x]) ;

		return (short)data_int_value ;
	}

	/**
	 * A raw 200 with scale 0.5 and bias -32 gives 68.
	 */
	public double getData( int x, int y, int z )
	{
		// Return scaled data from Int8Data data array

		return getScaledData( x, y, z ) * _scale + _bias ;
	}

	/**
	 * An index of nz or more logs and returns null; the live row is returned, so writes to it
	 * change this field.
	 */
	public byte [] getPlaneData( int plane_num )
	{
		if( plane_num >= _nz )
		{
			_log.warning("Error: Attempting to get plane data for index: " + plane_num + " but data has only " + _nz + " planes.");
			return null;
		}
		return _planeData[plane_num];
	}

	/**
	 * Returns scaled floats reordered column-major: output index x*ny+y. With nx=3, ny=2, point
	 * (x=1,y=0) moves from byte index 1 to float index 2.
	 */
	public float [] getFloatPlaneDataColumnMajor( int plane_num )
	{
		int z = plane_num;

		if( z >= _nz )
		{
			_log.warning("Error: Attempting to get plane data for index: " + z + " but data has only " + _nz + " planes.");
			return null;
		}
		float [] returnData = new float[_nx * _ny] ;

		int floatPos = 0; // just for debugging

		int bytePos = 0;


		for( int x = 0; x < _nx; x++ )
			for( int y = 0; y < _ny; y++ )
			{
				returnData[x * _ny + y] =
						((float) Convert.toUnsigned( _planeData[z][y * _nx + x] )) *
								(float) _scale + (float) _bias ;
				floatPos++;

			}

		return returnData;
	}

	/**
	 * The live arrays, not copies.
	 */
	public byte [][] getPlaneData()
	{
		return _planeData;
	}

	/**
	 * Concatenates the first _planeSize bytes of each plane into one nz*planeSize array.
	 */
	public byte [] getByteVolumeData()
	{
		// Build a byte array to hold our data
		byte [] return_data = null ;

		ByteArrayOutputStream b_stream = new ByteArrayOutputStream() ;

		for( int z=0; z<_nz; z++ )
			b_stream.write(_planeData[z],0,_planeSize);

		return_data = b_stream.toByteArray();

		return return_data ;
	}

	public String toString()
	{
		return "Int8Data::" + super.toString() ;
	}
}
