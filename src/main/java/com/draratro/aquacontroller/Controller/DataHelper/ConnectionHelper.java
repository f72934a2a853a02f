/*
 * Checks on a background thread whether the device address answers a ping, and passes the outcome
 * to a listener on the thread that built the helper. getConnectedDevices starts a new
 * ConnectedDevices thread. That thread resolves UdpHelper.ADDRESS, pings it, stores a TaskResult
 * in the helper's shared result field and posts a runnable through myHandler. The runnable wraps
 * getResult() in an EventObject for the listener.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import android.os.Handler;

import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.EventObject;

public class ConnectionHelper {

    /**
     * Every ConnectedDevices thread writes this field, and each posted event reads it, so
     * overlapping checks share one value.
     */
    private ProtocolHelper.TaskResult result;

    public ConnectionHelper()
    {
        result = ProtocolHelper.TaskResult.RESULT_SUCCESS;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs ConnectionHelper,
     * and listener events run there.
     */
    final Handler myHandler = new Handler();

    public void getConnectedDevices(final IRequestListener listner) {
        ConnectedDevices connectedDevices = new ConnectedDevices(listner);
        connectedDevices.start();
    }

    private class ConnectedDevices extends Thread {

        IRequestListener listner;

        public ConnectedDevices(IRequestListener listner){
            this.listner = listner;
        }

        private Runnable ActionEventListener = new Runnable() {
            @Override
            public void run() {
                if (listner != null)
                    listner.onEvent(new EventObject(getResult()));
            }
        };

        @Override
        public void run() {
            super.run();

            try {
                InetAddress inet = InetAddress.getByName(UdpHelper.ADDRESS);

                NetworkInterface netInf =  NetworkInterface.getByInetAddress(inet);
                // Uses a TTL of 200 hops and a 1000 ms timeout; a null interface from
                // getByInetAddress lets the ping go out on any interface.
                boolean isAvalible = inet.isReachable(netInf,200,1000);
                if (isAvalible) {
                    result = ProtocolHelper.TaskResult.RESULT_SUCCESS;
                    myHandler.post(ActionEventListener);
                    return;
                }

            }
            catch (UnknownHostException e) {
                result = ProtocolHelper.TaskResult.RESULT_ERROR_UNKNOWN_HOST_EXCEPTION;
                myHandler.post(ActionEventListener);
                e.printStackTrace();
                return;
            }
            catch (IOException e) {
                result = ProtocolHelper.TaskResult.RESULT_ERROR_IO_EXCEPTION;
                myHandler.post(ActionEventListener);
                e.printStackTrace();
                return;
            }

            // Reached only when the ping returned false without throwing.
            result = ProtocolHelper.TaskResult.RESULT_ERROR_NOT_RESPONSE;
            myHandler.post(ActionEventListener);
        }

        public ProtocolHelper.TaskResult getResult() {
            // In test mode the listener always sees success, whatever the ping stored.
            if (UdpHelper.IS_TEST)
                return ProtocolHelper.TaskResult.RESULT_SUCCESS;

            return result;
        }
    }





}
