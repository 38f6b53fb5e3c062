package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.mdv.core.Chunk;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

//---------------------------------------------------------------------------

public class WriteSeparatePartsRequestMsg extends WriteRequestMsg implements Serializable
{

	public WriteSeparatePartsRequestMsg( int msg_subtype, String url, boolean write_as_forecast,
									 	 boolean write_ldata_info, Mdv mdv_data )
	{
		super( msg_subtype, url, write_as_forecast, write_ldata_info );

		MasterHdr master_hdr = mdv_data.getMasterHdr();

		// Create the MasterHeaderPart and add it to the message.
		MasterHeaderPart master_hdr_part = new MasterHeaderPart( master_hdr );
		addPart( master_hdr_part );

		// Create the field header, vlevel header, and data parts.  For each data
		// type, create the part and add to message.
		for ( int i = 0; i < master_hdr.getNFields(); i++ ) {
			Field field = mdv_data.getField( i );

			// Field header.
			FieldHeaderPart field_hdr_part = new FieldHeaderPart( field.getFieldHeader() );
			addPart( field_hdr_part );

			// Vlevel header (optional).
			VlevelHdr vlevel_hdr = field.getVlevelHeader();
			// A field without a vlevel header adds no placeholder, so every part after it shifts
			// by one. Example: two fields, one with a vlevel header, plus one chunk give 10 parts,
			// counting the URL and options parts.
			if ( vlevel_hdr != null ) {
				VlevelHeaderPart vlevel_hdr_part = new VlevelHeaderPart( vlevel_hdr );
				addPart( vlevel_hdr_part );
			}

			// Field data.
			FieldDataPart field_data_part = new FieldDataPart( field.getData() );
			addPart( field_data_part );
		}


		// Add the chunks to the message individually.  For each chunk, create the
		// header and data parts and add them to the message.
		for ( int i = 0; i < master_hdr.getNChunks(); i++ ) {
			Chunk chunk = mdv_data.getChunk( i );

			// Chunk header.
			ChunkHeaderPart chunk_hdr_part = new ChunkHeaderPart( chunk.getHeader() );
			addPart( chunk_hdr_part );

			// Chunk data.
			ChunkDataPart chunk_data_part = new ChunkDataPart( chunk.getData() );
			addPart( chunk_data_part );
		}
	}


	public WriteSeparatePartsRequestMsg( CSerializableInputStream stream ) throws IOException
	{
		super( stream );
	}

}

//---------------------------------------------------------------------------
