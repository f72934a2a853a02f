/*
 * Holds pH-related data from JSON: four parallel timer lists (start, end, state, channel), two
 * single Integers, and four more lists for ph_401v2, ph_686v2, ph_value and ph_voltage. Only the
 * four timer lists are validated and deep-copied. The remaining fields pass through for callers
 * that read them.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DevicePhTimers implements Cloneable, IValidateData
{
    @SerializedName("ph_s")
    private ArrayList<Integer> ph_start;
    @SerializedName("ph_e")
    private ArrayList<Integer> ph_end;
    @SerializedName("ph_st")
    private ArrayList<Integer> ph_state;
    @SerializedName("ph_c")
    private ArrayList<Integer> ph_canal;
    @SerializedName("ph_401")
    private Integer ph_401;
    @SerializedName("ph_686")
    private Integer ph_686;
    @SerializedName("ph_401v2")
    private  ArrayList<Integer> ph_401v2;
    @SerializedName("ph_686v2")
    private  ArrayList<Integer> ph_686v2;
    @SerializedName("ph_value")
    private ArrayList<Integer> ph_value;

    @SerializedName("ph_voltage")
    private ArrayList<Integer> ph_voltage;



    public ArrayList<Integer> getPh_start()
    {
        return this.ph_start;
    }
    public ArrayList<Integer> getPh_end()
    {
        return this.ph_end;
    }
    public ArrayList<Integer> getPh_state()
    {
        return this.ph_state;
    }

    public ArrayList<Integer> getPh_canal()
    {
        return this.ph_canal;
    }


    /**
     * super.clone copies the two Integer fields and the four extra list references, so the clone
     * and the original share those four list objects. Only the timer lists are new copies.
     */
    public DevicePhTimers clone() throws CloneNotSupportedException {
        DevicePhTimers clone = (DevicePhTimers)super.clone();
        clone.ph_start = (ArrayList<Integer>)this.ph_start.clone();
        clone.ph_end = (ArrayList<Integer>)this.ph_end.clone();
        clone.ph_state = (ArrayList<Integer>)this.ph_state.clone();
        clone.ph_canal = (ArrayList<Integer>)this.ph_canal.clone();


        return clone;
    }

    /**
     * Each timer list must exist and be non-empty, but their lengths are not compared with one
     * another, so sizes 3, 3, 2, 3 pass.
     */
    public boolean IsValidate()
    {
        return this.ph_start != null &&
                this.ph_end != null &&
                this.ph_state != null &&
                this.ph_canal != null &&
                this.ph_start.size()>0  &&
                this.ph_end.size()>0 &&
                this.ph_state.size()>0 &&
                this.ph_canal.size()>0;
    }

    public ArrayList<Integer> getPh_value() {
        return ph_value;
    }
    public ArrayList<Integer> getPh_voltage() {
        return ph_voltage;
    }
}
