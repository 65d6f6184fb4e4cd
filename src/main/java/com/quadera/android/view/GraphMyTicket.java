/*
 * Draws a bar chart of points per period, with dashed lines for two averages. Each period in the
 * sorted event list gets one bar, and the current period gets a highlighted bar after them.
 * Callers set the list, the current period and the winners' value, and call updateLineValueYour to
 * recompute the user's average. The setters do not call invalidate. onDraw recomputes the y scale,
 * margins and bar sizes from the canvas size on every draw. It stores them in fields that
 * computeBarRect reads, so that helper relies on values written earlier in the same onDraw pass.
 */
package com.quadera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadera.android.R;
import com.quadera.android.model.PointsHistoryPeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GraphMyTicket extends View {
    /**
     * Tick values for the y axis. onDraw overwrites every entry with evenly spaced values, so only
     * the array length matters: six entries give five steps.
     */
    private int[] tabValuesY = {0, 10, 20, 30, 40, 50};
    private List<PointsHistoryPeriod> listEvents = new ArrayList<>();
    private PointsHistoryPeriod currentDrawEvent;
    private int barCount, maxTickValue;
    private float leftMargin, rightMargin, topMargin, bottomMargin, chartHeight, chartWidth, barWidth, barGap, labelTextSize;
    private int lastTickIndex;
    private float pixelsPerPoint;
    private Paint textPaint;
    private Paint linePaint;
    /**
     * Both averages start at -1. Any value of 9 or less keeps its dashed line from being drawn.
     */
    private int lineValueWinners = -1;
    private int lineValueYour = -1;

    private Resources resources;

    public GraphMyTicket(Context context) {
        super(context);
        initPaints();
    }

    public GraphMyTicket(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GraphMyTicket(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Bar i sits in slot i, which is barWidth plus barGap wide, and rises from the chart bottom by
     * points times pixelsPerPoint. Slot index listEvents.size() is the current period.
     */
    private RectF computeBarRect(int i, final int points) {
        final float left = leftMargin + i * (barWidth + barGap);
        return new RectF(left, topMargin + chartHeight - points * pixelsPerPoint,
            left + barWidth, topMargin + chartHeight);
    }

    private void initPaints() {
        resources = getResources();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(26f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(resources.getColor(R.color.black_54_opacity));

        // dashed line for the averages
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        // Renders this whole view in software, which is the layer the dashed average lines are
        // drawn on.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A placeholder current period, so that onDraw and updateLineValueYour have a non-null
        // value before setCurrentDrawEvent is called.
        currentDrawEvent = new PointsHistoryPeriod("0", "0", "0");
    }

    // average points over all periods that have points, the current one included
    public final void updateLineValueYour() {
        // Example: list points 30, 0, 20 and current 10 give sum 60 and count 3, so the average is
        // 20. Integer division truncates.
        int count = 0;
        int sum = 0;
        for (PointsHistoryPeriod point : listEvents) {
            sum += point.getPoints();
            // The sum takes every listed period's points, but the count only grows for positive
            // ones, so zero periods add nothing to the divisor.
            count = point.getPoints() > 0 ? count + 1 : count;
        }
        sum += currentDrawEvent.getPoints() > 0 ? currentDrawEvent.getPoints() : 0;
        count = currentDrawEvent.getPoints() > 0 ? count + 1 : count;
        lineValueYour = count == 0 ? 0 : sum / count;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        final float w = canvas.getWidth();
        final float h = canvas.getHeight();
        // The scale never drops below 50, even when all values are smaller.
        int max = 50;
        //calcul max Value
        for (PointsHistoryPeriod point : listEvents) {
            max = Math.max(point.getPoints(), max);
        }
        max = Math.max(lineValueWinners, max);
        max = Math.max(lineValueYour, max);
        max = Math.max(currentDrawEvent.getPoints(), max);
        int i;
        i = 50;
        // Doubles the top of the scale from 50 until it covers the largest value. Example: a max
        // of 130 goes 50, 100, 200, so inc is 40 and the ticks are 0, 40 … 200.
        while (i < max) {
            i *= 2;
        }
        // Dividing by 5 makes the last of the six ticks equal i.
        final int inc = i / 5;
        //fill tick values
        for (i = 0; i < tabValuesY.length; i++) {
            tabValuesY[i] = inc * i;
        }
        barCount = listEvents.size() + 1;
        lastTickIndex = tabValuesY.length - 1;
        maxTickValue = tabValuesY[tabValuesY.length - 1];

        leftMargin = w / 7f;  // space for the y axis labels
        rightMargin = w / 25f; // extra space, so we can see last event

        chartWidth = w - (leftMargin + rightMargin);

        // each bar has the same width; a tenth of it is kept as gap to the next bar
        float barWidthWithGap = chartWidth / barCount;
        barGap = barWidthWithGap / 10;
        barWidth = barWidthWithGap - barGap;

        topMargin = h / 9f;
        bottomMargin = h / 9f;
        chartHeight = h - (topMargin + bottomMargin);
        labelTextSize = h / 30f;

        // Maps points to pixels so that the top tick lands exactly at topMargin.
        pixelsPerPoint = chartHeight / maxTickValue;

        textPaint.setTextSize(labelTextSize);
        textPaint.setAlpha(255);

        textPaint.setColor(resources.getColor(R.color.red_background));
        textPaint.setStyle(Paint.Style.FILL);

        // show bars
        for (i = 0; i < listEvents.size(); i++) {
            // The paint is reused as a fill for the bars; earlier periods use the lighter
            // background red.
            canvas.drawRect(computeBarRect(i, listEvents.get(i).getPoints()), textPaint);
        }
        textPaint.setColor(resources.getColor(R.color.red));
        canvas.drawRect(computeBarRect(listEvents.size(), currentDrawEvent.getPoints()), textPaint);  //for last

        //show values at y axis
        textPaint.setAlpha(255);
        textPaint.setColor(resources.getColor(R.color.black_54_opacity));
        textPaint.setTextAlign(Paint.Align.CENTER);

        int j = 0;
        for (final int value : tabValuesY) {
            // Tick j is drawn lastTickIndex - j steps below the top, so tick 0 sits on the chart
            // bottom and the last tick sits at the top.
            canvas.drawText(String.valueOf(value),
                leftMargin / 2,
                topMargin + (chartHeight / lastTickIndex) * (lastTickIndex - j),
                textPaint);
            j++;
        }

        //show points over bar
        textPaint.setAlpha(255);
        textPaint.setColor(resources.getColor(R.color.red));
        i = 0;
        for (PointsHistoryPeriod event : listEvents) {
            // Periods whose start is 0 still get a bar, but no value label.
            if (event.getStart() != 0) {
                canvas.drawText(String.valueOf(event.getPoints()),
                    leftMargin + i * (barWidth + barGap) + barWidth / 2,
                    topMargin + chartHeight - event.getPoints() * pixelsPerPoint - barGap, // gap for correct y position
                    textPaint);
            }
            i++;
        }

        // After the loop, i equals listEvents.size(), which is the current period's slot; its
        // value is always labelled.
        canvas.drawText(String.valueOf(currentDrawEvent.getPoints()),
            leftMargin + i * (barWidth + barGap) + barWidth / 2,
            topMargin + chartHeight - currentDrawEvent.getPoints() * pixelsPerPoint - barGap, // gap for correct y position
            textPaint);


        //show values date at x axe
        textPaint.setColor(resources.getColor(R.color.black_54_opacity));
        textPaint.setTextAlign(Paint.Align.LEFT);
        i = 0;
        for (PointsHistoryPeriod event : listEvents) {
            if (event.getStart() != 0) {
                // The date label is left-aligned at the bar's left edge, 0.6 of the bottom margin
                // below the chart.
                canvas.drawText(String.valueOf(event.getStart()),
                    leftMargin + i * (barWidth + barGap),
                    topMargin + chartHeight + bottomMargin * 0.6f,
                    textPaint);
            }
            i++;
        }
        canvas.drawText(String.valueOf(currentDrawEvent.getStart()),
            leftMargin + i * (barWidth + barGap),
            topMargin + chartHeight + bottomMargin * 0.6f,
            textPaint);

        textPaint.setAlpha(255);

        //show averages orange / winners
        if (lineValueWinners > 9) {
            linePaint.setColor(resources.getColor(R.color.orange_500));
            // The line spans from x 0 to the width cached in onMeasure.
            canvas.drawLine(0, topMargin + chartHeight - lineValueWinners * pixelsPerPoint,
                measuredWidth, topMargin + chartHeight - lineValueWinners * pixelsPerPoint, linePaint);
            textPaint.setColor(getResources().getColor(R.color.orange_500));
            final float labelY = topMargin + chartHeight - lineValueWinners * pixelsPerPoint
                + (lineValueWinners < lineValueYour ? labelTextSize * 1.0f : -labelTextSize * 0.3f);
            canvas.drawText(String.format(
                resources.getString(R.string.ticket_my_prev_average_winners), lineValueWinners),
                leftMargin,
                labelY, textPaint);
        }

        //show averages red / your
        if (lineValueYour > 9) {
            linePaint.setColor(resources.getColor(R.color.red));
            canvas.drawLine(0, topMargin + chartHeight - lineValueYour * pixelsPerPoint,
                measuredWidth, topMargin + chartHeight - lineValueYour * pixelsPerPoint, linePaint);
            textPaint.setColor(getResources().getColor(R.color.red));

            final float labelY = topMargin + chartHeight - lineValueYour * pixelsPerPoint
                + (lineValueWinners >= lineValueYour ? labelTextSize * 1.0f : -labelTextSize * 0.3f);
            canvas.drawText(String.format(
                resources.getString(R.string.ticket_my_prev_average_your), lineValueYour),
                leftMargin,
                labelY, textPaint);
        }

        canvas.restore();
    }

    int measuredHeight;
    int measuredWidth;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        // Caches the size from the default measurement for the average lines and keeps that same
        // size as the measured dimension.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public static class GraphElement { }

    public void setListEvents(List<PointsHistoryPeriod> mListEvents) {
        // Sorts the caller's list in place, ascending by start, and then keeps that same list
        // object rather than a copy.
        Collections.sort(mListEvents, new Comparator<PointsHistoryPeriod>() {
            @Override
            public int compare(PointsHistoryPeriod lhs, PointsHistoryPeriod rhs) {
                return lhs.getStart() - rhs.getStart();
            }
        });
        listEvents = mListEvents;
    }

    public PointsHistoryPeriod getCurrentDrawEvent() {
        return currentDrawEvent;
    }

    public void setCurrentDrawEvent(final PointsHistoryPeriod currentDrawEvent) {
        this.currentDrawEvent = currentDrawEvent;
    }

    public int getLineValueWinners() {
        return lineValueWinners;
    }

    public void setLineValueWinners(final int lineValueWinners) {
        this.lineValueWinners = lineValueWinners;
    }

    public int getLineValueYour() {
        return lineValueYour;
    }

    public List<PointsHistoryPeriod> getListEvents() {
        return listEvents;
    }

    public int[] getTabValuesY() {
        return tabValuesY;
    }

    public void setTabValuesY(final int[] tabValuesY) {
        this.tabValuesY = tabValuesY;
    }
}
