/*
 * Holds fixed byte prefixes for device commands and builds command frames from flags, a level or a
 * MAC string. Every builder allocates a new array on each call, while the static prefix arrays are
 * shared and can be modified by any caller. generateLearnMac joins the pieces: it makes a random
 * 12-character hex string, stores it under the "learnMacAddress" preference, then packs it behind
 * prefixSelect into an 8-byte frame. These methods only return frames; they do not send them.
 */
package app.ble;

import android.content.Context;

import bytes.ByteArrayWriter;
import app.util.BleBroadcastUtils;

import java.security.SecureRandom;
import java.util.Random;

public class ProtocolCommands {

    /**
     * 195 is 0xC3, the same leading byte that queryInfo, setAutoLock, checkKey, setSpeed and
     * setLight write in decimal.
     */
    public static byte[] configHeader = new byte[]{(byte) 195, (byte) 10, (byte) 0 };
    //设置解锁，0xAA,开1关2，时间戳
    public static byte[] setLockOn = new byte[]{(byte) 0xAA, (byte) 0x01 , (byte) 0x01};
    public static byte[] setLockOff = new byte[]{ (byte) 0xAA , (byte) 0x02 , (byte) 0x01};

    //设置报警，0xAA,开3关4，时间戳
    public static byte[] setAlarmOn = new byte[]{ (byte) 0xAA, (byte) 0x03 , (byte) 0x01};
    public static byte[] setAlarmOff = new byte[]{(byte) 0xAA, (byte) 0x04 , (byte) 0x01 };

    //POP警报重置，2 0x01表示复位
    public static byte[] setAlarmReset = new byte[]{(byte) 0xAA, (byte) 0x05 , (byte) 0x01};

    //自动格式：0xAA,04，开2关1, 开始时间，结束时间
    public static byte[] setMode = new byte[]{(byte) 0xAA, (byte) 0x04 , (byte) 0x02};


    public static byte[] zeroByte = new byte[]{0x00 };
    //0xC3,  0x88 , 0x05 , 时间戳 ,读电量、事件、mac等
    public static byte[] queryInfo = new byte[]{(byte) 195, (byte) 0x88 , (byte) 0x05};

    //设置自动上锁，0xC3,0x10,开1关0，时间
    public static byte[] setAutoLock = new byte[]{(byte) 195, (byte) 0x10 , (byte) 0x01};
    //重置设备，0xF3，0x01重置
    public static byte[] resetDevice = new byte[]{(byte) 243, (byte) 0x01};

    //设置自动开锁，0xC3,0x10,开2关0，时间
    public static byte[] setAutoUnlock = new byte[]{(byte) 195, (byte) 0x10 , (byte) 0x02};
    //蓝牙音量，0xAA：08，开01关00，时间
    public static byte[] setVolumeOn = new byte[]{(byte) 0xAA, (byte) 0x08 , (byte) 0x01};
    public static byte[] setVolumeOff = new byte[]{(byte) 0xAA, (byte) 0x08 , (byte) 0x00};


    //验证密钥，0xC3,0x5A,0xA5,0xC3
    public static byte[] checkKey = new byte[]{(byte) 195, (byte) 0x5A , (byte) 0xA5, (byte) 195};

    //会话密钥
    public static byte[] sessionKey = null;
    public static byte[] sessionIv = null;

    //默认密钥
    public static byte[] defaultKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    /**
     * buildMacCommand copies these two bytes into data[0] and data[1], and their length of 2 sets
     * where the six MAC bytes begin.
     */
    public static byte prefixSelect[] = new byte[]{(byte)0xAA,(byte)0x0E };

   //loc,1测试模式0 自动模式
    public static byte[] setSpeed =new byte[]{(byte) 195, 0x16 , 1 };

    public static byte[] setLight =new byte[]{(byte) 195, 0x18 , (byte)0x01  };
    public static byte[] setMode1 = new byte[]{ (byte) 0xAA, 0x0F , (byte) 0x01 };

    /**
     * Returns a 12-byte frame that starts 0xAA,0x20 and sets only bytes 3 and 4 from the flags. On
     * without front light gives 0x00,0x02. On with front light gives 0x01,0x02. Off with front
     * light gives 0x01,0x00. Off without front light leaves both at zero.
     */
    public static byte[] buildStatusCommand(boolean isOn, boolean isFrontLight) {
        byte[] data;
        if (isOn) {
            data = new byte[]{(byte) 0xAA, 0x20, 0, (byte) 0x00, (byte) 0x02, 0, 0, 0, 0, 0, 0, 0};
            if (isFrontLight) {
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x02;
            }
        } else {
            data = new byte[]{(byte) 0xAA, 0x20, 0, (byte) 0x00, (byte) 0x00, 0, 0, 0, 0, 0, 0, 0};
            if (isFrontLight) {
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
            }
        }

        return data;
    }


