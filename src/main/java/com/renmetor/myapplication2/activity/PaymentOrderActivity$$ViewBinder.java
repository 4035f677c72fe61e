/*
 * Connects PaymentOrderActivity's view fields and click handlers to the inflated layout. bind
 * looks up each view by id, casts it into the matching target field, and attaches a debounced
 * click listener that calls the target's method of the same name. unbind clears only the six field
 * references and leaves the listeners on the views. bind must run before the activity reads any of
 * these fields, because they stay null until then.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class PaymentOrderActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.PaymentOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the layout, so
    // every id used here must exist in that layout.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.amount_of_money, "field 'amount_of_money'");
    target.amount_of_money = finder.castView(view, R.id.amount_of_money, "field 'amount_of_money'");
    view = finder.findRequiredView(source, R.id.alipay_relative, "field 'alipay_relative' and method 'alipay_relative'");
    target.alipay_relative = finder.castView(view, R.id.alipay_relative, "field 'alipay_relative'");
    // The debouncing listener lets a burst of quick taps reach the handler once, instead of once
    // per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.alipay_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.wechat_relative, "field 'wechat_relative' and method 'wechat_relative'");
    target.wechat_relative = finder.castView(view, R.id.wechat_relative, "field 'wechat_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.wechat_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox_alipay, "field 'checkbox_alipay' and method 'checkbox_alipay'");
    target.checkbox_alipay = finder.castView(view, R.id.checkbox_alipay, "field 'checkbox_alipay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkbox_alipay();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox_wechat, "field 'checkbox_wechat' and method 'checkbox_wechat'");
    target.checkbox_wechat = finder.castView(view, R.id.checkbox_wechat, "field 'checkbox_wechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkbox_wechat();
      }
    });
    // The back button and Recharge are bound to methods only, so they get listeners but no field
    // and have nothing to clear in unbind.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.Recharge, "method 'Recharge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Recharge();
      }
    });
  }

  /**
   * Nulls the fields bound above so the activity no longer holds the views, while the click
   * listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.amount_of_money = null;
    target.alipay_relative = null;
    target.wechat_relative = null;
    target.checkbox_alipay = null;
    target.checkbox_wechat = null;
  }
}
