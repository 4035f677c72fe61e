/*
 * Connects a CarPositionActivity to its inflated layout. bind looks up each required view by id
 * through the finder and casts it into the matching target field. It then attaches debounced click
 * listeners that call the target's find_car_linear, navigation and left methods. unbind clears the
 * seven view fields again, while the listeners stay on the views.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

/**
 * The bound T lets the field writes and method calls below reach the activity's package-visible
 * members, since this class sits in the same package.
 */
public class CarPositionActivity$$ViewBinder<T extends CarPositionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that uses the description string when source has no
        // view with this id, so a missing layout id stops binding here rather than leaving a null
        // field.
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.map, "field 'webView'");
        target.webView = finder.castView(view, R.id.map, "field 'webView'");
        view = finder.findRequiredView(source, R.id.car_address, "field 'car_address'");
        target.car_address = finder.castView(view, R.id.car_address, "field 'car_address'");
        view = finder.findRequiredView(source, R.id.distance, "field 'mDistance'");
        target.mDistance = finder.castView(view, R.id.distance, "field 'mDistance'");
        view = finder.findRequiredView(source, R.id.car_state, "field 'car_state'");
        target.car_state = finder.castView(view, R.id.car_state, "field 'car_state'");
        view = finder.findRequiredView(source, R.id.car_state_linear, "field 'car_state_linear'");
        target.car_state_linear = finder.castView(view, R.id.car_state_linear, "field 'car_state_linear'");
        view = finder.findRequiredView(source, R.id.speed_linear, "field 'speed_linear'");
        target.speed_linear = finder.castView(view, R.id.speed_linear, "field 'speed_linear'");
        view = finder.findRequiredView(source, R.id.find_car_linear, "method 'find_car_linear'");
        // DebouncingOnClickListener collapses rapid repeated taps, so a double tap reaches the
        // target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.find_car_linear();
            }
        });
        view = finder.findRequiredView(source, R.id.navigation_img, "method 'navigation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.navigation();
            }
        });
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.left();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field bindings are undone; the three click bindings target methods, so there is
        // nothing to null for them.
        target.mTitle = null;
        target.webView = null;
        target.car_address = null;
        target.mDistance = null;
        target.car_state = null;
        target.car_state_linear = null;
        target.speed_linear = null;
    }
}
