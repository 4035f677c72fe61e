/*
 * Fills each item_common_problem row with a QuestionItem's question and answer text through
 * RowAdapter's bind hook.
 */
package com.renmetor.myapplication2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import app.adapter.RowAdapter;
import model.QuestionItem;

public class CommonProbleAdapter extends RowAdapter<QuestionItem> {

    public CommonProbleAdapter(Context context, List<QuestionItem> items) {
        super(context, R.layout.item_common_problem, items);
    }

    public void updateData(List<QuestionItem> items) {
        // Keeps the caller's list itself, so later changes to that list show up at the next
        // redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void bind(View row, QuestionItem item, int position) {
        ((TextView) row.findViewById(R.id.question)).setText(item.getQuestion());
        ((TextView) row.findViewById(R.id.answer)).setText(item.getAnswer());
    }
}
