/*
 * Holds two parallel integer lists read from JSON keys pwm_cl and pwm_ct, where index i in each
 * list belongs to the same entry. IsValidate checks that the lists line up, and clone gives a copy
 * with its own lists.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceCanalStatePWM implements Cloneable, IValidateData
{
    @SerializedName("pwm_cl")
    private ArrayList<Integer> canal;
    @SerializedName("pwm_ct")
    private ArrayList<Integer> canal_timer;

    public ArrayList<Integer> getCanal_timer()
    {
        return this.canal_timer;
    }
    public ArrayList<Integer> getCanal()
    {
        return this.canal;
    }

    /**
     * Both lists must exist and have equal length, so sizes 12 and 12 pass while 12 and 11 fail.
     */
    public boolean IsValidate()
    {
        return this.canal != null &&
                this.canal_timer != null &&
                canal.size()==canal_timer.size();
    }

    public DeviceCanalStatePWM clone() throws CloneNotSupportedException {
        DeviceCanalStatePWM deviceCanalStatePWM = (DeviceCanalStatePWM)super.clone();
        deviceCanalStatePWM.canal = (ArrayList<Integer>)this.canal.clone();
        deviceCanalStatePWM.canal_timer = (ArrayList<Integer>)this.canal_timer.clone();

        return deviceCanalStatePWM;
    }
}
