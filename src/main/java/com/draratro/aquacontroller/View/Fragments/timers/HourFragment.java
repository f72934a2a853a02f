/*
 * Shows the device's hour timers in a RecyclerView and sends one edited timer back to the device.
 * It uses the same flow as the daily tab: sticky DeviceInfo and DeviceHoursTimer events build the
 * list, and an edit stored in changedDeviceHoursTimer shows the fab. Tapping the fab posts the
 * edit through RequestManager with this fragment as the listener. onCheckValidResult compares
 * later data with the edit, and ClearTempData drops it. Here only the first DeviceInfo received is
 * kept.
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
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.TimerHoursListAdapter;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HourFragment extends BaseFragment implements IRequestListener {
    RecyclerView mRecyclerView;
    private DeviceInfo deviceInfo;
    private TimerHoursListAdapter adapter;
    private DeviceHoursTimer event;

    /**
     * Pending edit; while it is set, incoming timer data does not rebuild the list.
     */
    private DeviceHoursTimer changedDeviceHoursTimer;
    private FloatingActionButton fab;

    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_timers_hours, container, false);

        mRecyclerView = result.findViewById(R.id.recycler_view_hours);

        fab = result.findViewById(R.id.fab_hours);
        fab.setOnClickListener(v -> OnFabClick());
        fab.bringToFront();

        return result;
    }

    /**
     * True only when the canal, start minute, stop minute and state of the last received timer
     * equal the edit. There are no null guards, so both timers and their fields must be non-null.
     */
    @Override
    public boolean onCheckValidResult() {
        if (!event.getHours_timer_canal().equals(changedDeviceHoursTimer.getHours_timer_canal()))
            return false;

        if (!event.getHours_timer_min_start().equals(changedDeviceHoursTimer.getHours_timer_min_start()))
            return false;

        if (!event.getHours_timer_min_stop().equals(changedDeviceHoursTimer.getHours_timer_min_stop()))
            return false;

        return event.getHours_timer_state().equals(changedDeviceHoursTimer.getHours_timer_state());
    }

    /**
     * Only the first non-null DeviceInfo is stored and later ones are ignored. The list is built
     * from here at most once, when timers have arrived and no edit is pending.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo info) {
        if (info != null && deviceInfo == null) {
            this.deviceInfo = info;

            if (event != null && (changedDeviceHoursTimer == null) && !isInit) {
                CreateListAdapter();
                isInit = true;
            }
        }
    }

    /**
     * Each new timer rebuilds the list unless an edit is pending, which keeps an unsent change on
     * screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceHoursTimer item) {
        if (item != null) {
            this.event = item;

            if (deviceInfo != null && (changedDeviceHoursTimer == null))
                CreateListAdapter();
        }
    }

    /**
     * New data ends any wait, so the snackbar and dialog are dismissed. Exceptions are printed and
     * swallowed, so a null mRecyclerView leaves no list.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {
        // The retry budget is reset on every tap. A busy fragment shows a toast instead of
        // sending.
        attemptCount = Constants.ATTEMPT_COUNT;
        if (!IsWait()) {
            IsWait(true);

            progressDialog.show();
            snackbar.show();
            SetFabVisible(View.INVISIBLE);
            // The wait UI is shown even without an edit, but the request is sent only when one
            // exists.
            if (changedDeviceHoursTimer != null) {
                SendPostData();
            }
        } else
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
    }

    @Override
    public void SendPostData() {
        RequestManager rm = new RequestManager();
        rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_HOURS_TIMER_SATE, changedDeviceHoursTimer, this);
    }

    @Override
    public void ClearTempData() {
        changedDeviceHoursTimer = null;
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
     * device data. Both null checks make a hint that arrives while the view or adapter is absent
     * change nothing but the fab.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible == false) {
            SetFabVisible(View.INVISIBLE);

            changedDeviceHoursTimer = null;

            if (adapter != null && mRecyclerView != null) {
                adapter = GetAdapter();
                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * The callback stores the edited row. The fab shows only while the fragment is attached and no
     * request is waiting.
     */
    private TimerHoursListAdapter GetAdapter() {
        return (new TimerHoursListAdapter(getContext(), this.event, deviceInfo, timerHoursChanged -> {
            changedDeviceHoursTimer = timerHoursChanged;
            if (getActivity() != null && !IsWait())
                SetFabVisible(View.VISIBLE);
        }));
    }

}
