/*
 * Connects the title_left view of a SortListActivity to its leftfish() method, which closes the
 * screen when the view is tapped; ButterKnife.bind(this) in the activity runs bind.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class SortListActivity$$ViewBinder<T extends SortListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout has no title_left, and the message names the
        // method it was meant for.
        view = finder.findRequiredView(source, R.id.title_left, "method 'leftfish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.leftfish();
            }
        });
    }

    @Override public void unbind(T target) {
    }
}
