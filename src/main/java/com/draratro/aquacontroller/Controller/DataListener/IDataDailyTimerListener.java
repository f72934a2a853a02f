/*
 * Callback contract: one method that receives a DeviceTimer object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;

public interface IDataDailyTimerListener {
	void onEvent(DeviceTimer deviceTimer);
}
