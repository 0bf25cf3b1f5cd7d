/* Stand-in for MPAndroidChart 1.7's MarkerView: a layout (inflated into this RelativeLayout) that the chart draws at
 * a selected entry, moved by getXOffset()/getYOffset(); refreshContent fills it for the entry. */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {
	public MarkerView(Context context, int layoutResource) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater.from(context).inflate(layoutResource, this);
		measureAndLayout();
	}

	private void measureAndLayout() {
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	public abstract void refreshContent(Entry e, int dataSetIndex);

	public abstract int getXOffset();

	public abstract int getYOffset();

	public void setOffsets(float xOffset, float yOffset) {
		// where the marker is drawn is decided by the subclass's getXOffset()/getYOffset()
	}

	/** Draws the marker (after refreshContent) with its point at (x, y) of the chart. */
	public void draw(Canvas canvas, float x, float y) {
		measureAndLayout();
		int save = canvas.save();
		canvas.translate(x + getXOffset(), y + getYOffset());
		draw(canvas);
		canvas.restoreToCount(save);
	}
}
