package com.renmetor.myapplication2.utils.slidetogglelib;

import android.content.res.TypedArray;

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

        /** Reads the ShimmerStyleable attributes: 0 auto start, 1 base alpha, 2 duration, 3 highlight alpha. */
        public Builder applyAttributes(TypedArray a) {
            config.autoStart = a.getBoolean(0, config.autoStart);
            config.baseAlpha = a.getFloat(1, config.baseAlpha);
            config.duration = a.getInt(2, (int) config.duration);
            config.highlightAlpha = a.getFloat(3, config.highlightAlpha);
            return this;
        }

        public ShimmerConfig build() {
            return config;
        }
    }

    public static class AlphaBuilder extends Builder {
        public AlphaBuilder() {
            config.alphaEnabled = true;
        }
    }
}
