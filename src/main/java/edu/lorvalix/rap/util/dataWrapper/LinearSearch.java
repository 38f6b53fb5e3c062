package edu.lorvalix.rap.util.dataWrapper;

public class LinearSearch
{
	/**
	 * Do a linear search for the string and return the index at which it was found.  A -1 is returned if the string is
	 * not found.
	 */
	public static int findString(String[] source, String strToFind)
	{
		int headerIndex = -1;
		// A null or empty target is never searched for and gives -1.
		if (strToFind == null || strToFind.equals(""))
			return headerIndex;

		for (int i = 0; i < source.length; i++) {
			// Elements of source must be non-null, since equals is called on each one.
			if (source[i].equals(strToFind)) {
				headerIndex = i;
				break;
			}
		}

		return headerIndex;
	}
	
  /**
   * Do a linear search for the <CODE>objToFind</CODE> and return the index at which it was found.  A -1 is returned if the object is
   * not found.  This method simulates <CODE>List.indexOf</CODE>.
   */
  public static int indexOf(Object[] source, Object objToFind)
  {
    // A null target matches the first null element, as List.indexOf does.
    if (objToFind == null)
    {
      for (int i = 0; i < source.length; i++)
      {
          if (source[i]==null)
              return i;
      }
    } else
    {
      for (int i = 0; i < source.length; i++)
      {
          if (objToFind.equals(source[i]))
          return i;
      }      
    }
    return -1;
  }
  
  /**
   * Validates the string to find existence in the array of strings.
   * If not found, returns <CODE>missingValue</CODE>.
   */
  public static String validateString(String[] source, String strToFind, String missingValue)
  {
    int index = findString(source, strToFind);
    // Returns the target itself when found. Otherwise, including for a null or empty target,
    // returns missingValue.
    if (index == -1)
      return missingValue;
    else
    	return strToFind;
  }	// End validateString
}
