/*
 * Connects VerificationCodeActivity's layout to the activity. bind looks up each required view in
 * source and casts it into the matching field. For clickable views it also installs a listener
 * that calls the same-named method on target. Every lookup is required, so bind must run after the
 * layout exists. unbind clears the same nine fields that bind assigned.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class VerificationCodeActivity$$ViewBinder<T extends VerificationCodeActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing, so a layout
    // lacking any of these ids stops binding at that point instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    // castView converts the found View to the field's declared type, here EditText, through its
    // generic return type, so a mismatched view type fails at this step.
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_login_password, "field 'mEditLoginPassword'");
    target.mEditLoginPassword = finder.castView(view, R.id.edit_login_password, "field 'mEditLoginPassword'");
    view = finder.findRequiredView(source, R.id.get_code_linear, "field 'mGetCodeLinear'");
    target.mGetCodeLinear = finder.castView(view, R.id.get_code_linear, "field 'mGetCodeLinear'");
    view = finder.findRequiredView(source, R.id.linear_code, "field 'linear_code'");
    target.linear_code = finder.castView(view, R.id.linear_code, "field 'linear_code'");
    view = finder.findRequiredView(source, R.id.linear_password, "field 'linear_password'");
    target.linear_password = finder.castView(view, R.id.linear_password, "field 'linear_password'");
    view = finder.findRequiredView(source, R.id.relative_password, "field 'relative_password'");
    target.relative_password = finder.castView(view, R.id.relative_password, "field 'relative_password'");
    view = finder.findRequiredView(source, R.id.get_code, "field 'get_code' and method 'get_code'");
    target.get_code = finder.castView(view, R.id.get_code, "field 'get_code'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled, so a quick double tap does not start two code requests and two countdowns.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.get_code();
      }
    });
    view = finder.findRequiredView(source, R.id.verification_code_login, "field 'verification_code_login' and method 'verification_code_login'");
    target.verification_code_login = finder.castView(view, R.id.verification_code_login, "field 'verification_code_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.verification_code_login();
      }
    });
    view = finder.findRequiredView(source, R.id.password_login, "field 'password_login' and method 'password_login'");
    target.password_login = finder.castView(view, R.id.password_login, "field 'password_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.password_login();
      }
    });
    // The login, forgot-password, register and delete views get only a listener and no field,
    // because the activity keeps no reference to them after binding.
    view = finder.findRequiredView(source, R.id.login_button, "method 'login_button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login_button();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'forgot_password'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgot_password();
      }
    });
    view = finder.findRequiredView(source, R.id.register, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_text, "method 'delete_text'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete_text();
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners installed in bind are not removed and keep
   * their reference to target.
   */
  @Override public void unbind(T target) {
    target.mEditPhone = null;
    target.mEditLoginPassword = null;
    target.mGetCodeLinear = null;
    target.linear_code = null;
    target.linear_password = null;
    target.relative_password = null;
    target.get_code = null;
    target.verification_code_login = null;
    target.password_login = null;
  }
}
