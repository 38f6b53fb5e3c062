package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.util.Vector;

/**
* A class to represent an MDV vertical section file
*/

public class MdvVsect extends Mdv
{
    float _deltaX;
    float _totalLength;
    
    
    /**
     * These start null in the stream and header-only constructors and are filled from chunks by
     * readCSerial.
     */
    Vector _wayPts;
    Vector _samplePts;
    Vector _segments;
    
	
	/*
	* Constructor with the section path, sample points, segments,
	* sample spacing and total length passed in
	*/
	public MdvVsect(Vector wayPts, Vector samplePts, 
	Vector segments, float deltaX, float totalLength)
	{
	    // The master header is left to the superclass default; only the section data is set.
	    super();
	    
	    _wayPts = wayPts;
	    _samplePts = samplePts;
	    _segments = segments;
	    _deltaX = deltaX;
	    _totalLength = totalLength;
        
    }
    
	/*
	* Constructor with a master header and the section data passed in.
	* Initial field values are based on those in the master header
	*/
	public MdvVsect(MasterHdr master_hdr, Vector wayPts, 
	Vector samplePts, Vector segments, float deltaX, float totalLength)
	{
	    // The master header sets the initial field values; the section data is stored afterwards.
	    this(master_hdr);
	    
	    _wayPts = wayPts;
	    _samplePts = samplePts;
	    _segments = segments;
	    _deltaX = deltaX;
	    _totalLength = totalLength;
	}
    
    /**
    * Constructor with a CSerializableInputStream passed in.
    */
    public MdvVsect(CSerializableInputStream stream)
        throws java.io.IOException
    {
		super(stream);
    }
    
	/*
	* Constructor with just a master header passed in.  Initial field
	* values are based on those in the master header
	*/
    public MdvVsect(MasterHdr master_hdr)
    {
        super(master_hdr);
    }
    
    /**
    * Returns the horizontal way points for the vertical section
    */
    public Vector getPath()
    {
    	return _wayPts;
    }
    
    /**
    * Returns the sample points for the vertical section
    */
    public Vector getSamplePts()
    {
    	return _samplePts;
    }
   	
    /**
    * Returns the segments for the vertical section
    */
    public Vector getSegments()
    {
    	return _segments;
    }
   	
    /**
    * Returns the distance between sample points for the section
    */
    public float getDx()
    {
    	return _deltaX;
    }
   	
    /**
    * Returns the total length of the section
    */
    public float getTotalLength()
    {
    	return _totalLength;
    }
   	
    /** Reads data from a C Serialized input stream and
    * populates the data members with the values read in.
    * Overrides method from parent and reads additional chunk data.
    * @param stream - the input stream from which to read the data
	* @throws java.io.IOException
	* @see edu.lorvalix.rap.util118.CSerializable
    */
	@Override
	public void readCSerial(CSerializableInputStream stream)
		throws java.io.IOException
    {
        // Call the read method of the superclass to populate data members
    	super.readCSerial(stream);
    	
    	// Get the path info
    	XSectWayptsChunk wayptsChunk =
    		(XSectWayptsChunk)getChunkById(CHUNK_VERT_XSECT_WAYPTS);
			// Chunks 50200, 50700 and 50710 must all be present after the superclass read. The
			// casts require each ID to hold the matching chunk class.
			_wayPts = wayptsChunk.getWayPts();
		

    	// Get the sample points for this section
    	XSectSamplePtsChunk samplePtsChunk =
    		(XSectSamplePtsChunk)getChunkById(CHUNK_VERT_XSECT_SAMPLE_PTS);
		_samplePts = samplePtsChunk.getSamplePts();
		// The sample spacing comes from the sample points chunk, but the total length comes from
		// the segments chunk.
		_deltaX = samplePtsChunk.getDeltaX();
		

		    	// Get the segments 
    	VertXSectSegmentsChunk segsChunk =
    		(VertXSectSegmentsChunk)getChunkById(CHUNK_VERT_XSECT_SEGMENTS);
		_segments = segsChunk.getSegments();
		_totalLength = segsChunk.getTotalLength();
		
    }
    
    /** Writes data to a C Serialized output stream.
    * @param stream the output stream to which to write the data
    * @throws java.io.IOException
    */
    @Override
    public void writeCSerial(CSerializableOutputStream stream)
    	throws java.io.IOException
    {
        // Call the write method of the superclass
    	super.writeCSerial(stream);
    }
    
}
