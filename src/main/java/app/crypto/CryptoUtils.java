/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and writes the ciphertext
 * as uppercase hex. The default key and the IV are both recovered at call time by running stored
 * bytes through Rc4Cipher.crypt. Both directions take the same IV from getIv, so decrypt(String)
 * reads back a value from encrypt(String), and decrypt(key, hex) reads back one from encrypt(key,
 * value) given the same key. The String-returning methods catch every exception and return null
 * instead.
 */
package app.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {


    /**
     * A null input throws inside the try and ends as null. The text becomes bytes in the platform
     * default charset, and decrypt(String) uses the same charset to rebuild it.
     */
    public static String encrypt(String input) {
        byte[] encrypted = null;
        try {
            encrypted = aesEncrypt(getKey(), input.getBytes());
        } catch (Exception e) {
        }

        if (encrypted != null) {
            return toHex(encrypted);
        }
        return null;
    }

    public static String toHex(byte[] arr) {
        if (arr == null) {
            return "";
        }
        // Each byte gives two hex characters, so the capacity is exact. A null array gives an
        // empty string, not null.
        StringBuffer buffer = new StringBuffer(arr.length * 2);
        for (int i = 0; i < arr.length; ++i) {
            appendHexByte(buffer, arr[i]);
        }
        return buffer.toString();
    }

    public static void appendHexByte(StringBuffer buffer, byte b) {
        String Table = "0123456789ABCDEF";
        // b is sign-extended before the shift, so the mask keeps only the high nibble. For (byte)
        // 0xAB, which is -85, -85 >> 4 is -6 and -6 & 0xF is 10, giving 'A'; then -85 & 0xF is 11,
        // giving 'B'.
        buffer.append(Table.charAt(b >> 4 & 0xF));
        buffer.append(Table.charAt(b & 0xF));
    }


    public static byte[] getKey() {
        // AES key, kept RC4-encrypted; placeholder bytes
        byte[] aesKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // crypt transforms this fresh local array in place and returns it, so each call yields a
        // new key array.
        return Rc4Cipher.crypt(aesKey);
    }


    public static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES needs a 16, 24 or 32 byte key, or init throws InvalidKeyException. The output is
        // padded up to whole 16-byte blocks: 5 input bytes give 16, and 16 give 32.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(data);
    }

    // IV is stored Base64-encoded and RC4-encrypted
    public static byte[] getIv() {
        try {
            byte[] result = Base64.decode("IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8"), Base64.NO_WRAP);
            if (result != null) {
                return Rc4Cipher.crypt(result);
            }
        } catch (Exception e) {
        }
        // Reached only when decoding throws or crypt returns null. A fresh 16-byte array matches
        // the block size that CBC needs from IvParameterSpec.
        return new byte[16];
    }


    public static byte[] hexToBytes(String hex) {
        // Because length / 2 rounds down, an odd trailing character is dropped, so "0A1" gives one
        // byte. Each pair is parsed as base 16 and narrowed, so "FF" becomes 255 and then -1.
        // Non-hex text throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            data[i] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
        }
        return data;

    }


    public static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Uses the same getIv value as aesEncrypt, which is what lets decryption undo encryption.
        // A wrong key or changed data usually ends in BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(data);
    }

    public static String decrypt(String input) {
        try {
            // Bad hex, a null input and a failed decryption all land in the catch and give null.
            byte[] decrypted = aesDecrypt(getKey(), hexToBytes(input));
            return new String(decrypted);
        } catch (Exception ex) {
        }
        return null;
    }

    /** AES under the given key, as hex; null when it fails. */
    public static String encrypt(byte[] key, String value) {
        try {
            // Unlike encrypt(String), this uses UTF-8 explicitly. It returns null for a null value
            // or a key of the wrong length.
            return toHex(aesEncrypt(key, value.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of a hex string from encrypt(key, value); null when it fails. */
    public static String decrypt(byte[] key, String hex) {
        try {
            return new String(aesDecrypt(key, hexToBytes(hex)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
