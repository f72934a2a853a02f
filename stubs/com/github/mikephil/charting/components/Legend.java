// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Keeps the enabled flag; position, offset and colour are ignored.
 */
public class Legend {

    public enum LegendPosition {
        ABOVE_CHART_RIGHT
    }

    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setPosition(LegendPosition pos) {}

    public void setYOffset(float offset) {}

    public void setTextColor(int color) {}
}
