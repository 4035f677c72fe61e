/*
 * Wraps one received byte frame and reads fields out of it. parseHeader and parseStatusFrame walk
 * the frame with a ByteParseCallback whose offset moves forward after each BytesUtil read, and
 * store the values in public fields that the getters return. The other checks compare the first
 * four bytes with fixed arrays. The static helpers copy byte ranges and print a byte as bits, and
 * BleProxy also calls copyRange when sending.
 */
package app.ble;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import app.bytes.ByteParseCallback;
import app.bytes.BytesUtil;

public class FrameParser {

    public byte[] frame;// 数据包
    public Context context;// 上下文
    public Activity activity;// 上下文
    public String action;
    public final String receiverSuffix = ".utils.ReceiveMessage";
    public int statu, length, address, time, state, battery, heartbeat, temp, cmdId;
    public byte type;
    public int serialNum;              // 序列号
    public int devType;                // 设备类型码
    public int verNum;                 // 版本号
    public int pdLen;                  // pd_len
    public int coding;                 // 编码方式
    public int crc;                    // CRC校验码


    public FrameParser(byte[] frame, Context context, String action, Activity activity) {
        this.frame = frame;
        this.context = context;
        this.activity = activity;
        this.action = action;
    }

    /**
     * Prints bits from high to low, for example 0x05 gives "00000101". Masking each shift with 1
     * also handles negative bytes: (byte) 0x80 gives "10000000".
     */
    public static String toBinaryString(byte by) {
        return "" + (byte) ((by >> 7) & 0x1) + (byte) ((by >> 6) & 0x1)
                + (byte) ((by >> 5) & 0x1) + (byte) ((by >> 4) & 0x1)
                + (byte) ((by >> 3) & 0x1) + (byte) ((by >> 2) & 0x1)
                + (byte) ((by >> 1) & 0x1) + (byte) ((by >> 0) & 0x1);
    }

    /**
     * There is no bounds check. For example, copyRange({1,2,3}, 1, 2) gives {2,3}, but a range
     * past the end throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] copyRange(byte[] source, int start, int length) {
        byte[] target = new byte[length];
        for (int i = start; i < start + length; i++) {
            target[i - start] = source[i];
        }
        return target;
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getLength() {
        return length;
    }

    public int getChecksum() {
        return crc;
    }

    public int getType() {
        return type;
    }

    /**
     * The reads share one offset, so the order of the reads defines the frame layout. A leading
     * word is skipped and the next long must be 0xF0. Otherwise the method returns false and the
     * fields keep their old values.
     */
    public boolean parseHeader() {
        if (frame == null) {
            return false;
        }

        ByteParseCallback parseCallback = new ByteParseCallback(0);
        BytesUtil.readWord(frame, parseCallback.getOffset(), parseCallback);
        long headCheck = BytesUtil.readLong(frame, parseCallback.getOffset(), parseCallback); // F0

        if (headCheck != 0xF0) {
            return false;
        }

        // Only the low 8 bits of the value are kept.
        type = (byte) BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        statu = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        length = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        address = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        time = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);

        Log.i("", toBinaryString(type));

        state = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        battery = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        heartbeat = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        temp = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);

        return true;
    }

    public boolean parseDeviceId() {
        if (!Arrays.equals(copyRange(frame, 0, 4), new byte[]{})) {
            return false;
        }

        // Bytes 4 and 5 become the session key, which buildPacket puts in the last two bytes of
        // every headed packet.
        ProtocolCommands.sessionKey = copyRange(frame, 4, 2);

        return true;
    }

    /**
     * true only when the first four bytes equal the fixed array. A frame shorter than four bytes
     * throws from copyRange.
     */
    public boolean isAckFrame() {
        if (!Arrays.equals(copyRange(frame, 0, 4), new byte[]{})) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isNackFrame() {
        if (!Arrays.equals(copyRange(frame, 0, 4), new byte[]{})) {
            return false;
        } else {
            return true;
        }
    }

    public boolean parseStatusFrame() {
        if (frame == null) {
            return false;
        }

        ByteParseCallback parseCallback = new ByteParseCallback(0);
        BytesUtil.readWord(frame, parseCallback.getOffset(), parseCallback);
        // The value is cut to a byte and widened again with its sign, so a read of 0xF1 becomes
        // -15, which is 0xFFFFFFF1.
        int actualDelim = (byte) BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);

        if (actualDelim != 0xFFFFFFF1) {
            return false;
        }

        // The seven fields are read in a fixed order from the same moving offset.
        serialNum = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        devType = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        verNum = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        pdLen = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        coding = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        cmdId = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);
        crc = BytesUtil.readInt(frame, parseCallback.getOffset(), parseCallback);

        return true;
    }
}
