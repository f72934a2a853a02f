/*
 * Builds the JSON text for an INFO request, which adds a log field after the protocol status and
 * command.
 */
package com.draratro.aquacontroller.Model.TaskRequest;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;

public class TaskInfoRequest extends TaskRequest{

    private static final ProtocolHelper.PROTOCOL protocol = ProtocolHelper.PROTOCOL.INFO;

    public TaskInfoRequest(ProtocolHelper.REQUEST_TYPE request_type, String jsonObject) {
        super(request_type, jsonObject, protocol);
    }

    @Override
    public void InitializedRequest() {
        request = "{" +
                "\"status\":\"" + ProtocolHelper.ProtocolList.get(protocol) + "\"," +
                "\"message\":\"";

        request += ProtocolHelper.CommandList.get(request_type);
        // The given string goes between quotes as it is, so the result reads
        // {"status":"<protocol>","message":"<command>","log":"<text>"}.
        request += "\",\"log\":\"" + jsonObject.toString() + "\"}";
    }
}
