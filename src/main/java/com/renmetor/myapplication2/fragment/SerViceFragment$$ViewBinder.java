/*
 * Connects a SerViceFragment to its layout. bind stores the required view_status view on the
 * fragment and sends taps on the cache and fault-report rows to clear_cache_relative() and
 * fault_reporting_linear() through debouncing listeners. unbind clears only view_status, since the
 * two clickable views are never kept in fields.
 */
package com.renmetor.myapplication2.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class SerViceFragment$$ViewBinder<T extends com.renmetor.myapplication2.fragment.SerViceFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.view_status = view;
    // The description names only the method, because this view gets a click handler but is not
    // stored.
    view = finder.findRequiredView(source, R.id.clear_cache_relative, "method 'clear_cache_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clear_cache_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.fault_reporting_linear, "method 'fault_reporting_linear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.fault_reporting_linear();
      }
    });
  }

  @Override public void unbind(T target) {
    target.view_status = null;
  }
}
