/*
 * Builds the JSON text for a GET request, holding only the protocol status and the command looked
 * up for the request type.
 */
package com.draratro.aquacontroller.Model.TaskRequest;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;

public class TaskGetRequest extends TaskRequest {
    private static final ProtocolHelper.PROTOCOL protocol = ProtocolHelper.PROTOCOL.GET;

    public TaskGetRequest(ProtocolHelper.REQUEST_TYPE request_type, Object jsonObject) {
        super(request_type, jsonObject, protocol);
    }

    @Override
    public void InitializedRequest() {
        request = "{" +
                "\"status\":\"" + ProtocolHelper.ProtocolList.get(protocol) + "\"," +
                "\"message\":\"";

        // The closing quote and brace come after the command, giving
        // {"status":"<protocol>","message":"<command>"}.
        request += ProtocolHelper.CommandList.get(request_type);
        request += "\"}";
    }
}
