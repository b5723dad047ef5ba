/*
 * Robolectric tests drive the parent settings activity through its real views and check the
 * results in preferences, in started intents and on TestServer. Before each test, setUp starts
 * TestServer and clears two static singletons, so that session and lock state start fresh. The
 * open helper builds and lays out the activity and clears away the intents its startup fires.
 * After that, tap, typePin and confirm act as a user would. Changes on the server side are read
 * back through profileCounter, which adds the HTTP status to the JSON reply so that tests can
 * check either the status or the data.
 */
package com.pelbera.aidashboard.Activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbera.aidashboard.BlockApps.WatchingAccessibilityService;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.DailyUpdateDataWorker.UpdateDataWorker;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parent settings screen (CustomDashboardSettings): its list, bottom bar, PIN, wallpaper,
 * logout, exit and uninstall, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Set again in every setUp and shared by the helpers and tests that read and write preferences
     * through CustomDashboardApplication.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        // Clearing these static fields means the next access builds a new instance, so a value
        // cached in one test cannot leak into the next.
        TestServer.resetStatic(SessionManager.class, "sessionManager");
        TestServer.resetStatic(SuperLockState.class, "mInstance");
    }

    /**
     * TestServer.http returns the status text in element 0 and the JSON body in element 1. For
     * example, a reply of {"401", "{...}"} gives a body with code 401 added. Callers then check
     * either code, as after logout, or data.profile_counter.
     */
    private JsonObject profileCounter(String token) throws Exception {
        String[] reply = TestServer.http("getProfileCounter_Command/" + token, null);
        JsonObject body = JsonParser.parseString(reply[1]).getAsJsonObject();
        body.addProperty("code", Integer.parseInt(reply[0]));
        return body;
    }

    private CustomDashboardSettings open(Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate has run and its
        // startup prompts are already queued.
        CustomDashboardSettings activity = Robolectric.buildActivity(CustomDashboardSettings.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rec_view_settings);
        // RecyclerView creates view holders only for rows that have been laid out. Measuring at an
        // exact 1080x4000 lays out every section, so findViewHolderForAdapterPosition in tap does
        // not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Runs the tasks that were posted during setup, such as adapter updates, before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the queue of started intents, so each later getNextStartedActivity sees only
        // what the test's own actions start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission and home-app prompts of onCreate
        }
        return activity;
    }

    /**
     * section is the row in the outer list and position is the row in that section's inner
     * R.id.recycler_view list. For example, tap(activity, 0, 2) clicks the third row of the first
     * section, which opens ResetPin. Idling afterwards runs whatever the click handler posted.
     */
    private void tap(CustomDashboardSettings activity, int section, int position) {
        RecyclerView list = activity.findViewById(R.id.rec_view_settings);
        RecyclerView items = list.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.recycler_view);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first. Buttons and EditTexts are TextView subclasses, so their texts
     * are collected too.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Each digit character maps to a key by c - '0', so '7' - '0' = 7 selects R.id.btn7. A
     * character that is not a digit gives an index outside 0..9, and the array access throws. OK
     * is pressed only after all digits have been typed.
     */
    private void typePin(Activity activity, String pin) {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : pin.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
        activity.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Expects the newest dialog to be an androidx AlertDialog. Any other dialog type makes the
     * cast fail.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nothing is logged in, so the bottom button reads login and parent mode is on by default.
     */
    @Test
    public void showsItsListAndBottomBarAndTheGeneralItemsOpenWhatTheySay() {
        CustomDashboardSettings activity = open(null);
        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.rec_view_settings), shown);
        assertTrue(shown.containsAll(Arrays.asList("Controls", "Applications", "Wallpaper", "Password", "Schedule",
                "Website Block", "App Block", "App Analytics", "Contact Us", "Rate Us", "Share", "My Plans")));
        for (int id : new int[]{R.id.ll_parent_mode, R.id.ll_dashboard, R.id.ll_exit, R.id.login_btn}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(activity.getString(R.string.login), ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
        assertTrue(new SessionManager(app).getIsParentMode());

        // Section 1, row 0 is App Analytics. Section 2, rows 0, 2 and 3 are Contact Us (an email
        // intent), Share (a chooser) and My Plans.
        tap(activity, 1, 0);
        assertEquals(ApplicationAnalytics.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, 2, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity, 2, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity, 2, 3);
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionPlanInfoActivity.class.getName(), plans.getComponent().getClassName());
        assertTrue(plans.getBooleanExtra(Consts.from_settings, false));
        // The default of true means this check passes only if the extra is explicitly set to
        // false, not merely left out.
        assertFalse(plans.getBooleanExtra(Consts.is_launcher, true));
    }

    /**
     * TestServer.logIn is called first, so saving the PIN also reaches the server and its profile
     * counter.
     */
    @Test
    public void passwordSetsAPinThatTheLaunchPinPadAcceptsAndAWrongPinIsRefused() throws Exception {
        String token = TestServer.logIn();
        CustomDashboardSettings settings = open(null);
        tap(settings, 0, 2);
        Intent resetIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPin.class.getName(), resetIntent.getComponent().getClassName());

        ResetPin reset = Robolectric.buildActivity(ResetPin.class, resetIntent).setup().get();
        EditText pin = reset.findViewById(R.id.ed_pin_no);
        EditText again = reset.findViewById(R.id.ed_re_pin_no);
        // Pressing update with both fields empty has to mark the first field and save nothing.
        reset.findViewById(R.id.update_pin_btn).performClick();
        assertEquals("Please enter pin", pin.getError().toString());
        pin.setText("2468");
        again.setText("2460");
        reset.findViewById(R.id.update_pin_btn).performClick();
        assertEquals("Pin don't match", again.getError().toString());
        // After the mismatch, the stored PIN must still differ from what was typed.
        assertNotEquals("2468", CustomDashboardApplication.getString(app, "encrypted_pwd"));
        again.setText("2468");
        // The dialog is recorded here so that the wait below can tell the dialog from the server's
        // reply apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        reset.findViewById(R.id.update_pin_btn).performClick();
        assertEquals("2468", CustomDashboardApplication.getString(app, "encrypted_pwd"));
        // The server's answer shows a dialog of its own.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // A single successful PIN change raises the server's profile counter to 1.
        assertEquals(1, profileCounter(token).get("data").getAsJsonObject().get("profile_counter").getAsInt());
        ((CheckBox) reset.findViewById(R.id.cb_show_pwd_launch)).setChecked(true);

        // The is_launcher extra makes the screen open locked behind the PIN pad.
        CustomDashboardSettings launched = open(new Intent(app, CustomDashboardSettings.class).putExtra(Consts.is_launcher, true));
        View pad = launched.findViewById(R.id.ll_show_pwd);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // A wrong PIN shows a toast, the pad stays visible, and a tap on the Controls row starts
        // nothing.
        typePin(launched, "1357");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pad.getVisibility());
        tap(launched, 0, 0);
        assertNull(shadowOf(launched).getNextStartedActivity());

        // The PIN saved earlier unlocks the screen, so the same Controls row now opens
        // AppSelection.
        typePin(launched, "2468");
        assertEquals(View.GONE, pad.getVisibility());
        tap(launched, 0, 0);
        assertEquals(AppSelection.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutWhileLoggedInEndsTheServerSessionAndClearsTheLogin() throws Exception {
        // The PIN is set to 2468 so that its reset to "0000" at logout can be seen.
        String token = TestServer.logIn();
        CustomDashboardApplication.setString(app, "encrypted_pwd", "2468");
        CustomDashboardSettings activity = open(null);
        Button login = activity.findViewById(R.id.login_btn);
        assertEquals(activity.getString(R.string.log_out), login.getText().toString());

        // Logout asks for confirmation first, and confirm presses its positive button.
        login.performClick();
        confirm();
        // The server call finishes later, so the test waits for the button to read login again
        // before checking preferences.
        TestServer.waitFor(() -> login.getText().toString().equals(activity.getString(R.string.login)));
        assertEquals(0, CustomDashboardApplication.getInt(app, Consts.is_logged_in));
        assertEquals("0000", CustomDashboardApplication.getString(app, "encrypted_pwd"));
        assertEquals(0, CustomDashboardApplication.getInt(app, "is_pwd"));
        // After logout, the old token is refused with 401, which shows that the server session has
        // ended.
        assertEquals(401, profileCounter(token).get("code").getAsInt());
    }

    /** The device's media store as the wallpaper paths use it: image n is the file image(n). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Starts at 0 and is pre-incremented, so inserts receive ids 1, 2 and so on in call order.
         * The later check that image_file ends in /2 relies on exactly one insert happening before
         * the test's own insert.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++count);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image(ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one updated row without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * The same file backs the streams registered for an id and the path that query returns for it.
     * Bytes written through the content resolver can therefore be read back by path.
     */
    private static File image(long id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "image" + id + ".jpg");
    }

    /**
     * try-with-resources closes the stream it is given, so callers must not use it afterwards. An
     * 8x8 ARGB bitmap compressed at quality 90 gives a small JPEG that can really be decoded.
     */
    private static void writePhoto(OutputStream out) throws Exception {
        try (OutputStream photo = out) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
    }

    @Test
    public void aWallpaperFromTheCameraOrTheGalleryIsStoredAndSentToTheServerWhenLoggedIn() throws Exception {
        String token = TestServer.logIn();
        // With both permissions granted up front, the wallpaper paths go straight on to the camera
        // and gallery instead of stopping at a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        // Registers MediaProvider under the MediaStore authority, so media inserts and queries
        // made by the activity reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (long id = 1; id <= 2; id++) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // The output stream is opened first, which creates the file. Opening the input stream
            // on the next line would throw if the file did not exist yet.
            shadowOf(app.getContentResolver()).registerOutputStream(uri, new FileOutputStream(image(id)));
            shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(image(id)));
        }
        CustomDashboardSettings activity = open(null);
        // Section 0, row 1 is Wallpaper, and it shows a dialog with camera and gallery choices.
        tap(activity, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_capture_image).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to Utils.imageFilePath before the result is delivered, as a camera
        // would write it.
        writePhoto(new FileOutputStream(Utils.imageFilePath));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file://" + Utils.imageFilePath, CustomDashboardApplication.getString(app, "image_file"));
        // device_counter reaches 1 once the upload has been acknowledged. The server profile then
        // names a .jpg wallpaper.
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.device_counter) == 1);
        JsonObject profile = TestServer.call("getProfile/" + token, null);
        assertTrue(profile.get("data").getAsJsonObject().get("wallpaper").getAsString().endsWith(".jpg"));

        // The insert gets its id from MediaProvider's counter, and writePhoto fills the file
        // registered for that id.
        Uri chosen = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writePhoto(app.getContentResolver().openOutputStream(chosen));
        tap(activity, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_select_gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(chosen));
        // A gallery pick is stored as its content URI, not as a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", CustomDashboardApplication.getString(app, "image_file"));
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.device_counter) == 2);
    }

    @Test
    public void dashboardNeedsAccessibilityThenSwitchesParentModeOffAndOpensTheDashboard() {
        CustomDashboardSettings activity = open(null);
        // With no accessibility service enabled, the dashboard button starts nothing and parent
        // mode stays on.
        activity.findViewById(R.id.ll_dashboard).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new SessionManager(app).getIsParentMode());

        // Turning accessibility on and listing WatchingAccessibilityService by its flattened
        // component name makes the service count as enabled.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, WatchingAccessibilityService.class).flattenToString());
        activity.findViewById(R.id.ll_dashboard).performClick();
        // Once the service is enabled, the same click opens MainActivity, switches parent mode off
        // and finishes the settings screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(app).getIsParentMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOptionsMenuShowsAboutUsAndLeadsToLoginOrRegister() {
        CustomDashboardSettings activity = open(null);
        // The options button opens a popup window, which the shadow application records as the
        // latest one.
        activity.findViewById(R.id.iv_options).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.login_register), ((TextView) menu.findViewById(R.id.tv_login_register)).getText().toString());
        menu.findViewById(R.id.tv_about_us).performClick();
        // About us shows a dialog whose message ends with the site address.
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertTrue(about.getText().toString().endsWith("https://www.parental-app.example"));

        activity.findViewById(R.id.iv_options).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_login_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginOrSignUpActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra(Consts.is_redirect, false));
        // While logged out, the bottom button opens Login directly.
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitLeavesThroughTheFirstScreen() {
        CustomDashboardSettings activity = open(null);
        activity.findViewById(R.id.ll_exit).performClick();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), exit.getComponent().getClassName());
        // Unlike the dashboard path, exit leaves parent mode on.
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(new SessionManager(app).getIsParentMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallOnSamsungAsksTheSystemToRemoveTheApp() {
        // The manufacturer is set before the activity is built, so the uninstall row takes the
        // path for this manufacturer.
        ShadowBuild.setManufacturer("samsung");
        CustomDashboardSettings activity = open(null);
        // Section 0, row 6 is uninstall. After confirmation it asks the system to delete this
        // package by its package: URI.
        tap(activity, 0, 6);
        confirm();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.pelbera.aidashboard", delete.getDataString());
    }

    @Test
    public void aForceExitIsHandledOnceAfterPauseAndResumeAndNoLongerOnceTheScreenIsGone() {
        // Intents are read from the application here because this test does not go through open,
        // so it must empty the queue itself.
        ActivityController<CustomDashboardSettings> controller = Robolectric.buildActivity(CustomDashboardSettings.class).setup();
        // A pause and resume cycle runs before the broadcast, so a receiver registered more than
        // once would show up as two started screens.
        controller.pause().resume();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission and home-app prompts of onCreate
        }
        Intent forceExit = new Intent("IS_FORCE_EXIT").putExtra(Consts.force_exit, 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(forceExit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An empty queue after the first start shows the broadcast was handled exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());

        // After destroy, the same broadcast must start nothing.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(forceExit);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openingWhenLoggedInRecordsTheCategoryOfEveryLauncherApp() throws Exception {
        TestServer.logIn();
        open(null);
        // The query runs after open, so it sees the same launcher apps that the activity saw while
        // it recorded categories.
        List<ResolveInfo> launcherApps = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Guards against the loop below passing with nothing to check.
        assertFalse(launcherApps.isEmpty());
        // appCategory.dat holds a serialized HashMap keyed by package name.
        HashMap<?, ?> categories = (HashMap<?, ?>) SerializeObject.stringToObject(SerializeObject.ReadSettings(app, "appCategory.dat"));
        for (ResolveInfo launcherApp : launcherApps) {
            // The package name is the assertion message, so a failure names the app that is
            // missing.
            assertTrue(launcherApp.activityInfo.packageName, categories.containsKey(launcherApp.activityInfo.packageName));
        }
    }

    @Test
    public void anEmptyPinOrInfoFieldIsRefusedAndStaysOpenToTyping() throws Exception {
        CustomDashboardSettings activity = open(null);
        // Nothing in the app opens these two dialogs; they are called as their own code would.
        for (String dialogMethod : new String[]{"showPasswordDialog", "showAddInfoDialog"}) {
            // The dialog methods are private, so they are reached through reflection.
            Method show = CustomDashboardSettings.class.getDeclaredMethod(dialogMethod);
            show.setAccessible(true);
            show.invoke(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText field = dialog.findViewById(dialogMethod.equals("showPasswordDialog") ? R.id.ed_new_password : R.id.ed_info);
            // Pressing done with an empty field must set an error on it, keep the dialog open and
            // leave the field focusable for typing.
            dialog.findViewById(R.id.done_btn).performClick();
            assertNotNull(field.getError());
            assertTrue(dialog.isShowing());
            assertTrue(field.isFocusable());
        }
    }

    @Test
    public void anExportToSharedStorageLeavesThePinOut() throws Exception {
        CustomDashboardApplication.setString(app, "encrypted_pwd", "2468");
        CustomDashboardSettings activity = open(null);
        ArrayList<AppModel> apps = new ArrayList<>();
        // One app entry is saved to history.dat, so the export has content whose package name can
        // be looked for in the file.
        apps.add(new AppModel(0, true, false, "com.example.maths", "1.0", "", "28", ""));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(apps), "history.dat");
        // The export writes name + ".txt" into the app's folder under external storage, and the
        // file is then read back whole.
        activity.exportExternalStorage("backup");
        File export = new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.folder_name)), "backup.txt");
        String text = new String(Files.readAllBytes(export.toPath()));
        assertTrue(text.contains("com.example.maths"));
        // The PIN set above must not appear anywhere in the exported text.
        assertFalse(text.contains("2468"));
    }

    @Test
    public void theStorageRootCanBeChosenAsTheImportFolder() throws Exception {
        CustomDashboardSettings activity = open(null);
        // Nothing in the app opens the import/export dialog; it is called as its own code would.
        Method show = CustomDashboardSettings.class.getDeclaredMethod("showImportExportDialog");
        show.setAccessible(true);
        show.invoke(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText path = dialog.findViewById(R.id.ed_path);
        // A path is typed first, so the test can see the root choice replace it.
        path.setText("Documents");
        dialog.findViewById(R.id.iv_folder).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        assertEquals("", path.getText().toString());
    }

    @Test
    public void theDailyWorkerFetchesTheProfileCounter() throws Exception {
        String token = TestServer.logIn();
        // -1 differs from any counter the server can return, so the wait below succeeds only after
        // a real fetch.
        CustomDashboardApplication.setInt(app, Consts.profile_counter, -1);
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
        // doWork must report success, and the server's counter must then end up in the
        // profile_counter preference.
        assertEquals(ListenableWorker.Result.success(), new UpdateDataWorker(app, parameters).doWork());
        int counter = profileCounter(token).get("data").getAsJsonObject().get("profile_counter").getAsInt();
        TestServer.waitFor(() -> CustomDashboardApplication.getInt(app, Consts.profile_counter) == counter);
    }
}
