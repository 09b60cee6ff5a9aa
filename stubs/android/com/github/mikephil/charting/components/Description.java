// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in holds only whether it is enabled.
 */
public class Description extends ComponentBase {
}
