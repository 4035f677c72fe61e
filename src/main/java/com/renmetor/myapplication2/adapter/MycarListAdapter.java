/*
 * Supplies one row per CarInfo to a list widget. getView takes the car at the given position and
 * inflates item_car_list only when no recycled view is passed in. It reuses rows through a
 * ViewHolder kept in the view's tag, whose TextView ButterKnife fills. On every call it sets both
 * the name color and the text, so a recycled row always shows the new car's state.
 */
package com.renmetor.myapplication2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.CarInfo;

/**
 * Lists the user's cars, and the row whose car reports isSelected() gets a different name color.
 * The list is kept by reference, so a caller changes it and then notifies the adapter.
 */
public class MycarListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<CarInfo> cars;
    public Context context;

    public MycarListAdapter(Context context, List<CarInfo> cars) {
        this.cars = cars;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int i) {
        return cars.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so a car's id changes when the list is reordered or an
        // earlier car is removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final CarInfo car = cars.get(i);
        if (view == null) {
            // With a null parent, the layout_* attributes on the row layout's root are not
            // applied.
            view = inflater.inflate(R.layout.item_car_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // The tag holds the holder that was set when this row view was first inflated.
            holder = (ViewHolder) view.getTag();
        }
        // the current car is highlighted
        if (car.isSelected()) {
            holder.device_name.setTextColor(context.getResources().getColor(R.color.xiaodao_blue));
        } else {
            // Both branches set a color, so a recycled row that showed the selected car loses the
            // highlight when it shows another car.
            holder.device_name.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        holder.device_name.setText(car.getDeviceName());

        return view;
    }

    /**
     * The constructor fills device_name through ButterKnife, which finds the row view with the
     * device_name id or fails.
     */
    public static class ViewHolder {

        @Bind(R.id.device_name)
        TextView device_name;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
