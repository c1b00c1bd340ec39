package com.selveno.call_a_com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.selveno.call_a_com.Utils.APIs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another user on another device: registered through the stand-in server's REST path, talking
 * over its own socket (a plain socket.io client), with the pushes it receives queued.
 */
public class Peer {
    /** Every Peer not yet closed; AppTest closes them after each test. */
    static final List<Peer> open = new ArrayList<>();

    public final String id;
    public final String name;
    public final String mobile;
    private final Socket socket;
    private final BlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<>();

    public Peer(String name) throws Exception {
        this.name = name;
        mobile = "+49151" + String.format("%08d", new Random().nextInt(100000000));
        JSONObject reply = new JSONObject(post(APIs.REGISTER_URL, "name=" + URLEncoder.encode(name, "UTF-8")
                + "&email=" + mobile.substring(1) + "%40mail.example&password=pw&countryCode=&mobile=" + URLEncoder.encode(mobile, "UTF-8")));
        id = reply.getJSONObject("result").getString("id");
        // Its own connection: the client hands every IO.socket call for one host the same socket.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket = IO.socket(APIs.SOCKET_BASE_URL, options);
        for (String event : new String[]{"singleChatRecive", "groupChatRecive", "getTypingStatus",
                "singleChatSenderGetConfirmation", "updateGroupBackgroundInfo"}) {
            socket.on(event, args -> pushes.add(((JSONObject) args[0]).optJSONObject("result") == null
                    ? new JSONObject() : tag((JSONObject) args[0], event)));
        }
        socket.connect();
        open.add(this);
        emit("getAllSingleChat", "userId", id); // binds this socket to the user
    }

    private static JSONObject tag(JSONObject push, String event) {
        try {
            return push.getJSONObject("result").put("event", event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    /** Emits event with the given key/value pairs and returns the server's ack. */
    public JSONObject emit(String event, Object... keyValues) throws Exception {
        JSONObject payload = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) payload.put((String) keyValues[i], keyValues[i + 1]);
        BlockingQueue<JSONObject> ack = new LinkedBlockingQueue<>();
        socket.emit(event, payload, (Ack) args -> ack.add((JSONObject) args[0]));
        JSONObject reply = ack.poll(10, TimeUnit.SECONDS);
        if (reply == null) throw new AssertionError("no ack for " + event);
        return reply;
    }

    /**
     * The next push of the given event (its result, with "event" added), running the app's main
     * looper while waiting at most 10 s.
     */
    public JSONObject nextPush(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONObject push = pushes.poll(20, TimeUnit.MILLISECONDS);
            if (push != null && event.equals(push.optString("event"))) return push;
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + event + " push");
    }

    public void close() {
        socket.disconnect();
    }
}
