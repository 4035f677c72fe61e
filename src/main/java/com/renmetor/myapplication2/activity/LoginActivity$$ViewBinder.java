/*
 * Binds LoginActivity's agreement checkbox field. It also attaches debounced click handlers to
 * four views: WeChat login, phone login, the agreement link and the privacy link. Each lookup is
 * required, so a missing id fails at bind time. unbind clears only the checkbox, since it is the
 * one stored field.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class LoginActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox_read, "field 'mCheckboxRead'");
    target.mCheckboxRead = finder.castView(view, R.id.checkbox_read, "field 'mCheckboxRead'");
    view = finder.findRequiredView(source, R.id.WeChat_login, "method 'WeChat_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.WeChat_login();
      }
    });
    view = finder.findRequiredView(source, R.id.phone_login, "method 'phone_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phone_login();
      }
    });
    // The read_agreement view calls TermsofUse(), a name that differs from the view id. The
    // description string names the method, so a bind error points to it.
    view = finder.findRequiredView(source, R.id.read_agreement, "method 'TermsofUse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.TermsofUse();
      }
    });
    view = finder.findRequiredView(source, R.id.read_privacy, "method 'read_privacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.read_privacy();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mCheckboxRead = null;
  }
}
