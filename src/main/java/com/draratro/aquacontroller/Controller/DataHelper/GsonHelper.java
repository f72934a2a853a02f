/*
 * Turns a JSON message from the device into a typed TaskResponse. JSONtoObject first parses the
 * text into a tree only to read the field named UdpHelper.REQUEST_DEVICE_FIELD_NAME. It compares
 * that value with the ProtocolHelper request constants to pick the payload model, then lets Gson
 * decode the original string again as TaskResponse of that model. The decoded response comes back
 * wrapped with the matched constant, so callers can tell which model the payload holds before
 * using it. Any failure along the way yields null instead of an exception.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceMessage;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DevicePhSettings;
import com.draratro.aquacontroller.Model.DataModel.DevicePhTimers;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempStats;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;
import com.draratro.aquacontroller.Model.TaskResponse.TaskResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonHelper {

    /**
     * Pairs a decoded response with the constant that selected its model; both are final and set
     * only by the constructor.
     */
    public static class ResultTaskResponse<T extends Cloneable>{

        public ResultTaskResponse(TaskResponse<T> result, String typeMessage){
            this.result = result;
            this.typeMessage = typeMessage;
        }

        private final TaskResponse<T> result;
        private final String typeMessage;

        public TaskResponse<T> GetResult(){
            return result;
        }

        public String GetTypeMessage(){
            return typeMessage;
        }
    }

    /**
     * T is chosen by the caller and is not checked against the decoded model, so a caller must
     * pick T to match GetTypeMessage. A wrong T surfaces only later, as a ClassCastException when
     * the payload is used.
     */
    public static <T extends Cloneable> ResultTaskResponse<T> JSONtoObject(String json)
    {
        TaskResponse result = null;
        try {

            // parse throws for malformed text, and getAsJsonObject throws IllegalStateException
            // when the root is not an object; both land in the catch below.
            JsonParser parser = new JsonParser();

            JsonObject jObject = parser.parse(json).getAsJsonObject();
            if (jObject == null)
                return null;

            Type listType = null;
            String typeMessage = null;

            // A missing field makes get return null and getAsString throw, so such a message also
            // ends in the catch and yields null.
            String device = jObject.get(UdpHelper.REQUEST_DEVICE_FIELD_NAME).getAsString();

           // Matching is exact and case-sensitive, and each branch pairs one constant with one
           // model. For example, a field equal to REQUEST_DEVICE_PH is decoded as
           // TaskResponse<DevicePh> and reported with type REQUEST_DEVICE_PH. A new message type
           // needs its own branch here.
           if (device.equals(ProtocolHelper.REQUEST_DEVICE_INFO))
            {
                // The anonymous TypeToken subclass keeps the full generic type at runtime despite
                // erasure, so Gson builds the payload as DeviceInfo rather than as a generic map.
                listType =  new TypeToken <TaskResponse <DeviceInfo>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_INFO;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_CANAL_SETTINGS))
            {
                listType =  new TypeToken <TaskResponse <DeviceCanalState>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_CANAL_SETTINGS;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_DAILY_TIMER_SATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceTimer>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_DAILY_TIMER_SATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_HOURS_TIMER_SATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceHoursTimer>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_HOURS_TIMER_SATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_SECOND_TIMER_SATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceSecondsTimer>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_SECOND_TIMER_SATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_TEMP_STATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceTempState>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_TEMP_STATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_TEMP_SENSOR))
            {
                listType =  new TypeToken <TaskResponse <DeviceTempSensors>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_TEMP_SENSOR;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_PH))
            {
                listType =  new TypeToken <TaskResponse <DevicePh>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_PH;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_PH_TIMER))
            {
                listType =  new TypeToken <TaskResponse <DevicePhTimers>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_PH_TIMER;
            }
           else if (device.equals(ProtocolHelper.REQUEST_DEVICE_TEMP_STATS))
            {
                listType =  new TypeToken <TaskResponse <DeviceTempStats>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_TEMP_STATS;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_LOG_INFO))
            {
                listType =  new TypeToken <TaskResponse <DeviceMessage>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_LOG_INFO;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_PWM_TIMER_STATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceTimerPWM>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_PWM_TIMER_STATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_PWM_CANAL_STATE))
            {
                listType =  new TypeToken <TaskResponse <DeviceCanalStatePWM>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_PWM_CANAL_STATE;
            }
            else if (device.equals(ProtocolHelper.REQUEST_DEVICE_PH_SETTINGS))
            {
                listType =  new TypeToken <TaskResponse <DevicePhSettings>> () {}.getType();
                typeMessage = ProtocolHelper.REQUEST_DEVICE_PH_SETTINGS;
            }

            // When no branch matched, listType is still null and Gson rejects the null type, so
            // unknown messages also end in the catch.
            result =  new Gson().fromJson(json, listType);

            // The cast is unchecked; typeMessage always equals the constant whose branch chose
            // listType.
            return new ResultTaskResponse<T>((TaskResponse<T>)result, typeMessage);

        } catch (Exception ex) {
            // malformed or unknown message
        }

        // Reached only after an exception, so callers must handle null for malformed or
        // unrecognised messages.
        return null;
    }

}
