/*
 * Turns text into a short lowercase hex tag taken from the start of its SHA-1 digest.
 */
package net.rensatix.blecollar2.data.strings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashMaker {
    /**
     * The first length hex characters (lowercase) of the SHA-1 of the text.
     */
    public static String PartialSHA1(String text, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte unsigned, so -1
                // becomes ff and the 20-byte digest becomes 40 characters.
                hex.append(String.format("%02x", b));
            }
            // A length of 4 keeps the first two digest bytes; a length above 40 or below 0 throws
            // StringIndexOutOfBoundsException.
            return hex.substring(0, length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
