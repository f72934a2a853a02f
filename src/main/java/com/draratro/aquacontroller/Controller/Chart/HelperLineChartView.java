/*
 * Configures MPAndroidChart line charts in one of three display styles, picked by ChartView,
 * through a chained Builder that holds the charts, the style and a Context. Each Set method
 * changes the charts in place and returns the builder. Build then invalidates every chart so the
 * changes are redrawn, so it belongs at the end of a chain. The data setters create a LineData on
 * the first call; on later calls they replace the entries of the data sets already there and
 * notify the chart. Two formatters turn x indexes into hour labels from a date list, and y values
 * into text with a degree suffix.
 */
package com.draratro.aquacontroller.Controller.Chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.draratro.aquacontroller.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HelperLineChartView {

    /**
     * Private, so instances come only from Builder.Build; the instance holds no state and only
     * ends a chain.
     */
    private HelperLineChartView() {}

    /**
     * Selects which branch each Builder method takes; CHART_VIEW_LIST is the only style that names
     * its data sets, shows the legend and allows scaling.
     */
    public enum ChartView {
        CHART_VIEW_LAYOUT,
        CHART_VIEW_BUTTON,
        CHART_VIEW_LIST
    }

    /**
     * Treats each x value as an index into the date list and labels it with that date's hour, e.g.
     * x = 3 with mValues.get(3) at 14:05 gives "14".
     */
    public static class MyXAxisValueFormatter implements IAxisValueFormatter {

        private List<Date> mValues;

        public MyXAxisValueFormatter(List<Date> values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Pattern "HH" is the 24-hour hour from 00 to 23, formatted in the default time zone;
            // a new formatter is built for every label.
            DateFormat hoursFormatter = new SimpleDateFormat("HH");
            String retVal = "";
            try
            {
                // The cast truncates, so 2.7 reads index 2; a negative or too-large index, or a
                // null list, throws and leaves the label as the empty string.
                retVal = hoursFormatter.format(mValues.get((int) value));
            }
            catch (Exception ignored) {}
            return retVal;
        }

    }

    /**
     * Appends the degree suffix to the plain float text, e.g. 23.5f becomes "23.5C°"; only the
     * list style attaches it.
     */
    public static class MyValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            String retVal = String.valueOf(value) + "C°";
            return retVal;
        }

    }

    public static class Builder {
        /**
         * Indexed in parallel with the values and drawable arrays that the data setters receive.
         */
        private LineChart[] chart;
        private final ChartView type;
        private final Context context;

        // Constructor
        public Builder(LineChart[] chart, ChartView type, Context context) {
            this.chart = chart;
            this.type = type;
            this.context = context;
        }

        /**
         * Puts every series of values on chart[0] only, one line per series; other charts in the
         * array are ignored, and drawable needs one resource per series. When chart[0] already
         * holds at least values.length sets, set i just gets values[i]. Otherwise a new set is
         * built per series and added to dataSets, and a fresh LineData of the list so far is set
         * after each addition, so the last setData holds all lines. index only feeds the
         * list-style name, which is the same for every line.
         */
        public Builder SetMultiChatLineDataSet(List<Entry>[] values, final int[] drawable, int index) {


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < values.length; i += 1) {

                // Checked again on each pass; during a first build with 3 series the chart holds 1
                // set after i = 0 and 2 sets after i = 1, both fewer than 3, so the build branch
                // is kept to the end.
                if ( (chart[0].getData() != null) &&
                    (chart[0].getData().getDataSetCount() >=  values.length))
                {
                    // set the line to repaint
                    ((LineDataSet) chart[0].getData().getDataSetByIndex(i)).setValues(values[i]);

                    // repaint the linechart
                    chart[0].getData().notifyDataChanged();
                    // notifyDataChanged recomputes the data's min and max, and
                    // notifyDataSetChanged recalculates the chart's axes and offsets from them;
                    // both are needed before the redraw in Build.
                    chart[0].notifyDataSetChanged();
                }
                else
                {
                    // set name
                    String name = "";
                    // Only the list style names the set; the other styles keep the empty name and
                    // have the legend turned off in SetChatView.
                    switch (type)
                    {
                        case CHART_VIEW_LAYOUT:
                        case CHART_VIEW_BUTTON:
                            break;

                        case CHART_VIEW_LIST:
                            name = context.getString(R.string.deviceTempSensor) + " " + index;
                            break;
                    }

                    // create a dataset and give it a type
                    LineDataSet set1 = new LineDataSet(values[i], name);

                    // type of line
                    set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    // Low intensity keeps the horizontal bezier close to the straight segments
                    // between points.
                    set1.setCubicIntensity(0.05f);
                    set1.setDrawFilled(true);
                    // A fill drawable needs API 18 or higher; older devices get a flat black fill
                    // instead.
                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // fill drawable only supported on api level 18 and above
                        set1.setFillDrawable(ContextCompat.getDrawable(context, drawable[i]));
                    } else {
                        set1.setFillColor(Color.BLACK);
                    }
                    // Returns a y value of -10, so the area under each line is filled down to y =
                    // -10 rather than to the axis minimum.
                    set1.setFillFormatter(new IFillFormatter() {
                        @Override
                        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                            return -10;
                        }
                    });
                    // Circles are turned off here for every style, and no branch below turns them
                    // back on.
                    set1.setDrawCircles(false);

                    // set design of the linechart
                    switch (type) {
                        // Falls through into the layout case, so the list radius of 4 is
                        // overwritten with 2; the list style ends with the layout styling plus the
                        // value formatter.
                        case CHART_VIEW_LIST:
                            set1.setCircleRadius(4f);
                            set1.setLineWidth(1.8f);
                            // Alpha 225 of 255, so the line is nearly opaque; every style uses
                            // this same colour.
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            set1.setValueFormatter(new MyValueFormatter());
                            // falls through to the layout design

                        case CHART_VIEW_LAYOUT:
                            set1.setCircleRadius(2f);
                            set1.setLineWidth(1.8f);
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            break;

                        // Thinner line with no highlight crosshair lines; the radius is set twice
                        // and ends at 4.
                        case CHART_VIEW_BUTTON:
                            set1.setDrawHorizontalHighlightIndicator(false);
                            set1.setDrawVerticalHighlightIndicator(false);
                            set1.setCircleRadius(2f);
                            set1.setLineWidth(0.9f);
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            set1.setDrawCircles(false);
                            set1.setCircleRadius(4f);
                            break;
                    }

                    // add line to list
                    dataSets.add(set1);
                    // create a data object with the datasets
                    LineData data = new LineData(dataSets);

                    // hide values
                    data.setDrawValues(false);

                    // set design of the data
                    switch (type) {
                        // Only the layout style sets a value typeface and size, and drawing of
                        // values was turned off just above.
                        case CHART_VIEW_LAYOUT:
                            data.setValueTypeface(Typeface.DEFAULT);
                            data.setValueTextSize(9f);
                            break;
                    }

                    // set data
                    chart[0].setData(data);
                }
            }

            return this;
        }

        /**
         * Gives each chart[i] a single line from values[i] and drawable[i], so both arrays need at
         * least chart.length entries. A chart that already holds a data set has the entries of set
         * 0 replaced. An empty chart gets a newly styled set built the same way as in the
         * multi-line method. index only feeds the list-style name.
         */
        public Builder SetChatLineDataSet(List<Entry>[] values, final int[] drawable, int index) {
            for (int i = 0; i < chart.length; i += 1) {
                if ( (chart[i].getData() != null) &&
                        (chart[i].getData().getDataSetCount() > 0)) {
                    // set the line to repaint
                    ((LineDataSet) chart[i].getData().getDataSetByIndex(0)).setValues(values[i]);

                    // repaint the linechart
                    chart[i].getData().notifyDataChanged();
                    chart[i].notifyDataSetChanged();

                } else {
                    // set name
                    String name = "";
                    switch (type) {
                        case CHART_VIEW_LAYOUT:
                        case CHART_VIEW_BUTTON:
                            break;

                        case CHART_VIEW_LIST:
                            name = context.getString(R.string.deviceTempSensor) + " " + index;
                            break;
                    }

                    // create a dataset and give it a type
                    LineDataSet set1 = new LineDataSet(values[i], name);

                    // type of line
                    set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    set1.setCubicIntensity(0.05f);
                    set1.setDrawFilled(true);
                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // fill drawable only supported on api level 18 and above
                        set1.setFillDrawable(ContextCompat.getDrawable(context, drawable[i]));
                    } else {
                        set1.setFillColor(Color.BLACK);
                    }
                    set1.setFillFormatter(new IFillFormatter() {
                        @Override
                        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                            return -10;
                        }
                    });
                    set1.setDrawCircles(false);

                    // set design of the linechart
                    switch (type) {
                        case CHART_VIEW_LIST:
                            set1.setCircleRadius(4f);
                            set1.setLineWidth(1.8f);
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            set1.setValueFormatter(new MyValueFormatter());
                            // falls through to the layout design

                        case CHART_VIEW_LAYOUT:
                            set1.setCircleRadius(2f);
                            set1.setLineWidth(1.8f);
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            break;

                        case CHART_VIEW_BUTTON:
                            set1.setDrawHorizontalHighlightIndicator(false);
                            set1.setDrawVerticalHighlightIndicator(false);
                            set1.setCircleRadius(2f);
                            set1.setLineWidth(0.9f);
                            set1.setColor(Color.argb(225, 7, 92, 107));
                            set1.setCircleColor(Color.argb(225, 7, 92, 107));
                            set1.setDrawCircles(false);
                            set1.setCircleRadius(4f);
                            break;
                    }


                    // create a data object with the datasets
                    LineData data = new LineData(set1);

                    // hide values
                    data.setDrawValues(false);

                    // set design of the data
                    switch (type) {
                        case CHART_VIEW_LAYOUT:
                            data.setValueTypeface(Typeface.DEFAULT);
                            data.setValueTextSize(9f);
                            break;

                    }

                    // set data
                    chart[i].setData(data);

                }
            }

            return this;
        }

        /**
         * Styles the x axis of every chart. A date list installs the hour formatter; with null,
         * whatever formatter the axis already has stays in place.
         */
        public Builder SetXAxis(List<Date> values) {
            for (int i = 0; i < chart.length; i += 1) {
                // x-axis design
                XAxis xAxis = chart[i].getXAxis();

                xAxis.setGridColor(Color.argb(225, 7, 92, 107));
                xAxis.setAxisLineColor(Color.argb(225, 7, 92, 107));
                xAxis.setTextColor(Color.argb(225, 7, 92, 107));
                xAxis.setTypeface(Typeface.DEFAULT);
                if (values != null) {
                    xAxis.setValueFormatter(new HelperLineChartView.MyXAxisValueFormatter(values));
                }

                switch (type) {
                    case CHART_VIEW_LAYOUT:
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                        // The count is not forced, so the library may draw fewer than 12 labels to
                        // fit the width.
                        xAxis.setLabelCount(12, false);
                        xAxis.setDrawAxisLine(true);
                        xAxis.setDrawGridLines(true);
                        xAxis.setTextSize(12f);
                        break;

                    case CHART_VIEW_LIST:
                        xAxis.setLabelCount(24, false);
                        xAxis.setDrawAxisLine(true);
                        xAxis.setDrawGridLines(true);
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        // Labels are at least 2 x units apart, so with hourly indexes at most
                        // every other hour is labelled.
                        xAxis.setGranularity(2f);
                        xAxis.setTextSize(12f);
                        break;

                    case CHART_VIEW_BUTTON:
                        // The button style hides the whole x axis, labels included.
                        xAxis.setEnabled(false);
                        xAxis.setDrawGridLines(false);
                        break;
                }
            }

            return this;
        }

        /**
         * Styles the left y axis of every chart; only the list and button styles disable the right
         * axis, while the layout style leaves it at the library default.
         */
        public Builder SetYAxis() {
            for (int i = 0; i < chart.length; i += 1) {
                // left y-axis design
                YAxis yAxis = chart[i].getAxisLeft();

                yAxis.setGridColor(Color.argb(225, 7, 92, 107));
                yAxis.setAxisLineColor(Color.argb(225, 7, 92, 107));
                yAxis.setTextColor(Color.argb(225, 7, 92, 107));

                switch (type) {
                    case CHART_VIEW_LAYOUT:
                        yAxis.setTypeface(Typeface.DEFAULT);
                        yAxis.setLabelCount(6, false);
                        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                        yAxis.setDrawGridLines(false);
                        yAxis.setTextSize(12f);
                        break;

                    case CHART_VIEW_LIST:
                        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                        yAxis.setTextSize(12f);
                        chart[i].getAxisRight().setEnabled(false);
                        break;

                    case CHART_VIEW_BUTTON:
                        yAxis.setEnabled(false);
                        yAxis.setDrawGridLines(false);
                        chart[i].getAxisRight().setEnabled(false);
                        break;
                }
            }

            return this;
        }

        /**
         * Passes null, so the styling is applied without replacing the axis value formatter.
         */
        public Builder SetXAxis() {
            return SetXAxis(null);
        }

        /**
         * Applies shared settings to every chart first, then per-style overrides. The list style
         * turns scaling and the legend back on and sets offsets of 100, 50, 50 and 80 pixels
         * (left, top, right, bottom) to leave room for the outside labels and the legend.
         */
        public Builder SetChatView() {
            for (int i = 0; i < chart.length; i += 1) {
                chart[i].setScaleEnabled(false);
                chart[i].setPinchZoom(false);
                chart[i].getLegend().setEnabled(false);
                chart[i].getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
                chart[i].getLegend().setYOffset(1f);
                chart[i].getLegend().setTextColor(Color.argb(225, 7, 92, 107));
                // Zero offsets let the plot fill the whole view, which is why the layout style
                // draws its axis labels inside the chart.
                chart[i].setViewPortOffsets(0.0f, 0.0f, 0.0f, 0.0f);
                chart[i].getDescription().setEnabled(false);

                switch (type) {
                    case CHART_VIEW_LAYOUT:
                        // Animates both axes over 1000 ms and leaves touch and drag on, so the
                        // user can pan.
                        chart[i].animateXY(1000, 1000);
                        chart[i].setDragEnabled(true);
                        chart[i].setTouchEnabled(true);
                        break;

                    case CHART_VIEW_BUTTON:
                        chart[i].animateXY(1000, 1000);
                        chart[i].getAxisLeft().setDrawGridLines(false);
                        chart[i].getAxisRight().setDrawGridLines(false);
                        chart[i].animateXY(0, 0);

                        // The button style turns off touch, so the chart shows no highlight or
                        // drag response.
                        chart[i].setTouchEnabled(false);
                        chart[i].setDragEnabled(false);

                        break;

                    case CHART_VIEW_LIST:
                        chart[i].setScaleEnabled(true);
                        chart[i].getLegend().setEnabled(true);
                        chart[i].getDescription().setEnabled(false);
                        chart[i].setViewPortOffsets(100.0f, 50.0f, 50.0f, 80.0f);
                        chart[i].animateXY(0, 0);
                        chart[i].setDragEnabled(true);
                        chart[i].setTouchEnabled(true);
                        break;
                }
            }

            return this;
        }

        /**
         * Invalidates each chart so all earlier Set calls are drawn; call it last in the chain.
         */
        public HelperLineChartView Build() {
            for (int i = 0; i < chart.length; i += 1) {
                // redraw chart
                chart[i].invalidate();
            }

            return new HelperLineChartView();
        }


    }
}
