/*
 * Holds one request to the controller and turns its JSON reply into a typed response. The
 * constructor stores the request type and payload, then calls the subclass's InitializedRequest,
 * so the request text is ready as soon as the object exists and GetJSONRequest can be read right
 * away. When the reply arrives, TaskRequestComplete passes it to GetTaskResponse, which picks the
 * payload class from the request type, parses the reply with Gson and returns it only if
 * ResponseValidate accepts it; every failure path returns null.
 */
package com.draratro.aquacontroller.Model.TaskRequest;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataProvider.ResponseValidate;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;
import com.draratro.aquacontroller.Model.DataModel.DeviceEpochTime;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceMessage;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DevicePhSettings;
import com.draratro.aquacontroller.Model.DataModel.DevicePhTimers;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceSettings;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempStats;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;
import com.draratro.aquacontroller.Model.TaskResponse.TaskResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class TaskRequest implements ITaskRequest {
    /**
     * Built by the subclass's InitializedRequest during construction and returned by
     * GetJSONRequest.
     */
    protected String request = "";
    protected ProtocolHelper.REQUEST_TYPE request_type;
    protected Object jsonObject;

    private ProtocolHelper.PROTOCOL protocol = ProtocolHelper.PROTOCOL.UNDEFINED;

    /**
     * Set by GetTaskResponse to the payload class chosen for the request type, or null for an
     * unmatched type.
     */
    Class<? extends Object> type = null;

    protected TaskRequest(ProtocolHelper.REQUEST_TYPE request_type, Object jsonObject, ProtocolHelper.PROTOCOL protocol)
    {
        this.request_type = request_type;
        this.jsonObject = jsonObject;
        this.protocol = protocol;
        // Called last so request_type and jsonObject are already set; it runs before any instance
        // field initializers of the subclass, so an override may only use fields of this class and
        // static ones, as the shown subclasses do.
        InitializedRequest();
    }

    public ProtocolHelper.REQUEST_TYPE GetRequestType()
    {
        return this.request_type;
    }

    public String GetJSONRequest() { return this.request; }

    /**
     * Returns null when the reply is null or parsing throws; otherwise whatever GetTaskResponse
     * gives, which is itself null when the reply fails validation.
     */
    public TaskResponse<Cloneable> TaskRequestComplete(String result)
    {
        if(result != null) {
            try {
                return GetTaskResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * T is inferred from the caller, while the real payload class comes from the TypeToken chosen
     * below, so the returned generic type is an unchecked assumption.
     */
    private<T extends Cloneable> TaskResponse<T> GetTaskResponse(String result) throws Exception
    {
        final Type typeResult;

        // Each case pairs a payload model class with the matching TaskResponse type; for example
        // REQUEST_DEVICE_PH parses the reply as TaskResponse<DevicePh>. A new request type needs
        // its own case here.
        switch (this.request_type)
        {
            case REQUEST_DEVICE_INFO:
                type = DeviceInfo.class;
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // the inner payload class instead of a generic map.
                typeResult =  new TypeToken<TaskResponse<DeviceInfo>>(){}.getType();
                break;
            case REQUEST_DEVICE_CANAL_STATE:
                type = DeviceCanalState.class;
                typeResult =  new TypeToken<TaskResponse<DeviceCanalState>>(){}.getType();
                break;
            case REQUEST_DEVICE_TEMP_SENSOR:
                type = DeviceTempSensors.class;
                typeResult =  new TypeToken<TaskResponse<DeviceTempSensors>>(){}.getType();
                break;
            case REQUEST_DEVICE_PWM_CANAL_STATE:
                type = DeviceCanalStatePWM.class;
                typeResult =  new TypeToken<TaskResponse<DeviceCanalStatePWM>>(){}.getType();
                break;
            case REQUEST_DEVICE_TEMP_STATE:
                type = DeviceTempState.class;
                typeResult =  new TypeToken<TaskResponse<DeviceTempState>>(){}.getType();
                break;
            case REQUEST_DEVICE_DAILY_TIMER_SATE:
                type = DeviceTimer.class;
                typeResult =  new TypeToken<TaskResponse<DeviceTimer>>(){}.getType();
                break;
            case REQUEST_DEVICE_HOURS_TIMER_SATE:
                type = DeviceHoursTimer.class;
                typeResult =  new TypeToken<TaskResponse<DeviceHoursTimer>>(){}.getType();
                break;
            case REQUEST_DEVICE_SECOND_TIMER_SATE:
                type = DeviceSecondsTimer.class;
                typeResult =  new TypeToken<TaskResponse<DeviceSecondsTimer>>(){}.getType();
                break;
            case REQUEST_DEVICE_NTP_UPDATE:
                type = DeviceEpochTime.class;
                typeResult =  new TypeToken<TaskResponse<DeviceEpochTime>>(){}.getType();
                break;
            case REQUEST_DEVICE_PH:
                type = DevicePh.class;
                typeResult =  new TypeToken<TaskResponse<DevicePh>>(){}.getType();
                break;
            case REQUEST_DEVICE_PH_TIMER:
                type = DevicePhTimers.class;
                typeResult =  new TypeToken<TaskResponse<DevicePhTimers>>(){}.getType();
                break;
            case REQUEST_DEVICE_PH_SETTINGS:
                type = DevicePhSettings.class;
                typeResult =  new TypeToken<TaskResponse<DevicePhSettings>>(){}.getType();
                break;
            case REQUEST_DEVICE_TEMP_STATS:
                type = DeviceTempStats.class;
                typeResult =  new TypeToken<TaskResponse<DeviceTempStats>>(){}.getType();
                break;
            case REQUEST_DEVICE_LOG_INFO:
                type = DeviceMessage.class;
                typeResult =  new TypeToken<TaskResponse<DeviceMessage>>(){}.getType();
                break;
            case REQUEST_DEVICE_SETTINGS:
                type = DeviceSettings.class;
                typeResult =  new TypeToken<TaskResponse<DeviceSettings>>(){}.getType();
                break;
            case REQUEST_DEVICE_PWM_TIMER_STATE:
                type = DeviceTimerPWM.class;
                typeResult =  new TypeToken<TaskResponse<DeviceTimerPWM>>(){}.getType();
                break;
            // Request types without a case leave no payload class, and parsing then proceeds with
            // a null Type.
            default:
                type = null;
                typeResult =  null;
                break;
        }

        final TaskResponse<T> taskResponse;
        boolean validation = true;
        try{
            // Parsing and validation share one try, so an exception from either is logged and
            // turns into null.
            taskResponse = new Gson().fromJson(result, typeResult);
            validation = new ResponseValidate().ValidateResult(taskResponse, this.request_type);
        } catch (Exception ex)
        {
            DebugLogger.e(ex.getClass().getName(), ex.getMessage());
            return null;
        }

        // A parsed response that fails validation is dropped rather than returned.
        if(validation)
            return taskResponse;
        else
            return null;
    }
}
