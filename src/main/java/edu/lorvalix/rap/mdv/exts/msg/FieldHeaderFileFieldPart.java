package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This class encapsulates a didss DsMsgPart with the index file field
 * header data
 *
 */

public class FieldHeaderFileFieldPart extends DsMsgPart implements Serializable
{
    /**
     * field data FieldHdr
     */
    private FieldHdr _fieldHeader;

    /**
     * Create a FieldHeaderFileFieldPart with given field header.
     *
     * @param field_hdr    field header object to be stored in this part
     */

    public FieldHeaderFileFieldPart(FieldHdr field_hdr)
    {
        // call the super class's constructor

        super(MdvMsg.FIELD_HEADER_FILE_FIELD_PART, 0);

        // save the parameters

        setFieldHeader(field_hdr);
    }

    /**
     * Create a FieldHeaderFileFieldPart from a didss DsMsgPart.
     *
     * @param msg_part        input DsMsgPart
     * @exception IllegalArgumentException msg_part is not a FieldHeaderFileFieldPart
     */

    public FieldHeaderFileFieldPart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        // call the super class's constructor

        super(msg_part);

        // set the field header

        setFieldHeader(new FieldHdr());

        // test the data type

        if (msg_part.getDataType() != MdvMsg.FIELD_HEADER_FILE_FIELD_PART)
        {
            // throw an exception

            throw new IllegalArgumentException("msg_part must have data type 50512");
        }

        // initialize the stream from the byte buffer

        CSerializableInputStream stream =
                new CSerializableInputStream(new ByteArrayInputStream(_buf));

        // read the data from the stream and initialize the parameters

        try {
            // The fresh FieldHdr assigned above is the target that readBytes fills in place. The
            // length is then reset from the decoded header's size.
            readBytes(stream);
        } catch (IOException exc) {
            // Errors are rethrown so an undecoded header is never returned.
            throw new IllegalArgumentException("msg_part data could not be decoded", exc);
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
        // get the field header

        inputStream.readObject(_fieldHeader);

        // set the length

        _setLength(_fieldHeader.getStreamBytes());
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
        // The layout written here must match what readBytes expects for part type 50512.
        CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

        // write the field header

        try
        {
            // The header serializes itself, and the part length was set from its getStreamBytes.
            stream.writeObject(_fieldHeader);
        }

        // catch any I/O errors

        catch (IOException exc)
        {
            // On error, _buf holds only the bytes written before the failure.
            exc.printStackTrace();
        }

        // return the array of bytes

        _buf = b_stream.toByteArray();
    }

    /**
     * Set the _fieldHeader field in this part
     *
     * @param field_hdr    FieldHdr field header
     */
    public void setFieldHeader(FieldHdr field_hdr)
    {
        // set the field header

        _fieldHeader = field_hdr;

        // update the length

        _setLength(field_hdr.getStreamBytes());
    }

    /**
     * get the _fieldHeader field from this part
     *
     * @return FieldHdr field header from this part
     */
    public FieldHdr getFieldHeader()
    {
        // return the field header

        return _fieldHeader;
    }
}
