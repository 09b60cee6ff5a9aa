// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no package
// registry serves: only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * A part of the chart that can be switched off; a disabled part is not drawn.
 */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
