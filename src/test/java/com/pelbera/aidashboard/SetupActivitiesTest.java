package com.pelbera.aidashboard;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelbera.aidashboard.Activity.AppPermissionsActivity;
import com.pelbera.aidashboard.Activity.FakeActivity;
import com.pelbera.aidashboard.Activity.Labels;
import com.pelbera.aidashboard.Activity.Login;
import com.pelbera.aidashboard.Activity.LoginOrSignUpActivity;
import com.pelbera.aidashboard.Activity.Register;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Fragment.AppPermissionMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small screens around the first run and the settings: the Login/Register choice, the
 * permission screen's host, the dummy home activity and the labels screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivitiesTest {

    @Test
    public void loginOrSignUpOpensTheChosenScreen() {
        LoginOrSignUpActivity activity = Robolectric.buildActivity(LoginOrSignUpActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(Register.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingFromTheSettingsGoesBackThere() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrSignUpActivity.class);
        intent.putExtra(Consts.is_redirect, true);
        LoginOrSignUpActivity activity = Robolectric.buildActivity(LoginOrSignUpActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_skip_login).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skippingOnTheFirstRunRoutesOn() {
        LoginOrSignUpActivity activity = Robolectric.buildActivity(LoginOrSignUpActivity.class).setup().get();
        activity.findViewById(R.id.tv_skip_login).performClick();
        // No accessibility service on a fresh device: the permission screen comes next.
        assertEquals(AppPermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionScreenHostsThePermissionList() {
        AppPermissionsActivity activity = Robolectric.buildActivity(AppPermissionsActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof AppPermissionMain);
    }

    @Test
    public void fakeHomeClosesAtOnce() {
        FakeActivity activity = Robolectric.buildActivity(FakeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void labelsStoreTheInfoText() {
        Application app = RuntimeEnvironment.getApplication();
        Labels activity = Robolectric.buildActivity(Labels.class).setup().get();
        activity.findViewById(R.id.tx_add_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.info_switch)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.ed_info)).setText("Call mum 555");
        dialog.findViewById(R.id.done_btn).performClick();
        assertEquals(1, CustomDashboardApplication.getInt(app, "app_info"));
        assertEquals("Call mum 555", CustomDashboardApplication.getString(app, "app_info_str"));
    }
}
