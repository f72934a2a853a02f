/*
 * Shows the manual states of the power channels and, when present, the PWM channels, and posts the
 * user's edits back to the controller. Each sticky onEvent handler stores its data and rebuilds
 * the lists through CreateListAdapter, but only while no edit is pending. The adapters report
 * edits through callbacks, which store them in the changed fields and show the fab. A fab tap
 * marks the screen busy and calls SendPostData, which posts one or both changed lists with this
 * fragment as the result listener. onCheckValidResult checks newly reported states against the
 * sent ones, and ClearTempData drops the edits so a later event can rebuild the lists.
 */
package com.draratro.aquacontroller.View.Fragments.Canal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.ListCanalsAdapter;
import com.draratro.aquacontroller.View.ViewAdapter.ListPWMCanalsAdapter;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets the manual state (off / on / auto) of the power channels and, on AQ_V2_ESP32, of the PWM
 * channels. event and eventPWM hold the device's states; changedCanalState and changedPWMState the
 * user's unsent edits.
 */
public class BaseCanalFragment extends BaseFragment implements IRequestListener {
    private ListView listCanal;
    private ListView listPWMCanal;
    private FloatingActionButton fab;
    /**
     * Both this and event must be set before any list is built, and this one also decides whether
     * the PWM list is shown.
     */
    private DeviceInfo deviceInfo;
    private DeviceCanalState event;
    private DeviceCanalStatePWM eventPWM;
    private DeviceCanalState changedCanalState;
    private DeviceCanalStatePWM changedPWMState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_canal, container, false);

        listCanal = result.findViewById(R.id.list_canal);
        listPWMCanal = result.findViewById(R.id.list_pwm_canal);

        fab = result.findViewById(R.id.fab_canal);
        // Raises the button above the lists in its parent's drawing order, so the lists do not
        // cover it.
        fab.bringToFront();

        fab.setOnClickListener(v -> OnFabClick());

        return result;
    }

    /**
     * Confirms a send when the device reports the sent manual states. The modes are the device's
     * own, so only canal_timer is compared.
     */
    @Override
    public boolean onCheckValidResult() {
        // A sent channel list is confirmed only when the device has reported states whose
        // canal_timer equals the sent one element by element. For example, sent [2,1,3] and
        // reported [2,1,3] passes. When changedCanalState is null, this check is skipped.
        if (changedCanalState != null && (event == null || !event.getCanal_timer().equals(changedCanalState.getCanal_timer())))
            return false;

        // With no PWM edit this returns true, so a send of channels alone is confirmed by the
        // check above.
        return changedPWMState == null || (eventPWM != null && eventPWM.getCanal_timer().equals(changedPWMState.getCanal_timer()));
    }

    /**
     * New data rebuilds the lists, but not while an edit is pending, so the user's changes are not
     * overwritten.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;
            // Both edit fields are checked, so a pending edit in either list blocks the rebuild of
            // both lists; the new data is still stored for the next build.
            if (changedCanalState == null && changedPWMState == null)
                CreateListAdapter();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceCanalState deviceCanalState) {
        if (deviceCanalState != null) {
            this.event = deviceCanalState;
            if (changedCanalState == null && changedPWMState == null)
                CreateListAdapter();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceCanalStatePWM deviceCanalStatePWM) {
        if (deviceCanalStatePWM != null) {
            this.eventPWM = deviceCanalStatePWM;
            if (changedCanalState == null && changedPWMState == null)
                CreateListAdapter();
        }
    }

    /**
     * Fresh data ends any request in progress, so its snackbar and dialog are dismissed. The PWM
     * list is shown only for AQ_V2_ESP32.
     */
    @Override
    public void CreateListAdapter() {
        // Nothing is built without device info and channel states. eventPWM may still be missing,
        // and in that case the PWM list is hidden below.
        if (deviceInfo == null || event == null)
            return;
        try {
            if (snackbar != null)
                snackbar.dismiss();

            if (progressDialog != null)
                progressDialog.dismiss();

            // The adapters edit clones, so event and eventPWM keep the device's values for
            // onCheckValidResult.
            listCanal.setAdapter(new ListCanalsAdapter(getContext(), event.clone(), deviceInfo, canalState -> {
                changedCanalState = canalState;
                // The fab shows only while the fragment is attached and no send is in progress, so
                // an edit made during a send does not offer a second send.
                if (getActivity() != null && !IsWait())
                    SetFabVisible(View.VISIBLE);
            }));

            // The PWM list needs both the V2 version and received PWM states. Otherwise it is
            // hidden and its adapter cleared, so no stale PWM rows remain.
            if (Helpers.IsVersionV2(deviceInfo) && eventPWM != null) {
                listPWMCanal.setVisibility(View.VISIBLE);
                listPWMCanal.setAdapter(new ListPWMCanalsAdapter(getContext(), eventPWM.clone(), deviceInfo, canalStatePWM -> {
                    changedPWMState = canalStatePWM;
                    if (getActivity() != null && !IsWait())
                        SetFabVisible(View.VISIBLE);
                }));
            } else {
                listPWMCanal.setVisibility(View.GONE);
                listPWMCanal.setAdapter(null);
            }
        } catch (Exception ex) {
            // A failed clone or adapter setup is only printed, and a list whose setAdapter was not
            // reached keeps its previous adapter.
            ex.printStackTrace();
        }
    }

    @Override
    public void OnFabClick() {
        // Reset to ATTEMPT_COUNT (3) on every tap, so a new send starts with the full number of
        // retries.
        attemptCount = Constants.ATTEMPT_COUNT;
        if (!IsWait()) {
            IsWait(true);

            snackbar.show();
            progressDialog.show();
            SetFabVisible(View.INVISIBLE);
            // A post is made only when at least one list has reported an edit.
            if (changedCanalState != null || changedPWMState != null)
                SendPostData();
        } else
            ToastHelper.ToastDeviceLog(getActivity(), ProtocolHelper.TaskResult.RESULT_DATA_DEVICE_BUSY);
    }

    /**
     * Posts c_s and pwm_cs for the lists that changed. When both changed, pwm_cs follows once c_s
     * is answered, so a single result reaches onEvent.
     */
    @Override
    public void SendPostData() {
        RequestManager rm = new RequestManager();
        if (changedCanalState == null) {
            rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PWM_CANAL_STATE, changedPWMState, this);
        } else if (changedPWMState == null) {
            rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE, changedCanalState, this);
        } else {
            // This intermediate listener receives the c_s result first. On RESULT_SUCCESS it posts
            // pwm_cs with this fragment as listener. On any other result, or a null one, it passes
            // the result to onEvent, and pwm_cs is not sent.
            rm.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE, changedCanalState, eventObject -> {
                if (eventObject != null && eventObject.getSource() == ProtocolHelper.TaskResult.RESULT_SUCCESS)
                    new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PWM_CANAL_STATE, changedPWMState, this);
                else
                    onEvent(eventObject);
            });
        }
    }

    @Override
    public void ClearTempData() {
        // Dropping both edits lets the next sticky event rebuild the lists from device data.
        changedCanalState = null;
        changedPWMState = null;
    }

    @Override
    public void SetFabVisible(int state) {
        if (fab != null) {
            // Any value other than View.VISIBLE, such as View.INVISIBLE, hides the button.
            if (state == View.VISIBLE)
                fab.show();
            else
                fab.hide();
        }
    }
}
