/*
 * Runs a started Android service that listens for UDP datagrams from devices, turns each JSON
 * payload into a typed response and posts it as a sticky EventBus event, while keeping a
 * foreground notification up to date. onStartCommand clears the cached readings, then
 * DoTaskService shows the notification and creates and starts the receiver once. A background
 * thread blocks on the socket and hands each datagram to a Handler on the main thread, whose
 * listener parses it and calls SendEvent, which again runs on the main looper. The cached info,
 * sensor and channel fields are written there and read by sendNotification to draw the temperature
 * icon and channel text.
 */
package com.draratro.aquacontroller.Controller.DataProvider;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.GsonHelper;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestPnPListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalState;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceMessage;
import com.draratro.aquacontroller.Model.DataModel.DevicePh;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.SplashActivity;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.EventObject;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class UDPBackGroundService extends Service {
    /**
     * Listener shared with the inner UDP thread: the UdpServerThread constructor stores its
     * argument here, and ActionEventListener calls it for every received datagram.
     */
    private IRequestPnPListener mOnEventListener = null;
    public final static int DEFAULT_NOTIFICATION_ID = 101;


    /**
     * Latest readings from the selected device, written only in SendEvent on the main thread and
     * read by sendNotification; null until the first matching packet arrives.
     */
    private DeviceTempSensors deviceTempSensor;
    private DeviceCanalState deviceCanalState;

    /**
     * Cached the same way as the others, but not cleared by onStartCommand and not shown in the
     * notification.
     */
    private DevicePh devicePhState;
    private DeviceInfo deviceInfo;

    private UdpServerThread udpServerThread;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;


    @Override
    public void onCreate() {
        // The logger is set up before any start command, since the receiver and SendEvent log
        // through it.
        DebugLogger.Init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Drops readings from an earlier start so the notification shows placeholders until new
        // packets arrive; deviceInfo must be null here for SendEvent to cache a fresh one.
        deviceTempSensor =null;
        deviceCanalState = null;
        deviceInfo =null;

        notificationManager = (NotificationManager)  this.getSystemService(Context.NOTIFICATION_SERVICE);
        ShareManager.getInstance(this).Initilized();
        DoTaskService();

        // If we get killed, after returning from here, restart
        return START_REDELIVER_INTENT;
    }


    /**
     * Shows the foreground notification and starts the UDP server if it is not running.
     */
    private void DoTaskService()
    {
        try {
            // The Handler binds to the calling thread's looper, the main thread for service
            // callbacks, and sendNotification runs about 100 ms later and calls startForeground.
            new Handler().postDelayed(() -> sendNotification(""), 100);

        }catch (Exception exp){
            DebugLogger.d(this.getClass().getName(), exp.getMessage());
        }

        // Created once per service instance; repeated start commands reuse it and only restart the
        // receiver if its thread has ended, for example after the socket was closed or failed to
        // bind.
        if(udpServerThread == null)
        {
            DebugLogger.d(this.getClass().getName(), "Create UDP Server!");
            // Runs on the main thread through the receiver's Handler: parses the raw JSON text,
            // forwards non-null results with the sender's IP to SendEvent, then schedules a
            // notification refresh so the icon and text reflect the new data. Exceptions are only
            // logged, so later packets are still handled.
            udpServerThread = new UdpServerThread((message, address) -> {
                try {

                        GsonHelper.ResultTaskResponse response = GsonHelper.JSONtoObject(message.getSource().toString());
                        if (response != null) {
                            SendEvent(response, address.getSource().toString());
                        }


                    new Handler().postDelayed(() -> sendNotification(""), 100);
                } catch (Exception exp) {
                    DebugLogger.d(this.getClass().getName(), exp.getMessage());
                }
            });
        }

        if(!udpServerThread.isAlive()) {
            DebugLogger.d(this.getClass().getName(), "Start UDP Server!");
            udpServerThread.Start();
        }
    }

    /**
     * Routes a parsed response by type. Device-info replies from any valid IP are offered to
     * ShareManager's device list, and log replies can raise the level alarm; after that only
     * packets from UdpHelper.ADDRESS update the cache and are posted. Everything runs on the main
     * looper, so the cache fields are touched on one thread.
     */
    private void SendEvent(GsonHelper.ResultTaskResponse<Cloneable> message, String address) {
        /**
         * Post event on the main Thread.
         */
        new Handler(Looper.getMainLooper()).post(() -> {

            if (message == null) return;

            //Add Device
            if((message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_INFO)) ){

                // The address must be non-empty and match Constants.PATTERN, and the event is
                // posted only when AddIPDevices returns true.
                if((address.length() > 0) && (Constants.PATTERN.matcher(address).matches()) ) {
                    if(ShareManager.getInstance(getApplicationContext()).AddIPDevices(address, (DeviceInfo) message.GetResult().getResponse()))
                    EventBus.getDefault().postSticky(message.GetResult().getResponse());
                }

            }else if(message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_LOG_INFO)){

                // The preferences file is named after whatever UdpHelper.ADDRESS holds, so the
                // flag is read for the selected address; it defaults to off.
                SharedPreferences sharedPref = getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE);
                boolean isNotify = sharedPref.getBoolean("notify_water_level",false);

                if(isNotify){
                    try {
                        DeviceMessage devMsg =(DeviceMessage)message.GetResult().getResponse();
                        // The alarm fires only for levels strictly above 900, so 900 itself stays
                        // silent; a response that is not a DeviceMessage throws
                        // ClassCastException, which is only logged.
                        if(devMsg.getLevel()>900) {
                            SendPushAlarm(devMsg.getLevel());
                        }
                    }catch (Exception e){
                        DebugLogger.e(e.getMessage());
                    }
                }
            }

            // Everything below applies only to the selected device; packets from other senders
            // stop here, after the device-list and alarm handling above.
            if(!UdpHelper.ADDRESS.equals(address)) return;

            if(message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_TEMP_SENSOR)){
                deviceTempSensor = (DeviceTempSensors)message.GetResult().getResponse();

            }else if(message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_CANAL_SETTINGS)){
                deviceCanalState = (DeviceCanalState) message.GetResult().getResponse();

            }else if(message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_PH)){
                devicePhState = (DevicePh) message.GetResult().getResponse();

            }else if((message.GetTypeMessage().equals(ProtocolHelper.REQUEST_DEVICE_INFO)) && (deviceInfo == null)){
                // Device info is cached only the first time after a start, so later info replies
                // keep the earlier limits used for the notification temperature.
                deviceInfo = (DeviceInfo) message.GetResult().getResponse();

            }

            // Posts every response type from the selected device, including types not cached
            // above, so an accepted device-info reply from this address is posted twice. Sticky
            // posting keeps the last event of each class for subscribers that register later.
            EventBus.getDefault().postSticky(message.GetResult().getResponse());

        });
    }



    /**
     * Rebuilds the single foreground notification and hands it to startForeground with the fixed
     * id, replacing the previous one; msg only sets the ticker, and callers here pass an empty
     * string.
     */
    public void sendNotification(String msg) {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 keeps this PendingIntent apart from the alarm's code 1, since both wrap
        // otherwise equal launcher intents.
        PendingIntent intent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "";

        // Channels exist only from API 26; on older versions NotificationCompat ignores the empty
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        notificationBuilder

                .setContentIntent(intent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_fish_action_bar);

        // The temperature icon needs the device limits and at least one sensor value, and it uses
        // only the first sensor. The shown value is (min_temp + RANK_TEMP × reading) / 100,
        // rounded to a whole number: with min_temp 1500 and a product of 1000 the result is 25.0,
        // shown as "25°".
        if ((deviceInfo != null) && (deviceTempSensor != null) && (deviceTempSensor.getSensors() != null)) {
            notificationBuilder.setLargeIcon(Helpers.textAsBitmap(String.format(Locale.ENGLISH, "%.0f", (deviceInfo.getMin_temp() + ProtocolHelper.RANK_TEMP * deviceTempSensor.getSensors().get(0)) / 100.0f) + "°", 80, Color.BLACK));
        } else {
            notificationBuilder.setLargeIcon(Helpers.textAsBitmap("--°", 80, Color.BLACK));
        }

        notificationBuilder.setTicker(msg);
        notificationBuilder.setContentTitle(getString(R.string.app_name));

        String result="";

        if (deviceCanalState != null) {

            // Adds one entry per channel: state 1 adds "_", and any other state adds its 1-based
            // number (the else branch is "" + i). States [1, 2, 1, 2] give "_2_4".
            for (int i = 1; i < deviceCanalState.getCanal().size() + 1; i++) {
                result += (deviceCanalState.getCanal().get(i - 1) == 1) ? "_" : "" + i;
            }

            notificationBuilder.setContentText("Canal: <" + result+"> "+UdpHelper.ADDRESS);
            DebugLogger.d("MyDatagramReceiver ", result);
        } else {
            notificationBuilder.setContentText("Wait for update "+UdpHelper.ADDRESS);
        }

        notificationBuilder.setWhen(System.currentTimeMillis());

        startForeground(DEFAULT_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Registers the service channel with IMPORTANCE_NONE and returns its id; repeating it on every
     * refresh leaves an existing channel's importance as it was, since re-creation only updates
     * name and description.
     */
    private String createNotificationChannel() {

        String channelId = "AquaController";
        String channelName = "Background Service";

        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        this.getSystemService(NotificationManager.class).createNotificationChannel(chan);

        return channelId;
    }

    /**
     * Posts a separate alarm notification showing the given level in its info text; the fixed id
     * 999 means a new alarm replaces the previous one instead of stacking.
     */
    public void SendPushAlarm(int Level){
        Intent notificationIntent = new Intent(this, SplashActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent intent = PendingIntent.getActivity(this.getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        String CHANNEL_ID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = "AquaControllerAlarm";
            // On API 26 and later the channel's high importance and sound decide how the alarm
            // alerts; the builder's priority, sound and vibration below take effect only on older
            // versions.
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, getString(R.string.WatterLevelTitle), NotificationManager.IMPORTANCE_HIGH);
            chan.setSound(getRawUri(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            this.getSystemService(NotificationManager.class).createNotificationChannel(chan);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID);

        mBuilder.setContentTitle(getString(R.string.WatterLevelTitle));

        mBuilder
                .setContentIntent(intent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.water_white);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.warning));

        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(getResources().getString(R.string.WatterLevelDescription)));

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setUsesChronometer(true);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        // Overrides the earlier setOngoing(true), so the alarm can be swiped away and is removed
        // when tapped.
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentInfo("Level "+Level);
        mBuilder.setSound(getRawUri());
        mBuilder.setVibrate(new long[]{1000, 1000});

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(999, mBuilder.build());
    }
    private Uri getRawUri() {
        // Builds an android.resource URI from the package name and the raw resource id.
        return Uri.parse("android.resource://" + getApplication().getPackageName() + "/" + R.raw.alarm);
    }

    @Override
    public void onDestroy() {
        // Stops the receiver by closing its socket; the field is cleared so a later start command
        // builds a new UdpServerThread.
        if (udpServerThread != null) udpServerThread.onPause();
        udpServerThread = null;
        super.onDestroy();
    }

/**
 * UDP SERVER Trigger on UI
 */
    private class UdpServerThread {

        /**
         * Replaced by a new thread on each Start, since a finished Thread cannot be started again.
         */
        private MyDatagramReceiver myDatagramReceiver;

        /**
         * Posted by the receiver for each datagram and run on the Handler's looper; it reads the
         * receiver's stored message and IP at the time it runs, not at the time it was posted.
         */
        private Runnable ActionEventListener = new Runnable() {
            public void run() {
                if (myDatagramReceiver == null) return;
                if (mOnEventListener != null) {
                    mOnEventListener.onEvent(new EventObject(myDatagramReceiver.getLastMessage()),
                            new EventObject(myDatagramReceiver.getLastIP()));
                }
            }
        };

        UdpServerThread(IRequestPnPListener mListener) {
            mOnEventListener = mListener;
        }

        /**
         * Must be called only when no receiver is alive, as DoTaskService checks; a second thread
         * would fail to bind the port already in use.
         */
        void Start() {
            myDatagramReceiver = new MyDatagramReceiver();
            myDatagramReceiver.start();
        }

        boolean isAlive(){
            return ((myDatagramReceiver != null) && (myDatagramReceiver.isAlive()));
        }


        public void onResume() {
            Start();
        }

        /**
         * Requires Start to have run; before that myDatagramReceiver is null.
         */
        public void onPause() {
            myDatagramReceiver.kill();
        }

        private class MyDatagramReceiver extends Thread {
            /**
             * Created in the constructor, so it binds to the looper of the thread calling Start,
             * the main thread in this service; this is how datagram handling leaves the socket
             * thread.
             */
            final Handler myHandler = new Handler();
            private boolean bKeepRunning = true;
            private String lastMessage = "";
            private String IP = "";
            /**
             * Volatile because kill runs on another thread and must see the socket opened in run.
             */
            private volatile DatagramSocket socket = null;


            public void run() {
                String message;
                // One buffer is reused for every datagram; getLength limits the decoded text to
                // the current packet's bytes, and longer payloads are cut to MAX_UDP_DATAGRAM_LEN.
                byte[] lmessage = new byte[UdpHelper.MAX_UDP_DATAGRAM_LEN];
                DatagramPacket packet = new DatagramPacket(lmessage, lmessage.length);

                try {

                    // Binds UdpHelper.PORT; if that fails, the exception ends the thread and
                    // isAlive then reports false.
                    socket = new DatagramSocket(UdpHelper.PORT);

                    while (bKeepRunning) {
                        // Blocks until a packet arrives; closing the socket in kill makes this
                        // throw, which is how the loop normally ends.
                        socket.receive(packet);
                        message = new String(lmessage, 0, packet.getLength());
                        lastMessage = message;
                        IP = packet.getAddress().getHostAddress();
                        DebugLogger.d("MyDatagramReceiver ", IP +" : "+ message);
                        myHandler.post(ActionEventListener);
                    }
                    socket.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            //kill thread gracefully: closing the socket ends a waiting receive and frees the port
            private void kill() {
                bKeepRunning = false;
                if (socket != null) socket.close();
            }

            private String getLastMessage() {

                return lastMessage;
            }

            private String getLastIP() {
                return IP;
            }
        }
    }
}
