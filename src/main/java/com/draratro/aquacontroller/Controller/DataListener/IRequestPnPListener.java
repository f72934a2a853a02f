package com.draratro.aquacontroller.Controller.DataListener;

import java.util.EventObject;

/** Set Data Pnp event interface */
public interface IRequestPnPListener {

  /**
   * Set success or fail event listener
   *
   * @param isSuccess android event if success
   * @param isFail android event if fail
   */
  void onEvent(EventObject isSuccess, EventObject isFail);
}
