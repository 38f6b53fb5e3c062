/*
 * Static AES-CBC and SHA-1 helpers with a command-line driver. setKey and setIV store a shared key
 * and IV in static fields, and encrypt and decrypt read them, so both setters must be called
 * first. main does this for each -encrypt or -decrypt option. toHex and fromHex convert between
 * bytes and the lowercase hex strings used on the command line. computeSHA1 hashes a file or a
 * string to lowercase hex.
 */
package edu.lorvalix.rap.util.crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherHelper {

    // NOTE: these are just helper functions and in no way guarantee that the
    // encryption will be secure.  That responsibility is yours.

    private static byte [] KEY;
    /**
     * One key and IV are shared by every caller; the last setter call wins. AES needs a 16, 24 or
     * 32 byte key and a 16 byte IV, or cipher init throws.
     */
    private static byte [] IV;

    public static final byte[] generateRandomData(int sizeInBytes) throws NoSuchAlgorithmException {
        byte [] data = new byte[sizeInBytes];
        // getInstance throws NoSuchAlgorithmException if the platform lacks SHA1PRNG.
        SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
        rng.nextBytes(data);
        return data;
    }

    public static void setKey(byte [] key) {
        KEY = key;
    }

    public static void setIV(byte [] iv) {
        IV = iv;
    }

    public static final byte[] encrypt(String plainText)
            throws NoSuchAlgorithmException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   ShortBufferException,
                   IllegalBlockSizeException,
                   BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(KEY,"AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Uses the platform default charset, the same one decrypt uses to rebuild the string.
        byte [] input = plainText.getBytes();
        cipher.init(Cipher.ENCRYPT_MODE,key,new IvParameterSpec(IV));
        // PKCS5 padding rounds up to the next 16-byte block, so 5 input bytes give 16 output bytes
        // and 16 input bytes give 32.
        byte [] encrypted = new byte[cipher.getOutputSize(input.length)];
        int encLen = cipher.update(input,0,input.length,encrypted,0);
        encLen += cipher.doFinal(encrypted,encLen);
        return encrypted;
    }

    public static final String decrypt(byte [] cipherText) 
            throws NoSuchAlgorithmException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   ShortBufferException,
                   IllegalBlockSizeException,
                   BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(KEY,"AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,key,new IvParameterSpec(IV));
        // When decrypting, getOutputSize can exceed the plaintext length because padding is only
        // stripped in doFinal, so only the first decLen bytes are meaningful.
        byte [] decrypted = new byte[cipher.getOutputSize(cipherText.length)];
        int decLen = cipher.update(cipherText,0,cipherText.length,decrypted,0);
        decLen += cipher.doFinal(decrypted,decLen);
        return new String(decrypted,0,decLen);
    }

    public static final String toHex(byte [] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned value, so -1 becomes "ff".
            formatter.format("%02x",b);
        }
        return formatter.toString();
    }

    public static final byte [] fromHex(String s) {
        // Two hex digits make one byte, so "0aff" gives {0x0a, (byte)0xff}; an odd-length string
        // makes the last substring call throw.
        byte [] value = new byte[s.length()/2];
        for (int i=0; i<s.length(); i+=2) {
            int j = Integer.parseInt(s.substring(i,i+2),16);
            value[i/2] = (byte) (j & 0xff);
        }
        return value;
    }

    public static final String computeSHA1(File f)
            throws NoSuchAlgorithmException,IOException {

        // A missing file yields null rather than an exception.
        if (!f.exists()) {
            return null;
        }

	byte [] block = new byte[4096];
	MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

	int size;
        DataInputStream in = new DataInputStream (new FileInputStream(f));

        try {
            // Reads at most one 4096-byte block per pass, bounded by what available() reports.
            while(in.available() > 0) {
                size = in.read(block, 0, Math.min(block.length, in.available()));
                sha1.update(block, 0, size);
            }
        } finally {
            // The stream is closed even if a read or digest update throws.
            in.close();
        }

	byte[] chksum = sha1.digest();
	Formatter formatter = new Formatter();
        for (byte b : chksum) {
	    formatter.format("%02x",b);
        }
	return formatter.toString();
    }

    public static final String computeSHA1(String s)
            throws NoSuchAlgorithmException,IOException {

        if (s == null) {
            return null;
        }

	MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte [] bytes = s.getBytes();
        sha1.update(bytes, 0, bytes.length);
	byte[] chksum = sha1.digest();
	Formatter formatter = new Formatter();
        for (byte b : chksum) {
	    formatter.format("%02x",b);
        }
	return formatter.toString();
    }

    /**
     * Arguments are scanned left to right, and each option advances i past its own parameters, so
     * options can be chained, as in "-genkey 128 -encrypt key iv text". A missing parameter throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String [] args) throws Throwable {
        if (args.length == 0) {
            printUsageAndExit();
        }
        for (int i=0; i<args.length; i++) {
            if ("-genkey".equals(args[i])) {
                int bits = Integer.parseInt(args[++i]);
                System.out.println("Generating key and initialization vector: "
                        +bits+" bits");
                // The bit count is divided by 8, so 128 bits gives 16 bytes, printed as 32 hex
                // characters.
                System.out.println("  KEY: "+toHex(generateRandomData(bits/8)));
                // The IV is one AES block, 16 bytes, whatever the key size.
                System.out.println("   IV: "+toHex(generateRandomData(16)));
            } else if ("-decrypt".equals(args[i])) {
                String key,iv,ct;
                key = args[++i];
                // Each -decrypt or -encrypt replaces the shared key and IV before using them.
                setKey(fromHex(key));
                iv = args[++i];
                setIV(fromHex(iv));
                ct = args[++i];
                System.out.println(ct+" => "+decrypt(fromHex(ct)));
            } else if ("-encrypt".equals(args[i])) {
                String key,iv,pt;
                key = args[++i];
                setKey(fromHex(key));
                iv = args[++i];
                setIV(fromHex(iv));
                pt = args[++i];
                System.out.println(pt+" => "+toHex(encrypt(pt)));
            } else {
                printUsageAndExit();
            }
        }
    }

    public static void printUsageAndExit() {
        System.out.println("Usage:");
        System.out.println("  -genkey  <keysize_in_bits>");
        System.out.println("  -decrypt <hex_key> <hex_iv> <hex_ciphertext>");
        System.out.println("  -encrypt <hex_key> <hex_iv> <plaintext>");
        // Exits with status 0 for both an empty argument list and an unknown option.
        System.exit(0);
    }
}
