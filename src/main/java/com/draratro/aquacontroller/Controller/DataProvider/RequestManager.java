/*
 * Sends one JSON request at a time over UDP to UdpHelper.ADDRESS and reports the outcome on the
 * main thread. SendRequest starts a UdpClientGetThread only while threadRequest is null. That
 * thread sends one datagram, waits for one reply, and posts ActionEventListener to the main
 * looper. The runnable parses the reply, posts the payload as a sticky EventBus event, calls the
 * stored listener with a TaskResult, and then clears threadRequest.
 */
package com.draratro.aquacontroller.Controller.DataProvider;

import android.os.Handler;
import android.os.Looper;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper.REQUEST_TYPE;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper.TaskResult;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataTest.RequestTestHelper;
import com.draratro.aquacontroller.Model.TaskRequest.TaskGetRequest;
import com.draratro.aquacontroller.Model.TaskRequest.TaskPostRequest;
import com.draratro.aquacontroller.Model.TaskRequest.TaskRequest;
import com.draratro.aquacontroller.Model.TaskResponse.TaskResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.EventObject;

import org.greenrobot.eventbus.EventBus;

public class RequestManager {

    /**
     * In-flight guard, set in SendRequest and cleared only in the finally block of
     * ActionEventListener on the main thread.
     */
    private UdpClientGetThread threadRequest = null;
    /**
     * GET and POST share this one listener, and the runnable reads it when it runs, so the
     * listener stored last gets the result.
     */
    private IRequestListener listener;

    public void SendGETRequest(REQUEST_TYPE requestType, IRequestListener listener) {

        // The listener is stored before the test check, so even a test request replaces it. If
        // IsTestRequest returns true, nothing is sent.
        this.listener = listener;
        if (RequestTestHelper.IsTestRequest(requestType, listener)) return;

        SendRequest(new TaskGetRequest(requestType, null));
    }

    public void SendPOSTRequest(REQUEST_TYPE requestType, Object postData, IRequestListener listener){

        // A POST made while a request is in flight is dropped, and keeps the earlier listener.
        if (this.threadRequest != null) return;
        this.listener = listener;

        SendRequest(new TaskPostRequest(requestType, postData));
    }


    /**
     * Starts a worker only when none is in flight; otherwise the given request is discarded and
     * the listener is not told.
     */
    private void SendRequest(TaskRequest taskRequest) {

        if (this.threadRequest == null) {
            this.threadRequest = new UdpClientGetThread(taskRequest);
            this.threadRequest.start();
        }
    }

    private class UdpClientGetThread extends Thread {

        private boolean running = true;
        /**
         * Bound to the main looper, so the listener and the EventBus post run on the UI thread
         * rather than on this worker.
         */
        final Handler myHandler = new Handler(Looper.getMainLooper());
        private DatagramSocket socket;
        private InetAddress address;
        private TaskRequest taskRequest;
        private TaskResult result = TaskResult.RESULT_SUCCESS;
        private String json = "";

        public UdpClientGetThread(TaskRequest taskRequest) {
            this.taskRequest = taskRequest;
        }

        public boolean isRunning() {
            return running;
        }

