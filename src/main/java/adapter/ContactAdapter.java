package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import model.ConnectContact;

public class ContactAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<ConnectContact> items;

    public ContactAdapter(Context context, List<ConnectContact> items) {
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
            view = inflater.inflate(R.layout.item_contact, parent, false);
        }
        ConnectContact item = items.get(position);
        ((TextView) view.findViewById(R.id.phone)).setText(item.getPhone());
        ((TextView) view.findViewById(R.id.role)).setText("1".equals(item.getRole()) ? "车主" : "用车人");
        return view;
    }
}
