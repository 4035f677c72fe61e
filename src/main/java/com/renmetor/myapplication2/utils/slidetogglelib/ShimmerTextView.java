/*
 * Text view with a shimmer drawable painted over its text. Each constructor creates the drawable
 * and then runs init, which makes this view its callback and applies a ShimmerConfig. The config
 * comes from XML attributes when they exist and otherwise from the default builder; the
 * one-argument constructor passes null attributes. Layout keeps the drawable the size of the view,
 * and attaching to or detaching from the window starts or stops it.
 */
package com.renmetor.myapplication2.utils.slidetogglelib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renmetor.myapplication2.R;

import shimmer.ShimmerEffectDrawable;

public class ShimmerTextView extends AppCompatTextView {

    /**
     * Final and assigned before init, since init sets its callback.
     */
    public final ShimmerEffectDrawable shimmer;

    public final Paint paint = new Paint();

    public ShimmerTextView(Context context) {
        super(context);
        shimmer = new ShimmerEffectDrawable();
        init(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shimmer = new ShimmerEffectDrawable();
        init(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shimmer = new ShimmerEffectDrawable();
        init(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Painted after the text, so the shimmer covers it.
        shimmer.draw(canvas);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Lets redraws requested by the shimmer reach this view.
        setWillNotDraw(false);
        shimmer.setCallback(this);
        // Covers the code-only constructor, which passes null.
        if (attrs == null) {
            setShimmer(new ShimmerConfig.Builder().build());
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView, 0, 0);
        try {
            // shimmer_use_alpha set to true picks the alpha builder; a missing or false value uses
            // the default builder.
            setShimmer((a.hasValue(R.styleable.ShimmerTextView_shimmer_use_alpha)
                            && a.getBoolean(R.styleable.ShimmerTextView_shimmer_use_alpha, false) ?
                            new ShimmerConfig.AlphaBuilder() :
                            new ShimmerConfig.Builder()).applyAttributes(a).build());
        } finally {
            // The finally block releases the attribute array on both success and failure.
            a.recycle();
        }
    }

    /**
     * Sets the {@link ShimmerConfig} that will be used to configure the current shimmering effect.
     */
    public ShimmerTextView setShimmer(ShimmerConfig config) {
        shimmer.setShimmer(config);
        // A null config means no alpha, so no layer is used.
        final boolean useAlpha = config != null && config.alphaEnabled;
        // Alpha mode needs a hardware layer drawn with this paint; other modes clear the layer.
        setLayerType(useAlpha ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, useAlpha ? paint : null);
        return this;
    }

    /**
     * Stops the shimmering effect.
     */
    public void stopShimmer() {
        shimmer.stopShimmer();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting is conditional inside the drawable, not here.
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
        // Sized to the whole view on every layout pass, ignoring the changed flag.
        shimmer.setBounds(0, 0, childWidth, childHeight);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepting the shimmer as this view's drawable lets its invalidations trigger redraws.
        return super.verifyDrawable(who) || who == shimmer;
    }
}
