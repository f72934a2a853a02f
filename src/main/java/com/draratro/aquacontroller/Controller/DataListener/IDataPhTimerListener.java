/*
 * Callback contract: one method that receives a DevicePhTimers object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DevicePhTimers;

public interface IDataPhTimerListener {
	void onEvent(DevicePhTimers devicePhTimers);
}
