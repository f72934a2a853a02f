/*
 * Drives the settings screen of DeviceActivity under Robolectric against a ControllerStandIn
 * started in each test. It checks what the screen shows, what it stores and what it sends. Each
 * test starts the controller for a model, connects through TestSupport and opens the settings
 * fragment from the drawer, and TearDown stops that controller afterwards. Edits go through the
 * preference's change listener first, as the dialogs do. They are then read back from the
 * per-controller preference file, or from a dashboard opened anew so that it starts from the
 * stored choices.
 */
package com.draratro.aquacontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.SwitchPreference;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.Fragments.Preference.SettingsFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import controller.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by each test before connecting; it is still null when a test fails before
     * StartController returns, which TearDown checks so that cleanup does not throw as well.
     */
    private ControllerStandIn controller;

    @After
    public void TearDown() {
        if (controller != null)
            controller.Stop();
    }

    /**
     * Selecting the drawer item runs the pending fragment transactions, so the tag lookup that
     * follows finds the fragment if the drawer added it, and returns null otherwise.
     */
    private SettingsFragment OpenSettings(DeviceActivity device) {
        TestSupport.OpenDrawerItem(device, R.id.nav_settings);
        return (SettingsFragment) device.getFragmentManager().findFragmentByTag("SettingsFragment");
    }

    /** What the preference dialogs do when closed with OK. */
    private static void EnterText(SettingsFragment settings, String key, String value) {
        EditTextPreference preference = settings.findPreference(key);
        // The value is stored only if the listener accepts it; a refused value leaves the
        // preference and its stored copy as they were.
        if (preference.callChangeListener(value))
            preference.setText(value);
    }

    /** The dashboard as it opens for the connected controller. */
    private static DeviceActivity OpenDashboard() {
        // setup() runs create, start and resume, and Idle then runs the work those callbacks
        // posted to the main looper before the test reads any view.
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        TestSupport.Idle();
        return device;
    }

    private static SharedPreferences ControllerPreferences() {
        // Reads the preference file named after UdpHelper.ADDRESS, where the tests expect the
        // settings fragment to keep each choice for the connected controller.
        return RuntimeEnvironment.getApplication().getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE);
    }

    @Test
    public void DrawerOpensSettingsWithTheControllerSwitches() {
        // AQ_CH08W is a model without PWM channels, which the last assertion relies on.
        controller = TestSupport.StartController("AQ_CH08W");
        SettingsFragment settings = OpenSettings(TestSupport.Connect());

        assertNotNull(settings);
        assertTrue(settings.isVisible());
        // The stand-in reports update 0, ntp 1, sound 1, debug 0
        assertFalse(((SwitchPreference) settings.findPreference("switch_update")).isChecked());
        assertTrue(((SwitchPreference) settings.findPreference("switch_ntp")).isChecked());
        assertTrue(((SwitchPreference) settings.findPreference("switch_sound")).isChecked());
        assertFalse(((SwitchPreference) settings.findPreference("switch_debug")).isChecked());
        assertTrue(((SwitchPreference) settings.findPreference("switch_enable_ph2")).isChecked());
        // No PWM channels on this model
        assertFalse(settings.findPreference("category_pwm_names").isVisible());
    }

    @Test
    public void PickingTimersFromSettingsClosesSettings() {
        controller = TestSupport.StartController("AQ_CH08W");
        DeviceActivity device = TestSupport.Connect();
        OpenSettings(device);

        // Choosing another drawer item must replace settings: the tag lookup then returns null,
        // and the timers screen's tab layout is present.
        TestSupport.OpenDrawerItem(device, R.id.nav_timers);

        assertNull(device.getFragmentManager().findFragmentByTag("SettingsFragment"));
        assertNotNull(device.findViewById(R.id.tab_layout));
    }

    @Test
    public void ChoicesAreStoredForTheControllerAndUsedByTheDashboard() {
        // AQ_V2_ESP32 has PWM channels, so the PWM names category is visible here, unlike on
        // AQ_CH08W.
        controller = TestSupport.StartController("AQ_V2_ESP32");
        DeviceActivity device = TestSupport.Connect();
        // With no light channels chosen yet, the dashboard shows "--".
        assertEquals("--", ((TextView) device.findViewById(R.id.textViewLight)).getText().toString());
        SettingsFragment settings = OpenSettings(device);
        assertTrue(settings.findPreference("category_pwm_names").isVisible());

        MultiSelectListPreference light = settings.findPreference("multi_select_list_preference_light");
        Set<String> channels = new HashSet<>(Arrays.asList("1", "2"));
        // Works like EnterText, for the multi-select: the set of channel numbers is applied only
        // if the listener accepts it.
        if (light.callChangeListener(channels))
            light.setValues(channels);
        EnterText(settings, "pref_name_1", "Lamp");
        EnterText(settings, "pref_power_1", "100");
        // gmt_zone is typed as text but checked as the UTC offset that UdpHelper.GetEpochTime
        // returns, 3 here.
        EnterText(settings, "gmt_zone", "3");

        SharedPreferences stored = ControllerPreferences();
        assertEquals(channels, stored.getStringSet("multi_select_list_preference_light", null));
        assertEquals("Lamp", stored.getString("pref_name_1", null));
        assertEquals("100", stored.getString("pref_power_1", null));
        assertEquals(3, UdpHelper.GetEpochTime(device).getUtc());

        // A newly built dashboard is used instead of device, so the assertions check what a
        // freshly opened screen takes from the stored preferences.
        DeviceActivity dashboard = OpenDashboard();
        assertNotEquals("--", ((TextView) dashboard.findViewById(R.id.textViewLight)).getText().toString());
        // Channel 1 runs on a daily timer 8:00-20:00, 13 hourly slots of 100 W
        assertTrue(((TextView) dashboard.findViewById(R.id.textPowerDay)).getText().toString().contains("1.30"));
    }

    @Test
    public void FlippingNtpSendsTheSwitchesToTheController() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        JsonObject ntpOff = new JsonObject();
        ntpOff.addProperty("ntp", 0);
        // The controller reports ntp 0 before the app connects, so the switch starts unchecked and
        // the click turns it on.
        controller.SetState("settings", ntpOff);
        SettingsFragment settings = OpenSettings(TestSupport.Connect());
        SwitchPreference ntp = settings.findPreference("switch_ntp");
        assertFalse(ntp.isChecked());

        // performClick toggles the switch and calls its change listener. The reply comes back on
        // another thread, so the test runs the main looper for up to 5 s until the "Done" toast
        // appears.
        ntp.performClick();

        assertTrue(TestSupport.WaitUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ntp.isChecked());
        // The controller's dev state now holds ntp 1, so the new value reached it.
        assertEquals(1, controller.GetState("dev").get("ntp").getAsInt());
        // The other switches go back as the controller reported them
        assertEquals(1, controller.GetState("dev").get("sound").getAsInt());
        // Matches by substring on the raw message text, needing both "post" and "settings" in the
        // same message.
        assertTrue(controller.Received().stream().anyMatch(r -> r.contains("\"post\"") && r.contains("\"settings\"")));
    }

    @Test
    public void NonNumericPowerIsKeptAsTextAndCountsAsZero() {
        controller = TestSupport.StartController("AQ_V2_ESP32");
        SettingsFragment settings = OpenSettings(TestSupport.Connect());

        // "abc" is not a number, yet the listener accepts it and it is stored as typed.
        EnterText(settings, "pref_power_1", "abc");

        assertEquals("abc", ControllerPreferences().getString("pref_power_1", null));
        // A power that does not parse counts as zero, so the daily energy reads 0.00 instead of
        // failing.
        assertTrue(((TextView) OpenDashboard().findViewById(R.id.textPowerDay)).getText().toString().contains("0.00"));
    }
}
