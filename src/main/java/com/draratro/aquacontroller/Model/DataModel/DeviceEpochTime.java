package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

/**
 * Local time sent with time_NTP: epoch seconds already shifted by the time zone, and that zone
 * in hours.
 */
public class DeviceEpochTime implements Cloneable, IValidateData
{
    @SerializedName("epoch")
    private long epochTime;
    @SerializedName("utc")
    private int utc;

    public long getEpochTime()
    {
        return this.epochTime;
    }

    public void setEpochTime(long epochTime)
    {
        this.epochTime = epochTime;
    }

    public int getUtc()
    {
        return this.utc;
    }

    public void setUtc(int utc)
    {
        this.utc = utc;
    }

    public DeviceEpochTime clone() throws CloneNotSupportedException {
        return (DeviceEpochTime)super.clone();
    }

    public boolean IsValidate()
    {
        return this.epochTime > 0;
    }
}
