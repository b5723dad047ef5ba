package com.pelbera.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The consent result starts the share: the device joins the room named by its serial, a captured
 * image reaches the stand-in as a frame, and after hangup nothing more is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStopScreenShareTest {

    private static String room(StubServer server, String room) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/rooms/" + room).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
        }
    }

    private static String waitFor(StubServer server, String room, String part) throws Exception {
        String state = room(server, room);
        for (int i = 0; i < 100 && !state.contains(part); i++) {
            Thread.sleep(50);
            state = room(server, room);
        }
        return state;
    }

    @Test
    public void sharesFramesToTheRoomUntilHangup() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowBuild.setSerial("R58N12345AB");
            CustomDashboardApplication.setString(app, "server_url", "http://127.0.0.1:" + server.port() + "/");
            String serial = CustomDashboardApplication.getSerialNumber();

            StartStopScreenShare.context = app;
            StartStopScreenShare.portNumber = serial;
            StartStopScreenShare.mMediaProjectionPermissionResultCode = Activity.RESULT_OK;
            StartStopScreenShare.mMediaProjectionPermissionResultData = new Intent();
            StartStopScreenShare.start();
            assertEquals(serial, SignallingClient.roomName);

            // Robolectric gives the capture no pixels: hand its image path a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            StartStopScreenShare.sendFrame(bitmap);
            String state = waitFor(server, serial, "\"frames\":1");
            assertEquals(true, state.contains("\"joined\":true"));
            assertEquals(true, state.contains("\"frames\":1"));

            StartStopScreenShare.hangup();
            assertNull(SignallingClient.getInstance());
            StartStopScreenShare.sendFrame(bitmap);
            state = waitFor(server, serial, "\"joined\":false");
            Thread.sleep(200);
            state = room(server, serial);
            assertEquals(true, state.contains("\"joined\":false"));
            assertEquals(true, state.contains("\"frames\":1"));
        } finally {
            server.stop();
        }
    }
}
