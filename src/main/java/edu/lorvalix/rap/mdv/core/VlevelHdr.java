package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/** <P>
* A class for managing the MDV data structure that holds the
* information stored in every MDV file that describes the 
* vertical levels for a field
* </P>
*/
public class VlevelHdr implements CSerializable, Cloneable, Serializable
{
	/** The number of bytes that objects of this class require in the steam */
	public static final int NUM_BYTES = 1024;
	/** A integer describing what type of data structure this object represents. */
	private int _structId;
	/** Maximum number of vertical level types in a field. */
	private static final int  MAX_VLEVELS = 122;
	/** An array with the vertical level type for each z slice */
	private int[] _vlevelType;
   	/** An array with the parameter for each vertical level */
	private float[] _vlevelParams;
	/** Number of unused 32-bit integers in the padding */
	private static final int UNUSED_SI32_LEN = 4;
	/** Number of unused 32-bit floats in the padding */
	private static final int UNUSED_FL32_LEN = 5;

	public VlevelHdr()
	{
		// The struct ID is written back unchanged by writeCSerial.
		_structId = Mdv.VLEVEL_HEAD_MAGIC_COOKIE;
       	// Both arrays are always MAX_VLEVELS long, because read and write process all 122 entries.
       	_vlevelType = new int[MAX_VLEVELS];
       	_vlevelParams = new float[MAX_VLEVELS];

		for (int i = 0; i < MAX_VLEVELS; i++)
		{
			_vlevelType[i] = 1;
			_vlevelParams[i] = 0;
		}
	}


    /*  Constructor with specified level type and data.
    */
	public VlevelHdr(int levelType, float[] levelValues)
	{
		_structId = Mdv.VLEVEL_HEAD_MAGIC_COOKIE;
       	_vlevelType = new int[MAX_VLEVELS];
       	_vlevelParams = new float[MAX_VLEVELS];

		// More than MAX_VLEVELS values throws ArrayIndexOutOfBoundsException. Every level, used or
		// not, gets the same type.
		for (int i = 0; i < levelValues.length; i++)
		{
			_vlevelType[i] = levelType;
			_vlevelParams[i] = levelValues[i];
		}
		
		// The rest of the level params are set to zero -- validate later. 		
		for (int i = levelValues.length; i < MAX_VLEVELS; i++)
		{
			_vlevelType[i] = levelType;
			_vlevelParams[i] = 0;
		}		
	}
	
	/* 
	   Name:			VlevelHdr constructor.
	   Purpose:			Populate the fields in the class with data
						 from the input stream.
	   Inputs:			The CSerializableInputStream to read from.
	   Output:			An instantiated VlevelHdr object.
	*/
	public VlevelHdr(CSerializableInputStream stream) throws IOException
	{
		// The arrays must exist before readCSerial, which fills them in place.
		_vlevelType = new int[MAX_VLEVELS];
		_vlevelParams = new float[MAX_VLEVELS];
		
		readCSerial(stream);
	}

	/** Returns a shallow copy of the VlevelHdr object */
	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: the clone shares both arrays with the original, so edits to one show
			// in the other.
			VlevelHdr o = (VlevelHdr)super.clone();
			return o;
		}
		catch (CloneNotSupportedException exc)
		{
			throw new IllegalStateException("Error cloning VlevelHdr object");
		}
	}
   
   	/*
     * This function extracts the MDV vlevel header information
     *	from the input stream.
     * @param stream - the input stream from which to read the data
	 * @throws java.io.IOException
	 * @see edu.lorvalix.rap.util118.CSerializable
     */
	@Override
	public void readCSerial(CSerializableInputStream stream)
		throws java.io.IOException
   	{
		// The leading record length is read and discarded without being checked.
		stream.readInt();
		_structId = stream.readInt();
		
		for (int i = 0; i < MAX_VLEVELS; i++) 
		{
			_vlevelType[i] = stream.readInt();
		}
		// The padding between the types and the params is skipped, keeping the stream aligned with
		// the 1024-byte layout.
		for (int i = 0; i < UNUSED_SI32_LEN; i++) 
		{
			stream.readInt();
		}
		for (int i = 0; i < MAX_VLEVELS; i++) 
		{
			_vlevelParams[i] = stream.readFloat();
		}
		for (int i = 0; i < UNUSED_FL32_LEN; i++) 
		{
			stream.readFloat();
		}
		
		// The closing record length is consumed without being checked.
		stream.readInt();
	}
   	
	/** Returns a printable string for the object. Returns the struct ID. *
	*/
	@Override
	public String toString()
	{
		return "" + _structId;
	}

	/** Prints the vlevel header in full detail.
	*/
	public void print(java.io.PrintStream stream, String field_name, int nz)
	{
		printFull(stream, field_name, nz);
	}

/*
* Name:          printFullVlevelHeader
* Purpose:       Print the fields in the vlevel header with
                 detail 
* Inputs:        A PrintStream, the field name, and the
                 number of vertical levels to print.
* Output:        Nothing.
*/
	public void printFull(PrintStream out_stream, String field_name, int nz)
	{
		out_stream.println();
		out_stream.println("             MDV vlevel header for " + field_name);
		out_stream.println("             -----------------------------------");
		out_stream.println();
		out_stream.println("struct_id:             " + _structId);
		out_stream.println();
	
		// nz must not exceed MAX_VLEVELS (122), or the loops index past the arrays.
		for (int i = 0; i < nz; i++)
			out_stream.println("vlevel_type[" + i + "]:        " + Mdv.vertTypeToString(_vlevelType[i]));
		
		for (int i = 0; i < nz; i++)
			out_stream.println("vlevel_params[" + i + "]:      " + _vlevelParams[i]);

		out_stream.println();
		out_stream.println();
	}
	
/*  Name:        writeCSerialVlevelHeader
	Purpose:     Write out the struct id, _vlevel_type and _vlevel_parms
				 fields in this VlevelHdr object, enclosed by the
				 record length, onto the output stream.
	Inputs:      The CSerializableOutputStream to write to.
	Output:      Nothing.
*/
	@Override
	public void writeCSerial(CSerializableOutputStream stream)
		throws java.io.IOException
   	{
		// 1016 is NUM_BYTES minus the two 4-byte record lengths: 4 + 122*4 + 4*4 + 122*4 + 5*4 =
		// 1016.
		stream.writeInt(1016);
		stream.writeInt(_structId);
		
		for (int i = 0; i < MAX_VLEVELS; i++)
		{
			stream.writeInt(_vlevelType[i]);
		}
		for (int i = 0; i < UNUSED_SI32_LEN; i++)
		{
			// Padding is written as zeros; readCSerial skips it.
			stream.writeInt(0);
		}
		for (int i = 0; i < MAX_VLEVELS; i++)
		{
			stream.writeFloat(_vlevelParams[i]);
		}
		for (int i = 0; i < UNUSED_FL32_LEN; i++)
		{
			stream.writeFloat(0.0f);
		}
		
		stream.writeInt(1016);
   	}
	
	public int getStreamBytes()
	{
		return NUM_BYTES;
	}
	
    /**
     * Return the vertical level parameters
     * @return The vertical level parameters
     */ 
    public float[] getVlevelParams()
    {
        // This returns the internal array, so changes to it change the header.
        return _vlevelParams;     
    }
    
     /**
     * Return the vertical level types
     * @return The vertical types.
     */ 
   public int[] getVlevelTypes()
    {
        return _vlevelType;     
    }
    
	
}
