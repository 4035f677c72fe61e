/*
 * Fills a contact row with the phone number and a role label. Role "1" shows "车主" and any other
 * value, null included, shows "用车人", since "1".equals never throws on null.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import app.adapter.RowAdapter;
import model.ConnectContact;

public class ContactAdapter extends RowAdapter<ConnectContact> {

    public ContactAdapter(Context context, List<ConnectContact> items) {
        super(context, R.layout.item_contact, items);
    }

    @Override
    public void bind(View row, ConnectContact item, int position) {
        ((TextView) row.findViewById(R.id.phone)).setText(item.getPhone());
        ((TextView) row.findViewById(R.id.role)).setText("1".equals(item.getRole()) ? "车主" : "用车人");
    }
}
