/*
 * Wires NickNameSettingActivity to its layout. It stores the title, the right-hand title button
 * and the nickname edit field in the activity, and attaches debounced click handlers for saving
 * and going back. unbind clears the three fields but leaves the listeners on the views.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class NickNameSettingActivity$$ViewBinder<T extends NickNameSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // A single lookup serves both the mTitleRight field and the save_btn handler, so the
    // right-hand title button is the save control. The description names both uses in the
    // missing-view error.
    view = finder.findRequiredView(source, R.id.title_right, "field 'mTitleRight' and method 'save_btn'");
    target.mTitleRight = finder.castView(view, R.id.title_right, "field 'mTitleRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.save_btn();
      }
    });
    view = finder.findRequiredView(source, R.id.nick_name_edit, "field 'nick_name_edit'");
    target.nick_name_edit = finder.castView(view, R.id.nick_name_edit, "field 'nick_name_edit'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mTitleRight = null;
    target.nick_name_edit = null;
  }
}
