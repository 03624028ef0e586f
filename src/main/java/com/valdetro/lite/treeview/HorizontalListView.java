package com.valdetro.lite.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List that is as wide as its widest row, so a horizontal scroll view around it can show deeply
 * indented rows.
 */
public class HorizontalListView extends ListView {
	/**
	 * Width of the last measure, in pixels.
	 */
	public static int currentWidth = 0;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ListAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		View row = null;
		for (int i = 0; i < count; i++) {
			// One scratch row is bound to each item in turn, so measuring inflates once.
			row = adapter.getView(i, row, this);
			row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = Math.max(width, row.getMeasuredWidth());
		}
		currentWidth = width;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
