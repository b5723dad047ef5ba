/*
 * Drives the subscription plan screen and the website and app block entries of the settings screen
 * under Robolectric, with billing left to fail to connect because there is no store. Each block
 * test reaches BlockDomainActivity through fromSettings, which opens settings, taps a Controls
 * item, waits for the billing failure toast and hands back the intent that was started. The test
 * then builds the block screen from that intent, once with the subscription flag unset and once
 * after setting it in SessionManager. disableApps records in the field alerted whether a dialog
 * came up, and the caller reads that field right after each call.
 */
package com.pelbera.aidashboard.Activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;
import com.pelbera.aidashboard.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscriptions with Play Billing's real library and no store: the plan screen, and the website
 * and app block paths of the settings screen with their subscription gates.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        // The named static fields hold the cached instances; resetting them keeps a SessionManager
        // or SuperLockState built in one test out of the next.
        TestServer.resetStatic(SessionManager.class, "sessionManager");
        TestServer.resetStatic(SuperLockState.class, "mInstance");
    }

    /**
     * Runs what has been posted to the main looper, such as work a click schedules, before the
     * test checks its result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a Controls item of the settings screen; returns the screen it opened, after billing answered. */
    private Intent fromSettings(int position) {
        ShadowToast.reset();
        CustomDashboardSettings settings = Robolectric.buildActivity(CustomDashboardSettings.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rec_view_settings);
        // A RecyclerView binds no rows until it is measured and laid out; the 1080 by 4000 box is
        // large enough for the rows these tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Drains every intent started so far, so the next getNextStartedActivity returns only the
        // one the tap opens.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the permission and home-app prompts of onCreate
        }
        // The first row of the settings list holds its own list of Controls items, and position
        // counts within that inner list.
        RecyclerView items = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        // waitFor polls until the billing client has answered with the failure toast; the item
        // opens its screen only after that answer, so reading the started intent earlier would
        // find nothing.
        TestServer.waitFor(() -> "Failed to connect billing3".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Failed to connect billing3", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(settings).getNextStartedActivity();
        // Both block items start the same activity; the type extra tells the two apart.
        assertEquals(BlockDomainActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void planScreenShowsAndItsButtonsGoWhereTheCodeSaysWithoutAStore() {
        // The from_settings extra set to true and is_launcher set to false make the screen show
        // its back button; the second activity below, built without extras, hides it.
        Intent intent = new Intent(app, SubscriptionPlanInfoActivity.class)
                .putExtra(Consts.from_settings, true).putExtra(Consts.is_launcher, false);
        SubscriptionPlanInfoActivity plans = Robolectric.buildActivity(SubscriptionPlanInfoActivity.class, intent).setup().get();
        TestServer.waitFor(() -> "Failed to connect billing3".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Failed to connect billing3", ShadowToast.getTextOfLatestToast());
        while (shadowOf(plans).getNextStartedActivity() != null) {
            // the notification permission prompt
        }
        assertTrue(plans.findViewById(R.id.ll_plan_info).isShown());
        assertTrue(plans.findViewById(R.id.iv_back).isShown());
        // With no store the subscribe button cannot complete a purchase, so the subscription flag
        // stays false.
        plans.findViewById(R.id.btn_subscribe).performClick();
        idle();
        assertFalse(SessionManager.getInstance(app).getIsSubscriptionEnabled());
        plans.findViewById(R.id.tv_cancellation_policy).performClick();
        Intent policy = shadowOf(plans).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(plans.getString(R.string.cancellation_policy), policy.getStringExtra(Consts.name));
        // Opened from settings, Continue finishes the screen and starts nothing.
        plans.findViewById(R.id.btn_continue).performClick();
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertTrue(plans.isFinishing());

        // Built without an intent, the screen acts as the launcher case: there is no back button,
        // and Continue leads to login.
        SubscriptionPlanInfoActivity launcher = Robolectric.buildActivity(SubscriptionPlanInfoActivity.class).setup().get();
        assertFalse(launcher.findViewById(R.id.iv_back).isShown());
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the notification permission prompt
        }
        launcher.findViewById(R.id.btn_continue).performClick();
        assertEquals(LoginOrSignUpActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void websiteBlockFromSettingsStaysClosedUnpaidAndOpensWhenPaid() {
        // Item 6 of the Controls list opens the website block, as the type extra asserted below
        // confirms.
        Intent opened = fromSettings(6);
        assertEquals(app.getString(R.string.website_block), opened.getStringExtra(Consts.type));
        assertFalse(SessionManager.getInstance(app).getIsSubscriptionEnabled());
        BlockDomainActivity block = Robolectric.buildActivity(BlockDomainActivity.class, opened).setup().get();
        CheckBox allow = block.findViewById(R.id.cb_allow_to_block_domains);
        // Unpaid, the click is undone: the box stays unticked, a dialog shows, and the apply flag
        // is not stored.
        allow.performClick();
        assertFalse(allow.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SessionManager.getInstance(app).isApplyBlockDomains());

        // set by the test only: nothing in the app sets it without a real purchase
        SessionManager.getInstance(app).setIsSubscriptionEnabled(true);
        // A fresh pass through settings builds a new block screen, which reads the flag the test
        // has just set.
        block = Robolectric.buildActivity(BlockDomainActivity.class, fromSettings(6)).setup().get();
        allow = block.findViewById(R.id.cb_allow_to_block_domains);
        allow.performClick();
        assertTrue(allow.isChecked());
        assertTrue(SessionManager.getInstance(app).isApplyBlockDomains());
    }

    /**
     * Written by disableApps and read by the test right after each call.
     */
    private boolean alerted;

    /**
     * Opens the app block screen from the given intent, taps the disable icon on the
     * com.example.paint row, and returns how many entries disableApps.dat holds once the activity
     * is torn down.
     */
    private int disableApps(Intent opened) {
        // Clears earlier dialogs so that a dialog left by a previous call is not counted as an
        // alert from this one.
        ShadowDialog.reset();
        ActivityController<BlockDomainActivity> controller = Robolectric.buildActivity(BlockDomainActivity.class, opened).setup();
        RecyclerView apps = controller.get().findViewById(R.id.rv_disable_apps);
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1080, 4000);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            // Rows are matched by the package name they show, because their order on screen is not
            // fixed by the test.
            if (((TextView) row.findViewById(R.id.tv_app_package_name)).getText().toString().equals("com.example.paint")) {
                row.findViewById(R.id.iv_disable).performClick();
            }
        }
        idle();
        // getLatestDialog is null after the reset if no dialog was shown, so the null check is
        // needed before isShowing.
        alerted = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        // The file is read only after pause, stop and destroy, so the count also reflects anything
        // written during those steps.
        controller.pause().stop().destroy();
        return ((ArrayList<?>) SerializeObject.stringToObject(SerializeObject.ReadSettings(app, "disableApps.dat"))).size();
    }

    @Test
    public void appBlockFromSettingsStaysClosedUnpaidAndOpensWhenPaid() {
        // Registers com.example.paint with a MAIN and LAUNCHER intent filter, so that a query for
        // launchable activities finds it.
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.paint";
        PackageInfo paint = new PackageInfo();
        paint.packageName = "com.example.paint";
        paint.versionName = "1.0";
        paint.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(paint);
        ComponentName main = new ComponentName("com.example.paint", "com.example.paint.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).applicationInfo = info;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Five locked entries are already stored. Unpaid, the tap leaves the count at 5 and shows
        // an alert. Paid, the paint app is added, making 6 with no alert.
        ArrayList<AppModel> disabled = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AppModel model = new AppModel(i, false, false, "com.example.locked" + i, "1.0", "", "28", "");
            model.setLocked(true);
            disabled.add(model);
        }
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(disabled), "disableApps.dat");

        // Item 7 opens the app block screen.
        Intent opened = fromSettings(7);
        assertEquals(app.getString(R.string.app_block), opened.getStringExtra(Consts.type));
        assertEquals(5, disableApps(opened));
        assertTrue(alerted);

        SessionManager.getInstance(app).setIsSubscriptionEnabled(true);
        assertEquals(6, disableApps(fromSettings(7)));
        assertFalse(alerted);
    }
}
