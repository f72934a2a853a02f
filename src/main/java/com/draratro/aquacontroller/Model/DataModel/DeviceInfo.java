/*
 * Describes a connected device as parsed from JSON: a type string, 0/1 feature flags, limits for
 * timers, sensors, temperature and pH, and time and firmware strings. The type string drives both
 * channel-count methods, and through GetMaxCanal it also drives IsValidate. A shallow clone copies
 * everything because every field is a primitive or an immutable String.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements Cloneable, IValidateData
{
    @SerializedName("ver")
    private String version;
    @SerializedName("update")
    private int update;
    @SerializedName("wifi")
    private int wifi;
    @SerializedName("ntp")
    private int ntp_enable;
    @SerializedName("sound")
    private int sound;
    @SerializedName("debug")
    private int debug;
    @SerializedName("m_t")
    private int  max_timer;
    @SerializedName("m_t_se")
    private int  max_temp_sensor;
    @SerializedName("min_t")
    private int  min_temp;
    @SerializedName("max_t")
    private int  max_temp;
    /**
     * Gson builds this class through its no-arg constructor, so these two initial values remain
     * whenever the JSON omits min_ph or max_ph.
     */
    @SerializedName("min_ph")
    private int  min_ph=400;
    @SerializedName("max_ph")
    private int  max_ph=1000;
    @SerializedName("time")
    private String time;
    @SerializedName("firm")
    private String firm;

    public DeviceInfo(){}

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMax_timer() {
        return max_timer;
    }
    public int getMax_temp_sensor() {
        return max_temp_sensor;
    }
    public int getMin_temp() {
        return min_temp;
    }
    public int getMax_temp() {
        return max_temp;
    }

    public int getMin_ph() {
        return min_ph;
    }
    public int getMax_ph() {
        return max_ph;
    }


    public DeviceInfo clone() throws CloneNotSupportedException {
        return (DeviceInfo)super.clone();
    }

    /**
     * Compares the type string with the toString of each known ProtocolHelper type. All three
     * known types give 8, and any other string gives -1.
     */
    public int GetMaxCanal()
    {
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08W.toString()))
        {
            return 8;
        }
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08WP.toString()))
        {
            return 8;
        }
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString()))
        {
            return 8;
        }
        return -1;
    }

    /**
     * Uses the same comparisons as GetMaxCanal: the two CH08 types give 0 PWM channels,
     * AQ_V2_ESP32 gives 12, and an unknown type gives -1.
     */
    public int GetMaxPWMCanal()
    {
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08W.toString()))
        {
            return 0;
        }
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08WP.toString()))
        {
            return 0;
        }
        if (this.version.equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString()))
        {
            return 12;
        }
        return -1;
    }

    /**
     * Zero stands for a value the JSON left out, since absent int fields stay 0, so a reported 0
     * for min_temp or max_temp also fails. An unknown type fails through GetMaxCanal returning -1.
     */
    public boolean IsValidate()
    {
        return this.version.length()!=0 &&
                this.max_timer!=0 &&
                this.max_temp_sensor!=0 &&
                this.min_temp!=0 &&
                this.max_temp!=0 &&
                this.GetMaxCanal()!=-1;
    }

    /**
     * True only for 1, so 0, 2 or an absent field all read as false, as in the other flag getters.
     */
    public boolean isUpdate()
    {
        return this.update==1;
    }
    public boolean isWifi()
    {
        return this.wifi==1;
    }
    public boolean isNTP()
    {
        return this.ntp_enable==1;
    }

    public boolean isSound()
    {
        return this.sound==1;
    }

    public boolean isDebug()
    {
        return this.debug==1;
    }

    public String getTime()
    {
        return this.time;
    }

    public String getFirm()
    {
        return this.firm;
    }
}
