package com.pelbera.aidashboard;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Activity.BlockedApps;
import com.pelbera.aidashboard.Activity.CustomDashboardSettings;
import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.Activity.SecureWebView;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kid's dashboard (MainActivity) and the installed-apps reader it and AppSelection use.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApp("com.example.paint", "Paint");
        installApp("com.example.music", "Music");
    }

    private void installApp(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        activityInfo.applicationInfo = applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void saveDashboard(AppModel... apps) {
        ArrayList<AppModel> list = new ArrayList<>();
        for (AppModel model : apps) {
            list.add(model);
        }
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(list), "history.dat");
    }

    private AppModel chosen(String packageName, int row, int column) {
        AppModel model = new AppModel(0, true, false, packageName, "1.0", "", "28", "");
        model.setRow(row);
        model.setColumn(column);
        return model;
    }

    private View cell(MainActivity activity, int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void installedAppsAreListedWithTheirDetails() {
        ArrayList<AppModel> apps = new ApkInfoExtractor(app).GetAllInstalledApkInfo();
        ArrayList<String> packages = new ArrayList<>();
        for (AppModel model : apps) {
            packages.add(model.getPackageDetails());
            assertNotNull(model.getAppCategory());
            assertNotNull(model.getTargetSdk());
            assertNotNull(model.getDateInstalled());
        }
        assertTrue(packages.contains("com.example.paint"));
        assertTrue(packages.contains("com.example.music"));
        assertEquals("Paint", new ApkInfoExtractor(app).GetAppName("com.example.paint"));
    }

    @Test
    public void chosenAppsAreShownAtTheirCellAndATapOpensTheAppAndRecordsItsUse() {
        saveDashboard(chosen("com.example.paint", 1, 1), chosen("com.example.music", 2, 3));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // row 2, column 3 is the sixth cell
        assertEquals(6, recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(activity, 0).getVisibility());
        assertEquals(View.INVISIBLE, cell(activity, 1).getVisibility());

        cell(activity, 5).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.music", started.getComponent().getPackageName());

        controller.pause().resume();
        ArrayList<ApplicationTimerModel> records = (ArrayList<ApplicationTimerModel>)
                SerializeObject.stringToObject(SerializeObject.ReadSettings(app, "appanalytics.dat"));
        assertEquals(1, records.size());
        assertEquals("com.example.music", records.get(0).getAppPackageName());
        assertNotNull(records.get(0).getEndTime());
    }

    @Test
    public void aLockedAppAsksForThePinFirst() {
        saveDashboard(chosen("com.example.paint", 1, 1));
        ArrayList<AppModel> locked = new ArrayList<>();
        AppModel model = chosen("com.example.paint", 1, 1);
        model.setLocked(true);
        locked.add(model);
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(locked), "blockedApps.dat");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cell(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlockedApps.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.paint", started.getStringExtra(Consts.package_name));
    }

    @Test
    public void aWebShortcutOpensTheSecureBrowser() {
        ArrayList<AppModel> shortcuts = new ArrayList<>();
        shortcuts.add(new AppModel(0, true, true, true, "Example", "1.0", "https://example.org", "28", "", 1, 2, 1, "1,2"));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(shortcuts), "savedWebShortcut.dat");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cell(activity, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureWebView.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(Consts.is_shortcut, 0));
        assertEquals("https://example.org", started.getStringExtra(Consts.web_url));
    }

    private void typePin(Dialog dialog, String pin) {
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : pin.toCharArray()) {
            dialog.findViewById(ids[c - '0']).performClick();
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parentSettingsOpenOnlyWithTheRightPin() {
        CustomDashboardApplication.setInt(app, "is_pwd", 1);
        CustomDashboardApplication.setString(app, "encrypted_pwd", "4321");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        typePin(dialog, "0000");
        assertNull(shadowOf(activity).getNextStartedActivity());

        typePin(dialog, "4321");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomDashboardSettings.class.getName(), started.getComponent().getClassName());
    }
}
