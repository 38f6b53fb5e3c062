/*
 * Encrypts and decrypts strings with DES under one fixed built-in key, and carries the ciphertext
 * as uppercase hex text through HexByteHelper. Each encrypt or decrypt call builds a fresh Cipher,
 * so an instance keeps no state apart from the debug flag. A failure of any kind shows up only as
 * a null return, never as a thrown exception. main reads mode flags and plain arguments and prints
 * one result per input. test and testRoundTrip run bulk encrypt-then-decrypt checks that end the
 * process at the first mismatch.
 */
package edu.lorvalix.rap.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Simple DES encyprtion and decrytption.  Class can be command lined.
 */
public class EncryptionHelper {
    /**
     * Key material for both ciphers. DESKeySpec uses only the first 8 bytes, and fewer than 8
     * bytes makes key building fail, so both cipher getters return null.
     */
    private static final byte[] desKeyData = "PLACEHOLDER_DES_KEY".getBytes();
    private boolean debug = false;

	private static final String ARGUMENT_DECRYPT = "decrypt";
	private static final String ARGUMENT_ENCRYPT = "encrypt";
	private static final String ARGUMENT_MODE    = "mode";
	private static final String ARGUMENT_PREFIX  = "-";
    
    /**
     * Builds a new DES cipher in encrypt mode from desKeyData on every call. Any failure in key or
     * cipher setup is swallowed and gives null, which encrypt then meets as a NullPointerException
     * inside its own catch.
     */
    private Cipher getEncryptCipher() {
	try {
	    DESKeySpec desKeySpec = new DESKeySpec( desKeyData );
	    SecretKeyFactory secretKeyFactory =
		SecretKeyFactory.getInstance("DES");
	    SecretKey desKey = secretKeyFactory.generateSecret(desKeySpec);
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init( Cipher.ENCRYPT_MODE, desKey );
	    return cipher;
	} catch (Exception ex) {
	    return null;
	}
    }

    /**
     * Mirror of getEncryptCipher for decrypt mode. It must derive the key the same way, or decrypt
     * cannot undo encrypt.
     */
    private Cipher getDecryptCipher() {
	try {
	    DESKeySpec desKeySpec = new DESKeySpec( desKeyData );
	    SecretKeyFactory secretKeyFactory =
		SecretKeyFactory.getInstance("DES");
	    SecretKey desKey = secretKeyFactory.generateSecret(desKeySpec);
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init( Cipher.DECRYPT_MODE, desKey );
	    return cipher;
	} catch (Exception ex) {
	    return null;
	}
    }

    
    /**
     * Encodes the text with the platform default charset, encrypts it and returns the cipher bytes
     * as uppercase hex. DES works in 8-byte blocks, so with the usual padded default "abc" (3
     * bytes) becomes 8 cipher bytes, which is 16 hex characters. Null input or any cipher failure
     * returns null.
     */
    public String encrypt(String inPlain) {
	try {
	    byte[] msgIn = inPlain.getBytes();
	    byte[] msgEncrypt = 
		getEncryptCipher().doFinal( msgIn );
	    if (debug) System.out.println( "msgEncrypt: " +
				       new String(msgEncrypt));
	    String codedHex = HexByteHelper.bytesToHex(msgEncrypt);
	    return codedHex;
	} catch (Exception ex) {
	    return null;
	}
    }

    /**
     * Reverses encrypt: hex to bytes, then decrypt, then decode with the platform default charset,
     * so a round trip works only when both sides share that charset. Odd-length or non-hex input,
     * or bytes not made under this key, make a step throw, and the method returns null.
     */
    public String decrypt(String codedHex) {
	try {
	    // from hex to plain text
	    byte[] coded = HexByteHelper.hexStringToBytes(codedHex);
	    byte[] plain = 
		getDecryptCipher().doFinal( coded );
	    String plainStr = new String(plain);
	    return plainStr;
	} catch (Exception ex) {
	    return null;
	}
    }

    /**
     * Prints the encrypted hex and the decrypted text for one input, and ends the JVM with status
     * 1 if decryption gives null or a different string.
     */
    public void testRoundTrip(String in) throws Exception {
	String methodName = "EncryptionHelper.testRoundTrip() ";
	System.out.println(methodName + "start testRoundTrip: " + in);

	String enHexStr = encrypt(in);
	System.out.println(methodName +
			   "enHexStr: " + enHexStr );

	String deHexStr = decrypt(enHexStr);
	if (deHexStr == null) {
	    System.out.println(methodName +
			       "hex decrypt null failed: in " + in );
	    System.exit(1);
	    throw new Exception("hex decrypt null failed: in " + in);
	}
	System.out.println(methodName +
			   "deHexStr: " + deHexStr );
	if (!deHexStr.equals(in)) {
	    System.out.println(methodName +
			       "FAILED");
	    System.out.println(methodName +
			       "hex decrypt failed: in " + in );
	    System.exit(1);
	    throw new Exception("hex decrypt failed: in " + in);
	} else {
	    System.out.println(methodName +
			       "Yup it worked");
	}
    }

