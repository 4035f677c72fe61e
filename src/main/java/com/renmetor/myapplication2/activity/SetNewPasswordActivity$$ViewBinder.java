/*
 * Binds SetNewPasswordActivity's back button. bind looks up the required title_left view in source
 * and attaches a debouncing click listener that calls target.title_left(). No view fields are
 * stored, so unbind has nothing to clear.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class SetNewPasswordActivity$$ViewBinder<T extends SetNewPasswordActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if title_left is absent from source. The description string only
        // names the method in that error message.
        view = finder.findRequiredView(source, R.id.title_left, "method 'title_left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.title_left();
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
