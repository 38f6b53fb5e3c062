/*
 * Runs CipherHelper's command line through its key generation, encryption and decryption modes and
 * parses the printed output. For each AES key size, the key and IV from -genkey are fed into
 * -encrypt, and the hex result is fed into -decrypt, which must give back the plaintext.
 */
package edu.lorvalix.rap.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class CipherHelperTest
{
    /**
     * Swaps System.out for a buffer and puts the old stream back in finally, so an exception from
     * main does not leave the output redirected.
     */
    private static String run(String... args) throws Throwable
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            CipherHelper.main(args);
        }
        finally
        {
            System.setOut(old);
        }
        return buf.toString();
    }

    private static String field(String out, String name)
    {
        // Finds "NAME: " followed by lowercase hex; the assertTrue prints the whole output when
        // the field is missing.
        Matcher m = Pattern.compile(name + ": ([0-9a-f]+)").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void genkeyThenEncryptAndDecryptRoundTrip() throws Throwable
    {
        for (int bits : new int[] { 128, 192, 256 })
        {
            String keys = run("-genkey", Integer.toString(bits));
            String key = field(keys, "KEY");
            String iv = field(keys, "IV");
            // Each hex digit carries 4 bits, so a 128-bit key prints as 32 characters.
            assertEquals(bits / 4, key.length());

            String enc = run("-encrypt", key, iv, "radar volume 42");
            // The index is found on the untrimmed output and applied to the trimmed one, which
            // lines up only while the output has no leading whitespace; the 3 skips "=> ".
            String ct = enc.trim().substring(enc.indexOf("=> ") + 3);
            assertTrue(ct.matches("[0-9a-f]+"));

            String dec = run("-decrypt", key, iv, ct);
            // Decrypt is expected to print the ciphertext, " => " and the plaintext on one line.
            assertEquals(ct + " => radar volume 42", dec.trim());
        }
    }
}
