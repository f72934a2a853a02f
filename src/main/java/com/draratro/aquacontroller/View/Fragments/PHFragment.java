/*
 * Shows the current pH of one or two sensors, draws a pH chart once, and lists pH timers that the
 * user can edit. The device data arrives as sticky EventBus events in any order: DeviceInfo,
 * DevicePh and DevicePhTimers. The timer list is built only once both the timers and the device
 * info are present. An edit in the list is stored in phTimersTemp and shows the FAB; pressing the
 * FAB posts that copy. BaseFragment.onEvent then checks the result with onCheckValidResult,
 * resends, or clears the copy.
 */
package com.draratro.aquacontroller.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.Chart.ChartController;
import com.draratro.aquacontroller.Controller.Chart.HelperLineChartView;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DevicePhTimers;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.ViewAdapter.TimerPHAdapter;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PHFragment extends BaseFragment implements IRequestListener {
    private TextView currentPHText, currentPHText2;
    private FloatingActionButton fab;
    private LineChart lineChart;
    private RecyclerView settingList;
    /**
     * Holds the first reading received; while it is non-null, later readings update only the text
     * and not the chart.
     */
    private DevicePh _currentPh;
    private DeviceInfo deviceInfo;
    /**
     * phTimers is the latest copy from the device; phTimersTemp is the user's edited copy waiting
     * to be sent, null when there is no edit.
     */
    private DevicePhTimers phTimers, phTimersTemp;
    private boolean isInit = false;
    /**
     * Read from ShareManager on every onCreateView; when false, the second sensor is shown as N/D
     * and only one chart line is drawn.
     */
    private boolean EnablePH2 = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_ph, container, false);
        getActivity().setTitle(getResources().getString(R.string.PH));

        EnablePH2 = ShareManager.getInstance(getActivity()).GetEnablePH2();

        currentPHText = v.findViewById(R.id.phText);
        currentPHText2 = v.findViewById(R.id.phText2);
        settingList = v.findViewById(R.id.list_ph);
        lineChart = v.findViewById(R.id.chart_ph);

        fab = v.findViewById(R.id.fab_ph);
        fab.bringToFront();
        fab.setOnClickListener(view ->
                OnFabClick()
        );

        return v;
    }

    @Override
    public boolean onCheckValidResult() {
        // Compares start, end, state and channel of the device's latest timers with the copy that
        // was sent; any mismatch makes BaseFragment count a failed attempt.
        if (!phTimers.getPh_start().equals(phTimersTemp.getPh_start())) return false;
        if (!phTimers.getPh_end().equals(phTimersTemp.getPh_end())) return false;
        if (!phTimers.getPh_state().equals(phTimersTemp.getPh_state())) return false;
        if (!phTimers.getPh_canal().equals(phTimersTemp.getPh_canal())) return false;
        return true;
    }

    /**
     * Основные данные устройства.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;

            // Builds the list only the first time device info arrives after the timers, and only
            // while there is no unsent edit.
            if ((phTimersTemp == null) && (phTimers != null) && (!isInit)) {
                try {
                    CreateListAdapter();
                    isInit = true;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DevicePh devicePh) {
        // Readings need the pH minimum from the device info.
        if (deviceInfo == null)
            return;
        float value;
        // Показания датчика 1
        if (Helpers.IsVersionV2(deviceInfo) && EnablePH2) {
            // Raw reading × 5 plus min_ph, divided by 100. For example, a raw value of 100 with
            // min_ph 300 gives (500 + 300) / 100 = 8.00.
            value = ((devicePh.getPh_current().get(0) * ProtocolHelper.RANK_PH + deviceInfo.getMin_ph()) / 100f);
            // Two decimals with a degree sign, for example 8.00°.
            currentPHText.setText(String.format(Locale.ENGLISH, "%02.02f°", value));

            // Показания датчика 2 (только версия 2)
            value = ((devicePh.getPh_current().get(1) * ProtocolHelper.RANK_PH + deviceInfo.getMin_ph()) / 100f);
            currentPHText2.setText(String.format(Locale.ENGLISH, "%02.02f°", value));
        } else {
            value = ((devicePh.getPh_current().get(0) * ProtocolHelper.RANK_PH + deviceInfo.getMin_ph()) / 100f);
            currentPHText.setText(String.format(Locale.ENGLISH, "%02.02f°", value));

           // The second sensor is marked not available when the device is not version 2 or PH2 is
           // turned off.
           currentPHText2.setText("N/D"); // Не активен
        }

        if (_currentPh == null) {
            _currentPh = devicePh;
            // Построение графика pH
            ChartController chartController = new ChartController(getActivity(), deviceInfo, devicePh);
            HelperLineChartView.Builder chartBuilder = new HelperLineChartView.Builder(new LineChart[] { lineChart }, HelperLineChartView.ChartView.CHART_VIEW_LAYOUT, getActivity());
            // Two chart lines are drawn only when the version string equals AQ_V2_ESP32 and PH2 is
            // enabled; this check is made directly, not through Helpers.IsVersionV2 as for the
            // readings above.
            if (deviceInfo.getVersion().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString()) && EnablePH2) {
                chartBuilder.SetMultiChatLineDataSet(new List[] { chartController.GetEntriesForPh(0),  chartController.GetEntriesForPh(1) }, new int[] { R.drawable.fade_layout, R.drawable.fade_layout2 }, 0);
            } else {
                chartBuilder.SetChatLineDataSet(new List[] { chartController.GetEntriesForPh(0) }, new int[] { R.drawable.fade_layout }, 0);
            }

            // The builder steps run in this order before Build.
            chartBuilder.SetChatView();
            chartBuilder.SetXAxis();
            chartBuilder.SetYAxis();
            chartBuilder.Build();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DevicePhTimers phTimers) {
        // Every timers event rebuilds the list from the new copy; phTimersTemp is left as it was.
        this.phTimers = phTimers;
        try {
            CreateListAdapter();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void CreateListAdapter() throws CloneNotSupportedException {
        // Needs both timers and device info, so it does nothing until both events have arrived.
        if ((phTimers != null) && (deviceInfo != null)) {
            if (snackbar != null)
                snackbar.dismiss();

            // The adapter gets a clone, so edits never change phTimers, which onCheckValidResult
            // compares against. Each edit shows the FAB and stores the edited copy.
            TimerPHAdapter adapter = new TimerPHAdapter(getContext(), phTimers.clone(), deviceInfo, phTimersTemp -> {
                // Изменения из адаптера сохраняем во временный объект
                SetFabVisible(View.VISIBLE);
                this.phTimersTemp = phTimersTemp;
            });

            settingList.setAdapter(adapter);
            settingList.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    public void OnFabClick() {
        // Сначала проверка на активное ожидание
        if (((DeviceActivity) requireActivity()).isWait) {
            // Another send is still pending, so the user is told the device is busy and nothing is
            // sent.
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY); // Уведомление пользователю что другое событие еще продолжается
        } else {
            ((DeviceActivity) requireActivity()).isWait = true;
            snackbar.show();

            SetFabVisible(View.INVISIBLE);
            // Отправка запроса
            if (phTimersTemp != null) {
                // Posts the edited copy with this fragment as the listener, so the result comes
                // back through BaseFragment.onEvent.
                RequestManager requestManager = new RequestManager();
                requestManager.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PH_TIMER, phTimersTemp, this);
            }
        }
    }

    @Override
    public void SendPostData() {
        RequestManager requestManager = new RequestManager();
        // A resend posts the same phTimersTemp again; it is only cleared on success or on stop.
        requestManager.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PH_TIMER, phTimersTemp, this);
    }

    @Override
    public void ClearTempData() {
        phTimersTemp = null;
    }

    @Override
    public void SetFabVisible(int visible) {
        // The FAB comes from onCreateView, so this is valid once the view exists, as it does when
        // BaseFragment.onStart calls it.
        fab.setVisibility(visible);
    }
}
