package com.pelbera.screenshare;

import android.util.Log;

import com.pelbera.aidashboard.Extra.RetrofitExtra;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The device's side of a screen-share room on the signalling server (RetrofitExtra.getServerUrl()):
 * joins the room, posts each frame to it and leaves it. Requests run in order on one background
 * thread.
 */
public class SignallingClient {
    private static final String TAG = "SignallingClient";
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    /**
     * The room this device shares into: its serial number.
     */
    public static String roomName;

    private static SignallingClient instance;

    private final String room;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SignallingClient(String room) {
        this.room = room;
    }

    /**
     * The client of the room joined, or null when not connected.
     */
    public static synchronized SignallingClient getInstance() {
        return instance;
    }

    /**
     * Joins room, leaving any room joined before.
     */
    static SignallingClient connect(String room) {
        SignallingClient previous = getInstance();
        if (previous != null) {
            previous.close();
        }
        SignallingClient signallingClient = new SignallingClient(room);
        synchronized (SignallingClient.class) {
            instance = signallingClient;
        }
        signallingClient.post("join", RequestBody.create(null, new byte[0]));
        return signallingClient;
    }

    /**
     * Sends one JPEG frame to the room.
     */
    void sendFrame(byte[] jpeg) {
        post("frame", RequestBody.create(JPEG, jpeg));
    }

    /**
     * Leaves the room; no more frames are sent.
     */
    public void close() {
        synchronized (SignallingClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            post("leave", RequestBody.create(null, new byte[0]));
            executor.shutdown();
        }
    }

    private synchronized void post(String action, RequestBody body) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            HttpUrl url = HttpUrl.parse(RetrofitExtra.getServerUrl()).newBuilder()
                    .addPathSegment("rooms").addPathSegment(room).addPathSegment(action).build();
            Request request = new Request.Builder().url(url).post(body).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, action + ": " + response.code());
                }
            } catch (IOException e) {
                Log.e(TAG, action + ": " + e);
            }
        });
    }
}
