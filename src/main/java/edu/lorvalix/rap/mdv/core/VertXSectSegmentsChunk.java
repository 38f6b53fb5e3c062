package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.util.Vector;

/** <P>
* A class to represent a vertical section segments chunk stored 
* in an MDV vertical section file.
* </P>
*/

public class VertXSectSegmentsChunk extends Chunk implements java.io.Serializable
{
	/** A Vector of VsectSegment objects managed by this object. It is created from the chunk's data */
	private Vector _segments;
	/** A float, the total length of the segments. It is created from the chunk's data */
	private float _totalLength;
	
	/**
	* Creates an instance from an existing chunk and parses its data.
	*/
	public VertXSectSegmentsChunk(Chunk chunk)
	{
		super(chunk);
		_segments = new Vector();
		// NaN marks a total length that has not been read; it stays NaN if parsing fails first.
		_totalLength = Float.NaN;
		
		CSerializableInputStream stream = 
			new CSerializableInputStream(new java.io.ByteArrayInputStream(chunk.getData()));
		
		// Here I/O errors are only printed, so the object can end up with no segments or only some
		// of them.
		try
		{
			readCSerial(stream);
		}
		catch (java.io.IOException exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	* Constructor with a ChunkHdr and CSerializableInputStream
	* passed in. Calls the superclass constructor, and then
	* parses the data into the segments and total length.
	*/
	public VertXSectSegmentsChunk(ChunkHdr header, CSerializableInputStream stream)
		throws java.io.IOException
	{
		super(header, stream);
		
		_segments = new Vector();
		_totalLength = Float.NaN;
		
		// This parses the chunk's own data bytes, so the outer stream is advanced only by the
		// superclass constructor.
		CSerializableInputStream i_stream = new CSerializableInputStream(new java.io.ByteArrayInputStream(_data));
		
		readCSerial(i_stream);
	}
	
   /** Reads data from a C Serialized input stream.
    * @param stream the CSerializableInputStream from which to read the data
	* @throws java.io.IOException
	* @see edu.lorvalix.rap.util118.CSerializable
    */
	public void readCSerial(CSerializableInputStream stream)
		throws java.io.IOException
    {
    	// Layout: byte count, segment count, total length, two skipped ints, the segments, then a
    	// closing byte count. Neither count is checked.
    	int nBytes = stream.readInt(); // length of all the data
     	int numSegments = stream.readInt();
     	_totalLength = stream.readFloat();
     	int junk = stream.readInt();
     	junk = stream.readInt();
     	
 		// A zero or negative count reads no segments.
 		for(int i = 0;  i < numSegments; ++i) 
		{
			VsectSegment segment = new VsectSegment(stream);
			// Segments are appended, so calling readCSerial again adds to the existing list.
			_segments.add(segment);     
		}
		
		int nBytes2 = stream.readInt();
	}

	
	/** Prints to the indicated stream the length and azimuth
	* of each segment, one line per segment.
	* Examples:
	*
	* <PRE>
	* Segment = 12.5, 45.0
	* Segment = 8.25, 90.0
	* ...
	* etc.
	* </PRE>
	* @param outStream the PrintStream to print to
	* @see java.io.PrintStream#println
	*/
	@Override
  	public void printDataFull(java.io.PrintStream outStream)
	{
		for(int i = 0; i < _segments.size(); ++i)
           {        	
           	VsectSegment segment = (VsectSegment)_segments.get(i);		    
              
			outStream.println("Segment = " + segment.getLength() + ", " + segment.getAzimuth());
		}
     }
     
     /**
     * Return the segments.
     */ 
     public Vector getSegments()
     {
     	return _segments;
     }
     
     /**
     * Return the total length.
     */ 
     public float getTotalLength()
     {
     	return _totalLength;
     }
    
}
