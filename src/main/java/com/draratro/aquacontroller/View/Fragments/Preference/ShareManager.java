/*
 * Stores and reads app settings in Android SharedPreferences. Per-device settings live in a
 * preferences file named after the current UdpHelper.ADDRESS, and the list of known controllers
 * lives in the Constants.IP_PREF file. Initilized must run before any per-device getter, because
 * it chooses the address and opens the matching file; until then preference is null. Channel
 * getters read a string set of 1-based channel numbers and turn them into 0-based indexes into
 * DeviceCanalState's timer list. The controller list is cached in allIp as JSON strings with ip,
 * type and firm fields; it is loaded from "all_ip_address" on first use and written back after
 * each change.
 */
package com.draratro.aquacontroller.View.Fragments.Preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareManager {

    /**
     * Every later getInstance call reuses the context passed on the first call.
     */
    private static ShareManager instance;
    private final Context context;
    private SharedPreferences preference;
    private boolean isInit = false;
    /**
     * Index i holds the key for channel i+1, so GetPowerCanalName(0) reads "pref_name_1"; any
     * index outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    String[] canalNamesPref = {"pref_name_1", "pref_name_2", "pref_name_3", "pref_name_4", "pref_name_5", "pref_name_6", "pref_name_7", "pref_name_8"};
    /**
     * There are twelve keys: ten numbered PWM channels at indexes 0..9, then the two fan channels
     * at indexes 10 and 11.
     */
    String[] canalNamesPrefPWM = {"pref_pwm_name_1", "pref_pwm_name_2", "pref_pwm_name_3", "pref_pwm_name_4", "pref_pwm_name_5", "pref_pwm_name_6", "pref_pwm_name_7", "pref_pwm_name_8", "pref_pwm_name_9", "pref_pwm_name_10", "pref_pwm_name_fan1", "pref_pwm_name_fan2"};

    /**
     * Cache shared by GetAllIP, AddIPDevices and RemoveIPDevices. It stays null until one of them
     * first loads or creates it.
     */
    Set<String> allIp = null;

    public ShareManager(Context ctx) {
        this.context = ctx;

    }

    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    /**
     * The saved "ip_address" is read only when ADDRESS is empty; an address that is already set
     * wins. Call this again after the address changes, or the getters keep reading the old
     * device's file.
     */
    public void Initilized() {
        if (UdpHelper.ADDRESS.isEmpty()) {
            SharedPreferences shared = context.getSharedPreferences(Constants.IP_PREF, Context.MODE_PRIVATE);
            if (!shared.getString("ip_address", "").isEmpty())
                UdpHelper.ADDRESS = shared.getString("ip_address", "");
        }
        preference = context.getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE);
    }

    /**
     * Each set entry is a 1-based channel number, so "3" reads index 2 of the timer list. Any
     * value other than CHANAL_OFF counts as on. A mix gives CANAL_ON_OFF. A null timer list skips
     * every entry, so both counts stay zero and the result is CANAL_INDEFINED.
     */
    public Constants.STATE_CANAL_TYPE GetStateCanalOnType(DeviceCanalState deviceCanalState, String key) {
        // The cast expects a string set under key; any other stored type throws
        // ClassCastException.
        HashSet<String> list = (HashSet<String>) preference.getAll().get(key);
        if (list == null || list.size() == 0)
            return Constants.STATE_CANAL_TYPE.CANAL_INDEFINED;

        int canalOn = 0;
        int canalOff = 0;

        for (String item : list) {
            if (deviceCanalState.getCanal_timer() == null)
                continue;

            if (deviceCanalState.getCanal_timer().get(Integer.parseInt(item) - 1) == ProtocolHelper.CHANAL_OFF)
                canalOff++;
            else
                canalOn++;
        }

        if (canalOn > 0 && canalOff > 0)
            return Constants.STATE_CANAL_TYPE.CANAL_ON_OFF;

        if (canalOff > 0 && canalOn == 0)
            return Constants.STATE_CANAL_TYPE.CANAL_OFF;

        if (canalOff == 0 && canalOn > 0)
            return Constants.STATE_CANAL_TYPE.CANAL_ON;

        return Constants.STATE_CANAL_TYPE.CANAL_INDEFINED;
    }

    /**
     * Majority vote with a strict winner. For example, 2 off, 1 on and 1 other gives CHANAL_OFF,
     * while 2 on and 2 off ties and falls back to CHANAL_AUTO. A missing or empty key returns 0
     * instead.
     */
    public int GetHandStateCanalOnType(DeviceCanalState deviceCanalState, String key) {
        HashSet<String> list = (HashSet<String>) preference.getAll().get(key);
        if (list == null || list.size() == 0)
            return 0;

        int canalOn = 0;
        int canalOff = 0;
        int other = 0;

        for (String item : list) {
            if (deviceCanalState.getCanal_timer() == null)
                continue;

            if (deviceCanalState.getCanal_timer().get(Integer.parseInt(item) - 1) == ProtocolHelper.CHANAL_OFF)
                canalOff++;
            else if (deviceCanalState.getCanal_timer().get(Integer.parseInt(item) - 1) == ProtocolHelper.CHANAL_ON)
                canalOn++;
            else
                other++;

        }

        if (canalOff > canalOn && canalOff > other) {
            return ProtocolHelper.CHANAL_OFF;
        }
        if (canalOn > canalOff && canalOn > other) {
            return ProtocolHelper.CHANAL_ON;
        }
        return ProtocolHelper.CHANAL_AUTO;
    }

    /**
     * Returns null, not an empty list, when the key is missing or empty. Otherwise the 0-based
     * indexes come in the set's iteration order, with no sorting.
     */
    public List<Integer> GetCanalOnType(String key) {
        List<Integer> listOn = new ArrayList<>();

        HashSet<String> list = (HashSet<String>) preference.getAll().get(key);
        if (list == null || list.size() == 0)
            return null;

        for (String item : list) {
            listOn.add(Integer.parseInt(item) - 1);
        }
        return listOn;
    }

    /**
     * An empty, missing or non-numeric value yields 0.
     */
    public int GetPowerPreference(String key) {
        String power = preference.getString(key, "");
        try {
            return Integer.parseInt(power);
        } catch (Exception e) {
            return 0;
        }
    }

    public void SetEnablePH2(boolean state) {
        // commit writes synchronously, so the next read already sees the value.
        preference.edit().putBoolean("switch_enable_ph2", state).commit();
    }

    public boolean GetEnablePH2() {
        // Counts as enabled until it has been set.
        return preference.getBoolean("switch_enable_ph2", true);
    }

    public String GetPowerCanalName(int canal) {
        return preference.getString(canalNamesPref[canal], "");
    }

    public String GetPowerPWMCanalName(int canal) {
        return preference.getString(canalNamesPrefPWM[canal], "");
    }

    public int GetTimeZone() {
        // There is no fallback: a missing or non-numeric value throws NumberFormatException.
        return Integer.parseInt(preference.getString("gmt_zone", ""));
    }

    /**
     * Returns the cached set itself, so a caller that changes it also changes the cache. With no
     * saved list, the set falls back to a single entry holding the raw "ip_address" string instead
     * of a JSON entry.
     */
    public Set<String> GetAllIP() {
        SharedPreferences shared = context.getSharedPreferences(Constants.IP_PREF, Context.MODE_PRIVATE);

        // A copy, as the set preferences return must not be changed in place
        if (allIp == null && shared.contains("all_ip_address"))
            allIp = new HashSet<>(shared.getStringSet("all_ip_address", null));
        if (allIp == null) {
            allIp = new HashSet<>();

            if (shared.contains("ip_address"))
                allIp.add(shared.getString("ip_address", ""));
        }
        return allIp;
    }

    /**
     * Adds a controller entry. A stored entry with the same ip but a different firm is removed
     * first, so the new firmware replaces it. An entry with the same ip and firm but a different
     * type stays, and the new one is added beside it. Returns true only when a new exact entry is
     * stored.
     */
    public boolean AddIPDevices(String addip, DeviceInfo deviceInfo) {
        SharedPreferences shared = context.getSharedPreferences(Constants.IP_PREF, Context.MODE_PRIVATE);

        if (allIp == null && shared.contains("all_ip_address"))
            allIp = new HashSet<>(shared.getStringSet("all_ip_address", null));

        if (allIp == null)
            allIp = new HashSet<>();

        // Type used when no DeviceInfo is given; version then stays empty.
        String type = ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08WP.toString();

        String version = "";
        if (deviceInfo != null) {
            type = deviceInfo.getVersion();
            version = deviceInfo.getFirm();
        }

        // This exact string is both the stored entry and the key for the contains check below.
        // Field order and spacing must therefore match the earlier entries, or an identical device
        // is added a second time.
        String json = "{\"ip\":\"" + addip + "\", \"type\":\"" + type + "\", \"firm\":\"" + version + "\"}";
        JsonObject obj = new Gson().fromJson(json, JsonObject.class);

        // iterate over a copy, entries are removed from allIp inside the loop
        for (String ip : new ArrayList<>(allIp)) {
            JsonObject jsAddress = new Gson().fromJson(ip, JsonObject.class);

            String ipController = obj.get("ip").getAsString();
            String ipAddress = jsAddress.get("ip").getAsString();
            if (ipController.equals(ipAddress)) {
                String firm = obj.get("firm").getAsString();
                String firmAddress = jsAddress.get("firm").getAsString();

                if (!firm.equals(firmAddress)) {
                    allIp.remove(ip);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putStringSet("all_ip_address", allIp);
                    editor.apply();
                }
            }
        }

        // An empty address is never stored. The method also returns false when the exact entry is
        // already present.
        if (!allIp.contains(json) && addip.length() > 0) {
            allIp.add(json);
            SharedPreferences.Editor editor = shared.edit();
            editor.putStringSet("all_ip_address", allIp);
            editor.apply();
            return true;
        } else
            return false;
    }

    /**
     * Removes every entry whose ip matches the ip in jsonStr, whatever its type or firm. It does
     * nothing when there is neither a cached nor a saved list.
     */
    public void RemoveIPDevices(String jsonStr) {
        SharedPreferences shared = context.getSharedPreferences(Constants.IP_PREF, Context.MODE_PRIVATE);

        if (allIp == null && shared.contains("all_ip_address"))
            allIp = new HashSet<>(shared.getStringSet("all_ip_address", null));

        if (allIp == null)
            return;

        JsonObject obj = new Gson().fromJson(jsonStr, JsonObject.class);

        // iterate over a copy, entries are removed from allIp inside the loop
        for (String ip : new ArrayList<>(allIp)) {
            JsonObject jsAddress = new Gson().fromJson(ip, JsonObject.class);

            String ipController = obj.get("ip").getAsString();
            String ipAddress = jsAddress.get("ip").getAsString();
            if (ipController.equals(ipAddress)) {
                allIp.remove(ip);
                SharedPreferences.Editor editor = shared.edit();
                editor.putStringSet("all_ip_address", allIp);
                editor.apply();
            }
        }
    }


}
