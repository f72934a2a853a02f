/*
 * Callback contract with one method, which receives a DeviceSecondsTimer object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;

public interface IDataSecondsTimerListener {
	void onEvent(DeviceSecondsTimer deviceSecondsTimer);
}
