/*
 * Connects the views of the fault-report screen to the activity's fields and click methods. bind
 * looks up each required view in the source by id, casts eight of them into the matching fields,
 * and wraps five views in debouncing click listeners that forward to the activity's handlers.
 * unbind clears the same eight fields afterwards.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class FailureReportingActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.FailureReportingActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each findRequiredView call fails when its id is absent, and the quoted description names the
   * field or method in that error, so the layout must contain every id listed here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_layout, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.image_layout, "field 'linearLayout'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
    target.connect = finder.castView(view, R.id.connect, "field 'connect'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.popwindows, "field 'selectSizeFragmentLayout'");
    target.selectSizeFragmentLayout = finder.castView(view, R.id.popwindows, "field 'selectSizeFragmentLayout'");
    view = finder.findRequiredView(source, R.id.failure_text, "field 'failure_text'");
    target.failure_text = finder.castView(view, R.id.failure_text, "field 'failure_text'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.model, "field 'model'");
    target.model = finder.castView(view, R.id.model, "field 'model'");
    // From here on the view is only used to attach a listener and no field keeps it, which is why
    // unbind never touches these five views.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap on back or
    // submit does not run the target method twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v
      ) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.escalation, "method 'escalation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v
      ) {
        target.escalation();
      }
    });
    view = finder.findRequiredView(source, R.id.time_relative, "method 'time_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v
      ) {
        target.time_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.fault_location_relative, "method 'fault_location_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v
      ) {
        target.fault_location_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.select_car_relative, "method 'select_car_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v
      ) {
        target.select_car_relative();
      }
    });
  }

  /**
   * Only the eight bound fields are nulled; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.linearLayout = null;
    target.phone = null;
    target.connect = null;
    target.title = null;
    target.selectSizeFragmentLayout = null;
    target.failure_text = null;
    target.time = null;
    target.model = null;
  }
}
