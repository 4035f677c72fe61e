/*
 * Formats byte arrays as spaced upper-case hex for logging, as BleBroadcastUtils.logHex uses it.
 */
package app.hex;

public class HexUtil {

    /** "AA 0E 01", one upper-case pair per byte, separated by spaces. */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // The mask turns the signed byte into 0 to 255, so -1 prints as FF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
