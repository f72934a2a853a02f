/*
 * Empty interface: it declares no methods, so implementing types share only this type.
 */
package com.draratro.aquacontroller.Model.TaskResponse;

public interface ITaskResponse {
}
