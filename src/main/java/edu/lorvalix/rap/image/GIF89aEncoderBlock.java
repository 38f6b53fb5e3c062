package edu.lorvalix.rap.image;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which encodes one frame of a GIF89A file: its graphic control
 * extension, image descriptor, local color table and LZW compressed
 * pixels. The first frame also writes the file header, the logical
 * screen descriptor and the looping extension.
 */
class GIF89aEncoderBlock
{

    private static final byte imageSeparator_   = 0x2C;
    private static final byte trailer_          = 0x3B;
    private static final int maxColors_         = 256;
    private static final int maxCode_           = 4096;
    private static final int maxSubBlock_       = 255;

	private int frameNo_;
	private PicData control_;
	private int width_;
	private int height_;

	/// RGB of each color table entry.
	private int[] palette_;
	/// Bits per color table index, 1 to 8; the table has 2^colorBits_ entries.
	private int colorBits_;
	/// Color table index of each pixel, row by row.
	private byte[] pixels_;

	/// LZW output: bits not yet making a whole byte, and the bytes so far.
	private int bitBuffer_;
	private int bitCount_;
	private ByteArrayOutputStream lzwBytes_;

	/**
	 * Create the block for one frame.
	 * @param image - The frame; it must be fully loaded.
	 * @param frameNo - Number of the frame, from 1.
	 * @param control - Delay, flags and transparent index of the frame, and the loop count.
	 */
	public GIF89aEncoderBlock(final Image image, final int frameNo, final PicData control)
		throws IOException, InterruptedException
	{
		frameNo_ = frameNo;
		control_ = control;

		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		if (!grabber.grabPixels())
		{
			throw new IOException("Could not read the pixels of frame " + frameNo);
		}
		width_ = grabber.getWidth();
		height_ = grabber.getHeight();
		buildColorTable((int[])grabber.getPixels());
	}

	/**
	 * Builds the color table and the index of each pixel. Exact colors when
	 * there are at most 256; otherwise the low bits of each channel are dropped,
	 * one more at a time, until at most 256 groups remain, and each group is
	 * given the average color of its pixels.
	 */
	private void buildColorTable(final int[] argb)
	{
		pixels_ = new byte[argb.length];
		for (int shift = 0; ; shift++)
		{
			Map<Integer, Integer> groups = new HashMap<Integer, Integer>();
			boolean fits = true;
			for (int i = 0; i < argb.length; i++)
			{
				int key = ((argb[i] >> (16 + shift) & (0xFF >> shift)) << 16)
				        | ((argb[i] >> (8 + shift) & (0xFF >> shift)) << 8)
				        | (argb[i] >> shift & (0xFF >> shift));
				Integer index = groups.get(key);
				if (index == null)
				{
					if (groups.size() == maxColors_)
					{
						fits = false;
						break;
					}
					index = groups.size();
					groups.put(key, index);
				}
				pixels_[i] = (byte)index.intValue();
			}
			if (!fits)
				continue;

			int count = groups.size();
			long[] red = new long[count];
			long[] green = new long[count];
			long[] blue = new long[count];
			long[] n = new long[count];
			for (int i = 0; i < argb.length; i++)
			{
				int index = pixels_[i] & 0xFF;
				red[index] += (argb[i] >> 16) & 0xFF;
				green[index] += (argb[i] >> 8) & 0xFF;
				blue[index] += argb[i] & 0xFF;
				n[index]++;
			}
			colorBits_ = 1;
			while ((1 << colorBits_) < count)
				colorBits_++;
			palette_ = new int[1 << colorBits_];
			for (int i = 0; i < count; i++)
			{
				palette_[i] = (int)(red[i] / n[i]) << 16 | (int)(green[i] / n[i]) << 8 | (int)(blue[i] / n[i]);
			}
			return;
		}
	}

