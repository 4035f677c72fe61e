/*
 * Wires PasswordLoginActivity to its layout. It stores the right-hand title view, the password
 * field and the visibility checkbox in the activity. It also attaches debounced click handlers
 * that call title_right, left and login. The checkbox gets no listener here because the activity
 * sets its own in onCreate, and unbind clears the three stored fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class PasswordLoginActivity$$ViewBinder<T extends PasswordLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The right-hand title view is both a field, whose text onCreate sets, and the click target
    // that opens code login.
    view = finder.findRequiredView(source, R.id.title_right, "field 'mTitleRight' and method 'title_right'");
    target.mTitleRight = finder.castView(view, R.id.title_right, "field 'mTitleRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.title_right();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.edit_password, "field 'mPassword'");
    // castView is generic, so the CheckBox type comes from the field being assigned. A layout view
    // of another type fails with an error that names this field.
    view = finder.findRequiredView(source, R.id.password_gone_image, "field 'mPasswordGoneImage'");
    target.mPasswordGoneImage = finder.castView(view, R.id.password_gone_image, "field 'mPasswordGoneImage'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.login();
      }
    });
  }

  /**
   * Only fields are cleared, because the click handlers hold the target, not the views.
   */
  @Override public void unbind(T target) {
    target.mTitleRight = null;
    target.mPassword = null;
    target.mPasswordGoneImage = null;
  }
}
