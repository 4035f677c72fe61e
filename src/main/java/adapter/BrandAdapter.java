/*
 * Shows brand rows grouped by letter, each SortItem giving a letter and a name. bind asks
 * getPositionForSection for the first row with the item's letter and shows the letter header only
 * on that row. The list must already be sorted by letter, as SortKeyComparator orders it, or one
 * letter can get several headers.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import app.adapter.RowAdapter;
import model.SortItem;

public class BrandAdapter extends RowAdapter<SortItem> {

    public BrandAdapter(Context context, List<SortItem> items) {
        super(context, R.layout.item_brand, items);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear at the next
     * redraw.
     */
    public void updateList(List<SortItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The first row under the letter, -1 when there is none. */
    public int getPositionForSection(int section) {
        // Scans from the top, comparing each item's first char with section. Every letter must be
        // non-empty because charAt(0) is read.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void bind(View row, SortItem item, int position) {
        TextView catalog = row.findViewById(R.id.catalog);
        // The letter heads the first row of its group.
        if (position == getPositionForSection(item.getLetter().charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(item.getLetter());
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.title)).setText(item.getName());
    }
}
