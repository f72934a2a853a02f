/*
 * Declares the hook each request type uses to build its JSON text.
 */
package com.draratro.aquacontroller.Model.TaskRequest;

public interface ITaskRequest {
    void InitializedRequest();
}
