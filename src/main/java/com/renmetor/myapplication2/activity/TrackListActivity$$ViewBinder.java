/*
 * Binds the activity's views and click handlers. bind looks up each required view by id in the
 * source and casts three of them into the target's fields. It also attaches click listeners that
 * forward taps on now_time, title_left, Thedaybefore and Afteroneday to the target methods of the
 * same names. unbind clears only the three view fields and leaves the listeners on the views.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class TrackListActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.TrackListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    // This one lookup serves both the now_time field and its click handler, so the description
    // names both.
    view = finder.findRequiredView(source, R.id.now_time, "field 'now_time' and method 'now_time'");
    target.now_time = finder.castView(view, R.id.now_time, "field 'now_time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.now_time();
      }
    });
    // title_left, Thedaybefore and Afteroneday get no field; they are looked up only to attach a
    // listener.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.Thedaybefore, "method 'Thedaybefore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Thedaybefore();
      }
    });
    view = finder.findRequiredView(source, R.id.Afteroneday, "method 'Afteroneday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Afteroneday();
      }
    });
  }

  /**
   * Runs after bind; it nulls the fields but removes none of the listeners set in bind.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mListview = null;
    target.now_time = null;
  }
}
