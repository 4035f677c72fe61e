/*
 * Adds a non-selectable text header and tracks vertical drags that begin while the list is at its
 * top. A move past 120 px swaps the header text. A release past 120 px sets refreshing, changes
 * the text and calls the listener, and further pulls are ignored until onRefreshComplete clears
 * the flag. Every event is still passed to ListView, so normal scrolling keeps working.
 */
package com.renmetor.myapplication2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header at position 0: pulling the top of the list down and
 * letting go calls the RefreshListener.
 */
public class MyListView extends ListView {

    public interface RefreshListener {
        void onRefresh();
    }

    public TextView header;
    public RefreshListener refreshListener;
    /**
     * -1 means the current gesture did not start at the top, so its moves and release are ignored.
     */
    public float downY = -1;
    public boolean refreshing;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("下拉刷新");
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The listener's owner must call this once loading ends; until then refreshing stays true and
     * no pull fires again.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header itself, so a pull is tracked only while the header row
                // is at least partly on screen.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    header.setText(ev.getY() - downY > 120 ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: pressing at y=200 and releasing at y=350 gives 150 > 120, so the
                // refresh fires; releasing at y=300 gives 100, so it does not. Without a listener
                // nothing changes.
                if (downY >= 0 && !refreshing && ev.getY() - downY > 120 && refreshListener != null) {
                    refreshing = true;
                    header.setText("正在刷新…");
                    refreshListener.onRefresh();
                }
                // Reset so that every gesture needs a fresh press at the top.
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
