package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvBuffer;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
    Defines a part that encapsulates an Mdv.
**/
public class SingleBufferPart extends DsMsgPart implements Serializable
{

/**
    The Mdv buffer.
**/
private MdvBuffer _mdvBuffer;

////////////////////////
// Public Methods
////////////////////////

/**
     Constructs SingleBufferPart object.
     @param mdv_data Mdv data element.
**/
public SingleBufferPart(Mdv mdv_data)
{
    // setMdvData encodes the Mdv into an MdvBuffer and sets the part length from that buffer.
    super(MdvMsg.SINGLE_BUFFER_PART, 0);
    setMdvData(mdv_data);
}

/**
     Constructs SingleBufferPart object from a DsMsgPart.

     @param msg_part
     @exception java.lang.IllegalArgumentException
    If the data type of DsMsgPart is not 50910.
**/
public SingleBufferPart(DsMsgPart msg_part)
                               throws IllegalArgumentException
{
    super(msg_part);

    // check msg part type.
    if ( msg_part.getDataType() != MdvMsg.SINGLE_BUFFER_PART)
        throw new IllegalArgumentException(
            "msg_part must have data type 50910");

    // read in buffer.
    CSerializableInputStream stream = new CSerializableInputStream(
                  new ByteArrayInputStream(_buf));

    try {

        // A read failure is not thrown. It leaves _mdvBuffer null and the length 0, and
        // getMdvDataBuffer then returns null.
        _mdvBuffer = new MdvBuffer(stream);

    } catch (IOException exc) {

        exc.printStackTrace();
        _mdvBuffer = null;
    }

    if (_mdvBuffer == null)
        _setLength(0);
    else
      _setLength(_mdvBuffer.getBufferSize());
}

/**
     Reads bytes for SingleBufferPart object from a stream.
     @param stream input stream reader.
     @exception java.io.IOException
**/
protected void readBytes(CSerializableInputStream stream)
                               throws IOException
{
    _mdvBuffer = new MdvBuffer(stream);
    // The length is taken from the buffer size, the same way setMdvData does it.
    _setLength(_mdvBuffer.getBufferSize());
}

/**
     Loads bytes of contents into byte array.
**/
protected void loadBuffer()
{
    // The part bytes are the MdvBuffer's own array. No encoding is done here.
    _buf = (_mdvBuffer == null) ? new byte[0] : _mdvBuffer.getBuffer();
}

/**
     Set the MdvBuffer for this part.
     @param mdv_data Mdv data element.
**/
public void setMdvData(Mdv mdv_data)
{
    _mdvBuffer = new MdvBuffer(mdv_data);
    _setLength(_mdvBuffer.getBufferSize());
}

/**
     Get the Mdv contents of this part.
     @return mdv_data Mdv contents in this part.
**/
public Mdv getMdvData()
{
    Mdv mdv_data;

    // Each call parses the buffer again and returns a new Mdv. A read failure is printed and gives
    // null.
    if (_mdvBuffer == null)
        return (null);
    CSerializableInputStream stream = new CSerializableInputStream(
                  new ByteArrayInputStream(_mdvBuffer.getBuffer()));
    try {

        mdv_data = new Mdv(stream);

    } catch (IOException exc) {

        exc.printStackTrace();
        mdv_data = null;

    }

    return (mdv_data);
}

/**
     Get the MdvBuffer that contains the Mdv data.
     @return mdv_data_buffer buffer that holds Mdv data in a byte buffer.
**/
public MdvBuffer getMdvDataBuffer()
{
    return (_mdvBuffer);
}

} // class SingleBufferPart
