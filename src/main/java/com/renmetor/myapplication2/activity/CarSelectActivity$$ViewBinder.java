/*
 * Connects CarSelectActivity to its inflated layout. bind looks up the title text and list views
 * into the activity's fields and wires the back and add buttons to left and new_add. unbind clears
 * the two view fields again.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class CarSelectActivity$$ViewBinder<T extends CarSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    // Each click listener is debounced, so a rapid second tap is dropped instead of calling the
    // activity method twice.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.new_add, "method 'new_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.new_add();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.listview = null;
  }
}
