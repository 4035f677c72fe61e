/*
 * Shows a picture through a transform matrix and lets a two-finger pinch zoom it about the view's
 * centre. Each touch event goes first to the scale detector and then to the gesture detector, and
 * super only gets it when neither consumed it. The shared matrix holds the accumulated transform.
 * onSizeChanged resets the matrix to a translation that centres the drawable and records the pivot
 * that the pinch callback reads, so before the first size change the pivot is (0, 0).
 */
package com.renmetor.myapplication2.utils.imageselector.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

public class GestureImageView extends ImageView {
    public float defaultscale = 1.0f;
    /**
     * 记住矩阵
     */
    public Matrix matrix;

    /**
     * 缩放手势
     */
    public ScaleGestureDetector scaleDetector;

    /**
     * 拖动手势
     */
    public GestureDetectorCompat gestureDetector;

    /**
     * 最小拖动距离
     */
    public int touchSlop;
    public int centerY;
    public int centerX;

    public GestureImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public final void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // MATRIX scale type is required for setImageMatrix to be honoured instead of the
        // ImageView's own fitting.
        setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // postScale multiplies onto the current matrix, so pinch steps of 1.1 then 1.2
                // give a total zoom of 1.32.
                matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);//指定缩放中心
                setImageMatrix(matrix);
                return true;
            }
        });
        // 处理拖动手势
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true claims every touch sequence from its first down event.
            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onDoubleTap(MotionEvent event) {
                matrix.postScale(1, 1, centerX, centerY);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            // Without a picture yet there is nothing to centre; the scale centre is still set.
            if (getDrawable() != null) {
                //得到要平移的距离
                int dx = (w - getDrawable().getIntrinsicWidth()) / 2;
                int dy = (h - getDrawable().getIntrinsicHeight()) / 2;
                // setTranslate replaces the whole matrix, so any zoom is lost when the size
                // changes.
                matrix.setTranslate(dx, dy);//设置中心店
                setImageMatrix(matrix);
            }
            centerX = w / 2;
            centerY = h / 2;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = scaleDetector.onTouchEvent(event);
        // The gesture detector is called before the || so it sees every event even when scaling
        // has consumed it.
        result = gestureDetector.onTouchEvent(event) || result;
        return result || super.onTouchEvent(event);
    }

}
