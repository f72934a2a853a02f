/*
 * Tests the temperature sensor screen and the channels screen of DeviceActivity under Robolectric,
 * against a ControllerStandIn. Open starts the controller for a model, can override its raw sensor
 * readings, then connects and selects a drawer item; StopController ends the controller after each
 * test. List measures and lays out a list at 1080 by 4000 pixels, so its row views exist before
 * rows are read or tapped. Edits are sent with the screen's FAB and confirmed by the success
 * toast. The tests then check the controller's stored state for each command and count how many
 * posts of each command it received.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.View.DeviceActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class TemperatureChannelsTest {

    /**
     * Shared with the helpers: Open, or the test body, must set both fields before any helper uses
     * them.
     */
    private ControllerStandIn controller;
    private DeviceActivity device;

    @After
    public void StopController() {
        if (controller != null) controller.Stop();
    }

    /** Connects to a stand-in of that model (with those raw sensor readings) and opens a drawer item. */
    private void Open(String model, int itemId, int... sensors) {
        controller = StartController(model);
        // Without sensor values, t_sen keeps the model's own readings.
        if (sensors.length > 0) {
            JsonArray t = new JsonArray();
            for (int s : sensors) t.add(s);
            JsonObject readings = new JsonObject();
            readings.add("t", t);
            // t_sen is replaced before connecting, so the screen's first readings already hold
            // these values.
            controller.SetState("t_sen", readings);
        }
        device = Connect();
        OpenDrawerItem(device, itemId);
    }

    /** A list laid out as on a large screen, so that every row exists. */
    private <T extends ViewGroup> T List(int listId) {
        T list = device.findViewById(listId);
        // A 4000-pixel height gives every row of these lists room, so a view exists per item and
        // getChildAt(position) matches the adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private View TempRow(int position) {
        // Layout runs again on each call, so a row changed by an earlier click is looked up after
        // the list has laid it out anew.
        return this.<RecyclerView>List(R.id.recycler_view_temp).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String Text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int Value(String command, String key, int index) {
        // Reads the controller's stored state for the command: the integer at that index of the
        // named array.
        return controller.GetState(command).getAsJsonArray(key).get(index).getAsInt();
    }

    private long Posts(String command) {
        // Each received message is parsed as JSON with status and message fields. Only messages
        // whose status is post and whose message is the command are counted, so a second send
        // would make the count 2.
        return controller.Received().stream().map(r -> JsonParser.parseString(r).getAsJsonObject())
                .filter(r -> r.get("status").getAsString().equals("post") && r.get("message").getAsString().equals(command)).count();
    }

    /** Presses the screen's FAB and waits for the screen to report success. */
    private void SendAndConfirm(int fabId) {
        // Clearing earlier toasts means the wait sees only the toast from this send, not one left
        // over from connecting.
        ShadowToast.reset();
        device.findViewById(fabId).performClick();
        // Runs the main looper for up to 10 s, while the reply arrives on another thread.
        assertTrue(WaitUntil(() -> device.getString(R.string.SUCCESS).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The screen's waiting flag must be clear by the time success is shown.
        assertFalse(device.isWait);
    }

    /** Moves the SeekBar of a channel row: 0 off, 1 on, 2 auto. */
    private void MoveChannel(int listId, int position, int progress) {
        // The row views exist only after List has laid out the ListView; the test sets the
        // progress directly instead of dragging.
        SeekBar seekBar = this.<ListView>List(listId).getChildAt(position).findViewById(R.id.chanalDeviceSeekBar);
        seekBar.setProgress(progress);
    }

    @Test
    public void TemperatureListsSensorsWithTheirTemperatures() {
        Open("AQ_V2_ESP32", R.id.nav_temperature);

        // The model's default readings give two sensors.
        assertEquals(2, this.<RecyclerView>List(R.id.recycler_view_temp).getAdapter().getItemCount());
        // (60 * 25 + 1000) / 100 and (58 * 25 + 1000) / 100
        assertEquals("25.0C°", Text(TempRow(0), R.id.textTemp));
        assertEquals("24.5C°", Text(TempRow(1), R.id.textTemp));
        // te_s limits 56 and 64 steps above min_t
        assertEquals("24.00C°", Text(TempRow(0), R.id.group_timer_daily_start));
        assertEquals("26.00C°", Text(TempRow(0), R.id.group_timer_daily_end));
        // Sensor 2's timer starts off.
        assertEquals(device.getString(R.string.OFF), Text(TempRow(1), R.id.group_timer_daily_enable));
    }

    @Test
    public void SwitchingSensorTimerOnPostsTeSAndReportsSuccess() {
        Open("AQ_V2_ESP32", R.id.nav_temperature);
        // a step in the limit dialog closed without its button is dropped
        TempRow(1).findViewById(R.id.child_timer_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlus).performClick();
        ShadowDialog.getLatestDialog().cancel();

        // The switch changes only the row on screen; nothing is sent until the FAB is pressed, and
        // then one te_s post follows.
        TempRow(1).findViewById(R.id.child_timer_swith).performClick();
        assertEquals(device.getString(R.string.ON), Text(TempRow(1), R.id.group_timer_daily_enable));
        SendAndConfirm(R.id.fab_temp);

        // A single te_s post carries every sensor: index 1 is now on, and index 0 is sent as 1
        // too.
        assertEquals(1, Posts("te_s"));
        assertEquals(1, Value("te_s", "tt_s", 1));
        assertEquals(1, Value("te_s", "tt_s", 0));
        assertEquals(0, Value("te_s", "tt_m_e", 1));
    }

    @Test
    public void SensorReadingZeroShowsDisconnectedAndRefusesEdits() {
        // A raw reading of 0 marks sensor 1 as disconnected, while 58 still gives sensor 2 its
        // 24.5.
        Open("AQ_V2_ESP32", R.id.nav_temperature, 0, 58);

        View row = TempRow(0);
        assertEquals("--C°", Text(row, R.id.textTemp));
        // A disconnected row disables the timer switch and answers a tap with a toast instead of
        // expanding.
        assertFalse(row.findViewById(R.id.child_timer_swith).isEnabled());
        row.findViewById(R.id.timer_view).performClick();
        assertEquals(device.getString(R.string.RESULT_SENSOR_DISCONNECTED), ShadowToast.getTextOfLatestToast());
        assertEquals("24.5C°", Text(TempRow(1), R.id.textTemp));
    }

    @Test
    public void ConnectedSensorRowReusingADisconnectedRowsViewIsEnabledAndExpands() {
        controller = StartController("AQ_V2_ESP32");
        // Five sensors, the first disconnected and four reading 58, all with timers off; that is
        // enough rows for scrolling to reuse the first row's view.
        controller.SetState("t_sen", JsonParser.parseString("{t:[0,58,58,58,58]}").getAsJsonObject());
        controller.SetState("te_s", JsonParser.parseString("{tt_s:[0,0,0,0,0],tt_m_s:[56,56,56,56,56],tt_m_e:[64,64,64,64,64],tt_c:[0,0,0,0,0]}").getAsJsonObject());
        device = Connect();
        OpenDrawerItem(device, R.id.nav_temperature);

        // a screen one row high, scrolled down until the first row's view shows another sensor
        RecyclerView list = List(R.id.recycler_view_temp);
        View reused = list.getChildAt(0);
        // At the height of one row only one child is laid out, so scrolling by a row height moves
        // that view off screen and RecyclerView binds it to a later position.
        list.layout(0, 0, 1080, reused.getHeight());
        // Loops until the view's adapter position is past 0, which means it now shows a connected
        // sensor.
        while (list.getChildAdapterPosition(reused) <= 0)
            list.scrollBy(0, reused.getHeight());
        assertEquals("24.5C°", Text(reused, R.id.textTemp));
        // The disabled switch and the visibility set for the disconnected row must not carry over
        // to the rebound view.
        assertTrue(reused.findViewById(R.id.child_timer_swith).isEnabled());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.group_timer_daily_chanal).getVisibility());
        reused.findViewById(R.id.timer_view).performClick();
        assertEquals(View.VISIBLE, reused.findViewById(R.id.controls_view).getVisibility());
    }

    @Test
    public void ChannelsListEightPowerAndTwelvePwmChannelsWithTheirModesAndNames() {
        controller = StartController("AQ_V2_ESP32");
        device = Connect();
        // Committed to the controller's preference file before the screen opens, so the third row
        // shows the name.
        device.getSharedPreferences(ADDRESS, Context.MODE_PRIVATE).edit().putString("pref_name_3", "Heater").commit();
        OpenDrawerItem(device, R.id.nav_chanal);

        ListView canals = List(R.id.list_canal);
        assertEquals(8, canals.getAdapter().getCount());
        // Rows index from 0, so index 2 is channel 3.
        assertEquals("Heater", Text(canals.getChildAt(2), R.id.canalName));
        // c_s: cl 2,2,1 and ct 3,3,1
        assertEquals(device.getString(R.string.ON), Text(canals.getChildAt(1), R.id.chanalDeviceStateText));
        assertEquals(device.getString(R.string.OFF), Text(canals.getChildAt(2), R.id.chanalDeviceStateText));
        // The stored ct is the SeekBar progress plus one: ct 3 shows as 2 (auto), and ct 1 as 0
        // (off).
        assertEquals(2, ((SeekBar) canals.getChildAt(1).findViewById(R.id.chanalDeviceSeekBar)).getProgress());
        assertEquals(0, ((SeekBar) canals.getChildAt(2).findViewById(R.id.chanalDeviceSeekBar)).getProgress());
        ListView pwm = List(R.id.list_pwm_canal);
        assertEquals(View.VISIBLE, pwm.getVisibility());
        // Twelve PWM channels on this model.
        assertEquals(12, pwm.getAdapter().getCount());
    }

    @Test
    public void Ch08wListsEightChannelsAndNoPwm() {
        Open("AQ_CH08W", R.id.nav_chanal);

        assertEquals(8, this.<ListView>List(R.id.list_canal).getAdapter().getCount());
        ListView pwm = device.findViewById(R.id.list_pwm_canal);
        // On AQ_CH08W the PWM list is hidden and never given an adapter.
        assertEquals(View.GONE, pwm.getVisibility());
        assertNull(pwm.getAdapter());
    }

    @Test
    public void MovingChannelThreeToOnPostsCsOnly() {
        Open("AQ_V2_ESP32", R.id.nav_chanal);

        // Progress 1 (on) for channel 3 should be sent as ct 2, the progress plus one.
        MoveChannel(R.id.list_canal, 2, 1);
        SendAndConfirm(R.id.fab_canal);

        assertEquals(2, Value("c_s", "ct", 2));
        assertEquals(1, Posts("c_s"));
        // Only the changed list is posted; pwm_cs is not sent when no PWM channel moved.
        assertEquals(0, Posts("pwm_cs"));
    }

    @Test
    public void ChangingPowerAndPwmChannelsPostsBothBeforeConfirming() {
        Open("AQ_V2_ESP32", R.id.nav_chanal);

        MoveChannel(R.id.list_canal, 2, 1);
        // PWM row 3 moved to progress 2 is stored as pwm_ct 3, by the same plus-one rule.
        MoveChannel(R.id.list_pwm_canal, 3, 2);
        SendAndConfirm(R.id.fab_canal);

        assertEquals(2, Value("c_s", "ct", 2));
        assertEquals(3, Value("pwm_cs", "pwm_ct", 3));
        assertEquals(1, Posts("c_s"));
        // One FAB press sends each command exactly once, and SendAndConfirm has already seen the
        // success toast by then.
        assertEquals(1, Posts("pwm_cs"));
    }
}
