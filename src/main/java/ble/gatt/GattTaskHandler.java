/*
 * Runs GATT tasks one at a time on the GattTaskThread's looper. Each message carries a GattTask,
 * which is appended to the thread's queue. While the service waits for a response to the previous
 * task, the handler polls every 100 ms. It then executes the head task and removes it. A task that
 * expects a response sets waitingForResponse, and the next message stalls until the flag is
 * cleared elsewhere or 3000 ms pass since lastTaskTime.
 */
package ble.gatt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ble.ble.GattTask;

public final class GattTaskHandler extends Handler {
    public final GattTaskThread thread;

    public GattTaskHandler(GattTaskThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message message) {
        // Blocks this looper thread while service.waitingForResponse is true, so later messages wait in the Looper.
        GattTaskThread.getTaskQueue(this.thread).add((GattTask) message.obj);
        //等待上一个任务响应，每0.1秒检查一次
        while (GattTaskThread.getService(this.thread).waitingForResponse) {
            try {
                Thread.sleep(100);
                //超过3秒仍无响应则视为超时
                if (System.currentTimeMillis() - GattTaskThread.getLastTaskTime(this.thread) > 3000) {
                    Log.w("GattTaskHandler", "Task rsp timeout!");
                    GattTaskThread.getService(this.thread).waitingForResponse = false;
                    // Forcing the flag false ends the loop on its next check, and the timestamp
                    // restarts the 3000 ms window.
                    GattTaskThread.setLastTaskTime(this.thread, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (GattTaskThread.getTaskQueue(this.thread).size() > 0) {
            GattTaskThread.setLastTaskTime(this.thread, System.currentTimeMillis());
            GattTaskThread.resetTaskStartTime(this.thread);
            // A true result from execute() sets waitingForResponse, making the next message wait for a response.
            if (GattTaskThread.getTaskQueue(this.thread).get(0).execute()) {
                GattTaskThread.getService(this.thread).waitingForResponse = true;
            }
            // The head is removed whatever execute() returned, so a task that returns false is not
            // retried.
            GattTaskThread.getTaskQueue(this.thread).remove(0);
        }
    }
}
