/*
 * Holds daily timer entries as six parallel integer lists read from JSON: start hour, end hour,
 * start minute, end minute, state and channel, where index i in every list forms entry i.
 * IsValidate confirms that each list is present and matches the start-hour list in length. clone
 * then makes a copy whose lists can change without touching this object. Getters return the live
 * lists, so editing a returned list edits this object.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceTimer implements Cloneable, IValidateData
{
    @SerializedName("dt_h_s")
    private ArrayList<Integer> daily_timer_hour_start;
    @SerializedName("dt_h_end")
    private ArrayList<Integer> daily_timer_hour_end;
    @SerializedName("dt_m_s")
    private ArrayList<Integer> daily_timer_min_start;
    @SerializedName("dt_m_e")
    private ArrayList<Integer> daily_timer_min_end;
    @SerializedName("dt_s")
    private ArrayList<Integer> daily_timer_state;
    @SerializedName("dt_c")
    private ArrayList<Integer> daily_timer_canal;

    public ArrayList<Integer> getDaily_timer_hour_start()
    {
        return this.daily_timer_hour_start;
    }
    public ArrayList<Integer> getDaily_timer_hour_end()
    {
        return this.daily_timer_hour_end;
    }
    public ArrayList<Integer> getDaily_timer_min_start()
    {
        return this.daily_timer_min_start;
    }
    public ArrayList<Integer> getDaily_timer_min_end()
    {
        return this.daily_timer_min_end;
    }
    public ArrayList<Integer> getDaily_timer_state()
    {
        return this.daily_timer_state;
    }
    public ArrayList<Integer> getDaily_timer_canal()
    {
        return this.daily_timer_canal;
    }

    /**
     * Sizes are each compared with the start-hour list, so all six end up equal. Six empty lists
     * pass as zero entries, while a channel list one shorter than the others fails.
     */
    public boolean IsValidate()
    {
        return this.daily_timer_hour_start != null &&
                this.daily_timer_hour_end != null &&
                this.daily_timer_min_start != null &&
                this.daily_timer_min_end != null &&
                this.daily_timer_state != null &&
                this.daily_timer_canal != null &&
                this.daily_timer_hour_start.size()==this.daily_timer_hour_end.size() &&
                this.daily_timer_hour_start.size()==this.daily_timer_min_start.size() &&
                this.daily_timer_hour_start.size()==this.daily_timer_min_end.size() &&
                this.daily_timer_hour_start.size()==this.daily_timer_state.size() &&
                this.daily_timer_hour_start.size()==this.daily_timer_canal.size();
    }

    /**
     * All six lists are cloned directly and must be non-null. The new lists share their elements
     * with the old ones, but Integer values cannot be changed in place.
     */
    public DeviceTimer clone() throws CloneNotSupportedException {
        DeviceTimer deviceTimer = (DeviceTimer)super.clone();
        deviceTimer.daily_timer_hour_start = (ArrayList<Integer>)this.daily_timer_hour_start.clone();
        deviceTimer.daily_timer_hour_end = (ArrayList<Integer>)this.daily_timer_hour_end.clone();
        deviceTimer.daily_timer_min_start = (ArrayList<Integer>)this.daily_timer_min_start.clone();
        deviceTimer.daily_timer_min_end = (ArrayList<Integer>)this.daily_timer_min_end.clone();
        deviceTimer.daily_timer_state = (ArrayList<Integer>)this.daily_timer_state.clone();
        deviceTimer.daily_timer_canal = (ArrayList<Integer>)this.daily_timer_canal.clone();

        return deviceTimer;
    }
}
