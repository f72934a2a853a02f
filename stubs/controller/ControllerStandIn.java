/*
 * Controller stand-in: a stand-in for the aquarium controller hardware (the device is not rebuilt
 * here), answering the app's UDP protocol from in-memory state. It can also announce itself to the
 * app as a controller does. Tests start it in-process; run it by hand with:
 *   java -cp gson-2.8.9.jar:<classes> controller.ControllerStandIn
 *        [--host 127.0.0.1] [--port 8888] [--model AQ_V2_ESP32|AQ_CH08W|AQ_CH08WP] [--announce host:port]
 *
 * Request:  {"status":"get","message":"<command>"}  or  {"status":"post","message":"<command>","data":{...}}
 *           ("status":"info" is answered like "get")
 * Reply:    {"status":"success","message":"<command>","data":{...}}, one datagram (at most 500 bytes)
 *           sent back to the sender. Malformed JSON and unknown commands get no reply.
 * A GET answers with that part of the state; a POST replaces the posted keys of that part and
 * answers with the new state. "settings" are the switches of "dev"; "time_NTP" sets the clock;
 * "ph_set" stores a sensor's current raw value as a calibration point.
 */
package controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ControllerStandIn {

    public static final int MAX_DATAGRAM = 500;
    private static final List<String> MODELS = Arrays.asList("AQ_V2_ESP32", "AQ_CH08W", "AQ_CH08WP");
    private static final List<String> SWITCHES = Arrays.asList("update", "wifi", "ntp", "sound", "debug");

    private final String host;
    private final int port;
    private final Map<String, JsonObject> state = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private volatile boolean answering = true;
    private long clockOffset;   // seconds added to the UTC system clock to give the controller's local clock
    private int utc;
    private DatagramSocket socket;
    private Thread thread;

    public ControllerStandIn(String host, int port, String model) {
        if (!MODELS.contains(model)) throw new IllegalArgumentException("Unknown model " + model + ", expected one of " + MODELS);
        this.host = host;
        this.port = port;
        clockOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        utc = (int) (clockOffset / 3600);

        state.put("dev", Obj("ver", model, "update", 0, "wifi", 1, "ntp", 1, "sound", 1, "debug", 0,
                "m_t", 8, "m_t_se", 2, "min_t", 1000, "max_t", 4000, "min_ph", 400, "max_ph", 1000, "firm", "2.1"));
        // cl: channel state 1 off / 2 on; ct: manual state 1 off / 2 on / 3 auto
        state.put("c_s", Obj("cl", Ints(2, 2, 1, 1, 2, 1, 1, 1), "ct", Ints(3, 3, 1, 1, 2, 3, 3, 1)));
        // raw readings: degrees = (raw * 25 + min_t) / 100, so 60 = 25.00, 58 = 24.50; 0 = no sensor
        state.put("t_sen", Obj("t", Ints(60, 58)));
        // 8 timers each; channels numbered from 0; state 0 off / 1 on
        state.put("td_s", Obj("dt_h_s", Ints(8, 9, 19, 0, 0, 0, 0, 0), "dt_h_end", Ints(20, 21, 23, 0, 0, 0, 0, 0),
                "dt_m_s", Ints(0, 30, 0, 0, 0, 0, 0, 0), "dt_m_e", Ints(0, 0, 30, 0, 0, 0, 0, 0),
                "dt_s", Ints(1, 1, 0, 0, 0, 0, 0, 0), "dt_c", Ints(0, 1, 2, 0, 0, 0, 0, 0)));
        state.put("th_s", Obj("ht_m_st", Ints(0, 15, 0, 0, 0, 0, 0, 0), "ht_m_sp", Ints(10, 45, 0, 0, 0, 0, 0, 0),
                "ht_s", Ints(1, 0, 0, 0, 0, 0, 0, 0), "ht_c", Ints(3, 4, 0, 0, 0, 0, 0, 0)));
        state.put("ts_s", Obj("st_h_s", Ints(9, 21, 0, 0, 0, 0, 0, 0), "st_m_s", Ints(0, 0, 0, 0, 0, 0, 0, 0),
                "st_d", Ints(30, 45, 0, 0, 0, 0, 0, 0), "st_s", Ints(1, 1, 0, 0, 0, 0, 0, 0), "st_c", Ints(5, 5, 0, 0, 0, 0, 0, 0)));
        // temperature timers: raw limits as for t_sen (56 = 24.00, 64 = 26.00)
        state.put("te_s", Obj("tt_s", Ints(1, 0), "tt_m_s", Ints(56, 0),
                "tt_m_e", Ints(64, 0), "tt_c", Ints(6, 0)));
        // pH raw readings: pH = (raw * 5 + min_ph) / 100, so 60 = 7.00, 64 = 7.20
        state.put("ph_state", Obj("ph", Ints(60, 64), "ph0", Ints(58, 59, 60, 61, 60, 60, 59, 60),
                "ph1", Ints(63, 64, 64, 65, 64, 63, 64, 64), "stat", Ints(58, 59, 60, 61, 60, 60, 59, 60)));
        // pH timers plus calibration points (ph_401v2/ph_686v2) and sensor values per sensor
        state.put("ph_timer", Obj("ph_s", Ints(56, 60, 0, 0), "ph_e", Ints(64, 70, 0, 0), "ph_st", Ints(1, 0, 0, 0),
                "ph_c", Ints(7, 7, 0, 0), "ph_401", 2030, "ph_686", 1710, "ph_401v2", Ints(2030, 2030),
                "ph_686v2", Ints(1710, 1710), "ph_value", Ints(1790, 1760), "ph_voltage", Ints(1443, 1419)));
        JsonArray stats = new JsonArray();
        for (int s = 0; s < 2; s++) {
            JsonArray hours = new JsonArray();
            for (int h = 0; h < 24; h++) hours.add(54 + s * 2 + (h * 7 + s * 3) % 9);
            stats.add(hours);
        }
        state.put("temp_stats", Obj("ts", stats));
        // 12 PWM channels, same values as c_s
        state.put("pwm_cs", Obj("pwm_cl", Ints(2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), "pwm_ct", Ints(3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)));
        // 8 PWM timers: channel from 0, delay in minutes, level in percent
        state.put("pwm_timer", Obj("pwm_h_s", Ints(8, 12, 0, 0, 0, 0, 0, 0), "pwm_h_end", Ints(12, 20, 0, 0, 0, 0, 0, 0),
                "pwm_m_s", Ints(0, 0, 0, 0, 0, 0, 0, 0), "pwm_m_e", Ints(0, 30, 0, 0, 0, 0, 0, 0),
                "pwm_s", Ints(1, 1, 0, 0, 0, 0, 0, 0), "pwm_c", Ints(0, 1, 0, 0, 0, 0, 0, 0),
                "pwm_delay", Ints(30, 60, 0, 0, 0, 0, 0, 0), "pwm_level", Ints(80, 100, 0, 0, 0, 0, 0, 0)));
        state.put("info", Obj("level", 500));   // water level
        state.put("settings", null);            // the switches of "dev"
        state.put("ph_set", null);              // POST only, answers with the setting applied
        state.put("time_NTP", null);            // the clock
    }

    // ---------------------------------------------------------------- socket

    public void Start() {
        try {
            socket = new DatagramSocket(new InetSocketAddress(host, port));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind " + host + ":" + port, e);
        }
        thread = new Thread(this::Serve, "ControllerStandIn-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    public void Stop() {
        if (socket != null) socket.close();
        try {
            if (thread != null) thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int GetPort() {
        return socket != null ? socket.getLocalPort() : port;
    }

    public void SetAnswering(boolean answering) {
        this.answering = answering;
    }

    private void Serve() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;   // closed by Stop()
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String reply;
            synchronized (this) {
                received.add(text);
                reply = answering ? Answer(text) : null;
            }
            if (reply != null) Send(reply, packet.getSocketAddress());
        }
    }

    private void Send(String text, SocketAddress to) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_DATAGRAM)
            System.err.println("ControllerStandIn: reply of " + bytes.length + " bytes exceeds the app's " + MAX_DATAGRAM + "-byte buffer");
        try {
            if (socket != null && !socket.isClosed()) {
                socket.send(new DatagramPacket(bytes, bytes.length, to));
            } else {
                try (DatagramSocket s = new DatagramSocket()) {
                    s.send(new DatagramPacket(bytes, bytes.length, to));
                }
            }
        } catch (IOException e) {
            System.err.println("ControllerStandIn: send to " + to + " failed: " + e);
        }
    }

    /** Sends, unasked, {"status":"success","message":command,"data":state} (dev, t_sen, c_s ...). */
    public void Announce(String host, int port, String command) {
        JsonObject data = GetState(command);
        if (data == null) throw new IllegalArgumentException("Unknown command " + command);
        Send(Envelope("success", command, data), new InetSocketAddress(host, port));
    }

    /** Sends {"status":"info","message":"info","data":{"level":n}}, the water-level message. */
    public void AnnounceInfo(String host, int port, int level) {
        synchronized (this) {
            state.get("info").addProperty("level", level);
        }
        Send(Envelope("info", "info", Obj("level", level)), new InetSocketAddress(host, port));
    }

    // ---------------------------------------------------------------- protocol

    /** The reply to one request, or null when it gets none. */
    private synchronized String Answer(String text) {
        JsonObject request;
        String status, command;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
            status = request.get("status").getAsString();
            command = request.get("message").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
        if (!state.containsKey(command)) return null;
        JsonObject data;
        if (status.equals("get") || status.equals("info")) {
            data = command.equals("ph_set") ? null : GetState(command);
        } else if (status.equals("post") && request.has("data") && request.get("data").isJsonObject()) {
            data = Post(command, request.getAsJsonObject("data"));
        } else {
            return null;
        }
        return data == null ? null : Envelope("success", command, data);
    }

    private JsonObject Post(String command, JsonObject data) {
        try {
            if (command.equals("ph_set")) {
                int index = data.get("ph_index").getAsInt();
                int point = data.get("ph_point").getAsInt();
                if (point != 401 && point != 686) return null;
                JsonObject ph = state.get("ph_timer");
                JsonElement current = ph.getAsJsonArray("ph_value").get(index);
                ph.getAsJsonArray(point == 401 ? "ph_401v2" : "ph_686v2").set(index, current);
                return Obj("ph_index", index, "ph_point", point, "ph_value", current);
            }
            if (command.equals("time_NTP")) {
                SetClock(data.get("epoch").getAsLong(), data.has("utc") ? data.get("utc").getAsInt() : utc);
                return GetState("time_NTP");
            }
        } catch (RuntimeException e) {
            return null;   // missing field or sensor index out of range
        }
        JsonObject part = GetState(command);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) part.add(e.getKey(), e.getValue().deepCopy());
        SetState(command, part);
        return GetState(command);
    }

    private void SetClock(long epoch, int utc) {
        this.clockOffset = epoch - System.currentTimeMillis() / 1000;
        this.utc = utc;
    }

    /** Deep copy of the data object for command, or null for an unknown command. */
    public synchronized JsonObject GetState(String command) {
        if (!state.containsKey(command) || command.equals("ph_set")) return null;
        if (command.equals("time_NTP")) return Obj("epoch", Clock(), "utc", utc);
        if (command.equals("settings")) {
            JsonObject settings = new JsonObject();
            for (String key : SWITCHES) settings.add(key, state.get("dev").get(key));
            return settings;
        }
        JsonObject copy = state.get(command).deepCopy();
        if (command.equals("dev")) {
            long t = Math.floorMod(Clock(), 86400L);
            copy.addProperty("time", String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60));
        }
        return copy;
    }

    /** Replaces a part of the state (settings: the switches of dev; time_NTP: the clock). */
    public synchronized void SetState(String command, JsonObject data) {
        if (!state.containsKey(command) || command.equals("ph_set")) throw new IllegalArgumentException("Unknown command " + command);
        if (command.equals("time_NTP")) {
            SetClock(data.get("epoch").getAsLong(), data.has("utc") ? data.get("utc").getAsInt() : utc);
        } else if (command.equals("settings")) {
            for (String key : SWITCHES) if (data.has(key)) state.get("dev").add(key, data.get(key).deepCopy());
        } else {
            state.put(command, data.deepCopy());
        }
    }

    /** Every raw request text received, in order. */
    public synchronized List<String> Received() {
        return new ArrayList<>(received);
    }

    private long Clock() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static String Envelope(String status, String command, JsonObject data) {
        JsonObject reply = Obj("status", status, "message", command);
        reply.add("data", data);
        return reply.toString();
    }

    private static JsonObject Obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static JsonArray Ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", model = "AQ_V2_ESP32", announce = null;
        int port = 8888;
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("--host") && value != null) host = value;
            else if (args[i].equals("--port") && value != null) port = Integer.parseInt(value);
            else if (args[i].equals("--model") && value != null) model = value;
            else if (args[i].equals("--announce") && value != null && value.contains(":")) announce = value;
            else {
                System.err.println("Usage: ControllerStandIn [--host H] [--port P] [--model " + String.join("|", MODELS) + "] [--announce host:port]");
                System.exit(2);
            }
        }
        ControllerStandIn standIn = new ControllerStandIn(host, port, model);
        standIn.Start();
        System.out.println("Controller stand-in " + model + " listening on udp " + host + ":" + standIn.GetPort());
        if (announce != null) {
            int colon = announce.lastIndexOf(':');
            String toHost = announce.substring(0, colon);
            int toPort = Integer.parseInt(announce.substring(colon + 1));
            for (String command : new String[]{"dev", "t_sen", "c_s"}) standIn.Announce(toHost, toPort, command);
            standIn.AnnounceInfo(toHost, toPort, 950);
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
