/*
 * Connects BuyServicesActivity to its layout for ButterKnife: bind looks up each view by id in
 * source, casts it into the matching field of target, and attaches click listeners that call the
 * activity's handler methods, while unbind clears those fields again. bind has to run after the
 * content view is set, because every lookup is required and fails when the id is missing from the
 * inflated layout. The activity's click handlers and field reads depend on that order.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class BuyServicesActivity$$ViewBinder<T extends BuyServicesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for each lookup, so a listener set right after a cast goes on the
   * view just found. The string argument only names the field or method in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.sixteen_relative, "field 'mSixteenRelative' and method 'sixteen_relative'");
    target.mSixteenRelative = finder.castView(view, R.id.sixteen_relative, "field 'mSixteenRelative'");
    // Each of the three plan rows is stored as a field and also made clickable, routing to its own
    // selection method. DebouncingOnClickListener suppresses a repeated tap that arrives before
    // the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.sixteen_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.thirty_two_relative, "field 'mThirtyTwoRelative' and method 'thirty_two_relative'");
    target.mThirtyTwoRelative = finder.castView(view, R.id.thirty_two_relative, "field 'mThirtyTwoRelative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.thirty_two_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.fifty_six_relative, "field 'mFiftySixRelative' and method 'fifty_six_relative'");
    target.mFiftySixRelative = finder.castView(view, R.id.fifty_six_relative, "field 'mFiftySixRelative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.fifty_six_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
    view = finder.findRequiredView(source, R.id.sixteen, "field 'sixteen'");
    target.sixteen = finder.castView(view, R.id.sixteen, "field 'sixteen'");
    view = finder.findRequiredView(source, R.id.thirty_two, "field 'thirty_two'");
    target.thirty_two = finder.castView(view, R.id.thirty_two, "field 'thirty_two'");
    view = finder.findRequiredView(source, R.id.fifty_six, "field 'fifty_six'");
    target.fifty_six = finder.castView(view, R.id.fifty_six, "field 'fifty_six'");
    view = finder.findRequiredView(source, R.id.text_connect, "field 'text_connect'");
    target.text_connect = finder.castView(view, R.id.text_connect, "field 'text_connect'");
    view = finder.findRequiredView(source, R.id.content_1, "field 'content_1'");
    target.content_1 = finder.castView(view, R.id.content_1, "field 'content_1'");
    view = finder.findRequiredView(source, R.id.content_2, "field 'content_2'");
    target.content_2 = finder.castView(view, R.id.content_2, "field 'content_2'");
    view = finder.findRequiredView(source, R.id.content_3, "field 'content_3'");
    target.content_3 = finder.castView(view, R.id.content_3, "field 'content_3'");
    view = finder.findRequiredView(source, R.id.car_image, "field 'car_image'");
    target.car_image = finder.castView(view, R.id.car_image, "field 'car_image'");
    view = finder.findRequiredView(source, R.id.time_days, "field 'time_days'");
    target.time_days = finder.castView(view, R.id.time_days, "field 'time_days'");
    ((View) finder.findRequiredView(source, R.id.title_left, "method 'left'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.left();
      }
    });
    ((View) finder.findRequiredView(source, R.id.Recharge, "method 'Recharge'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.Recharge();
      }
    });
  }

  /**
   * Nulls every field set by bind so the activity no longer references its views; the click
   * listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mSixteenRelative = null;
    target.mThirtyTwoRelative = null;
    target.mFiftySixRelative = null;
    target.device_name = null;
    target.sixteen = null;
    target.thirty_two = null;
    target.fifty_six = null;
    target.text_connect = null;
    target.content_1 = null;
    target.content_2 = null;
    target.content_3 = null;
    target.car_image = null;
    target.time_days = null;
  }
}
