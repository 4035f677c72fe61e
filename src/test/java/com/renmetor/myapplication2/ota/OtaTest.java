/*
 * Tests two firmware-upgrade screens, ArwOtaActivity and xiaodaolswActivity, by putting a LinkSpy
 * in place of the shared OtaBleClient, launching a screen and checking the exact bytes it writes.
 * Device answers are faked as broadcasts that the screen's receiver picks up on the main looper.
 * The firmware comes from ApiServer's 5000-byte firmware.bin, so lengths and CRCs can be worked
 * out from it. Each test calls link() before launching a screen. realLink runs after every test
 * and clears the static link and reportOtaResult flag, so no test sees another's state.
 */
package com.renmetor.myapplication2.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.renmetor.myapplication2.AppTest;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.renmetor.myapplication2.ota.arw.ArwOtaActivity;
import com.renmetor.myapplication2.ota.otaxiaodao.xiaodaolswActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import ble.OtaBleClient;
import config.AppConstants;
import stub.ApiServer;
import tools.HashUtil;

public class OtaTest extends AppTest {

    /** Records what the upgrade screens hand to the OTA link (its UUIDs are hidden here). */
    public static class LinkSpy extends OtaBleClient {
        /**
         * Bytes passed to send() go here and those passed to writePacket() go to packets. Each
         * entry is a clone, so a screen that reuses its buffer cannot change what was already
         * recorded.
         */
        public final List<byte[]> commands = new ArrayList<>();
        public final List<byte[]> packets = new ArrayList<>();

        public LinkSpy() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean send(byte[] data, boolean withResponse) {
            commands.add(data.clone());
            // Every write reports success, so the screens only move on when a test injects a
            // reply.
            return true;
        }

        @Override
        public boolean writePacket(byte[] data, boolean withResponse) {
            packets.add(data.clone());
            return true;
        }
    }

    public LinkSpy spy;

    public LinkSpy link() {
        spy = new LinkSpy();
        // The spy is kept in spy as well, because reply() needs its ACTION_DATA to address the
        // screen's receiver.
        OtaBleClient.instance = spy;
        return spy;
    }

    @After
    public void realLink() {
        OtaBleClient.instance = null;
        MyApplication.reportOtaResult = false;
    }

