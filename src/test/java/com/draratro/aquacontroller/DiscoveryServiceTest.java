/*
 * Each test runs UDPBackGroundService through Robolectric's ServiceController on a free port. It
 * then has the ControllerStandIn or a raw socket send datagrams to it. Results are read from the
 * service's last foreground notification, the saved controller list, sticky EventBus events or
 * notification 999. Deliver resends up to ten times, waiting up to a second after each, until a
 * new foreground notification object appears. Every delivery, even a broken datagram, must make
 * the service post one, or the test fails. The @After hook destroys the service before stopping
 * the controller.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataProvider.UDPBackGroundService;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.Fragments.NotifyFragment;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.SplashActivity;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

import controller.ControllerStandIn;

/**
 * The discovery service, its foreground notification and the water-level alarm.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ControllerStandIn controller;
    /**
     * Set by StartService or directly by a test; destroyed after each test.
     */
    private ServiceController<UDPBackGroundService> service;

    @After
    public void Stop() {
        if (service != null) service.destroy();
        if (controller != null) controller.Stop();
    }

    /** Runs the service on its own free port, as a started service runs. */
    private void StartService(Intent intent) throws Exception {
        // Binding port 0 and closing right away yields a free port number, which the service then
        // binds through UdpHelper.PORT.
        try (DatagramSocket free = new DatagramSocket(0)) {
            UdpHelper.PORT = free.getLocalPort();
        }
        // Create, then start with flags 0 and start id 1; the wait below holds until the first
        // foreground notification shows the service is running.
        service = Robolectric.buildService(UDPBackGroundService.class, intent).create().startCommand(0, 1);
        assertTrue(WaitUntil(() -> Foreground() != null, 2000));
    }

    private Notification Foreground() {
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /** Sends until the service has handled it (it then posts a new foreground notification). */
    private void Deliver(Runnable send) {
        // Compared by identity: a new Notification object counts as handled even if its text is
        // unchanged.
        Notification before = Foreground();
        for (int i = 0; i < 10; i++) {
            send.run();
            if (WaitUntil(() -> Foreground() != before, 1000)) return;
        }
        fail("the service did not handle the datagram");
    }

    private void Announce(String command) {
        Deliver(() -> controller.Announce(ADDRESS, UdpHelper.PORT, command));
    }

    private void SendRaw(String text) {
        Deliver(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] bytes = text.getBytes();
                socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ADDRESS), UdpHelper.PORT));
            } catch (Exception e) {
                // Rethrown unchecked so the Runnable can fail the test.
                throw new AssertionError(e);
            }
        });
    }

    private Bitmap Icon(Notification notification) {
        // Decoded back to a Bitmap so icons can be compared pixel by pixel with sameAs.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
    }

    /** The large icon a notification gets for that text (the builder scales it down). */
    private Bitmap IconOf(String text) {
        // Size 80 and black must match what the service draws, and the same builder scaling
        // applies, or sameAs in the tests fails.
        return Icon(new NotificationCompat.Builder(app, "").setSmallIcon(R.drawable.ic_fish_action_bar)
                .setLargeIcon(Helpers.textAsBitmap(text, 80, Color.BLACK)).build());
    }

    private Notification Alarm() {
        // Notification id 999 is the one WaterLevelAlarmFollowsNotifySwitch checks and cancels.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
    }

    @Test
    public void AnnouncedControllerJoinsSplashListOnce() throws Exception {
        controller = StartController("AQ_CH08W");
        SplashActivity splash = LaunchSplash(null).get();
        // The splash screen only asked for the service; the test starts it itself from that same
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UDPBackGroundService.class.getName(), started.getComponent().getClassName());
        StartService(started);

        Announce("dev");
        // Copied into a set so order does not matter; one entry shows the announced controller was
        // saved once.
        Set<String> saved = new HashSet<>(ShareManager.getInstance(app).GetAllIP());
        assertEquals(1, saved.size());
        assertTrue(saved.iterator().next().contains("\"type\":\"AQ_CH08W\""));
        assertEquals("AQ_CH08W", EventBus.getDefault().getStickyEvent(DeviceInfo.class).getVersion());
        RecyclerView list = splash.findViewById(R.id.ip_list);
        // Lets the list bind its rows before the first holder is read.
        Idle();
        assertEquals(ADDRESS, ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ip_text_view)).getText().toString());

        // Same firmware again, a cut-off and a non-JSON datagram: nothing is added or posted.
        EventBus.getDefault().removeAllStickyEvents();
        Announce("dev");
        SendRaw("{\"status\":\"success\",\"message\":\"dev\",\"data\":{\"ver\":");
        SendRaw("hello");
        // The saved list is unchanged and no DeviceInfo was posted again after the sticky events
        // were cleared.
        assertEquals(saved, ShareManager.getInstance(app).GetAllIP());
        assertNull(EventBus.getDefault().getStickyEvent(DeviceInfo.class));

        // Not connected to it: its channel states stay out of the notification.
        Announce("c_s");
        // UdpHelper.ADDRESS is not this controller, so the c_s announcement leaves the waiting
        // text; the next test sets it and gets the channel text.
        assertEquals("Wait for update ", Foreground().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void ConnectedControllerShowsChannelsAndTemperature() throws Exception {
        controller = StartController("AQ_V2_ESP32");
        // Marks this address as the connected controller, so its announcements reach the
        // notification.
        UdpHelper.ADDRESS = ADDRESS;
        StartService(null);

        Announce("dev");
        Announce("t_sen");
        // After dev and t_sen, c_s fills the text: each of the 8 places in <12__5___> is a
        // channel, showing its number when on and _ when off.
        Announce("c_s");

        // channels 1, 2 and 5 on; sensor 1 reads (1000 + 25 * 60) / 100 = 25 degrees
        assertEquals("Canal: <12__5___> " + ADDRESS, Foreground().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap icon = Icon(Foreground());
        // Matching the 25° icon and not the --° one shows the reading reached the icon.
        assertTrue(icon.sameAs(IconOf("25°")));
        assertFalse(icon.sameAs(IconOf("--°")));
    }

    @Test
    public void RestartedServiceReceivesOnTheSamePort() throws Exception {
        controller = StartController("AQ_V2_ESP32");
        UdpHelper.ADDRESS = ADDRESS;
        StartService(null);
        // Destroyed first; the probe below must bind UdpHelper.PORT before the second service is
        // built on it.
        service.destroy();
        // The stopped service lets go of the port.
        assertTrue(WaitUntil(() -> {
            try (DatagramSocket probe = new DatagramSocket(UdpHelper.PORT)) {
                return true;
            } catch (SocketException inUse) {
                return false;
            }
        }, 2000));

        // Built without an intent; it receives on UdpHelper.PORT, still holding the first
        // service's port, so the announcement below reaches it.
        service = Robolectric.buildService(UDPBackGroundService.class).create().startCommand(0, 1);
        assertTrue(WaitUntil(() -> Foreground() != null, 2000));
        Announce("c_s");
        assertEquals("Canal: <12__5___> " + ADDRESS, Foreground().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void WaterLevelAlarmFollowsNotifySwitch() throws Exception {
        controller = StartController("AQ_V2_ESP32");
        DeviceActivity device = Connect();
        OpenDrawerItem(device, R.id.nav_notify);
        // The cast shows NotifyFragment lives in the framework FragmentManager, not the support
        // one used for other screens.
        NotifyFragment notify = (NotifyFragment) device.getFragmentManager().findFragmentByTag("NotifyFragment");
        RecyclerView switches = notify.getListView();
        Runnable toggle = () -> {
            // Row 1 is the switch that sets notify_water_level, as the check after the first
            // toggle shows.
            switches.findViewHolderForAdapterPosition(1).itemView.performClick();
            Idle();
        };
        toggle.run();
        assertTrue(app.getSharedPreferences(ADDRESS, Context.MODE_PRIVATE).getBoolean("notify_water_level", false));
        // The service starts only after the switch is on.
        StartService(null);

        // 900 leaves no alarm and 901 posts one.
        Deliver(() -> controller.AnnounceInfo(ADDRESS, UdpHelper.PORT, 900));
        assertNull(Alarm());
        Deliver(() -> controller.AnnounceInfo(ADDRESS, UdpHelper.PORT, 901));
        // Android 8 and later show it only on a channel that is not silenced, with its sound.
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(Alarm().getChannelId());
        assertTrue(channel.getImportance() > NotificationManager.IMPORTANCE_NONE);
        Uri sound = channel.getSound();
        // The sound URI ends in a resource id, turned back into its name to show it is raw/alarm.
        assertEquals(app.getPackageName() + ":raw/alarm",
                app.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(999);
        // The old alarm is cancelled before this, so the check below sees only a new one; this
        // toggle turns the switch off.
        toggle.run();
        // With the switch off, even 1000, above 901, posts no alarm.
        Deliver(() -> controller.AnnounceInfo(ADDRESS, UdpHelper.PORT, 1000));
        assertNull(Alarm());
    }
}
