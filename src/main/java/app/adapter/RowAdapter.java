/*
 * Base for the app's list adapters. It inflates the layout id given to the constructor and passes
 * each row, its item and its position to the subclass's bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list of items shown one row layout each; subclasses fill a row from its item. */
public abstract class RowAdapter<T> extends BaseAdapter {

    public final LayoutInflater inflater;
    public final int layout;
    /**
     * Public and mutable: subclasses swap in a new list and then call notifyDataSetChanged.
     */
    public List<T> items;

    public RowAdapter(Context context, int layout, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.items = items;
    }

    public abstract void bind(View row, T item, int position);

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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row comes back as it was left. bind must set every view it touches in every
        // case, as BrandAdapter does by hiding the header in its else branch.
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        bind(view, items.get(position), position);
        return view;
    }
}
