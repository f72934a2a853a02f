/*
 * Shows one timer row per temperature sensor, built from three sticky bus events, and posts the
 * user's edited timers to the controller. Incoming events are stored and, while no edit is
 * pending, rebuild the list. The adapter's callback stores each edit and shows the fab. A fab tap
 * marks the screen busy and sends the edit through SendPostData with this fragment as the result
 * listener, and onCheckValidResult confirms it against the next reported timers. ClearTempData
 * drops the edit so that later events rebuild the list again.
 */
package com.draratro.aquacontroller.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.ViewAdapter.TempStateAdapter;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the temperature timers, one row per sensor. event holds the device's current timers,
 * changedTempState the user's unsent edit.
 */
public class TemperaturaFragment extends BaseFragment implements IRequestListener {
    RecyclerView mRecyclerView;
    private FloatingActionButton fab;
    private TempStateAdapter adapter;
    private DeviceInfo deviceInfo;
    private DeviceTempSensors deviceTempSensors;
    private DeviceTempState event;
    private DeviceTempState changedTempState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_temperatura, container, false);

        mRecyclerView = result.findViewById(R.id.recycler_view_temp);

        fab = result.findViewById(R.id.fab_temp);
        // Raises the button above the list in its parent's drawing order, so the rows do not cover
        // it.
        fab.bringToFront();

        fab.setOnClickListener(v -> OnFabClick());

        return result;
    }

    /**
     * Confirms a send by comparing the device's reported timers with the sent ones list by list.
     */
    @Override
    public boolean onCheckValidResult() {
        // Without reported timers or a sent edit there is nothing to confirm, so the check fails.
        if (event == null || changedTempState == null)
            return false;

        // All four lists must equal the sent ones, and the first mismatch ends the check with
        // false. A state list reported in a different order than sent, such as [0,1] against
        // [1,0], fails.
        if (!event.getTemp_timer_state().equals(changedTempState.getTemp_timer_state()))
            return false;

        if (!event.getTemp_timer_min_start().equals(changedTempState.getTemp_timer_min_start()))
            return false;

        if (!event.getTemp_timer_max_end().equals(changedTempState.getTemp_timer_max_end()))
            return false;

        return event.getTemp_timer_chanal().equals(changedTempState.getTemp_timer_chanal());
    }

    /**
     * The list needs the device info, the sensor readings and the timers. Sticky events may come
     * in any order, so each one builds the list once all three are there and no edit is pending.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;
            // While an edit is pending, the new data is stored but not shown; it appears at the
            // first rebuild after ClearTempData.
            if (changedTempState == null)
                CreateListAdapter();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTempSensors deviceTempSensors) {
        if (deviceTempSensors != null) {
            this.deviceTempSensors = deviceTempSensors;
            if (changedTempState == null)
                CreateListAdapter();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTempState deviceTempState) {
        if (deviceTempState != null) {
            this.event = deviceTempState;
            if (changedTempState == null)
                CreateListAdapter();
        }
    }

    /**
     * Fresh data ends any request in progress, so its snackbar and dialog are dismissed.
     */
    @Override
    public void CreateListAdapter() {
        // If any of the three is still missing, the build stops here, and the next event to arrive
        // tries again.
        if (deviceInfo == null || deviceTempSensors == null || event == null)
            return;
        try {
            if (snackbar != null)
                snackbar.dismiss();

            if (progressDialog != null)
                progressDialog.dismiss();

            // The adapter edits a clone, so event keeps the device's values for
            // onCheckValidResult. Each edit hands that clone back.
            adapter = new TempStateAdapter(getContext(), event.clone(), deviceInfo, deviceTempSensors, tempState -> {
                // The same cloned object comes back on each edit, so changedTempState always holds
                // all timers, not only the last changed row.
                changedTempState = tempState;
                if (getActivity() != null && !IsWait())
                    SetFabVisible(View.VISIBLE);
            });
            mRecyclerView.setAdapter(adapter);
            // The layout manager is set again on each rebuild, together with the new adapter.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } catch (Exception ex) {
            // A failed clone or adapter build is only printed, and the previous adapter stays in
            // place.
            ex.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {
        // Reset to ATTEMPT_COUNT (3) on each tap, so a new send starts with the full number of
        // retries.
        attemptCount = Constants.ATTEMPT_COUNT;
        if (!IsWait()) {
            IsWait(true);

            snackbar.show();
            progressDialog.show();
            SetFabVisible(View.INVISIBLE);
            // A post is made only when the adapter has reported an edit.
            if (changedTempState != null)
                SendPostData();
        } else
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
    }

    @Override
    public void SendPostData() {
        RequestManager rm = new RequestManager();
        // The controller's answer comes back to this fragment through IRequestListener.
        rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_TEMP_STATE, changedTempState, this);
    }

    @Override
    public void ClearTempData() {
        // With the edit dropped, the next sticky event may rebuild the list from device data.
        changedTempState = null;
    }

    @Override
    public void SetFabVisible(int state) {
        // Any value other than View.VISIBLE hides the button.
        if (fab != null) {
            if (state == View.VISIBLE)
                fab.show();
            else
                fab.hide();
        }
    }
}
