/*
 * Wires HistoricalActivity's title TextView and WebView fields to views found in the source, and
 * routes clicks on one more view to its left() method. unbind clears only the two fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class HistoricalActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.HistoricalActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    // This view is looked up by a plain numeric id and is not stored in a field.
    // DebouncingOnClickListener filters out a burst of taps, so left() runs once per burst.
    view = finder.findRequiredView(source, 2131231489, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled here. The click listener set in bind stays on its view.
    target.title = null;
    target.webview = null;
  }
}
