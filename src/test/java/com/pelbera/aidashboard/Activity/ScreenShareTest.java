/*
 * Robolectric tests run the free-trial screen share from the plan screen through
 * ScreenShareActivity and MediaProjectionService, then read the test server's room for the device
 * to see whether the app joined and how many frames it sent. setUp fixes the device serial and
 * clears SessionManager's shared instance, so each test counts trial uses afresh. The room is
 * fetched over plain HTTP with room(), whose JSON holds a joined flag and a frame count. tearDown
 * hangs up any share before stopping the server.
 */
package com.pelbera.aidashboard.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.screenshare.MediaProjectionService;
import com.pelbera.screenshare.SignallingClient;
import com.pelbera.screenshare.StartStopScreenShare;
import com.pelbera.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen share from the plan screen's free trial: the consent result starts the share into the
 * room named by the device serial on the server stand-in, until the capture service stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    private Application app;
    private StubServer server;
    private SessionManager sessionManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // The room path below uses this serial, so the room read back is the one the app joins.
        ShadowBuild.setSerial("R58N12345AB");
        // The shared instance outlives a test in this JVM.
        TestServer.resetStatic(SessionManager.class, "sessionManager");
        // Built after the reset, so this is a new instance and the trial count read in startTrial
        // starts afresh.
        sessionManager = SessionManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Hangs up before the server stops, so a share left open by a failed test is ended first.
        StartStopScreenShare.hangup();
        server.stop();
    }

    private byte[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private String room() {
        try {
            // Spaces are removed so the contains checks match however the server spaces its JSON;
            // errors become AssertionError so room() can be called inside waitFor lambdas.
            return new String(get("/rooms/R58N12345AB")).replace(" ", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private SubscriptionPlanInfoActivity planScreen() {
        Intent intent = new Intent(app, SubscriptionPlanInfoActivity.class)
                .putExtra(Consts.is_screen_share, true).putExtra(Consts.from_settings, true);
        return Robolectric.buildActivity(SubscriptionPlanInfoActivity.class, intent).setup().get();
    }

    /**
     * Taps the free trial and opens the screen it starts; returns the capture consent it asks for.
     */
    private ScreenShareActivity startTrial() {
        SubscriptionPlanInfoActivity plan = planScreen();
        // Each trial tap adds one to the stored count, so a fresh count reads 1 afterwards.
        plan.findViewById(R.id.tx_trial).performClick();
        assertEquals(1, sessionManager.getFreeTrialScreenShareCount());
        Intent share = shadowOf(plan).getNextStartedActivity();
        assertEquals(ScreenShareActivity.class.getName(), share.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenShareActivity.class, share).setup().get();
    }

    @Test
    public void consentSharesTheScreenIntoTheSerialsRoomUntilTheServiceStops() throws Exception {
        ScreenShareActivity activity = startTrial();
        // Robolectric records the started service but does not run it, so the test builds it and
        // sends it one start command with flags 0 and start id 1.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<MediaProjectionService> service =
                Robolectric.buildService(MediaProjectionService.class, serviceIntent).create().startCommand(0, 1);
        // The service must have gone to the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The consent request was started for a result; passing back RESULT_OK stands for the user
        // allowing capture.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        // The room is named after the device serial.
        assertEquals(CustomDashboardApplication.getSerialNumber(), SignallingClient.roomName);
        TestServer.waitFor(() -> room().contains("\"joined\":true"));

        // Robolectric's capture gives no pixels: hand the capture's image path a bitmap.
        Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        StartStopScreenShare.sendFrame(screen);
        TestServer.waitFor(() -> room().contains("\"frames\":1"));
        byte[] frame = get("/rooms/R58N12345AB/frame");
        // The frame stored on the server starts with 0xFF 0xD8, the start marker of a JPEG image.
        assertEquals((byte) 0xFF, frame[0]);
        assertEquals((byte) 0xD8, frame[1]);

        // Destroying the service ends the share: the signalling client is gone and the room
        // reports that the app left.
        service.destroy();
        assertNull(SignallingClient.getInstance());
        TestServer.waitFor(() -> room().contains("\"joined\":false"));
        StartStopScreenShare.sendFrame(screen);
        // A frame sent after the stop must not arrive; the pause gives it time to, and the count
        // must still be 1.
        Thread.sleep(300);
        assertEquals("{\"joined\":false,\"frames\":1}", room());
    }

    @Test
    public void refusedConsentStopsTheService() throws Exception {
        ScreenShareActivity activity = startTrial();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A refused consent comes back with no data intent.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertEquals(MediaProjectionService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(SignallingClient.getInstance());
        // The app never joined and sent no frames.
        assertEquals("{\"joined\":false,\"frames\":0}", room());
    }

    @Test
    public void theTrialIsGoneAfterFiveShares() {
        sessionManager.setFreeTrialScreenShareCount(4);
        // Four trial uses still show the trial; the fifth hides it, so the limit is five.
        assertEquals(View.VISIBLE, planScreen().findViewById(R.id.tx_trial).getVisibility());
        sessionManager.setFreeTrialScreenShareCount(5);
        assertEquals(View.GONE, planScreen().findViewById(R.id.tx_trial).getVisibility());
    }
}
