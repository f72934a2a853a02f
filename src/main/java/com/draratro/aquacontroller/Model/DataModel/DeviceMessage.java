package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

/**
 * The info message a controller sends on its own, with its water level.
 */
public class DeviceMessage implements Cloneable, IValidateData
{
    @SerializedName("level")
    private int level;

    public int getLevel()
    {
        return this.level;
    }

    public DeviceMessage clone() throws CloneNotSupportedException {
        return (DeviceMessage)super.clone();
    }

    public boolean IsValidate()
    {
        return true;
    }
}
