/*
 * Reads one pilot report from a CSerializableInputStream and holds its fields for later access.
 * The constructor is the only reader: it pulls time, position, weather values, level pairs, byte
 * codes and two fixed-length strings in one fixed sequence. Between groups it reads and discards
 * spare slots so that each later field lines up. Every value goes through its setter and is stored
 * as read, with no range checks and no substitution of the missing-value markers. The static
 * constants give the integer codes and sentinels callers use to interpret the stored values.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Date;

/**
 *
 * A class to represent a pilot report (PIREP).
 */
public class Pirep
{
    //
    // Turbulence intensities
    //
    public static final int PIREP_TURB_NONE = 0;
    public static final int PIREP_TURB_TRACE = 1;
    public static final int PIREP_TURB_LIGHT = 2;
    public static final int PIREP_TURB_LIGHT_MODERATE = 3;
    public static final int PIREP_TURB_MODERATE = 4;
    public static final int PIREP_TURB_MODERATE_SEVERE = 5;
    public static final int PIREP_TURB_SEVERE = 6;
    public static final int PIREP_TURB_SEVERE_EXTREME = 7;
    public static final int PIREP_TURB_EXTREME = 8;

    /**
     * Icing uses its own shorter scale, so equal numbers mean different things by category: 3 is
     * light-moderate for turbulence but moderate for icing, and icing stops at 4.
     */
    public static final int PIREP_ICING_NONE = 0;
    public static final int PIREP_ICING_TRACE = 1;
    public static final int PIREP_ICING_LIGHT = 2;
    public static final int PIREP_ICING_MODERATE = 3;
    public static final int PIREP_ICING_SEVERE = 4;

    /**
     * Sky cover codes run 0 to 4, from clear to obscured.
     */
    public static final int PIREP_SKY_CLEAR = 0;
    public static final int PIREP_SKY_SCATTERED = 1;
    public static final int PIREP_SKY_BROKEN = 2;
    public static final int PIREP_SKY_OVERCAST = 3;
    public static final int PIREP_SKY_OBSCURED = 4;

    /**
     * Sentinels for absent values, one per numeric kind; the constructor never substitutes them,
     * so a value shows as missing only if the stream itself carries -9 or -999.
     */
    public static final int PIREP_INT_MISSING = -9;
    public static final float PIREP_FLOAT_MISSING = -999f;

    //
    // String sizes
    //
    public static final int PIREP_CALLSIGN_LEN = 16;
    /**
     * These widths are handed to readString in the constructor, so they must agree with the record
     * layout or the two strings are read with the wrong extent.
     */
    public static final int PIREP_TEXT_LEN = 64;
    
    //
    // Number of spare features in struct definition
    //
    private static final int SPARE1_COUNT = 7;
    /**
     * How many placeholder values of each gap's type the constructor reads and throws away. The
     * type differs per gap (ints, floats, shorts, bytes), so changing a count moves every field
     * read after that gap.
     */
    private static final int SPARE2_COUNT = 3;
    private static final int SPARE3_COUNT = 2;
    private static final int SPARE4_COUNT = 4;

    //
    // Attributes
    //

    // time
    private Date _time;

    // position
    private float _lat;
    private float _lon;
    private float _altitudeFeet;

    // weather conditions
    private float _temp;
    private float _visibility;
    private float _windSpeed;
    private float _windDirection;

    // turbulence and icing
    private short _turbulenceBaseFL;
    /**
     * Base and top pairs are kept as raw shorts exactly as read; no ordering between base and top
     * is enforced.
     */
    private short _turbulenceTopFL;
    private short _icingBaseFL;
    private short _icingTopFL;

    // sky
    private short _skyBaseFL;
    private short _skyTopFL;

    /**
     * Single-byte codes; Java bytes are signed, so a stored value above 127 comes back from its
     * getter as a negative number (200 reads as -56).
     */
    private byte _turbFrequency;
    private byte _turbIndex;
    private byte _icingIndex;
    private byte _skyIndex;

    // other info
    private String _callsign;
    private String _text;

