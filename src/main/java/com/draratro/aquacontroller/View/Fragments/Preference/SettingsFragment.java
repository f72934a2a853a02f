package com.draratro.aquacontroller.View.Fragments.Preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.SwitchPreference;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;

import java.util.EventObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings of the connected controller. Names, powers, time zone and channel groups are only
 * stored in the preference file named after UdpHelper.ADDRESS, where ShareManager reads them. The
 * controller switches are shown from DeviceInfo and a flip is sent to the controller as "settings".
 * Like NotifyFragment it is not a BaseFragment, because it extends PreferenceFragment.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, IRequestListener {

    private static final String[] deviceSwitches = {"switch_update", "switch_ntp", "switch_sound", "switch_debug"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences of this fragment live in the file of the current controller
        getPreferenceManager().setSharedPreferencesName(UdpHelper.ADDRESS);
        addPreferencesFromResource(R.xml.settings);

        for (String key : deviceSwitches) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // White background, the dashboard stays underneath in the same container
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        getActivity().setTitle(getResources().getString(R.string.nav_settings));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sticky DeviceInfo of the connected controller arrives on register
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the controller switches as the controller reports them. The same values seed
     * UdpHelper's shared DeviceSettings, so a later flip sends the other switches unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo) {
        boolean[] values = {deviceInfo.isUpdate(), deviceInfo.isNTP(), deviceInfo.isSound(), deviceInfo.isDebug()};
        for (int i = 0; i < deviceSwitches.length; i++) {
            ((SwitchPreference) findPreference(deviceSwitches[i])).setChecked(values[i]);
            UdpHelper.GetDeviceSettings(deviceSwitches[i], values[i]);
        }
        // PWM channel names only matter for AQ_V2_ESP32
        findPreference("category_pwm_names").setVisible(
                deviceInfo.getVersion().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString()));
    }

    /**
     * A controller switch flipped by the user: send all switches with the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_SETTINGS,
                UdpHelper.GetDeviceSettings(preference.getKey(), (Boolean) newValue), this);
        return true;
    }

    /**
     * Result of sending the switches.
     */
    @Override
    public void onEvent(EventObject eventObject) {
        if (getActivity() != null)
            ToastHelper.ToastDeviceLog(getActivity(), (ProtocolHelper.TaskResult) eventObject.getSource());
    }
}
