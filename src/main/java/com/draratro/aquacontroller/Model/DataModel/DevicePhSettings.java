/*
 * Carries one pH setting as three Integers, index, point and value, filled through setters and
 * serialised under the same key names. Boxed Integers let IsValidate tell an unset field apart
 * from 0.
 */
package com.draratro.aquacontroller.Model.DataModel;

import com.google.gson.annotations.SerializedName;

public class DevicePhSettings implements Cloneable, IValidateData
{
    public DevicePhSettings(){

    }

    @SerializedName("ph_index")
    private Integer ph_index;
    @SerializedName("ph_point")
    private Integer ph_point;
    @SerializedName("ph_value")
    private Integer ph_value;

    public DevicePhSettings clone() throws CloneNotSupportedException {
        return (DevicePhSettings)super.clone();
    }


    @Override
    public boolean IsValidate() {
        // All three must be set. A value of 0 counts as set, unlike the int checks in DeviceInfo.
        return ph_index != null && ph_point != null && ph_value != null;
    }

    public void setPh_index(Integer ph_index) {
        this.ph_index = ph_index;
    }

    public void setPh_point(Integer ph_point) {
        this.ph_point = ph_point;
    }

    public void setPh_value(Integer ph_value) {
        this.ph_value = ph_value;
    }

    public Integer getPh_index() {
        return ph_index;
    }

    public Integer getPh_point() {
        return ph_point;
    }

    public Integer getPh_value() {
        return ph_value;
    }
}
