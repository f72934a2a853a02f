package com.draratro.aquacontroller.Controller.DataListener;

import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;

/**
 * GET State device event interface
 */
public interface IDataCanalEventListener {
	
	/**
	 * GET Device relay state data response event listener
	 * 
	 * @param deviceCanalState
	 */
	 void onEvent(DeviceCanalState deviceCanalState);
}
