/*
 * Holds a table of timer entries stored column by column as four integer lists from JSON keys
 * ht_m_st, ht_m_sp, ht_s and ht_c, where index i in every list describes entry i. IsValidate
 * confirms that all four columns arrived with one length. clone then copies each list, so the copy
 * can be edited apart from the original.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceHoursTimer implements Cloneable, IValidateData
{
    @SerializedName("ht_m_st")
    private ArrayList<Integer> hours_timer_min_start;
    @SerializedName("ht_m_sp")
    private ArrayList<Integer> hours_timer_min_stop;
    @SerializedName("ht_s")
    private ArrayList<Integer> hours_timer_state;
    @SerializedName("ht_c")
    private ArrayList<Integer> hours_timer_canal;

    public  ArrayList<Integer> getHours_timer_min_start()
    {
        return this.hours_timer_min_start;
    }
    public  ArrayList<Integer> getHours_timer_min_stop()
    {
        return this.hours_timer_min_stop;
    }
    public  ArrayList<Integer> getHours_timer_state()
    {
        return this.hours_timer_state;
    }

    public  ArrayList<Integer> getHours_timer_canal()
    {
        return this.hours_timer_canal;
    }

    /**
     * Every size is compared with the start list, so all four lengths end up equal. Four empty
     * lists also pass, as a table with zero entries.
     */
    public boolean IsValidate()
    {
        return this.hours_timer_min_start != null &&
                this.hours_timer_min_stop != null &&
                this.hours_timer_state != null &&
                this.hours_timer_canal != null &&
                this.hours_timer_min_start.size()==this.hours_timer_min_stop.size() &&
                this.hours_timer_min_start.size()==this.hours_timer_state.size() &&
                this.hours_timer_min_start.size()==this.hours_timer_canal.size();
    }

    /**
     * Each list is cloned without a null check, so all four must be non-null, which a true
     * IsValidate guarantees. Elements are shared, but Integer values cannot change in place.
     */
    public DeviceHoursTimer clone() throws CloneNotSupportedException {
        DeviceHoursTimer clone = (DeviceHoursTimer)super.clone();
        clone.hours_timer_min_start = (ArrayList<Integer>)this.hours_timer_min_start.clone();
        clone.hours_timer_min_stop = (ArrayList<Integer>)this.hours_timer_min_stop.clone();
        clone.hours_timer_state = (ArrayList<Integer>)this.hours_timer_state.clone();
        clone.hours_timer_canal = (ArrayList<Integer>)this.hours_timer_canal.clone();

        return clone;
    }
}
