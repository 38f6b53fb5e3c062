/*
 * Decodes and encodes a symbolic-product object that carries a list of pixel points and a list of
 * world-position origins, plus a line width. The base SymprodObject reads the header and the raw
 * data bytes, and then readFromBuffer parses those bytes into the two Vectors. writeCSerial emits
 * the header followed by the counts, the line width and both point lists. Rendering is not
 * supported and always throws.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.graphics.WorldZoom;
import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class StrokedIconObject extends SymprodObject implements CSerializable {
	
	private static final int NUM_CONST_BYTES = 8;
	
	/**
	 * Holds PixelPoint elements; print and writeCSerial cast every element to PixelPoint, so
	 * anything else stored here fails there with a ClassCastException.
	 */
	protected Vector _iconPoints;
	/**
	 * Holds WorldPoint elements, cast the same way as the icon points when printing and writing.
	 */
	protected Vector _iconOrigins;
	
	private int _lineWidth;

	public StrokedIconObject() {
		super(STROKED_ICON_OBJECT);

		_iconPoints = new Vector();
		_iconOrigins = new Vector();
	}
	
	/**
	 * Takes over the header and a copy of the raw data bytes from an already-read generic object,
	 * then parses those bytes; the source must therefore carry a buffer of at least its byte
	 * count.
	 */
	public StrokedIconObject(SymprodObject object) throws IOException {
		super(object);
		setObjectType(STROKED_ICON_OBJECT);
		readFromBuffer(_buffer);
	}

	public void readCSerial(CSerializableInputStream stream) throws IOException {
		super.readCSerial(stream);
		readFromBuffer(_buffer);
	}
	
	/**
	 * Both counts are read before any point, so the layout is two counts and the width as ints,
	 * then every pixel point, then every world origin; a negative count simply yields an empty
	 * list.
	 */
	public void readFromBuffer(byte[] buffer) throws IOException {
		ByteArrayInputStream b_stream = new ByteArrayInputStream(buffer);
		CSerializableInputStream stream = new CSerializableInputStream(b_stream);
		
		int num_icon_pts = stream.readInt();
		int num_icons = stream.readInt();
		int lineWidth = stream.readInt();
		
		setLineWidth(lineWidth);
		
		// New Vectors are assigned instead of clearing the old ones, so a Vector obtained earlier
		// from a getter keeps the previous contents after a re-read.
		_iconPoints = new Vector();
		for (int i = 0; i < num_icon_pts; i++) {
			PixelPoint point = new PixelPoint(stream);
			_iconPoints.addElement(point);
		}

		_iconOrigins = new Vector();
		for (int i = 0; i < num_icons; i++) {
			WorldPoint point = new WorldPoint(stream);
			_iconOrigins.addElement(point);
		}
	}
	
	/**
	 * Returns the live Vector rather than a copy, so edits made by the caller change what
	 * writeCSerial emits.
	 */
	public Vector getIconPoints() {
		return _iconPoints;
	}

	public Vector getIconOrigins() {
		return _iconOrigins;
	}

	public int getLineWidth() {
		return _lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		_lineWidth = lineWidth;
	}

	public void print(PrintStream stream) {
		super.print(stream);
		stream.println("Stroked icon object information:");
		stream.println("   num icon points = " + _iconPoints.size());
		stream.println("   num icons = " + _iconOrigins.size());
		stream.println("Icon points:");
		for (Enumeration enumeration = _iconPoints.elements();
				enumeration.hasMoreElements();
				) {
			PixelPoint point = (PixelPoint) enumeration.nextElement();
			stream.println("   point = " + point);
		}
		stream.println("Icon locations:");
		for (Enumeration enumeration = _iconOrigins.elements();
				enumeration.hasMoreElements();
				) {
			WorldPoint point = (WorldPoint) enumeration.nextElement();
			stream.println("   origin = " + point);
		}
	}

	/**
	 * Header first, then both counts and the line width, then the points before the origins, the
	 * same order readFromBuffer reads them in.
	 */
	public void writeCSerial(CSerializableOutputStream stream) throws IOException {
		super.writeCSerial(stream);
		stream.writeInt(_iconPoints.size());
		stream.writeInt(_iconOrigins.size());
		stream.writeInt(_lineWidth);
		for (Enumeration enumeration = _iconPoints.elements();
				enumeration.hasMoreElements();
				) {
			PixelPoint point = (PixelPoint) enumeration.nextElement();
			stream.writeObject(point);
		}
		for (Enumeration enumeration = _iconOrigins.elements();
				enumeration.hasMoreElements();
				) {
			WorldPoint point = (WorldPoint) enumeration.nextElement();
			stream.writeObject(point);
		}
	}
	
	/**
	 * Calling render on this type always propagates this checked exception, after the base render
	 * has already changed the Graphics color.
	 */
	protected void renderObject(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {
		throw new SymprodNotYetImplementedException("Cannot render stroked icons");
	}
}
