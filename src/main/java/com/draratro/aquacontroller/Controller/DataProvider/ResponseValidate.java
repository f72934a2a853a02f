/*
 * Decides whether a parsed response is acceptable for its request type. Data requests are judged
 * by the payload's own IsValidate, and the NTP update is judged by its status text.
 */
package com.draratro.aquacontroller.Controller.DataProvider;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Model.DataModel.IValidateData;
import com.draratro.aquacontroller.Model.TaskResponse.TaskResponse;

public class ResponseValidate {
    
    public <T extends Cloneable> boolean ValidateResult(TaskResponse<T> taskResponse, ProtocolHelper.REQUEST_TYPE requestType) {
        boolean res = false;
        switch (requestType) {
            case REQUEST_DEVICE_INFO:
            case REQUEST_DEVICE_LOG_INFO:
            case REQUEST_DEVICE_SETTINGS:
            case REQUEST_DEVICE_CANAL_STATE:
            case REQUEST_DEVICE_TEMP_SENSOR:
            case REQUEST_DEVICE_TEMP_STATS:
            case REQUEST_DEVICE_TEMP_STATE:
            case REQUEST_DEVICE_HOURS_TIMER_SATE:
            case REQUEST_DEVICE_DAILY_TIMER_SATE:
            case REQUEST_DEVICE_SECOND_TIMER_SATE:
            case REQUEST_DEVICE_PH_TIMER:
            case REQUEST_DEVICE_PH_SETTINGS:
            case REQUEST_DEVICE_PH:
            case REQUEST_DEVICE_PWM_TIMER_STATE:
            case REQUEST_DEVICE_PWM_CANAL_STATE:
                // The payload must implement IValidateData, or this cast throws
                // ClassCastException.
                res = ((IValidateData) taskResponse.getResponse()).IsValidate();
                if(!res) DebugLogger.e("ValidateResult.class", "Data validate error: " + requestType + " " + requestType);
                break;
            case REQUEST_DEVICE_NTP_UPDATE:
                // Passes when the status contains RESPONSE_SUCCESS anywhere, not only when it is
                // the whole text.
                res = taskResponse.getStatus().contains(UdpHelper.RESPONSE_SUCCESS);
                break;
        }
        // Request types absent from the switch keep the initial false.
        return res;
    }
}
