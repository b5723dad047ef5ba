/*
 * Robolectric tests that drive the dashboard's screens as a user would. Before each test, three
 * launcher apps are installed into the shadow package manager. Each test then clicks through the
 * screens or seeds the serialized files that those screens read (history.dat, blockedApps.dat,
 * savedWebShortcut.dat and appanalytics.dat). It then checks the resulting files, adapter rows,
 * dialogs and started intents. The helpers force a RecyclerView layout so that view holders exist,
 * find rows by package name and pick grid cells through the spinner dialog. Tests that need a
 * backend start a TestServer, which tearDown stops, and the main looper is idled so that posted
 * work runs before the assertions.
 */
package com.pelbera.aidashboard.Activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Adapter.AppsAdapter;
import com.pelbera.aidashboard.BlockApps.WatchingAccessibilityService;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the parent chooses apps in AppSelection, the kid's dashboard (MainActivity) shows and
 * opens them, a locked app asks for the PIN (BlockedApps), app starts leave usage records
 * (ApplicationAnalytics) and the accessibility guard sends other apps home.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The Robolectric application is fetched in each setUp, and every file read and write below
     * goes through it, so the files a test seeds are the ones the activities load.
     */
    private Application app;
    /**
     * Only tests that talk to the backend assign this field, so it stays null otherwise, and
     * tearDown checks it before stopping.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Three apps are installed here, yet the search and refusal tests expect four rows in the
        // full selection list, one more than the count installed here.
        install("com.example.paint", "Paint");
        install("com.example.music", "Music");
        install("com.example.chess", "Chess");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Registers a package and an activity named packageName + ".Main" with a MAIN/LAUNCHER filter,
     * so the app shows up both in package lookups and in launcher queries, and
     * getLaunchIntentForPackage resolves to this component.
     */
    private void install(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        // The label comes from nonLocalizedLabel, so "Paint" is what the selection rows and
        // dashboard cells display.
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The activity shares the package's ApplicationInfo, so resolving the activity gives the
        // same package and label.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).applicationInfo = applicationInfo;
        // Without this filter the activity would exist but would not be listed as a launcher
        // entry.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 pixels so RecyclerView binds holders
     * for the positions that fit. findViewHolderForAdapterPosition returns null for a position
     * that was not laid out, including -1 from rowOf, and that null then fails on itemView. Laying
     * out again on each call also picks up adapter changes made since the last call.
     */
    private static View item(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads one dashboard cell by flat index. The cell's second child is taken as its label, and a
     * cell that is not VISIBLE counts as empty and returns null.
     */
    private static String cellName(MainActivity activity, int cell) {
        View view = item(activity.findViewById(R.id.recycler_view), cell);
        return view.getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString() : null;
    }

    /**
     * A linear scan of the adapter's current backing list by package name. It returns -1 when the
     * package is absent, for example when a filter hides it, so callers must only ask for packages
     * that are shown.
     */
    private static int rowOf(RecyclerView recyclerView, String packageName) {
        ArrayList<AppModel> rows = ((AppsAdapter) recyclerView.getAdapter()).stringList;
        for (int i = 0; i < rows.size(); i++) {
            if (packageName.equals(rows.get(i).getPackageDetails())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the app's row and picks its cell in the grid dialog (row and column 1-based). */
    private static void choose(RecyclerView recyclerView, String packageName, int row, int column) {
        // Tapping the row opens the grid dialog, which becomes ShadowDialog's latest dialog.
        item(recyclerView, rowOf(recyclerView, packageName)).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        ((Spinner) grid.findViewById(R.id.spinner_row)).setSelection(row - 1);
        ((Spinner) grid.findViewById(R.id.spinner_column)).setSelection(column - 1);
        // Spinner positions are zero-based, so row 2, column 3 has selected positions 1 and 2
        // before this confirms the cell for the tapped app.
        grid.findViewById(R.id.btn_select).performClick();
    }

    /**
     * Runs the main-looper tasks due within the next second of Robolectric's clock. The tests call
     * it after select_btn and only then assert the save and the finish.
     */
    private static void waitOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Deserializes a saved list. A missing or empty file reads as an empty list, so a deleted or
     * emptied blockedApps.dat both give a size of 0.
     */
    private ArrayList<AppModel> readList(String file) {
        String json = SerializeObject.ReadSettings(app, file);
        return json == null || json.isEmpty() ? new ArrayList<>() : (ArrayList<AppModel>) SerializeObject.stringToObject(json);
    }

    /**
     * Writes history.dat directly, one AppModel per package. All entries go in row 1, in columns
     * 1, 2, 3 and so on in argument order, so the first package lands in dashboard cell 0.
     */
    private static void saveDashboard(Context context, String... packageNames) {
        ArrayList<AppModel> list = new ArrayList<>();
        for (int i = 0; i < packageNames.length; i++) {
            // Only the index and package vary between entries, and every other constructor value
            // is the same for each one.
            AppModel model = new AppModel(i, true, false, packageNames[i], "1.0", "", "28", "");
            model.setRow(1);
            model.setColumn(i + 1);
            list.add(model);
        }
        SerializeObject.WriteSettings(context, SerializeObject.objectToString(list), "history.dat");
    }

    // ---- jobs ----

    @Test
    public void theParentChoosesTwoAppsFromTheSettingsAndTheDashboardShowsThem() {
        // Section 0 of the settings list is taken as Controls and its first entry as Applications,
        // so reordering the settings sections breaks this lookup.
        CustomDashboardSettings settings = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        View controls = item(settings.findViewById(R.id.rec_view_settings), 0);
        item(controls.findViewById(R.id.recycler_view), 0).performClick(); // Controls > Applications
        // Robolectric records startActivity instead of launching, so the recorded intent is handed
        // to a new controller by hand.
        Intent toAppSelection = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppSelection.class.getName(), toAppSelection.getComponent().getClassName());

        AppSelection selection = Robolectric.buildActivity(AppSelection.class, toAppSelection).setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        ArrayList<String> shown = new ArrayList<>();
        // Labels are read per package rather than by position, so the assertion does not depend on
        // the list's order.
        for (String packageName : new String[]{"com.example.paint", "com.example.music", "com.example.chess"}) {
            View row = item(list, rowOf(list, packageName));
            shown.add(((TextView) row.findViewById(R.id.Apk_Name)).getText().toString());
        }
        assertEquals("[Paint, Music, Chess]", shown.toString());

        // Paint goes to row 1, column 1 and Music to row 2, column 3.
        choose(list, "com.example.paint", 1, 1);
        choose(list, "com.example.music", 2, 3);
        selection.findViewById(R.id.select_btn).performClick();
        waitOneSecond();
        assertTrue(selection.isFinishing());
        ArrayList<AppModel> saved = readList("history.dat");
        // Only the two chosen apps are written, and Chess is not among them.
        assertEquals(2, saved.size());

        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Paint", cellName(dashboard, 0));
        // Cell 1, which is row 1, column 2, was not chosen and is therefore hidden.
        assertNull(cellName(dashboard, 1));
        // Three columns per row put row 2, column 3 at (2-1)*3 + (3-1) = 5.
        assertEquals("Music", cellName(dashboard, 5)); // row 2, column 3
    }

    @Test
    public void deleteTakesTheChosenAppsOffTheDashboard() {
        // Seeding history.dat makes Paint start out selected in AppSelection.
        saveDashboard(app, "com.example.paint");
        AppSelection selection = Robolectric.buildActivity(AppSelection.class).setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        assertTrue(((AppsAdapter) list.getAdapter()).stringList.get(rowOf(list, "com.example.paint")).isSelected());
        // Delete clears the selection in the adapter and removes history.dat from the files
        // directory.
        selection.findViewById(R.id.iv_delete).performClick();
        assertFalse(((AppsAdapter) list.getAdapter()).stringList.get(rowOf(list, "com.example.paint")).isSelected());
        assertFalse(new File(app.getFilesDir(), "history.dat").exists());
        // Refresh rebuilds the list, so the list is looked up again, and Paint must stay
        // unselected because its file is gone.
        selection.findViewById(R.id.iv_refresh).performClick();
        list = selection.findViewById(R.id.recycler_view);
        assertFalse(((AppsAdapter) list.getAdapter()).stringList.get(rowOf(list, "com.example.paint")).isSelected());
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no history.dat left, the dashboard shows its empty message.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tx_empty).getVisibility());
    }

    @Test
    public void searchAndFilterNarrowTheList() {
        // Chess is seeded as the only dashboard app so the later Dashboard Applications filter has
        // exactly one match.
        saveDashboard(app, "com.example.chess");
        AppSelection selection = Robolectric.buildActivity(AppSelection.class).setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        selection.findViewById(R.id.iv_search).performClick();
        EditText search = selection.findViewById(R.id.ed_search_app);
        search.setText("pa");
        // The test waits for the filtered count rather than asserting at once.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("com.example.paint", ((AppsAdapter) list.getAdapter()).stringList.get(0).getPackageDetails());
        search.setText("ch"); // another query is looked up in the whole list, not in the last matches
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1
                && "com.example.chess".equals(((AppsAdapter) list.getAdapter()).stringList.get(0).getPackageDetails()));
        search.setText("p"); // one letter: the whole list again
        // Four rows is the full, unfiltered list.
        assertEquals(4, list.getAdapter().getItemCount());
        search.setText("  "); // only spaces: the list stays whole
        // Half a second of wall time gives any delayed filtering the chance to run before the
        // check that the list is still whole.
        long typed = System.currentTimeMillis();
        TestServer.waitFor(() -> System.currentTimeMillis() - typed > 500);
        assertEquals(4, list.getAdapter().getItemCount());
        // Spaces followed by a letter narrow the list to one row again, unlike the single letter
        // "p" above.
        search.setText("  c");
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");

        // The filter button opens an AlertDialog, and list item 0 is clicked to choose Dashboard
        // Applications.
        selection.findViewById(R.id.iv_filter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Dashboard Applications
        ArrayList<AppModel> shown = ((AppsAdapter) list.getAdapter()).stringList;
        // Only Chess, the seeded dashboard app, is left.
        assertEquals(1, shown.size());
        assertEquals("com.example.chess", shown.get(0).getPackageDetails());
    }

    @Test
    public void savingTheDashboardOnlyListKeepsTheLocksOfAppsNotListed() {
        // Chess is on the dashboard, while Music is locked but not on it.
        saveDashboard(app, "com.example.chess");
        AppModel locked = new AppModel("com.example.music");
        locked.setLocked(true);
        // The list is wrapped in an ArrayList because readList casts what it reads back to
        // ArrayList<AppModel>.
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(new ArrayList<>(Collections.singletonList(locked))), "blockedApps.dat");
        AppSelection selection = Robolectric.buildActivity(AppSelection.class).setup().get();
        selection.findViewById(R.id.iv_filter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Dashboard Applications
        // Saving while only dashboard apps are shown must not drop the lock of Music, whose row is
        // filtered out of view.
        selection.findViewById(R.id.select_btn).performClick();
        waitOneSecond();
        ArrayList<AppModel> blocked = readList("blockedApps.dat");
        assertEquals(1, blocked.size());
        assertEquals("com.example.music", blocked.get(0).getPackageDetails());
    }

    @Test
    public void aTapOpensTheAppAndItsUseIsListedInAnalyticsAndUploaded() throws Exception {
        // The test server and TestServer.logIn supply the token used below to query the server's
        // usage history.
        server = TestServer.start();
        String token = TestServer.logIn();
        saveDashboard(app, "com.example.paint");
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // Tapping cell 0 must start Paint's launch intent, the component that the install helper
        // made resolvable.
        item(dashboard.get().findViewById(R.id.recycler_view), 0).performClick();
        Intent started = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage("com.example.paint").getComponent(), started.getComponent());
        // Usage records are checked only after this return to the dashboard.
        dashboard.pause().resume(); // the kid comes back home

        ApplicationAnalytics analytics = Robolectric.buildActivity(ApplicationAnalytics.class).setup().get();
        View record = item(analytics.findViewById(R.id.recycler_view), 0);
        assertEquals("Paint", ((TextView) record.findViewById(R.id.Apk_Name)).getText().toString());
        // The upload is awaited by polling until appanalytics.dat no longer exists, and only then
        // is the server asked for the history.
        analytics.findViewById(R.id.select_btn).performClick();
        TestServer.waitFor(() -> !new File(app.getFilesDir(), "appanalytics.dat").exists());
        String history = TestServer.call("get-application-usage-history?token=" + token, null).toString();
        // The reply is passed as the assertion message so that a failure prints what the server
        // returned.
        assertTrue(history, history.contains("\"package_name\":\"com.example.paint\""));
    }

    @Test
    public void analyticsClearDeletesTheRecords() {
        // A single finished usage record is seeded directly rather than produced by tapping an
        // app.
        ApplicationTimerModel record = new ApplicationTimerModel();
        record.setAppPackageName("com.example.paint");
        record.setAppName("Paint");
        record.setEndTime("10:00:00 AM");
        ArrayList<ApplicationTimerModel> records = new ArrayList<>(Collections.singletonList(record));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(records), "appanalytics.dat");
        CustomDashboardSettings settings = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        // Settings section 1 is taken as Data analytics, and its first entry as Application
        // analytics.
        View dataAnalytics = item(settings.findViewById(R.id.rec_view_settings), 1);
        item(dataAnalytics.findViewById(R.id.recycler_view), 0).performClick(); // Data analytics > Application analytics
        Intent toAnalytics = shadowOf(settings).getNextStartedActivity();
        ApplicationAnalytics analytics = Robolectric.buildActivity(ApplicationAnalytics.class, toAnalytics).setup().get();
        assertEquals(View.GONE, analytics.findViewById(R.id.select_btn).getVisibility()); // no upload when logged out
        // Delete empties the list, shows the empty text and removes appanalytics.dat.
        analytics.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, analytics.findViewById(R.id.tx_empty).getVisibility());
        assertFalse(new File(app.getFilesDir(), "appanalytics.dat").exists());
    }

    @Test
    public void aServerRefusalOfTheAppListIsShownAndTheDeviceListStays() {
        server = TestServer.start();
        // A token that the server rejects, together with the logged-in flag, makes AppSelection
        // ask the server and receive a refusal.
        CustomDashboardApplication.setString(app, "token", "expired");
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 1);
        AppSelection selection = Robolectric.buildActivity(AppSelection.class).setup().get();
        // The refusal is expected as a showing AlertDialog whose message contains the server's
        // error text.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Unauthenticated."));
        // The device's own four rows stay in the list after the refusal.
        assertEquals(4, ((RecyclerView) selection.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aLockedAppOpensWithTheRightPinOnly() {
        // Turning on is_pwd and storing 4321 in encrypted_pwd make the locked-app check ask for
        // that PIN.
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        saveDashboard(app, "com.example.paint");
        // Copying history.dat into blockedApps.dat locks every dashboard app, which here is only
        // Paint.
        SerializeObject.WriteSettings(app, SerializeObject.ReadSettings(app, "history.dat"), "blockedApps.dat");

        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        item(dashboard.get().findViewById(R.id.recycler_view), 0).performClick();
        Intent toPin = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(BlockedApps.class.getName(), toPin.getComponent().getClassName());

        BlockedApps pin = Robolectric.buildActivity(BlockedApps.class, toPin).setup().get();
        // digits maps a digit to its button id by index, so digits[4] is btn4; only 0 to 4 are
        // covered, which is enough for the codes used here.
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        // 1234 is refused, so the screen stays open and the lock stays in blockedApps.dat.
        for (int digit : new int[]{1, 2, 3, 4}) {
            pin.findViewById(digits[digit]).performClick();
        }
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isFinishing());
        assertEquals(1, readList("blockedApps.dat").size());

        // 4321 is accepted, so the screen finishes and Paint's lock is removed from the file.
        for (int digit : new int[]{4, 3, 2, 1}) {
            pin.findViewById(digits[digit]).performClick();
        }
        pin.findViewById(R.id.btn_ok).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(0, readList("blockedApps.dat").size());

        // Feeding the PIN screen's result back to the dashboard, even as RESULT_CANCELED, makes
        // the dashboard start Paint.
        shadowOf(dashboard.get()).receiveResult(toPin, android.app.Activity.RESULT_CANCELED, null);
        Intent started = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals("com.example.paint", started.getComponent().getPackageName());
    }

    @Test
    public void onALoggedInDeviceALockedAppTakesOnlyTheOwnersPin() {
        // The device is marked logged in with the same stored PIN as in the previous test.
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 1);
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        saveDashboard(app, "com.example.paint");
        SerializeObject.WriteSettings(app, SerializeObject.ReadSettings(app, "history.dat"), "blockedApps.dat");
        // The PIN screen is opened directly with the package extra instead of through a dashboard
        // tap.
        Intent toPin = new Intent(app, BlockedApps.class).putExtra(Consts.package_name, "com.example.paint");
        BlockedApps pin = Robolectric.buildActivity(BlockedApps.class, toPin).setup().get();
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        // The code entered differs from the stored 4321, so it is refused and Paint stays locked.
        for (int digit : new int[]{2, 0, 1, 4}) {
            pin.findViewById(digits[digit]).performClick();
        }
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isFinishing());
        assertEquals(1, readList("blockedApps.dat").size());
    }

    @Test
    public void aWebShortcutOpensInTheSecureBrowser() {
        ArrayList<AppModel> shortcuts = new ArrayList<>();
        // Its location "1,2" means row 1, column 2, which is cell 1 with three columns per row.
        shortcuts.add(new AppModel(0, true, true, true, "Example", "1.0", "https://example.org", "28", "", 1, 2, 1, "1,2"));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(shortcuts), "savedWebShortcut.dat");
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Example", cellName(dashboard, 1));
        // Tapping a shortcut starts SecureWebView with the URL and the is_shortcut flag set to 1,
        // rather than a package's launch intent.
        item(dashboard.findViewById(R.id.recycler_view), 1).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SecureWebView.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(Consts.is_shortcut, 0));
        assertEquals("https://example.org", started.getStringExtra(Consts.web_url));
    }

    @Test
    public void parentSettingsOpenFromTheDashboardWithTheRightPinOnly() {
        CustomDashboardApplication.setInt(app, Consts.is_logged_in, 1);
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings icon opens a PIN dialog, and the same dialog instance is used for all three
        // tries below.
        dashboard.findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        // The two wrong codes start nothing, and then 4321 starts the settings screen.
        // getNextStartedActivity consumes each intent, so every try is checked on its own.
        for (String pin : new String[]{"0000", "2014", "4321"}) {
            for (char c : pin.toCharArray()) {
                // Subtracting '0' turns a digit character into its index; for example, '4' - '0' =
                // 4 selects btn4.
                dialog.findViewById(digits[c - '0']).performClick();
            }
            dialog.findViewById(R.id.btn_ok).performClick();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            if (!pin.equals("4321")) {
                assertNull(started);
            } else {
                assertEquals(CustomDashboardSettings.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void appSelectionUploadsTheChoiceAndShowsTheServerListWhenLoggedIn() throws Exception {
        server = TestServer.start();
        String token = TestServer.logIn();
        AppSelection selection = Robolectric.buildActivity(AppSelection.class).setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        // Chess is placed in row 1, column 2.
        choose(list, "com.example.chess", 1, 2);
        selection.findViewById(R.id.select_btn).performClick();
        waitOneSecond();
        // The upload is awaited by polling the server's list until Chess appears, and any
        // exception counts as not yet uploaded.
        TestServer.waitFor(() -> {
            try {
                return TestServer.call("getProfileApplicationList/?token=" + token, null).toString().contains("com.example.chess");
            } catch (Exception e) {
                return false;
            }
        });
        // With added_to_dashboard=1, the list must include Chess and not Paint, which was never
        // chosen.
        String apps = TestServer.call("getProfileApplicationList/?token=" + token + "&added_to_dashboard=1", null).toString();
        assertTrue(apps, apps.contains("com.example.chess") && !apps.contains("com.example.paint"));

        // The server's list replaces the device's when the screen opens again; chess is chosen there.
        new File(app.getFilesDir(), "history.dat").delete();
        // With history.dat deleted, the selected state can come only from the server's list.
        AppSelection again = Robolectric.buildActivity(AppSelection.class).setup().get();
        RecyclerView serverList = again.findViewById(R.id.recycler_view);
        // Polls until the server's list is loaded and Chess is both present and selected.
        TestServer.waitFor(() -> rowOf(serverList, "com.example.chess") >= 0
                && ((AppsAdapter) serverList.getAdapter()).stringList.get(rowOf(serverList, "com.example.chess")).isSelected());
        AppModel chess = ((AppsAdapter) serverList.getAdapter()).stringList.get(rowOf(serverList, "com.example.chess"));
        // Row 1, column 2 comes back as the location "1,2".
        assertEquals("1,2", chess.getLocation());
    }

    @Test
    public void theGuardSendsAnAppThatIsNotOnTheDashboardBackHome() {
        saveDashboard(app, "com.example.paint");
        // Making the dashboard the top task while listing no processes sets up the case that the
        // inline comment below describes as the dashboard being in the background.
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo dashboardTask = new ActivityManager.RunningTaskInfo();
        dashboardTask.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(dashboardTask));
        shadowOf(activityManager).setProcesses(new ArrayList<>()); // the dashboard is in the background
        // The service is created but never connected, so onAccessibilityEvent is called by hand
        // with synthetic window events.
        WatchingAccessibilityService guard = Robolectric.buildService(WatchingAccessibilityService.class).create().get();

        // Paint is on the dashboard and passes, while Chess is not, so the guard starts
        // MainActivity.
        for (String packageName : new String[]{"com.example.paint", "com.example.chess"}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(packageName);
            guard.onAccessibilityEvent(event);
            // Idling three seconds lets any delayed send-home work run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Started activities are read from the application's shadow, and each read consumes
            // the intent so that the second loop pass sees only its own start.
            Intent home = shadowOf(app).getNextStartedActivity();
            if (packageName.equals("com.example.paint")) {
                assertNull(home);
            } else {
                assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            }
        }
    }
}
