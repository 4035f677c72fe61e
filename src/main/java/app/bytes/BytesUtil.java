/*
 * Decodes unsigned values from a frame and advances the shared ByteParseCallback past whatever
 * each read took.
 */
package app.bytes;

/**
 * Reads unsigned fields from a frame: readWord takes two bytes (big-endian), the others one.
 */
public class BytesUtil {

    public static int readWord(byte[] data, int offset, ByteParseCallback callback) {
        callback.offset = offset + 2;
        // Example: the bytes 0x01, 0x2C at offset 3 give 300 and leave the offset at 5.
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }

    /**
     * readLong and readShort both go through readInt, so each takes one byte and returns 0 to 255.
     */
    public static long readLong(byte[] data, int offset, ByteParseCallback callback) {
        return readInt(data, offset, callback);
    }

    public static int readInt(byte[] data, int offset, ByteParseCallback callback) {
        callback.offset = offset + 1;
        return data[offset] & 0xFF;
    }

    public static short readShort(byte[] data, int offset, ByteParseCallback callback) {
        return (short) readInt(data, offset, callback);
    }
}
