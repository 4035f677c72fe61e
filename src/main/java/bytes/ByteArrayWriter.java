/*
 * Copies bytes, or a single byte, into a frame buffer at a given offset.
 */
package bytes;

public class ByteArrayWriter {

    public static void writeBytes(byte[] target, int offset, byte[] source) {
        // Throws when source would run past the end of target.
        System.arraycopy(source, 0, target, offset, source.length);
    }

    /** Writes the value's low byte. */
    public static void writeInt(byte[] target, int offset, int value) {
        // Example: 0x1234 stores 0x34.
        target[offset] = (byte) value;
    }
}
