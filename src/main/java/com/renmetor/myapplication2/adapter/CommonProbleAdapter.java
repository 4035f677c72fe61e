package com.renmetor.myapplication2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.myapplication2.R;

import java.util.List;

import o3.QuestionItem;

public class CommonProbleAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<QuestionItem> items;

    public CommonProbleAdapter(Context context, List<QuestionItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void updateData(List<QuestionItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
            view = inflater.inflate(R.layout.item_common_problem, parent, false);
        }
        QuestionItem item = items.get(position);
        ((TextView) view.findViewById(R.id.question)).setText(item.getQuestion());
        ((TextView) view.findViewById(R.id.answer)).setText(item.getAnswer());
        return view;
    }
}
