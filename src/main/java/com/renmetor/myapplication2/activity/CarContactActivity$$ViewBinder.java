/*
 * Connects CarContactActivity to its layout for ButterKnife. bind looks up the title, list and add
 * row into the activity's fields and routes clicks on the back and add buttons to left and
 * add_contact, while unbind nulls the three fields. Every lookup is required, so bind must follow
 * setContentView with a layout that contains all five ids.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class CarContactActivity$$ViewBinder<T extends CarContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.liseView, "field 'mLiseView'");
    target.mLiseView = finder.castView(view, R.id.liseView, "field 'mLiseView'");
    view = finder.findRequiredView(source, R.id.add_relative, "field 'add_relative'");
    target.add_relative = finder.castView(view, R.id.add_relative, "field 'add_relative'");
    ((View) finder.findRequiredView(source, R.id.title_left, "method 'left'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.left();
      }
    });
    ((View) finder.findRequiredView(source, R.id.add, "method 'add_contact'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.add_contact();
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.mLiseView = null;
    target.add_relative = null;
  }
}
