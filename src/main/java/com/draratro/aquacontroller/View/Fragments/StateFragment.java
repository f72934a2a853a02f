/*
 * Shows the live state of one aquarium controller: device limits, two temperature readings, the
 * on/off state of five channel groups, a power chart with hour, day and month totals, and
 * temperature charts. Models arrive through sticky EventBus handlers on the main thread. Each
 * handler stores its model in a field and redraws the parts whose inputs are all present. Tapping
 * a light, heater, CO2 or fan tile cycles that group's manual state and POSTs a changed copy of
 * the channel state through RequestManager, with this fragment as the listener. The wait ends when
 * a different channel state arrives from the device.
 */
package com.draratro.aquacontroller.View.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.aquacontroller.Controller.Chart.ChartController;
import com.draratro.aquacontroller.Controller.Chart.HelperLineChartView;
import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Chart.ChartTempFragment;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * As the IRequestListener, this fragment answers RequestManager through onCheckValidResult,
 * SendPostData and ClearTempData. As the preference listener, it rebuilds the power chart when a
 * key changes in the preferences file named by UdpHelper.ADDRESS.
 */
public class StateFragment extends BaseFragment implements IRequestListener, SharedPreferences.OnSharedPreferenceChangeListener {

    TextView StateDeviceModel;
    TextView StateDeviceMaxTimers;
    TextView StateDeviceMaxTempSensors;
    TextView StateDeviceMaxTemp;
    TextView StateDeviceMinTemp;
    private TextView StateDeviceTempSensor1;
    private TextView StateDeviceTempSensor2;
    private TextView TextPowerHour;
    private TextView TextPowerDay;
    private TextView TextPowerMonth;

    private TextView StateDeviceFilters;
    private TextView StateDeviceLights;
    private TextView StateDeviceHeaters;
    private TextView StateDeviceCO2;
    private TextView StateDeviceOther;

    private OnFragmentInteractionListener mListener;
    private ShareManager shareManager;
    private View view;
    private FloatingActionButton fab;

    private ImageView imageWater;
    private ImageView imageLight;
    private ImageView imageHeater;
    private ImageView imageCO2;
    private ImageView imageFan;

    private LineChart chartPower;
    private LineChart chartTemp1;
    private LineChart chartTemp2;

    private RelativeLayout layoutTemp1;
    private RelativeLayout layoutTemp2;

    private View layout_water;
    private View layout_light;
    private View layout_heater;
    private View layout_co2;
    private View layout_fan;

    private DeviceInfo deviceInfo;
    private DeviceTempState deviceTempState;
    private DeviceTimer deviceTimer;
    private DeviceHoursTimer deviceHoursTimer;
    private DeviceSecondsTimer deviceSecondsTimer;
    /**
     * Last channel state accepted from the device; it stays null until the first DeviceCanalState
     * event, and until then toggling and the power chart do nothing.
     */
    private DeviceCanalState _deviceCanalState;
    /**
     * Set first in onCreateView from the ManagerStats singleton, so the temperature tile clicks
     * can query sensor stats before any ManagerStats event arrives; each such event then replaces
     * it.
     */
    private ManagerStats statsTempSensor;
    /**
     * Pending toggle request: a clone of _deviceCanalState with the requested power values.
     * SendPostData resends it, onCheckValidResult compares it with the device and ClearTempData
     * drops it.
     */
    private DeviceCanalState _changeDeviceCanalState;


    int attemptCount = Constants.ATTEMPT_COUNT;
    /**
     * Rebuilt on every chart redraw; the power and temperature charts share this field, so it
     * holds whichever controller was built last.
     */
    private ChartController chartController;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        shareManager = ShareManager.getInstance(getActivity());
        // Registered here and removed in onDestroy, so the listener lives as long as the fragment
        // instance rather than its view.
        getActivity().getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super.onDestroy, while getActivity() still returns the host activity
        // needed to look up the same preferences file.
        getActivity().getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        attemptCount = 0;
        // The ManagerStats singleton is fetched again each time the view is created, replacing any
        // instance stored from an earlier event.
        statsTempSensor = ManagerStats.getInstance(getActivity());
        getActivity().setTitle(UdpHelper.ADDRESS);

