/*
 * Callback contract: one method that receives a DeviceTempState object.
 */
package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;

public interface IDataTempStateListener {
	void onEvent(DeviceTempState deviceTempState);
}
