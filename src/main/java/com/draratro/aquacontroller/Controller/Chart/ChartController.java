/*
 * Turns controller data into chart points: hourly power load from channel timers, temperature
 * history and pH history. Each constructor sets only the fields its chart kind needs, so callers
 * must use the methods that match it; the power methods need the six-argument constructor, which
 * creates 24 zero hourly slots and loads the per-channel power preferences. GetEntriesPowerByHour
 * fills those slots through the Help methods, and GetPowerStatistic sums them, so it sees zeros
 * until that method has run. Nothing resets the slots after construction, so each later call adds
 * to the totals already there.
 */
package com.draratro.aquacontroller.Controller.Chart;

import android.content.Context;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ChartController {

    /**
     * Each entry method assigns a new list here, so a list already returned is not changed by
     * later calls.
     */
    private List<Entry> entries;
    private List<Float> dataTemp;
    /**
     * One accumulated value per hour of the day, indexes 0 to 23; the Help methods add into it.
     */
    private List<Float> dataPower;
    private ManagerStats statsTempSensor;
    private DeviceInfo deviceInfo;
    private DeviceCanalState deviceCanalState;
    private DeviceTimer deviceTimer;
    private DeviceHoursTimer deviceHoursTimer;
    private DeviceSecondsTimer deviceSecondsTimer;
    /**
     * Position k holds the value stored under pref_power_{k+1}. Timer and channel numbers index
     * into it, so they must be below the number of keys loaded.
     */
    private ArrayList<Integer> power;
    private final Context context;
    private DevicePh devicePh;

    public ChartController(Context ctx, DeviceInfo deviceInfo, ManagerStats statsTempSensor) {
        this.context = ctx;
        this.statsTempSensor = statsTempSensor;
        this.deviceInfo = deviceInfo;
        dataTemp = new ArrayList<>();
    }

    public ChartController(Context ctx, DeviceCanalState deviceCanalState, DeviceInfo deviceInfo, DeviceTimer deviceTimer, DeviceSecondsTimer deviceSecondsTimer, DeviceHoursTimer deviceHoursTimer) {
        this.deviceInfo = deviceInfo;
        this.context = ctx;
        this.deviceTimer = deviceTimer;
        this.deviceHoursTimer = deviceHoursTimer;
        this.deviceSecondsTimer = deviceSecondsTimer;
        this.deviceCanalState = deviceCanalState;
        dataPower = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            dataPower.add(0F);
        }
        power = new ArrayList<>();
        GetPowerPreference(new String[]{"pref_power_1", "pref_power_2", "pref_power_3", "pref_power_4", "pref_power_5", "pref_power_6", "pref_power_7", "pref_power_8"});
    }

    public ChartController(Context ctx, DeviceInfo deviceInfo, DevicePh devicePh) {
        this.context = ctx;
        this.devicePh = devicePh;
        this.deviceInfo = deviceInfo;
    }


    public List<Entry> GetEntriesPowerByHour() {
        entries = new ArrayList<>();
        // In test mode, eight random spans replace the device timers, with start and stop from 0
        // to 22 and power below 200.
        if (UdpHelper.IS_TEST) {
            for (int i = 0; i < 8; i++) {
                Random r = new Random();
                HelpPowerByHour(r.nextInt(23), r.nextInt(23), r.nextInt(200));
            }
        } else {
            // Slot i of each timer kind counts only if the timer is on and its channel is in
            // automatic mode. The channel number stored in the timer selects both the channel
            // state and the power value.
            for (int i = 0; i < deviceInfo.getMax_timer(); i++) {
                //Daily timer
                if (deviceCanalState.getCanal_timer().get(deviceTimer.getDaily_timer_canal().get(i)) == ProtocolHelper.CHANAL_AUTO &&
                        deviceTimer.getDaily_timer_state().get(i) == ProtocolHelper.TIMER_ON) {
                    HelpPowerByHour(deviceTimer.getDaily_timer_hour_start().get(i),
                            deviceTimer.getDaily_timer_hour_end().get(i), power.get(deviceTimer.getDaily_timer_canal().get(i)));
                }
                //Hours timer
                if (deviceCanalState.getCanal_timer().get(deviceHoursTimer.getHours_timer_canal().get(i)) == ProtocolHelper.CHANAL_AUTO &&
                        deviceHoursTimer.getHours_timer_state().get(i) == ProtocolHelper.TIMER_ON) {
                    HelpPowerByMin(deviceHoursTimer.getHours_timer_min_start().get(i),
                            deviceHoursTimer.getHours_timer_min_stop().get(i), power.get(deviceHoursTimer.getHours_timer_canal().get(i)));
                }
                //Second timer
                if (deviceCanalState.getCanal_timer().get(deviceSecondsTimer.getSecond_timer_canal().get(i)) == ProtocolHelper.CHANAL_AUTO &&
                        deviceSecondsTimer.getSecond_timer_state().get(i) == ProtocolHelper.TIMER_ON) {
                    HelpPowerBySecond(deviceSecondsTimer.getSecond_timer_hour_start().get(i),
                            deviceSecondsTimer.getSecond_timer_duration().get(i), power.get(deviceSecondsTimer.getSecond_timer_canal().get(i)));
                }
            }
        }
        // Canals whose state is CHANAL_ON count in every hour from 0 to 23.
        for (int i = 0; i < deviceCanalState.getCanal_timer().size(); i++) {
            if (deviceCanalState.getCanal_timer().get(i) == ProtocolHelper.CHANAL_ON) {
                HelpPowerByHour(0, 23, power.get(i));
            }
        }

        // x is the hour and y is the summed power for that hour.
        for (int i = 0; i < dataPower.size(); i++) {
            entries.add(new Entry(i, dataPower.get(i)));
        }
        return entries;
    }

    public List<Float> GetPowerStatistic() {
        Calendar c = (Calendar) Calendar.getInstance().clone();
        // Moving to the first of the current month lets getActualMaximum return that month's day
        // count, 28 to 31.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        int lastDate = c.getActualMaximum(Calendar.DATE);
        Float sum = 0F;
        List<Float> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            sum += dataPower.get(i);
        }
        // Example: hourly values summing to 2400 give 100 as the hourly mean, 2.4 as the day total
        // over 1000, and 72 for a 30-day month.
        data.add(sum/24);
        data.add(sum/1000);
        data.add(sum*lastDate/1000);
        return data;
    }

    public List<Entry> GetEntriesForTemp(int indexSensor) throws Exception {
        return GetEntriesForTemp(indexSensor, 2);
    }

    public List<Entry> GetEntriesForTemp(int indexSensor, int sparseRate) throws Exception {
        // A zero rate would make the modulo below divide by zero, so it falls back to keeping
        // every sample.
        if (sparseRate == 0) sparseRate = 1;
        // Only indexes above the maximum are rejected; an index equal to the maximum passes this
        // check.
        if (indexSensor > deviceInfo.getMax_temp_sensor())
            throw new Exception("Index sensor out of range!");
        dataTemp = new ArrayList<>();
        entries = new ArrayList<>();
        int size = statsTempSensor.getSensorState().get(indexSensor).size();
        for (int i = 0; i < size; i++) {
            // Keeps every sparseRate-th sample plus the last one. With 6 samples and rate 2,
            // indexes 0, 2, 4 and 5 are kept, so x counts kept points, not raw samples.
            if (i % sparseRate == 0 || i == size - 1) {
                // The raw value is scaled by RANK_TEMP, offset by the device's minimum
                // temperature, then divided by 100.
                float temp = ((statsTempSensor.getSensorState().get(indexSensor).get(i) * ProtocolHelper.RANK_TEMP + deviceInfo.getMin_temp()) / 100f);
                dataTemp.add(temp);
            }
        }
        for (int i = 0; i < dataTemp.size(); i++) {
            entries.add(new Entry(i, dataTemp.get(i)));
        }
        return entries;
    }

    public List<Entry> GetEntriesForPh(int indexSensor) {
        entries = new ArrayList<>();
        ArrayList<Integer> phSensor = devicePh.getPh_stats();
        // On ESP32 devices, sensors 0 and 1 have separate histories. Any other index, and every
        // other device version, uses the shared ph_stats list.
        if (deviceInfo.getVersion().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString())) {
            if (indexSensor == 0)
                phSensor = devicePh.getPh_0();
            if (indexSensor == 1)
                phSensor = devicePh.getPh_1();
        }
        int i = 0;

        entries = new ArrayList<>();
        for (int sensor : phSensor) {
            // Uses the same scaling as temperature, with RANK_PH and the device's minimum pH.
            entries.add(new Entry(i++, (sensor * ProtocolHelper.RANK_PH + deviceInfo.getMin_ph()) / 100f));
        }

        return entries;
    }

    /**
     * Adds |stop - start| * power / 60 to every hour, treating the span as repeating each hour.
     * For example, power 60 from minute 10 to minute 40 adds 30 to each of the 24 slots.
     */
    private void HelpPowerByMin(int minStart, int minStop, int power) {
        float p;
        p = power / 60f;
        for (int i = 0; i < 24; i++) {
            dataPower.set(i, dataPower.get(i) + Math.abs(minStop - minStart) * p);
        }
    }

    /**
     * Adds power * duration / 3600 to the start hour only. hourStart must be 0 to 23, or set
     * throws.
     */
    private void HelpPowerBySecond(int hourStart, int duration, int power) {
        float p = power / 3600f;
        dataPower.set(hourStart, dataPower.get(hourStart) + p * duration);
    }

    /**
     * When start is before stop, both ends are included: 8 to 10 fills 8, 9 and 10. When start is
     * after stop, the span wraps past midnight but leaves out stop: 22 to 2 fills 22, 23, 0 and 1.
     * Equal values fill one hour.
     */
    private void HelpPowerByHour(int start, int stop, int power) {
        if (start < stop) {
            for (int i = start; i < stop + 1; i++) {
                dataPower.set(i, dataPower.get(i) + power);
            }
        } else if (start > stop) {
            for (int i = start; i < 24; i++) {
                dataPower.set(i, dataPower.get(i) + power);
            }
            for (int i = 0; i < stop; i++) {
                dataPower.set(i, dataPower.get(i) + power);
            }
        } else {
            dataPower.set(start, dataPower.get(start) + power);
        }
    }

    /**
     * Appends one stored value per key, in key order, which fixes the channel-to-index mapping of
     * the power list.
     */
    private void GetPowerPreference(String[] powerKey) {
        for (String s : powerKey) {
            power.add(ShareManager.getInstance(context).GetPowerPreference(s));
        }
    }
}
