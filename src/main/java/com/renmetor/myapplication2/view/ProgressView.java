/*
 * Draws a circular progress indicator: a gray outline oval filling the view's bounds, plus a
 * filled pie wedge that starts at twelve o'clock and sweeps clockwise by an angle that setProgress
 * derives from a ratio before it schedules a redraw.
 */
package com.renmetor.myapplication2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    public Paint paint;//定义画笔

    public  int sweepAngle;

    public RectF rect;

    public boolean animating = false;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);

        rect = new RectF();
    }


    public void setProgress(int surplus, int total) {
        // Example: surplus 30 of total 120 gives 0.25, so sweepAngle is 90 and the wedge covers a
        // quarter of the circle. A total of zero does not throw; the float division gives Infinity
        // or NaN instead.
        float percent = (float) (surplus)  * 1.0f / total;
        sweepAngle = (int) (360 * percent);
        postInvalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        rect.set(0,0,width,height);
        // The same Paint draws both shapes, so its style is set again before each one.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(rect, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(rect, -90, sweepAngle, true, paint);
    }

}
