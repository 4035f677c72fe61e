/*
 * Draws a rounded track with a round knob and maps horizontal drags to a knob position from 0 to
 * 1. Each move reports progress through onSlide. On release the knob snaps to 0 or 1 when within
 * 10% of an end, otherwise back to the end of the current state. onToggle fires only when the
 * state actually changes. Track color and label follow state, not position.
 */
package com.renmetor.myapplication2.utils.slidetogglelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to start: dragging the knob to the far end switches the state to 1, dragging it back to
 * the start switches it to 0. resetToggle puts the knob back at the start.
 */
public class SlideToggleView extends View {

    public interface SlideToggleListener {
        void onToggle(SlideToggleView view, int state);

        void onSlide(SlideToggleView view, int currState, int newState, int target);
    }

    public SlideToggleListener listener;
    public int state;
    /** Knob position, 0 (start) to 1 (end). */
    public float position;
    /**
     * Holds the touch x minus the knob's offset at press time, so the knob moves by the drag
     * distance instead of jumping to the finger.
     */
    public float downX;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSlideToggleListener(SlideToggleListener listener) {
        this.listener = listener;
    }

    public void resetToggle() {
        state = 0;
        position = 0;
        invalidate();
    }

    /**
     * How far the knob's center can move: the width minus the height, because the knob is inset by
     * half the height at each end. Example: 300×60 gives 240. The floor of 1 keeps the divisions
     * in onTouchEvent from dividing by zero.
     */
    public float travel() {
        return Math.max(1, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: travel 240, position 0.5, press at x=150 gives downX=30. Moving to
                // x=200 then gives (200-30)/240 ≈ 0.71.
                downX = event.getX() - position * travel();
                return true;
            case MotionEvent.ACTION_MOVE:
                position = Math.max(0, Math.min(1, (event.getX() - downX) / travel()));
                if (listener != null) {
                    // newState is a preview, 1 at 0.9 or more and 0 otherwise. target is the
                    // position as a whole percent from 0 to 100.
                    listener.onSlide(this, state, position >= 0.9f ? 1 : 0, (int) (position * 100));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: release at 0.95 → 1, at 0.05 → 0, and at 0.5 the state stays as it was
                // with the knob snapped back to that end.
                int newState = position >= 0.9f ? 1 : position <= 0.1f ? 0 : state;
                position = newState;
                invalidate();
                if (newState != state) {
                    state = newState;
                    if (listener != null) {
                        listener.onToggle(this, state);
                    }
                }
                return true;
        }
        // Any other action goes to View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(state == 1 ? Color.rgb(76, 175, 80) : Color.rgb(33, 150, 243));
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h * 0.35f);
        canvas.drawText(state == 1 ? "已启动" : "滑动启动", getWidth() / 2f, h * 0.62f, paint);
        // The radius of 0.42h leaves a margin inside the track. The center moves from h/2 to h/2 +
        // travel.
        canvas.drawCircle(h / 2 + position * travel(), h / 2, h * 0.42f, paint);
    }
}
