/*
 * Attaches debounced click handlers to two views, found by numeric ids, which call go_login() and
 * virtual_experience_btn() on LoginTypeActivity. No fields are bound, so unbind has nothing to
 * clear.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginTypeActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.LoginTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131231061, "method 'go_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go_login();
      }
    });
    view = finder.findRequiredView(source, 2131231536, "method 'virtual_experience_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.virtual_experience_btn();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
