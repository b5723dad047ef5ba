/*
 * Opens BlockDomainActivity with the website-block type, works its views, then checks what was
 * saved. Sites are kept in block_domain_website_list.dat and disabled apps in disableApps.dat, and
 * both are read back through SerializeObject. Blocking a site passes through VPN consent, a check
 * for empty entries and a limit of five sites without a subscription. The download checkbox queues
 * a DownloadManager request, and the test feeds its completion to
 * CommonUtility.fileDownloadReceiver by hand. setUp resets the SessionManager and MySingletonClass
 * singletons and marks VPN consent as already given, so each test starts from the same state.
 */
package com.pelbera.aidashboard.Activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elletix.vpnpoc.MySingletonClass;
import com.elletix.vpnpoc.VPNService;
import com.pelbera.aidashboard.BlockApps.BlockedItemService;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Knox.startup.CommonUtility;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.samsung.android.knox.application.ApplicationPolicy;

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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Website block and disabled apps (BlockDomainActivity), as the parent reaches them from the
 * settings list, and the downloaded block list taken up by the dashboard's VPN.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockDomainTest {

    private Application app;
    private SessionManager sessionManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These singletons outlive a test in this JVM; start each test from a fresh state.
        TestServer.resetStatic(SessionManager.class, "sessionManager");
        TestServer.resetStatic(MySingletonClass.class, "instance");
        // A fresh SessionManager, made after the reset above, so subscription flags start unset.
        sessionManager = SessionManager.getInstance(app);
        // The VPN consent was given before, unless a test says otherwise.
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * Passes the given string resource's text as the type extra; setup runs the screen through
     * create, start and resume.
     */
    private BlockDomainActivity open(int type) {
        Intent intent = new Intent(app, BlockDomainActivity.class).putExtra(Consts.type, app.getString(type));
        return Robolectric.buildActivity(BlockDomainActivity.class, intent).setup().get();
    }

    /**
     * A RecyclerView creates rows only during layout, so the helper forces a 1080 by 1920 pass
     * first. It returns only the rows laid out inside that area.
     */
    private static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    /**
     * Domain names in the order their rows are shown.
     */
    private static List<String> listed(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, R.id.rv_block_domain_list)) {
            names.add(((TextView) row.findViewById(R.id.tv_domain_name)).getText().toString());
        }
        return names;
    }

    /**
     * The file holds a serialized list of strings, turned back into a List here.
     */
    private List<String> saved() {
        return (List<String>) SerializeObject.stringToObject(
                SerializeObject.ReadSettings(app, "block_domain_website_list.dat"));
    }

    /**
     * Types the text and presses block, then runs pending main-looper work so the list update, any
     * dialog and the save have happened.
     */
    private static void block(Activity activity, String domain) {
        ((EditText) activity.findViewById(R.id.et_domain_website)).setText(domain);
        activity.findViewById(R.id.btn_block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message text of the most recent dialog from the platform's android.R.id.message
     * view.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void websitesAreSavedListedAndOneRemoved() {
        // A non-null prepare result means consent is still needed; its action lets the test
        // recognise the consent request.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        BlockDomainActivity activity = open(R.string.website_block);

        // The first block asks for the VPN consent; the site is added once it is given.
        block(activity, "games.example");
        // The consent screen is started for a result; replying RESULT_OK after clearing the
        // prepare result lets the pending block of games.example finish.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("vpn.consent", consent.intent.getAction());
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // Consent is now given, so the second site is added without another request.
        block(activity, "videos.example");

        // Sites are shown and saved in the order they were blocked.
        assertEquals(Arrays.asList("games.example", "videos.example"), listed(activity));
        assertEquals(Arrays.asList("games.example", "videos.example"), saved());

        // The remove icon on the first row asks for confirmation, and the positive button removes
        // the site from both the screen and the file.
        rows(activity, R.id.rv_block_domain_list).get(0).findViewById(R.id.iv_remove_domain).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("videos.example"), listed(activity));
        assertEquals(Arrays.asList("videos.example"), saved());
    }

    @Test
    public void anEmptyEntryIsRefusedAndASixthSiteNeedsASubscription() {
        // Four sites are already saved, so exactly one more fits under the limit.
        ArrayList<String> sites = new ArrayList<>(Arrays.asList("a.example", "b.example", "c.example", "d.example"));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(sites), "block_domain_website_list.dat");
        BlockDomainActivity activity = open(R.string.website_block);
        assertEquals(4, listed(activity).size());

        // Text of only spaces counts as empty: the field shows an error and the file stays
        // unchanged.
        block(activity, "  ");
        assertEquals("Please enter domain / website",
                ((EditText) activity.findViewById(R.id.et_domain_website)).getError().toString());
        assertEquals(sites, saved());

        // The fifth site is accepted and saved.
        block(activity, "e.example");
        sites.add("e.example");
        assertEquals(sites, saved());
        // A sixth site is refused with a subscription message and is not saved.
        block(activity, "f.example");
        assertEquals("If you want to add more domains, Please purchase subscription first.", latestMessage());
        assertEquals(sites, saved());

        // With the subscription flag on, the same sixth site goes through on screen and in the
        // file.
        sessionManager.setIsSubscriptionEnabled(true);
        block(activity, "f.example");
        assertEquals(6, saved().size());
        assertEquals(6, listed(activity).size());
    }

    @Test
    public void theDownloadedBlockListsHostsAreBlockedToo() throws Exception {
        // The dashboard is the home screen underneath; its receiver restarts the VPN after a download.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sessionManager.setIsSubscriptionEnabled(true);
        BlockDomainActivity activity = open(R.string.website_block);
        // Checking the box queues exactly one download request, for the block-list URL.
        activity.findViewById(R.id.cb_allow_to_block_domains).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://downloads.example/block.list", request.getUri().toString());

        // The download lands where the request put it and the system reports it complete.
        File list = new File(request.getDestination().getPath());
        // The request saves to Dashboard/block_list.txt under the app's external files folder.
        assertEquals(new File(app.getExternalFilesDir(null), "Dashboard/block_list.txt"), list);
        list.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(list)) {
            // Hosts-file lines: a comment line, then an address followed by a host with an
            // optional trailing comment. The checks below show that the mixed-case entry matches
            // its lower-case form.
            writer.write("# ads\n0.0.0.0 ads.listed.example\n127.0.0.1 Tracker.Listed.example  # tracker\n");
        }
        // Marks the request successful so that the receiver, given download id 0, finds a finished
        // file.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Android hands a receiver registered by an activity that activity as its context.
        CommonUtility.fileDownloadReceiver.onReceive(main, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Polls until the first listed host is blocked.
        TestServer.waitFor(() -> MySingletonClass.getInstance().isBlocked("ads.listed.example"));

        assertEquals("Block domains list downloaded.", ShadowToast.getTextOfLatestToast());
        // An entry blocks its own host, not its parent domain listed.example.
        assertTrue(MySingletonClass.getInstance().isBlocked("tracker.listed.example"));
        assertFalse(MySingletonClass.getInstance().isBlocked("listed.example"));
        // Taking up the new list restarts the VPN, which shows as a started VPNService.
        assertEquals(VPNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theDownloadDialogShowsOnTheScreenThatAsksAgain() {
        sessionManager.setIsSubscriptionEnabled(true);
        Intent intent = new Intent(app, BlockDomainActivity.class).putExtra(Consts.type, app.getString(R.string.website_block));
        // Keeps the controller so that this first screen can be destroyed later.
        ActivityController<BlockDomainActivity> first = Robolectric.buildActivity(BlockDomainActivity.class, intent).setup();
        first.get().findViewById(R.id.cb_allow_to_block_domains).performClick();
        // The download ends without a file, and the parent leaves the screen.
        CommonUtility.fileDownloadReceiver.onReceive(first.get(), new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The first screen is destroyed after its receiver call, before a second screen asks.
        first.pause().stop().destroy();

        BlockDomainActivity second = open(R.string.website_block);
        CheckBox allow = second.findViewById(R.id.cb_allow_to_block_domains);
        // Clearing the box first means the click turns it on, as a first request would.
        allow.setChecked(false);
        allow.performClick();
        // The dialog the click raises must be showing and must belong to the second screen, not
        // the destroyed first one.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A dialog's context wraps its activity, so the base context is the activity itself.
        assertEquals(second, ((ContextWrapper) shown.getContext()).getBaseContext());
    }

    @Test
    public void theBlockingOverlayKeepsTouchesFromTheAppBehind() {
        // Creating the service adds its overlay window; the last view the window manager holds is
        // taken to be that overlay.
        Robolectric.buildService(BlockedItemService.class).create();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
        // TYPE_APPLICATION_OVERLAY draws over other apps; with FLAG_NOT_TOUCHABLE unset, touches
        // land on the overlay instead of passing through to the app behind.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Finds the laid-out row whose package label equals packageName, and fails the test if there
     * is none.
     */
    private static View appRow(Activity activity, String packageName) {
        for (View row : rows(activity, R.id.rv_disable_apps)) {
            if (((TextView) row.findViewById(R.id.tv_app_package_name)).getText().toString().equals(packageName)) {
                return row;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

    @Test
    public void withoutTheKnoxLicenceADisabledAppIsOnlyRecorded() throws Exception {
        // With a Samsung manufacturer the disable-apps title is shown, as asserted below;
        // resetting SuperLockState's instance leaves no state from an earlier test.
        ShadowBuild.setManufacturer("samsung");
        TestServer.resetStatic(SuperLockState.class, "mInstance");
        // Installs two apps, each with a MAIN/LAUNCHER activity, so that queries for launchable
        // apps find both.
        for (String packageName : new String[]{"com.example.paint", "com.android.vending"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).applicationInfo = packageInfo.applicationInfo;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        ActivityController<BlockDomainActivity> controller = Robolectric.buildActivity(BlockDomainActivity.class,
                new Intent(app, BlockDomainActivity.class).putExtra(Consts.type, app.getString(R.string.website_block))).setup();
        BlockDomainActivity activity = controller.get();

        // The title is visible, and tapping it switches from the domain section to the apps
        // section.
        assertTrue(activity.findViewById(R.id.tv_disable_apps_title).isShown());
        activity.findViewById(R.id.tv_disable_apps_title).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_block_applications).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_block_domains).getVisibility());

        // The store can't be disabled without a subscription.
        appRow(activity, "com.android.vending").findViewById(R.id.iv_disable).performClick();
        assertEquals("You can not disable this app. Some functionality will not work proper after disable this app. ",
                latestMessage());

        // The other app is accepted; the screen is then destroyed before the file is read, so
        // anything it writes on the way out is included.
        appRow(activity, "com.example.paint").findViewById(R.id.iv_disable).performClick();
        controller.pause().stop().destroy();
        // The app stays enabled under ApplicationPolicy, so the choice is only recorded.
        assertFalse(ApplicationPolicy.isDisabled("com.example.paint"));
        List<AppModel> disabled = (List<AppModel>) SerializeObject.stringToObject(
                SerializeObject.ReadSettings(app, "disableApps.dat"));
        assertEquals(1, disabled.size());
        // getPackageDetails holds the package name of the recorded app.
        assertEquals("com.example.paint", disabled.get(0).getPackageDetails());
    }
}
