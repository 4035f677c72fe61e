package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.ArrayList;

import app.model.ScanDevice;

/** The devices found by the pairing scan. */
public class DeviceListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<ScanDevice> devices = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDevices(ArrayList<ScanDevice> devices) {
        this.devices = new ArrayList<>(devices);
        notifyDataSetChanged();
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("MissingPermission")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_device, parent, false);
        }
        ScanDevice device = devices.get(position);
        ((TextView) view.findViewById(R.id.device_name)).setText(device.getDevice().getName() + (device.isConnecting() ? "  连接中…" : ""));
        ((TextView) view.findViewById(R.id.device_address)).setText(device.getDevice().getAddress());
        return view;
    }
}
