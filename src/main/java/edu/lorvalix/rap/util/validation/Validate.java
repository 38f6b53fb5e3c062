package edu.lorvalix.rap.util.validation;

/**
 * A Utility class that throws standard validation error messages
 */
public class Validate {

	/**
	* Validate that the given int is positive (greater than zero).
	* @param num the int to validate
	* @throws ValidationException if the check fails
	*/
	public static void positive(int num) throws ValidationException {
	  // Zero itself fails, because greaterThan rejects a num equal to the minimum.
	  greaterThan(num, 0);
	} 

	public static void greaterThan(int num, int minimum) throws ValidationException {
		if (num <= minimum) {
		  throw new ValidationException(num + " is not greater than " + minimum) ;
		}
	}
	/**
	 * Stops at the first failing element and reports its index. An empty array always passes.
	 */
	public static void greaterThan(int []nums, int minimum) throws ValidationException{
		for(int count=0;count<nums.length;count++){
			int num = nums[count];
			if (num <= minimum) {
				throw new ValidationException("Value at index "+count+" ("+num+") is not greater than " + minimum) ;
			}
		}		
	}

	/**
	 * Unlike greaterThan, a num equal to the minimum passes.
	 */
	public static void greaterThanOrEqual(int num, int minimum) throws ValidationException {
	  if (num < minimum) {
		throw new ValidationException(num + " is not greater than or equal to " + minimum) ;
	  }
	}
}
