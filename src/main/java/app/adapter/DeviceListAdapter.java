/*
 * Lists scanned BLE devices by name and address, adding a connecting suffix while a device's flag
 * is set. The adapter starts with its own empty list, and setDevices swaps in a snapshot, so the
 * rows never change under the ListView while the scan keeps adding to its own list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.ArrayList;

import app.model.ScanDevice;

/** The devices found by the pairing scan. */
public class DeviceListAdapter extends RowAdapter<ScanDevice> {

    public DeviceListAdapter(Context context) {
        super(context, R.layout.item_device, new ArrayList<ScanDevice>());
    }

    /** Shows a copy of the list, which the scan threads keep adding to. */
    public void setDevices(ArrayList<ScanDevice> devices) {
        items = new ArrayList<>(devices);
        notifyDataSetChanged();
    }

    /**
     * Empties only the adapter's own list. Because setDevices always copies, the scan's list stays
     * untouched.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void bind(View row, ScanDevice device, int position) {
        ((TextView) row.findViewById(R.id.device_name)).setText(device.getDevice().getName() + (device.isConnecting() ? "  连接中…" : ""));
        ((TextView) row.findViewById(R.id.device_address)).setText(device.getDevice().getAddress());
    }
}
