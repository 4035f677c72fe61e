package app.crypto;

import android.util.Base64;

public class ByteCodec {

    /** Base64 decode; flags as android.util.Base64 (2 = NO_WRAP). */
    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
