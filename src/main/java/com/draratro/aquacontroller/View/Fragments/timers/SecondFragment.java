/*
 * Shows an editable list of seconds timers and sends one edited timer to the device, following the
 * same flow as the PWM page. Sticky DeviceInfo and DeviceSecondsTimer events fill deviceInfo and
 * event, and the list is built when both are present and no edit is pending. A row edit is kept in
 * changedDeviceSecondsTimer and reveals the floating button, whose click posts it.
 * onCheckValidResult then compares the edit with the next device report.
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
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.TimerSecondListAdapter;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecondFragment extends BaseFragment implements IRequestListener {
    RecyclerView mRecyclerView;
    private FloatingActionButton fab;
    private TimerSecondListAdapter adapter;
    private DeviceInfo deviceInfo;
    private DeviceSecondsTimer event;
    /**
     * Pending edit, or null; list rebuilds happen only while it is null.
     */
    private DeviceSecondsTimer changedDeviceSecondsTimer;
    /**
     * Gates only the DeviceInfo path here; the timer handler rebuilds on every delivery.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_timers_second, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view_second);
        fab = root.findViewById(R.id.fab_second);
        fab.bringToFront();
        fab.setOnClickListener(view -> OnFabClick());
        return root;
    }

    @Override
    public boolean onCheckValidResult() {
        // Five fields are compared with equals. For example, an edit that changes duration while
        // canal matches returns false at the duration check.
        if(!event.getSecond_timer_canal().equals(changedDeviceSecondsTimer.getSecond_timer_canal()))
            return false;
        if(!event.getSecond_timer_duration().equals(changedDeviceSecondsTimer.getSecond_timer_duration()))
            return false;
        if(!event.getSecond_timer_hour_start().equals(changedDeviceSecondsTimer.getSecond_timer_hour_start()))
            return false;
        if(!event.getSecond_timer_min_start().equals(changedDeviceSecondsTimer.getSecond_timer_min_start()))
            return false;
        return event.getSecond_timer_state().equals(changedDeviceSecondsTimer.getSecond_timer_state());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo result) {
        // Only the first non-null DeviceInfo is stored; later deliveries are ignored.
        if (result != null && deviceInfo == null)
        {
            deviceInfo = result;
            // Builds the list when the timer data arrived first; isInit stops any repeat from this
            // path.
            if(event != null && changedDeviceSecondsTimer == null && !isInit){
                CreateListAdapter();
                isInit = true;
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceSecondsTimer result) {
        if (result != null )
        {
            // Each delivery replaces event and, when no edit is pending, rebuilds the rows, so
            // device updates show at once.
            event = result;
            if(deviceInfo != null && changedDeviceSecondsTimer == null)
                CreateListAdapter();
        }
    }

    @Override
    public void CreateListAdapter() {
        try {
            // Closes the waiting UI opened by OnFabClick once device data is being shown again.
            if (snackbar != null) snackbar.dismiss();
            if (progressDialog != null) progressDialog.dismiss();
            adapter = GetAdapter();
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {

        // attemptCount is reset from Constants.ATTEMPT_COUNT on every click, before the wait
        // check.
        attemptCount = Constants.ATTEMPT_COUNT;
        // While a request is outstanding, a click does nothing here.
        if(!IsWait()){
            IsWait(true);
            snackbar.show();
            progressDialog.show();
            SetFabVisible(View.INVISIBLE);
            if (changedDeviceSecondsTimer != null) {
                    SendPostData();
            } else {
                ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
            }
        }
    }

    @Override
    public void SendPostData(){
        // This fragment is passed as the IRequestListener that receives the request's outcome.
        new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_SECOND_TIMER_SATE, this.changedDeviceSecondsTimer, this);
    }

    @Override
    public void ClearTempData() {
        // Clearing the edit lets the event handlers rebuild the list again.
        changedDeviceSecondsTimer = null;
    }

    @Override
    public void SetFabVisible(int code) {
        if (fab != null) {
            if (code == View.VISIBLE) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        // On leaving view, the pending edit is dropped and the rows are reset from event.
        if (!isFragmentVisible) {
            SetFabVisible(View.INVISIBLE);
            changedDeviceSecondsTimer = null;
            // Rebuilds only when a list already exists and the view has been created.
            if (adapter != null && mRecyclerView != null){
                adapter = GetAdapter();
                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    private TimerSecondListAdapter GetAdapter() {
        // Row edits arrive here; the button shows only while the fragment is attached and no
        // request is waiting.
        return new TimerSecondListAdapter(getContext(),event, deviceInfo, deviceSecondsTimers -> {
            changedDeviceSecondsTimer = deviceSecondsTimers;
            if(getActivity() != null && !IsWait())
                SetFabVisible(View.VISIBLE);
        });
    }
}
