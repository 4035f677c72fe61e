/*
 * Connects UnbindGPSActivity's views to its fields and click handlers. bind looks up three
 * required views and casts them into the version, badge and imei TextView fields. It then attaches
 * debouncing click listeners to three more views, which call left, unbind_gps_btn and gps_update
 * on the activity. unbind clears only the three view fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class UnbindGPSActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.UnbindGPSActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the layout; the description string names the
    // field in that error. castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.version_code, "field 'version_code'");
    target.version_code = finder.castView(view, R.id.version_code, "field 'version_code'");
    view = finder.findRequiredView(source, R.id.red_oval, "field 'red_oval'");
    target.red_oval = finder.castView(view, R.id.red_oval, "field 'red_oval'");
    view = finder.findRequiredView(source, R.id.imei, "field 'imei'");
    target.imei = finder.castView(view, R.id.imei, "field 'imei'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // DebouncingOnClickListener drops a click that comes right after another. This keeps a double
    // tap from opening two dialogs or closing the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.unbind_gps_btn, "method 'unbind_gps_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unbind_gps_btn();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_update, "method 'gps_update'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gps_update();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.version_code = null;
    target.red_oval = null;
    target.imei = null;
  }
}
