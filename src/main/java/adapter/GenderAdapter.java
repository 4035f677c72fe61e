package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.GenderItem;

public class GenderAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<GenderItem> items;

    public GenderAdapter(Context context, List<GenderItem> items) {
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
            view = inflater.inflate(R.layout.item_text, parent, false);
        }
        GenderItem item = items.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(item.getName());
        return view;
    }
}
