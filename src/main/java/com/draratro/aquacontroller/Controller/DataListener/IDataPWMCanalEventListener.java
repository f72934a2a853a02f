/*
 * Callback contract with one method that receives a DeviceCanalStatePWM object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;

public interface IDataPWMCanalEventListener {
	void onEvent(DeviceCanalStatePWM canalStatePWM);
}
