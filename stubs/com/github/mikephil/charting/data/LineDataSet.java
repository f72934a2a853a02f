// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the entries of one line and its y range; mode, fill and formatters are kept, the pure
 * drawing style is ignored.
 */
public class LineDataSet implements ILineDataSet {

    /**
     * MPAndroidChart's Mode also has STEPPED and CUBIC_BEZIER; only these two exist here.
     */
    public enum Mode {
        LINEAR, HORIZONTAL_BEZIER
    }

    private List<Entry> mValues;
    private final String mLabel;
    private float mYMin;
    private float mYMax;
    private Mode mMode = Mode.LINEAR;
    private boolean mDrawFilled;
    private Drawable mFillDrawable;
    private IFillFormatter mFillFormatter;
    private IValueFormatter mValueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        mLabel = label;
        setValues(values);
    }

    /**
     * Replaces the entries (a null list counts as empty) and recalculates the y range.
     */
    public void setValues(List<Entry> values) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        notifyDataSetChanged();
    }

    public List<Entry> getValues() {
        return mValues;
    }

    /**
     * MPAndroidChart's data set also recomputes the x range here; this stub tracks only y.
     */
    @Override
    public void notifyDataSetChanged() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * These setters store nothing, unlike MPAndroidChart, which keeps each setting for drawing.
     */
    public void setCubicIntensity(float intensity) {}

    public void setFillColor(int color) {}

    public void setDrawCircles(boolean enabled) {}

    public void setCircleRadius(float radius) {}

    public void setCircleColor(int color) {}

    public void setLineWidth(float width) {}

    public void setColor(int color) {}

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {}

    public void setDrawVerticalHighlightIndicator(boolean enabled) {}
}
