/*
 * Draws a gray full ring with a white arc over it that sweeps progress/max of 360 degrees. The
 * setters store the value and schedule a redraw through postInvalidate, which can be called from
 * off the UI thread.
 */
package com.valdetro.lite.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Values above max are cut to max, so the arc never exceeds a full circle.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 160 px wide view, the stroke is 20 px and the oval is inset 20 px on each side.
		float stroke = getWidth() / 8f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.GRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.WHITE);
		// The arc starts at -90 degrees, the top. A progress of 25 with max 100 sweeps 90 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
