/*
 * Attaches AboutActivity's layout to its fields and click handlers. bind looks up each required
 * view by id in source through the Finder, casts three of them to TextView and stores them in the
 * target's fields, then gives seven more views listeners that forward clicks to target methods.
 * unbind clears only the three view fields and leaves the listeners on their views. The text
 * passed with each id is the description used when that view is missing.
 */
package com.renmetor.myapplication2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmetor.myapplication2.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T activity) {
        activity.title = null;
        activity.version_name = null;
        activity.red_oval = null;
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The view is found first and then cast, so a missing view and a view of the wrong type
        // are reported separately for the same field.
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.version_name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.version_name, "field 'version_name'"), R.id.version_name, "field 'version_name'");
        target.red_oval = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.red_oval, "field 'red_oval'"), R.id.red_oval, "field 'red_oval'");
        ((View) finder.findRequiredView(source, R.id.filings, "method 'filings'")).setOnClickListener(new DebouncingOnClickListener() {
            // Butter Knife's DebouncingOnClickListener drops further clicks until the current one
            // is handled, so a quick double tap calls filings once.
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.filings();
            }
        });
        ((View) finder.findRequiredView(source, R.id.title_left, "method 'left'")).setOnClickListener(new DebouncingOnClickListener() {
            // The title_left view is wired to left, which closes the activity.
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.left();
            }
        });
        ((View) finder.findRequiredView(source, R.id.privacy, "method 'read_privacy'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.read_privacy();
            }
        });
        ((View) finder.findRequiredView(source, R.id.agreement, "method 'TermsofUse'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.TermsofUse();
            }
        });
        ((View) finder.findRequiredView(source, R.id.clean, "method 'clean'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.clean();
            }
        });
        ((View) finder.findRequiredView(source, R.id.account_cancellation, "method 'account_cancellation'")).setOnClickListener(new DebouncingOnClickListener() {
            // account_cancellation has an empty body, so this click currently has no effect.
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.account_cancellation();
            }
        });
        ((View) finder.findRequiredView(source, R.id.update_relative, "method 'update_relative'")).setOnClickListener(new DebouncingOnClickListener() {
            // This click starts the update flow in update_relative.
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                target.update_relative();
            }
        });
    }
}
