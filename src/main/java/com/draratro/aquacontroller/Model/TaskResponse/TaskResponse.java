/*
 * Envelope for a device reply that Gson fills by field name. The payload's class comes from T,
 * which must be Cloneable.
 */
package com.draratro.aquacontroller.Model.TaskResponse;

import com.google.gson.annotations.SerializedName;

/**
 * A parsed device reply: {"status":"success","message":"<command>","data":{...}}.
 */
public class TaskResponse<T extends Cloneable> implements ITaskResponse
{
    /**
     * Raw status text as sent; this class does no check on it.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T response;

    public String getStatus()
    {
        return this.status;
    }

    public String getMessage()
    {
        return this.message;
    }

    public T getResponse()
    {
        return this.response;
    }
}
