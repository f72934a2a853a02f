/*
 * Holds a table of second-based timers as five parallel integer lists from JSON: start hour, start
 * minute, duration, state and channel, where index i in each list forms entry i. IsValidate checks
 * that the columns line up before use. clone deep-copies each list, so an edited copy leaves the
 * original untouched.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceSecondsTimer implements Cloneable,IValidateData {
    @SerializedName("st_h_s")
    private ArrayList<Integer> second_timer_hour_start;
    @SerializedName("st_m_s")
    private ArrayList<Integer> second_timer_min_start;
    @SerializedName("st_d")
    private ArrayList<Integer> second_timer_duration;
    @SerializedName("st_s")
    private ArrayList<Integer> second_timer_state;
    @SerializedName("st_c")
    private ArrayList<Integer> second_timer_canal;

    public ArrayList<Integer> getSecond_timer_hour_start()
    {
        return this.second_timer_hour_start;
    }
    public ArrayList<Integer> getSecond_timer_min_start()
    {
        return this.second_timer_min_start;
    }
    public ArrayList<Integer> getSecond_timer_duration()
    {
        return this.second_timer_duration;
    }
    public ArrayList<Integer> getSecond_timer_state()
    {
        return this.second_timer_state;
    }

    public ArrayList<Integer> getSecond_timer_canal()
    {
        return this.second_timer_canal;
    }


    /**
     * All five lists must be present, and each size must match the start-hour list. Five empty
     * lists pass as a table with zero entries, while sizes 4, 4, 3, 4, 4 fail on the duration
     * check.
     */
    public boolean IsValidate()
    {
        return this.second_timer_hour_start != null &&
                this.second_timer_min_start != null &&
                this.second_timer_duration != null &&
                this.second_timer_state != null &&
                this.second_timer_canal != null &&
                this.second_timer_hour_start.size()==this.second_timer_min_start.size() &&
                this.second_timer_hour_start.size()==this.second_timer_duration.size() &&
                this.second_timer_hour_start.size()==this.second_timer_state.size() &&
                this.second_timer_hour_start.size()==this.second_timer_canal.size();
    }


    /**
     * Each list is cloned without a null check, so all five must be non-null, as a true IsValidate
     * ensures. Elements are shared Integer objects, which cannot change.
     */
    public DeviceSecondsTimer clone() throws CloneNotSupportedException {
        DeviceSecondsTimer clone = (DeviceSecondsTimer)super.clone();
        clone.second_timer_hour_start = (ArrayList<Integer>)this.second_timer_hour_start.clone();
        clone.second_timer_min_start = (ArrayList<Integer>)this.second_timer_min_start.clone();
        clone.second_timer_duration = (ArrayList<Integer>)this.second_timer_duration.clone();
        clone.second_timer_state = (ArrayList<Integer>)this.second_timer_state.clone();
        clone.second_timer_canal = (ArrayList<Integer>)this.second_timer_canal.clone();


        return clone;
    }
}
