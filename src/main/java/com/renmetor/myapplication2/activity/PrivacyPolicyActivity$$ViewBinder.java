/*
 * Attaches PrivacyPolicyActivity's title and WebView fields to the layout by id and sends
 * debounced back-button clicks to left. unbind clears the two fields but leaves the listener on
 * the view.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class PrivacyPolicyActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.PrivacyPolicyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    // The back button is bound to a method only, so it has no field to clear.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
  }
}
