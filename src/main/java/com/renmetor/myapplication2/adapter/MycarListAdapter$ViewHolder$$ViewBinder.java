/*
 * Connects the car-list row holder to its layout: bind finds the required device_name view in the
 * given source, casts it to the field's type and stores it, and unbind sets that field back to
 * null.
 */
package com.renmetor.myapplication2.adapter;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.renmetor.myapplication2.R;

public class MycarListAdapter$ViewHolder$$ViewBinder<T extends MycarListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
  }

  @Override public void unbind(T target) {
    target.device_name = null;
  }
}