    /**
     * Commas are stripped first, so both "0A1B2C3D4E5F" and "0A,1B,2C,3D,4E,5F" become
     * 0xAA,0x0E,0x0A,0x1B,0x2C,0x3D,0x4E,0x5F. After stripping, the string needs at least 12 hex
     * characters. With fewer, substring throws; with a non-hex pair, parseInt throws. A null
     * address returns the 8-byte array with nothing written into it.
     */
    public static byte[] buildMacCommand(String macAddr) {
        byte data[] =new byte[8];
        if (macAddr != null){
            String mac = macAddr;
            mac = mac.replace(",","");
            byte prefix[] = prefixSelect;
            System.arraycopy(prefix, 0, data,0, prefix.length);
            byte macbyte[] =  new byte[]{
                    (byte)(Integer.parseInt(mac.substring(0,2),16)&0xFF),
                    (byte)(Integer.parseInt(mac.substring(2,4),16)&0xFF),
                    (byte)(Integer.parseInt(mac.substring(4,6),16)&0xFF),
                    (byte)(Integer.parseInt(mac.substring(6,8),16)&0xFF),
                    (byte)(Integer.parseInt(mac.substring(8,10),16)&0xFF),
                    (byte)(Integer.parseInt(mac.substring(10,12),16)&0xFF),
            };
            System.arraycopy(macbyte , 0, data,prefixSelect.length, 6);
        }
        return data;

    }


    /**
     * The outer loop runs for i = 0..5 and the inner loop for j = 0..1, so the result is exactly
     * 12 characters, the length that buildMacCommand parses. Each character is drawn by
     * SecureRandom from the 15 characters 1-9 and A-F.
     */
    public static String generateRandomKey() {
        String learnMac="";
        char[] chars="123456789ABCDEF".toCharArray();
        Random random=new SecureRandom();
        for (int i=0;i<=5;i++){
            for (int j=0;j<=1;j++){
                learnMac += String.valueOf(chars[random.nextInt(15)]);
            }
        }
        return learnMac;
    }

    /**
     * The preference and the returned frame are built from the same key, so the value stored under
     * "learnMacAddress" equals the six MAC bytes in the frame.
     */
    public static byte[] generateLearnMac(Context context) {
        String key = generateRandomKey();
        BleBroadcastUtils.putStringPref(context, "learnMacAddress", key);
        byte[] data = buildMacCommand(key);
        System.out.println("发送验证mac地址");
        return data;
    }

    /**
     * Returns three bytes, 0xAA,0x12, then 1 when isReset is true and 0 otherwise.
     */
    public static byte[] buildAckCommand(boolean isReset) {
        byte[] data;
        if (isReset){
            data = new byte[]{(byte) 0xAA, 0x12, (byte) 1};
        }else {
            data = new byte[]{(byte) 0xAA, 0x12, (byte) 0};
        }
        return data;

    }



    /**
     * Uses the same 12-byte 0xAA,0x20 layout as buildStatusCommand. (true,false) gives bytes 3 and
     * 4 as 1,0. (true,true) gives 1,2. (false,true) gives 0,2. (false,false) leaves both at zero.
     */
    public static byte[] buildModeCommand(boolean isFour, boolean isReset) {
        byte[] data;
        if (isFour) {
             data = new byte[]{(byte) 0xAA, 0x20 , (byte) 0, (byte)01, (byte)0, 0, 0, 0, 0, 0, 0, 0};
            if (isReset) {
                data[3] = (byte)01;
                data[4] = (byte)02;
            }
        } else {
             data = new byte[]{(byte) 0xAA, 0x20 , (byte) 0, (byte)0, (byte)0, 0, 0, 0, 0, 0, 0, 0};
            if (isReset) {
                data[3] = (byte)0x0;
                data[4] = (byte)0x02;
            }
        }

        return data;


    }
    /**
     * The array is only 3 bytes long, and ByteArrayWriter.writeInt writes the level starting at
     * index 2, right after the 0xAA,0x0A prefix.
     */
    public static byte[] buildLevelCommand(int level) {
        byte[] data=new byte[3];
        ByteArrayWriter.writeBytes(data, 0, new byte[]{(byte) 0xAA, 0x0A});
        ByteArrayWriter.writeInt(data, 2, level);
        return data;

    }


}
