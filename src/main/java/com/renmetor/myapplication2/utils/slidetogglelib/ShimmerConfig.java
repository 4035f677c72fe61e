/*
 * Holds shimmer settings with their defaults and fills them from styled attributes through
 * Builder. AlphaBuilder differs only in turning alpha mode on. build returns the builder's own
 * instance, so later calls on the same builder change a config that was already built.
 */
package com.renmetor.myapplication2.utils.slidetogglelib;

import android.content.res.TypedArray;

import com.renmetor.myapplication2.R;

/** How a shimmer looks: alphas of the base and the highlight band, and one sweep's duration. */
public class ShimmerConfig {

    public boolean autoStart = true;
    public float baseAlpha = 0.3f;
    public float highlightAlpha = 1f;
    public long duration = 1500;
    /** The band changes the content's alpha (needs a hardware layer) rather than drawing white. */
    public boolean alphaEnabled;

    public static class Builder {
        public final ShimmerConfig config = new ShimmerConfig();

        /** Reads the shimmer attributes; ShimmerFrameLayout and ShimmerTextView list them in the same order. */
        public Builder applyAttributes(TypedArray a) {
            // Each read falls back to the field's current value, so an attribute that isn't set
            // keeps the default, for example a duration of 1500 ms.
            config.autoStart = a.getBoolean(R.styleable.ShimmerFrameLayout_shimmer_auto_start, config.autoStart);
            config.baseAlpha = a.getFloat(R.styleable.ShimmerFrameLayout_shimmer_base_alpha, config.baseAlpha);
            config.duration = a.getInt(R.styleable.ShimmerFrameLayout_shimmer_duration, (int) config.duration);
            config.highlightAlpha = a.getFloat(R.styleable.ShimmerFrameLayout_shimmer_highlight_alpha, config.highlightAlpha);
            return this;
        }

        public ShimmerConfig build() {
            return config;
        }
    }

    public static class AlphaBuilder extends Builder {
        public AlphaBuilder() {
            // Set in the constructor, before any applyAttributes call, and none of the attributes
            // read there changes it.
            config.alphaEnabled = true;
        }
    }
}
