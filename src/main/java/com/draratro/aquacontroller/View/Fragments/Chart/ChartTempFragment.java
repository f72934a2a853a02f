/*
 * Shows temperature history as a dialog. It listens on the EventBus only between onStart and
 * onStop, and the sticky DeviceInfo drives all of the drawing. Each event first checks that the
 * device can give statistics. It then has ChartController build chart entries from ManagerStats
 * for each sensor that passes the check, and sets either a list of charts or one text message.
 * Every event replaces what an earlier one showed, because both paths reset the list adapter.
 */
package com.draratro.aquacontroller.View.Fragments.Chart;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draratro.aquacontroller.Controller.Chart.ChartController;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.ViewAdapter.ChartTempAdapter;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Temperature history dialog: one chart per sensor that has statistics, or a hint when there is
 * nothing to show.
 */
public class ChartTempFragment extends DialogFragment {

    private ListView listChart;
    private TextView textMessage;

    public static ChartTempFragment newInstance() {
        return new ChartTempFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_temp, container, false);
        listChart = view.findViewById(R.id.chartTempListDialog);
        textMessage = view.findViewById(R.id.chartTempMessage);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the latest sticky DeviceInfo at once, and the views from
        // onCreateView already exist by then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps events from reaching a stopped dialog.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so the dialog fills as soon as it starts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {
        // When the device can't give statistics, the hint asks for a firmware update and any
        // earlier charts are cleared.
        if (!Helpers.IsCanShowTempStatistics(deviceInfo)) {
            ShowMessage(getString(R.string.update_firmware));
            return;
        }

        ManagerStats stats = ManagerStats.getInstance(getActivity());
        ChartController chartController = new ChartController(getActivity(), deviceInfo, stats);
        List<List<Entry>> data = new ArrayList<>();
        // Sensor indexes run from 0 to getMax_temp_sensor() - 1, and sensors that fail the check
        // are skipped, so a chart's list position need not equal its sensor index. Example: a
        // maximum of 3 with sensor 1 lacking stats gives two charts, for sensors 0 and 2.
        for (int i = 0; i < deviceInfo.getMax_temp_sensor(); i++) {
            if (Helpers.IsCanShowSensorTemp(deviceInfo, stats.getDeviceSensorStats(), i)) {
                try {
                    data.add(chartController.GetEntriesForTemp(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Nothing to draw, which includes a maximum sensor count of zero.
        if (data.isEmpty()) {
            ShowMessage(getString(R.string.sensor_not_found));
            return;
        }
        // Hides a message that an earlier event may have shown.
        textMessage.setVisibility(View.GONE);
        listChart.setAdapter(new ChartTempAdapter(getActivity(), data));
    }

    private void ShowMessage(String message) {
        textMessage.setText(message);
        textMessage.setVisibility(View.VISIBLE);
        // Clearing the adapter removes charts set by an earlier event.
        listChart.setAdapter(null);
    }

    /**
     * Implemented by the host activity (DeviceActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
