package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * <PRE>
 * MdvReader is a class used to read MDV files.  It reads
 * the MdvHeaders object from the input stream.
 *
 * </PRE>
 */

public class MdvReader
{
	private static final Logger _log = Logger.getLogger(MdvReader.class.getName());
	
	private Mdv mdv;
	private boolean dataReady;

	private MdvHeaders mdvHeaders;
	private CSerializableInputStream stream;
	
	/**	Creates a reader for the stream without reading the data fields */
	public static MdvReader getInstance(CSerializableInputStream stream) throws IOException
	{
		boolean readData = false;
		return getInstance(stream, readData);
	}
	
	/**
	 * Headers are always read here, even when readData is false; readData true also loads all
	 * fields and chunks before this returns.
	 */
	public static MdvReader getInstance(CSerializableInputStream stream, boolean readData) throws IOException
	{
		return new MdvReader(stream, readData);
	}

	/**	Constructor with CSerializableInputStream input; data fields are not read */
	MdvReader(CSerializableInputStream stream) throws IOException
	{
		this(stream, false);
	}

	/**	Constructor with CSerializableInputStream and Boolean data input */
	MdvReader(CSerializableInputStream stream, boolean readData) throws IOException
	{
		this.stream = stream;
		this.dataReady = false;

		// Headers must be read first. They hold the field and chunk counts that readData relies
		// on, and they leave the stream positioned at the first field.
		mdvHeaders = readMetaData(stream);
		
		// The Mdv starts with only the master header. Fields and chunks are added by readData.
		mdv = new Mdv(mdvHeaders.getMasterHeader());
		
		if (readData)
		{
			readData();	
		}
	}
	
	/** Explicit method for when data fields need to be read into memory.*/
	public void readData() throws IOException
	{
		if (!dataReady)
		{
			// The flag is set before reading, so a later call never reads the stream again. This
			// holds even if this read throws partway and leaves the Mdv with only some fields.
			dataReady = true;
			// Read in data fields
			Vector<Field> fields = readFields(stream, mdvHeaders.getFieldHeaders(), mdvHeaders.isVLevelIncluded(), mdvHeaders.getVLevelHeaders());
			for (Field field : fields)
			{
				mdv.addField(field);
			}
			
			// Read in chunks
			Vector<Chunk> chunks = readChunks(stream, mdvHeaders.getChunkHeaders());
			for (Chunk chunk : chunks)
			{
				mdv.addChunk(chunk);
			}
		}
	}
	
	/** Accessor to return in-memory representation of the input MDV stream (file).*/
	public Mdv getMdv()
	{
		return mdv;
	}
	
	/** Accessor to find individual Field objects by field name */
	public Field getMdvField(String fieldName) throws IOException
	{
		// The first field lookup triggers the full data read.
		if (!dataReady)
		{
			readData();
		}
		
		return mdv.getField(fieldName);
	}

	/** Accessor to header object. */
	public MdvHeaders getMdvHeaders()
	{
		return mdvHeaders;
	}

	/** Indicates whether data fields have been read in off of the stream */
	public boolean isDataReady()
	{
		return dataReady;
	}

	/**
	 * The order is fixed by the stream layout: master header, one header per field, vlevel
	 * headers, then chunk headers.
	 */
	public static MdvHeaders readMetaData(CSerializableInputStream stream) throws IOException
	{
		MdvHeaders tmpMdvHeaders = new MdvHeaders();
		
		// Read master header
		MasterHdr masterHdr = new MasterHdr(stream);
	
		tmpMdvHeaders.setMasterHeader(masterHdr);
		
		int n_fields = masterHdr.getNFields();
		int n_chunks = masterHdr.getNChunks();
		boolean vLevelIncluded = masterHdr.isVlevelIncluded();
			
		tmpMdvHeaders.setFieldHeaders(readFieldHeaders(stream, n_fields));
		// Vlevel headers are read one per field only when the master header says they are present;
		// otherwise this is an empty vector.
		tmpMdvHeaders.setVLevelHeaders(readVerticalLevelHeaders(stream, n_fields, vLevelIncluded));
		tmpMdvHeaders.setChunkHeaders(readChunkHeaders(stream, n_chunks));

		return tmpMdvHeaders;
	}
	
	//**************** static readSomething functions ************
	  /* 
	    Name:			readFieldHeaders.
	    Purpose:		Return a Vector of FieldHdr objects
	    Inputs:			the number of fields in the file
	    Output:			A Vector with n_field elements, each of which is
						a FieldHdr object containing the header information
						for that field.
	*/
	public static Vector<FieldHdr> readFieldHeaders(CSerializableInputStream stream, int n_fields) throws IOException
	{
		Vector<FieldHdr> field_hdrs = new Vector<FieldHdr>();
		
		for (int i = 0; i < n_fields; i++) {
			FieldHdr field_hdr = new FieldHdr(stream);
			field_hdrs.addElement(field_hdr);
			}
		
		return field_hdrs;
	}

	  /* 
	    Name:			readVerticalLevelHeaders.
	    Purpose:		Return a Vector of VlevelHdr objects.
	    Inputs:			The number of fields in the file.
	    Output:			A Vector with n_field elements, each of which is
						a VlevelHdr object containing the header information
						for that vertical level.
	*/
	public static Vector<VlevelHdr> readVerticalLevelHeaders(CSerializableInputStream stream, int n_fields, boolean vlevel_included) throws IOException
	{
		Vector<VlevelHdr> vlevel_hdrs = new Vector<VlevelHdr>();
		
		if (vlevel_included) {
			for (int i = 0; i < n_fields; i++) {
				VlevelHdr vlevel_hdr = new VlevelHdr(stream);
				vlevel_hdrs.addElement(vlevel_hdr);
				}
			}
		
		return vlevel_hdrs;
	}

