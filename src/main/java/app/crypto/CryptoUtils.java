package app.crypto;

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


    public static String encrypt(String input) {
        byte[] crypted2 = null;
        try {
            crypted2 = aesEncrypt(getKey(), input.getBytes());
        } catch (Exception e) {
        }

        if (crypted2 != null) {
            return toHex(crypted2);
        }
        return null;
    }

    public static String toHex(byte[] arr) {
        if (arr == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(arr.length * 2);
        for (int i = 0; i < arr.length; ++i) {
            appendHexByte(buffer, arr[i]);
        }
        return buffer.toString();
    }

    public static void appendHexByte(StringBuffer buffer, byte b) {
        String Table = "0123456789ABCDEF";
        buffer.append(Table.charAt(b >> 4 & 0xF));
        buffer.append(Table.charAt(b & 0xF));
    }


    public static byte[] getKey() {
        // AES key, kept RC4-encrypted; placeholder bytes
        byte[] aesKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return Rc4Cipher.crypt(aesKey);
    }


    public static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(1, keySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(data);
    }

    // IV is stored Base64-encoded (flag 2) and RC4-encrypted
    public static byte[] getIv() {
        try {
            byte[] result = ByteCodec.decode("IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8"), 2);
            if (result != null) {
                return Rc4Cipher.crypt(result);
            }
        } catch (Exception e) {
        }
        return new byte[16];
    }


    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            int j = Integer.valueOf(hex.substring(index, index + 2), 16).intValue();
            data[i] = (byte) j;
        }
        return data;

    }


    public static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, keySpec, new IvParameterSpec(getIv()));
        return cipher.doFinal(data);
    }

    public static String decrypt(String input) {
        try {
            byte[] decrypted = aesDecrypt(getKey(), hexToBytes(input));
            return new String(decrypted);
        } catch (Exception ex) {
        }
        return null;
    }

    /** AES under the given key, as hex; null when it fails. */
    public static String encrypt(byte[] key, String value) {
        try {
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
