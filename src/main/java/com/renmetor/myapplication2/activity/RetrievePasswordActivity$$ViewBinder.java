/*
 * Sends debounced clicks on the back and next buttons to RetrievePasswordActivity's title_left and
 * next_button. There are no bound fields, so unbind has nothing to clear.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class RetrievePasswordActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.RetrievePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids must exist in the layout, or findRequiredView fails with the quoted method name.
    view = finder.findRequiredView(source, R.id.title_left, "method 'title_left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.title_left();
      }
    });
    view = finder.findRequiredView(source, R.id.next_button, "method 'next_button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next_button();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
