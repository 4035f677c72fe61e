/*
 * Draws 27 index letters stacked in equal cells down the view and maps the y of a touch to one
 * cell. While a finger is down or moving, the letter under it goes to the listener and into the
 * optional TextView, which is made visible. Release or cancel hides that TextView. The listener
 * and the TextView may each be null.
 */
package com.renmetor.myapplication2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The letters A-Z and #; touching one reports it and shows it in the given TextView. */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public OnLetterChangedListener listener;
    public TextView textView;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height. The text size is 80% of the smaller of
        // cell height and view width, so letters fit in both directions.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits 20% of a cell above the cell's bottom, centred across the width.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 gives 20 px cells, and y=65 → 65/540*27 = 3.25 → index 3, "D". y
        // past the bottom gives 27 or more and is skipped; slightly negative y truncates to 0 and
        // still reports "A".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The listener is called on every down and move event, even when the letter hasn't
        // changed.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (index >= 0 && index < LETTERS.length) {
            if (listener != null) {
                listener.onLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(VISIBLE);
            }
        }
        // Consuming every event keeps the later moves and the release coming to this view.
        return true;
    }
}
