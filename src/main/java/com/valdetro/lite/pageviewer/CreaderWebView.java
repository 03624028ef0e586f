/*
 * Web view that keeps horizontal drags for itself inside a paging parent. It intercepts every
 * touch meant for its children and asks its parent not to intercept once a move begins. It also
 * reports whether its content can still scroll left or right, so the pager can decide when to turn
 * the page.
 */
package com.valdetro.lite.pageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CreaderWebView extends WebView {

    public CreaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * range is the content width minus the visible width, e.g. 1000 - 400 = 600. With that range,
     * offset 0 blocks only leftward scrolling (direction < 0), and offset 599 or more blocks
     * rightward scrolling. A range of 0 blocks both directions.
     */
    public boolean canScrollHorizontaly(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0)
            return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
