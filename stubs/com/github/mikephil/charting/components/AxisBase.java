// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Keeps the enabled flag and value formatter; the style setters are ignored.
 */
public abstract class AxisBase {

    private boolean mEnabled = true;
    private IAxisValueFormatter mFormatter;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void setGridColor(int color) {}

    public void setAxisLineColor(int color) {}

    public void setTextColor(int color) {}

    public void setTypeface(Typeface tf) {}

    public void setTextSize(float size) {}

    public void setLabelCount(int count, boolean force) {}

    public void setGranularity(float granularity) {}

    public void setDrawAxisLine(boolean enabled) {}

    public void setDrawGridLines(boolean enabled) {}
}
