/*
 * Before each test an AQ_V2_ESP32 ControllerStandIn starts and Connect opens the device screen.
 * Each test opens the pH fragment from the drawer and works on its views. Row scrolls before
 * reading because findViewHolderForAdapterPosition returns only bound holders. LastRequest parses
 * the newest request the controller received, so it is read after the action's WaitUntil.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import controller.ControllerStandIn;

/**
 * The pH screen of an AQ_V2_ESP32 controller: readings, chart, pH timers and probe calibration.
 */
@RunWith(RobolectricTestRunner.class)
public class PhScreenTest {

    private ControllerStandIn controller;
    private DeviceActivity device;

    @Before
    public void ConnectV2() {
        controller = StartController("AQ_V2_ESP32");
        device = Connect();
    }

    @After
    public void StopController() {
        controller.Stop();
    }

    private View OpenPh() {
        OpenDrawerItem(device, R.id.nav_ph);
        // Looked up by the tag PHFragment in the support manager; calling it again after a prefs
        // change gives a screen built with the new prefs.
        return device.getSupportFragmentManager().findFragmentByTag("PHFragment").getView();
    }

    private static View Row(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.list_ph);
        list.scrollToPosition(position);
        Idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String Text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JsonObject LastRequest() {
        List<String> received = controller.Received();
        return JsonParser.parseString(received.get(received.size() - 1)).getAsJsonObject();
    }

    @Test
    public void ShowsBothReadingsAndNdWhenSensor2IsDisabled() {
        View screen = OpenPh();
        // stand-in: raw 60 and 64 with min_ph 400 -> (raw * 5 + 400) / 100
        assertEquals("7.00°", Text(screen, R.id.phText));
        // 60 * 5 + 400 = 700 shows as 7.00, and 64 * 5 + 400 = 720 shows as 7.20.
        assertEquals("7.20°", Text(screen, R.id.phText2));
        // 4 timers + calibration rows for both sensors
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.list_ph)).getAdapter().getItemCount());

        // The prefs file is named by UdpHelper.ADDRESS, the connected controller. With ph2 off,
        // sensor 2 reads N/D and the list loses a row, 6 down to 5.
        RuntimeEnvironment.getApplication().getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE)
                .edit().putBoolean("switch_enable_ph2", false).commit();
        screen = OpenPh();
        assertEquals("7.00°", Text(screen, R.id.phText));
        assertEquals("N/D", Text(screen, R.id.phText2));
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.list_ph)).getAdapter().getItemCount());
    }

    @Test
    public void ChartHoldsStoredReadingsOfBothSensors() {
        LineData data = ((LineChart) OpenPh().findViewById(R.id.chart_ph)).getData();
        JsonObject ph = controller.GetState("ph_state");

        assertEquals(2, data.getDataSetCount());
        for (int sensor = 0; sensor < 2; sensor++) {
            // ph0 and ph1 hold the stored raw readings, each shown with the same formula as the
            // live values.
            JsonArray stored = ph.getAsJsonArray("ph" + sensor);
            assertEquals(stored.size(), data.getDataSetByIndex(sensor).getEntryCount());
            for (int i = 0; i < stored.size(); i++)
                assertEquals((stored.get(i).getAsInt() * 5 + 400) / 100f, data.getDataSetByIndex(sensor).getEntryForIndex(i).getY(), 0.001f);
        }
    }

    @Test
    public void SwitchingTimerOnAndPressingFabPostsPhTimer() {
        View screen = OpenPh();
        View fab = screen.findViewById(R.id.fab_ph);
        // Timer index 1 starts switched off.
        assertEquals(0, controller.GetState("ph_timer").getAsJsonArray("ph_st").get(1).getAsInt());
        // a step in the limit dialog closed without its button is dropped
        Row(screen, 1).findViewById(R.id.child_timer_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlus).performClick();
        ShadowDialog.getLatestDialog().cancel();

        Row(screen, 1).findViewById(R.id.child_timer_swith).performClick();
        // Changing the switch shows the fab; after a successful post it hides again.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();

        // isWait turns false once the post has finished.
        assertTrue(WaitUntil(() -> !device.isWait, 10000));
        assertEquals("ph_timer", LastRequest().get("message").getAsString());
        assertEquals("post", LastRequest().get("status").getAsString());
        assertEquals(1, controller.GetState("ph_timer").getAsJsonArray("ph_st").get(1).getAsInt());
        // 60 here needs the cancelled plus step not to have been applied.
        assertEquals(60, controller.GetState("ph_timer").getAsJsonArray("ph_s").get(1).getAsInt());
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    @Test
    public void CalibratingSensor1At686PostsPhSetWithReading() {
        View screen = OpenPh();
        JsonObject before = controller.GetState("ph_timer");
        // Sensor 1's live reading differs from its stored 686 point at first, so the later
        // equality shows the write happened.
        int reading = before.getAsJsonArray("ph_value").get(0).getAsInt();
        assertNotEquals(reading, before.getAsJsonArray("ph_686v2").get(0).getAsInt());

        // first calibration row, after the 4 timer rows
        Row(screen, 4).findViewById(R.id.calibrate_686).performClick();

        assertTrue(WaitUntil(() -> device.getString(R.string.SUCCESS).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(reading, controller.GetState("ph_timer").getAsJsonArray("ph_686v2").get(0).getAsInt());
        JsonObject request = LastRequest();
        assertEquals("ph_set", request.get("message").getAsString());
        JsonObject data = request.getAsJsonObject("data");
        // ph_index 0 selects sensor 1, ph_point is 686, and ph_value carries the live reading.
        assertEquals(0, data.get("ph_index").getAsInt());
        assertEquals(686, data.get("ph_point").getAsInt());
        assertEquals(reading, data.get("ph_value").getAsInt());
        // Sensor 2's 686 value is left as it was.
        assertEquals(before.getAsJsonArray("ph_686v2").get(1), controller.GetState("ph_timer").getAsJsonArray("ph_686v2").get(1));
    }
}
