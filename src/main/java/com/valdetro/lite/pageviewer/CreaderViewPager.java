/*
 * Lets a page's web view take horizontal drags before the pager turns the page. When ViewPager
 * checks whether a child can scroll, it treats any RelativeLayout as a page holding a
 * CreaderWebView with id content, and that web view's own horizontal limits decide the answer.
 * Other views fall back to the default check.
 */
package com.valdetro.lite.pageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdetro.lite.common.Debug;
import com.valdetro.lite.main.R;

public class CreaderViewPager extends ViewPager {

    private int childId;

    public CreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean result;
        if (v instanceof RelativeLayout) {
            CreaderWebView web = (CreaderWebView) v.findViewById(R.id.content);
            // Negating dx turns the drag delta into a scroll direction: a rightward drag (dx > 0)
            // asks whether the content can still move left.
            result = web.canScrollHorizontaly(-dx);
            Debug.print("webview can scroll===" + result);
        } else {
            result = super.canScroll(v, checkV, dx, x, y);
        }
        return result;
    }

    protected boolean customCanScroll(View v) {
        if (v instanceof CreaderWebView) {
            CreaderWebView hsvChild = (CreaderWebView) v;
            if (hsvChild.getWidth() > v.getWidth()) {
                return true;
            }
        }
        return false;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }
}
