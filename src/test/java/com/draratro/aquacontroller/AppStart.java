/*
 * Runs the app once, end to end, against a ControllerStandIn built from the controller.address,
 * controller.port and controller.model system properties. It points UdpHelper.PORT at the port the
 * controller actually bound and connects through TestSupport.ConnectTo. It then prints the drawer
 * and dashboard texts of the DeviceActivity it gets back. Nothing is asserted; the printed lines
 * are the result.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;

import android.widget.TextView;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.View.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controller.ControllerStandIn;

/**
 * Starts the app under Robolectric against the controller stand-in and prints what its screens
 * show (README: how to start). Address, port and model come from the system properties
 * controller.address, controller.port and controller.model.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void Start() {
        // Reset runs before any setup, so the UdpHelper.PORT assigned below is not undone by it.
        Reset();
        String address = System.getProperty("controller.address", "127.0.0.1");
        // The port defaults to 0, so the property alone may not name the real port; the code and
        // the printout below therefore use GetPort().
        ControllerStandIn controller = new ControllerStandIn(address,
                Integer.getInteger("controller.port", 0), System.getProperty("controller.model", "AQ_V2_ESP32"));
        controller.Start();
        // The app sends its requests to UdpHelper.PORT, so this must be set before ConnectTo, or
        // the requests miss the controller.
        UdpHelper.PORT = controller.GetPort();
        System.out.println("Controller stand-in at " + address + ":" + controller.GetPort());
        DeviceActivity device = ConnectTo(address);
        System.out.println("Splash: tapped " + address + ", loaded the controller, opened " + device.getClass().getSimpleName());
        System.out.println("Drawer: model " + Text(device, R.id.textVertion2) + ", time " + Text(device, R.id.text_time2)
                + ", address " + Text(device, R.id.text_ip));
        System.out.println("Dashboard: model " + Text(device, R.id.stateDeviceModel) + ", timers " + Text(device, R.id.stateDeviceMaxTimers)
                + ", sensors " + Text(device, R.id.stateDeviceMaxTempSensors) + ", limits " + Text(device, R.id.stateDeviceMinTemp)
                + " .. " + Text(device, R.id.stateDeviceMaxTemp) + ", temperatures " + Text(device, R.id.stateDeviceSensor1)
                + " / " + Text(device, R.id.stateDeviceSensor2) + ", power " + Text(device, R.id.textPowerHour));
        controller.Stop();
    }

    /**
     * Casts to TextView, so the id must name a TextView in the device screen's hierarchy.
     */
    private static String Text(DeviceActivity device, int id) {
        return ((TextView) device.findViewById(id)).getText().toString();
    }
}
