package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This class encapsulates a didss DsMsgPart with decimation information: the
 * grid is to be decimated to fit in a width X height window.
 *
 */

public class DecimatePart extends DsMsgPart implements Serializable
{

    /**
     * Size of this part in bytes.
     */

    private final static int NUM_BYTES = 8;

    /**
     * Decimation window width
     */
    private int _pixelWidth;

    /**
     * Decimation window height
     */

    private int _pixelHeight;

    /**
     * Create a DecimatePart with given window width and height.
     *
     * @param pixelWidth  decimation window width
     * @param pixelHeight decimation window height
     */

    public DecimatePart(int pixelWidth, int pixelHeight)
    {
        // call the super class's constructor
	
        super(MdvMsg.DECIMATE_PART, 0);
        // Width and height are kept separately, but the buffer carries only their squared maximum
        // (see loadBuffer).
        setLimits(pixelWidth, pixelHeight);

        // allocate a buffer

        _setLength(NUM_BYTES);
    }

    /**
     * Create a DecimatePart from a didss DsMsgPart.
     *
     * @param msg_part        input DsMsgPart
     * @exception IllegalArgumentException msg_part is not a DecimatePart
     */

    public DecimatePart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        // call the super class's constructor

        super(msg_part);

        // test the data type

        if (msg_part.getDataType() != MdvMsg.DECIMATE_PART)
        {
            // throw an exception

            throw new IllegalArgumentException("msg_part must have data type 50930");
        }

        // initialize the stream from the byte buffer

        CSerializableInputStream stream =
                new CSerializableInputStream(new ByteArrayInputStream(_buf));

        // read the data from the stream and initialize the parameters

        try {
            // Read errors are printed and not rethrown. Width and height then stay 0.
            readBytes(stream);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Read the bytes for part from a stream and initialize the fields
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading stream
     */
    protected void readBytes(CSerializableInputStream inputStream)
            throws IOException
    {
        // get the area and derive a square side from it

        double area = new Double(inputStream.readInt());
        // The wire format holds only an area, so the read-back window is always square. Area
        // 640000 gives side 800. Area 10 rounds up to side 4.
        int side = (int) Math.ceil(java.lang.Math.sqrt(area));

        // After a read, width always equals height, whatever was originally set.
        setPixelWidth(side);
        setPixelHeight(side);

        // remove the DsSpare
        inputStream.readInt();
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

        // write the square of the longest side as the area

        try
        {

            // The longest side is used so the square covers both dimensions. For 800x600 this is
            // 800.
            int longestSide = (getPixelWidth() > getPixelHeight()) ?
                getPixelWidth() : getPixelHeight();

          // For 800x600 this is 640000. Sides above 46340 exceed int range, and the double-to-int
          // cast saturates at Integer.MAX_VALUE.
          int effectiveArea = (int) Math.pow(longestSide, 2);
          stream.writeInt(effectiveArea);

            // The spare int pads the part to NUM_BYTES, 8, and is skipped on read.
            stream.writeInt(0); // dsSpareBytes
        }

        // catch any I/O errors

        catch (IOException exc)
        {
            // On error, _buf holds only what was written before the failure.
            exc.printStackTrace();
        }

        // return the array of bytes
        
        _buf = b_stream.toByteArray();
    }
    

    /**
     * Set the limits for this part
     *
     * @param pixelWidth  decimation window width
     * @param pixelHeight decimation window height
     */
    public void setLimits(int pixelWidth, int pixelHeight)
    {
        // set the width and height

        setPixelWidth(pixelWidth);
        setPixelHeight(pixelHeight);
    }
    
    /**
     * Set the pixel width for this part
     *
     * @param pixelWidth  decimation window width
     */
    public void setPixelWidth(int pixelWidth)
    {
        // set the width

        _pixelWidth = pixelWidth;
    }

    /**
     * get the pixel width for this part
     *
     * @return  decimation window width
     */
    public int getPixelWidth()
    {
        // return the width value
        return _pixelWidth;
    }

    /**
     * Set the pixel height for this part
     *
     * @param pixelHeight  decimation window height
     */
    public void setPixelHeight(int pixelHeight)
    {
        // set the height

        _pixelHeight = pixelHeight;
    }

    /**
     * get the pixel height for this part
     *
     * @return  decimation window height
     */
    public int getPixelHeight()
    {
        // return the height value
        return _pixelHeight;
    }
}
