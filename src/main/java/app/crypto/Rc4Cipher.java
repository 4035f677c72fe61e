/*
 * Implements the RC4 stream cipher: keySchedule builds a 256-entry permutation from a string key,
 * and cryptWith XORs data with the keystream drawn from it. crypt always schedules a new state
 * from one fixed key, so every call starts the keystream from the beginning, and applying it twice
 * restores the input.
 */
package app.crypto;

public class Rc4Cipher {

    public static class Rc4State {
        /**
         * index and keyIndex hold the keystream positions between cryptWith calls, so reusing one
         * state continues the stream instead of restarting it.
         */
        public int index;
        public int keyIndex;
        public int[] state = new int[256];
    }

    public static Rc4State keySchedule(String key) {
        if (key == null) {
            return null;
        }
        Rc4State state = new Rc4State();
        for (int i = 0; i < 256; i++) {
            state.state[i] = i;
        }
        state.index = 0;
        state.keyIndex = 0;
        int keyCurrentIndex = 0;

        int sum = 0;
        for (int i = 0; i < 256; i++) {
            try {
                // An empty key makes charAt throw, and the catch turns that into null.
                char currentKey = key.charAt(keyCurrentIndex);
                int temp = state.state[i];
                // Characters are never negative, so sum stays in 0 to 255 and is always a valid
                // slot to swap with.
                sum = (sum + temp + currentKey) % 256;
                temp = state.state[i];
                state.state[i] = state.state[sum];
                state.state[sum] = temp;
                keyCurrentIndex = (keyCurrentIndex + 1) % key.length();
            } catch (Exception ex) {
                return null;
            }
        }
        return state;
    }

    public static byte[] crypt(byte[] data) {
        if (data == null) {
            return null;
        }
        Rc4State rc4State = keySchedule("QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");
        if (rc4State == null) {
            return null;
        }
        return cryptWith(data, rc4State);
    }

    public static byte[] cryptWith(byte[] data, Rc4State state) {
        if (data == null || state == null) {
            return null;
        }
        int temp;
        int index = state.index;
        int keyIndex = state.keyIndex;
        for (int i = 0; i < data.length; i++) {
            index = (index + 1) % 256;
            temp = state.state[index];
            keyIndex = (keyIndex + temp) % 256;
            state.state[index] = state.state[keyIndex];
            state.state[keyIndex] = temp;
            int j = (state.state[index] + temp) % 256;
            // The input array is overwritten in place and the same array is returned, so the
            // caller's original bytes do not survive.
            data[i] = (byte) (data[i] ^ state.state[j]);
        }
        state.index = index;
        state.keyIndex = keyIndex;
        return data;
    }
}
