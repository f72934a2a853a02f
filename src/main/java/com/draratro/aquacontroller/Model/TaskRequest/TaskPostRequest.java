/*
 * Builds the JSON text for a POST request: protocol status, the command for the request type, and
 * the payload object serialized by Gson as the data field.
 */
package com.draratro.aquacontroller.Model.TaskRequest;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.google.gson.Gson;

public class TaskPostRequest extends TaskRequest {

    private static final ProtocolHelper.PROTOCOL protocol = ProtocolHelper.PROTOCOL.POST;

    public TaskPostRequest(ProtocolHelper.REQUEST_TYPE request_type,Object jsonObject) {
        super(request_type, jsonObject, protocol);
    }

    @Override
    public void InitializedRequest()
    {
        request = "{" +
                "\"status\":\"" + ProtocolHelper.ProtocolList.get(protocol) + "\"," +
                "\"message\":\"";
        request += ProtocolHelper.CommandList.get(request_type);

        String data;

        try {
            // The leading quote closes the message string; the Gson output goes in unquoted, as a
            // JSON value.
            data = "\",\"data\": " + new Gson().toJson(jsonObject) + "}";
        } catch (Exception ex)
        {
            DebugLogger.e(getClass().getName(), ex.getStackTrace().toString());
            // If serialization fails, data falls back to an empty object.
            data = "\",\"data\": {}}";
        }

        request += data;
    }
}
