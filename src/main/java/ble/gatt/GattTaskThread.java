/*
 * Looper thread that owns the GATT task queue and the timing fields that GattTaskHandler reads and
 * writes. run() prepares a looper, publishes a GattTaskHandler through the volatile handler field,
 * and loops until quit() stops it. When the loop ends or throws, it sends the ACTION_CANCELED
 * intent through LocalBroadcastManager, and BluetoothStateReceiver answers by restarting the task
 * thread. The handler reaches the fields through the static accessors.
 */
package ble.gatt;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.ble.BleService;
import com.ble.ble.GattTask;

import java.util.ArrayList;
import java.util.List;

public final class GattTaskThread extends Thread {
    public List<GattTask> taskQueue = new ArrayList<>();
    public final Object queueLock = new Object();
    /**
     * Volatile so that a quit() from another thread is seen by run() before it enters the loop.
     */
    public volatile boolean running = true;

    /**
     * Set when a task starts or when a timeout is forced. It starts at 0, so a wait with no
     * earlier task passes the 3000 ms limit on its first check.
     */
    public long lastTaskTime;
    public long taskStartTime;
    public BleService service;
    /**
     * Volatile so that quit(), called from another thread, sees the handler once run() has
     * assigned it.
     */
    public volatile Handler handler;

    public GattTaskThread(BleService service) {
        this.service = service;
    }

    public static long setLastTaskTime(GattTaskThread thread, long time) {
        thread.lastTaskTime = time;
        return time;
    }

    public static List<GattTask> getTaskQueue(GattTaskThread thread) {
        return thread.taskQueue;
    }

    public static BleService getService(GattTaskThread thread) {
        return thread.service;
    }

    public static long getLastTaskTime(GattTaskThread thread) {
        return thread.lastTaskTime;
    }

    public static long resetTaskStartTime(GattTaskThread thread) {
        thread.taskStartTime = 0L;
        return 0L;
    }

    /**
     * If run() has not yet created handler, only the flag is cleared, and run() then quits its
     * looper itself.
     */
    public final void quit() {
        this.running = false;
        if (this.handler != null) {
            this.handler.getLooper().quit();
        }

    }

    @Override
    public final void run() {
        Log.d("GattTaskHandler", "Task handler thread run!");
        try{
            Looper.prepare();
        this.handler = new GattTaskHandler(this, Looper.myLooper());
        // When quit() ran before the handler existed, the looper is quit here, and Looper.loop()
        // below returns right away.
        if (!this.running) {
            Looper.myLooper().quit();
        }
        Looper.loop();
        }catch(Exception e){
           e.printStackTrace();
        }

        // Reached on both normal and exceptional exit from the loop, so the restart broadcast goes
        // out either way.
        LocalBroadcastManager.getInstance(this.service).sendBroadcast(new Intent("com.ble.ble.GattTaskHandler.ACTION_CANCELED"));
        Log.w("GattTaskHandler", "Task handler thread canceled!");
    }
}
