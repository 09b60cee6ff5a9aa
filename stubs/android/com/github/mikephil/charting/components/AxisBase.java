// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * Range, labels and grid of one axis. The range follows the data unless a minimum or maximum is
 * set; labels are placed about labelCount steps apart and written by the value formatter.
 */
public abstract class AxisBase extends ComponentBase {
    private IndexAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean granularityEnabled;
    private Float customMinimum;
    private Float customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    private DashPathEffect gridDashPathEffect;
    private boolean drawLimitLinesBehindData;

    /**
     * With granularity on, the label step is a whole number of at least 1.
     */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMinimum(float min) {
        customMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = max;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * Null while the grid lines are solid.
     */
    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    /**
     * The stand-in keeps no limit lines, so there is nothing to remove.
     */
    public void removeAllLimitLines() {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        drawLimitLinesBehindData = behind;
    }

    /**
     * Sets the range from the data, keeping a set minimum or maximum. An empty range is widened
     * by 1 on each side so that a single value sits in the middle.
     */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = customMinimum != null ? customMinimum : dataMin;
        axisMaximum = customMaximum != null ? customMaximum : dataMax;
        if (axisMaximum - axisMinimum == 0f) {
            axisMinimum -= 1f;
            axisMaximum += 1f;
        }
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * The label text for a value; the plain number when no formatter is set.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
