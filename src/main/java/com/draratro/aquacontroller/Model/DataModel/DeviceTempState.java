/*
 * Holds temperature timer entries as four parallel integer lists from JSON (state, min start, max
 * end, channel), where index i in each list forms entry i. IsValidate checks that all four exist
 * and share a length. clone deep-copies them, so edits to a copy stay separate.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceTempState implements Cloneable, IValidateData
{
    @SerializedName("tt_s")
    private ArrayList<Integer> temp_timer_state;
    @SerializedName("tt_m_s")
    private ArrayList<Integer> temp_timer_min_start;
    @SerializedName("tt_m_e")
    private ArrayList<Integer> temp_timer_max_end;
    @SerializedName("tt_c")
    private ArrayList<Integer> temp_timer_canal;



    public ArrayList<Integer> getTemp_timer_state()
    {
        return this.temp_timer_state;
    }

    public ArrayList<Integer> getTemp_timer_min_start()
    {
        return this.temp_timer_min_start;
    }
    public ArrayList<Integer> getTemp_timer_max_end()
    {
        return this.temp_timer_max_end;
    }

    public ArrayList<Integer> getTemp_timer_chanal()
    {
        return this.temp_timer_canal;
    }

    /**
     * Lengths are compared with the state list, so sizes 2, 2, 2, 2 pass and 2, 2, 1, 2 fail.
     * Empty lists pass as zero entries.
     */
    public boolean IsValidate()
    {
        return this.temp_timer_state != null &&
                this.temp_timer_min_start != null &&
                this.temp_timer_max_end != null &&
                this.temp_timer_canal != null &&
                this.temp_timer_state.size()==this.temp_timer_min_start.size() &&
                this.temp_timer_state.size()==this.temp_timer_max_end.size() &&
                this.temp_timer_state.size()==this.temp_timer_canal.size();
    }

    /**
     * Clones each list without a null check, so it needs the non-null lists that IsValidate
     * confirms.
     */
    public DeviceTempState clone() throws CloneNotSupportedException {
        DeviceTempState deviceTempState = (DeviceTempState)super.clone();
        deviceTempState.temp_timer_state = (ArrayList<Integer>)this.temp_timer_state.clone();
        deviceTempState.temp_timer_min_start = (ArrayList<Integer>)this.temp_timer_min_start.clone();
        deviceTempState.temp_timer_max_end = (ArrayList<Integer>)this.temp_timer_max_end.clone();
        deviceTempState.temp_timer_canal = (ArrayList<Integer>)this.temp_timer_canal.clone();

        return deviceTempState;
    }


}
