package com.pelbera.aidashboard;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the server stand-in on a free loopback port and points the app at it, calls
 * it as a test fixture, logs the device in to an account on it, and runs the main looper until the
 * app's replies (which arrive through it) have done their work. Also clears the app's singletons,
 * which outlive a test in this JVM.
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

    /**
     * Calls the stand-in the app is pointed at, at api/v1/path: POST with a JSON body, or GET when
     * body is null. Returns the HTTP code and the body.
     */
    public static String[] http(String path, String body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        URL url = new URL(CustomDashboardApplication.getString(app, "server_url") + "api/v1/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[]{String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    /** The same call, its body read as JSON. */
    public static JsonObject call(String path, String body) throws Exception {
        return JsonParser.parseString(http(path, body)[1]).getAsJsonObject();
    }

    /**
     * A parent account with a kid's profile on the stand-in, and this device logged in to it as
     * Login leaves it (login reply, token, logged-in flag). Returns the token.
     */
    public static String logIn() throws Exception {
        String account = "{\"email\":\"parent@example.org\",\"password\":\"secret1\",\"profile_name\":\"Kid\",\"device_serial_number\":\"SERIAL1\"}";
        call("deviceRegistration", account);
        JsonObject login = call("deviceLogin", account);
        String token = call("authenticate/SERIAL1/YOUR_API_KEY", null).get("token").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        CustomDashboardApplication.setString(app, Consts.profile_data, login.toString());
        CustomDashboardApplication.setString(app, "token", token);
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 1);
        return token;
    }

    /** Sets the static field name of type (a singleton's instance) back to null. */
    public static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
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
