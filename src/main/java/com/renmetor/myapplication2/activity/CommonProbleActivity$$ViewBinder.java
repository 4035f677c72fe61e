/*
 * Connects CommonProbleActivity to its layout. The search box and the list view are looked up into
 * mTitle and listview, the back button calls left, and the search button calls title_right. unbind
 * clears the two view fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class CommonProbleActivity$$ViewBinder<T extends CommonProbleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description if the layout has no such id, and castView
    // converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.title_right();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.listview = null;
  }
}
