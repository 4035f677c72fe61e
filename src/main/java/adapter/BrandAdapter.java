package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.SortItem;

public class BrandAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<SortItem> items;

    public BrandAdapter(Context context, List<SortItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void updateList(List<SortItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The first row under the letter, -1 when there is none. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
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
            view = inflater.inflate(R.layout.item_brand, parent, false);
        }
        SortItem item = items.get(position);
        TextView catalog = view.findViewById(R.id.catalog);
        // The letter heads the first row of its group.
        if (position == getPositionForSection(item.getLetter().charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(item.getLetter());
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        return view;
    }
}
