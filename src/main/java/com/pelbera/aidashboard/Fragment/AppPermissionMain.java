/*
 * Runs the setup permission checklist: it reads the state of accessibility, runtime (media or
 * storage plus location), overlay, usage-stats and default-home access, and saves each as a 0/1
 * int through CustomDashboardApplication.setInt. The Continue button's click handler and onResume
 * both run the same checks, then rebuild the RecyclerView rows. Row taps come back through
 * OnSelectPermission, which opens the matching settings screen or starts a runtime request.
 * Continue finishes setup only once accessibility and runtime access are both granted: it sends a
 * local app_permission_done broadcast and starts MainActivity. onResume also asks for app
 * categories while no category file exists yet.
 */
package com.pelbera.aidashboard.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Activity.FakeActivity;
import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.Adapter.AppPermissionListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.AppPermissionModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppPermissionMain extends Fragment implements AppPermissionListAdapter.OnPermissionSelectListener {
    /**
     * Static, so every instance of this fragment shares it. onResume and onActivityResult set it
     * from Settings.canDrawOverlays, and it becomes the checked state of row 2.
     */
    public static boolean overlayViewPermissionStatus;
    /**
     * onActivityResult refreshes the overlay flag only for results with this request code and
     * RESULT_OK. The overlay screen opened from row 2 uses a plain startActivity, so for that path
     * the flag is refreshed by the next onResume.
     */
    public static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 7890;

    /**
     * Requested in one call, in this order. The result handler looks only at the first entry's
     * outcome. From Tiramisu on, the three media permissions that the checks read stand in place
     * of the two storage ones.
     */
    private final String[] permit = Utils.isTiramisu() ? new String[]{Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.EXPAND_STATUS_BAR, Manifest.permission.WRITE_SETTINGS}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.EXPAND_STATUS_BAR,
            Manifest.permission.WRITE_SETTINGS
            };

    /**
     * Passed to requestPermissions and compared again in onRequestPermissionsResult. It is a
     * static int with no initializer, so it stays 0 unless some other code assigns it.
     */
    public static int request;
    /**
     * Cached results of the last check. The click handler and onResume write them, and they become
     * the checked states of the list rows. The runtime flag is also changed by
     * onRequestPermissionsResult.
     */
    private boolean launcherPermissionStatus;
    private RecyclerView recPermissionView;
    private ArrayList<AppPermissionModel> appPermissionModels;
    private AppPermissionListAdapter appPermissionListAdapter;
    /**
     * The host activity, captured in onCreate. Every later check, preference write and intent goes
     * through it.
     */
    private Context context;
    private Button btnContinue;
    private boolean accessibilityPermissionStatus;
    private boolean runtimePermissionStatus;
    /**
     * Created in onCreate and used only by onResume to request a category for each launcher app.
     */
    private APIManager apiManager;

    /**
     * Kept public and without arguments so the framework can recreate the fragment from saved
     * state.
     */
    public AppPermissionMain() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grabbed here, before onCreateView, because the click handler and every later method read
        // the field without checking it again.
        context = getActivity();
        apiManager = new APIManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Continue listener is attached now, but the list stays empty until onResume or the
        // first click fills it.
        View view = inflater.inflate(R.layout.app_intro_fragment, container, false);
        recPermissionView = view.findViewById(R.id.rec_permission_view);
        btnContinue = view.findViewById(R.id.btn_continue);
        // Checks every status again from scratch instead of trusting the values onResume left
        // behind. It rebuilds the list and then either shows a toast for the first missing item or
        // finishes setup.
        btnContinue.setOnClickListener(v -> {
            if (CustomDashboardApplication.isMyLauncherDefault(context)) {
                launcherPermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 1);
            } else {
                launcherPermissionStatus = false;
                CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
            }

            // The usage-stats op is checked for this process's uid with a package name written
            // into the code. The result is only saved as a flag and never decides whether Continue
            // goes through.
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    "com.pelbera.aidashboard");

            if (mode == AppOpsManager.MODE_ALLOWED) {
                CustomDashboardApplication.setInt(context, Consts.user_statics_permission_status, 1);
            } else {
                CustomDashboardApplication.setInt(context, Consts.user_statics_permission_status, 0);
            }

            // The accessibility flag is saved twice, under its Consts key and under
            // DISABLE_RECENTS_BUTTON, so the two always hold the same 0 or 1.
            if (CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
                accessibilityPermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.accessibility_permission_status, 1);
                CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 1);

            } else {
                accessibilityPermissionStatus = false;
                CustomDashboardApplication.setInt(context, Consts.accessibility_permission_status, 0);
                CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 0);
            }

            // Three cases decide the runtime flag. When Utils.isTiramisu() holds, three media and
            // two location grants are needed. When isMarshMallow and isLessTiramisu both hold, two
            // storage and two location grants are needed. When isMarshMallow is false, the flag is
            // set true with no check. Example: isTiramisu is true and fine location is denied, so
            // the first test fails and the flag goes through the later branches until it reaches
            // the else, giving false and 0. The other permit entries play no part in this check.
            if (Utils.isTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                runtimePermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
            } else   if (Utils.isMarshMallow() && Utils.isLessTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                runtimePermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
            } else if(!Utils.isMarshMallow()){
                runtimePermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
            }else {
                runtimePermissionStatus = false;
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 0);
            }

            // Each time, the list gets a new model list and a new adapter rather than an update. A
            // row's position matches its model id, and OnSelectPermission switches on that
            // position.
            recPermissionView.setHasFixedSize(true);
            recPermissionView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            appPermissionModels = new ArrayList<>();
            appPermissionModels.add(0, new AppPermissionModel(0, context.getResources().getString(R.string.accebility_permission), accessibilityPermissionStatus));
            appPermissionModels.add(1, new AppPermissionModel(1, context.getResources().getString(R.string.runtime_permission), runtimePermissionStatus));
            // Rows 2 and 3 get a "3." or "4. " prefix added to their text. Rows 0 and 1 use their
            // string resources as they are.
            appPermissionModels.add(2, new AppPermissionModel(2, "3." + context.getResources().getString(R.string.overlay_permission), overlayViewPermissionStatus));
            // Row 3, the default-home row, is added only when the device check in
            // CustomDashboardApplication returns false. Otherwise the list has three rows.
            if (!CustomDashboardApplication.isDeviceSamsungActivated()) {

                appPermissionModels.add(3, new AppPermissionModel(3, "4. " + context.getResources().getString(R.string.defualt_home), launcherPermissionStatus));
            }
            appPermissionListAdapter = new AppPermissionListAdapter(context, appPermissionModels, AppPermissionMain.this);
            recPermissionView.setAdapter(appPermissionListAdapter);
            // The order matters: accessibility is checked first, then runtime. Overlay and
            // default-home status never block finishing. On success, local receivers are told
            // through app_permission_done, both first-run flags are set, and MainActivity is
            // started.
            if (!accessibilityPermissionStatus) {

                Toast.makeText(context, context.getResources().getString(R.string.accessibility_msg), Toast.LENGTH_SHORT).show();
            } else if (!runtimePermissionStatus) {

                Toast.makeText(context, context.getResources().getString(R.string.storage_msg), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Consts.app_permission_done);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                CustomDashboardApplication.setInt(context, "is_first_install", 1);
                startActivity(new Intent(context, MainActivity.class));
                CustomDashboardApplication.setInt(context, Consts.is_first_time, 1);
            }
        });
        // Written every time the view is created, whatever the permission state. It only records
        // that this screen has been shown.
        CustomDashboardApplication.setInt(context, Consts.app_permission_status, 1);
        return view;
    }

    @Override
    public void onResume() {
        // Runs the click handler's checks again each time the user comes back, for example from a
        // settings screen. It also reads overlay access, rebuilds the list and sets the button
        // colour.
        super.onResume();

        if (CustomDashboardApplication.isMyLauncherDefault(context)) {
            launcherPermissionStatus = true;
            CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 1);
        } else {
            launcherPermissionStatus = false;

            CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                "com.pelbera.aidashboard");

        if (mode == AppOpsManager.MODE_ALLOWED) {
            CustomDashboardApplication.setInt(context, Consts.user_statics_permission_status, 1);
        } else {
            // This grey does not last when accessibility and runtime are both granted. In that
            // case the last branch of this method paints the button teal.
            btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            CustomDashboardApplication.setInt(context, Consts.user_statics_permission_status, 0);
        }

        if (CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
            accessibilityPermissionStatus = true;
            CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 1);
            CustomDashboardApplication.setInt(context, Consts.accessibility_permission_status, 1);

        } else {
            accessibilityPermissionStatus = false;

            CustomDashboardApplication.setInt(context, "DISABLE_RECENTS_BUTTON", 0);
            CustomDashboardApplication.setInt(context, Consts.accessibility_permission_status, 0);
        }

        // The same runtime decision as in the click handler. Audio and video are tested in a
        // different order here, which does not change the result of the AND chain.
        if (Utils.isTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            runtimePermissionStatus = true;
            CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
        } else   if (Utils.isMarshMallow()  && Utils.isLessTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            runtimePermissionStatus = true;
            CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
        } else if(!Utils.isMarshMallow()){
            runtimePermissionStatus = true;
            CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 1);
        }else {
            runtimePermissionStatus = false;
            CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 0);
        }

        // Below API P, the overlay check and the list rebuild are posted to a Handler on the
        // calling thread and run about 1000 ms later. The colour code below runs first, so on
        // those versions it reads overlayViewPermissionStatus as an earlier check left it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            new Handler().postDelayed(() -> {
                if (Settings.canDrawOverlays(context)) {
                    overlayViewPermissionStatus = true;
                    CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 1);
                } else {
                    overlayViewPermissionStatus = false;
                    CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 0);
                }

                recPermissionView.setHasFixedSize(true);
                recPermissionView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                // The delayed rebuild replaces the model list and adapter. Any list set up earlier
                // in this resume is discarded.
                appPermissionModels = new ArrayList<>();
                appPermissionModels.add(0, new AppPermissionModel(0, context.getResources().getString(R.string.accebility_permission), accessibilityPermissionStatus));
                appPermissionModels.add(1, new AppPermissionModel(1, context.getResources().getString(R.string.runtime_permission), runtimePermissionStatus));
                appPermissionModels.add(2, new AppPermissionModel(2, "3. " + context.getResources().getString(R.string.overlay_permission), overlayViewPermissionStatus));
                if (!CustomDashboardApplication.isDeviceSamsungActivated()) {
                    appPermissionModels.add(3, new AppPermissionModel(3, "4. " + context.getResources().getString(R.string.defualt_home), launcherPermissionStatus));
                }
                appPermissionListAdapter = new AppPermissionListAdapter(context, appPermissionModels, AppPermissionMain.this);
                recPermissionView.setAdapter(appPermissionListAdapter);
            }, 1000);
        } else {
            // From API P on, overlay access is read straight away, so the button colour below sees
            // the current value.
            if (Settings.canDrawOverlays(context)) {
                overlayViewPermissionStatus = true;
                CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 1);
            } else {
                overlayViewPermissionStatus = false;
                CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 0);
            }

            recPermissionView.setHasFixedSize(true);
            recPermissionView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            appPermissionModels = new ArrayList<>();
            appPermissionModels.add(0, new AppPermissionModel(0, context.getResources().getString(R.string.accebility_permission), accessibilityPermissionStatus));
            appPermissionModels.add(1, new AppPermissionModel(1, context.getResources().getString(R.string.runtime_permission), runtimePermissionStatus));
            appPermissionModels.add(2, new AppPermissionModel(2, "3." + context.getResources().getString(R.string.overlay_permission), overlayViewPermissionStatus));
            if (!CustomDashboardApplication.isDeviceSamsungActivated()) {
                appPermissionModels.add(3, new AppPermissionModel(3, "4. " + context.getResources().getString(R.string.defualt_home), launcherPermissionStatus));
            }

            appPermissionListAdapter = new AppPermissionListAdapter(context, appPermissionModels, AppPermissionMain.this);
            recPermissionView.setAdapter(appPermissionListAdapter);
        }

        // Accessibility and runtime decide the grey colour. In the final branch, the overlay
        // if/else is followed by a launcher if/else that paints teal on both sides, so the button
        // always ends teal there.
        if (!accessibilityPermissionStatus) {

            btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        } else if (!runtimePermissionStatus) {

            btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        } else {
            // The category fetch runs only while appCategory.dat is missing from the app's
            // internal files directory. Every resume that reaches this point sends the requests
            // again until the file exists.
            String internalPath = context.getFilesDir().getAbsolutePath();
            File catFile;
            catFile = new File(internalPath, "appCategory.dat");

            if (!catFile.exists()) {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The query returns activities, not packages. An app with several launcher
                // activities shows up more than once, and each entry gets its own
                // getAppsCategories call with the total count.
                List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                // The full count of entries is saved before any request is made, together with the
                // count passed to each call.
                CustomDashboardApplication.setInt(context, Consts.serverAppListCount, pkgAppsList.size());
                for (int i = 0; i < pkgAppsList.size(); i++) {
                    ResolveInfo info = pkgAppsList.get(i);
                    ApplicationInfo applicationInfo = pkgAppsList.get(i).activityInfo.applicationInfo;

                    apiManager.getAppsCategories(info.activityInfo.applicationInfo.packageName, applicationInfo, pkgAppsList.size());
                }
            }

            if (!overlayViewPermissionStatus) {

                btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
            } else {

                btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.teal));
            }

            if (!launcherPermissionStatus) {

                btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.teal));
            } else {

                btnContinue.setBackgroundColor(ContextCompat.getColor(context, R.color.teal));
            }
        }
    }

    @Override
    public void OnSelectPermission(int position, boolean status) {
        if (position == 0) {
            // The popup appears only when accessibility is off. A tap on a row that is already
            // granted does nothing.
            if (!CustomDashboardApplication.isAccessibilitySettingsOn(context)) {
                Utils.showAccessibilityPopup(context, "You must have to provide accessibility permission. It's helpful to track background running applications.");
            }
        }else if (position == 1) {
            // Marks storage as 0 and asks again only when at least one of the required permissions
            // is missing, using the same version cases as the status check. When all are granted,
            // the tap does nothing.
            if (Utils.isTiramisu() && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)) {
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 0);
                requestPermission();
            } else   if (Utils.isMarshMallow() && Utils.isLessTiramisu() && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)) {
                CustomDashboardApplication.setInt(context, Consts.storage_permission_status, 0);
                requestPermission();
            }
        } else if (position == 2) {
            // Opens this package's overlay settings page. The flag set to 0 here is rewritten by
            // the next onResume from Settings.canDrawOverlays.
            CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 0);
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
        } else if (position == 3) {
            CustomDashboardApplication.setInt(context, Consts.draw_over_lay_permission_status, 0);
            // Acts only when this app is not already the default home. The current home package
            // name is matched against two vendor launcher substrings, each with its own settings
            // action. Any other launcher falls through to the chooser path.
            if (!CustomDashboardApplication.isMyLauncherDefault(context)) {
                CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
                if (CustomDashboardApplication.getCurrentHomePackage(context).contains("oppo.launcher")) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.HOME_SETTINGS");
                    startActivity(intent);
                } else if (CustomDashboardApplication.getCurrentHomePackage(context).contains("huawei.android.launcher")) {
                    Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                    startActivity(intent);
                } else {
                    // Briefly enable the placeholder home activity so the home chooser is shown
                    PackageManager packageManager = context.getPackageManager();
                    ComponentName componentName = new ComponentName(context, FakeActivity.class);
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    // startActivity returns without waiting for the chooser. The placeholder
                    // component is therefore set back to its manifest default right after the
                    // launch is requested, not after the user chooses.
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                }
            }
        } else if (position == 4) {
            // The system write-settings page for this package opens only while
            // Settings.System.canWrite is false. The NEW_TASK flag is added to this intent.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else if (position == 5) {
            // Same default-home routing as position 3, without the overlay flag write.
            if (!CustomDashboardApplication.isMyLauncherDefault(context)) {
                CustomDashboardApplication.setInt(context, Consts.set_as_home_app_status, 0);
                if (CustomDashboardApplication.getCurrentHomePackage(context).contains("oppo.launcher")) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.HOME_SETTINGS");
                    startActivity(intent);
                } else if (CustomDashboardApplication.getCurrentHomePackage(context).contains("huawei.android.launcher")) {
                    Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                    startActivity(intent);
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    ComponentName componentName = new ComponentName(context, FakeActivity.class);
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }

    /**
     * Request for required permissions
     */
    public void requestPermission() {
        // Skipped while the fragment is detached. The whole permit array is requested through the
        // host activity, so the result reaches the activity's onRequestPermissionsResult. This
        // fragment's handler runs only if the activity passes the result on.
        if (getActivity() != null) {
            ActivityCompat.requestPermissions(getActivity(), permit, request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array, such as from a cancelled request, is ignored and leaves the flag
        // as it was.
        if (requestCode == request && grantResults.length > 0) {
            // A granted first entry is not taken alone as success. The full permission set is
            // checked again, and the flag becomes true only if that check passes. Otherwise it
            // stays unchanged. Nothing is saved and the list is not rebuilt here. The next
            // onResume does both.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(Utils.isTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED){
                    runtimePermissionStatus = true;
                }else   if(Utils.isMarshMallow() && Utils.isLessTiramisu() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED
                ) {
                    runtimePermissionStatus = true;
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                runtimePermissionStatus = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // For RESULT_OK with the overlay code, the real setting is read with
        // Settings.canDrawOverlays rather than trusting the result code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
                overlayViewPermissionStatus = Settings.canDrawOverlays(context);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean isMyLauncherDefault() {
        // Returns true when a preferred home activity registered for this package belongs to this
        // package. getPreferredActivities is limited to this package's name, so only this
        // package's own preferences are examined. With no preference set, the list is empty and
        // the result is false.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = context.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = context.getPackageManager();

        packageManager.getPreferredActivities(filters, activities, context.getPackageName());

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sets is_exit to 1 before anything else, and it stays 1 even if a later step throws. The
     * placeholder home component is enabled, the intent is routed by the current home package, and
     * then the component is returned to its manifest default.
     */
    public void resetPreferredLauncherAndOpenChooser(Context context) {

        try {
            CustomDashboardApplication.setInt(context, "is_exit", 1);
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeActivity.class);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Each call to isMyLauncherDefaultStr resolves the home activity again, so both vendor
        // tests can trigger two lookups.
        if (isMyLauncherDefaultStr().contains("oppo.launcher")) {
            Intent intent = new Intent();
            intent.setAction("android.settings.HOME_SETTINGS");
            startActivity(intent);
        }else  if (isMyLauncherDefaultStr().contains("huawei.android.launcher")) {
            Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
            startActivity(intent);
        }
        else {
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            startActivity(selector);
        }

            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

        } catch (Exception e) {
            // Any exception ends up here, including the NullPointerException from
            // isMyLauncherDefaultStr when no home activity resolves. That way the placeholder
            // component is not left enabled.
            e.printStackTrace();
            // The placeholder home activity goes back to its manifest default here too.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, FakeActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
    }

    String isMyLauncherDefaultStr(){
        // Returns the package of the activity the system resolves for a home intent, limited to
        // default matches. Objects.requireNonNull throws when nothing resolves. Each call also
        // writes the name to the log at error level.
        PackageManager localPackageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        String packageName = Objects.requireNonNull(localPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)).activityInfo.packageName;
        Log.e("Package Name:", packageName);
        return packageName;
    }

}
