package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

/** <P>
* A class to represent an MDV vertical section sample points.
* </P>
*/

public class VsectSamplePt implements CSerializable 
{
	/** The number of bytes used by objects of this class in streams */
	private static final int NUM_BYTES = 16;

	/** Float, the lat location of the point. */
	private float _lat;
	
	/** Float, the lon location of the point. */
	private float _lon;
	
	/** Int, the segment number containing the point. */
	private int _segmentNumber;
	
	/**
	* Creates an instance with the given location and segment number.
	*/
	public VsectSamplePt(float lon, float lat, int seg_num)
	{
		// This constructor takes lon before lat, but the stream stores lat first.
		setLocation(lon, lat);
		setSegmentNumber(seg_num);
	}
	/**
	* Constructor with a CSerializableInputStream passed in
	*/
	public VsectSamplePt(CSerializableInputStream stream) 
		throws java.io.IOException
	{
		readCSerial(stream);
	}
	
   /** Reads data from a C Serialized input stream,
    * populates the data members with the values read in.
    * @param stream the CSerializableInputStream from which to read the data
	* @throws java.io.IOException
	* @see edu.lorvalix.rap.util118.CSerializable
    */
	@Override
	public void readCSerial(CSerializableInputStream stream)
		throws java.io.IOException
	{
        // Stream order is lat, lon, segment number, then one unused int: 16 bytes in all.
        setLat(stream.readFloat());
        setLon(stream.readFloat());
        setSegmentNumber(stream.readInt());
        stream.readInt(); // unused

	}
	
   /** Writes data to a C Serialized output stream.
    * @param stream the CSerializableOutputStream to which to write the data
    * @throws java.io.IOException
    */
	@Override
   	public void writeCSerial(CSerializableOutputStream stream) 
		throws java.io.IOException
   {
		stream.writeFloat(_lat);
		stream.writeFloat(_lon);
		stream.writeInt(_segmentNumber);
		// The zero fills the unused slot so each point stays NUM_BYTES long.
		stream.writeInt(0);
	}
	
	public int getStreamBytes()
	{
		return NUM_BYTES;
	}
	
	/** 
	* Set the position of the sample point.
	* @param lon Longitude of the point location
	* @param lat Latitude of the point location
	*/
	public void setLocation(float lon, float lat)
	{
		_lon = lon;
		_lat = lat;
	}
	
	/** 
	* Set the latitude of the sample point.
	* @param lat Latitude of the point location
	*/
	public void setLat(float lat)
	{
		_lat = lat;
	}
	
	/** 
	* Get the latitude of the sample point.
	*/
	public float getLat()
	{
		return _lat;
	}
	
	/** 
	* Set the longitude of the sample point.
	* @param lon Longitude of the point location
	*/
	public void setLon(float lon)
	{
		_lon = lon;
	}
	
	/** 
	* Get the longitude of the sample point.
	*/
	public float getLon()
	{
		return _lon;
	}
	
	/** 
	* Set the segment number.
	* @param seg_num The segment number of the sample point
	*/
	public void setSegmentNumber(int seg_num)
	{
		_segmentNumber = seg_num;
	}
	
	/** 
	* Get the segment number.
	*/
	public int getSegmentNumber()
	{
		return _segmentNumber;
	}

}
