/*
 * Checks, under Robolectric with the device reporting a Samsung manufacturer, how the Knox
 * activation screens route and how the Knox-backed calls behave. setUp clears the SuperLockState
 * singleton so each test builds it against its own application. pressActivate drives
 * ActivateAdminActivity and returns the intent it started, which the routing tests then open as
 * the next activity. The licence path is followed by advancing the main looper's clock, and the
 * policy tests read state kept by the Knox policy classes directly.
 */
package com.pelbera.aidashboard.Knox;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelbera.aidashboard.Activity.ActivateAdminActivity;
import com.pelbera.aidashboard.Activity.AppPermissionsActivity;
import com.pelbera.aidashboard.BlockDomain.BlockDomains;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.LicenseManagerActivity;
import com.pelbera.aidashboard.Knox.startup.AdminReceiver;
import com.pelbera.aidashboard.Knox.startup.GetAdminActivity;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Knox activation on a Samsung device: admin, the licence request (always refused by the Knox
 * stand-in) and the policy calls that sit behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        // SuperLockState keeps a static instance that outlives a test in this JVM; nulling it
        // makes getInstance build a fresh one, so licence state cannot leak from one test into the
        // next.
        TestServer.resetStatic(SuperLockState.class, "mInstance");
    }

    /**
     * Builds ActivateAdminActivity through its full lifecycle, clicks activate and returns the
     * intent it started, or null when the click started nothing.
     */
    private Intent pressActivate() {
        ActivateAdminActivity activity = Robolectric.buildActivity(ActivateAdminActivity.class).setup().get();
        activity.findViewById(R.id.btn_activate_admin).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void refusedLicenceIsRetriedThenRoutesOn() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With AdminReceiver already an active admin, activation goes straight to the licence
        // screen instead of the admin request.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        Intent next = pressActivate();
        assertEquals(LicenseManagerActivity.class.getName(), next.getComponent().getClassName());

        LicenseManagerActivity lma = Robolectric.buildActivity(LicenseManagerActivity.class, next).setup().get();
        Intent routed = null;
        // Each pass moves the main looper's clock on by 5 seconds, runs what became due and stops
        // at the first started activity; ten passes allow 50 seconds for the retries.
        for (int i = 0; i < 10 && routed == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            routed = shadowOf(lma).getNextStartedActivity();
        }
        // Four refused retries, then on to the permission screen (no licence, no permissions).
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("retry", 0));
        assertEquals(AppPermissionsActivity.class.getName(), routed.getComponent().getClassName());
        assertFalse(SuperLockState.getInstance(app).isESDKLicenseActivated());
        assertEquals(0, CustomDashboardApplication.getInt(app, "is_knox_support"));
    }

    @Test
    public void licenceReportsInactive() {
        SuperLockState state = SuperLockState.getInstance(app);
        assertTrue(state.supportedActivation());
        assertFalse(state.isESDKLicenseActivated());
        assertEquals(SuperLockState.LICESSE_STATUS_NOT_ACTIVATED, state.getLicenseStatus());
        assertFalse(CustomDashboardApplication.isDeviceSamsungActivated());
    }

    @Test
    public void withoutAdminTheAdminRequestOpens() {
        Intent next = pressActivate();
        assertEquals(GetAdminActivity.class.getName(), next.getComponent().getClassName());
        GetAdminActivity admin = Robolectric.buildActivity(GetAdminActivity.class, next).setup().get();
        // The admin request is started for a result, so it is read from the for-result queue.
        Intent request = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
    }

    @Test
    public void nonSamsungActivateDoesNothing() {
        // Overrides setUp's manufacturer; off Samsung the click starts nothing and pressActivate
        // returns null.
        ShadowBuild.setManufacturer("Google");
        assertNull(pressActivate());
    }

    @Test
    public void behindTheLicenceDisableReachesKnox() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        // Installing the package lets the package manager find it; com.example.absent is never
        // installed, so disabling it returns false.
        shadowOf(app.getPackageManager()).installPackage(info);
        SuperLockState state = SuperLockState.getInstance(app);
        assertTrue(state.setDisableApplication("com.example.game"));
        // Read straight from the static state ApplicationPolicy keeps, showing the call reached
        // the policy.
        assertTrue(ApplicationPolicy.isDisabled("com.example.game"));
        assertTrue(state.setEnableApplication("com.example.game"));
        assertFalse(ApplicationPolicy.isDisabled("com.example.game"));
        assertFalse(state.setDisableApplication("com.example.absent"));
    }

    @Test
    public void liftingAnotherBrowsersDomainsKeepsChromesBlocks() {
        BlockDomains blockDomains = new BlockDomains(app);
        blockDomains.addDomainRulesForChrome(new ArrayList<>(List.of("games.example")), new ArrayList<>());
        // Chrome and a second browser block the same domain, then only the second browser's rules
        // are lifted.
        blockDomains.addDomainRulesForNonChromiumPackage("com.example.browser", new ArrayList<>(List.of("games.example")), new ArrayList<>());
        blockDomains.removeDomainRulesForNonChromiumPackage("com.example.browser", new ArrayList<>(List.of("games.example")), new ArrayList<>());
        // Clearing the log makes the first BlockDomains entry the one written by the Chrome
        // removal.
        ShadowLog.clear();
        // Chrome's port-53 rules are still there to be removed.
        blockDomains.removeDomainRulesForChrome(new ArrayList<>(List.of("games.example")), new ArrayList<>(), false);
        // The message must match exactly, trailing space included.
        assertEquals("onCreate: removeDomainFilterRules SUCCESS ", ShadowLog.getLogsForTag("BlockDomains").get(0).msg);
    }
}
