// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here: only the API that the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A plain view that keeps the BarData given to it and draws it as bars over x labels, with the
 * left axis values and a legend row below.
 */
public class BarChart extends View {
    private BarData mData;
    /**
     * Stored only: this stub never calls the listener, unlike MPAndroidChart, which reports the
     * bar the user taps.
     */
    private OnChartValueSelectedListener mSelectionListener;
    /**
     * These three flags are never read by onDraw, so no bar shadows, grid background or pinch zoom
     * appear, unlike MPAndroidChart.
     */
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground = true;
    /**
     * The description is never drawn here, while MPAndroidChart draws its text in a corner of the
     * chart unless it is disabled.
     */
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Settings on the right axis have no effect; MPAndroidChart draws a right axis by default, but
     * this stub draws none.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, whereas MPAndroidChart paints its no-data message.
        if (mData == null || mData.getDataSets() == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float axisMin = mAxisLeft.getAxisMinimum();
        float axisMax = (maxY <= axisMin ? axisMin + 1f : maxY) * (1f + mAxisLeft.getSpaceTop() / 100f);

        float leftLabelSize = mAxisLeft.getTextSize() * dp;
        float xLabelSize = mXAxis.getTextSize() * dp;
        float legendSize = Math.max(mLegend.getTextSize(), mLegend.getFormSize()) * dp;

        float left = getPaddingLeft() + (leftLabelSize > 0 ? leftLabelSize * 3f : 4f * dp);
        float right = getWidth() - getPaddingRight() - 8f * dp;
        float top = getPaddingTop() + 8f * dp;
        float bottom = getHeight() - getPaddingBottom() - xLabelSize - legendSize - 16f * dp;
        if (right <= left || bottom <= top) {
            return;
        }

        float xStart = minX - 0.5f;
        float xRange = (maxX + 0.5f) - xStart;
        float unit = (right - left) / xRange;

        // left axis values
        if (mAxisLeft.isEnabled() && leftLabelSize > 0 && mAxisLeft.getLabelCount() > 1) {
            mPaint.setTextSize(leftLabelSize);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = axisMin + (axisMax - axisMin) * i / (count - 1);
                float y = bottom - (bottom - top) * i / (count - 1);
                String label = mAxisLeft.getValueFormatter() != null
                        ? mAxisLeft.getValueFormatter().getFormattedValue(value, mAxisLeft)
                        : String.valueOf(value);
                canvas.drawText(label, left - 4f * dp, y + leftLabelSize / 3f, mPaint);
            }
        }

        // bars
        int setCount = mData.getDataSets().size();
        float barWidth = mData.getBarWidth() * unit;
        // Value labels are never drawn on the bars, whatever isDrawValuesEnabled and
        // setDrawValueAboveBar say, unlike MPAndroidChart.
        for (IBarDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() - xStart) * unit;
                float h = (bottom - top) * (e.getY() - axisMin) / (axisMax - axisMin);
                canvas.drawRect(cx - barWidth / 2f, bottom - h, cx + barWidth / 2f, bottom, mPaint);
            }
        }

        // axis line
        mPaint.setColor(0xFF999999);
        canvas.drawLine(left, bottom, right, bottom, mPaint);

        // x labels, one per granularity step
        if (mXAxis.isEnabled() && xLabelSize > 0) {
            mPaint.setTextSize(xLabelSize);
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, mXAxis.getGranularity());
            for (float x = (float) Math.ceil(minX); x <= maxX; x += step) {
                String label = mXAxis.getValueFormatter() != null
                        ? mXAxis.getValueFormatter().getFormattedValue(x, mXAxis)
                        : String.valueOf((int) x);
                canvas.drawText(label, left + (x - xStart) * unit, bottom + xLabelSize + 4f * dp, mPaint);
            }
        }

        // legend: a square of each set's color and its label, in one row
        if (mLegend.isEnabled() && setCount > 0) {
            float formSize = mLegend.getFormSize() * dp;
            float textSize = mLegend.getTextSize() * dp;
            float y = getHeight() - getPaddingBottom() - 4f * dp;
            float x = left;
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (IBarDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, y - formSize, x + formSize, y, mPaint);
                x += formSize + 4f * dp;
                mPaint.setColor(mLegend.getTextColor());
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, mPaint);
                x += mPaint.measureText(label) + mLegend.getXEntrySpace() * dp + 8f * dp;
            }
        }
    }
}
