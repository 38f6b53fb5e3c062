package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.geom.Point2D;
import java.util.Vector;

/** <P> 
* A class that manages information about sample points for an MDV
* vertical section. 
* </P>
*/
public class VsectSamplePts implements CSerializable
{	
	/**
	 * All three stay null until readCSerial runs, so the getters return null after the no-argument
	 * constructor.
	 */
	private float _dx;
	private Vector _samplePts;
	private Vector _segmentIndices;
	
	/**
	* Constructor without parameters.  
	*/
	public VsectSamplePts() throws java.io.IOException
	{
	}
	
	/**
	* Constructor with a CSerializableInputStream passed in.
	*/
	public VsectSamplePts(CSerializableInputStream stream) 
		throws java.io.IOException
	{
		readCSerial(stream);
	}

	/**
	* Reads the data from a CSerializableInputStream
	*/
	@Override
    public void readCSerial(CSerializableInputStream stream)
    	throws java.io.IOException
    {
    	
		int numPoints = stream.readInt();
		// A negative count is rejected before any point is read.
		if (numPoints < 0)
		{
			throw new java.io.IOException("Invalid number of sample points " +
				numPoints + " found in data stream");
		}
		_dx = stream.readFloat();
		int junk = stream.readInt();
		junk = stream.readInt();
		
    	// The vectors are created only on the first read, so a second read appends to the earlier
    	// points.
    	if (_samplePts == null)
    	{
    		_samplePts = new Vector();
			_segmentIndices = new Vector();		
    	}
    	
		for (int i = 0; i < numPoints; i++)
		{
			// Each point takes 12 bytes: lat, lon and segment index. It is stored as Point2D with
			// x = lon and y = lat.
			float lat = stream.readFloat();
			float lon = stream.readFloat();
			Point2D.Double pt = new Point2D.Double(lon,lat);
			_samplePts.addElement(pt);
			
			int segmentIndex = stream.readInt();
			// Segment indices line up with the sample points by position.
			_segmentIndices.addElement(new Integer(segmentIndex));
		}

    }
    
	/**
	* Writes nothing to the CSerializableOutputStream.
	*/
	@Override
    public void writeCSerial(CSerializableOutputStream stream)
    	throws java.io.IOException
    {
	
	}

	/**
	* Returns the delta x value.
	* @return The dx value.
	*/
    public float getDx()
    {
        return _dx;
    }

	/**
	* Returns a Vector of sample points for
	* the vertical section.  Points are Point2D.Double's
	*/
    public Vector getSamplePts()
    {
		return _samplePts;
    }
    
	/**
	* Returns a Vector of segment indices for each sample point.
	*/
    public Vector getSegmentIndices()
    {
        return _segmentIndices;
    }
}
