/* Stand-in for the Baidu map SDK's MapView: no map tiles, a plain background with a dot per marker placed around the
 * center (the view's shorter side spans 0.02 degrees). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final double SPAN_DEGREES = 0.02;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<LatLng> markers = new ArrayList<LatLng>();
	private LatLng center = new LatLng(0, 0);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		paint.setColor(Color.rgb(0xE0, 0x30, 0x30));
	}

	/**
	 * Baidu's MapView has no setCenter or addMarker of its own; the real SDK sets the center and
	 * adds markers through objects the view hands out.
	 */
	public void setCenter(LatLng center) {
		this.center = center;
		invalidate();
	}

	public LatLng getCenter() {
		return center;
	}

	public void addMarker(LatLng point) {
		markers.add(point);
		invalidate();
	}

	public List<LatLng> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pixelsPerDegree = (float) (Math.min(getWidth(), getHeight()) / SPAN_DEGREES);
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (LatLng point : markers) {
			float x = getWidth() / 2f + (float) (point.longitude - center.longitude) * pixelsPerDegree;
			float y = getHeight() / 2f - (float) (point.latitude - center.latitude) * pixelsPerDegree;
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
