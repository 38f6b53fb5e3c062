/*
 * Holds a latitude and longitude as floats and reads and writes them as two floats, latitude
 * first, matching the 8-byte size counted in the object header. isPenup marks a point whose two
 * coordinates both equal the PENUP value.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public class WorldPoint implements CSerializable {
	/**
	 * Marker value; a point counts as pen-up only when latitude and longitude both equal it.
	 */
	public static final float PENUP = 2147483648f;
	
	public static final int NUM_BYTES = 8;
	
	protected float _latitude;
	protected float _longitude;
	
	public WorldPoint() {
		setLatitude(0.0f);
		setLongitude(0.0f);
	}
	
	public WorldPoint(float lat, float lon) {
		setLatitude(lat);
		setLongitude(lon);
	}
	
	/**
	 * Copies the coordinates, so the new point shares no state with the source.
	 */
	public WorldPoint(WorldPoint point) {
		setLatitude(point.getLatitude());
		setLongitude(point.getLongitude());
	}
	
	public WorldPoint(CSerializableInputStream stream) throws IOException {
		this();
		readCSerial(stream);
	}

	/**
	 * Latitude is read before longitude, the same order writeCSerial uses.
	 */
	public void readCSerial(CSerializableInputStream stream) throws IOException {
		setLatitude(stream.readFloat());
		setLongitude(stream.readFloat());
	}

	public String toString() {
		return "WorldPoint: lat = "+_latitude+", lon = "+_longitude;
	}
	
	public void print(PrintStream stream) {
		stream.println("WorldPoint:");
		stream.println("   lat = "+_latitude);
		stream.println("   lon = "+_longitude);
	}

	public void writeCSerial(CSerializableOutputStream stream) throws IOException {
		stream.writeFloat(_latitude);
		stream.writeFloat(_longitude);
	}

	public void setLatitude(float lat) {
		_latitude = lat;
	}

	public float getLatitude() {
		return _latitude;
	}

	public void setLongitude(float lon) {
		_longitude = lon;
	}

	public float getLongitude() {
		return _longitude;
	}
	
	/**
	 * Exact float comparison, so only the exact PENUP value in both coordinates matches.
	 */
	public boolean isPenup() {
		return _latitude == PENUP && _longitude == PENUP;
	}
}