        view = inflater.inflate(R.layout.fragment_state, container, false);
        // The floating action button is looked up in the activity's layout, not in this fragment's
        // inflated view.
        fab = getActivity().findViewById(R.id.fab);

        StateDeviceModel = view.findViewById(R.id.stateDeviceModel);
        StateDeviceMaxTimers = view.findViewById(R.id.stateDeviceMaxTimers);
        StateDeviceMaxTempSensors = view.findViewById(R.id.stateDeviceMaxTempSensors);
        StateDeviceMaxTemp = view.findViewById(R.id.stateDeviceMaxTemp);
        StateDeviceMinTemp = view.findViewById(R.id.stateDeviceMinTemp);
        StateDeviceTempSensor1 = view.findViewById(R.id.stateDeviceSensor1);
        StateDeviceTempSensor2 = view.findViewById(R.id.stateDeviceSensor2);

        StateDeviceFilters = view.findViewById(R.id.textViewFilter);
        StateDeviceLights = view.findViewById(R.id.textViewLight);
        StateDeviceHeaters = view.findViewById(R.id.textViewHeater);
        StateDeviceCO2 = view.findViewById(R.id.phText);
        StateDeviceOther = view.findViewById(R.id.textViewOther);

        TextPowerHour = view.findViewById(R.id.textPowerHour);
        TextPowerDay = view.findViewById(R.id.textPowerDay);
        TextPowerMonth = view.findViewById(R.id.textPowerMonth);

        chartPower = view.findViewById(R.id.chart);
        chartTemp1 = view.findViewById(R.id.chartTemp1);
        chartTemp2 = view.findViewById(R.id.chartTemp2);

        imageWater = view.findViewById(R.id.imageWater);
        imageLight = view.findViewById(R.id.imageLight);
        imageHeater = view.findViewById(R.id.imageHeater);
        imageCO2 = view.findViewById(R.id.imageCO2);
        imageFan = view.findViewById(R.id.imageFan);

