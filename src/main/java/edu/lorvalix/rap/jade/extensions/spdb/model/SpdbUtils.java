package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdbFormats.MetarReport;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

//---------------------------------------------------------------------------

/**
 * Spdb Utility methods.
 * 
 *
 */
public class SpdbUtils
{
	// logger for writing messages
	private static Logger _log =  Logger.getLogger(SpdbUtils.class.getName());

	/**
	 * The int and double sentinels hold the same number, so isNaNValue and isNanValue agree on
	 * what counts as missing.
	 */
	public static final int DS_NAN_VALUE = 262144;
	public static final double DS_NAN_DOUBLE_VALUE = 262144;

	//---------------------------------------------------------------------------

	/**
	 * Convert a List of SPDB Chunks into a List of MetarReports.
	 * 
	 * @param chunks a List of SPDB chunks
	 * @return a List of MetarReport objects associated with chunks
	 */
	public static List convertChunksToMetars( List chunks ) throws IOException
	{
		// A null list gives an empty result with a warning, not an exception.
		if( chunks == null )
		{
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot convert null List of chunks in SpdbUtils.convertChunksToMetars()");
			return new ArrayList();
		}

		// Reports come out in the same order as the chunks.
		List reports = new ArrayList(chunks.size());
		Chunk curChunk = null;
		CSerializableInputStream stream = null;
		MetarReport curReport = null;
		for(Iterator iter=chunks.iterator();iter.hasNext();)
		{
			curChunk = (Chunk)iter.next();

			// Convert data from the chunk into a MetarReport
			stream = new CSerializableInputStream
				(new ByteArrayInputStream(curChunk.getData()));
			// An IOException while parsing any chunk propagates to the caller, and no partial list
			// is returned.
			curReport = new MetarReport(stream);
			if (null!=stream){
				try {
					stream.close();
				} catch (IOException ioe){
					_log.fine("Failed to close inStream: " + ioe);
				}
			}
			reports.add(curReport);
		}

		return reports;
	}

	//---------------------------------------------------------------------------
	/**
	 *  Used to hash the stations for efficient parameter passing
	 */
	public static int[] hashStationNames(List stationNames)
	{
		// A null or empty list yields a one-element array holding 0, never an empty array.
		if( stationNames == null || stationNames.size() == 0) return new int[] {0};

		int[] hashedStations = new int[stationNames.size()];
		String curName = null;

		// Hash each station
		for(int i=0;i<stationNames.size();i++)
		{
			curName =(String)stationNames.get(i);
			hashedStations[i] = SpdbUtils.hash4CharsToInt32( curName );
		}

		return hashedStations;
	}

	//---------------------------------------------------------------------------

	/**
	 * Hash a 4 character into a 32 bit int.
	 */
	public static int hash4CharsToInt32( String fourCharacterString )
	{
		if( fourCharacterString == null ) return -1;

		int len = fourCharacterString.length();
		if ( len == 0 ) return 0;

		// Only the first four characters count, so names sharing a four-character prefix hash
		// alike.
		if ( len > 4 ) len = 4;

		int value = 0;
		for ( int i = 0; i < len; i++ ) {
			// Character i goes into byte i, lowest byte first: "AB" gives 0x41 | (0x42 << 8) =
			// 0x4241.
			value |= fourCharacterString.charAt(i) << (i*8);
		}

		// Zero is kept for the empty string, so a non-empty string whose bytes are all zero maps
		// to 1.
		if ( value == 0 ) value = 1;

		return value;
	}

	//---------------------------------------------------------------------------

	/**
	 *   Dehash the 4 character 32 bit int. This is the reverse operation
	 *   of hash4CharsToInt32().
	 */
	
	public static String dehashInt32To4Chars(int id_int)
	{

		char[] id_string = new char[4];
		if (id_int != 0)
		{
			id_string[3] = (char) ((id_int & 0xFF000000) >> 24);
			id_string[2] = (char) ((id_int & 0x00FF0000) >> 16);
			id_string[1] = (char) ((id_int & 0x0000FF00) >> 8);
			id_string[0] = (char) (id_int & 0x000000FF);
		}
		return new String(id_string);
	}
	
	//---------------------------------------------------------------------------

	/**
	 * Format a java.Date into a 4 character string representing the date in GMT.
	 */
	public static String formatDateToGMT(Date date)
	{
		// Age is measured against the current clock; a date 24 hours or more in the past gives
		// "OLD", while future dates are formatted normally.
		Date now = new Date();
		long twentyFourHoursInMillis = 24*60*60*1000; 

		// The date is older than 24 hours.
		if(date.getTime() + twentyFourHoursInMillis <= now.getTime() ) return "OLD";

		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);

		// Two-digit padding makes the result always four characters, e.g. 07:05 GMT gives "0705".
		DecimalFormat format = new DecimalFormat("00");
		String formattedString = format.format(calendar.get(Calendar.HOUR_OF_DAY));
		formattedString += format.format(calendar.get(Calendar.MINUTE));
		return formattedString;
	}

	//---------------------------------------------------------------------------
	/**
	* Is this the NAN value?
	 */
	public static boolean isNaNValue(double value)
	{
		// Only an exact match with the sentinel counts; Double.NaN is not treated as missing.
		if(value == DS_NAN_DOUBLE_VALUE)
			return true;
		else
			return false;
	}
	
	
	public static boolean isNanValue(int value)
	{

		if(value == DS_NAN_VALUE)
			return true;
		else
			return false; 
	}
}


//---------------------------------------------------------------------------
