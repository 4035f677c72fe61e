package k3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.CarInfo;

public class CarListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<CarInfo> items;

    public CarListAdapter(Context context, List<CarInfo> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_car_select, parent, false);
        }
        CarInfo item = items.get(position);
        ((TextView) view.findViewById(R.id.device_name)).setText(item.getDeviceName());
        ((TextView) view.findViewById(R.id.model_name)).setText(item.getModelName());
        ((TextView) view.findViewById(R.id.role)).setText("1".equals(item.getRole()) ? "车主" : "用车人");
        return view;
    }
}
