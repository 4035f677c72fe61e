/*
 * Frame layout that paints a shimmer drawable over its children. Construction turns optional XML
 * attributes into a ShimmerConfig and passes it to the drawable. Layout sizes the drawable to the
 * whole view, dispatchDraw paints it, and attaching to or detaching from the window starts or
 * stops it. The drawable's callback is this view, and verifyDrawable accepts it so that its
 * invalidations redraw the layout.
 */
package com.renmetor.myapplication2.utils.slidetogglelib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renmetor.myapplication2.R;

import shimmer.ShimmerEffectDrawable;

public class ShimmerFrameLayout extends FrameLayout {
    /**
     * Built in each constructor before init, because init registers this view as its callback.
     */
    public final ShimmerEffectDrawable shimmer;

    public final Paint paint = new Paint();

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shimmer = new ShimmerEffectDrawable();
        init(context, attrs);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shimmer = new ShimmerEffectDrawable();
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Clears the ViewGroup default of not drawing itself, so redraws requested by the shimmer
        // are not skipped.
        setWillNotDraw(false);
        shimmer.setCallback(this);
        // Without XML attributes the default builder's config is used.
        if (attrs == null) {
            setShimmer(new ShimmerConfig.Builder().build());
            return;
        }

        // The alpha builder is used only when shimmer_use_alpha exists and is true; either builder
        // reads the same array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerFrameLayout, 0, 0);
        try {
            ShimmerConfig config =
                    (a.hasValue(R.styleable.ShimmerFrameLayout_shimmer_use_alpha)
                            && a.getBoolean(R.styleable.ShimmerFrameLayout_shimmer_use_alpha, false) ?
                            new ShimmerConfig.AlphaBuilder() :
                            new ShimmerConfig.Builder()).applyAttributes(a).build();
            setShimmer(config);
        } finally {
            // Recycled in finally so the array is released even if applying the attributes throws.
            a.recycle();
        }
    }

    /**
     * Sets the {@link ShimmerConfig} that will be used to configure the current shimmering effect.
     */
    public ShimmerFrameLayout setShimmer(ShimmerConfig params) {
        shimmer.setShimmer(params);
        // A null config counts as no alpha, and the layer type falls back to none.
        final boolean useAlpha = params != null && params.alphaEnabled;
        // Alpha mode renders the view into a hardware layer drawn with this paint; otherwise any
        // layer is removed.
        setLayerType(useAlpha ? LAYER_TYPE_HARDWARE: LAYER_TYPE_NONE, useAlpha ? paint : null);
        return this;
    }

    public void stopShimmer() {
        shimmer.stopShimmer();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the shimmer lies on top of them.
        shimmer.draw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whether the animation actually starts is left to the drawable.
        shimmer.maybeStartShimmer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmer();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childWidth = getWidth();
        int childHeight = getHeight();
        // Bounds always cover the full view from its own origin, whether or not the layout
        // changed.
        shimmer.setBounds(0, 0, childWidth, childHeight);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Without this match, invalidation requests from the shimmer would be ignored by the view.
        return super.verifyDrawable(who) || who == shimmer;
    }
}
