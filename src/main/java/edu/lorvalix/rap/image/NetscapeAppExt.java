package edu.lorvalix.rap.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class which defines a Netscape Application Extension for
 * a GIF file.
 */
class NetscapeAppExt
{

    private static final byte gifExtCode_       = 0x21;
    private static final byte appExtLabel_      = (byte)0xFF;
    
    /**
     * 11 bytes: the 8-byte "NETSCAPE" identifier plus the 3-byte "2.0" code.
     */
    private static final byte lengthAppBlock_   = 11;
    /**
     * The sub-block is 3 bytes: the loop ID byte and the two-byte loop count.
     */
    private static final byte lengthDataSubB_   = 3;        
    private static final byte netscapeLoopId_   = 1;
    
    private static final byte dataSubBTer_  = 0;	

	/**
	 * Repeat count written into the extension; 0 means loop forever.
	 */
	public short loop_;
		
	/// Creates netscape application extension used for animated GIFs
	public NetscapeAppExt(final short nloop)
	{
	        this.loop_ = nloop;
	}

	/// Write the netscape application extension to the opened OutputStream.
	public void Write(final OutputStream output) throws IOException
	{
		output.write(gifExtCode_);
		output.write(appExtLabel_);
		output.write(lengthAppBlock_);

		// application identifeir
		BitUtils.WriteString(output, "NETSCAPE");
		BitUtils.WriteString(output, "2.0");

		// Length of Application data sub-blocks
		output.write(lengthDataSubB_);

		// Netscape ID
		output.write(netscapeLoopId_);

		// Number of loops
		BitUtils.WriteWord(output, loop_);
		
        // block Terminator
		output.write(dataSubBTer_);
	}

} // end class netscape Ext
