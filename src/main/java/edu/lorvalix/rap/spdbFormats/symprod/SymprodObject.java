/*
 * Holds the common header of a symbolic-product object and the raw, still-unparsed data bytes that
 * follow it in a stream. readCSerial reads four ints, two fixed-width color strings and a
 * centroid, then exactly the declared number of data bytes and the alignment padding; subclasses
 * such as TextObject and StrokedIconObject then parse _buffer themselves. Color strings are turned
 * into AWT Colors when set, and render wraps each subclass's renderObject with the foreground
 * color. The byte-count helpers let callers step from one object to the next in a stream.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.graphics.WorldZoom;
import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;
import edu.lorvalix.rap.util118.XColors;

import java.awt.Color;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;

public class SymprodObject implements CSerializable {
	protected static final int COLOR_LEN = 32;
	/**
	 * Four 4-byte ints, two 32-byte color strings and an 8-byte centroid: 16 + 64 + 8 = 88 bytes.
	 */
	private static final int NUM_HEADER_BYTES = 4*4 + 2*COLOR_LEN + 8;
	
	public static final int TEXT_OBJECT = 1;
	public static final int POLYLINE_OBJECT = 2;
	public static final int STROKED_ICON_OBJECT = 3;
	public static final int NAMED_ICON_OBJECT = 4;
	public static final int BITMAP_ICON_OBJECT = 5;
	public static final int ARC_OBJECT = 6;
	public static final int RECTANGLE_OBJECT = 7;
	public static final int CHUNK_OBJECT = 8;
	public static final int ICONLINE_OBJECT = 9;
	
	public static final int LINETYPE_SOLID = 1;
	public static final int LINETYPE_DASH = 2;
	public static final int LINETYPE_DOT_DASH = 3;
	
	public static final int CAPSTYLE_BUTT = 1;
	public static final int CAPSTYLE_NOT_LAST = 2;
	public static final int CAPSTYLE_PROJECTING = 3;
	public static final int CAPSTYLE_ROUND = 4;
	
	public static final int JOINSTYLE_BEVEL = 1;
	public static final int JOINSTYLE_MITER = 2;
	public static final int JOINSTYLE_ROUND = 3;
	
	public static final int LINE_INTERP_STRAIGHT = 1;
	public static final int LINE_INTERP_BEZIER = 2;
	public static final int LINE_INTERP_CUBIC_SPLINE = 3;
	
	public static final int FILL_NONE = 1;
	public static final int FILL_STIPPLE10 = 2;
	public static final int FILL_STIPPLE20 = 3;
	public static final int FILL_STIPPLE30 = 4;
	public static final int FILL_STIPPLE40 = 5;
	public static final int FILL_STIPPLE50 = 6;
	public static final int FILL_STIPPLE60 = 7;
	public static final int FILL_STIPPLE70 = 8;
	public static final int FILL_STIPPLE80 = 9;
	public static final int FILL_STIPPLE90 = 10;
	public static final int FILL_SOLID = 11;
	public static final int FILL_ALPHA10 = 12;
	public static final int FILL_ALPHA20 = 13;
	public static final int FILL_ALPHA30 = 14;
	public static final int FILL_ALPHA40 = 15;
	public static final int FILL_ALPHA50 = 16;
	public static final int FILL_ALPHA60 = 17;
	public static final int FILL_ALPHA70 = 18;
	public static final int FILL_ALPHA80 = 19;
	public static final int FILL_ALPHA90 = 20;
	
	public static final int TEXT_VERT_ALIGN_TOP = 1;
	public static final int TEXT_VERT_ALIGN_CENTER = 2;
	public static final int TEXT_VERT_ALIGN_BOTTOM = 3;
	
	public static final int TEXT_HORIZ_ALIGN_LEFT = 1;
	public static final int TEXT_HORIZ_ALIGN_CENTER = 2;
	public static final int TEXT_HORIZ_ALIGN_RIGHT = 3;
	
	// For SymprodObject._detailLevel
	public static final int DETAIL_LEVEL_NONE = 0x0;
	/**
	 * These are bit flags that can be combined; for example 0x6 means both ignore-thresholds and
	 * usually-hidden, and each is tested by the is... methods with a bitwise AND.
	 */
	public static final int DETAIL_LEVEL_DO_NOT_SCALE = 0x1;
	public static final int DETAIL_LEVEL_IGNORE_THRESHOLDS = 0x2;
	public static final int DETAIL_LEVEL_USUALLY_HIDDEN = 0x4;
	public static final int DETAIL_LEVEL_SHOWAS_POPOVER = 0x8;
	public static final int DETAIL_LEVEL_PLAYAS_AUDIO = 0x10;
	public static final int DETAIL_LEVEL_REQUEST_USER_ACKNOLWLEDGEMENT = 0x20;
	
	protected int _objectType;    // Unique integer not used for any other SymProd object type
	protected int _objectData;    // Information about Object data
	protected int _numBytes;      // Number of byte of data in this object
	protected int _detailLevel;
	protected String _foregroundColorString;      // Foreground color of object
	protected Color _foregroundColor;
	protected String _backgroundColorString;      // Background color of object
	protected Color _backgroundColor;
	protected WorldPoint _centroid;          // Centroid of the data
	/**
	 * Raw data bytes following the header, exactly _numBytes long after a read; it stays null for
	 * objects built from a type code alone.
	 */
	protected byte[] _buffer;

	public SymprodObject(int object_type) {
		setObjectType(object_type);
		setObjectData(0);
		setNumBytes(0);
		setDetailLevel(DETAIL_LEVEL_NONE);
		setForegroundColor("");
		setBackgroundColor("");
		setCentroid(new WorldPoint());
		_buffer = null;
	}
	
	/**
	 * Copies _numBytes bytes from the source buffer, so the source must have a non-null buffer at
	 * least that long; System.arraycopy throws otherwise.
	 */
	public SymprodObject(SymprodObject object) {
		setObjectType(object._objectType);
		setObjectData(object._objectData);
		setNumBytes(object._numBytes);
		setDetailLevel(object._detailLevel);
		setForegroundColor(object._foregroundColorString);
		setBackgroundColor(object._backgroundColorString);
		setCentroid(object._centroid);
		_buffer = new byte[_numBytes];
		System.arraycopy(object._buffer, 0, _buffer, 0, _numBytes);
	}
	
	/**
	 * read from CSerializableInputStream.
	 */
	public SymprodObject(CSerializableInputStream stream) throws IOException {
		// The defaults set by this(0), including type 0, are all overwritten by the values read
		// from the stream.
		this(0);
		readCSerial(stream);
	}

	/**
	 * read from CSerializableInputStream.
	 */
	public void readCSerial(CSerializableInputStream stream) throws IOException {
		// Fields are read in the fixed on-wire order, which must match writeCSerial.
		int ot = stream.readInt(); setObjectType(ot);
		int od = stream.readInt(); setObjectData(od);
		int nb = stream.readInt();
		// A negative count is rejected here because both the data read and the padding calculation
		// depend on it.
		if (nb < 0) {
			throw new IOException("Invalid object byte count: " + nb);
		}
		setNumBytes(nb);
		int dl = stream.readInt(); setDetailLevel(dl);
		setForegroundColor(stream.readString(COLOR_LEN));
		setBackgroundColor(stream.readString(COLOR_LEN));
		setCentroid(new WorldPoint(stream));
		//Read the actual data from the buffer and let child classes interpret it
		_buffer = readBytes(stream, _numBytes);
		// Skips the alignment padding so the stream is positioned at the next object; for 13 data
		// bytes this skips 3.
		stream.skipBytes(getNumPaddingBytes());
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so memory grows only as data actually arrives; a
	 * count of 0 returns an empty array without touching the stream.
	 */
	private static byte[] readBytes(CSerializableInputStream stream, int numBytes) throws IOException {
		int chunkSize = Math.min(numBytes, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		while (out.size() < numBytes) {
			int remaining = numBytes - out.size();
			// The last chunk is shrunk to the remaining count so the read never consumes padding
			// or the next object; for 20000 bytes the chunks are 8192, 8192, then 3616.
			if (remaining < chunk.length) {
				chunk = new byte[remaining];
			}
			int n = stream.read(chunk);
			// A stream that ends early becomes an EOFException that reports how many bytes had
			// arrived.
			if (n < 0) {
				throw new EOFException("Object data ended after " + out.size() + " of " + numBytes + " bytes");
			}
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
	
	public void print(PrintStream stream) {
		stream.println("SymprodObject header:");
		stream.println("   object type = "+_objectType);
		stream.println("   object data = "+_objectData);
		stream.println("   num bytes = "+_numBytes);
		stream.println("   detail level = "+_detailLevel);
		stream.println("   foreground color string = "+_foregroundColorString);
		stream.println("   foreground color = "+_foregroundColor);
		stream.println("   background color string = "+_backgroundColorString);
		stream.println("   background color = "+_backgroundColor);
		stream.println("   centroid = "+_centroid);
	}

	/**
	 * Writes only the header; subclasses append their own data after calling this.
	 */
	public void writeCSerial(CSerializableOutputStream stream) throws IOException {
		stream.writeInt(_objectType);
		stream.writeInt(_objectData);
		stream.writeInt(_numBytes);
		stream.writeInt(_detailLevel);
		stream.writeString(_foregroundColorString, COLOR_LEN);
		stream.writeString(_backgroundColorString, COLOR_LEN);
		stream.writeObject(_centroid);
	}

	/**
	 * Sets the foreground color only when one was decoded, and restores the caller's color after a
	 * normal return from renderObject.
	 */
	public void render(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {
		Color prev_color = g.getColor();
		if (_foregroundColor != null) {
			g.setColor(_foregroundColor);
		}
		renderObject(g, zoom);
		g.setColor(prev_color);
	}

	/**
	 * Throws an unchecked exception, unlike the subclasses, which throw
	 * SymprodNotYetImplementedException.
	 */
	protected void renderObject(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {
		throw new IllegalStateException("Cannot render SymprodObject base class object");
	}

	//Setters and Getters
	public void setObjectType(int type) {
		_objectType = type;
	}

	public int getObjectType() {
		return _objectType;
	}

	public void setObjectData(int object_data) {
		_objectData = object_data;
	}

	public int getObjectData() {
		return _objectData;
	}

	public void setNumBytes(int num_bytes) {
		_numBytes = num_bytes;
	}
	
	public int getNumBytes() {
		return _numBytes;
	}

	// Header bytes plus data bytes, without padding
	public int getNumObjectBytes() {
		// For 13 data bytes this is 13 + 88 = 101.
		return _numBytes + NUM_HEADER_BYTES;
	}

	// This is the number of bytes from the start of one object to the next object
	public int getNumStreamBytes() {
		// For 13 data bytes: 101 + 3 padding = 104.
		return getNumObjectBytes() + getNumPaddingBytes();
	}

	public void setDetailLevel(int detail_level) {
		_detailLevel = detail_level;
	}

	public int getDetailLevel() {
		return _detailLevel;
	}

	public boolean isIgnoringThresholds() {
		return (getDetailLevel() & DETAIL_LEVEL_IGNORE_THRESHOLDS) != 0;
	}

	public boolean isPopoverText() {
		return (getDetailLevel() & DETAIL_LEVEL_SHOWAS_POPOVER) != 0;
	}

	public boolean isUsuallyHidden() {
		return (getDetailLevel() & DETAIL_LEVEL_USUALLY_HIDDEN) != 0;
	}

	public void setForegroundColor(String color) {
		_foregroundColorString = color;
		// A seven-character string starting with '#', such as "#FF0000", is decoded as hexadecimal
		// RGB; any other string goes to XColors, and a NumberFormatException from it leaves the
		// color null.
		if (color.length()==7 && color.substring(0,1).equals("#")) {
			_foregroundColor = Color.decode(color);
		} else {
			try {
				_foregroundColor = XColors.getColor(color);
			} catch (NumberFormatException exc) {
				_foregroundColor = null;
			}
		}
	}
	
	public String getForegroundColorString() {
		return _foregroundColorString;
	}

	public Color getForegroundColor() {
		return _foregroundColor;
	}

	/**
	 * Unlike the foreground, there is no '#' branch here; every string goes straight to XColors,
	 * with null on a NumberFormatException.
	 */
	public void setBackgroundColor(String color) {
		_backgroundColorString = color;
		try {
			_backgroundColor = XColors.getColor(color);
		} catch (NumberFormatException exc) {
			_backgroundColor = null;
		}
	}
	
	public Color getBackgroundColor() {
		return _backgroundColor;
	}
	
	public String getBackgroundColorString() {
		return _backgroundColorString;
	}

	public void setCentroid(WorldPoint centroid) {
		// Stores a copy, so later changes to the caller's point do not affect this object.
		_centroid = new WorldPoint(centroid);
	}

	/**
	 * Returns the stored point itself, so setters called on it change this object's centroid.
	 */
	public WorldPoint getCentroid() {
		return _centroid;
	}

	protected int getNumPaddingBytes() {
		// Always 1 to 8 bytes, never 0: 13 data bytes give 8 - 5 = 3, while 16 give a full 8.
		return 8 - (getNumBytes() % 8);
	}

	public String toString() {
		return "Object: numBytes:"+_numBytes+" centroid:"+_centroid+" objectData:"+_objectData;
	}

}
