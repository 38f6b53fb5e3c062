package edu.lorvalix.rap.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class which defines a Graphic Control Extension for
 * a GIF file.
 */
class GraphicConExt
{

	PicData conExt;
	
    private static final byte gifExtCode_       = 0x21;
    private static final byte graphicConLabel_  = (byte)0xF9;
    /**
     * Four data bytes follow: the packed flag byte, the two-byte delay and the transparent color
     * index.
     */
    private static final byte blockSize_        = 4;
    private static final byte dataSubBTer_ = 0;
	
	public byte byte_;
	public short delay_;
	public byte tColorIndex_;
    
	/// Creates a new GraphicConExt
	public GraphicConExt(final PicData conExt)
	{
		// The values are copied, so later changes to the PicData do not reach this extension.
		byte_ = conExt.flag;
		delay_ = conExt.delay;
		tColorIndex_ = conExt.index;
	
	} // end GraphicConExt contructtor
	
	/// Write the graphic control extension to the opened OutputStream.
	public void Write(final OutputStream output) throws IOException
	{
		output.write(gifExtCode_);
		output.write(graphicConLabel_);
        output.write(blockSize_);
		output.write(byte_);
		// The delay is in hundredths of a second.
		BitUtils.WriteWord(output, delay_);
		output.write(tColorIndex_);
		output.write(dataSubBTer_);
	}// end GraphicContExt::Write	

} // end class Graphic ControlExt
