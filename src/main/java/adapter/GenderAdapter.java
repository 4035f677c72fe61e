/*
 * Shows each GenderItem's name in the single-text row layout. RowAdapter handles inflation and
 * recycling, so bind only sets the text.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import app.adapter.RowAdapter;
import model.GenderItem;

public class GenderAdapter extends RowAdapter<GenderItem> {

    public GenderAdapter(Context context, List<GenderItem> items) {
        super(context, R.layout.item_text, items);
    }

    @Override
    public void bind(View row, GenderItem item, int position) {
        ((TextView) row.findViewById(R.id.text)).setText(item.getName());
    }
}
