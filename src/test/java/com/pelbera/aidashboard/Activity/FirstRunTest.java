/*
 * Robolectric tests drive a new user's first-run screens through their views and check which
 * activity each tap starts, what the app stores in its settings and what reaches the test server.
 * setUp starts a fresh server and prepares the device with setUpDevice. tearDown stops the server
 * and clears SuperLockState's shared instance, so no Knox state passes from one test to the next.
 * Started activities are read one at a time with nextStarted, so each assertion uses up one intent
 * in the order the app started them. Replies from the server are polled with TestServer.waitFor
 * rather than asserted at once.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Fragment.AppPermissionMain;
import com.pelbera.aidashboard.Knox.startup.GetAdminActivity;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user's first run: the launcher's plans, the Login/Register choice, the login screen's
 * refusals, profile popup, forgot password and Google sign-in, device-admin activation and the
 * routing after a login. Server calls go to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The account that registerOnServer puts on the server and that loginWith types in;
     * package-visible so other tests in the package log in with the same credentials.
     */
    static final String EMAIL = "parent@example.com";
    static final String PASSWORD = "s3cret-pw";

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own started server, which tearDown stops again.
        server = TestServer.start();
        setUpDevice(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // setUpDevice also clears the instance before each test; clearing it after each test too
        // leaves no policies behind for other test classes running in the same JVM.
        resetKnox();
    }

    @Test
    public void launcherShowsThePlansAndContinueLeadsToLoginOrRegister() {
        SubscriptionPlanInfoActivity plans = Robolectric.buildActivity(SubscriptionPlanInfoActivity.class).setup().get();
        // On a fresh install the plan details show and the subscription dialog stays hidden.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.ll_plan_info).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.ll_subscription_dialog).getVisibility());
        plans.findViewById(R.id.btn_continue).performClick();
        // getNextStartedActivity returns and removes the oldest unread intent, so reading it right
        // after the click ties it to that click.
        assertEquals(LoginOrSignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(plans.isFinishing());

        LoginOrSignUpActivity choice = Robolectric.buildActivity(LoginOrSignUpActivity.class).setup().get();
        choice.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The Login intent was taken above, so this read can only return what the Register click
        // started.
        choice.findViewById(R.id.btn_register).performClick();
        assertEquals(Register.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void skippingLoginRoutesOnOrGoesBackToTheSettings() {
        LoginOrSignUpActivity firstRun = Robolectric.buildActivity(LoginOrSignUpActivity.class).setup().get();
        // Without the is_redirect extra, skipping moves the user on instead of closing the screen.
        firstRun.findViewById(R.id.tv_skip_login).performClick();
        // A fresh device lacks the accessibility service: the permission screen, hosting its list.
        Intent next = nextStarted();
        assertEquals(AppPermissionsActivity.class.getName(), next.getComponent().getClassName());
        // The intent is passed on so the permission screen is built the way the app started it.
        AppPermissionsActivity permissions = Robolectric.buildActivity(AppPermissionsActivity.class, next).setup().get();
        assertTrue(permissions.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof AppPermissionMain);

        // With is_redirect set the same skip must close the screen and start nothing; the earlier
        // intent was already read at the permission check, so a null here means this click started
        // none.
        Intent fromSettings = new Intent(app, LoginOrSignUpActivity.class).putExtra(Consts.is_redirect, true);
        LoginOrSignUpActivity settings = Robolectric.buildActivity(LoginOrSignUpActivity.class, fromSettings).setup().get();
        settings.findViewById(R.id.tv_skip_login).performClick();
        assertTrue(settings.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void loginFormRefusesEmptyFieldsAndSendsNothing() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The email form stays hidden until this button is tapped, as the visibility check below
        // shows.
        login.findViewById(R.id.btn_login_with_email).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
        login.findViewById(R.id.login_btn).performClick();
        // With both fields empty only the name error is asserted; the password is checked once a
        // name is present.
        assertEquals(app.getString(R.string.name_required), ((EditText) login.findViewById(R.id.ed_user_name)).getError().toString());
        type(login, R.id.ed_user_name, EMAIL);
        login.findViewById(R.id.login_btn).performClick();
        // One field is fixed per click, so the second click reaches the password rule.
        assertEquals(app.getString(R.string.pwd_required), ((EditText) login.findViewById(R.id.ed_password)).getError().toString());
        // Nothing was sent: no progress dialog, no answer stored.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals("", CustomDashboardApplication.getString(app, Consts.profile_data));
        // Skipping login stores force_login as 1 and closes the screen.
        login.findViewById(R.id.skip_btn).performClick();
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.force_login));
        assertTrue(login.isFinishing());

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.ed_user_name, EMAIL);
        type(register, R.id.ed_pwd, PASSWORD);
        // The re-entry differs only by a trailing x, so the passwords-must-match rule is the one
        // that refuses the form.
        type(register, R.id.ed_re_pwd, PASSWORD + "x");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(app.getString(R.string.pwd_dont_match), ((EditText) register.findViewById(R.id.ed_re_pwd)).getError().toString());
        // No dialog means the register request never started.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void loginRoutesToActivationOnSamsungAndToTheDashboardWithAllPermissions() throws Exception {
        // Registering with the serial this device reports gives the account a profile on this
        // device, so login needs no profile popup; the profile test uses another serial for the
        // opposite case.
        registerOnServer(CustomDashboardApplication.getSerialNumber(), "Mia");

        // On a Samsung device the login is expected to lead to device-admin activation.
        ShadowBuild.setManufacturer("samsung");
        loginWith(PASSWORD);
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        assertEquals(ActivateAdminActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A non-empty token shows the login reply was stored.
        assertTrue(CustomDashboardApplication.getString(app, "token").length() > 0);

        ShadowBuild.setManufacturer("Google");
        // Accessibility and the media and location permissions are granted so the routing goes
        // past the permission screen.
        grantAllPermissions();
        // The flag is reset to 0 first, or the wait below would pass at once on the first login's
        // value instead of waiting for the second reply.
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 0);
        loginWith(PASSWORD);
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        Intent next = nextStarted();
        // A fresh install is in parent mode: the parent settings come up.
        assertEquals(CustomDashboardSettings.class.getName(), next.getComponent().getClassName());
        // The second login marks the install with is_first_install 1.
        assertEquals(1, CustomDashboardApplication.getInt(app, "is_first_install"));
    }

    @Test
    public void loginAsksForTheKidsProfileWhenTheDeviceHasNone() throws Exception {
        // The profile sits on another serial, so this device has none and the login asks which
        // profile to use.
        registerOnServer("other-tablet", "Mia");
        Login login = loginWith(PASSWORD);
        TestServer.waitFor(() -> dialogWith(app.getString(R.string.profile_name)) != null);
        Dialog popup = dialogWith(app.getString(R.string.profile_name));
        Spinner profiles = popup.findViewById(R.id.spinner_list);
        // The account's only profile is the spinner's item at position 1.
        assertEquals("Mia", profiles.getItemAtPosition(1).toString());
        // The device-name row on the login screen is shown along with the popup.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_device_name).getVisibility());

        profiles.setSelection(1);
        // Runs what the selection posted to the main looper, so the chosen profile is known before
        // Done is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.is_logged_in) == 1);
        // The stored profile data is JSON that names the chosen profile.
        assertTrue(CustomDashboardApplication.getString(app, Consts.profile_data).contains("\"profile_name\":\"Mia\""));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheServersRefusal() throws Exception {
        // The account makes EMAIL known to the server, so the first reset succeeds and the unknown
        // address below is refused.
        registerOnServer("other-tablet", "Mia");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tx_forgot_password).performClick();
        // The forgot-password dialog is the latest dialog shown by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_email)).setText(EMAIL);
        dialog.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor(() -> "Your password reset link sent to your email.".equals(ShadowToast.getTextOfLatestToast()));

        // The link is tapped again to open a new dialog for the second address.
        login.findViewById(R.id.tx_forgot_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_email)).setText("nobody@example.com");
        dialog.findViewById(R.id.done_btn).performClick();
        // The refusal is shown in a dialog, found by its text rather than by position.
        TestServer.waitFor(() -> dialogWith("We can`t find a user with that email address.") != null);
    }

    @Test
    public void googleSignInFailsWithoutTheGoogleService() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.google_login_btn).performClick();
        // With no Google service on the test device, the test expects this failure toast.
        TestServer.waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed sign-in leaves the login flag at 0.
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_logged_in));
    }

    @Test
    public void activateAdminSkipsToPermissionsOrAsksForDeviceAdmin() {
        ActivateAdminActivity activate = Robolectric.buildActivity(ActivateAdminActivity.class).setup().get();
        // Skipping activation leads to the permission screen and closes this one.
        activate.findViewById(R.id.tv_skip_activate_admin).performClick();
        assertEquals(AppPermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activate.isFinishing());

        // Only with the manufacturer set to samsung does the activate button lead to
        // GetAdminActivity.
        ShadowBuild.setManufacturer("samsung");
        activate = Robolectric.buildActivity(ActivateAdminActivity.class).setup().get();
        activate.findViewById(R.id.btn_activate_admin).performClick();
        assertEquals(GetAdminActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The Knox support flag is still 0 right after the tap.
        assertEquals(0, CustomDashboardApplication.getInt(app, "is_knox_support"));
    }

    @Test
    public void aReturningUserWhoAllowsNotificationsGoesOnToTheDashboard() {
        // A marked install makes the plan screen ask for the notification permission with request
        // code 1234 instead of waiting for Continue.
        CustomDashboardApplication.setInt(app, "is_first_install", 1);
        SubscriptionPlanInfoActivity plans = Robolectric.buildActivity(SubscriptionPlanInfoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(plans).getLastRequestedPermission();
        assertEquals(1234, asked.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction()); // only the prompt so far

        // The grant is also set on the app, so any check of the permission after the result sees
        // it granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The result is passed by hand; the code must match the 1234 the screen asked with.
        plans.onRequestPermissionsResult(1234, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(plans.isFinishing());
    }

    @Test
    public void allowingWhatTheStorageRowAsksTurnsTheRowOk() {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<AppPermissionsActivity> controller = Robolectric.buildActivity(AppPermissionsActivity.class).setup();
        AppPermissionsActivity permissions = controller.get();
        ViewGroup rows = permissions.findViewById(R.id.rec_permission_view);
        // A RecyclerView creates its rows only when laid out; without this, getChildAt would
        // return null.
        ScreenTimeTest.layOut(permissions.getWindow().getDecorView());
        // The row at index 1 is the one this test treats as the storage row.
        rows.getChildAt(1).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        // Whatever the row asked for is granted, so the test follows the permissions the app
        // requests.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // One PERMISSION_GRANTED result per requested permission, in the same order.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Pausing and resuming runs the screen's resume path again before the rows are laid out
        // and read a second time.
        controller.pause().resume();
        ScreenTimeTest.layOut(permissions.getWindow().getDecorView());
        assertEquals(1, CustomDashboardApplication.getInt(app, Consts.storage_permission_status));
        ImageView status = rows.getChildAt(1).findViewById(R.id.iv_permission_error);
        // The status icon must have been created from the check-mark drawable.
        assertEquals(R.drawable.ic_check_mark, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers, also used by AccountTest ----

    /** Opens Login and logs in with EMAIL and the given password. */
    static Login loginWith(String password) {
        // Opens the email form first, since its fields are hidden until then, and returns the
        // activity so callers can look for its dialogs.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_login_with_email).performClick();
        type(login, R.id.ed_user_name, EMAIL);
        type(login, R.id.ed_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns and removes the oldest unread started activity of the application, or null when none
     * is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog on screen that shows the given text, or null. */
    static Dialog dialogWith(String text) {
        // Checks every dialog shown so far, skipping dismissed ones and ones with no window; the
        // first one whose views contain the text wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && shows(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Searches the view tree depth first; the match is a substring, so "email address" would also
     * find the refusal's longer message.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets up an account with one kid profile on the given device, as another device's sign-up would. */
    private void registerOnServer(String serial, String profileName) throws Exception {
        // The JSON is built by joining strings, with the values pasted in as they stand.
        String body = "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"profile_name\":\"" + profileName
                + "\",\"device_serial_number\":\"" + serial + "\",\"age_group\":2}";
        // The first element of the reply array is the HTTP status as a string.
        assertEquals("200", TestServer.http("deviceRegistration", body)[0]);
    }

    private void grantAllPermissions() {
        // Turns accessibility on and lists the app's WatchingAccessibilityService by component
        // name, as the system stores enabled services.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.pelbera.aidashboard.BlockApps.WatchingAccessibilityService");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device as a fresh install finds it; also used by AccountTest. */
    static void setUpDevice(Application app) throws Exception {
        // Android starts the manifest's Firebase provider with the app; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // A device's id (Robolectric sets none), which the app sends as its serial.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0d2b3f4a69");
        // Clears any Knox state left from an earlier test before the test builds its first screen.
        resetKnox();
    }

    /** SuperLockState keeps the policies of the first call: each test starts without it. */
    static void resetKnox() throws Exception {
        // Sets the static mInstance to null, so the next use of SuperLockState builds a new
        // instance.
        TestServer.resetStatic(SuperLockState.class, "mInstance");
    }
}
