package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.VOPostProcessor;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class extends MdvVOImpl -- so, most of the functionality of the
 * Value Object hierarchy is re-used except the value decoding, which is
 * overridden to read in RGBA data used to control the colour of a given
 * volume of data.
 *
 * The field data is expected to be Float32; each group of four bytes
 * of the volume is unpacked into one RGBA colour.
 *
 */
public class MdvRGBAVOImpl extends MdvVOImpl
{
//Constants:

	private static final Logger _log =
		Logger.getLogger(MdvRGBAVOImpl.class.getName());
		

//Constructors:	

	public MdvRGBAVOImpl(final MdvDataDesc desc, 
			     final int planeIndex,
			     final ReplyMsg reply,
			     final Mdv mdvFile)
	{
		super(desc, planeIndex, reply, mdvFile);
	}
       

        public MdvRGBAVOImpl(final MdvDataDesc desc, 
			     final int planeIndex,
			     final ReplyMsg reply,
			     final Mdv mdvFile,
			     final VOPostProcessor postProcessor)
	{
	    super(desc, planeIndex, reply, mdvFile, postProcessor);
	}
       

	public MdvRGBAVOImpl(final MdvDataDesc desc, 
			     final ReplyMsg reply,
			     final Mdv mdvFile,
			     final int index,
			     final List mdvFields)
	{
		super(desc, reply, mdvFile, index, mdvFields);
	}
	
	
//Helper method:

	protected Object decodeValues(final Field field)
	{
		// We need to get the float vector;
		// Each block of four bytes is an RGBA colour to be used with data
                // with the value that corresponds to the index of the block within
                // the values array.  

		FieldData rawData = field.getData();
		// Returned unchanged, as a single black colour, when the data is not Float32.
		Color [] colors = {Color.black};

                if(rawData instanceof Float32Data)
		{
		    Float32Data data = (Float32Data)rawData;

		    byte byteArray[] = data.getByteVolumeData();

                    // Integer division drops a partial block; for example, 10 bytes give 2 colours
                    // and the last 2 bytes are ignored.
                    colors = new Color[byteArray.length/4];

		    int byte1 = 0, byte2 = 0, byte3 = 0, byte4 = 0;
                    // Convert the signed bytes to unsigned colour components.
		    int i;
		    // The bound keeps i+3 inside the array for every block read.
		    for(i = 0; i <= byteArray.length-4; i += 4)
		    {
		       byte1 = byteArray[i];
		       if(byte1 < 0)
		       {
			 // Maps a signed byte to 0..255; for example, -1 becomes 255.
			 byte1 = 256 + byte1;
		       }
		       byte2 = byteArray[i+1];
		       if(byte2 < 0)
		       {
			 byte2 = 256 + byte2;
		       }
		       byte3 = byteArray[i+2];
		       if(byte3 < 0)
		       {
			 byte3 = 256 + byte3;
		       }
		       byte4 = byteArray[i+3];
		       if(byte4 < 0)
		       {
			 byte4 = 256 + byte4;
		       }
		       
		       // Consecutive bytes are taken as red, green, blue, alpha, and block k fills
		       // colours[k].
		       colors[i/4] = new Color(byte1, byte2, byte3, byte4);
		    }

                    // i is being used to keep track of where we are in the byteArray.
                    if(i != byteArray.length)
		    {
    		      // After the loop i is the first multiple of 4 not read; it differs from the
    		      // length only when 1 to 3 bytes are left over.
    		      _log.log(RapLogLevel.DVLPR_WARNING, "Within MdvRGBAVOImpl.prepareValues() we found a byteArray whose size is not a multiple of 4! Therefore, we couldn't read in the last RGBA Color(s)! Skipping....");
		    }
		}
		else
		{
    		  _log.log(RapLogLevel.DVLPR_WARNING, "In MdvRGBAVOImpl.prepareValues(). Mdv file has data of type: " + Mdv.encodingTypeToString(field.getFieldHeader().getEncodingType()) + ", but expecting Float32 (for Colors).  " +
					  "Values are therefore empty.");
		}

		return colors;
	}
	
}