    /**
     * Constructor.
     *
     * @param   stream   A buffered data stream
     */
    public Pirep(CSerializableInputStream stream)
             throws IOException
    {
        // read in data from the stream
        setTime(stream.readUnixDate());

        // Each read advances the stream, so the call order here is the record layout; swapping any
        // two reads shifts every later field onto the wrong data.
        setLat(stream.readFloat());
        setLon(stream.readFloat());
        setAltitudeFeet(stream.readFloat());

        for (int i = 0; i < SPARE1_COUNT; i++)
	{
            // Read only to step over the spare slot; the value is discarded.
            stream.readInt(); // pad1
	}

        setTemp (stream.readFloat());
        setVisibility (stream.readFloat());
        setWindSpeed (stream.readFloat());
        setWindDirection (stream.readFloat());

        for (int i = 0; i < SPARE2_COUNT; i++)
	{
            stream.readFloat(); // pad2
	}

        // Two distinct spare gaps sit back to back, float slots then short slots, before the level
        // pairs are read.
        for (int i = 0; i < SPARE3_COUNT; i++)
	{
            stream.readShort(); // pad3
	}

        setTurbulenceBaseFL (stream.readShort());
        setTurbulenceTopFL (stream.readShort());
        setIcingBaseFL (stream.readShort());
        setIcingTopFL (stream.readShort());
        setSkyBaseFL (stream.readShort());
        setSkyTopFL (stream.readShort());

        for (int i = 0; i < SPARE4_COUNT; i++)
	{
            stream.readByte(); // pad4
	}

        setTurbFrequency (stream.readByte());
        setTurbIndex (stream.readByte());
        setIcingIndex (stream.readByte());
        setSkyIndex (stream.readByte());

        // Strings come last, callsign before text, each read with its fixed width.
        setCallsign (stream.readString(PIREP_CALLSIGN_LEN));
        setText (stream.readString(PIREP_TEXT_LEN));
    }

    //------------------------------------------------------------------
    // Get/Set methods

    public Date getTime() {
	// Returns the stored Date object itself, so changes a caller makes to it alter this report.
	return _time;
    }

    public void setTime(Date input) {
	_time = input;
    }

    public float getLat() {
	return _lat;
    }

    public void setLat(float input) {
	_lat = input;
    }

    public float getLon() {
	return _lon;
    }

    public void setLon(float input) {
	_lon = input;
    }

    public float getAltitudeFeet() {
	return _altitudeFeet;
    }

    public void setAltitudeFeet(float input) {
	_altitudeFeet = input;
    }

    public float getTemp() {
	return _temp;
    }

    public void setTemp(float input) {
	_temp = input;
    }

    public float getVisibility() {
	return _visibility;
    }

    public void setVisibility(float input) {
	_visibility = input;
    }

    public float getWindSpeed() {
	return _windSpeed;
    }

    public void setWindSpeed(float input) {
	_windSpeed = input;
    }

    public float getWindDirection() {
	return _windDirection;
    }

    public void setWindDirection(float input) {
	_windDirection = input;
    }

    public short getTurbulenceBaseFL() {
	return _turbulenceBaseFL;
    }

    public void setTurbulenceBaseFL(short input) {
	_turbulenceBaseFL = input;
    }

    public short getTurbulenceTopFL() {
	return _turbulenceTopFL;
    }

    public void setTurbulenceTopFL(short input) {
	_turbulenceTopFL = input;
    }

    public short getIcingBaseFL() {
	return _icingBaseFL;
    }

    public void setIcingBaseFL(short input) {
	_icingBaseFL = input;
    }

    public short getIcingTopFL() {
	return _icingTopFL;
    }

    public void setIcingTopFL(short input) {
	_icingTopFL = input;
    }

    public short getSkyBaseFL() {
	return _skyBaseFL;
    }

    public void setSkyBaseFL(short input) {
	_skyBaseFL = input;
    }

    public short getSkyTopFL() {
	return _skyTopFL;
    }

    public void setSkyTopFL(short input) {
	_skyTopFL = input;
    }

    public byte getTurbFrequency() {
	return _turbFrequency;
    }

    public void setTurbFrequency(byte input) {
	_turbFrequency = input;
    }

    public byte getTurbIndex() {
	return _turbIndex;
    }

    public void setTurbIndex(byte input) {
	_turbIndex = input;
    }

    public byte getIcingIndex() {
	return _icingIndex;
    }

    public void setIcingIndex(byte input) {
	_icingIndex = input;
    }

    public byte getSkyIndex() {
	return _skyIndex;
    }

    public void setSkyIndex(byte input) {
	_skyIndex = input;
    }

    public String getCallsign() {
	return _callsign;
    }

    public void setCallsign(String input) {
	_callsign = input;
    }

    public String getText() {
	return _text;
    }

    public void setText(String input) {
	_text = input;
    }

}