	public static Vector<ChunkHdr> readChunkHeaders(CSerializableInputStream stream, int n_chunks) throws IOException
	{
		Vector<ChunkHdr> chunk_hdrs = new Vector<ChunkHdr>();
		
		for (int i = 0; i < n_chunks; i++) {
			ChunkHdr chunk_hdr = new ChunkHdr(stream);
			chunk_hdrs.addElement(chunk_hdr);
			}
		
		return chunk_hdrs;
	}
	  /* 
	    Name:			readFields.
	    Purpose:		Return a Vector of Field objects.
	    Inputs:			The field headers and, if included, the vlevel headers
	    Output:			A Vector with one element per field header, each of which is
						a Field object containing the data for that field.
	*/
	public static Vector<Field> readFields(CSerializableInputStream stream, Vector<FieldHdr> field_hdrs, boolean vLevelIncluded, Vector<VlevelHdr> vLevel_hdrs) throws IOException
	{
		Vector<Field> fields = new Vector<Field>();

		for (int i = 0; i < field_hdrs.size(); i++) {
			FieldHdr field_hdr = field_hdrs.elementAt(i);
			VlevelHdr vlevel_hdr = null;
			if (vLevelIncluded) {
				// The vlevel header is matched to its field by position, so there must be at least
				// as many vlevel headers as field headers.
				vlevel_hdr = vLevel_hdrs.elementAt(i);
				}

			// A FORTRAN record (length of 4 bytes) encloses each field.
			// Read four bytes assuming that only one FORTRAN record is present.
			int bytes_in_fortran_record = stream.readInt();
			
			FieldData data = null;
			switch (field_hdr.getEncodingType()) 
			{
				case Mdv.MDV_INT8:
					data = new Int8Data(stream, field_hdr);
					break;

				case Mdv.MDV_INT16:
					data = new Int16Data(stream, field_hdr);
					break;

				case Mdv.MDV_FLOAT32:
					data = new Float32Data(stream, field_hdr);
					break;

				case Mdv.MDV_RGBA:
					// Encoding type 7 is read as 32-bit floats.
					data = new Float32Data(stream, field_hdr);
					break;

				case Mdv.MDV_PLANE_RLE8:
					// Encoding type 10 is read as 8-bit integers.
					field_hdr.setEncodingType(Mdv.MDV_INT8);
					field_hdr.setCompressionType(Mdv.MDV_COMPRESSION_RLE);
					data = new Int8Data(stream, field_hdr);
					break;

				default:
					// An unknown encoding aborts the whole read. Fields already parsed in this
					// call are not returned.
					throw new IOException("Invalid encoding type " + 
						field_hdr.getEncodingType() + " found in data stream");
			}
			
			// The closing FORTRAN record may be missing at the end of the file.
			// Check for EOFException and catch if present.
			try 
			{
				// This value is not checked against the opening record length.
				bytes_in_fortran_record = stream.readInt();
			} 
			catch (EOFException exc) 
			{
				_log.finer("Mdv.readCSerial: no FORTRAN record at end of file.");
			}
			fields.addElement(new Field(field_hdr, vlevel_hdr, data));
		}
		
		return fields;	
	}

	  /* 
	    Name:			readChunks.
	    Purpose:		Return a Vector of Chunk objects.
	    Inputs:			The chunk headers
	    Output:			A Vector with one element per chunk header, each of which is
						a Chunk object containing the data for that chunk.
	*/
	public static Vector<Chunk> readChunks(CSerializableInputStream stream, Vector<ChunkHdr> chunk_hdrs) throws IOException
	{
		Vector<Chunk> chunks = new Vector<Chunk>();

		for (int i = 0; i < chunk_hdrs.size(); i++) {
			ChunkHdr chunk_hdr = chunk_hdrs.elementAt(i);
			
			// The chunk ID selects the subclass that parses the chunk's data.
			switch (chunk_hdr.getChunkId())
			{
				case Mdv.CHUNK_DOBSON_VOL_PARAMS:
				{
					DobsonVolParamsChunk vp_chunk = new DobsonVolParamsChunk(chunk_hdr, stream);
					chunks.addElement(vp_chunk);
					break;
				}
				
				case Mdv.CHUNK_DOBSON_ELEVATIONS:
				{
					DobsonElevationsChunk elev_chunk = new DobsonElevationsChunk(chunk_hdr, stream);
					chunks.addElement(elev_chunk);
					break;
				}
				case Mdv.CHUNK_VERT_XSECT_WAYPTS:
				{
					XSectWayptsChunk wayPtsChunk = new XSectWayptsChunk(chunk_hdr, stream);
					chunks.addElement(wayPtsChunk);
					break;
				}
				case Mdv.CHUNK_VERT_XSECT_SAMPLE_PTS:
				{
					XSectSamplePtsChunk samplePtsChunk = new XSectSamplePtsChunk(chunk_hdr, stream);
					chunks.addElement(samplePtsChunk);
					break;
				}
				case Mdv.CHUNK_VERT_XSECT_SEGMENTS:
				{
					VertXSectSegmentsChunk segmentsChunk = new VertXSectSegmentsChunk(chunk_hdr, stream);
					chunks.addElement(segmentsChunk);
					break;
				}
			
				default:
				{
					// Unknown IDs are kept as plain chunks, so every header yields one chunk and
					// the stream stays in step.
					Chunk chunk = new Chunk(chunk_hdr, stream);
					chunks.addElement(chunk);
					break;
				}
				
			}
		}
		
		return chunks;
	}
}
