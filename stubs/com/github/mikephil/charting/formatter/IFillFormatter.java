// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {

    /**
     * The y value down to which the area under the line is filled.
     */
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
