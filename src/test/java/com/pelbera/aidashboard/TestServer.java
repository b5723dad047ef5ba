package com.pelbera.aidashboard;

import android.os.Looper;

import com.pelbera.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the server stand-in on a free loopback port and points the app at it, and
 * runs the main looper until the app's replies (which arrive through it) have done their work.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        CustomDashboardApplication.setString(RuntimeEnvironment.getApplication(), "server_url",
                "http://localhost:" + server.port() + "/");
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
