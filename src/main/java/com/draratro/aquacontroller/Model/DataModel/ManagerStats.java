package com.draratro.aquacontroller.Model.DataModel;

import android.content.Context;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared holder of temperature statistics for the current device. Its maps are rebuilt only
 * by Initialized, and only after OnChangeDevice.
 */
public class ManagerStats {
    private int maxTempSensor;
    private Map<Integer, List<Integer>> SensorState;
    private Map<Integer, List<Date>> SensorTime;
    private DeviceTempStats tempStats;
    private boolean isInit = false;

    private Context context;
    private static ManagerStats instance;

    private ManagerStats(Context context) {
        this.context = context;
    }

    public Map<Integer, List<Integer>> getSensorState() {
        return SensorState;
    }

    public DeviceTempStats getDeviceSensorStats() {
        return tempStats;
    }

    public Map<Integer, List<Date>> getSensorTime() {
        return SensorTime;
    }

    /**
     * Created lazily and never recreated, so only the context from the first call is kept.
     */
    public static ManagerStats getInstance(Context context) {
        if(instance == null)
        {
            instance = new ManagerStats(context);
        }
        return instance;
    }

    public void Initialized(DeviceInfo deviceInfo)
    {
        // Repeated calls are ignored until OnChangeDevice clears the flag, so the sensor count
        // comes from the first device info.
        if(!isInit) {
            maxTempSensor = deviceInfo.getMax_temp_sensor();
            SensorState = new HashMap<>();
            SensorTime = new HashMap<>();
            isInit = true;
        }
    }

    /**
     * Метод сигнализирует об смене устройства
     */
    public void OnChangeDevice() {
        // The getters still return the old maps until Initialized replaces them.
        isInit = false;
    }

    /**
     * Присваивает значение статистики
     * @param deviceStats
     * @return True - Все хорошо, иначе False
     * @throws Exception
     */

    public boolean SetDataTemp(DeviceTempStats deviceStats) throws Exception {

        if( !isInit )
        {
            DebugLogger.e( getClass().getName(), "Before usage your need initilized");
            return false;
        }

        if(deviceStats != null && SensorTime != null) {
            tempStats = deviceStats;
            // The device's own map replaces the empty one created in Initialized.
            SensorState = deviceStats.SensorStats();

            // Fills keys 0 to maxTempSensor-1 with the same hourly axis, overwriting earlier
            // lists.
            for (int index = 0; index < maxTempSensor; index++) {
                List<Date> dates = new ArrayList<>();
                for (int hour = 0; hour < 24; hour++) {
                    Calendar calendar = new GregorianCalendar();
                    // Offsets run from -23 to 0 hours, so the 24 points end at the current time.
                    // For example, at 14:05 the first point is 15:05 on the previous day.
                    calendar.add(Calendar.HOUR_OF_DAY, hour - 23);
                    dates.add(calendar.getTime());
                }
                SensorTime.put(index, dates);
            }

            return true;
        } else
            return false;
    }

    /**
     * Метод возвращает последнее состояние сенсора
     * @param sensor - Индекс нужного нам сенсора от 0 до n, при условии if( n < maxTempSensor)
     * @return Последнее состояние нужного нам сенсора
     */
    public int GetLastDataTemp(int sensor)
    {
        if( !isInit )
        {
            DebugLogger.e( getClass().getName(), "Before usage your need initialized");
            return -1;
        }

        // Returns -1 when the sensor has no entry. The sensor's list must not be empty.
        if(SensorState.containsKey(sensor)) {
            int lastIndex = SensorState.get(sensor).size() - 1;
            return SensorState.get(sensor).get(lastIndex);
        }
        return -1;
    }

    /**
     * Метод возвращает значения оси X за целый день, все в часовой разбивке
     * @param sensor - Индекс нужного нам сенсора от 0 до n, при условии if( n < maxTempSensor)
     */
    public List<Date> GetXAxisValueForTemp(int sensor)
    {
        List<Date> list = new ArrayList<>();
        if( !isInit )
        {
            DebugLogger.e( getClass().getName(), "Before usage your need initialized");
            return list;
        }
        // Returns null for an index SetDataTemp has not filled, unlike the empty list above.
        return SensorTime.get(sensor);
    }
}
