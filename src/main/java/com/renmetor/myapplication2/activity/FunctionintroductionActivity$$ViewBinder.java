/*
 * Connects FunctionintroductionActivity to its layout. bind fills the title and webview fields and
 * sends back-button clicks to left, debounced against rapid repeats. unbind clears both fields but
 * leaves the click listener on its view.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class FunctionintroductionActivity$$ViewBinder<T extends FunctionintroductionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // If the layout has no webview id, findRequiredView throws and names this field in the
    // message.
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
  }
}
