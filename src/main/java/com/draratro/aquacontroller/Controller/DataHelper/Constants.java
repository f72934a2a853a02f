package com.draratro.aquacontroller.Controller.DataHelper;

import java.util.regex.Pattern;

public class Constants {

    /**
     * Retries of a request before the error is shown.
     */
    public static final int ATTEMPT_COUNT = 3;

    /**
     * Preference file holding the list of known controllers.
     */
    public static final String IP_PREF = "ip_pref";

    /**
     * An IPv4 address such as 192.168.1.10.
     */
    public static final Pattern PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)$");

    /**
     * Common state of a group of channels.
     */
    public enum STATE_CANAL_TYPE {
        CANAL_INDEFINED,
        CANAL_ON,
        CANAL_OFF,
        CANAL_ON_OFF
    }
}