        layoutTemp1 = view.findViewById(R.id.LayoutTemp1);
        // Opens the temperature chart dialog only when deviceInfo allows temperature statistics
        // and sensor index 0 is available; otherwise a snackbar asks for a firmware update or
        // reports a missing sensor. Before the first DeviceInfo event, deviceInfo is null and is
        // passed to Helpers as is.
        layoutTemp1.setOnClickListener(view -> {
            if (Helpers.IsCanShowTempStatistics(deviceInfo)) {
                if (Helpers.IsCanShowSensorTemp(deviceInfo, statsTempSensor.getDeviceSensorStats(), 0)) {
                    OpenTempFragment();
                }
                else
                {
                    Snackbar.make(view, getString(R.string.sensor_not_found), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
            else
            {
                Snackbar.make(view, getString(R.string.update_firmware), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        layoutTemp2 = view.findViewById(R.id.LayoutTemp2);
        // Same checks as the first tile but for sensor index 1; both tiles open the same
        // ChartTempFragment, which receives no sensor index.
        layoutTemp2.setOnClickListener(view -> {
            if (Helpers.IsCanShowTempStatistics(deviceInfo)) {
                if (Helpers.IsCanShowSensorTemp(deviceInfo, statsTempSensor.getDeviceSensorStats(), 1)) {
                    OpenTempFragment();
                }
                else
                {
                    Snackbar.make(view, getString(R.string.sensor_not_found), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
            else
            {
                Snackbar.make(view, getString(R.string.update_firmware), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        layout_water = view.findViewById(R.id.layout_water);
        // The water tile only shows a hint about the water preference; unlike light, heater, CO2
        // and fan, it never sends a toggle request.
        layout_water.setOnClickListener(view -> {
            Snackbar.make(view, getString(R.string.CheckPreferenceWater), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        });

        layout_light = view.findViewById(R.id.layout_light);
        layout_light.setOnClickListener(view -> {
            // Each preference key names the list of channel positions assigned to a device type;
            // UpDateStateChanal reads the same keys to draw these tiles.
            ChangeCanalState("multi_select_list_preference_light");
        });

        layout_heater = view.findViewById(R.id.layout_heater);
        layout_heater.setOnClickListener(view -> {
            ChangeCanalState("multi_select_list_preference_heater");
        });

        layout_co2 = view.findViewById(R.id.layout_co2);
        layout_co2.setOnClickListener(view -> {
            ChangeCanalState("multi_select_list_preference_co2");
        });

        layout_fan = view.findViewById(R.id.layout_fan);
        layout_fan.setOnClickListener(view -> {
            ChangeCanalState("multi_select_list_preference_fan");
        });

        return view;
    }


    /**
     * Stores the device description that the temperature conversion and both chart builders need,
     * and initializes the ManagerStats singleton with it. The limits are in hundredths of a degree
     * and are rounded to whole degrees, so getMax_temp() 3550 gives 35.5 and is shown as "36C°".
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo mDeviceInfo) {
        if (mDeviceInfo != null) {
            this.deviceInfo = mDeviceInfo;
            ManagerStats.getInstance(getActivity()).Initialized(mDeviceInfo);
            StateDeviceModel.setText(mDeviceInfo.getVersion());
            StateDeviceMaxTimers.setText(String.valueOf(mDeviceInfo.getMax_timer()));
            StateDeviceMaxTempSensors.setText(String.valueOf(mDeviceInfo.getMax_temp_sensor()));
            StateDeviceMaxTemp.setText(
                    String.format(Locale.ENGLISH, "%.0f", (mDeviceInfo.getMax_temp() / 100f)) + "C°");
            StateDeviceMinTemp.setText(
                    String.format(Locale.ENGLISH, "%.0f", (mDeviceInfo.getMin_temp() / 100f)) + "C°");
        }
    }


    /**
     * Handles channel states from the device. A state whose canal_timer and canal lists equal the
     * stored ones is ignored, so tiles, chart and wait completion react only to a real change.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceCanalState deviceCanalState) {
        if (deviceCanalState != null) {
            if (_deviceCanalState == null || !_deviceCanalState.getCanal_timer().equals(deviceCanalState.getCanal_timer())
                    || !_deviceCanalState.getCanal().equals(deviceCanalState.getCanal())) {
                _deviceCanalState = deviceCanalState;
                UpDateStateChanal();
                UpdateChart();
                // While a toggle is pending, the first differing state dismisses the progress
                // dialog, clears the wait flag and reports success.
                if (IsWait()) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    IsWait(false);
                    ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_SUCCESS);
                }
            }
        }
    }


    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTempSensors deviceTempSensors) {
        if (deviceTempSensors != null) {
            if (deviceTempSensors.getSensors() != null && deviceInfo != null)
            {
                UpdateChartTemp();
                // A raw value of 0 means no reading and shows dashes instead of a converted
                // temperature.
                if (deviceTempSensors.getSensors().get(0) == 0) {
                    StateDeviceTempSensor1.setText("--.--");
                } else {
                    // The sensor value is a step count of 0.25 degrees above the device minimum,
                    // and the minimum is in hundredths of a degree. For example, raw 80 with
                    // getMin_temp() 1000 gives (80*25 + 1000)/100 = 30.00. This needs a sensor
                    // list with at least two entries.
                    float result = ((deviceTempSensors.getSensors().get(0) * ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp()) / 100f;
                    StateDeviceTempSensor1.setText(String.format(Locale.ENGLISH, "%.02f", result));
                }

                if (deviceTempSensors.getSensors().get(1) == 0) {
                    StateDeviceTempSensor2.setText("--.--");
                } else {
                    float result = ((deviceTempSensors.getSensors().get(1) * ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp()) / 100f;
                    StateDeviceTempSensor2.setText(String.format(Locale.ENGLISH, "%.02f", result));
                }
            }
        }
    }


    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTimer deviceTimer) {
        if (deviceTimer != null) {
            this.deviceTimer = deviceTimer;
            UpdateChart();
        }
    }


    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceSecondsTimer deviceSecondsTimer) {
        if (deviceSecondsTimer != null) {
            this.deviceSecondsTimer = deviceSecondsTimer;
            UpdateChart();
        }
    }


    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceHoursTimer deviceHoursTimer) {
        if (deviceHoursTimer != null) {
            this.deviceHoursTimer = deviceHoursTimer;
        }
        // Runs even for a null event. UpdateChart's own null checks then decide, using whatever
        // timer was stored before.
        UpdateChart();
    }


    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTempState deviceTempState) {
        if (deviceTempState != null) {
            // Stored for this fragment; only the redraw call below uses the event directly.
            this.deviceTempState = deviceTempState;
            UpdateChart();
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ManagerStats statsTempSensor) {
        if (statsTempSensor != null && deviceInfo != null) {
            this.statsTempSensor = statsTempSensor;
            int data = statsTempSensor.GetLastDataTemp(0);
            // A negative sample means no data yet, and the text keeps its current value; 0 means
            // no reading and shows dashes; any other value is converted with the same formula as
            // the live sensor event.
            if (data >= 0) {
                if (data == 0) {
                    StateDeviceTempSensor1.setText("--.--");
                } else {
                    float result = ((data * ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp()) / 100f;
                    StateDeviceTempSensor1.setText(String.format(Locale.ENGLISH, "%.02f", result));
                }
            }

            data = statsTempSensor.GetLastDataTemp(1);
            if (data >= 0) {
                if (data == 0) {
                    StateDeviceTempSensor2.setText("--.--");
                } else {
                    float result = ((data * ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp()) / 100f;
                    StateDeviceTempSensor2.setText(String.format(Locale.ENGLISH, "%.02f", result));
                }
            }

            UpdateChartTemp();
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        UpdateChart();
    }


    /**
     * Refreshes the five channel tiles, passing each one its off/on icon pair, its label and its
     * preference key. The filter label uses the water icons.
     */
    private void UpDateStateChanal(){
        if (_deviceCanalState == null)
            return;

        GetStateCanalOnType(imageWater, R.mipmap.ic_baseline_access_watter_off_foreground, R.mipmap.ic_baseline_access_watter_on_foreground,
                StateDeviceFilters, "multi_select_list_preference_filter");
        GetStateCanalOnType(imageLight, R.mipmap.ic_baseline_access_lightbulb_foreground, R.mipmap.ic_baseline_access_lightbulb_on_foreground,
                StateDeviceLights, "multi_select_list_preference_light");
        GetStateCanalOnType(imageHeater, R.mipmap.ic_baseline_access_fire_foreground, R.mipmap.ic_baseline_access_fire_red_foreground,
                StateDeviceHeaters, "multi_select_list_preference_heater");
        GetStateCanalOnType(imageCO2, R.mipmap.ic_baseline_access_co2_foreground, R.mipmap.ic_baseline_access_co2_green_foreground,
                StateDeviceCO2, "multi_select_list_preference_co2");
        GetStateCanalOnType(imageFan, R.mipmap.ic_baseline_access_fan_foreground, R.mipmap.ic_baseline_access_fan_yellow_foreground,
                StateDeviceOther, "multi_select_list_preference_fan");
    }


    /**
     * Builds the tile label as automatic state, then "/" and manual state, for example "ON/AUTO".
     * CANAL_ON_OFF uses the on icon. CANAL_INDEFINED shows "--" and leaves the icon unchanged. A
     * manual state outside the three known values adds no suffix.
     */
    public void GetStateCanalOnType(ImageView view, int idOff, int idOn, TextView textView, String preferenceTypeCanal){
        String statusCanal = "";
        switch (shareManager.GetStateCanalOnType(_deviceCanalState, preferenceTypeCanal))
        {
            case CANAL_ON:
                statusCanal = getString(R.string.ON);
                view.setImageResource(idOn);
                break;
            case CANAL_OFF:
                statusCanal = getString(R.string.OFF);
                view.setImageResource(idOff);
                break;
            case CANAL_ON_OFF:
                statusCanal = getString(R.string.ON_OFF);
                view.setImageResource(idOn);
                break;
            case CANAL_INDEFINED:
                statusCanal = "--";
                break;
        }

        int statusHandCanal = ShareManager.getInstance(getContext()).GetHandStateCanalOnType(_deviceCanalState, preferenceTypeCanal);
        // Manual state: 1 = off, 2 = on, 3 = auto
        switch (statusHandCanal)
        {
            case ProtocolHelper.CHANAL_OFF:
                statusCanal += "/" + getString(R.string.OFF);
                break;
            case ProtocolHelper.CHANAL_ON:
                statusCanal += "/" + getString(R.string.ON);
                break;
            case ProtocolHelper.CHANAL_AUTO:
                statusCanal += "/" + getString(R.string.AUTO);
                break;
        }
        textView.setText(statusCanal);
    }


    /**
     * Draws the power chart only when channel state, device info and all three timer models are
     * present. Each call builds a new ChartController from the current models, so the chart always
     * reflects the latest stored events.
     */
    private void UpdateChart(){
        if(_deviceCanalState != null && deviceInfo != null && deviceHoursTimer != null &&
                deviceSecondsTimer != null && deviceTimer != null) {
            chartController = new ChartController(getActivity(), _deviceCanalState,
                    deviceInfo, deviceTimer, deviceSecondsTimer, deviceHoursTimer);

            // The builder draws one chart from one entry list with one fill drawable; the calls
            // run in this order, and Build comes last.
            HelperLineChartView.Builder builderPower = new HelperLineChartView.Builder(new LineChart[]{chartPower},
                    HelperLineChartView.ChartView.CHART_VIEW_LAYOUT, getActivity());
            builderPower.SetChatLineDataSet(new List[]{chartController.GetEntriesPowerByHour()},
                    new int[]{R.drawable.fade_layout}, 0);
            builderPower.SetChatView();
            builderPower.SetXAxis();
            builderPower.SetYAxis();
            builderPower.Build();

            // GetPowerStatistic is read by index: 0 for the hour value with the watt label, 1 for
            // the day and 2 for the month with the PowerValue label. These formats use the default
            // locale, so the decimal separator can differ from the temperature texts, which use
            // Locale.ENGLISH.
            TextPowerHour.setText(getString(R.string.PowerValueHour) +
                    String.format("%.2f", chartController.GetPowerStatistic().get(0)) + getString(R.string.PowerValueWatt));
            TextPowerDay.setText(getString(R.string.PowerValueDay) +
                    String.format("%.2f", chartController.GetPowerStatistic().get(1)) + getString(R.string.PowerValue));
            TextPowerMonth.setText(getString(R.string.PowerValueMonth) +
                    String.format("%.2f", chartController.GetPowerStatistic().get(2)) + getString(R.string.PowerValue));
        }
    }


    /**
     * Rebuilds both temperature charts from the stored sensor stats, once both stats and
     * deviceInfo are present. For an AQ_CH08W device both charts are hidden and nothing is built.
     */
    private void UpdateChartTemp() {
        if (statsTempSensor != null) {
            if (deviceInfo != null) {
                if (deviceInfo.getVersion().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08W.toString())) {
                    chartTemp1.setVisibility(View.INVISIBLE);
                    chartTemp2.setVisibility(View.INVISIBLE);
                } else {
                    chartController = new ChartController(getActivity(), deviceInfo,  statsTempSensor);

                    // A chart is hidden when its sensor index cannot be shown. No path here sets a
                    // chart VISIBLE again, so a hidden chart stays hidden for the life of this
                    // view.
                    if (!Helpers.IsCanShowSensorTemp(deviceInfo, statsTempSensor.getDeviceSensorStats(), 0))
                        chartTemp1.setVisibility(View.INVISIBLE);

                    if (!Helpers.IsCanShowSensorTemp(deviceInfo, statsTempSensor.getDeviceSensorStats(),1))
                        chartTemp2.setVisibility(View.INVISIBLE);

                    // One builder draws both charts. The entry lists and fill drawables are passed
                    // in the same order as the charts: sensor 0 green, sensor 1 yellow.
                    HelperLineChartView.Builder builderTemp1 = new HelperLineChartView.Builder(new LineChart[]{chartTemp1, chartTemp2},
                            HelperLineChartView.ChartView.CHART_VIEW_BUTTON, getActivity());
                    // If gathering the entries throws, the stack trace is printed and the builder
                    // still sets up the view and axes without the new data set.
                    try {
                        builderTemp1.SetChatLineDataSet(new List[]{chartController.GetEntriesForTemp(0),
                                        chartController.GetEntriesForTemp(1)},
                                new int[]{R.drawable.fade_list_green, R.drawable.fade_list_yellow}, 0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    builderTemp1.SetChatView();
                    builderTemp1.SetXAxis();
                    builderTemp1.SetYAxis();
                    builderTemp1.Build();

                    // Invalidating the root view asks Android to redraw the charts with their new
                    // data.
                    view.invalidate();
                }
            }
        }
    }


    /**
     * Shows the temperature chart dialog under the tag "dialog". Any fragment already holding that
     * tag is removed in the same transaction, and the transaction goes on the back stack.
     * Exceptions are only printed, so a failure leaves the screen as it was.
     */
    private void OpenTempFragment(){
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);
            // Create and show the dialog.
            ChartTempFragment newFragment = ChartTempFragment.newInstance();
            // DialogFragment.show with a transaction commits that transaction itself, so no
            // separate commit is needed.
            newFragment.show(fragmentTransaction, "dialog");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Left empty: this screen takes no action when the shared floating action button is tapped.
     */
    @Override
    public void OnFabClick() {

    }


    /**
     * Left empty: this screen does not change the floating action button's visibility.
     */
    @Override
    public void SetFabVisible(int visible) {

    }


    private void ChangeCanalState(String preferenceTypeCanal){
        // Only one toggle request is in flight at a time. Taps arriving while waiting, or before
        // the first canal state, are dropped.
        if (IsWait() || _deviceCanalState == null)
            return;

        // The positions come from the preference for this device type. If none are configured, the
        // user is asked to set them, and the method returns before setting the wait flag, so later
        // taps still work.
        List<Integer> listCanalPosition = ShareManager.getInstance(getContext()).GetCanalOnType(preferenceTypeCanal);
        if (listCanalPosition == null) {
            Snackbar.make(view, getString(R.string.CheckPreference), Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
            return;
        }
        // Set before the request is sent; the DeviceCanalState handler clears it when a changed
        // state arrives.
        IsWait(true);
        String StatusCanal = "";
        int statusHandCanal = ShareManager.getInstance(getContext()).GetHandStateCanalOnType(_deviceCanalState, preferenceTypeCanal);
        // Defaults to AUTO, with an empty status text, when the manual state is none of the three
        // known values. For example, a manual state of ON sends OFF and the snackbar ends with the
        // OFF text.
        int statusPover = ProtocolHelper.CHANAL_AUTO;
        // Next manual state: off -> auto, on -> off, auto -> on
        switch (statusHandCanal)
        {
            case ProtocolHelper.CHANAL_OFF: {
                StatusCanal = getString(R.string.AUTO);
                statusPover = ProtocolHelper.CHANAL_AUTO;
            }
                break;
            case ProtocolHelper.CHANAL_ON:
            {
                StatusCanal = getString(R.string.OFF);
                statusPover = ProtocolHelper.CHANAL_OFF;
            }
                break;
            case ProtocolHelper.CHANAL_AUTO:
            {
                StatusCanal = getString(R.string.ON);
                statusPover = ProtocolHelper.CHANAL_ON;
            }
                break;
        }

        try {
            // The request is built on a clone held in _changeDeviceCanalState, and the clone is
            // what is sent. onCheckValidResult later compares it with the device state.
            _changeDeviceCanalState = _deviceCanalState.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        ArrayList<Integer> listPovers = _changeDeviceCanalState.getCanal_timer();
        // Every configured position gets the same value. For example, positions [0, 3] with
        // CHANAL_ON set entries 0 and 3 of canal_timer; each position must lie within the list's
        // size, or set throws.
        for (Integer position: listCanalPosition) {
            listPovers.set(position, statusPover);
        }
        if (progressDialog != null)
            progressDialog.show();

        Snackbar.make(view, getString(R.string.SendDataCanal) + StatusCanal, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
        // This fragment is passed as the listener, so RequestManager's checks and resends come
        // back to the methods below.
        RequestManager requestManager = new RequestManager();
        requestManager.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE, _changeDeviceCanalState,this);
    }


    @Override
    public boolean onCheckValidResult() {
        if (_deviceCanalState == null || _deviceCanalState.getCanal_timer() == null
                || _changeDeviceCanalState == null ||
                !_deviceCanalState.getCanal_timer().equals(_changeDeviceCanalState.getCanal_timer()))
        {
            return false;
        }
        return true;
    }


    @Override
    public void SendPostData() {
        RequestManager requestManager = new RequestManager();
        requestManager.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE, _changeDeviceCanalState, this);
    }


    @Override
    public void ClearTempData() {
        _changeDeviceCanalState = null;
    }


    /**
     * Left empty; this screen has no list adapter to build.
     */
    @Override
    public void CreateListAdapter() throws CloneNotSupportedException {

    }
}
