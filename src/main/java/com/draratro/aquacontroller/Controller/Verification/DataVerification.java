/*
 * Checks device responses against limits from the device's own info record: timer, channel and
 * temperature sensor counts, plus the temperature range. The constructor keeps that record only if
 * its limits are positive, its version is non-empty and its channel count is not -1; otherwise
 * every later VerificationTaskResponse call throws. VerificationTaskResponse first requires a
 * non-empty status and message, then picks a type-specific check from the class it is given. Each
 * check walks integer lists, requiring an exact length and every element within an inclusive
 * range.
 */
package com.draratro.aquacontroller.Controller.Verification;

import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.TaskResponse.TaskResponse;

import java.util.ArrayList;

public class DataVerification {

    /**
     * Limits used by every list check; stays null when the constructor's argument fails
     * validation.
     */
    private DeviceInfo data;

    public DataVerification(DeviceInfo data){

        if(VerificationDeviceInfo(data)){
            this.data = data;
        }


    }

    /**
     * Dispatches on msg with isAssignableFrom, so a branch matches when msg is the listed type or
     * one of its supertypes, and the first matching branch wins. A class matching none of them
     * passes as long as status and message are present. Each cast assumes the response really has
     * that type.
     */
    public <T extends Cloneable> boolean VerificationTaskResponse(Class<T> msg, TaskResponse<T> data) throws ExceptionInInitializerError {

        if (this.data == null) throw new ExceptionInInitializerError("Not Initialized");

        boolean result = TaskResponseVerification(data);
        if (!result) return false;

        if(msg.isAssignableFrom(DeviceInfo.class)) {
            result = VerificationDeviceInfo((DeviceInfo)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceCanalState.class)){
            result = VerificationDeviceChanalState((DeviceCanalState)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceTimer.class)){
            result = VerificationDeviceTimer((DeviceTimer)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceHoursTimer.class)){
            result = VerificationDeviceHoursTimer((DeviceHoursTimer)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceSecondsTimer.class)){
            result = VerificationDeviceSecondsTimer((DeviceSecondsTimer)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceTempState.class)){
            result = VerificationDeviceTempState((DeviceTempState)data.getResponse());
        }else if(msg.isAssignableFrom(DeviceTempSensors.class)){
            result = VerificationDeviceTempSensors((DeviceTempSensors)data.getResponse());
        }

        return result;
    }


    private boolean VerificationDeviceInfo(DeviceInfo data){

        // All limits must be strictly positive, so a min_temp of 0 fails, and an empty version
        // string fails.
        return ( (data.getMax_temp() > 0) &&
                (data.getMin_temp() > 0) && (data.getMax_timer()>0) &&
                (data.getMax_temp_sensor() > 0) &&
                (data.getVersion().length()>0) &&
                (data.GetMaxCanal()!= -1) );
    }

    private boolean VerificationDeviceChanalState(DeviceCanalState data){

        // Both lists need one entry per channel; states must be 1 or 2, and per-channel timer
        // values 1 to 3.
        if (!StateChanalVerification(data.getCanal())) return false;

        return StateSetChanalVerification(data.getCanal_timer());

    }

    private boolean VerificationDeviceTimer (DeviceTimer data){
        if (!HourVerification(data.getDaily_timer_hour_start())) return false;
        if (!HourVerification(data.getDaily_timer_hour_end())) return false;
        if (!MinVerification(data.getDaily_timer_min_start())) return false;
        if (!MinVerification(data.getDaily_timer_min_end())) return false;
        if (!StateTimerVerification(data.getDaily_timer_state())) return false;
        if (!ChanalVerification(data.getDaily_timer_canal())) return false;

        return true;
    }

    /**
     * Only the minute, state and channel lists are checked for this timer type.
     */
    private boolean VerificationDeviceHoursTimer (DeviceHoursTimer data){
        if (!MinVerification(data.getHours_timer_min_start())) return false;
        if (!MinVerification(data.getHours_timer_min_stop())) return false;
        if (!StateTimerVerification(data.getHours_timer_state())) return false;
        if (!ChanalVerification(data.getHours_timer_canal())) return false;

        return true;
    }

