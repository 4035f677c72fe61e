/*
 * Connects a TrackListAdapter.ViewHolder to one track row. bind looks up nine required views by id
 * in the source: time, distance, speed, unit label, start and end time, start and end location,
 * and the clickable container. It casts each view to its field's type, and the last string of each
 * call names that field in the error raised when the view is missing. unbind nulls the same nine
 * fields, so the holder no longer points at the row's views.
 */
package com.renmetor.myapplication2.adapter;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.renmetor.myapplication2.R;

public class TrackListAdapter$ViewHolder$$ViewBinder<T extends TrackListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, so the track row layout must contain every one
    // of these ids.
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.distance, "field 'mDistance'");
    target.mDistance = finder.castView(view, R.id.distance, "field 'mDistance'");
    view = finder.findRequiredView(source, R.id.speed, "field 'mSpeed'");
    target.mSpeed = finder.castView(view, R.id.speed, "field 'mSpeed'");
    view = finder.findRequiredView(source, R.id.company, "field 'mCompany'");
    target.mCompany = finder.castView(view, R.id.company, "field 'mCompany'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.end_date, "field 'end_date'");
    target.end_date = finder.castView(view, R.id.end_date, "field 'end_date'");
    view = finder.findRequiredView(source, R.id.start_location, "field 'start_location'");
    target.start_location = finder.castView(view, R.id.start_location, "field 'start_location'");
    view = finder.findRequiredView(source, R.id.end_location, "field 'end_location'");
    target.end_location = finder.castView(view, R.id.end_location, "field 'end_location'");
    view = finder.findRequiredView(source, R.id.linear, "field 'linear'");
    target.linear = finder.castView(view, R.id.linear, "field 'linear'");
  }

  @Override public void unbind(T target) {
    target.mTime = null;
    target.mDistance = null;
    target.mSpeed = null;
    target.mCompany = null;
    target.date = null;
    target.end_date = null;
    target.start_location = null;
    target.end_location = null;
    target.linear = null;
  }
}
