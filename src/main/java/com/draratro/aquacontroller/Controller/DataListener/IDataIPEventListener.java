package com.draratro.aquacontroller.Controller.DataListener;

/**
 * IP Broadcast messages event interface
 */
public interface IDataIPEventListener {
	
	/**
	 * IP Broadcast messages event listener
	 * 
	 * @param ipAddress
	 *            IP address which send Broadcast message
	 */
	void Event(String ipAddress);

	/**
	 * Error Broadcast messages event listener
	 */
	void Event();
	
}
