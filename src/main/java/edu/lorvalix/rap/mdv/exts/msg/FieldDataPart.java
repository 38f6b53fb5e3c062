package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.Int16Data;
import edu.lorvalix.rap.mdv.core.Int8Data;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class encapsulates a didss DsMsgPart with all field data and
 * header information.
 *
 */

public class FieldDataPart extends DsMsgPart implements Serializable
{
    // logging mechanism

    private static final Logger _log = Logger.getLogger(FieldDataPart.class.getName());

    /**
     * field data
     */
    
    private FieldData _fieldData;


    /**
     * Create a FieldDataPart with given field data.
     *
     * @param field_data    field data to be stored in this part
     */

    public FieldDataPart(FieldData field_data)
    {
        // call the super class's constructor
	
        super(MdvMsg.FIELD_DATA_PART, 0);

        // save the parameters

        setFieldData(field_data);
    }
    
    /**
     * Create a FieldDataPart from a didss DsMsgPart.
     *
     * @param msg_part        input DsMsgPart
     * @param fieldHdr        field header describing the data encoding
     * @exception IllegalArgumentException msg_part is not a FieldDataPart
     */

    public FieldDataPart(DsMsgPart msg_part, FieldHdr fieldHdr)
                         throws IllegalArgumentException
    {
        // call the super class's constructor

        super(msg_part);

        // test the data type

        if (msg_part.getDataType() != MdvMsg.FIELD_DATA_PART)
        {
            // throw an exception

            throw new IllegalArgumentException("msg_part must have data type 50610");
        }

        // create the field data object

        int field_type = fieldHdr.getEncodingType();
        // readObject fills an existing object, so the concrete FieldData class must be chosen from
        // the header's encoding type before reading.
        switch(field_type)
        {
            case Mdv.MDV_INT8 :
                _fieldData = new Int8Data(fieldHdr);
                break;
            case Mdv.MDV_INT16 :
                _fieldData = new Int16Data(fieldHdr);
                break;
            // Encodings 5 and 7 both decode as 32-bit float data.
            case Mdv.MDV_FLOAT32 :
                _fieldData = new Float32Data(fieldHdr);
                break;
            case Mdv.MDV_RGBA :
                _fieldData = new Float32Data(fieldHdr);
                break;
            // An unknown encoding is logged at fine level and rejected.
            default:
                _log.fine("ERROR: Couldn't determine the encoding type: "+field_type);
                throw new IllegalArgumentException("Unsupported encoding type: " + field_type);
        }

        // initialize the stream from the byte buffer

        CSerializableInputStream stream =
                new CSerializableInputStream(new ByteArrayInputStream(_buf));

        // read the data from the stream and initialize the parameters

        try {
            // IO errors are reported to the caller as an IllegalArgumentException.
            readBytes(stream);
        } catch (IOException exc) {
            throw new IllegalArgumentException("Couldn't read field data from msg_part", exc);
        }
    }

    /**
     * Read the data for part from a stream and initialize the fields
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading stream
     */
    protected void readBytes(CSerializableInputStream inputStream)
            throws IOException
    {
        // get the field data

        inputStream.readObject(_fieldData);

        // set the length

        _setLength(_fieldData.getStreamBytes());
    }


    /**
     * Create the message buffer from the data fields in this object.
     * Note: this is invoked internally from the constructor only.
     */

    @Override
    protected void loadBuffer()
    {
        // create the output stream

        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

        // write the field data

        try
        {
            // The byte layout is defined by the FieldData object itself. The length was set from
            // its getStreamBytes.
            stream.writeObject(_fieldData);
        }

        // catch any I/O errors

        catch (IOException exc)
        {
            // On error, _buf keeps only the bytes written before the failure.
            exc.printStackTrace();
        }

        // return the array of bytes
        
        _buf = b_stream.toByteArray();
    }
    
    
    /**
     * Set the _fieldData field in this part
     *
     * @param field_data   field data to be stored in this part
     */
    public void setFieldData(FieldData field_data)
    {
        // set the field data

        _fieldData = field_data;

        // update the length

        _setLength(_fieldData.getStreamBytes());
    }

    /**
     * get the _fieldData field from this part
     *
     * @return field data from this part
     */
    public FieldData getFieldData()
    {
        // return the field data

        return _fieldData;
    }

}
