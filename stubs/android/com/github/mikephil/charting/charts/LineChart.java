// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the entries of each data set joined by lines, with each entry's icon at its point, the
 * x labels under the plot and the left axis' labels beside it, over the whole range of the axes.
 * A tap highlights the entry nearest to it. The chart is not zoomed or dragged, so the drag and
 * scale settings are only held, as are the right axis, legend and description, which it never
 * draws.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private LineData data;
    private Highlight[] highlights;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    // share of the entries drawn so far by animateX, 0 to 1
    private float phaseX = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlights = null;
        invalidate();
    }

    /**
     * Draws the entries from left to right over the given time.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Null clears the highlights.
     */
    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    // The whole x range is always shown, so the visible range is the axis range.
    public float getLowestVisibleX() {
        return getXChartMin();
    }

    public float getHighestVisibleX() {
        return getXChartMax();
    }

    public float getXChartMin() {
        calcMinMax();
        return xAxis.getAxisMinimum();
    }

    public float getXChartMax() {
        calcMinMax();
        return xAxis.getAxisMaximum();
    }

    public float getYChartMin() {
        calcMinMax();
        return axisLeft.getAxisMinimum();
    }

    public float getYChartMax() {
        calcMinMax();
        return axisLeft.getAxisMaximum();
    }

    private void calcMinMax() {
        boolean empty = data == null;
        xAxis.calculate(empty ? 0f : data.getXMin(), empty ? 0f : data.getXMax());
        axisLeft.calculate(empty ? 0f : data.getYMin(), empty ? 0f : data.getYMax());
        axisRight.calculate(empty ? 0f : data.getYMin(), empty ? 0f : data.getYMax());
    }

    /**
     * The axis values that get a label: multiples of a step that splits the range into about
     * labelCount parts.
     */
    private List<Float> labelValues(AxisBase axis) {
        List<Float> values = new ArrayList<>();
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float step = (max - min) / Math.max(1, axis.getLabelCount());
        if (axis.isGranularityEnabled()) {
            step = Math.max(1f, (float) Math.ceil(step));
        }
        for (int i = (int) Math.ceil(min / step); i * step <= max + step / 1000f; i++) {
            values.add(i * step);
        }
        return values;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float widestLabel(AxisBase axis) {
        float widest = 0f;
        for (float v : labelValues(axis)) {
            widest = Math.max(widest, paint.measureText(axis.getFormattedLabel(v)));
        }
        return widest;
    }

    /**
     * Places the plot inside the view, leaving room for the labels.
     */
    private void layoutContent() {
        calcMinMax();
        paint.setTextSize(dp(10f));
        float textHeight = paint.getFontSpacing();
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float left = getPaddingLeft() + dp(8f);
        if (axisLeft.isEnabled()) {
            left += widestLabel(axisLeft) + dp(4f);
        }
        float bottom = getHeight() - getPaddingBottom() - dp(8f);
        if (xAxis.isEnabled()) {
            float widest = widestLabel(xAxis);
            bottom -= widest * Math.abs(Math.sin(angle)) + textHeight * (1f + Math.abs(Math.cos(angle)));
            if (angle < 0) { // the first label hangs to the left of its point
                left = Math.max(left, getPaddingLeft() + widest * (float) Math.cos(angle));
            }
        }
        content.set(left, getPaddingTop() + dp(16f), getWidth() - getPaddingRight() - dp(8f), bottom);
    }

    // The points keep 16dp from the plot's sides, so that their icons stay clear of the y labels.
    private float xToPixel(float x) {
        float min = xAxis.getAxisMinimum();
        float inset = dp(16f);
        return content.left + inset + (x - min) / (xAxis.getAxisMaximum() - min) * (content.width() - 2 * inset);
    }

    private float yToPixel(float y) {
        float min = axisLeft.getAxisMinimum();
        return content.bottom - (y - min) / (axisLeft.getAxisMaximum() - min) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        layoutContent();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (highlights != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(Color.GRAY);
            for (Highlight h : highlights) {
                float x = xToPixel(h.getX());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        float textHeight = paint.getFontSpacing();
        paint.setStrokeWidth(dp(1f));
        if (axisLeft.isEnabled()) {
            for (float v : labelValues(axisLeft)) {
                float y = yToPixel(v);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                paint.setPathEffect(axisLeft.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(4f), y + textHeight / 3f, paint);
            }
            if (axisLeft.isDrawZeroLineEnabled()
                    && axisLeft.getAxisMinimum() <= 0f && axisLeft.getAxisMaximum() >= 0f) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(content.left, yToPixel(0f), content.right, yToPixel(0f), paint);
            }
        }
        if (xAxis.isEnabled()) {
            float angle = xAxis.getLabelRotationAngle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            // Turned labels end at their point, so they hang below the axis.
            paint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : angle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
            for (float v : labelValues(xAxis)) {
                canvas.save();
                canvas.translate(xToPixel(v), content.bottom + textHeight);
                canvas.rotate(angle);
                canvas.drawText(xAxis.getFormattedLabel(v), 0f, 0f, paint);
                canvas.restore();
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = (int) Math.ceil(phaseX * set.getEntryCount());
        if (count == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
            } else {
                line.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xToPixel(set.getEntryForIndex(count - 1).getX()), content.bottom);
            fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, paint);
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(16f);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(16f);
                icon.setBounds((int) x - w / 2, (int) y - h / 2, (int) x + w / 2, (int) y + h / 2);
                icon.draw(canvas);
            }
        }
    }

    /**
     * A tap selects the entry nearest to it along x; a touch taken over by a scrolling parent
     * ends as NONE.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                selectNearest(event.getX());
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(event);
                    gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            default:
                return true;
        }
    }

    private void selectNearest(float touchX) {
        Entry nearest = null;
        int nearestSet = -1;
        if (data != null) {
            layoutContent();
            for (int s = 0; s < data.getDataSets().size(); s++) {
                ILineDataSet set = data.getDataSets().get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (nearest == null
                            || Math.abs(xToPixel(e.getX()) - touchX) < Math.abs(xToPixel(nearest.getX()) - touchX)) {
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
        }
        if (nearest == null) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        Highlight h = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
        highlightValues(new Highlight[]{h});
        if (selectionListener != null) {
            selectionListener.onValueSelected(nearest, h);
        }
    }
}
