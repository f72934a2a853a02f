/*
 * Callback contract: one method that receives a DeviceTimerPWM object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;

public interface IDataPWMTimerListener {
	void onEvent(DeviceTimerPWM deviceTimerPWM);
}
