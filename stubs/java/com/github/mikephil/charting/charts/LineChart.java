/* Stand-in for MPAndroidChart 1.7's LineChart: keeps its LineData and draws it plainly (grid, one scaled polyline per
 * data set in its colour, x labels at the bottom, legend); a tap selects the nearest entry and shows the marker. The
 * zoom, drag, highlight-line and animation settings are accepted and ignored (no styling engine). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;

public class LineChart extends View {
	private final float density = getResources().getDisplayMetrics().density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final XLabels xLabels = new XLabels();
	private final Legend legend = new Legend();
	private final GestureDetector gestureDetector;

	private LineData data;
	private OnChartGestureListener gestureListener;
	private OnChartValueSelectedListener selectedListener;
	private MarkerView markerView;
	private String description = "";
	private boolean startAtZero = true;
	private boolean drawYValues = true;
	private boolean highlightEnabled = true;
	private boolean touchEnabled = true;
	private boolean drawGridBackground = true;
	private boolean drawHorizontalGrid = true;
	private boolean drawVerticalGrid = true;
	private boolean drawLegend = true;
	private int gridColor = Color.LTGRAY;

	private Entry selected;
	// plot area and y range of the last onDraw
	private float left, top, right, bottom, yMin, yMax;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				select(e.getX(), e.getY());
				if (gestureListener != null) {
					gestureListener.onChartSingleTapped(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartDoubleTapped(e);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartLongPressed(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (gestureListener != null) {
					gestureListener.onChartFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});
	}

	public void setData(LineData data) {
		this.data = data;
		selected = null;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setOnChartGestureListener(OnChartGestureListener listener) {
		gestureListener = listener;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectedListener = listener;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setDrawYValues(boolean drawYValues) {
		this.drawYValues = drawYValues;
	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setDrawGridBackground(boolean drawGridBackground) {
		this.drawGridBackground = drawGridBackground;
	}

	public void setDrawHorizontalGrid(boolean drawHorizontalGrid) {
		this.drawHorizontalGrid = drawHorizontalGrid;
	}

	public void setDrawVerticalGrid(boolean drawVerticalGrid) {
		this.drawVerticalGrid = drawVerticalGrid;
	}

	public void setDrawLegend(boolean drawLegend) {
		this.drawLegend = drawLegend;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public void setDrawUnitsInChart(boolean enabled) {
	}

	public void setNoDataTextDescription(String text) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	public void animateX(int durationMillis) {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEnabled ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	private float x(Entry e) {
		int count = Math.max(data.getXVals().size() - 1, 1);
		return left + (right - left) * e.getXIndex() / count;
	}

	private float y(Entry e) {
		return bottom - (bottom - top) * (e.getVal() - yMin) / (yMax - yMin);
	}

	private void select(float px, float py) {
		if (data == null || !highlightEnabled || right <= left) {
			return;
		}
		Entry best = null;
		int bestSet = 0;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < data.getDataSets().size(); i++) {
			for (Entry e : data.getDataSets().get(i).getYVals()) {
				float d = Math.abs(x(e) - px) * 4 + Math.abs(y(e) - py);
				if (d < bestDistance) {
					bestDistance = d;
					best = e;
					bestSet = i;
				}
			}
		}
		selected = best;
		if (selectedListener != null) {
			if (best != null) {
				selectedListener.onValueSelected(best, bestSet);
			} else {
				selectedListener.onNothingSelected();
			}
		}
		if (best != null && markerView != null) {
			markerView.refreshContent(best, bestSet);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data the view stays blank, whereas MPAndroidChart writes its no-data message
		// there.
		if (data == null) {
			return;
		}
		float textSize = legend.getTextSize() * density;
		paint.setTextSize(textSize);
		float widest = 1;
		for (String label : data.getXVals()) {
			widest = Math.max(widest, paint.measureText(label));
		}
		left = Math.max(16 * density, widest / 2);
		right = getWidth() - left;
		top = 8 * density + textSize;
		bottom = getHeight() - 8 * density - textSize * (drawLegend ? 3 : 1.5f);
		if (right <= left || bottom <= top) {
			return;
		}

		yMin = Float.MAX_VALUE;
		yMax = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				yMin = Math.min(yMin, e.getVal());
				yMax = Math.max(yMax, e.getVal());
			}
		}
		if (yMin > yMax) {
			yMin = 0;
			yMax = 1;
		}
		if (startAtZero) {
			yMin = Math.min(yMin, 0);
		}
		if (yMax - yMin < 1e-6f) {
			yMax = yMin + 1;
		}

		paint.setStyle(Paint.Style.FILL);
		if (drawGridBackground) {
			paint.setColor(Color.rgb(0xF4, 0xF4, 0xF4));
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setColor(gridColor);
		paint.setStrokeWidth(density);
		// No y-axis labels are ever written, unlike MPAndroidChart, which labels the y axis by
		// default; the horizontal grid here is five evenly spaced lines rather than lines at label
		// values.
		if (drawHorizontalGrid) {
			for (int i = 0; i <= 4; i++) {
				float gy = top + (bottom - top) * i / 4;
				canvas.drawLine(left, gy, right, gy, paint);
			}
		}
		int xCount = data.getXVals().size();
		for (int i = 0; drawVerticalGrid && i < xCount; i++) {
			float gx = left + (right - left) * i / Math.max(xCount - 1, 1);
			canvas.drawLine(gx, top, gx, bottom, paint);
		}

		// x labels, every step-th one so that they do not overlap
		paint.setColor(legend.getTextColor());
		paint.setTextAlign(Paint.Align.CENTER);
		int step = Math.max(1, (int) Math.ceil(widest * 1.5f * xCount / (right - left)));
		for (int i = 0; i < xCount; i += step) {
			float gx = left + (right - left) * i / Math.max(xCount - 1, 1);
			canvas.drawText(data.getXVals().get(i), gx, bottom + textSize * 1.2f, paint);
		}

		for (LineDataSet set : data.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				if (first) {
					path.moveTo(x(e), y(e));
					first = false;
				} else {
					path.lineTo(x(e), y(e));
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			for (Entry e : set.getYVals()) {
				if (set.getCircleSize() > 0) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(x(e), y(e), set.getCircleSize() * density, paint);
				}
				if (drawYValues) {
					paint.setColor(set.getColor());
					canvas.drawText(String.format("%.1f", e.getVal()), x(e), y(e) - 6 * density, paint);
				}
			}
		}

		if (drawLegend) {
			paint.setTextAlign(Paint.Align.LEFT);
			float lx = left;
			float ly = getHeight() - 8 * density;
			for (LineDataSet set : data.getDataSets()) {
				paint.setColor(set.getColor());
				canvas.drawRect(lx, ly - textSize * 0.8f, lx + textSize * 0.8f, ly, paint);
				paint.setColor(legend.getTextColor());
				canvas.drawText(set.getLabel(), lx + textSize, ly, paint);
				lx += textSize * 2 + paint.measureText(set.getLabel());
			}
		}
		if (description != null && description.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(description, right, getHeight() - 8 * density, paint);
		}

		if (selected != null && markerView != null) {
			markerView.draw(canvas, x(selected), y(selected));
		}
	}
}
