package edu.lorvalix.rap.util118;

/** Helper class for converting data types not found in Java.
 */
public final class Convert
{
    /** This function converts a byte to an unsigned int.
     */
    public static int toUnsigned(byte byte_value)
    {
	// Keeps the low 8 bits: -1 gives 255, -128 gives 128.
	return(byte_value & 0x00FF);
    }

    /** 
     * This function converts a short to an unsigned int.
     */
    public static int shortToUnsigned(short short_value) {
	int unsigned_int;
	// Keeps the low 16 bits: -1 gives 65535.
	unsigned_int = short_value & 0xFFFF;
	return unsigned_int;
    }

}
