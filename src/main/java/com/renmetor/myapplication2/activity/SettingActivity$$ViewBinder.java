/*
 * Wires SettingActivity to its layout. bind resolves each required view in source, casts it into
 * the matching target field, and registers debounced click listeners. Five listeners route taps on
 * the head picture, back button, nickname row, gender row and account-cancellation row to the
 * activity's handlers. unbind only nulls the six stored view fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView/castView pair fails with the quoted description if the id is missing
    // or the view has the wrong type. That keeps a layout mismatch from surfacing later as a null
    // field.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.nick_name, "field 'mNickName'");
    target.mNickName = finder.castView(view, R.id.nick_name, "field 'mNickName'");
    view = finder.findRequiredView(source, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    target.selectSizeFragmentLayout = finder.castView(view, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    view = finder.findRequiredView(source, R.id.sex, "field 'mSex'");
    target.mSex = finder.castView(view, R.id.sex, "field 'mSex'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phone_number'");
    target.phone_number = finder.castView(view, R.id.phone_number, "field 'phone_number'");
    // head_picture is used twice: it is stored in headPortrait, and its clicks start the
    // avatar-change flow. Both uses therefore share one lookup.
    view = finder.findRequiredView(source, R.id.head_picture, "field 'headPortrait' and method 'user_hand_image'");
    target.headPortrait = finder.castView(view, R.id.head_picture, "field 'headPortrait'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.user_hand_image();
      }
    });
    // The remaining four ids are only clickable rows. They get listeners but no fields, so there
    // is nothing for unbind to reset for them.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.nickname_relative, "method 'nickname_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nickname_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.gender_relative, "method 'gender_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gender_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.account_cancellation, "method 'account_cancellation_relavive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.account_cancellation_relavive();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.title = null;
    target.mNickName = null;
    target.selectSizeFragmentLayout = null;
    target.mSex = null;
    target.phone_number = null;
    target.headPortrait = null;
  }
}
