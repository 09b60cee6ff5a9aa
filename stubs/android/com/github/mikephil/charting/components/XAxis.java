// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * The x axis, drawn under the chart; its labels are turned by the rotation angle in degrees.
 */
public class XAxis extends AxisBase {
    private float labelRotationAngle;

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
