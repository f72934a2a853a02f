package com.draratro.aquacontroller.Controller.DataListener;

import java.util.EventObject;

/** Set Data Pnp event interface */
public interface IRequestPnPListener {

  /**
   * Set received message event listener
   *
   * @param message android event with the received message
   * @param address android event with the sender's address
   */
  void onEvent(EventObject message, EventObject address);
}
