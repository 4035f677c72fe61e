/*
 * A mutable cursor that BytesUtil's readers move forward, so a caller can chain reads through
 * getOffset().
 */
package app.bytes;

/** The read position of a BytesUtil parse; each read moves it past the bytes it took. */
public class ByteParseCallback {

    public int offset;

    public ByteParseCallback(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
