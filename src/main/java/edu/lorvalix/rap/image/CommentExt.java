package edu.lorvalix.rap.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class defining the comment extension of a GIF87A or GIF89A.
 */
class CommentExt
{

    private static final byte gifExtCode_       = 0x21;
    private static final byte commentLabel_     = (byte)0xFE;

	public String comment_;
	private byte blocksize_;
    private static final byte dataSubBTer_ = 0;

	/**
	 * Create a new CommentExt object based on the given comment.
	 * @param comment - The new comment.
	 */
	public CommentExt(final String comment)
	{
		comment_ = new String(comment);
		// The length is sent as one byte, so it only fits comments of 0 to 255 characters.
		blocksize_ = (byte)comment_.length();
	}
	
	/**
	 * Write the comment extension to the opened OutputStream.
	 */
	public void Write(final OutputStream output) throws IOException
	{
		// Layout: introducer 0x21, comment label 0xFE, size byte, the text, then a zero-length
		// sub-block that ends the extension.
		output.write(gifExtCode_);
		output.write(commentLabel_);
		output.write(blocksize_);
	    BitUtils.WriteString(output, comment_);
        output.write(dataSubBTer_);
	} // end commentExt method Write		
} // end class commentExt
