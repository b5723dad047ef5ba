/*
 * Drives Register and Login through their views against the server that TestServer.start()
 * returns. Outcomes are read from the app's stored settings, from the dialogs shown and from the
 * next activity started. Each test starts its own server and prepares the device with
 * FirstRunTest.setUpDevice. tearDown stops whatever server is in the field at the end, which is
 * why a test that restarts the server stores the new one there. The email, password and view
 * helpers are shared with FirstRunTest. waitFor repeats a condition until it holds, and pending
 * main-thread work runs as it waits.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelbera.aidashboard.Activity.FirstRunTest.EMAIL;
import static com.pelbera.aidashboard.Activity.FirstRunTest.PASSWORD;
import static com.pelbera.aidashboard.Activity.FirstRunTest.dialogWith;
import static com.pelbera.aidashboard.Activity.FirstRunTest.loginWith;
import static com.pelbera.aidashboard.Activity.FirstRunTest.nextStarted;
import static com.pelbera.aidashboard.Activity.FirstRunTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One account round trip with the server stand-in: sign up with a new email, then log in with a
 * wrong password and with the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a server of its own, which a test may stop to cut the connection.
        server = TestServer.start();
        FirstRunTest.setUpDevice(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLoginWithAWrongAndTheRightPassword() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.ed_user_name, EMAIL);
        type(register, R.id.ed_pwd, PASSWORD);
        type(register, R.id.ed_re_pwd, PASSWORD);
        type(register, R.id.ed_device_name, "Mia");
        ((Spinner) register.findViewById(R.id.spinner_kids_age)).setSelection(2);
        TestServer.waitFor(() -> true); // the spinner reports the choice through the main looper
        // Success shows a dialog, and pressing its OK leads to a login that shows a second dialog.
        register.findViewById(R.id.register_btn).performClick();
        TestServer.waitFor(() -> dialogWith("Registration successful") != null);
        pressOk(dialogWith("Registration successful"));
        TestServer.waitFor(() -> dialogWith("Login successfully") != null);
        pressOk(dialogWith("Login successfully"));
        // The login stores a non-empty token and counts this device as the account's first.
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        assertTrue(CustomDashboardApplication.getString(app, "token").length() > 0);
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.device_counter));
        // A fresh phone lacks the accessibility service and the runtime permissions.
        assertEquals(AppPermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Signs out by hand so that the next login starts from the signed-out state; the
        // phone-state permission is granted before Login opens.
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 0);
        CustomDashboardApplication.setString(app, "token", "");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With a wrong password the server finds no account: a toast says so, the device is
        // offered as a new registration, and the user stays signed out.
        Login login = loginWith(PASSWORD + "x");
        // On resume the screen asks whether this device is known: it is, so "register" is hidden.
        TestServer.waitFor(() -> login.findViewById(R.id.tx_register_now).getVisibility() == View.GONE);
        TestServer.waitFor(() -> dialogWith(app.getString(R.string.do_you_want_to_register_as_new_device)) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("We can`t find an account with this credentials."));
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_logged_in));

        // The right password signs in and stores both the token and the API auth token.
        loginWith(PASSWORD);
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        assertTrue(CustomDashboardApplication.getString(app, "token").length() > 0);
        assertTrue(CustomDashboardApplication.getString(app, Consts.api_auth_token).length() > 0);
        assertEquals(AppPermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLostConnectionDuringSignUpTakesTheLoaderDown() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.ed_user_name, EMAIL);
        type(register, R.id.ed_pwd, PASSWORD);
        type(register, R.id.ed_re_pwd, PASSWORD);
        type(register, R.id.ed_device_name, "Mia");
        ((Spinner) register.findViewById(R.id.spinner_kids_age)).setSelection(2);
        TestServer.waitFor(() -> true);
        // The server is stopped before the click, so the sign-up call fails; the network-error
        // dialog must appear with no loader left showing.
        server.stop();
        register.findViewById(R.id.register_btn).performClick();
        TestServer.waitFor(() -> dialogWith(app.getString(R.string.neterrormessage)) != null);
        assertFalse(loaderShown());

        // The sign-up gets through; the connection drops before the login that follows it.
        server = TestServer.start();
        // With the server back, the same form signs up again, since the first attempt never
        // reached it.
        register.findViewById(R.id.register_btn).performClick();
        TestServer.waitFor(() -> dialogWith("Registration successful") != null);
        // Stopping the server between the sign-up and its OK makes the follow-up login fail; the
        // loader must still close and the user stays signed out.
        server.stop();
        pressOk(dialogWith("Registration successful"));
        TestServer.waitFor(() -> !loaderShown());
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_logged_in));
    }

    /**
     * True if any ProgressDialog shown so far is still on screen; dismissed ones do not count.
     */
    private static boolean loaderShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the device directly over HTTP under a serial and stores that serial as the app's
     * generated one; the test then checks that a password login succeeds for a device known only
     * by that serial.
     */
    @Test
    public void aPasswordLoginNamesTheDeviceByItsGeneratedSerial() throws Exception {
        // This device was signed up anew before, under a serial the app made and stored.
        String body = "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                + "\",\"profile_name\":\"Mia\",\"device_serial_number\":\"GENERATED0000001\"}";
        // Element 0 of the result is the response status as text.
        assertEquals("200", TestServer.http("deviceRegistration", body)[0]);
        CustomDashboardApplication.setString(app, Consts.generated_serial_no, "GENERATED0000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        loginWith(PASSWORD);
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        assertTrue(CustomDashboardApplication.getString(app, "token").length() > 0);
    }

    /**
     * The app's alerts put OK on the neutral button, so that is the button pressed.
     */
    private static void pressOk(Dialog dialog) {
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }
}
