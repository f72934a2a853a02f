package com.draratro.aquacontroller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.SplashActivity;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;

/**
 * Drives the app as a user would: the controller stand-in on loopback, the splash screen, the
 * device screen and its drawer.
 */
public class TestSupport {

    public static final String ADDRESS = "127.0.0.1";

    /**
     * Robolectric gives each test a new Application, while the app keeps singletons and statics.
     */
    public static void Reset() {
        SetStatic(EventBus.class, "defaultInstance", null);
        EventBus.builder().addIndex(TestSupport::SubscriberInfoInArtOrder).installDefaultEventBus();
        UdpHelper.ADDRESS = "";
        UdpHelper.IS_TEST = false;
        UdpHelper.MAX_UDP_TIMEOUT = 2500;
        Helpers.DeviceVersion = "";
        SetStatic(ShareManager.class, "instance", null);
        SetStatic(ManagerStats.class, "instance", null);
        SetStatic(ProtocolHelper.class, "MessageToastList", null);
        SetStatic(UdpHelper.class, "settings", null);
        SetStatic(DebugLogger.class, "isInit", false);
    }

    /**
     * Resets the app's statics and starts a controller stand-in on a free loopback port, which
     * the app then uses as UdpHelper.PORT.
     */
    public static ControllerStandIn StartController(String model) {
        Reset();
        ControllerStandIn controller = new ControllerStandIn(ADDRESS, 0, model);
        controller.Start();
        UdpHelper.PORT = controller.GetPort();
        return controller;
    }

    /**
     * Saves the address as a known controller (the app has run before) and opens the splash screen.
     */
    public static ActivityController<SplashActivity> LaunchSplash(String address) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("update_20735", true).commit();
        if (address != null)
            ShareManager.getInstance(context).AddIPDevices(address, null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Idle();
        return splash;
    }

    /**
     * Taps the row of the splash list at that position.
     */
    public static void TapRow(SplashActivity splash, int position) {
        RecyclerView list = splash.findViewById(R.id.ip_list);
        Idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.device_layout).performClick();
    }

    /**
     * Connects through the splash screen and opens the DeviceActivity it asks for.
     */
    public static DeviceActivity Connect() {
        return ConnectTo(ADDRESS);
    }

    public static DeviceActivity ConnectTo(String address) {
        ActivityController<SplashActivity> splash = LaunchSplash(address);
        TapRow(splash.get(), 0);
        Intent[] next = new Intent[1];
        if (!WaitUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 20000))
            throw new AssertionError("DeviceActivity was not started");
        splash.pause().stop();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, next[0]).setup().get();
        Idle();
        return device;
    }

    public static void OpenDrawerItem(DeviceActivity device, int itemId) {
        NavigationView navigation = device.findViewById(R.id.nav_view);
        device.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        device.getSupportFragmentManager().executePendingTransactions();
        device.getFragmentManager().executePendingTransactions();
        Idle();
    }

    public static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and its clock, for animations and delays) until the condition holds,
     * while replies arrive on other threads.
     */
    public static boolean WaitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * EventBus delivers sticky events in the order reflection lists the subscriber's methods.
     * Android (ART) lists them by name and parameter type; the JVM in an order that changes from
     * run to run. The screens rely on Android's order (DeviceInfo before the readings), so tests
     * give EventBus that order.
     */
    private static SubscriberInfo SubscriberInfoInArtOrder(Class<?> subscriberClass) {
        List<SubscriberMethodInfo> methods = new ArrayList<>();
        Arrays.stream(subscriberClass.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(Subscribe.class))
                .sorted(Comparator.comparing((Method method) -> method.getName())
                        .thenComparing(method -> method.getParameterTypes()[0].getName()))
                .forEach(method -> {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    methods.add(new SubscriberMethodInfo(method.getName(), method.getParameterTypes()[0],
                            subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
                });
        if (methods.isEmpty())
            return null;
        return new SimpleSubscriberInfo(subscriberClass, true, methods.toArray(new SubscriberMethodInfo[0]));
    }

    private static void SetStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
