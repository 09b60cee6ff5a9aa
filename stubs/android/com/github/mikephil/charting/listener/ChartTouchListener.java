// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.listener;

/**
 * Holds the kinds of touch gesture the chart reports to its OnChartGestureListener.
 */
public abstract class ChartTouchListener {
    /**
     * NONE for a touch that was taken over (for example by a scrolling parent), SINGLE_TAP for a
     * tap.
     */
    public enum ChartGesture {
        NONE, SINGLE_TAP
    }
}
