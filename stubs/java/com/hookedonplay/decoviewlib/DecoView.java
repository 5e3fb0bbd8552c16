// Stand-in for DecoView (com.github.bmarrdev:android-DecoView-charting), which isn't served here.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the series added to it and their current values, and draws each as a ring arc from the
 * top, clockwise, without animation. An event sets its series' value at once.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Float> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the index that events use to address the series.
     */
    public int addSeries(SeriesItem item) {
        series.add(item);
        positions.add(item.getInitialValue());
        invalidate();
        return series.size() - 1;
    }

    /**
     * The event's delay is ignored here and the value applies when addEvent is called. The library
     * waits out the delay set on the DecoEvent before moving the series.
     */
    public void addEvent(DecoEvent event) {
        int index = event.getIndex();
        if (index >= 0 && index < positions.size()) {
            positions.set(index, event.getEndPosition());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            // A series built with initial visibility off is never drawn here, since no event can
            // change visibility. The library can reveal such a series later with a show event.
            if (!item.getInitialVisibility()) {
                continue;
            }
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range <= 0f ? 0f : (positions.get(i) - item.getMinValue()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction));
            float inset = item.getLineWidth() / 2f;
            bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(bounds, -90f, fraction * 360f, false, paint);
        }
    }
}
