/*
 * Shows travel time on the dashboard as a bar chart with one bar per day and a pie chart splitting
 * time between two slices. onCreateView looks up the views, fills both charts and writes day
 * counts for the shown month into two circle views. Both month-picker arrows re-run reloadChart
 * and then setDateInCircleViews, so the bars are regenerated and the day labels follow the newly
 * shown month. Each reload draws 30 bars with values from Math.random, and the pie share is fixed
 * at 6 when the view is created. setUserVisibleHint replays the bar animation each time the page
 * becomes visible.
 */
package com.meldanex.lago.dashboard_fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.meldanex.lago.CustomViews.CircleView;
import com.meldanex.lago.CustomViews.MonthPicker;
import com.meldanex.lago.CustomViews.MonthPickerClickListener;
import com.meldanex.lago.R;
import com.meldanex.lago.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This fragment shows the time spent travelling in the dashboard (a bar chart per day of the
 * month and a pie chart of the share of time travelling)
 */
public class DashboardTimeFragment extends Fragment {

    /**
     * Tag for the debug log written by reloadChart.
     */
    static final String TAG = LogUtils.makeLogTag(DashboardTimeFragment.class);

    /**
     * Null until onCreateView runs, which is why setUserVisibleHint and reloadChart check it
     * before use.
     */
    BarChart mChart;
    PieChart mPieChart;

    MonthPicker monthPicker;
    CircleView circleViewCentre;
    CircleView circleViewRight;

    public DashboardTimeFragment() {
        // Required empty public constructor
    }

    public static DashboardTimeFragment newInstance() {
        DashboardTimeFragment fragment = new DashboardTimeFragment();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the view exists, so the null check skips the
        // animation in that case; both axes animate over 3000 ms.
        if (isVisibleToUser && mChart != null) {
            mChart.animateXY(3000, 3000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.fragment_dashboard_time, container, false);
        mChart = (BarChart) v.findViewById(R.id.chartTime);
        mPieChart = (PieChart) v.findViewById(R.id.chartPieTime);
        monthPicker = (MonthPicker) v.findViewById(R.id.monthPickerCost);
        circleViewCentre = (CircleView) v.findViewById(R.id.circleViewDateCentre);
        circleViewRight = (CircleView) v.findViewById(R.id.circleViewDateRight);

        // Both arrows do the same work: regenerate the bars, then relabel the circle views from
        // the date the picker now shows.
        monthPicker.setMonthPickerClickListener(new MonthPickerClickListener() {
            @Override
            public void onRightArrowClick() {
                reloadChart();
                setDateInCircleViews(monthPicker.getShownDate());
            }

            @Override
            public void onLeftArrowClick() {
                reloadChart();
                setDateInCircleViews(monthPicker.getShownDate());
            }
        });

        // The charts are filled before the view is returned, so the first frame already has data.
        reloadChart();
        setDateInCircleViews(monthPicker.getShownDate());
        // With 6 the pie gets slices of 6 and 94.
        loadPieChart(6);
        return v;
    }

    /**
     * Styles the pie chart and loads it with a two-slice split; nothing happens if the pie chart
     * view was not found.
     */
    private void loadPieChart(int percent) {
        if (mPieChart != null) {
            mPieChart.setUsePercentValues(true);
            mPieChart.setDescription("");
            mPieChart.setDragDecelerationFrictionCoef(0.95f);
            mPieChart.setDrawHoleEnabled(false);
            mPieChart.setDrawCenterText(false);
            mPieChart.setRotationAngle(0);
            mPieChart.setRotationEnabled(true);
            // Data is set before animateY so the animation plays over the new slices.
            setPieChartData(percent);
            mPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
            mPieChart.getLegend().setEnabled(false);
        }
    }

    private void setPieChartData(int percent) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Entry takes the value and then the x index; the second slice is 100 minus percent, so
        // for percent between 0 and 100 the two slices always total 100, e.g. 6 gives 6 and 94.
        yVals1.add(new Entry(percent, 0));
        yVals1.add(new Entry((100-percent), 1));
        ArrayList<String> xVals = new ArrayList<String>();
        // One empty label per slice keeps the x labels the same length as the entries without
        // drawing slice names.
        xVals.add("");
        xVals.add("");
        PieDataSet dataSet = new PieDataSet(yVals1, "Time Travelling");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.dash_time_travel_1));
        colors.add(getResources().getColor(R.color.dash_time_travel_2));
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);
        // Passing null clears any highlighted slice left from earlier data.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    /**
     * Writes the number of days in the shown month into the right circle and half of it into the
     * centre one; integer division rounds down, so 31 days gives 31 and 15, and 28 days gives 28
     * and 14.
     */
    private void setDateInCircleViews(Date shownDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(shownDate);
        // getActualMaximum uses the month and year in the calendar, so February in a leap year
        // gives 29.
        int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int halfDays = monthMaxDays/2;
        circleViewRight.setTextLine1(String.valueOf(monthMaxDays));
        circleViewCentre.setTextLine1(String.valueOf(halfDays));
    }

    /**
     * Reload the bar chart
     */
    void reloadChart() {
        // Restyles the bar chart, gives it fresh data and starts its animation; called on view
        // creation and on every month-picker arrow click.
        if (mChart != null) {
            // no description text
            mChart.setDescription("");

            // enable / disable highlight indicators (the small indicators above each bar)
            mChart.setHighlightEnabled(false);

            // disable touch gestures
            mChart.setTouchEnabled(false);

            // disable pinch zoom
            mChart.setPinchZoom(false);

            mChart.setDrawGridBackground(false);

            // Both axes, the right axis and the legend are hidden so only the bars are drawn.
            XAxis x = mChart.getXAxis();
            x.setEnabled(false);

            YAxis y = mChart.getAxisLeft();
            y.setEnabled(false);

            mChart.getAxisRight().setEnabled(false);

            // Always 30 bars with values up to about 100, whatever the length of the shown month.
            setData(30, 100);
            mChart.getLegend().setEnabled(false);

            mChart.invalidate();

            // Animation starts after invalidate so it replays over the data just set.
            mChart.animateXY(3000, 3000);
            LogUtils.LOGD(TAG, "Animation");
        }

    }

    /**
     * Set the data in the bar chart
     * @param count number of bars
     * @param range upper bound of the random bar values
     */
    private void setData(int count, float range) {

        // X labels are "1" through count, one per bar, e.g. "1".."30".
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i+1) + "");
        }

        ArrayList<BarEntry> vals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            float mult = (range + 1);
            // Math.random is in [0, 1), so multiplying by range + 1 gives bar values in [0, range
            // + 1), e.g. [0, 101) for range 100.
            float val = (float) (Math.random() * mult);
            vals1.add(new BarEntry(val, i));
        }

        // create a dataset
        BarDataSet set1 = new BarDataSet(vals1, "DataSet");
        // 35 percent of each bar slot is left as gap between bars.
        set1.setBarSpacePercent(35f);
        set1.setColor(getResources().getColor(R.color.dash_dark_blue));
        set1.setDrawValues(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        // The label list and the entry list both have count items, so each bar has a label.
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        mChart.setData(data);
    }
}
