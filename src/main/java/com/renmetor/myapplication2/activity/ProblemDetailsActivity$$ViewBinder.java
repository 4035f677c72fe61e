/*
 * Attaches ProblemDetailsActivity's title, problem and content text views to the layout by id and
 * sends debounced back-button clicks to left. findRequiredView fails with the quoted field name if
 * an id is missing, so the layout must contain all four ids. unbind clears the three fields.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class ProblemDetailsActivity$$ViewBinder<T extends com.renmetor.myapplication2.activity.ProblemDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.problem, "field 'problem'");
    target.problem = finder.castView(view, R.id.problem, "field 'problem'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    // The back button is bound to a method only, so it has no field.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.problem = null;
    target.content = null;
  }
}
