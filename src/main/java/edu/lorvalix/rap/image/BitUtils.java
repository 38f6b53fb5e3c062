package edu.lorvalix.rap.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte-level helpers for writing GIF blocks.
 */
class BitUtils
{

	/**
	 * Write a 16 bit value, low byte first, as GIF stores every word.
	 */
	public static void WriteWord(final OutputStream output, final short w) throws IOException
	{
		output.write(w & 0xFF);
		output.write((w >> 8) & 0xFF);
	}

	/**
	 * Write the characters of the string, one byte each.
	 */
	public static void WriteString(final OutputStream output, final String string) throws IOException
	{
		for (int i = 0; i < string.length(); i++)
		{
			output.write((byte)string.charAt(i));
		}
	}

} // end class BitUtils
