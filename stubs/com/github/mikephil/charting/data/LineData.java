// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the line data sets of one chart; the value text settings are ignored.
 */
public class LineData {

    private final List<ILineDataSet> mDataSets;

    public LineData(ILineDataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = new ArrayList<>(dataSets);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * Call after changing a set's entries: each set recalculates its y range.
     */
    public void notifyDataChanged() {
        for (ILineDataSet set : mDataSets) {
            set.notifyDataSetChanged();
        }
    }

    public void setDrawValues(boolean enabled) {}

    public void setValueTypeface(Typeface tf) {}

    public void setValueTextSize(float size) {}
}
