/*
 * Fills a list with one temperature line chart per row. Each row's entry series goes to the
 * HelperLineChartView builder, along with a fill color chosen by position and the x-axis values
 * that ManagerStats returns for that same position. Row views are inflated once and then reused; a
 * holder keeps the chart so it is not looked up again.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratro.aquacontroller.Controller.Chart.HelperLineChartView;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class ChartTempAdapter extends ArrayAdapter {
    /**
     * Fill resources chosen by GetColor. Positions 0 and 2 get green and positions 1 and 3 get
     * yellow.
     */
    private final int[]         ColorFade  = new int[]{
            R.drawable.fade_list_green,
            R.drawable.fade_list_yellow,
            R.drawable.fade_list_green,
            R.drawable.fade_list_yellow

    };

    private       List<List<Entry>> data;
    private final Context           context;

    public ChartTempAdapter(Context context, List<List<Entry>> data){
        super(context, 0, data);
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_temperatura_item, null);
            holder.chart = convertView.findViewById(R.id.lineStateTempChart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }


        // The chart is rebuilt on every call, including for recycled views, so a reused row shows
        // the data of its new position.
        HelperLineChartView.Builder builder = new HelperLineChartView.Builder(new LineChart[]{holder.chart}, HelperLineChartView.ChartView.CHART_VIEW_LIST, context);
        try {
            // If anything in the chain throws, the trace is printed and the row is still returned.
            // The last argument to SetChatLineDataSet is 1-based, so row 0 passes 1.
            builder.SetChatLineDataSet(new List[]{data.get(position)}, new int[]{GetColor(position)}, position + 1).SetChatView().SetXAxis(ManagerStats.getInstance(context).GetXAxisValueForTemp(position)).SetYAxis().Build();
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Positions 0 to 3 each map to their own slot. Any other position, for example 6, falls
     * through to ColorFade[1].
     */
    private int GetColor(int pos){



        if(pos == 0)
            return ColorFade[0];
        else if(pos == 1)
            return ColorFade[1];
        else if(pos == 2)
            return ColorFade[2];
        else if(pos == 3)
            return ColorFade[3];


        return ColorFade[1];
    }

    private class ViewHolder {
        LineChart           chart;

    }
}
