package com.draratro.aquacontroller.Controller.DataListener;

import java.util.EventObject;

/**
 * POST set data request event interface
 */
public interface IRequestListener {
    /**
     * Set data event listener
     *
     * @param eventObject
     */
    void onEvent(EventObject eventObject);
}
