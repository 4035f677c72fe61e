/*
 * Returns the 32-byte SHA-256 digest of a byte array, turning a missing algorithm into an
 * unchecked IllegalStateException.
 */
package tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /** SHA-256 of the data (32 bytes). */
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
