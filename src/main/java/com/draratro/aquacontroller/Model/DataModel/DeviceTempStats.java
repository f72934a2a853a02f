package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hourly raw readings per sensor, oldest first; an empty list means the sensor has no statistics.
 */
public class DeviceTempStats implements Cloneable, IValidateData
{
    @SerializedName("ts")
    private ArrayList<ArrayList<Integer>> temp_stats;

    /**
     * Sensor index -> its hourly readings. Sensors without readings are left out.
     */
    public Map<Integer, List<Integer>> SensorStats()
    {
        Map<Integer, List<Integer>> stats = new HashMap<>();
        for (int i = 0; i < temp_stats.size(); i++) {
            if (temp_stats.get(i) != null && temp_stats.get(i).size() > 0)
                stats.put(i, temp_stats.get(i));
        }
        return stats;
    }

    public boolean IsValidate()
    {
        return this.temp_stats != null &&
                this.temp_stats.size()>0;
    }

    /**
     * Copies the outer and each inner list.
     */
    public DeviceTempStats clone() throws CloneNotSupportedException {
        DeviceTempStats clone = (DeviceTempStats)super.clone();
        clone.temp_stats = new ArrayList<>();
        for (ArrayList<Integer> item : this.temp_stats)
            clone.temp_stats.add((ArrayList<Integer>)item.clone());

        return clone;
    }
}
