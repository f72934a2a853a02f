/*
 * Static helpers and shared values for UDP exchange with the device: target port and address,
 * timeout, reply words, and conversion between strings and DatagramPacket payloads. It also builds
 * a DeviceEpochTime shifted by the stored time-zone offset. It keeps one shared DeviceSettings
 * object that GetDeviceSettings updates one switch at a time.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import android.content.Context;

import com.draratro.aquacontroller.Model.DataModel.DeviceEpochTime;
import com.draratro.aquacontroller.Model.DataModel.DeviceSettings;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;

import java.net.DatagramPacket;

public class UdpHelper {


    public static boolean IS_TEST = false;

    public static final int MAX_UDP_DATAGRAM_LEN = 500;
    public static int MAX_UDP_TIMEOUT = 2500;

    /**
     * Starts as DEFAULT, which has no text in ProtocolHelper.DEVICE_TYPE.
     */
    public static ProtocolHelper.DEVICE_TYPE_ENUM DEVICE_TYPE = ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT;

    public static int PORT = 8888;
    public static String ADDRESS = "";

    public static String REQUEST_DEVICE_FIELD_NAME = "message";
    public static String REQUEST_NULL = "Request complete";

    public static String RESPONSE_SUCCESS = "success";
    public static String RESPONSE_ERROR = "error";


    /**
     * Decodes only the first getLength() bytes with the platform default charset, so leftover
     * bytes past the received length in a reused buffer are ignored.
     */
    public static String stringFromPacket(DatagramPacket datagramPacket) {
        return new String(datagramPacket.getData(), 0 , datagramPacket.getLength());
    }

    /**
     * Writes the value into the start of the packet's existing buffer, sets the packet length to
     * match and returns the same packet. The encoded bytes must fit in that buffer, or
     * System.arraycopy throws IndexOutOfBoundsException.
     */
    public static DatagramPacket stringToPacket(String value, DatagramPacket packet){
        byte[] tmpData = value.getBytes();
        System.arraycopy(tmpData,0,packet.getData(),0,tmpData.length);
        packet.setLength(tmpData.length);
        return packet;
    }

    public static DeviceEpochTime GetEpochTime(Context context){
        DeviceEpochTime epochTime = new DeviceEpochTime();
        try {
            // Local seconds are the epoch seconds plus the zone offset in hours times 3600. An
            // offset of 3 adds 10800 seconds.
            epochTime.setEpochTime(System.currentTimeMillis() / 1000 + ShareManager.getInstance(context).GetTimeZone()*3600L);
            epochTime.setUtc(ShareManager.getInstance(context).GetTimeZone());
        }catch (Exception e){
            epochTime.setEpochTime(System.currentTimeMillis() / 1000);
            epochTime.setUtc(0);
        }
        return epochTime;
    }


    /**
     * One instance is shared by all callers. Each call changes at most one flag and returns the
     * same object, so flags set earlier are kept.
     */
    private static DeviceSettings settings = null;
    public static DeviceSettings GetDeviceSettings(String settings_name, boolean value){
        if(settings == null){
            settings = new DeviceSettings();
        }
        // Names other than the four switch keys leave the settings unchanged, and a null name
        // throws NullPointerException.
        if(settings_name.equals("switch_update")){
            settings.setUpdate(value);
        }
        if(settings_name.equals("switch_ntp")){
            settings.setNtp_enable(value);
        }
        if(settings_name.equals("switch_sound")){
            settings.setSound(value);
        }
        if(settings_name.equals("switch_debug")){
            settings.setDebug(value);
        }

        return settings;
    }


}
