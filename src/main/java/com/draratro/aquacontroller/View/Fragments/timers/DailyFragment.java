/*
 * Shows the device's daily timers in a RecyclerView and sends one edited timer back to the device.
 * Two sticky EventBus events feed it, DeviceInfo and DeviceTimer, and the list is built only once
 * both have arrived and no edit is pending. Editing a row stores changedDeviceTimer and shows the
 * fab. Tapping the fab posts that timer through RequestManager, with this fragment as the
 * listener. onCheckValidResult reports whether the latest received timer matches the edit, and
 * ClearTempData drops the edit. BaseFragment supplies snackbar, progressDialog, attemptCount and
 * the wait flag.
 */
package com.draratro.aquacontroller.View.Fragments.timers;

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
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.TimerDailyListAdapter;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyFragment extends BaseFragment implements IRequestListener {
    RecyclerView mRecyclerView;
    private DeviceInfo deviceInfo;
    private TimerDailyListAdapter adapter;
    /**
     * Last timer data received from the device.
     */
    private DeviceTimer event;

    /**
     * Edit made in the list and not yet confirmed; while it is set, incoming timer data does not
     * rebuild the list.
     */
    private DeviceTimer changedDeviceTimer;
    private FloatingActionButton fab;
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_timers_daily, container, false);

        mRecyclerView = result.findViewById(R.id.recycler_view_daily);

        fab = result.findViewById(R.id.fab_daily);
        fab.bringToFront();

        fab.setOnClickListener(v -> OnFabClick());

        return result;
    }

    /**
     * True only when every field of the last received timer equals the pending edit. A null field
     * on the received side gives false. It expects changedDeviceTimer to be non-null, and the
     * state compare has no null guard.
     */
    @Override
    public boolean onCheckValidResult() {
        if (event == null)
            return false;

        if (event.getDaily_timer_canal() == null || !event.getDaily_timer_canal().equals(changedDeviceTimer.getDaily_timer_canal()))
            return false;

        if (event.getDaily_timer_hour_end() == null || !event.getDaily_timer_hour_end().equals(changedDeviceTimer.getDaily_timer_hour_end()))
            return false;

        if (event.getDaily_timer_hour_start() == null || !event.getDaily_timer_hour_start().equals(changedDeviceTimer.getDaily_timer_hour_start()))
            return false;

        if (event.getDaily_timer_min_end() == null || !event.getDaily_timer_min_end().equals(changedDeviceTimer.getDaily_timer_min_end()))
            return false;

        if (event.getDaily_timer_min_start() == null || !event.getDaily_timer_min_start().equals(changedDeviceTimer.getDaily_timer_min_start()))
            return false;

        return event.getDaily_timer_state().equals(changedDeviceTimer.getDaily_timer_state());
    }

    /**
     * DeviceInfo is stored on every event, but this path builds the list only once, guarded by
     * isInit, and only if timers have already arrived and no edit is pending.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {

        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;

            if (event != null && changedDeviceTimer == null && !isInit) {
                CreateListAdapter();
                isInit = true;
            }
        }
    }

    /**
     * Each new timer rebuilds the list unless an edit is pending, so fresh device data cannot
     * overwrite an unsent change.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTimer deviceTimer) {
        if (deviceTimer != null) {
            this.event = deviceTimer;

            if (deviceInfo != null && changedDeviceTimer == null)
                CreateListAdapter();
        }
    }

    /**
     * New data ends any wait, so the snackbar and dialog are dismissed first. Exceptions are
     * printed and swallowed, so a call made while mRecyclerView is still null leaves no list.
     */
    @Override
    public void CreateListAdapter() {
        try {
            if (snackbar != null)
                snackbar.dismiss();

            if (progressDialog != null)
                progressDialog.dismiss();

            adapter = GetAdapter();
            mRecyclerView.setAdapter(adapter);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {
        // The retry budget is reset on every tap.
        attemptCount = Constants.ATTEMPT_COUNT;
        if (!IsWait()) {
            IsWait(true);

            snackbar.show();
            progressDialog.show();
            SetFabVisible(View.INVISIBLE);
            // The wait UI is shown even when no edit is pending, but a request goes out only when
            // there is one.
            if (changedDeviceTimer != null)
                SendPostData();
        } else
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
    }

    @Override
    public void SendPostData() {
        RequestManager rm = new RequestManager();
        rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_DAILY_TIMER_SATE, changedDeviceTimer, this);
    }

    @Override
    public void ClearTempData() {
        changedDeviceTimer = null;
    }

    @Override
    public void SetFabVisible(int state) {
        if (fab != null ) {
            if (state == View.VISIBLE)
                fab.show();
            else
                fab.hide();
        }
    }

    /**
     * When the tab is hidden, the pending edit is dropped and the list is rebuilt from the last
     * device data, so later device data rebuilds it again.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible == false) {
            SetFabVisible(View.INVISIBLE);
            changedDeviceTimer = null;
            if (adapter != null) {
                adapter = GetAdapter();
                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * The adapter's callback receives the edited row. The fab appears only while the fragment is
     * attached and no request is in flight.
     */
    private TimerDailyListAdapter GetAdapter() {
        return (new TimerDailyListAdapter(getContext(), this.event, deviceInfo, timerDaily -> {
            changedDeviceTimer = timerDaily;
            if (getActivity() != null && !IsWait())
                SetFabVisible(View.VISIBLE);
        }));
    }
}
