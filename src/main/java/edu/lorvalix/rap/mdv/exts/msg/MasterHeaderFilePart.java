package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This class encapsulates a didss DsMsgPart with the index file master
 * header data
 *
 */

public class MasterHeaderFilePart extends DsMsgPart implements Serializable
{
    /**
     * MasterHdr master header data
     */
    private MasterHdr _masterHeader;

    /**
     * Create a MasterHeaderFilePart with given master header.
     *
     * @param master_hdr    master header object to be stored in this part
     */

    public MasterHeaderFilePart(MasterHdr master_hdr)
    {
        // call the super class's constructor

        super(MdvMsg.MASTER_HEADER_FILE_PART, 0);

        // save the parameters

        setMasterHeader(master_hdr);
    }

    /**
     * Create a MasterHeaderFilePart from a didss DsMsgPart.
     *
     * @param msg_part        input DsMsgPart
     * @exception IllegalArgumentException msg_part is not a MasterHeaderFilePart
     */

    public MasterHeaderFilePart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        // call the super class's constructor

        super(msg_part);

        // test the data type

        if (msg_part.getDataType() != MdvMsg.MASTER_HEADER_FILE_PART)
        {
            // throw an exception

            throw new IllegalArgumentException("msg_part must have data type 50501");
        }

        // initialize data object

        _masterHeader = new MasterHdr();

        // initialize the stream from the byte buffer

        CSerializableInputStream stream =
                new CSerializableInputStream(new ByteArrayInputStream(_buf));

        // read the data from the stream and initialize the parameters

        try {
            // A fresh MasterHdr was created just above because readObject fills an existing object
            // and this field has no initializer. The length is then reset from the decoded header.
            readBytes(stream);
        } catch (IOException exc) {
            // Errors are rethrown, so a part with an unreadable header is not used.
            throw new IllegalArgumentException("msg_part master header could not be read", exc);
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
        // get the master header

        inputStream.readObject(_masterHeader);

        // set the length

        _setLength(_masterHeader.getStreamBytes());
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
        // The layout written here must match what readBytes expects for part type 50501.
        CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

        // write the master header

        try
        {
            // The header serializes itself. The part length was set from its getStreamBytes in
            // setMasterHeader.
            stream.writeObject(_masterHeader);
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
     * Set the _masterHeader field in this part
     *
     * @param master_hdr   MasterHdr master header
     */
    public void setMasterHeader(MasterHdr master_hdr)
    {
        // set the master header

        _masterHeader = master_hdr;

        // update the length

        _setLength(_masterHeader.getStreamBytes());
    }

    /**
     * Get the _masterHeader field from this part
     *
     * @return MasterHdr master header from this part
     */
    public MasterHdr getMasterHeader()
    {
        // return the master header

        return _masterHeader;
    }
}
