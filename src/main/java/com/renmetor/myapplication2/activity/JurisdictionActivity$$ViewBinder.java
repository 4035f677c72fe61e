/*
 * Connects JurisdictionActivity's five text views and seven toggle buttons to their views. It also
 * attaches debounced click handlers: the right title view calls title_right() and one more view
 * calls left(). Every lookup is required, so a layout missing any of these ids fails at bind time
 * instead of leaving a null field. unbind nulls all twelve fields but leaves the listeners on
 * their views.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class JurisdictionActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.JurisdictionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // One lookup serves two purposes here, because title_right is bound both as a field and as a
    // click target.
    view = finder.findRequiredView(source, R.id.title_right, "field 'title_right' and method 'title_right'");
    target.title_right = finder.castView(view, R.id.title_right, "field 'title_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.title_right();
      }
    });
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.name_head, "field 'name_head'");
    target.name_head = finder.castView(view, R.id.name_head, "field 'name_head'");
    view = finder.findRequiredView(source, R.id.BOOT, "field 'BOOT'");
    target.BOOT = finder.castView(view, R.id.BOOT, "field 'BOOT'");
    view = finder.findRequiredView(source, R.id.SEAT, "field 'SEAT'");
    target.SEAT = finder.castView(view, R.id.SEAT, "field 'SEAT'");
    // The view id is POWR while the field is POWER. The description string names the field, and
    // that is what a bind error reports.
    view = finder.findRequiredView(source, R.id.POWR, "field 'POWER'");
    target.POWER = finder.castView(view, R.id.POWR, "field 'POWER'");
    view = finder.findRequiredView(source, R.id.LOCATION, "field 'LOCATION'");
    target.LOCATION = finder.castView(view, R.id.LOCATION, "field 'LOCATION'");
    view = finder.findRequiredView(source, R.id.TRAIL, "field 'TRAIL'");
    target.TRAIL = finder.castView(view, R.id.TRAIL, "field 'TRAIL'");
    view = finder.findRequiredView(source, R.id.PROTECT, "field 'PROTECT'");
    target.PROTECT = finder.castView(view, R.id.PROTECT, "field 'PROTECT'");
    view = finder.findRequiredView(source, R.id.setting_master, "field 'setting_master'");
    target.setting_master = finder.castView(view, R.id.setting_master, "field 'setting_master'");
    // The left-button view is found by a numeric id and is never stored, so unbind has nothing to
    // clear for it.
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
    target.mTitle = null;
    target.title_right = null;
    target.mPhone = null;
    target.mName = null;
    target.name_head = null;
    target.BOOT = null;
    target.SEAT = null;
    target.POWER = null;
    target.LOCATION = null;
    target.TRAIL = null;
    target.PROTECT = null;
    target.setting_master = null;
  }
}