    /**
     * Builds 1 to max numbers, each a byte value written in decimal. nextInt(255) gives 0..254,
     * the cast folds 128..254 to negatives, and append(int) writes the digits. With nextInt(4) =
     * 1, len is 2, and values 12 and 200 give "12-56".
     */
    static public String getRandomString(Random r, int max) {
	StringBuffer sb = new StringBuffer();
	int len = 1 + r.nextInt(max);
	int t = 0;
	for (int i=1; i <= len; i++) {
	    t = r.nextInt(255);
	    sb.append((byte) t);
	}
	return sb.toString();
    }

    static public void main(String[] args) throws Exception {

	
	if ( 0 == args.length ) {
		printUsage();
	}
	else {
		EncryptionHelper helper = null;
		boolean isEncrypt = false;
		List    inputStrings = new ArrayList();

		for ( int index = 0; index < args.length; ++index ) {
			String argument = args[index];

			// Flags are case-insensitive and matched by prefix after the dash. -encrypt turns
			// encryption on, and -mode picks encryption if the rest contains "encrypt" anywhere,
			// so -mode=encrypt encrypts and -mode=decrypt decrypts. Any other flag, -decrypt
			// included, leaves the current mode, which starts as decrypt.
			if ( argument.startsWith(ARGUMENT_PREFIX) ) {
				argument = argument.substring(ARGUMENT_PREFIX.length()).toLowerCase();

				if ( argument.startsWith(ARGUMENT_ENCRYPT) ) {
					isEncrypt = true;
				}
				else if ( argument.startsWith(ARGUMENT_MODE) ) {
					isEncrypt = (0 <= argument.indexOf(ARGUMENT_ENCRYPT));
				}
			}
			else {
				// Every non-flag argument is processed with the one mode settled after the whole
				// scan, so a flag's position among the inputs does not matter.
				inputStrings.add(argument);
			}
		}
		
		helper = new EncryptionHelper();

		for ( int index = 0; index < inputStrings.size(); ++index ) {
			String inputString  = (String) inputStrings.get(index);
			String outputString = isEncrypt 
								? helper.encrypt(inputString)
								: helper.decrypt(inputString)
								;

			// An input that fails prints as null.
			System.out.println(outputString);
		}
	}
    }
    
    static void printUsage() {
		System.out.println("Usage: java EncryptionHelper [-mode] stringData");
		System.out.println("    -mode: Optional, the default is -decript.");
		System.out.println("           available options: -encrypt / -decrypt / -mode=encrypt / -mode=decrypt");
		System.out.println("           -encrypt / -mode=encrypt : returns the encrypted value");
		System.out.println("           -decrypt / -mode=decrypt : returns the decrypted value");
		System.out.println("    Fore example:");
		System.out.println("    To decrypt the string [abc]: java EncryptionHelper abc");
		System.out.println("        java EncryptionHelper abc");
		System.out.println("        java EncryptionHelper -decrypt abc");
		System.out.println("        java EncryptionHelper -mode=decrypt abc");
		System.out.println("    To encrypt the string [abc]:");
		System.out.println("        java EncryptionHelper -encrypt abc");
		System.out.println("        java EncryptionHelper -mode=encrypt abc"); 
	}

    /**
     * Runs 30,000 round trips over random doubles and over digit strings from getRandomString, and
     * stops the JVM at the first failure.
     */
    static void test(final String[] args) throws Exception {
		EncryptionHelper te = new EncryptionHelper();
			te.testRoundTrip("fubar / % is it all//");
			te.testRoundTrip("0.4718080591797019");

	for (int ix=0; ix < 10000; ix++) {
	    te.testRoundTrip(String.valueOf(Math.random()));
	}
	
	Random r = new Random();
	System.out.println(getRandomString(r,4));
	System.out.println(getRandomString(r,4));
	for (int ix=0; ix < 10000; ix++) {
	    te.testRoundTrip(getRandomString(r,100));
	}

	for (int ix=0; ix < 10000; ix++) {
	    te.testRoundTrip(getRandomString(r,10));
	}

    }
}
