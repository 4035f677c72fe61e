/*
 * Wires NewAddCarActivity to its layout for ButterKnife. bind looks up five text views and stores
 * them in the activity's fields. It then attaches click handlers to four views, and each handler
 * calls the matching activity method. unbind clears only the stored fields and leaves the
 * listeners on the views. ButterKnife.bind(this) in the activity's onCreate reaches this class, so
 * bind runs after setContentView has set the layout.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class NewAddCarActivity$$ViewBinder<T extends NewAddCarActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws an error carrying the quoted description when
   * the id is absent from the current layout. A renamed or removed id therefore fails here when
   * the screen opens, not later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.binding_time, "field 'binding_time'");
    target.binding_time = finder.castView(view, R.id.binding_time, "field 'binding_time'");
    view = finder.findRequiredView(source, R.id.ble_address, "field 'ble_address'");
    target.ble_address = finder.castView(view, R.id.ble_address, "field 'ble_address'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
    view = finder.findRequiredView(source, R.id.car_brand_text, "field 'car_brand_text'");
    target.car_brand_text = finder.castView(view, R.id.car_brand_text, "field 'car_brand_text'");
    view = finder.findRequiredView(source, R.id.device_name_relative, "method 'device_name_relative'");
    // DebouncingOnClickListener drops any click that arrives before the previous one has been
    // handled. A quick double tap on a row therefore opens one picker, and a double tap on confirm
    // starts one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.device_name_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'title_left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.title_left();
      }
    });
    view = finder.findRequiredView(source, R.id.car_brand_relative, "method 'car_brand_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.car_brand_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.sure, "method 'sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.sure();
      }
    });
  }

  /**
   * Nulling the fields after unbind means any later use of them throws instead of touching views
   * from a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.binding_time = null;
    target.ble_address = null;
    target.device_name = null;
    target.car_brand_text = null;
  }
}
