/*
 * Connects a CarHomeFragment to the views of its layout and sends taps on nine of them to the
 * fragment's handler methods. bind resolves each id in the source with findRequiredView, so a
 * missing id stops binding with an error that names the field or method. Found views are cast to
 * their field types and stored on the fragment. Click targets get a debouncing listener that calls
 * back into the same fragment. unbind clears the 24 view fields but leaves the click listeners
 * attached to their views.
 */
package com.renmetor.myapplication2.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

/**
 * The type parameter lets this binder serve CarHomeFragment or any subclass, with target typed as
 * that subclass.
 */
public class CarHomeFragment$$ViewBinder<T extends com.renmetor.myapplication2.fragment.CarHomeFragment> implements ViewBinder<T> {
  /**
   * target is final so the anonymous click listeners below can capture it and call the fragment's
   * methods.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Stored without castView, so the field receives the View exactly as found, with no type
    // check.
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.view_status = view;
    view = finder.findRequiredView(source, R.id.not_binding_linear, "field 'not_binding_linear'");
    // castView raises an error with the field description when the layout's view cannot be cast to
    // the field's type, so layout and field types must match.
    target.not_binding_linear = finder.castView(view, R.id.not_binding_linear, "field 'not_binding_linear'");
    view = finder.findRequiredView(source, R.id.binding_linear, "field 'binding_linear'");
    target.binding_linear = finder.castView(view, R.id.binding_linear, "field 'binding_linear'");
    view = finder.findRequiredView(source, R.id.car_information, "field 'car_information'");
    target.car_information = finder.castView(view, R.id.car_information, "field 'car_information'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.car_nick_name, "field 'car_nick_name'");
    target.car_nick_name = finder.castView(view, R.id.car_nick_name, "field 'car_nick_name'");
    view = finder.findRequiredView(source, R.id.location_address, "field 'location_address'");
    target.location_address = finder.castView(view, R.id.location_address, "field 'location_address'");
    view = finder.findRequiredView(source, R.id.off_power_relative, "field 'off_power_relative'");
    target.off_power_relative = finder.castView(view, R.id.off_power_relative, "field 'off_power_relative'");
    view = finder.findRequiredView(source, R.id.ble_signal_text, "field 'ble_signal_text'");
    target.ble_signal_text = finder.castView(view, R.id.ble_signal_text, "field 'ble_signal_text'");
    view = finder.findRequiredView(source, R.id.close_off_text, "field 'close_off_text'");
    target.close_off_text = finder.castView(view, R.id.close_off_text, "field 'close_off_text'");
    view = finder.findRequiredView(source, R.id.close_off, "field 'close_off'");
    target.close_off = finder.castView(view, R.id.close_off, "field 'close_off'");
    view = finder.findRequiredView(source, R.id.cancel_fortification_text, "field 'cancel_fortification_text'");
    target.cancel_fortification_text = finder.castView(view, R.id.cancel_fortification_text, "field 'cancel_fortification_text'");
    view = finder.findRequiredView(source, R.id.cancel_fortification_text_image, "field 'cancel_fortification_text_image'");
    target.cancel_fortification_text_image = finder.castView(view, R.id.cancel_fortification_text_image, "field 'cancel_fortification_text_image'");
    // The description names both a field and a method because this one view is stored and also
    // gets a click handler; the text appears only in the error raised when the id is missing.
    view = finder.findRequiredView(source, R.id.experience_status, "field 'experience_status' and method 'experience_status'");
    target.experience_status = finder.castView(view, R.id.experience_status, "field 'experience_status'");
    // ButterKnife's debouncing listener ignores clicks that come in quick succession, even on
    // another of these views, until the first click has been handled; doClick then runs the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.experience_status();
      }
    });
    // Taps on this container call car_nick_name(), not a method named after the container's field.
    view = finder.findRequiredView(source, R.id.car_nick_name_linear, "field 'car_nick_name_linear' and method 'car_nick_name'");
    target.car_nick_name_linear = finder.castView(view, R.id.car_nick_name_linear, "field 'car_nick_name_linear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.car_nick_name();
      }
    });
    // The popwindows id is stored in the field selectSizeFragmentLayout; the id and the field name
    // differ, so searching for one name will not find the other.
    view = finder.findRequiredView(source, R.id.popwindows, "field 'selectSizeFragmentLayout'");
    target.selectSizeFragmentLayout = finder.castView(view, R.id.popwindows, "field 'selectSizeFragmentLayout'");
    view = finder.findRequiredView(source, R.id.car_gps_linear, "field 'car_gps_linear'");
    target.car_gps_linear = finder.castView(view, R.id.car_gps_linear, "field 'car_gps_linear'");
    view = finder.findRequiredView(source, R.id.gps_signal, "field 'gps_signal'");
    target.gps_signal = finder.castView(view, R.id.gps_signal, "field 'gps_signal'");
    view = finder.findRequiredView(source, R.id.ble_signal, "field 'ble_signal'");
    target.ble_signal = finder.castView(view, R.id.ble_signal, "field 'ble_signal'");
    view = finder.findRequiredView(source, R.id.gps_signal_strength, "field 'gps_signal_strength'");
    target.gps_signal_strength = finder.castView(view, R.id.gps_signal_strength, "field 'gps_signal_strength'");
    view = finder.findRequiredView(source, R.id.gps_information_text, "field 'gps_information_text'");
    target.gps_information_text = finder.castView(view, R.id.gps_information_text, "field 'gps_information_text'");
    view = finder.findRequiredView(source, R.id.car_image, "field 'car_image'");
    target.car_image = finder.castView(view, R.id.car_image, "field 'car_image'");
    view = finder.findRequiredView(source, R.id.power_on, "field 'power_on'");
    target.power_on = finder.castView(view, R.id.power_on, "field 'power_on'");
    view = finder.findRequiredView(source, R.id.shutdown, "field 'shutdown'");
    target.shutdown = finder.castView(view, R.id.shutdown, "field 'shutdown'");
    // From here on, views only get click handlers and are kept in no field, so unbind has nothing
    // to clear for them; each calls the fragment method that shares its id's name.
    view = finder.findRequiredView(source, R.id.car_setting, "method 'car_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.car_setting();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_information, "method 'gps_information'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.gps_information();
      }
    });
    view = finder.findRequiredView(source, R.id.cycling_statistics, "method 'cycling_statistics'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cycling_statistics();
      }
    });
    view = finder.findRequiredView(source, R.id.car_information_liner, "method 'car_information_liner'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.car_information_liner();
      }
    });
    view = finder.findRequiredView(source, R.id.position_car, "method 'position_car'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.position_car();
      }
    });
    view = finder.findRequiredView(source, R.id.ble_binding, "method 'ble_binding'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.ble_binding();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_linear, "method 'gps_linear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.gps_linear();
      }
    });
  }

  /**
   * Nulls the same 24 fields in the order bind set them, so the fragment stops referencing the old
   * view tree. The nine click listeners stay on their views and still hold the target.
   */
  @Override public void unbind(T target) {
    target.view_status = null;
    target.not_binding_linear = null;
    target.binding_linear = null;
    target.car_information = null;
    target.webview = null;
    target.car_nick_name = null;
    target.location_address = null;
    target.off_power_relative = null;
    target.ble_signal_text = null;
    target.close_off_text = null;
    target.close_off = null;
    target.cancel_fortification_text = null;
    target.cancel_fortification_text_image = null;
    target.experience_status = null;
    target.car_nick_name_linear = null;
    target.selectSizeFragmentLayout = null;
    target.car_gps_linear = null;
    target.gps_signal = null;
    target.ble_signal = null;
    target.gps_signal_strength = null;
    target.gps_information_text = null;
    target.car_image = null;
    target.power_on = null;
    target.shutdown = null;
  }
}
