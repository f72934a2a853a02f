/*
 * Holds PWM daily timer entries as eight parallel integer lists from JSON: start and end hour,
 * start and end minute, state, channel, delay and level, where index i across the lists forms
 * entry i. IsValidate checks that all eight exist and share one length before the data is used,
 * and clone builds a copy with its own lists. Getters hand out the live lists, so changes through
 * them alter this object, unlike changes made on a clone.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceTimerPWM implements Cloneable, IValidateData
{
    @SerializedName("pwm_h_s")
    private ArrayList<Integer> pwm_daily_timer_hour_start;
    @SerializedName("pwm_h_end")
    private ArrayList<Integer> pwm_daily_timer_hour_end;
    @SerializedName("pwm_m_s")
    private ArrayList<Integer> pwm_daily_timer_min_start;
    @SerializedName("pwm_m_e")
    private ArrayList<Integer> pwm_daily_timer_min_end;
    @SerializedName("pwm_s")
    private ArrayList<Integer> pwm_daily_timer_state;
    @SerializedName("pwm_c")
    private ArrayList<Integer> pwm_daily_timer_canal;
    /**
     * Delay and level are per-entry columns like the others, and they take part in both the length
     * check and the copy.
     */
    @SerializedName("pwm_delay")
    private ArrayList<Integer> pwm_daily_timer_delay;
    @SerializedName("pwm_level")
    private ArrayList<Integer> pwm_daily_timer_level;

    public ArrayList<Integer> getPwm_daily_timer_hour_start()
    {
        return this.pwm_daily_timer_hour_start;
    }
    public ArrayList<Integer> getPwm_daily_timer_hour_end()
    {
        return this.pwm_daily_timer_hour_end;
    }
    public ArrayList<Integer> getPwm_daily_timer_min_start()
    {
        return this.pwm_daily_timer_min_start;
    }
    public ArrayList<Integer> getPwm_daily_timer_min_end()
    {
        return this.pwm_daily_timer_min_end;
    }
    public ArrayList<Integer> getPwm_daily_timer_state()
    {
        return this.pwm_daily_timer_state;
    }
    public ArrayList<Integer> getPwm_daily_timer_canal()
    {
        return this.pwm_daily_timer_canal;
    }
    public ArrayList<Integer> getPwm_daily_timer_delay()
    {
        return this.pwm_daily_timer_delay;
    }
    public ArrayList<Integer> getPwm_daily_timer_level()
    {
        return this.pwm_daily_timer_level;
    }

    /**
     * Each size is compared with the start-hour list, which gives one shared length. For example,
     * eight lists of length 3 pass, and a level list of length 2 among lists of 3 fails only at
     * the last comparison. Eight empty lists pass as a table with no entries.
     */
    public boolean IsValidate()
    {
        return this.pwm_daily_timer_hour_start != null &&
                this.pwm_daily_timer_hour_end != null &&
                this.pwm_daily_timer_min_start != null &&
                this.pwm_daily_timer_min_end != null &&
                this.pwm_daily_timer_state != null &&
                this.pwm_daily_timer_canal != null &&
                this.pwm_daily_timer_delay != null &&
                this.pwm_daily_timer_level != null &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_hour_end.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_min_start.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_min_end.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_state.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_canal.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_delay.size() &&
                this.pwm_daily_timer_hour_start.size()==this.pwm_daily_timer_level.size();
    }

    /**
     * Every list is cloned without a null check, so this needs all eight present, as a true
     * IsValidate shows. The new lists hold the same immutable Integer elements, so setting an
     * index in the copy leaves the original list unchanged.
     */
    public DeviceTimerPWM clone() throws CloneNotSupportedException {
        DeviceTimerPWM deviceTimerPWM = (DeviceTimerPWM)super.clone();
        deviceTimerPWM.pwm_daily_timer_hour_start = (ArrayList<Integer>)this.pwm_daily_timer_hour_start.clone();
        deviceTimerPWM.pwm_daily_timer_hour_end = (ArrayList<Integer>)this.pwm_daily_timer_hour_end.clone();
        deviceTimerPWM.pwm_daily_timer_min_start = (ArrayList<Integer>)this.pwm_daily_timer_min_start.clone();
        deviceTimerPWM.pwm_daily_timer_min_end = (ArrayList<Integer>)this.pwm_daily_timer_min_end.clone();
        deviceTimerPWM.pwm_daily_timer_state = (ArrayList<Integer>)this.pwm_daily_timer_state.clone();
        deviceTimerPWM.pwm_daily_timer_canal = (ArrayList<Integer>)this.pwm_daily_timer_canal.clone();
        deviceTimerPWM.pwm_daily_timer_delay = (ArrayList<Integer>)this.pwm_daily_timer_delay.clone();
        deviceTimerPWM.pwm_daily_timer_level = (ArrayList<Integer>)this.pwm_daily_timer_level.clone();
        return deviceTimerPWM;
    }
}
