/*
 * Checks connecting from the splash screen to a ControllerStandIn. It covers the saved list and
 * the discovery service the splash starts, the exact request chain sent for each model, and the
 * sticky EventBus events that chain leaves behind. It also covers running out of retries, answers
 * from the wrong host, and statistics rebuilt after the controller's info changes. Commands turns
 * what the controller received into the ordered list of "message" values, so each test compares
 * request sequences directly. The @After hook stops whichever controller a test started.
 */
package com.draratro.aquacontroller;

import static com.draratro.aquacontroller.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataProvider.UDPBackGroundService;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempStats;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import controller.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Stays null in tests that start no controller, which is why StopController checks it.
     */
    private ControllerStandIn controller;

    @After
    public void StopController() {
        if (controller != null) controller.Stop();
    }

    /**
     * Keeps arrival order; every received request must parse as a JSON object with a "message"
     * field, or this throws.
     */
    private List<String> Commands() {
        List<String> commands = new ArrayList<>();
        for (String request : controller.Received())
            commands.add(JsonParser.parseString(request).getAsJsonObject().get("message").getAsString());
        return commands;
    }

    @Test
    public void AppStartsWithVersionSavedControllersAndDiscoveryService() {
        Reset();
        SplashActivity splash = LaunchSplash(ADDRESS).get();

        assertEquals("Version 2.0.7.36", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        RecyclerView list = splash.findViewById(R.id.ip_list);
        // Exactly one saved entry, the address LaunchSplash was given.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(ADDRESS, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ip_text_view)).getText().toString());
        // Launching the splash starts UDPBackGroundService; getNextStartedService returns the
        // first service start Robolectric recorded.
        assertEquals(UDPBackGroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void TappingV2ControllerLoadsWholeChainAndOpensDeviceScreen() {
        controller = StartController("AQ_V2_ESP32");
        Connect();

        // For AQ_V2_ESP32 the chain goes on after temp_stats with ph_timer, ph_state, pwm_cs and
        // pwm_timer; OlderModelSkipsEsp32OnlyRequests shows the chain ending at temp_stats.
        assertEquals(Arrays.asList("dev", "c_s", "td_s", "th_s", "ts_s", "te_s", "t_sen", "temp_stats",
                "ph_timer", "ph_state", "pwm_cs", "pwm_timer"), Commands());
        EventBus bus = EventBus.getDefault();
        assertEquals("AQ_V2_ESP32", bus.getStickyEvent(DeviceInfo.class).getVersion());
        // The posted first channel timer must equal ct[0] held by the controller, which shows the
        // c_s answer was parsed and not only received.
        assertEquals(controller.GetState("c_s").getAsJsonArray("ct").get(0).getAsInt(),
                (int) bus.getStickyEvent(DeviceCanalState.class).getCanal_timer().get(0));
        assertNotNull(bus.getStickyEvent(DeviceTimer.class));
        assertNotNull(bus.getStickyEvent(DeviceTempStats.class));
        assertNotNull(bus.getStickyEvent(DevicePh.class));
        assertNotNull(bus.getStickyEvent(DeviceCanalStatePWM.class));
        assertNotNull(bus.getStickyEvent(DeviceTimerPWM.class));
    }

    @Test
    public void OlderModelSkipsEsp32OnlyRequests() {
        controller = StartController("AQ_CH08W");
        Connect();

        assertEquals(Arrays.asList("dev", "c_s", "td_s", "th_s", "ts_s", "te_s", "t_sen", "temp_stats"), Commands());
    }

    @Test
    public void SilentControllerRunsOutOfRetriesThenRetryButtonSearchesAgain() {
        controller = StartController("AQ_V2_ESP32");
        // With answers off and a 100 ms timeout, every try fails quickly.
        controller.SetAnswering(false);
        UdpHelper.MAX_UDP_TIMEOUT = 100;
        SplashActivity splash = LaunchSplash(ADDRESS).get();
        View fab = splash.findViewById(R.id.fabSplash);
        TapRow(splash, 0);

        // The retry button becoming visible marks the end of the tries. By then four requests had
        // gone out, and no activity had been started.
        assertTrue(WaitUntil(() -> fab.getVisibility() == View.VISIBLE, 10000));
        assertEquals(4, Commands().size());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The click hides the button at once. A second round of four requests follows, making 8 in
        // all.
        fab.performClick();
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertTrue(WaitUntil(() -> fab.getVisibility() == View.VISIBLE, 10000));
        assertEquals(8, Commands().size());
    }

    @Test
    public void AnswerFromAnotherHostCountsAsNoAnswer() throws Exception {
        Reset();
        // The controller sits on another loopback host, while the app still sends to ADDRESS,
        // where the socket below receives.
        controller = new ControllerStandIn("127.0.0.2", 0, "AQ_V2_ESP32");
        controller.Start();
        // The controller's address takes the requests, and 127.0.0.2 answers each of them.
        try (DatagramSocket front = new DatagramSocket(new InetSocketAddress(ADDRESS, 0))) {
            // The app's requests go to this socket's port, not to the controller's.
            UdpHelper.PORT = front.getLocalPort();
            new Thread(() -> {
                DatagramPacket request = new DatagramPacket(new byte[500], 500);
                // The loop ends only when the try-with-resources closes front and receive throws,
                // which also ends the thread.
                try {
                    while (true) {
                        front.receive(request);
                        controller.Announce(ADDRESS, request.getPort(), "dev");
                    }
                } catch (IOException closed) {
                }
            }).start();
            SplashActivity splash = LaunchSplash(ADDRESS).get();
            View fab = splash.findViewById(R.id.fabSplash);
            TapRow(splash, 0);

            // Answers do arrive, but from the wrong host, so the app acts as with silence: the
            // retry button returns and no screen opens.
            assertTrue(WaitUntil(() -> fab.getVisibility() == View.VISIBLE, 10000));
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void ChangingControllerRebuildsStatisticsForItsSensorCount() {
        controller = StartController("AQ_V2_ESP32");
        Connect();
        // With the model's default info, the statistics hold an X axis for sensor index 1.
        assertNotNull(ManagerStats.getInstance(RuntimeEnvironment.getApplication()).GetXAxisValueForTemp(1));

        JsonObject info = controller.GetState("dev");
        // After m_t_se becomes 1 and a second Connect, the index-1 axis is gone, so the statistics
        // were built again from the new info rather than kept.
        info.addProperty("m_t_se", 1);
        controller.SetState("dev", info);
        Connect();
        assertNull(ManagerStats.getInstance(RuntimeEnvironment.getApplication()).GetXAxisValueForTemp(1));
    }
}
