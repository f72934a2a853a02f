/*
 * Lets a request sender skip the network in test mode: when UdpHelper.IS_TEST is set, any listener
 * is told RESULT_SUCCESS at once and true tells the caller not to send.
 */
package com.draratro.aquacontroller.Controller.DataTest;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;

import java.util.EventObject;

/**
 * In test mode (UdpHelper.IS_TEST) requests are answered here with success and not sent.
 */
public class RequestTestHelper {

    public static boolean IsTestRequest(ProtocolHelper.REQUEST_TYPE requestType, IRequestListener listener) {
        if (!UdpHelper.IS_TEST)
            return false;
        // A null listener is allowed; the request still counts as handled.
        if (listener != null)
            listener.onEvent(new EventObject(ProtocolHelper.TaskResult.RESULT_SUCCESS));
        return true;
    }
}
