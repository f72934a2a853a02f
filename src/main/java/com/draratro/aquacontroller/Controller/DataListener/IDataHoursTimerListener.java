/*
 * Callback contract: one method that receives a DeviceHoursTimer object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;

public interface IDataHoursTimerListener {
	void onEvent(DeviceHoursTimer deviceHoursTimer);
}
