/*
 * Holds device switches exchanged as JSON integers: getters read 1 as true and anything else as
 * false, and setters write 1 or 0 back. Since every field is a primitive, the shallow clone is a
 * full copy, and IsValidate accepts any content.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

public class DeviceSettings implements Cloneable, IValidateData
{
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


    public boolean isUpdate()
    {
        return this.update==1;
    }
    public boolean isWifi()
    {
        return this.wifi==1;
    }

    public boolean isSound()
    {
        return this.sound==1;
    }

    public boolean isDebug()
    {
        return this.debug==1;
    }

    public boolean isNtp_enable() {
        return ntp_enable==1;
    }

    /**
     * Setters exist for update, ntp, sound and debug. wifi can be read but keeps whatever value
     * was parsed.
     */
    public void setUpdate(boolean update)
    {
        this.update = update?1:0;
    }
    public void setNtp_enable(boolean ntp_enable)
    {
        this.ntp_enable = ntp_enable?1:0;
    }
    public void setSound(boolean sound)
    {
        this.sound = sound?1:0;
    }
    public void setDebug(boolean debug)
    {
        this.debug = debug?1:0;
    }

    public DeviceSettings clone() throws CloneNotSupportedException {
        return (DeviceSettings)super.clone();
    }

    public boolean IsValidate()
    {
        return true;
    }

}
