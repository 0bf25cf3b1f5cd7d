/*
 * Shows a two-line comparison chart, with one series always plotted one unit above the other,
 * under a row of three menu buttons. Each button carries an integer from RatingCompareEnum as its
 * view tag, and the shared click handler turns that tag back into an enum value, restyles the
 * buttons and redraws the chart. onCreate marks the first button as selected and draws the chart
 * once so the screen opens in a consistent state. Analytics calls are paired in onResume and
 * onPause.
 */
package com.dalvaren.as.activity.service;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.MyMarkerView;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.RatingCompareEnum;
import com.dalvaren.as.fragment.DateTimePickerFragment;

import java.util.ArrayList;

public class RatingCompareActivity extends BaseActionBarActivity implements DateTimePickerFragment.DateIimerPickerInterface, View.OnClickListener, OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * The three tab-like buttons; selectedMenuButton restyles all of them on each click, so they
     * must all be bound before any click arrives.
     */
    Button btnSite;
    Button btnArea;
    Button btnCountry;

    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_compare);

        // The first button starts in the selected style to match the changeFragment(Site) call at
        // the end of onCreate.
        btnSite = (Button) findViewById(R.id.btnSite);
        // The enum value is stored as the tag; onClick parses it back with toString and parseInt,
        // so it must stay an integer.
        btnSite.setTag(RatingCompareEnum.Site.getValue());
        btnSite.setOnClickListener(this);
        btnSite.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
        btnSite.setTextColor(getResources().getColor(R.color.order_list_menu_selected_text_color));

        btnArea = (Button) findViewById(R.id.btnArea);
        btnArea.setTag(RatingCompareEnum.Area.getValue());
        btnArea.setOnClickListener(this);

        btnCountry = (Button) findViewById(R.id.btnCountry);
        btnCountry.setTag(RatingCompareEnum.Country.getValue());
        btnCountry.setOnClickListener(this);

        // Only the selection listener is set here, so the gesture callbacks below are not
        // registered with the chart.
        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDescription("");
        mChart.setDrawYValues(false);
        mChart.setHighlightEnabled(true);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setPinchZoom(false);
        mChart.setDrawLegend(true);
        mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        mChart.setGridColor(getResources().getColor(R.color.chart_grid_line_color));
        mChart.setBackgroundColor(Color.WHITE);
        // enable/disable drawing the horizontal grid lines
        mChart.setDrawHorizontalGrid(true);
        // enable/disable drawing the vertical grid lines
        mChart.setDrawVerticalGrid(false);


        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // define an offset to change the original position of the marker
        mv.setOffsets(-mv.getMeasuredWidth(), -mv.getMeasuredHeight());

        // set the marker to the chart
        mChart.setMarkerView(mv);

        // Draws the first dataset; the chart has no data until this runs.
        changeFragment(RatingCompareEnum.Site);
    }

    @Override
    public void onDateSelected(int tag, int year, int month, int dayofmonth, int hour, int minute) {

    }

    @Override
    public void onClick(View v) {
        // The restyle comes before the redraw, so the pressed style shows while the new data
        // animates.
        selectedMenuButton((Button) v);
        // For example, a tag holding 1 becomes the string "1", then the int 1, which
        // RatingCompareEnum.valueOf maps back to an enum constant.
        changeFragment(RatingCompareEnum.valueOf(Integer.parseInt(v.getTag().toString())));
    }

    private void changeFragment(RatingCompareEnum listType) {
        // Every switch rebuilds the data through setData, so each click draws new random values
        // and replays the animation.
        setData();
    }


    /**
     * Builds 20 points labelled "0" to "19" and two series that share one random draw per point.
     */
    private void setData() {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            xVals.add((i) + "");
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        ArrayList<Entry> values = new ArrayList<Entry>();
        ArrayList<Entry> values2 = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {

            // Math.random() * 3 + 3 lies in [3, 6).
            double val = (Math.random() * 3) + 3;
            values.add(new Entry((float) val, i));

            // The second series reuses the same draw plus 1, so for a draw of 4.2 the points are
            // 4.2 and 5.2 and the two lines stay exactly one unit apart.
            values2.add(new Entry((float) val + 1, i));
        }

        // create a dataset and give it a type
        LineDataSet d = new LineDataSet(values, "行业评分");
        // Circle size 0 draws both series as plain lines with no point markers.
        d.setLineWidth(3f);
        int color = getResources().getColor(R.color.chart_average_line_color);
        d.setColor(color);
        d.setCircleSize(0f);
        dataSets.add(d);

        LineDataSet d2 = new LineDataSet(values2, "您的评分");
        d2.setLineWidth(3f);
        color = getResources().getColor(R.color.chart_line_color);
        d2.setColor(color);
        d2.setCircleSize(0f);
        dataSets.add(d2);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        mChart.setData(data);
        // Animates over 2500 ms each time the data is replaced.
        mChart.animateX(2500);
        // get the legend
        Legend l = mChart.getLegend();
        // Legend text color and size are set again on every call, after the new data is assigned.
        l.setTextColor(getResources().getColor(R.color.chart_legend_color));
        l.setTextSize(14f);

        mChart.invalidate();
    }

    /**
     * Puts all three buttons back to the normal background and text color, then applies the
     * pressed style to the one passed in; doing the reset first is what leaves exactly one button
     * highlighted.
     */
    private void selectedMenuButton(Button selectedButton) {
        btnSite.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnArea.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnCountry.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnSite.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        btnArea.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        btnCountry.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        selectedButton.setTextColor(getResources().getColor(R.color.order_list_menu_selected_text_color));
        selectedButton.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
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
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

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
}
