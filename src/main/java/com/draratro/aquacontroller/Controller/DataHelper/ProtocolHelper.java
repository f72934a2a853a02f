/*
 * Holds the shared vocabulary of the device protocol: integer codes for channel and timer states,
 * enums for device models, protocol verbs, request kinds and task outcomes, and static maps that
 * turn each enum into the text sent to the device or shown to the user. Callers pick an enum value
 * and look up its string in DEVICE_TYPE, ProtocolList or CommandList. Constants with no map entry
 * (DEFAULT, UNDEFINED) give null from get. Task outcomes go through GetMessageToast, which builds
 * its message map from Android string resources on first call and falls back to the enum name.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import android.content.Context;

import com.draratro.aquacontroller.R;

import java.util.HashMap;
import java.util.Map;

public class ProtocolHelper {

    /**
     * Channel state codes run from 0 to 3. CHANAL_OFF and CHANAL_ON hold the same numbers as
     * CHANAL_TIMER_OFF and CHANAL_TIMER_ON (1 and 2), so what a raw int means depends on the field
     * it was read from.
     */
    public static final int CHANAL_INDEFINED = 0;
    public static final int CHANAL_OFF = 1;
    public static final int CHANAL_ON = 2;
    public static final int CHANAL_AUTO = 3;
    /**
     * A two-valued timer flag whose values 0 and 1 also equal CHANAL_INDEFINED and CHANAL_OFF, so
     * these codes cannot be told apart by value alone.
     */
    public static final int TIMER_OFF = 0;
    public static final int TIMER_ON = 1;
    //timer type
    public static final int CHANAL_TIMER_OFF = 1;
    public static final int CHANAL_TIMER_ON = 2;
    /**
     * Timer type codes continue without gaps from CHANAL_TIMER_OFF = 1 up to CHANAL_TIMER_PH = 8.
     */
    public static final int CHANAL_TIMER_MIN = 3;
    public static final int CHANAL_TIMER_OTHER = 4;
    public static final int CHANAL_TIMER_SEC = 5;
    public static final int CHANAL_TIMER_TEMP = 6;
    public static final int CHANAL_TIMER_PWM = 7;
    public static final int CHANAL_TIMER_PH = 8;
    //timer rank
    public static final int RANK_PH = 5;
    public static final int RANK_TEMP = 25;

    //----------------------------------------
    public enum DEVICE_TYPE_ENUM {
        /**
         * DEFAULT has no entry in DEVICE_TYPE, so a lookup for it returns null.
         */
        DEFAULT,
        AQ_CH08W,
        AQ_CH08WP,
        AQ_V2_ESP32
    }
    /**
     * The text for each mapped model equals its enum constant's name, so DEVICE_TYPE.get(x)
     * matches x.name() for these three models.
     */
    public static Map<DEVICE_TYPE_ENUM, String> DEVICE_TYPE = new HashMap<DEVICE_TYPE_ENUM, String>(){{
        put(DEVICE_TYPE_ENUM.AQ_CH08W, "AQ_CH08W");
        put(DEVICE_TYPE_ENUM.AQ_CH08WP, "AQ_CH08WP");
        put(DEVICE_TYPE_ENUM.AQ_V2_ESP32, "AQ_V2_ESP32");
    }};

    //----------------------------------------
    public enum PROTOCOL{
        UNDEFINED,
        GET,
        POST,
        INFO
    }
    /**
     * These are the words sent for the three verbs. The INFO word "info" is the same text as
     * REQUEST_DEVICE_LOG_INFO.
     */
    public static String GET = "get";
    public static String POST = "post";
    public static String INFO = "info";
    /**
     * PROTOCOL.UNDEFINED is left out, so looking it up returns null.
     */
    public static Map<PROTOCOL, String> ProtocolList = new HashMap<PROTOCOL, String>(){{
        put(PROTOCOL.GET, GET);
        put(PROTOCOL.POST, POST);
        put(PROTOCOL.INFO, INFO);
    }};


    //----------------------------------------
    public enum REQUEST_TYPE{
        UNDEFINED,
        REQUEST_DEVICE_INFO,
        REQUEST_DEVICE_TEMP_SENSOR,
        REQUEST_DEVICE_CANAL_STATE,
        REQUEST_DEVICE_PWM_CANAL_STATE,
        REQUEST_DEVICE_TEMP_STATE,
        REQUEST_DEVICE_DAILY_TIMER_SATE,
        REQUEST_DEVICE_HOURS_TIMER_SATE,
        REQUEST_DEVICE_SECOND_TIMER_SATE,
        REQUEST_DEVICE_NTP_UPDATE,
        REQUEST_DEVICE_LOG_INFO,
        REQUEST_DEVICE_PH,
        REQUEST_DEVICE_PH_TIMER,
        REQUEST_DEVICE_TEMP_STATS,
        REQUEST_DEVICE_SETTINGS,
        REQUEST_DEVICE_PWM_TIMER_STATE,
        REQUEST_DEVICE_PH_SETTINGS
    }

    /**
     * These are the command strings CommandList hands out for each request kind.
     */
    public static String REQUEST_DEVICE_INFO = "dev";
    public static String REQUEST_DEVICE_CANAL_SETTINGS = "c_s";
    public static String REQUEST_DEVICE_TEMP_SENSOR = "t_sen";
    public static String REQUEST_DEVICE_TEMP_STATE = "te_s";
    public static String REQUEST_DEVICE_DAILY_TIMER_SATE = "td_s";
    public static String REQUEST_DEVICE_HOURS_TIMER_SATE = "th_s";
    public static String REQUEST_DEVICE_SECOND_TIMER_SATE = "ts_s";
    public static String REQUEST_DEVICE_LOG_INFO = "info";
    public static String REQUEST_DEVICE_NTP_UPDATE = "time_NTP";
    public static String REQUEST_DEVICE_PH = "ph_state";
    public static String REQUEST_DEVICE_PH_TIMER = "ph_timer";
    public static String REQUEST_DEVICE_TEMP_STATS = "temp_stats";
    public static String REQUEST_DEVICE_SETTINGS = "settings";
    public static String REQUEST_DEVICE_PWM_TIMER_STATE = "pwm_timer";
    public static String REQUEST_DEVICE_PWM_CANAL_STATE = "pwm_cs";
    public static String REQUEST_DEVICE_PH_SETTINGS = "ph_set";
    /**
     * Every REQUEST_TYPE except UNDEFINED has exactly one entry, and UNDEFINED returns null.
     * REQUEST_DEVICE_CANAL_STATE is the one key whose string field has a different name,
     * REQUEST_DEVICE_CANAL_SETTINGS.
     */
    public static Map<REQUEST_TYPE, String> CommandList = new HashMap<REQUEST_TYPE, String>(){{
        put(REQUEST_TYPE.REQUEST_DEVICE_INFO,                   REQUEST_DEVICE_INFO);
        put(REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE,            REQUEST_DEVICE_CANAL_SETTINGS);
        put(REQUEST_TYPE.REQUEST_DEVICE_TEMP_SENSOR,            REQUEST_DEVICE_TEMP_SENSOR);
        put(REQUEST_TYPE.REQUEST_DEVICE_TEMP_STATE,             REQUEST_DEVICE_TEMP_STATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_DAILY_TIMER_SATE,       REQUEST_DEVICE_DAILY_TIMER_SATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_HOURS_TIMER_SATE,       REQUEST_DEVICE_HOURS_TIMER_SATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_SECOND_TIMER_SATE,      REQUEST_DEVICE_SECOND_TIMER_SATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_NTP_UPDATE,             REQUEST_DEVICE_NTP_UPDATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_LOG_INFO,               REQUEST_DEVICE_LOG_INFO);
        put(REQUEST_TYPE.REQUEST_DEVICE_PH,                     REQUEST_DEVICE_PH);
        put(REQUEST_TYPE.REQUEST_DEVICE_PH_TIMER,               REQUEST_DEVICE_PH_TIMER);
        put(REQUEST_TYPE.REQUEST_DEVICE_TEMP_STATS,             REQUEST_DEVICE_TEMP_STATS);
        put(REQUEST_TYPE.REQUEST_DEVICE_SETTINGS,               REQUEST_DEVICE_SETTINGS);
        put(REQUEST_TYPE.REQUEST_DEVICE_PWM_TIMER_STATE,        REQUEST_DEVICE_PWM_TIMER_STATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_PWM_CANAL_STATE,        REQUEST_DEVICE_PWM_CANAL_STATE);
        put(REQUEST_TYPE.REQUEST_DEVICE_PH_SETTINGS,            REQUEST_DEVICE_PH_SETTINGS);
    }};


    //----------------------------------------
    public enum TaskResult{
        /**
         * The constants before RESULT_SUCCESS get no resource text in GetMessageToast and fall
         * back to their names. Each constant from RESULT_SUCCESS to the end has a string resource.
         */
        RESULT_INIT_LOGO,
        RESULT_SETTINGS,
        RESULT_CONNECTION,
        RESULT_DEVICE_INFO,
        RESULT_DEVICE_CHANAL_STATE,
        RESULT_DEVICE_TIME_DAILY,
        RESULT_DEVICE_TIME_HOUR,
        RESULT_DEVICE_TIME_SECOND,
        RESULT_DEVICE_TEMP,
        RESULT_DEVICE_TEMP_SENSOR,
        RESULT_DEVICE_PH,
        RESULT_DEVICE_PH_TIMER,
        RESULT_DEVICE_TEMP_STATS,
        RESULT_DEVICE_PWM_TIMER_STATE,
        RESULT_DEVICE_PWM_CANAL_STATE,
        RESULT_SUCCESS,
        RESULT_ERROR_SOCKET_EXCEPTION,
        RESULT_ERROR_UNKNOWN_HOST_EXCEPTION,
        RESULT_ERROR_SOCKET_TIMEOUT_EXCEPTION,
        RESULT_ERROR_IO_EXCEPTION,
        RESULT_ERROR_NOT_RESPONSE,
        RESULT_DATA_CORRUPTED,
        RESULT_DATA_DEVICE_BUSY,
        RESULT_SENSOR_DISCONNECTED
    }

    /**
     * Stays null until the first GetMessageToast call. Once built, it is reused on every later
     * call.
     */
    private static Map<TaskResult, String> MessageToastList;
    /**
     * Returns the user-facing text for a task outcome, building the lookup map lazily.
     */
    public static String GetMessageToast(Context context, TaskResult task_result){
        if(MessageToastList == null){
            // Strings are resolved through the context passed on this first call. Later calls with
            // another context or locale get the text cached here.
            MessageToastList = new HashMap<TaskResult, String>(){{
                put(TaskResult.RESULT_SUCCESS,                             context.getString(R.string.SUCCESS));
                put(TaskResult.RESULT_ERROR_SOCKET_EXCEPTION,              context.getString(R.string.SOCKET_EXCEPTION));
                put(TaskResult.RESULT_ERROR_UNKNOWN_HOST_EXCEPTION,        context.getString(R.string.UNKNOWN_HOST_EXCEPTION));
                put(TaskResult.RESULT_ERROR_SOCKET_TIMEOUT_EXCEPTION,      context.getString(R.string.SOCKET_TIMEOUT_EXCEPTION));
                put(TaskResult.RESULT_ERROR_IO_EXCEPTION,                  context.getString(R.string.ERROR_IO_EXCEPTION));
                put(TaskResult.RESULT_ERROR_NOT_RESPONSE,                  context.getString(R.string.NOT_RESPONSE));
                put(TaskResult.RESULT_DATA_CORRUPTED,                      context.getString(R.string.DATA_CORRUPTED));
                put(TaskResult.RESULT_DATA_DEVICE_BUSY,                    context.getString(R.string.RESULT_DATA_DEVICE_BUSY));
                put(TaskResult.RESULT_SENSOR_DISCONNECTED,                 context.getString(R.string.RESULT_SENSOR_DISCONNECTED));
            }};
        }
        // Outcomes without a resource fall back to the constant name, so RESULT_DEVICE_INFO yields
        // "RESULT_DEVICE_INFO".
        if(MessageToastList.containsKey(task_result)){
            return MessageToastList.get(task_result);
        }else {
            return task_result.toString();
        }
    }

}
