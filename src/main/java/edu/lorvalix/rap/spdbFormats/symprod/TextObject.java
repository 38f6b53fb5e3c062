/*
 * Represents a text label anchored at a world position with a pixel offset, alignment codes, a
 * size and an X-style font name. readFromBuffer parses the base object's raw data into these
 * fields, and writeCSerial writes them back in the same order. setFontName derives an AWT Font
 * from the name and the current size, so size must be set first. renderObject projects the origin
 * through WorldZoom, shifts it by alignment using the font metrics and draws the text over an
 * optional background box.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.graphics.WorldZoom;
import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

public class TextObject extends SymprodObject implements CSerializable {
	private static final int FONT_NAME_LEN = 80;
	/**
	 * Bytes of fixed fields before the text: origin, offset, five ints and the 80-byte font name;
	 * the text takes whatever the data count leaves.
	 */
	private static final int NUM_CONST_BYTES = 116;
	
	protected WorldPoint _origin;
	protected PixelPoint _offset;
	protected int _vertAlignment;
	protected int _horizAlignment;
	protected int _size;
	protected String _fontName;
	protected Font _font;
	protected String _text;
	
	public TextObject() {
		super(TEXT_OBJECT);
		setOrigin(new WorldPoint());
		setOffset(new PixelPoint());
		setVertAlignment(0);
		setHorizAlignment(0);
		setSize(0);
		setFontName("");
		setText("");
	}
	
	public TextObject(SymprodObject object) throws IOException {
		super(object);
		setObjectType(TEXT_OBJECT);
		readFromBuffer(_buffer);
	}

	public void readCSerial(CSerializableInputStream stream) throws IOException {
		super.readCSerial(stream);
		readFromBuffer(_buffer);
	}
	
	/**
	 * Size is read before the font name, which matters because setFontName builds the Font from
	 * _size.
	 */
	public void readFromBuffer(byte[] buffer) throws IOException {
		ByteArrayInputStream b_stream = new ByteArrayInputStream(buffer);
		CSerializableInputStream stream = new CSerializableInputStream(b_stream);
		
		setOrigin(new WorldPoint(stream));
		setOffset(new PixelPoint(stream));
		setVertAlignment(stream.readInt());
		setHorizAlignment(stream.readInt());
		setSize(stream.readInt());
		// The first int is discarded and the second duplicates the text length; the text length is
		// instead derived from the byte count below.
		stream.readInt();
		stream.readInt(); // same as length of string
		setFontName(stream.readString(FONT_NAME_LEN));
		// For a data count of 126 the text field is 126 - 116 = 10 bytes.
		setText(stream.readString(getNumBytes() - NUM_CONST_BYTES));
	}
	
	public void print(PrintStream stream) {
		super.print(stream);
		stream.println("Text object information:");
		stream.println("   origin = "+_origin);
		stream.println("   offset = "+_offset);
		stream.println("   vert alignment = "+_vertAlignment);
		stream.println("   horiz alignment = "+_horizAlignment);
		stream.println("   size = "+_size);
		stream.println("   length = "+_text.length());
		stream.println("   font = "+_font);
		stream.println("   text = "+_text);
	}

	public void writeCSerial(CSerializableOutputStream stream) throws IOException {
		super.writeCSerial(stream);
		stream.writeObject(_origin);
		stream.writeObject(_offset);
		stream.writeInt(_vertAlignment);
		stream.writeInt(_horizAlignment);
		stream.writeInt(_size);
		// Mirrors the two ints skipped on read: 0, then the text length.
		stream.writeInt(0);
		stream.writeInt(_text.length());
		stream.writeString(_fontName, FONT_NAME_LEN);
		// The text field width comes from the header byte count, so that count decides how many
		// text bytes are written.
		stream.writeString(_text, getNumBytes() - NUM_CONST_BYTES);
	}
	
	protected void renderObject(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {

		Font old_font = g.getFont();
		// The font is set before the metrics are taken, so alignment and the background box are
		// measured in the font actually drawn.
		if (_font != null) {
			g.setFont(_font);
		}

		int text_origin_x = zoom.lonToX(_origin.getLongitude()) + _offset.getX();
		int text_origin_y = zoom.latToY(_origin.getLatitude()) + _offset.getY();

		FontMetrics metrics = g.getFontMetrics();
		
		// drawString positions text by its baseline, so top alignment moves the baseline down by
		// the ascent and center by half the height; bottom and unknown codes leave the baseline at
		// the origin.
		switch (_vertAlignment) {
		case TEXT_VERT_ALIGN_TOP:
			text_origin_y += metrics.getAscent();
			break;
		case TEXT_VERT_ALIGN_CENTER:
			text_origin_y += (metrics.getHeight()/2);
			break;
		}
		
		// For a 40-pixel-wide string at x = 100, center alignment starts it at 80 and right
		// alignment at 60; left and unknown codes leave x unchanged.
		switch (_horizAlignment) {
		case TEXT_HORIZ_ALIGN_CENTER:
			text_origin_x -= (metrics.stringWidth(_text)/2);
			break;
		case TEXT_HORIZ_ALIGN_RIGHT:
			text_origin_x -= metrics.stringWidth(_text);
			break;
		}
		
		if (_backgroundColor != null) {
			Color old_color = g.getColor();
			g.setColor(_backgroundColor);
			// The box runs from the ascent line above the baseline, for the text width and the
			// full font height.
			g.fillRect(text_origin_x, text_origin_y-metrics.getAscent(), metrics.stringWidth(_text), metrics.getHeight());
			g.setColor(old_color);
		}

		g.drawString(_text, text_origin_x, text_origin_y);

		g.setFont(old_font);
	}
	
	public void setOrigin(WorldPoint origin) {
		_origin = origin;
	}
	
	public WorldPoint getOrigin() {
		return _origin;
	}
	
	public void setOffset(PixelPoint offset) {
		_offset = offset;
	}
	
	public PixelPoint getOffset() {
		return _offset;
	}
	
	public void setVertAlignment(int align) {
		_vertAlignment = align;
	}
	
	public int getVertAlignment() {
		return _vertAlignment;
	}
	
	public void setHorizAlignment(int align) {
		_horizAlignment = align;
	}
	
	public int getHorizAlignment() {
		return _horizAlignment;
	}
	
	public void setSize(int size) {
		_size = size;
	}
	
	public int getSize() {
		return _size;
	}
	
	public void setFontName(String font_name) {
		_fontName = font_name;
		// Bold wins over italic: a name containing both gives BOLD only, and italic is detected by
		// "-i-" or "italic"; the family is always Dialog.
		int style = Font.PLAIN;
		String lowerCaseName = font_name.toLowerCase();
		if (lowerCaseName.contains("bold")) {
			style = Font.BOLD;
		}
		if ( (style == Font.PLAIN) && (lowerCaseName.contains("-i-") || lowerCaseName.contains("italic"))) {
			style = Font.ITALIC;
		}
		
		_font = new Font("Dialog", style, _size);

		// With no size given, a font name of the form WIDTHxHEIGHT supplies the height
		if (_size == 0) {
			// For "8x13" both parts parse and the font gets height 13; for "fixed" the text before
			// the 'x' is "fi", which fails to parse, so the size stays 0.
			int xIndex = _fontName.indexOf("x");
			// An 'x' at index 0 leaves nothing for a width and is skipped.
			if (xIndex > 0) {
				String beforeX = _fontName.substring(0, xIndex);
				String afterX = _fontName.substring(xIndex+1);
				try {
					Integer.parseInt(beforeX);
					int fontHeight = Integer.parseInt(afterX);
					_font = new Font(_font.getName(), _font.getStyle(), fontHeight);
				} catch (NumberFormatException e) {
					; // doesn't look like we found font size info
				}
			}
		}
	}
	
	public String getFontName() {
		return _fontName;
	}
	
	public Font getFont() {
		return _font;
	}
	
	public void setText(String text) {
		_text = text;
	}
	
	public String getText() {
		return _text;
	}
}
