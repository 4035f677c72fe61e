/*
 * Wires the screen's views for ButterKnife. bind looks up the required title view and stores it in
 * mTitle, and it routes taps on the refresh and back controls to refresh() and left() through
 * debouncing click listeners. unbind clears only mTitle.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class QuitAgainActivity$$ViewBinder<T extends QuitAgainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the layout, and the quoted text names the field
    // or method that needed it.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.refresh, "method 'refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  /**
   * The click listeners set in bind stay on their views; only the field reference is released
   * here.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