    private boolean VerificationDeviceSecondsTimer (DeviceSecondsTimer data){
        if (!HourVerification(data.getSecond_timer_hour_start())) return false;
        if (!MinVerification(data.getSecond_timer_min_start())) return false;
        if (!SecVerification(data.getSecond_timer_duration())) return false;
        if (!StateTimerVerification(data.getSecond_timer_state())) return false;
        if (!ChanalVerification(data.getSecond_timer_canal())) return false;

        return true;
    }

    /**
     * Start and end lists go through TempVerification, so their length must equal the sensor
     * count, not the timer count, and values must lie within the device's temperature range.
     */
    private boolean VerificationDeviceTempState(DeviceTempState data){
        if (!TempVerification(data.getTemp_timer_min_start())) return false;
        if (!TempVerification(data.getTemp_timer_max_end())) return false;
        if (!StateTimerVerification(data.getTemp_timer_state())) return false;
        if (!ChanalVerification(data.getTemp_timer_chanal())) return false;
        return true;
    }

    private boolean VerificationDeviceTempSensors(DeviceTempSensors data){
        return TempVerification(data.getSensors());
    }


    /**
     * Hour lists need exactly max_timer entries, each 0 to 23: with max_timer 3, [8, 20, 0]
     * passes, [8, 24, 0] fails on 24 and [8, 20] fails on length. Because the constructor requires
     * max_timer above 0, an empty list always fails.
     */
    private boolean HourVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_timer()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<0) || (data.get(i)>23)) return false;
        }

        return true;
    }

    private boolean MinVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_timer()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<0) || (data.get(i)>59)) return false;
        }

        return true;
    }

    /**
     * Durations are accepted from 0 to 999 inclusive.
     */
    private boolean SecVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_timer()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<0) || (data.get(i)>999)) return false;
        }

        return true;
    }

    /**
     * GetMaxCanal only has to differ from -1, so a device reporting 0 channels accepts empty
     * channel lists.
     */
    private boolean StateSetChanalVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.GetMaxCanal()) return false;

        for (int i=0;i<data.size();i++){
                if ((data.get(i)<1) || (data.get(i)>3)) return false;
        }

        return true;
    }

    private boolean StateChanalVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.GetMaxCanal()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<1) || (data.get(i)>2)) return false;
        }

        return true;
    }

    /**
     * Timer states may only be 0 or 1.
     */
    private boolean StateTimerVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_timer()) return false;

        for (int i=0;i<data.size();i++){
                if ((data.get(i)<0) || (data.get(i)>1)) return false;
        }

        return true;
    }

    /**
     * One reading per sensor, each within min_temp..max_temp inclusive: with limits 1000 and 3500,
     * 3500 passes and 3501 fails.
     */
    private boolean TempVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_temp_sensor()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<this.data.getMin_temp()) || (data.get(i)>this.data.getMax_temp())) return false;
        }

        return true;
    }

    /**
     * Channel numbers run from 0 to GetMaxCanal inclusive, so with 4 channels both 0 and 4 pass
     * and 5 fails.
     */
    private boolean ChanalVerification(ArrayList<Integer> data){

        if (data.size()!=this.data.getMax_timer()) return false;

        for (int i=0;i<data.size();i++){
            if ((data.get(i)<0) || (data.get(i)>this.data.GetMaxCanal())) return false;
        }

        return true;
    }

    /**
     * Both status and message must be non-null and non-empty; their contents are not otherwise
     * inspected.
     */
    private boolean TaskResponseVerification(TaskResponse data){

        return (
                (data.getStatus() !=null) && (data.getStatus().length()>0)
                && (data.getMessage() != null) && (data.getMessage().length()>0)
        );

    }

}