        public void run() {

            running = true;
            try {

                // If the socket cannot be opened, a SocketException is thrown and socket stays
                // null, which the finally block checks for.
                socket = new DatagramSocket();
                address = InetAddress.getByName(UdpHelper.ADDRESS);
                // The outgoing and incoming packets share this buffer, so the reply overwrites the
                // request bytes; longer replies are truncated.
                byte[] buf = new byte[UdpHelper.MAX_UDP_DATAGRAM_LEN];
                DebugLogger.d("UDP Request", taskRequest.GetJSONRequest());
                DebugLogger.CustomEvent("Request_" + this.taskRequest.GetRequestType().toString(), this.taskRequest.GetJSONRequest());
                DatagramPacket packet = UdpHelper.stringToPacket(taskRequest.GetJSONRequest(),
                        new DatagramPacket(buf, UdpHelper.MAX_UDP_DATAGRAM_LEN, address, UdpHelper.PORT));

                socket.send(packet);
                // The timeout is set before receive, so the wait is capped at MAX_UDP_TIMEOUT
                // milliseconds and then ends in the SocketTimeoutException catch.
                socket.setSoTimeout(UdpHelper.MAX_UDP_TIMEOUT);
                DatagramPacket recivePacket = new DatagramPacket(buf, UdpHelper.MAX_UDP_DATAGRAM_LEN);
                try {
                    // Only the first datagram is read; any later reply is lost when the socket
                    // closes in finally.
                    socket.receive(recivePacket);
                    // A reply from any other host is logged and reported as no response.
                    if (recivePacket.getAddress().getHostAddress().equals(UdpHelper.ADDRESS)) {
                        String debugJSON = UdpHelper.stringFromPacket(recivePacket);
                        DebugLogger.d("UDP Response", debugJSON);
                        DebugLogger.CustomEvent("Response_" + this.taskRequest.GetRequestType().toString(), debugJSON);
                        json = debugJSON;
                        // A reply that contains RESPONSE_ERROR anywhere counts as not responded,
                        // yet json still keeps its text for getLastMessage.
                        if (!debugJSON.contains(UdpHelper.RESPONSE_ERROR)) {
                            result = TaskResult.RESULT_SUCCESS;
                        } else {
                            result = TaskResult.RESULT_ERROR_NOT_RESPONSE;
                        }
                        myHandler.post(ActionEventListener);
                    } else {
                        DebugLogger.e("UDP Response", UdpHelper.stringFromPacket(recivePacket));
                        result = TaskResult.RESULT_ERROR_NOT_RESPONSE;
                        myHandler.post(ActionEventListener);
                    }

                } catch (SocketTimeoutException e) {
                    result = TaskResult.RESULT_ERROR_SOCKET_TIMEOUT_EXCEPTION;
                    myHandler.post(ActionEventListener);
                }
            } catch (SocketException e) {
                // SocketException and UnknownHostException both extend IOException, so these
                // catches must stay ahead of the IOException catch to compile.
                result = TaskResult.RESULT_ERROR_SOCKET_EXCEPTION;
                e.printStackTrace();
                DebugLogger.e(e.getMessage());
                DebugLogger.e(e.getStackTrace().toString());
                myHandler.post(ActionEventListener);
            } catch (UnknownHostException e) {
                result = TaskResult.RESULT_ERROR_UNKNOWN_HOST_EXCEPTION;
                myHandler.post(ActionEventListener);
                e.printStackTrace();
                DebugLogger.e(e.getMessage());
                DebugLogger.e(e.getStackTrace().toString());
            } catch (IOException e) {
                result = TaskResult.RESULT_ERROR_IO_EXCEPTION;
                myHandler.post(ActionEventListener);
                e.printStackTrace();
                DebugLogger.e(e.getMessage());
                DebugLogger.e(e.getStackTrace().toString());
            } finally {
                if (socket != null) {
                    socket.close();
                }
                running = false;
            }
        }

        public String getLastMessage() {
            return json;
        }

        public TaskResult getResult() {
            return result;
        }

        /**
         * Only a success result is parsed by TaskRequestComplete. A null parse is reported as
         * RESULT_DATA_CORRUPTED with no EventBus post, and failure results reach the listener
         * unchanged.
         */
        private Runnable ActionEventListener = new Runnable() {

            public void run() {
                try {
                    if (getResult() == TaskResult.RESULT_SUCCESS) {
                        TaskResponse<?> taskResponse = taskRequest.TaskRequestComplete(getLastMessage());
                        if (taskResponse != null) {
                            // Posted as sticky, so subscribers that register later still receive
                            // the latest payload of this type.
                            EventBus.getDefault().postSticky(taskResponse.getResponse());
                            if (RequestManager.this.listener != null) {
                                RequestManager.this.listener.onEvent(new EventObject(getResult()));
                            }
                        } else {
                            if (RequestManager.this.listener != null) {
                                RequestManager.this.listener.onEvent(new EventObject(TaskResult.RESULT_DATA_CORRUPTED));
                            }
                        }
                    } else {
                        if (RequestManager.this.listener != null) {
                            RequestManager.this.listener.onEvent(new EventObject(getResult()));
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or from the listener are swallowed after the raw
                    // reply is logged; if parsing throws, the listener is never called.
                    DebugLogger.e("UDP", "TaskRequestComplete = " + getLastMessage());
                } finally {
                    // This runs after the listener returns, so a request sent from inside
                    // listener.onEvent still finds threadRequest set and is not started.
                    RequestManager.this.threadRequest = null;
                }
            }
        };
    }
}
