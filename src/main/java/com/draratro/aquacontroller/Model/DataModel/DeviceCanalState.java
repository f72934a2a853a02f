package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Per-channel state from JSON. "cl" holds the channel modes and "ct" the manual state (1 off,
 * 2 on, 3 auto); both lists are matched by index.
 */
public class DeviceCanalState implements Cloneable, IValidateData
{
    @SerializedName("cl")
    private ArrayList<Integer> canal;
    @SerializedName("ct")
    private ArrayList<Integer> canal_timer;

    public ArrayList<Integer> getCanal_timer()
    {
        return this.canal_timer;
    }
    public ArrayList<Integer> getCanal()
    {
        return this.canal;
    }

    public boolean IsValidate()
    {
        return this.canal != null &&
                this.canal_timer != null &&
                canal.size()==canal_timer.size();
    }

    /**
     * Copies both lists, so the clone can be edited without changing this object.
     */
    public DeviceCanalState clone() throws CloneNotSupportedException {
        DeviceCanalState deviceCanalState = (DeviceCanalState)super.clone();
        deviceCanalState.canal = (ArrayList<Integer>)this.canal.clone();
        deviceCanalState.canal_timer = (ArrayList<Integer>)this.canal_timer.clone();

        return deviceCanalState;
    }
}
