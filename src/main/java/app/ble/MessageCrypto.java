/*
 * Encrypts and decrypts messages with AES in ECB mode without padding. Each input must be a
 * multiple of 16 bytes, or the cipher throws and the method returns null. The key is the static
 * key array while BleBroadcastUtils.isNotifyEnabled is set; otherwise buildKey makes it from ten
 * prefix bytes and the six bytes of the last device address.
 */
package app.ble;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.BleBroadcastUtils;

public class MessageCrypto {

    /**
     * These are static, so every MessageCrypto and every caller shares them.
     */
    public static byte[] key = {},prefix={},defaultKey={};

    public static byte[] encrypt(byte[] data, boolean addHead) {
        byte[] msg = addHead ? buildPacket(data) : data;
        byte[] encrypted;
        try {
            // 生成key
            SecretKeySpec keySpec = BleBroadcastUtils.isNotifyEnabled ? new SecretKeySpec(key, "AES") :
                    new SecretKeySpec(buildKey(), "AES");
            // 加密
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, keySpec);
            encrypted = aes.doFinal(msg);
        } catch (Exception e) {
            return null;
        }
        return encrypted;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] decrypted;
        try {
            // 生成key
            SecretKeySpec keySpec = BleBroadcastUtils.isNotifyEnabled ? new SecretKeySpec(key, "AES") :
                    new SecretKeySpec(buildKey(), "AES");
            // 解密
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, keySpec);
            decrypted = aes.doFinal(data);
        } catch (Exception e) {
            return null;
        }
        return decrypted;
    }

    public static byte[] buildPacket(byte[] data) {
        byte[] command = new byte[16];
        // The result is 0xC3, the payload length, the payload, zeros, and then the session key in
        // bytes 14 and 15. For a 3-byte payload, bytes 5 to 13 stay zero. A payload of more than
        // 12 bytes has its end overwritten by the key, and more than 14 throws.
        byte[] head = {(byte) 0xC3, (byte) data.length};
        System.arraycopy(head, 0, command, 0, head.length);
        System.arraycopy(data, 0, command, head.length, data.length);
        System.arraycopy(ProtocolCommands.sessionKey, 0, command, 14, 2);
        return command;
    }
    public static byte[] buildKey() {
        byte[] encKey = new byte[16];
        // After spaces are removed, at least 12 hex digits must remain: "A1 B2 C3 D4 E5 F6" gives
        // six bytes. Other separators, such as colons, make parseInt throw, and encrypt or decrypt
        // then return null.
        String mac = BleBroadcastUtils.lastAddress.replace(" ", "");
        byte[] macBytes = {(byte) Integer.parseInt(mac.substring(0, 2), 16),
                (byte) Integer.parseInt(mac.substring(2, 4), 16),
                (byte) Integer.parseInt(mac.substring(4, 6), 16),
                (byte) Integer.parseInt(mac.substring(6, 8), 16),
                (byte) Integer.parseInt(mac.substring(8, 10), 16),
                (byte) Integer.parseInt(mac.substring(10, 12), 16)};
        // Bytes 0 to 9 of the key come from prefix, and bytes 10 to 15 from the address.
        System.arraycopy(prefix, 0, encKey, 0, 10);
        System.arraycopy(macBytes, 0, encKey, 10, 6);
        return encKey;
    }
}
