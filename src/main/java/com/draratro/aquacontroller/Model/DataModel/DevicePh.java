/*
 * Holds pH readings from JSON as integer lists: current values plus the lists under ph0, ph1 and
 * stat. Only the current list is required, so IsValidate and clone treat it differently from the
 * other three.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DevicePh implements Cloneable, IValidateData
{
    @SerializedName("ph")
    private ArrayList<Integer> ph_current;
    @SerializedName("ph0")
    private ArrayList<Integer> ph_0;
    @SerializedName("ph1")
    private ArrayList<Integer> ph_1;
    @SerializedName("stat")
    private ArrayList<Integer> ph_stats;

    public ArrayList<Integer> getPh_current()
    {
        return this.ph_current;
    }
    public ArrayList<Integer> getPh_0()
    {
        return this.ph_0;
    }
    public ArrayList<Integer> getPh_1()
    {
        return this.ph_1;
    }

    /**
     * Needs at least one current reading. The other three lists are not checked and may be null.
     */
    public boolean IsValidate()
    {
        return this.ph_current != null &&
                this.ph_current.size()>0;
    }

    /**
     * Copies all four lists, so changes to the clone do not alter this object. A list the JSON
     * left out stays null.
     */
    public DevicePh clone() throws CloneNotSupportedException {
        DevicePh clone = (DevicePh)super.clone();
        // Copied without a null check, so this relies on ph_current being present, as IsValidate
        // requires, while the next three lines accept null.
        clone.ph_current = (ArrayList<Integer>)this.ph_current.clone();
        clone.ph_0 = this.ph_0 == null ? null : (ArrayList<Integer>)this.ph_0.clone();
        clone.ph_1 = this.ph_1 == null ? null : (ArrayList<Integer>)this.ph_1.clone();
        clone.ph_stats = this.ph_stats == null ? null : (ArrayList<Integer>)this.ph_stats.clone();

        return clone;
    }



    public ArrayList<Integer> getPh_stats() {
        return ph_stats;
    }
}
