package edu.lorvalix.rap.util118;

import java.util.Collection;

/**
 * <p>
 * StringUtils contains string convenience functions.
 * </p>
 */
public class StringUtils {

	/**
	 * <p>
	 * Returns the contents (substring) in the String m that begins immediately after "begin", and 
	 * ends immediately before "end".
	 * </p>
	 * @param m A non-null String (can be empty).
	 * @param begin A non-null (can be empty) String that the contents will immediately follow.
	 * @param end A non-null (can be empty) String that the contents will immediately precede.
	 * @return A String containing the contents (or an empty String if no contents could be found).
	 */
	public static String contents(String m, String begin, String end)
	{
		// Any null argument gives "" rather than an exception.
		if( (m==null)||(begin==null)||(end==null) ) return "";
		
		int i = m.indexOf(begin);
		// end is searched only after begin, e.g. contents("a]b[c]d", "[", "]") gives "c". An empty
		// begin matches at index 0.
		int j = m.indexOf(end, i+begin.length());
		if( (i==-1)||(j==-1) ) return "";
		
		return m.substring(i+begin.length(), j);
	}


	/**
	 * <p>
	 * Returns the "major" number portion of a version string.  For example, if the version
	 * string was "1.5.7", this method returns a string with the value of "1".
	 * </p>
	 * 
	 * @param version The version string (<b>must</b> contain a period "." to separate to "major.minor" number).
   	 *  
	 * @throws IllegalArgumentException If the version string contains no period.
	 * 
	 */
	public static String stripMinorVersionNumber( final String version )
	{
	   // Only the first period counts: "10.2.3" gives "10" and ".5" gives "".
	   final int firstIndex = version.indexOf( "." );
	   if ( firstIndex < 0 )
	   {
	      throw new IllegalArgumentException( "Could not find a period in the version '" + version + "'" );
	   }
	   
	   return version.substring( 0, firstIndex );
	}

	
   /**
	 * <p>
	 * Returns the index of the first character in text that is NOT a digit (the length of the
	 * leading run of digits).
	 * <ul>
	 * <li>"cfradial".findLastDigit()       == 0 </li>
	 * <li>"12345".findLastDigit()          == 5 </li>
	 * <li>"254.3.5".findLastDigit()        == 3 </li>
	 * <li>"254.3.5 blah.5".findLastDigit() == 3</li>
	 * </ul>
	 * @param text A non-null string.
	 * @return The first index from which to start parsing.
	 */
	public static int findLastDigit(String text)
	{
		// An empty string returns 0. Character.isDigit also accepts non-ASCII digits.
		int i = 0;
	
		for(i=0; i<text.length(); i++) 
	      if ( !Character.isDigit( text.charAt( i ) ) )
	         break;
	
		return i;
	}

	
	/**
	 * <p>
	 * Joins the elements of a {@link Collection} with the delimiter <code>delimiter</code> and returns a 
	 * string containing the result.  The string entries are joined in the same order as the Collection's iterator.
	 * </p>
	 * <ul>
	 * <li>{"Vaasa", "Lempaala", "Lahti"}.toDelimitedString(", ") 
	 *   == 
	 *   "Vaasa, Lempaala, Lahti"</li>
	 * <li>{"Vaasa"}.toDelimitedString(", ")
	 *   == 
	 *   "Vaasa"</li>
	 * <li>{}.toDelimitedString(", ")
	 *   == 
	 *   ""</li>
	 * </ul>
	 * @param strs The Collection of strings to join.  All the entries must be <code>String</code> objects 
	 *   or an <code>ArrayStoreException</code> will be thrown.
	 * @param delimiter The delimiter String to separate entries.
	 * @return A new String instance containing all the concatened entries of <code>strs</code> separated by <code>delimiter</code>.
	 */
	public static String toDelimitedString( final Collection strs, final String delimiter )
	{
	   // A non-String element throws ArrayStoreException here. A null collection throws
	   // NullPointerException.
	   String[] arr = (String[]) strs.toArray( new String[ strs.size() ] );
	   return toDelimitedString( arr, delimiter );
	}
	
	
	/**
	 * <p>
	 * Joins the elements of an array with the delimeter <code>delimiter</code> and returns a 
	 * string containing the result.  The string entries are joined in array order.
	 * </p>
	 * <ul>
	 * <li>{"Vaasa", "Lempaala"}.toString(", ")
	 *   == 
	 *   "Vaasa, Lempaala"</li>
	 * <li>{"Vaasa"}.toString(", ")
	 *   == 
	 *   "Vaasa"</li>
	 * <li>{}.toString(", ")
	 *   == 
	 *   ""</li>
	 * </ul>
	 * @param array The array of strings to join. Strings containing the delimiter String will be kept as one
	 * entry.
	 * @param delimiter The delimiter String to separate entries.
	 * @return A new String instance containing all the concatened entries of <code>array</code> separated by <code>delimiter</code>.
	 */
	public static String toDelimitedString( final String[] array, final String delimiter )
	{
		StringBuilder strBuff = new StringBuilder();
		// The delimiter goes only between entries, never after the last. A null entry is appended
		// as "null".
		for ( int i = 0; i < array.length; i++ )
		{
			final String str = array[ i ];
			
			strBuff = strBuff.append( str );
			
			if ( i != ( array.length - 1 ) )
			   strBuff = strBuff.append( delimiter );
		}
		
		return strBuff.toString();
	}

}
