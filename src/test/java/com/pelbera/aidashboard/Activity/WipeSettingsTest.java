/*
 * Drives the settings dialog of CustomDashboardSettings, the wipe dialogs under it, and two
 * dialogs that are reached only by invoking private methods through reflection. openSettings
 * builds a new activity on each call and keeps it in activity, where tests look for started
 * intents. openWipeRow goes from settings to wipe settings to one row and keeps the list of wipe
 * rows in wipeRows. installApp registers launchable apps with a chosen install time, which the
 * uninstall and clear data lists pick from. The file manager tests create folders under external
 * storage, and the call log test serves rows from CallLogProvider, which is registered under the
 * call log authority.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.pelbera.stubserver.StubServer;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings dialog of CustomDashboardSettings and its wipe jobs: uninstall, clear data, the
 * file manager and call logs.
 */
@RunWith(RobolectricTestRunner.class)
public class WipeSettingsTest {

    /**
     * An install time earlier than the date the uninstall test picks, so the app that has it is
     * filtered out.
     */
    private static final long YEAR_2020 = 1577836800000L;

    private Application app;
    private CustomDashboardSettings activity;
    /**
     * Set by openWipeRow, so a test can check the label of a row it opened.
     */
    private LinearLayout wipeRows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the cached SuperLockState so each test builds its own.
        TestServer.resetStatic(SuperLockState.class, "mInstance");
    }

    private Dialog openSettings() {
        // A new activity on each call; the field is replaced, and tests read the latest one for
        // the intents it starts.
        activity = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        activity.OnSelectItem(5, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Settings, then Wipe settings, then the wipe row at index. */
    private Dialog openWipeRow(int index) {
        openSettings().findViewById(R.id.cb_wipe_settings).performClick();
        wipeRows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_wipe);
        wipeRows.getChildAt(index).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Measures and lays out the list before looking up the row, because unbound positions return
     * no view holder.
     */
    private static View row(Dialog dialog, int recyclerId, int position) {
        RecyclerView list = dialog.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The file manager's row of the named entry. */
    private static View named(Dialog manager, String name) {
        // Scans every adapter position, laying the list out each time, and fails with the missing
        // name if no row shows it; a lookup that returns normally therefore also serves as an
        // assertion.
        for (int i = 0; i < count(manager, R.id.rec_file_view); i++) {
            View view = row(manager, R.id.rec_file_view, i);
            if (name.equals(((TextView) view.findViewById(R.id.tx_app_name)).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int count(Dialog dialog, int recyclerId) {
        return ((RecyclerView) dialog.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /**
     * The label is set to the package name, so the uninstall rows show the package name as the app
     * name.
     */
    private void installApp(String packageName, long installTime) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = packageName;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = installTime;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        activityInfo.applicationInfo = applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void toggleIsStoredAndSentWhenLoggedIn() throws Exception {
        // The shortcut box is stored locally at once; pressing done sends the settings, and the
        // test polls the profile until shortcuts_status reads 1.
        StubServer server = TestServer.start();
        String token = TestServer.logIn();

        Dialog dialog = openSettings();
        dialog.findViewById(R.id.cb_shortcut).performClick();
        assertEquals(1, CustomDashboardApplication.getShortCut(app, "show_shortcuts"));
        dialog.findViewById(R.id.btn_settings_done).performClick();
        TestServer.waitFor(() -> {
            try {
                JsonObject settings = TestServer.call("getProfile/" + token, null)
                        .getAsJsonObject("data").getAsJsonObject("settings");
                return settings.has(Consts.shortcuts_status) && settings.get(Consts.shortcuts_status).getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        server.stop();
    }

    @Test
    public void recentsButtonNeedsAccessibility() {
        // No accessibility service is enabled here, so ticking the box leaves
        // DISABLE_RECENTS_BUTTON at 0.
        Dialog dialog = openSettings();
        CheckBox recents = dialog.findViewById(R.id.cb_disable_recent_button);
        recents.performClick();
        assertEquals(0, CustomDashboardApplication.getInt(app, "DISABLE_RECENTS_BUTTON"));
    }

    @Test
    public void callAndSmsSyncBoxesStoreBothWays() throws Exception {
        activity = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        // Nothing in the app opens this dialog; it is called as its own code would.
        Method show = CustomDashboardSettings.class.getDeclaredMethod("showCallSmsLogsDialog");
        show.setAccessible(true);
        show.invoke(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] keys = {"SYNC_CALL_LOGS", "SYNC_SMS"};
        int[] boxes = {R.id.cb_sync_call, R.id.cb_sync_sms};
        // Each box is clicked twice, and its key reads 1 after the first click and 0 after the
        // second.
        for (int i = 0; i < keys.length; i++) {
            CheckBox sync = dialog.findViewById(boxes[i]);
            sync.performClick();
            assertEquals(1, CustomDashboardApplication.getInt(app, keys[i]));
            sync.performClick();
            assertEquals(0, CustomDashboardApplication.getInt(app, keys[i]));
        }
    }

    @Test
    public void uninstallListsAppsAfterChosenDateAndOpensPrompt() {
        // With the manufacturer set to samsung, the first wipe row is the uninstall row, which the
        // assertion below confirms by its label.
        ShadowBuild.setManufacturer("samsung");
        installApp("com.example.old", YEAR_2020);
        // Installed an hour ago, so it falls after the picked date, while the old app falls before
        // it.
        installApp("com.example.fresh", System.currentTimeMillis() - 3600000L);
        Dialog dialog = openWipeRow(0);
        // Without the licence a Samsung device still gets the uninstall row, which opens this list.
        assertEquals(app.getString(R.string.uninstall_apps),
                ((TextView) wipeRows.getChildAt(0).findViewById(R.id.tx_advance_settings)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its first entry once shown
        Spinner dates = dialog.findViewById(R.id.select_type_spinner);
        // Selecting entry 5 of the spinner shows a date picker, as the cast below relies on.
        dates.getOnItemSelectedListener().onItemSelected(dates, null, 5, 5);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Once the date is confirmed, a time picker follows; confirming that filters the list,
        // leaving only the fresh app.
        datePicker.updateDate(2024, 0, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count(dialog, R.id.rec_uninstall_view));
        View fresh = row(dialog, R.id.rec_uninstall_view, 0);
        assertEquals("com.example.fresh", ((TextView) fresh.findViewById(R.id.tx_app_name)).getText().toString());
        // Tapping the row selects the app, and the uninstall button starts ACTION_DELETE with a
        // package: URI for it.
        fresh.performClick();
        dialog.findViewById(R.id.tx_uninstall_apps).performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, prompt.getAction());
        assertEquals("package:com.example.fresh", prompt.getDataString());
    }

    @Test
    public void clearDataWaitsForLicenceAndReachesKnoxBehindIt() {
        ShadowBuild.setManufacturer("samsung");
        installApp("com.example.fresh", System.currentTimeMillis() - 3600000L);
        Dialog dialog = openWipeRow(1);
        // Selects the only app and presses Clear; without the licence nothing is wiped, which
        // isWiped confirms.
        row(dialog, R.id.rec_clear_apps_data_view, 0).performClick();
        dialog.findViewById(R.id.tx_clear_apps_data).performClick();
        assertFalse(ApplicationPolicy.isWiped("com.example.fresh"));
        // Behind the licence check: the call the Clear button makes for the selected app.
        assertTrue(SuperLockState.getInstance(app).wipeApplicationData("com.example.fresh"));
        // The direct call wipes the app's data, and isWiped now reports it.
        assertTrue(ApplicationPolicy.isWiped("com.example.fresh"));
    }

    @Test
    public void fileManagerListsFolderAndChoosesFileToDelete() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The main storage shortcut opens the storage root, the part of the app's files path before "Android".
        File folder = new File(app.getExternalFilesDir(null).getPath().split("Android")[0], "docs");
        // Creates docs/old.txt under the storage root, so the file manager can reach it through
        // the first predefined folder.
        folder.mkdirs();
        File file = new File(folder, "old.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("old");
        }
        Dialog delete = openWipeRow(0);
        delete.findViewById(R.id.tx_add_file_folder).performClick();
        Dialog manager = ShadowDialog.getLatestDialog();
        // The first predefined folder opens the storage root. From there the test enters docs,
        // ticks old.txt and sends the selection back to the delete dialog.
        row(manager, R.id.rec_predefine_folder_view, 0).performClick();
        named(manager, "docs").performClick();
        View old = row(manager, R.id.rec_file_view, 0);
        assertEquals("old.txt", ((TextView) old.findViewById(R.id.tx_app_name)).getText().toString());
        old.findViewById(R.id.iv_select_selection).performClick();
        manager.findViewById(R.id.tx_selected_item).performClick();

        View chosen = row(delete, R.id.rec_delete_file_view, 0);
        // The delete list shows the chosen file by its full path.
        assertEquals(file, new File(((TextView) chosen.findViewById(R.id.tx_app_name)).getText().toString()));
        // The delete itself runs Android's /system/bin/rm, which the test host does not have.
    }

    @Test
    public void aFileTappedInTheFileManagerOpensWithItsTypeAndTheFolderListStaysBrowsable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(app.getExternalFilesDir(null).getPath().split("Android")[0], "docs");
        new File(folder, "sub").mkdirs();
        // The name holds two dots; the viewer intent gets the text/plain type, which follows from
        // the final extension.
        new File(folder, "notes.v2.txt").createNewFile();
        new File(new File(folder, "sub"), "inner.txt").createNewFile();
        openWipeRow(0).findViewById(R.id.tx_add_file_folder).performClick();
        Dialog manager = ShadowDialog.getLatestDialog();
        row(manager, R.id.rec_predefine_folder_view, 0).performClick();
        named(manager, "docs").performClick();
        named(manager, "notes.v2.txt").performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());

        // After a file has been opened, the folder list can still be browsed: sub opens, and named
        // fails unless inner.txt is listed.
        named(manager, "sub").performClick();
        named(manager, "inner.txt");
    }

    @Test
    public void aStoredEntryOlderThanTheChosenDateIsLeftOutOfTheDeleteList() {
        ArrayList<SelectedFileFolderModel> stored = new ArrayList<>();
        // An entry timestamped well before the cutoff set below.
        stored.add(new SelectedFileFolderModel(0, "/storage/old.txt", YEAR_2020, true, false, null));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(stored), "file_manager_list.dat");
        // The stored date choice and a cutoff of an hour ago, read when the delete dialog opens;
        // the older entry is left out, so the list is empty.
        CustomDashboardApplication.setInt(app, Consts.selectedDeleteFileFolderType, 5);
        CustomDashboardApplication.setCustomLong(app, Consts.deleteFilesDateLong, System.currentTimeMillis() - 3600000L);
        Dialog delete = openWipeRow(0);
        assertEquals(0, count(delete, R.id.rec_delete_file_view));
    }

    /** The device's call log, holding the calls a test puts in. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; each test sets the rows before
         * the provider is registered.
         */
        static Object[][] calls;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns every row in calls under the requested projection, whatever the selection or
         * order; the rows must list their values in the same column order as that projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] call : calls) {
                cursor.addRow(call);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Changes are ignored: delete and update report 0 rows, and insert returns null.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void callLogsListTheCalls() throws Exception {
        // Grants the read permission before the activity starts, so the dialog can query the call
        // log.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // _ID, CACHED_NAME, NUMBER, TYPE, DATE, DURATION, as the app asks for them
        CallLogProvider.calls = new Object[][]{
                {1, "Grandma", "5550101", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000L, 65},
                {2, null, "5550199", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 120000L, 0}};
        // Registers CallLogProvider under CallLog.AUTHORITY, so call log queries reach the rows
        // above.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        activity = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        // Nothing in the app opens this dialog; it is called as its own code would.
        Method show = CustomDashboardSettings.class.getDeclaredMethod("showCallLogsDialog");
        show.setAccessible(true);
        show.invoke(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both calls are listed in order. The first row shows the cached name, and the second,
        // which has no name, shows its number.
        assertEquals(2, count(dialog, R.id.rec_call_logs_view));
        assertEquals("Grandma", ((TextView) row(dialog, R.id.rec_call_logs_view, 0).findViewById(R.id.tx_app_name)).getText().toString());
        assertEquals("5550199", ((TextView) row(dialog, R.id.rec_call_logs_view, 1).findViewById(R.id.tx_app_name)).getText().toString());
    }
}
