/*
 * Builds a performance screen around a line chart that plots one value per day for the seven days
 * before today, along with six numeric summary fields filled with random figures. onCreate
 * configures the chart, fills it through setData, then applies the font and values to the text
 * fields and wires the history button to a date picker. The activity registers itself as the
 * chart's gesture and selection listener and as the picker's callback, so those interface methods
 * are the routes back into this class. onResume and onPause forward to the analytics agent so each
 * visit is tracked.
 */
package com.dalvaren.as.activity.service;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.MyMarkerView;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.fragment.DateTimePickerFragment;
import com.dalvaren.as.utils.DateUtils;

import java.util.ArrayList;
import java.util.Random;

public class PerformanceActivity extends BaseActionBarActivity implements OnChartGestureListener,
        OnChartValueSelectedListener, DateTimePickerFragment.DateIimerPickerInterface {

    /**
     * Created in onCreate and filled by setData; setData reads this field, so it must be assigned
     * before setData runs.
     */
    private LineChart mChart;

    /**
     * Bound once in onCreate and given the asset font and a formatted random number.
     */
    TextView txtPredict;
    TextView txtReal;
    TextView txtHigh;
    TextView txtLow;
    TextView txtHighCount;
    TextView txtLowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance);

        mChart = (LineChart) findViewById(R.id.chart1);
        // Both listener registrations point at this activity, whose callbacks below receive the
        // chart's gesture and selection events.
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawUnitsInChart(true);

        // Keeps the y axis from being forced down to zero, so the 100 to 301 range that setData
        // produces fills the plot height.
        mChart.setStartAtZero(false);

        mChart.setDrawYValues(false);

        mChart.setDescription("");
        mChart.setNoDataTextDescription("");
        mChart.setHighlightEnabled(true);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        mChart.setDrawGridBackground(true);
        mChart.setGridColor(getResources().getColor(R.color.chart_grid_line_color));
        mChart.setBackgroundColor(Color.WHITE);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // define an offset to change the original position of the marker
        mv.setOffsets(-mv.getMeasuredWidth(), -mv.getMeasuredHeight());

        // set the marker to the chart
        mChart.setMarkerView(mv);

        // enable/disable highlight indicators (the lines that indicate the
        // highlighted Entry)
        mChart.setHighlightIndicatorEnabled(false);

        // Seven points, each drawn from a 200-wide random range; this must run before animateX so
        // there is data to animate.
        setData(7, 200);

        // Reveals the line left to right over 2500 ms.
        mChart.animateX(2500);

        mChart.setDrawLegend(false);

        mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);

        // dont forget to refresh the drawing
        mChart.invalidate();

        // Loaded once from the app's assets and shared by all six text fields below.
        Typeface tfArial = Typeface.createFromAsset(getAssets(), "arial.ttf");

        txtPredict = (TextView) findViewById(R.id.txtPredict);
        txtPredict.setTypeface(tfArial);
        // One generator serves all six fields, and each nextInt(n) + base gives an integer from
        // base to base + n - 1.
        Random random = new Random();
        // Yields 4200 to 4699, shown as a float with two decimals, for example 4523 becomes
        // "4523.00".
        int value = random.nextInt(500) + 4200;
        txtPredict.setText(String.format("%.2f", (float) value));

        txtReal = (TextView) findViewById(R.id.txtReal);
        txtReal.setTypeface(tfArial);
        // Yields 4800 to 5299.
        value = random.nextInt(500) + 4800;
        txtReal.setText(String.format("%.2f", (float) value));

        txtHigh = (TextView) findViewById(R.id.txtHigh);
        txtHigh.setTypeface(tfArial);
        // Yields 100 to 199.
        value = random.nextInt(100) + 100;
        txtHigh.setText(String.format("%.2f", (float) value));

        txtLow = (TextView) findViewById(R.id.txtLow);
        txtLow.setTypeface(tfArial);
        // Yields 10 to 59, and the format string adds a leading minus sign, so 25 shows as
        // "-25.00".
        value = random.nextInt(50) + 10;
        txtLow.setText(String.format("-%.2f", (float) value));

        txtHighCount = (TextView) findViewById(R.id.txtHighCount);
        txtHighCount.setTypeface(tfArial);
        // The counts use %d, so they show as whole numbers: 1 to 40 here and 1 to 3 below.
        value = random.nextInt(40) + 1;
        txtHighCount.setText(String.format("%d", value));

        txtLowCount = (TextView) findViewById(R.id.txtLowCount);
        txtLowCount.setTypeface(tfArial);
        value = random.nextInt(3) + 1;
        txtLowCount.setText(String.format("%d", value));

        Button btnHistory = (Button) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports its result through onDateSelected on this activity, because
                // the activity is passed in as its callback.
                DateTimePickerFragment fragment = new DateTimePickerFragment();
                fragment.setDateIimerPickerInterface(PerformanceActivity.this);
                // Only the date part is shown; the time picker is turned off.
                fragment.setShowTimePicker(false);
                Bundle args = new Bundle();
                // The dialog title goes in through the arguments bundle under the key "title".
                args.putString("title","选择日期");
                fragment.setArguments(args);
                // The fragment tag is "0".
                fragment.show(getSupportFragmentManager(), "0");
            }
        });

        RelativeLayout relativeReal = (RelativeLayout) findViewById(R.id.relativeReal);
        relativeReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RelativeLayout relativeHigh = (RelativeLayout) findViewById(R.id.relativeHigh);
        relativeHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RelativeLayout relativeLow = (RelativeLayout) findViewById(R.id.relativeLow);
        relativeLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RelativeLayout relativeHighCount = (RelativeLayout) findViewById(R.id.relativeHighCount);
        relativeHighCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RelativeLayout relativeLowCount = (RelativeLayout) findViewById(R.id.relativeLowCount);
        relativeLowCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
            float velocityY) {

    }

    /**
     * Rebuilds the chart's data with count points: one x label per day counting back from
     * yesterday, and one random y value per label.
     */
    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        // Counts i down from count - 1 to 0, so the offsets passed are -count up to -1 and the
        // oldest day comes first; with count 7 that is -7, -6, ... -1.
        for (int i = count - 1; i >= 0; i--) {
            xVals.add(DateUtils.addDate(-(i + 1)));
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Entry index i matches the label order built above, so point 0 sits on the oldest day.
        for (int i = 0; i < count; i++) {
            float mult = (range + 1);
            // Math.random() * (range + 1) + 100 falls in [100, range + 101); with range 200 that
            // is 100 up to but not including 301.
            float val = (float) (Math.random() * mult) + 100;
            yVals.add(new Entry(val, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setLineWidth(3f);
        // The same color is used for the line and its point circles.
        int color = getResources().getColor(R.color.chart_line_color);

        set1.setColor(color);
        set1.setCircleColor(color);

        set1.setCircleSize(4);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
    }

    /**
     * The analytics resume and pause calls are made after the superclass calls, in matching pairs.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The picker started by the history button reports the chosen date here; tag carries the
     * picker's tag value.
     */
    @Override
    public void onDateSelected(int tag, int year, int month, int dayofmonth,
            int hour, int minute) {

    }
}
