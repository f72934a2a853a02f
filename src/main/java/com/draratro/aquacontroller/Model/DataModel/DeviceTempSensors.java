/*
 * Holds the sensor readings parsed from the JSON key "t", accepts them only when at least one
 * reading is present, and copies the list on clone.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Raw sensor readings: 0.25 degree steps above min_t, 0 = no sensor.
 */
public class DeviceTempSensors implements Cloneable, IValidateData
{
    @SerializedName("t")
    private ArrayList<Integer> sensors;

    public ArrayList<Integer> getSensors()
    {
        return this.sensors;
    }

    public boolean IsValidate()
    {
        // An empty list fails as well as a missing one.
        return this.sensors != null &&
                this.sensors.size()>0;
    }

    public DeviceTempSensors clone() throws CloneNotSupportedException {
        DeviceTempSensors clone = (DeviceTempSensors)super.clone();
        // Copying the list keeps edits to the clone's readings out of this object; a null list
        // would throw NullPointerException here, so clone only validated data.
        clone.sensors = (ArrayList<Integer>)this.sensors.clone();

        return clone;
    }
}
