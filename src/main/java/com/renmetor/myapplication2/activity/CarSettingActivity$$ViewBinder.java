/*
 * Connects CarSettingActivity to its layout. bind looks up five TextViews by id and stores them in
 * the activity's fields. It then attaches click listeners to five other views, and each listener
 * calls the matching activity method. unbind clears only the stored view fields and leaves the
 * click listeners on the views. bind must run after the layout is set, because findRequiredView
 * throws for an id that is not in the view tree.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class CarSettingActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.CarSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each view is fetched with findRequiredView, and castView converts it to the field's type.
    // The description string passed to both is used only in the error message when the id is
    // missing or has the wrong type.
    View view;
    // 设置页面
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
    view = finder.findRequiredView(source, R.id.model_Name, "field 'model_Name'");
    target.model_Name = finder.castView(view, R.id.model_Name, "field 'model_Name'");
    view = finder.findRequiredView(source, R.id.scan_img, "field 'scan_img'");
    target.scan_img = finder.castView(view, R.id.scan_img, "field 'scan_img'");
    view = finder.findRequiredView(source, R.id.bind_gps_text, "field 'bind_gps_text'");
    target.bind_gps_text = finder.castView(view, R.id.bind_gps_text, "field 'bind_gps_text'");
    // The click targets use DebouncingOnClickListener, which drops a second click that arrives
    // before the first is done, so a double tap opens a dialog or screen only once.
    view = finder.findRequiredView(source, R.id.device_brand_relative, "method 'device_brand_relative'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.device_brand_relative();
        }
      });
    view = finder.findRequiredView(source, R.id.bind_gps_relative, "method 'bind_gps_relative'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.bind_gps_relative();
        }
      });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.left();
        }
      });
    // The device_name_relative row calls the method device_name(), which has the same name as the
    // device_name TextView field bound above. Java keeps fields and methods in separate
    // namespaces.
    view = finder.findRequiredView(source, R.id.device_name_relative, "method 'device_name'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.device_name();
        }
      });
    view = finder.findRequiredView(source, R.id.ble_unbind, "method 'ble_unbind'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.ble_unbind();
        }
      });
  }

  @Override
  public void unbind(
    T target
  ) {
    // Clears the view references so the activity no longer holds them after unbinding.
    target.mTitle = null;
    target.device_name = null;
    target.model_Name = null;
    target.scan_img = null;
    target.bind_gps_text = null;
  }
}