	/**
	 * Write the frame to the opened OutputStream.
	 */
	public void Write(final OutputStream output) throws IOException
	{
		if (frameNo_ == 1)
		{
			BitUtils.WriteString(output, "GIF89a");
			// Logical screen: the size of the first frame, no global color table,
			// 8 bits of color resolution, background index 0, no aspect ratio.
			BitUtils.WriteWord(output, (short)width_);
			BitUtils.WriteWord(output, (short)height_);
			output.write(0x70);
			output.write(0);
			output.write(0);
			new NetscapeAppExt(control_.loop).Write(output);
		}

		new GraphicConExt(control_).Write(output);

		// Image descriptor at 0,0, with a local color table, not interlaced.
		output.write(imageSeparator_);
		BitUtils.WriteWord(output, (short)0);
		BitUtils.WriteWord(output, (short)0);
		BitUtils.WriteWord(output, (short)width_);
		BitUtils.WriteWord(output, (short)height_);
		output.write(0x80 | (colorBits_ - 1));

		for (int i = 0; i < palette_.length; i++)
		{
			output.write((palette_[i] >> 16) & 0xFF);
			output.write((palette_[i] >> 8) & 0xFF);
			output.write(palette_[i] & 0xFF);
		}

		WritePixels(output);
	} // end GIF89aEncoderBlock::Write

	/**
	 * Write the LZW minimum code size and the compressed pixels as data
	 * sub-blocks, ending with the block terminator.
	 */
	private void WritePixels(final OutputStream output) throws IOException
	{
		int minCodeSize = Math.max(2, colorBits_);
		int clearCode = 1 << minCodeSize;
		int endCode = clearCode + 1;

		bitBuffer_ = 0;
		bitCount_ = 0;
		lzwBytes_ = new ByteArrayOutputStream();

		// The table maps (prefix code, next index) to the code of that string.
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int codeSize = minCodeSize + 1;
		int nextCode = endCode + 1;

		WriteCode(clearCode, codeSize);
		int prefix = pixels_.length > 0 ? pixels_[0] & 0xFF : 0;
		for (int i = 1; i < pixels_.length; i++)
		{
			int k = pixels_[i] & 0xFF;
			int key = (prefix << 8) | k;
			Integer code = table.get(key);
			if (code != null)
			{
				prefix = code.intValue();
				continue;
			}
			WriteCode(prefix, codeSize);
			if (nextCode < maxCode_)
			{
				table.put(key, nextCode++);
				// The decoder adds its entry one code later, so the width grows
				// once the table holds more codes than the current width reaches.
				if (nextCode > (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			else
			{
				WriteCode(clearCode, codeSize);
				table.clear();
				codeSize = minCodeSize + 1;
				nextCode = endCode + 1;
			}
			prefix = k;
		}
		WriteCode(prefix, codeSize);
		WriteCode(endCode, codeSize);
		if (bitCount_ > 0)
			lzwBytes_.write(bitBuffer_ & 0xFF);

		output.write(minCodeSize);
		byte[] data = lzwBytes_.toByteArray();
		for (int offset = 0; offset < data.length; offset += maxSubBlock_)
		{
			int length = Math.min(maxSubBlock_, data.length - offset);
			output.write(length);
			output.write(data, offset, length);
		}
		output.write(0);
	}

	/// Add a code to the LZW output, least significant bit first.
	private void WriteCode(final int code, final int codeSize)
	{
		bitBuffer_ |= code << bitCount_;
		bitCount_ += codeSize;
		while (bitCount_ >= 8)
		{
			lzwBytes_.write(bitBuffer_ & 0xFF);
			bitBuffer_ >>>= 8;
			bitCount_ -= 8;
		}
	}

	/**
	 * Write the comment extension and the GIF trailer that ends the file,
	 * then flush the stream.
	 */
	public static void WriteCommentEnd(final OutputStream output, final String comment) throws IOException
	{
		new CommentExt(comment).Write(output);
		output.write(trailer_);
		output.flush();
	}

} // end class GIF89aEncoderBlock
