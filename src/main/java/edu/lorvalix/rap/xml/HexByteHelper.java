package edu.lorvalix.rap.xml;

/**
 * Class that translates raw bytes to hex version and vice versa.
 */
public class HexByteHelper {

    /** main api to take a hex sequence in a string as a series of bytes
	@param str - the hex string
	@return byte[]
	@exception  IllegalArgumentException for bad arguments 
    */
    static public byte[] hexStringToBytes(String  str) {
	int len = str.length();
	if ((len % 2) != 0) {
	    throw new IllegalArgumentException("Sequence length not even: " + len);
	}
	byte[] b = new byte[len/2];
	byte bt=0;
	char c=0;
	int ix=0;

	for (int i=len-1; i > 0; i=i-2) {
	    // low byte
	    c = str.charAt(i);
	    ix = hexCharToInt(c);
	    // hi byte
	    char cNext = str.charAt(i-1);
	    int ix1 = hexCharToInt(cNext);
	    bt = (byte) (ix + ix1*16);
	    b[i/2] = bt;
	}

	return b;
    }

    /** utility to convert a byte as a character within the hex string to
	an int
	@param c - the char to translate to an int
	@return int
	@exception  IllegalArgumentException for bad arguments 
     */
    static public int hexCharToInt(char c) {
	int ix=0;
	if ((c >= 48) && (c <= 57)) {
	    ix = c-48;
	} else if ((c >= 65) && (c <= 70)) {
	    ix = c-55;
	} else if ((c >= 97) && (c <= 102)) {
	    ix = c-87;
	} else {
	    throw new IllegalArgumentException("Not a hex value: " + c);
	}
	return ix;
    }



    /** 
	Main api to show raw bytes in a hex format. Inverse to hexStringToBytes
	@param data - the array of bytes to translate
	@return String
    */
    static public String bytesToHex(byte[] data) {
	StringBuffer buf = new StringBuffer();
	for (int i=0; i < data.length; i++) {
	    buf.append(HexByteHelper.byteToHex(data[i]).toUpperCase());
	}
	return buf.toString();
    }


    /** 
	Utility called by bytesToHex to convert a single byte to a hex pair
	@param data the byte to convert
	@return the 2 hex characters
     */
    static public String byteToHex(byte data) {
	StringBuffer buf = new StringBuffer();
	buf.append(toHexChar(data >>> 4 & 0x0F));
	buf.append(toHexChar(data & 0x0F));
	return buf.toString();
    }

    /** 
	Utility called by byteToHex to convert a number to a single hex char
	@param i the number to convert
	@return the hex char
     */
    static public char toHexChar(int i) {
	if ((0<=i ) &&  (i<=9)) {
	    return (char)('0' + i);
	} else {
	    return (char)('a' + (i-10));
	}
    }


    /** 
	Public utility to convert a string to a byte.
	@param in the string to convert
	@return the byte
     */
    static public byte hexToByte(String in) {
	String str =in;
	int ix = Integer.parseInt(str,16);
	byte ib = (byte) ix;
	return ib;
    }


    /**
       Utility to show that the functions are inverses.
       @param str the string to convert
    */
    static public void testRoundTrip(String str) { 
	byte[] ary = hexStringToBytes(str);
	String e = bytesToHex(ary);
	if (!(str.equalsIgnoreCase(e))) {
	    System.out.println("testRoundTrip failed: " +
			       str + "  end: " + e );
	    System.exit(1);
	}
    }

    /**
     * Simple main for test purposes.
     * @param args command line arguments
     */

    public static void main(String[] args) {
	testRoundTrip("0aff");
    }
    
    
}
