package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataProvider.UDPBackGroundService;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

import controller.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    /**
     * Started by OpenTimers. Its state is what the pages show, and Value reads it back after a
     * send.
     */
    private ControllerStandIn controller;
    private DeviceActivity device;
    /**
     * Only the announcement test builds the service, so this stays null elsewhere; that is why
     * StopController checks it.
     */
    private ServiceController<UDPBackGroundService> service;

    @After
    public void StopController() {
        if (service != null) service.destroy();
        if (controller != null) controller.Stop();
    }

    /** Connects to a stand-in of that model and opens Timers on the tab at that position. */
    private void OpenTimers(String model, int tab) {
        controller = StartController(model);
        device = Connect();
        OpenDrawerItem(device, R.id.nav_timers);
        ((TabLayout) device.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Idle lets the selected page show its timers before a test reads any row.
        Idle();
    }

    /** The row at that position of a page's list, laid out as on screen. */
    private View Row(int listId, int position) {
        RecyclerView list = device.findViewById(listId);
        // Forces a measure and layout pass at a fixed 1080x1920 so the RecyclerView binds view
        // holders. Without a layout, findViewHolderForAdapterPosition returns null and .itemView
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String Text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void SetTime(View row, int buttonId, int hour, int minute) {
        row.findViewById(buttonId).performClick();
        // The click must have opened a TimePickerDialog; the cast fails if it opened another kind
        // of dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the number dialog of that button; plus is pressed that many times. */
    private static Dialog NumberDialog(View row, int buttonId, int plus) {
        row.findViewById(buttonId).performClick();
        // In these tests one plus press adds 10, so 15 min becomes 25 and 80% becomes 90%. The
        // caller then confirms with button1 or cancels.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < plus; i++)
            dialog.findViewById(R.id.btnPlus).performClick();
        return dialog;
    }

    private int Value(String command, String key, int index) {
        return controller.GetState(command).getAsJsonArray(key).get(index).getAsInt();
    }

    private long Posts(String command) {
        // Counts received requests with status post for that command. Retries of an unanswered
        // send are counted as well.
        return controller.Received().stream().map(r -> JsonParser.parseString(r).getAsJsonObject())
                .filter(r -> r.get("status").getAsString().equals("post") && r.get("message").getAsString().equals(command)).count();
    }

    /** Presses the page's FAB and waits for the page to confirm the send. */
    private void SendAndConfirm(int fabId, String command) {
        // Clearing toasts first keeps a SUCCESS toast from an earlier send from satisfying the
        // wait.
        ShadowToast.reset();
        device.findViewById(fabId).performClick();
        assertTrue(WaitUntil(() -> device.getString(R.string.SUCCESS).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Exactly one post means the first send was answered and nothing was retried.
        assertEquals(1, Posts(command));
        assertFalse(device.isWait);
    }

    @Test
    public void V2ShowsFourTabsAndEachPageListsTheControllerTimers() {
        OpenTimers("AQ_V2_ESP32", 0);

        // Tab positions used by the tests: 0 daily, 1 hours, 2 seconds, 3 PWM.
        assertEquals(4, ((TabLayout) device.findViewById(R.id.tab_layout)).getTabCount());
        View daily = Row(R.id.recycler_view_daily, 1);
        assertEquals("09:30", Text(daily, R.id.group_timer_daily_start));
        assertEquals("21:00", Text(daily, R.id.group_timer_daily_end));
        assertEquals(device.getString(R.string.ON), Text(daily, R.id.group_timer_daily_enable));
        // Stop minute 45 comes from ht_m_sp[1]. The seconds page pads st_d[1] to three digits, and
        // the PWM delay 60 shows as 060 min.
        assertEquals("45 min", Text(Row(R.id.recycler_view_hours, 1), R.id.group_timer_daily_end));
        assertEquals("045 sec", Text(Row(R.id.recycler_view_second, 1), R.id.group_timer_daily_end));
        View pwm = Row(R.id.recycler_view_daily_pwm, 1);
        assertEquals("12:00", Text(pwm, R.id.group_timer_daily_start));
        assertEquals("060 min", Text(pwm, R.id.group_timer_daily_delay));
        assertEquals("100%", Text(pwm, R.id.group_timer_daily_level));
        for (int list : new int[]{R.id.recycler_view_daily, R.id.recycler_view_hours, R.id.recycler_view_second, R.id.recycler_view_daily_pwm})
            assertEquals(8, ((RecyclerView) device.findViewById(list)).getAdapter().getItemCount());
    }

    @Test
    public void Ch08wShowsThreeTabsWithoutPwm() {
        OpenTimers("AQ_CH08W", 0);

        assertEquals(3, ((TabLayout) device.findViewById(R.id.tab_layout)).getTabCount());
        // Without a PWM page the PWM list is not in the view tree, so findViewById gives null.
        assertNull(device.findViewById(R.id.recycler_view_daily_pwm));
    }

    @Test
    public void PagesShowTheTimersAgainAfterBackFromAnotherScreen() {
        OpenTimers("AQ_V2_ESP32", 0);
        OpenDrawerItem(device, R.id.nav_temperature);
        device.onBackPressed();
        Idle();

        assertEquals("09:30", Text(Row(R.id.recycler_view_daily, 1), R.id.group_timer_daily_start));
        assertEquals("45 min", Text(Row(R.id.recycler_view_hours, 1), R.id.group_timer_daily_end));
    }

    @Test
    public void EditLeftUnsentOnTabSwitchGivesWayToTheControllerTimers() throws Exception {
        OpenTimers("AQ_V2_ESP32", 0);
        Row(R.id.recycler_view_daily, 2).findViewById(R.id.child_timer_swith).performClick();
        ((TabLayout) device.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Idle();

        // timer 3 is switched on at the controller, which announces its timers
        JsonObject daily = controller.GetState("td_s");
        daily.getAsJsonArray("dt_s").set(2, new JsonPrimitive(1));
        controller.SetState("td_s", daily);
        // Binding port 0 yields a free port, which is closed again before the service starts.
        // UdpHelper.PORT is set to it so the announcements below reach the service.
        try (DatagramSocket free = new DatagramSocket(0)) {
            UdpHelper.PORT = free.getLocalPort();
        }
        service = Robolectric.buildService(UDPBackGroundService.class).create().startCommand(0, 1);
        // The announcement is repeated on every poll because a datagram sent before the service
        // listens is lost.
        assertTrue(WaitUntil(() -> {
            controller.Announce(ADDRESS, UdpHelper.PORT, "td_s");
            return device.getString(R.string.ON).equals(Text(Row(R.id.recycler_view_daily, 2), R.id.group_timer_daily_enable));
        }, 5000));
    }

    @Test
    public void DailyEditIsPostedAndConfirmed() {
        OpenTimers("AQ_V2_ESP32", 0);
        View row = Row(R.id.recycler_view_daily, 2);
        row.findViewById(R.id.child_timer_swith).performClick();
        SetTime(row, R.id.child_timer_start, 18, 45);
        assertEquals("18:45", Text(row, R.id.group_timer_daily_start));

        SendAndConfirm(R.id.fab_daily, "td_s");
        assertEquals(1, Value("td_s", "dt_s", 2));
        assertEquals(18, Value("td_s", "dt_h_s", 2));
        assertEquals(45, Value("td_s", "dt_m_s", 2));
    }

    @Test
    public void HoursEditIsPostedAndConfirmed() {
        OpenTimers("AQ_V2_ESP32", 1);
        View row = Row(R.id.recycler_view_hours, 1);
        row.findViewById(R.id.child_timer_swith).performClick();
        NumberDialog(row, R.id.child_timer_start, 1).findViewById(R.id.button1).performClick();
        assertEquals("25 min", Text(row, R.id.group_timer_daily_start));
        NumberDialog(row, R.id.child_timer_end, 1).cancel();

        SendAndConfirm(R.id.fab_hours, "th_s");
        assertEquals(1, Value("th_s", "ht_s", 1));
        assertEquals(25, Value("th_s", "ht_m_st", 1));
        assertEquals(45, Value("th_s", "ht_m_sp", 1));
    }

    @Test
    public void SecondsEditIsPostedAndConfirmed() {
        OpenTimers("AQ_V2_ESP32", 2);
        View row = Row(R.id.recycler_view_second, 2);
        row.findViewById(R.id.child_timer_swith).performClick();
        SetTime(row, R.id.child_timer_start, 7, 5);
        NumberDialog(row, R.id.child_timer_end, 2).findViewById(R.id.button1).performClick();
        assertEquals("020 sec", Text(row, R.id.group_timer_daily_end));

        SendAndConfirm(R.id.fab_second, "ts_s");
        assertEquals(1, Value("ts_s", "st_s", 2));
        assertEquals(7, Value("ts_s", "st_h_s", 2));
        assertEquals(5, Value("ts_s", "st_m_s", 2));
        assertEquals(20, Value("ts_s", "st_d", 2));
    }

    @Test
    public void PwmLevelAndDelayArePostedAndDelayAbove120IsRefused() {
        OpenTimers("AQ_V2_ESP32", 3);
        View row = Row(R.id.recycler_view_daily_pwm, 0);
        // Level 80 of timer index 0 plus one step gives 90, padded to " 90%".
        NumberDialog(row, R.id.child_timer_level, 1).findViewById(R.id.button1).performClick();
        assertEquals(" 90%", Text(row, R.id.group_timer_daily_level));

        Dialog delay = NumberDialog(row, R.id.child_timer_delay, 0);
        EditText value = delay.findViewById(R.id.editTemp);
        // 150 is above the 120-minute limit, so OK leaves the dialog open and resets the field to
        // 30, the timer's stored delay. 45 is then accepted and closes the dialog.
        value.setText("150");
        delay.findViewById(R.id.button1).performClick();
        assertTrue(delay.isShowing());
        assertEquals("30", value.getText().toString());
        value.setText("45");
        delay.findViewById(R.id.button1).performClick();
        assertFalse(delay.isShowing());

        SendAndConfirm(R.id.fab_daily_pwm, "pwm_timer");
        assertEquals(90, Value("pwm_timer", "pwm_level", 0));
        assertEquals(45, Value("pwm_timer", "pwm_delay", 0));
    }

    @Test
    public void PwmLevelStepsAreDroppedWhenTheDialogIsClosedWithoutOk() {
        OpenTimers("AQ_V2_ESP32", 3);
        View row = Row(R.id.recycler_view_daily_pwm, 0);
        // Cancelling drops the +10, so the level stays 80. The switch then turns timer index 0
        // off, so pwm_s[0] = 0.
        NumberDialog(row, R.id.child_timer_level, 1).cancel();
        row.findViewById(R.id.child_timer_swith).performClick();

        SendAndConfirm(R.id.fab_daily_pwm, "pwm_timer");
        assertEquals(0, Value("pwm_timer", "pwm_s", 0));
        assertEquals(80, Value("pwm_timer", "pwm_level", 0));
        assertEquals(" 80%", Text(row, R.id.group_timer_daily_level));
    }

    @Test
    public void SecondSendIsRefusedWhileWaitingAndUnansweredSendIsRetried() {
        OpenTimers("AQ_V2_ESP32", 0);
        UdpHelper.MAX_UDP_TIMEOUT = 300;
        controller.SetAnswering(false);
        View row = Row(R.id.recycler_view_daily, 2);
        row.findViewById(R.id.child_timer_swith).performClick();

        View fab = device.findViewById(R.id.fab_daily);
        fab.performClick();
        // The second click comes while the first send is waiting and is refused with the busy
        // toast.
        fab.performClick();
        assertEquals(device.getString(R.string.RESULT_DATA_DEVICE_BUSY), ShadowToast.getTextOfLatestToast());
        assertTrue(WaitUntil(() -> !device.isWait, 10000));
        assertEquals(device.getString(R.string.SOCKET_TIMEOUT_EXCEPTION), ShadowToast.getTextOfLatestToast());
        // Three posts means the first send plus two unanswered retries, which end in the timeout
        // toast.
        assertEquals(3, Posts("td_s"));
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(0, Value("td_s", "dt_s", 2));
    }
}
