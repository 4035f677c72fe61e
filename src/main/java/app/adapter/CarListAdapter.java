/*
 * Fills a car-selection row with the device name, the model name and a role label. Role "1" shows
 * "车主" and anything else, null included, shows "用车人", the same rule ContactAdapter uses.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.CarInfo;

public class CarListAdapter extends RowAdapter<CarInfo> {

    public CarListAdapter(Context context, List<CarInfo> items) {
        super(context, R.layout.item_car_select, items);
    }

    @Override
    public void bind(View row, CarInfo item, int position) {
        ((TextView) row.findViewById(R.id.device_name)).setText(item.getDeviceName());
        ((TextView) row.findViewById(R.id.model_name)).setText(item.getModelName());
        ((TextView) row.findViewById(R.id.role)).setText("1".equals(item.getRole()) ? "车主" : "用车人");
    }
}
