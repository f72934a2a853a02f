/*
 * Each test starts a ControllerStandIn of one model, may preset its JSON state or the per-address
 * SharedPreferences, connects through TestSupport.Connect, and then reads views or the requests
 * the controller received. Values the screen must show are set before Connect.
 * UpdateTimeSetsControllerClock sets time_NTP after Connect, so only the later time update meets
 * it. SentSince separates an action's own requests by dropping those counted before the action.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.WaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.SplashActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import controller.ControllerStandIn;

/**
 * The device screen against the controller stand-in: dashboard, drawer, group switch, time update
 * and temperature history.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {

    /**
     * Stays null when a test starts no controller; StopController checks this.
     */
    private ControllerStandIn controller;

    @After
    public void StopController() {
        if (controller != null)
            controller.Stop();
    }

    /** The controller's own settings file, where the Settings screen keeps groups and powers. */
    private static SharedPreferences Prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(TestSupport.ADDRESS, Context.MODE_PRIVATE);
    }

    private static String Text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * count is Received().size() taken before the action, so the result holds only the requests
     * that action sent.
     */
    private List<String> SentSince(int count) {
        List<String> received = controller.Received();
        return received.subList(count, received.size());
    }

    @Test
    public void DashboardShowsControllerData() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        // Powers of channels 1 and 4, used by the power totals checked below; commit() writes them
        // before Connect reads the screen's data.
        Prefs().edit().putString("pref_power_1", "100").putString("pref_power_4", "30").commit();
        JsonObject canals = controller.GetState("c_s");
        canals.getAsJsonArray("ct").set(3, new JsonPrimitive(3));   // channel 4 on auto
        controller.SetState("c_s", canals);
        DeviceActivity device = TestSupport.Connect();
        View root = device.getWindow().getDecorView();

        assertEquals("AQ_V2_ESP32", Text(root, R.id.stateDeviceModel));
        assertEquals("8", Text(root, R.id.stateDeviceMaxTimers));
        assertEquals("2", Text(root, R.id.stateDeviceMaxTempSensors));
        assertEquals("40C°", Text(root, R.id.stateDeviceMaxTemp));
        assertEquals("10C°", Text(root, R.id.stateDeviceMinTemp));
        // t_sen 60 and 58: (raw * 25 + min_t 1000) / 100
        assertEquals("25.00", Text(root, R.id.stateDeviceSensor1));
        assertEquals("24.50", Text(root, R.id.stateDeviceSensor2));
        // channel 1 (100 W, auto) runs on the daily timer 8..20: 13 hours * 100 W = 1300 Wh a day;
        // channel 4 (30 W, auto) on the hours timer minutes 0..10: 24 * 10 * 30 / 60 = 120 Wh
        assertEquals(device.getString(R.string.PowerValueHour) + String.format("%.2f", 1420 / 24f)
                + device.getString(R.string.PowerValueWatt), Text(root, R.id.textPowerHour));
        // 1420 Wh over 24 hours gives 59.17 on the hourly line; 1420 / 1000 gives 1.42 on this
        // daily line.
        assertEquals(device.getString(R.string.PowerValueDay) + String.format("%.2f", 1.42f)
                + device.getString(R.string.PowerValue), Text(root, R.id.textPowerDay));
        NavigationView navigation = device.findViewById(R.id.nav_view);
        // The pH item stays visible for AQ_V2_ESP32; the next test shows it hidden for AQ_CH08W.
        assertTrue(navigation.getMenu().findItem(R.id.nav_ph).isVisible());
    }

    @Test
    public void DrawerShowsControllerHidesPhForCh08wAndExits() {
        controller = TestSupport.StartController("AQ_CH08W");
        JsonObject clock = new JsonObject();
        clock.addProperty("epoch", 9 * 3600 + 5 * 60);   // 09:05:00
        clock.addProperty("utc", 0);
        controller.SetState("time_NTP", clock);
        DeviceActivity device = TestSupport.Connect();
        NavigationView navigation = device.findViewById(R.id.nav_view);
        View header = navigation.getHeaderView(0);

        assertEquals("AQ_CH08W", Text(header, R.id.textVertion2));
        // Hours and minutes are printed without zero padding, so 09:05 with utc 0 reads 9:5.
        assertEquals("9:5", Text(header, R.id.text_time2));
        assertEquals(TestSupport.ADDRESS, Text(header, R.id.text_ip));
        assertFalse(navigation.getMenu().findItem(R.id.nav_ph).isVisible());

        // Exit starts SplashActivity and finishes the device screen.
        TestSupport.OpenDrawerItem(device, R.id.nav_exit);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(device).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.isFinishing());
    }

    @Test
    public void GroupTileSendsNextStateOnlyForAGroupWithChannels() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        // light = channels 1 and 2 (manual state auto, auto); no heater group
        Prefs().edit().putStringSet("multi_select_list_preference_light", new HashSet<>(Arrays.asList("1", "2"))).commit();
        DeviceActivity device = TestSupport.Connect();
        View root = device.getWindow().getDecorView();
        String on = device.getString(R.string.ON);
        assertEquals(on + "/" + device.getString(R.string.AUTO), Text(root, R.id.textViewLight));
        // Counted now, so SentSince below sees only what the tile clicks send.
        int sent = controller.Received().size();

        // The heater group has no channels, so its tile sends nothing and isWait stays false; only
        // the light click adds a request.
        root.findViewById(R.id.layout_heater).performClick();
        TestSupport.Idle();
        assertFalse(device.isWait);
        root.findViewById(R.id.layout_light).performClick();

        // auto -> on, confirmed by the controller's new state
        assertTrue(WaitUntil(() -> (on + "/" + on).equals(Text(root, R.id.textViewLight)), 5000));
        List<String> posts = SentSince(sent);
        // Exactly one c_s request. Afterwards ct holds 2 for channels 1 and 2, matching the on/on
        // the tile shows.
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).contains("\"message\":\"c_s\""));
        assertEquals("[2,2,1,1,2,3,3,1]", controller.GetState("c_s").get("ct").toString());
        assertFalse(device.isWait);
    }

    @Test
    public void UpdateTimeSetsControllerClock() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        // gmt_zone is in hours: the controller must end with utc 5 and an epoch 5 * 3600 seconds
        // ahead of now.
        Prefs().edit().putString("gmt_zone", "5").commit();
        DeviceActivity device = TestSupport.Connect();
        JsonObject clock = new JsonObject();
        // An old epoch of 1000, so a passing check proves the update overwrote it.
        clock.addProperty("epoch", 1000);
        controller.SetState("time_NTP", clock);

        // Computed before the click; the 5-second tolerance below covers the time until the
        // request is built.
        long expected = System.currentTimeMillis() / 1000 + 5 * 3600;
        shadowOf(device).clickMenuItem(R.id.action_time_update);
        assertTrue(WaitUntil(() -> !device.isWait, 5000));

        assertEquals(device.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
        clock = controller.GetState("time_NTP");
        assertEquals(5, clock.get("utc").getAsInt());
        assertEquals(expected, clock.get("epoch").getAsLong(), 5);
    }

    @Test
    public void UpdateTimeRetriesSendTheSameTime() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        DeviceActivity device = TestSupport.Connect();
        // Silenced after connecting, so only the time update times out; the 100 ms timeout keeps
        // the retries short.
        controller.SetAnswering(false);
        UdpHelper.MAX_UDP_TIMEOUT = 100;
        int sent = controller.Received().size();

        shadowOf(device).clickMenuItem(R.id.action_time_update);
        assertTrue(WaitUntil(() -> !device.isWait, 10000));

        List<String> posts = SentSince(sent);
        // One first try plus Constants.ATTEMPT_COUNT retries. Every one carries the same data as
        // the first, so the time is computed once, not per try.
        assertEquals(Constants.ATTEMPT_COUNT + 1, posts.size());
        JsonElement time = JsonParser.parseString(posts.get(0)).getAsJsonObject().get("data");
        assertTrue(time.getAsJsonObject().get("epoch").getAsLong() > 0);
        for (String post : posts)
            assertEquals(time, JsonParser.parseString(post).getAsJsonObject().get("data"));
        // After the last try, the timeout message is toasted.
        assertEquals(device.getString(R.string.SOCKET_TIMEOUT_EXCEPTION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void TemperatureTileOpensHistoryOfSensorsWithStatistics() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        JsonObject stats = controller.GetState("temp_stats");
        // Kept to compute the expected chart values from the raw readings.
        JsonArray sensor1 = stats.getAsJsonArray("ts").get(0).getAsJsonArray();
        // Only sensor 1 keeps statistics, so the dialog's list holds a single chart.
        stats.getAsJsonArray("ts").set(1, new JsonArray());   // sensor 2 has no statistics
        controller.SetState("temp_stats", stats);
        DeviceActivity device = TestSupport.Connect();

        device.findViewById(R.id.LayoutTemp1).performClick();
        TestSupport.Idle();

        // The tile opens its history as a DialogFragment tagged "dialog"; the Idle before this
        // lets the fragment transaction run.
        DialogFragment dialog = (DialogFragment) device.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = dialog.requireView().findViewById(R.id.chartTempListDialog);
        assertEquals(1, list.getAdapter().getCount());
        LineChart chart = list.getAdapter().getView(0, null, list).findViewById(R.id.lineStateTempChart);
        ILineDataSet line = chart.getData().getDataSetByIndex(0);
        // every second of the 24 hours plus the last: (raw * 25 + min_t 1000) / 100
        assertEquals(13, line.getEntryCount());
        assertEquals((sensor1.get(0).getAsInt() * 25 + 1000) / 100f, line.getEntryForIndex(0).getY(), 0.001);
        // Entry 12 is the last, for hour 23: the twelve even hours 0 to 22 fill entries 0 to 11.
        assertEquals((sensor1.get(23).getAsInt() * 25 + 1000) / 100f, line.getEntryForIndex(12).getY(), 0.001);
    }
}
