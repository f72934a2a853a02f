/*
 * Shows an editable list of daily PWM timers and sends one edited timer to the device. It waits
 * for two sticky bus events, DeviceInfo and DeviceTimerPWM, and builds the list once both are
 * present and no edit is pending. A row edit is stored in changedDeviceTimer and reveals the
 * floating button. A click posts that timer with this fragment as listener, and onCheckValidResult
 * later compares it with the newest device report.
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
import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.TimerPWMDailyListAdapter;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PWMFragment extends BaseFragment implements IRequestListener {
    RecyclerView mRecyclerView;
    private FloatingActionButton fab;
    private TimerPWMDailyListAdapter adapter;
    private DeviceInfo deviceInfo;
    private DeviceTimerPWM event;
    /**
     * Pending edit, or null. Both onEvent handlers rebuild the list only while it is null, so
     * incoming device data cannot wipe an unsent edit.
     */
    private DeviceTimerPWM changedDeviceTimer;
    /**
     * Set after the timer handler builds the list, so later DeviceTimerPWM events only refresh
     * event.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timers_pwm_daily, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view_daily_pwm);
        fab = root.findViewById(R.id.fab_daily_pwm);
        fab.bringToFront();
        fab.setOnClickListener(view -> OnFabClick());
        return root;
    }

    @Override
    public boolean onCheckValidResult() {
        // Returns false at the first of seven fields that differ. For example, an edit setting
        // hour_start to 8 while the device reports 7 passes canal, delay and hour_end, then
        // returns false at hour_start.
        if(!event.getPwm_daily_timer_canal().equals(changedDeviceTimer.getPwm_daily_timer_canal()))
            return false;
        if(!event.getPwm_daily_timer_delay().equals(changedDeviceTimer.getPwm_daily_timer_delay()))
            return false;
        if(!event.getPwm_daily_timer_hour_end().equals(changedDeviceTimer.getPwm_daily_timer_hour_end()))
            return false;
        if(!event.getPwm_daily_timer_hour_start().equals(changedDeviceTimer.getPwm_daily_timer_hour_start()))
            return false;
        if(!event.getPwm_daily_timer_min_end().equals(changedDeviceTimer.getPwm_daily_timer_min_end()))
            return false;
        if(!event.getPwm_daily_timer_min_start().equals(changedDeviceTimer.getPwm_daily_timer_min_start()))
            return false;
        return event.getPwm_daily_timer_state().equals(changedDeviceTimer.getPwm_daily_timer_state());
    }

    @Override
    public void CreateListAdapter() {
        try {
            // Closes the snackbar and progress dialog that OnFabClick opened, since the event
            // handlers call this once fresh device data has arrived.
            if (snackbar != null) snackbar.dismiss();
            if (progressDialog != null) progressDialog.dismiss();
            // A fresh adapter is built from the current event and deviceInfo, so the rows show the
            // device's values.
            adapter = GetAdapter();
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {
        attemptCount = Constants.ATTEMPT_COUNT;
       // IsWait blocks a second request while one is outstanding; a click during that time only
       // shows the device-busy toast.
       if(!IsWait()){
        IsWait(true);
        snackbar.show();
        progressDialog.show();
        SetFabVisible(View.INVISIBLE);
        if (changedDeviceTimer != null) {
                SendPostData();
            }
        }else {
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
        }
    }

    @Override
    public void SendPostData(){
        // Passing this makes the fragment the IRequestListener that receives the request's
        // outcome.
        new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PWM_TIMER_STATE, this.changedDeviceTimer, this);
    }

    @Override
    public void ClearTempData() {
        // With the edit cleared, both onEvent handlers may rebuild the list again.
        changedDeviceTimer = null;
    }

    @Override
    public void SetFabVisible(int code) {
        if (fab != null) {
            // INVISIBLE, GONE or any other code hides the button.
            if (code == View.VISIBLE) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo result) {
        // Only the first non-null DeviceInfo is kept; because the event is sticky, the last posted
        // value is also delivered when the subscriber registers.
        if (result != null && deviceInfo == null) {
            deviceInfo = result;
            if(event != null && changedDeviceTimer == null)
                CreateListAdapter();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTimerPWM result) {
        if (result != null ) {
            // Replaced on every delivery even when the list is not rebuilt, so onCheckValidResult
            // and the reset in setUserVisibleHint see the newest values.
            event = result;
            if(deviceInfo != null && changedDeviceTimer == null && !isInit) {
                CreateListAdapter();
                isInit = true;
            }
        }
    }

    private TimerPWMDailyListAdapter GetAdapter() {
        // Runs when a row reports an edit; the button appears only while the fragment is attached
        // and no request is waiting.
        return new TimerPWMDailyListAdapter(getContext(),event, deviceInfo, deviceTimers -> {
            changedDeviceTimer = deviceTimers;
            if(getActivity() != null && !IsWait())
                SetFabVisible(View.VISIBLE);
        });
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        // On leaving view, changedDeviceTimer is dropped and the rows are reset from event.
        if (!isFragmentVisible) {
            SetFabVisible(View.INVISIBLE);
            changedDeviceTimer = null;
            // adapter is non-null only once the list has first been built, so nothing is reset
            // while data is still missing.
            if (adapter != null){
                adapter = GetAdapter();
                mRecyclerView.setAdapter(adapter);
            }
        }
    }
}