    /**
     * Values above 127 are narrowed to bytes: 0xEC becomes (byte) -20. Idling the main looper lets
     * the receiver act before the next assertion reads link.commands.
     */
    public void reply(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(spy.ACTION_DATA).putExtra("data", data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static Intent start(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("downloadUrl", ApiServer.BASE + "/download/firmware.bin");
    }

    /** The screens' result dialog. */
    public static AlertDialog result() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message() {
        return ((android.widget.TextView) result().findViewById(android.R.id.message)).getText().toString();
    }

    public static void ok() {
        // The main looper is idled after the click so that whatever the button does, such as
        // finishing the screen, happens before isFinishing() is checked.
        result().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void arwUpgradeDownloadsAndStreamsFrames() throws Exception {
        LinkSpy link = link();
        MyApplication.reportOtaResult = true;
        // A stale 1000-byte baobiao.bin is left in place and the server ignores Range. The 5000
        // checked below therefore shows the screen kept only the server's full body.
        Files.write(new File(Environment.getExternalStorageDirectory(), "baobiao.bin").toPath(), new byte[1000]);
        ApiServer.ignoreRange = true;
        ArwOtaActivity activity = launch(ArwOtaActivity.class, start(ArwOtaActivity.class));
        waitUntil(() -> link.commands.size() == 1);
        assertArrayEquals(ArwOtaActivity.startUpgradeCmd, link.commands.get(0));
        byte[] firmware = ApiServer.files.get("firmware.bin");
        // The last byte of each 0xEC reply is the device's status. 0 lets the upgrade go on, and
        // the error test shows that 1 stops it.
        reply(0xEC, 0xFA, 2, 2, 0);
        byte[] info = link.commands.get(1);
        // Bytes 4 to 7 of the second command hold the firmware length, big-endian: 5000 is 00 00
        // 13 88.
        assertEquals(5000, (info[4] & 0xFF) << 24 | (info[5] & 0xFF) << 16 | (info[6] & 0xFF) << 8 | (info[7] & 0xFF));
        reply(0xEC, 0xFB, 6, 2, 0);
        // 5000 bytes in 128-byte frames is 40 frames (39 × 128 = 4992, plus 8). Each 0xF5 ack with
        // status 0 draws the next frame, and after the last one the end command follows.
        for (int i = 0; i < 40; i++) {
            reply(0xEC, 0xF5, 2, 2, 0);
        }
        assertEquals("正在升级 40/40", activity.progressDialog.progressText.getText().toString());
        byte[] first = link.commands.get(2);
        // A frame is 8 header bytes, 128 firmware bytes at offsets 8 to 135, and 2 more bytes: 138
        // in all.
        assertEquals(138, first.length);
        assertEquals((byte) 0xF5, first[1]);
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 128), Arrays.copyOfRange(first, 8, 136));
        byte[] last = link.commands.get(link.commands.size() - 2);
        // The commands run start, info, 40 frames, end, so size − 2 is the last frame. It carries
        // 5000 − 4992 = 8 data bytes plus the same 10 bytes of framing, 18 bytes in all.
        assertEquals(5000 - 39 * 128 + 10, last.length);
        byte[] end = link.commands.get(link.commands.size() - 1);
        CRC32 crc = new CRC32();
        crc.update(firmware);
        assertEquals((byte) 0xFD, end[1]);
        // The end command (0xFD) holds the CRC32 of the whole firmware, big-endian. Byte 4 is its
        // top byte and byte 7 its low byte.
        assertEquals((byte) (crc.getValue() >> 24), end[4]);
        assertEquals((byte) crc.getValue(), end[7]);
        reply(0xEC, 0xFD, 2, 2, 0);
        ok();
        assertTrue(activity.isFinishing());
        // This broadcast is only looked for here because reportOtaResult was set to true at the
        // start.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.ACTION_OTA_RESULT.equals(i.getAction()) && i.getIntExtra("state", 0) == 2));
    }

    @Test
    public void arwDeviceErrorReplyEndsTheUpgrade() {
        LinkSpy link = link();
        ArwOtaActivity activity = launch(ArwOtaActivity.class, start(ArwOtaActivity.class));
        waitUntil(() -> link.commands.size() == 1);
        reply(0xEC, 0xFA, 2, 2, 0);
        reply(0xEC, 0xFB, 6, 2, 0);
        // Status 1 on a frame ack aborts the upgrade and shows the result dialog.
        reply(0xEC, 0xF5, 2, 2, 1);
        assertEquals("升级失败，请重试", message());
        ok();
        assertTrue(activity.isFinishing());
        ArwOtaActivity refused = launch(ArwOtaActivity.class, start(ArwOtaActivity.class));
        // Four commands means the first run's three (start, info, one frame) plus the new screen's
        // start command.
        waitUntil(() -> link.commands.size() == 4);
        // A refusal of the start command closes the progress dialog and shows a toast rather than
        // the dialog.
        reply(0xEC, 0xFA, 2, 2, 1);
        assertFalse(refused.progressDialog.isShowing());
        assertEquals("升级失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFirmwareEndsTheUpgrade() {
        LinkSpy link = link();
        ArwOtaActivity arw = launch(ArwOtaActivity.class, start(ArwOtaActivity.class));
        // The path is changed after launch, and the wait shows the screen still gives up with a
        // toast before writing to the link.
        arw.binPath = "/missing/baobiao.bin";
        waitForToast("下载错误");
        xiaodaolswActivity xiaodao = launch(xiaodaolswActivity.class, start(xiaodaolswActivity.class));
        xiaodao.firmwarePath = "/missing/firmware.bin";
        // The toast is cleared so that the first screen's identical toast cannot satisfy the
        // second wait.
        ShadowToast.reset();
        waitForToast("下载错误");
        assertTrue(link.commands.isEmpty());
    }

    @Test
    public void failedDownloadSaysSo() {
        link();
        // The request to port 1 on localhost is expected to fail to connect, which must surface as
        // the request_fail string.
        launch(ArwOtaActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArwOtaActivity.class)
                .putExtra("downloadUrl", "http://127.0.0.1:1/firmware.bin"));
        waitForToast(RuntimeEnvironment.getApplication().getString(com.renmetor.myapplication2.R.string.request_fail));
    }

    @Test
    public void xiaodaoUpgradeSendsHashSectorsAndVerify() throws Exception {
        LinkSpy link = link();
        Files.write(new File(Environment.getExternalStorageDirectory(), "firmware.bin").toPath(), new byte[1000]);
        ApiServer.ignoreRange = true;
        xiaodaolswActivity activity = launch(xiaodaolswActivity.class, start(xiaodaolswActivity.class));
        // Three commands are sent before any reply: two halves of the firmware hash, then the
        // start command.
        waitUntil(() -> link.commands.size() == 3);
        byte[] firmware = ApiServer.files.get("firmware.bin");
        byte[] hash = HashUtil.hash(firmware);
        // HashUtil.hash gives at least 32 bytes. Bytes 0 to 15 ride in the first command and bytes
        // 16 to 31 in the second, each at offsets 2 to 17.
        assertArrayEquals(Arrays.copyOfRange(hash, 0, 16), Arrays.copyOfRange(link.commands.get(0), 2, 18));
        assertArrayEquals(Arrays.copyOfRange(hash, 16, 32), Arrays.copyOfRange(link.commands.get(1), 2, 18));
        byte[] startCommand = link.commands.get(2);
        // Here the length is little-endian at bytes 5 and 6 (0x88, 0x13 for 5000). Byte 9 is the
        // 243-byte payload size used for each packet.
        assertEquals(5000, (startCommand[5] & 0xFF) | (startCommand[6] & 0xFF) << 8);
        assertEquals(243, startCommand[9] & 0xFF);
        long begin = System.currentTimeMillis();
        reply(0x03, 0x00);
        // The start answer must be handled within a second, so its handling does not hold up the
        // main looper for long.
        assertTrue(System.currentTimeMillis() - begin < 1000);
        // Packets come in rounds of 17, and each round is paired with a sector command {4, n, 0}.
        // A read notification of 0xFF on ACTION_DATA_READ lets the next round start.
        waitUntil(() -> link.packets.size() == 17);
        assertArrayEquals(new byte[]{4, 0, 0}, link.commands.get(3));
        // Each packet is one leading byte followed by 243 firmware bytes.
        assertEquals(244, link.packets.get(0).length);
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 243), Arrays.copyOfRange(link.packets.get(0), 1, 244));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(link.ACTION_DATA_READ).putExtra("data_read", new byte[]{(byte) 0xFF}));
        waitUntil(() -> link.packets.size() == 34);
        assertArrayEquals(new byte[]{4, 1, 0}, link.commands.get(4));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(link.ACTION_DATA_READ).putExtra("data_read", new byte[]{(byte) 0xFF}));
        waitUntil(() -> link.commands.size() == 6);
        // After the second read notification the screen sends {5}. The 0x06 0x00 reply then draws
        // a command starting with 7 and the success dialog.
        assertArrayEquals(new byte[]{5}, link.commands.get(5));
        reply(0x06, 0x00);
        assertEquals(7, link.commands.get(6)[0]);
        assertEquals("升级成功", message());
        ok();
        assertTrue(activity.isFinishing());
    }
}
