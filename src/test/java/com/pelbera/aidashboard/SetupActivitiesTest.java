/*
 * Opens the labels screen, fills in the info dialog it shows and checks that pressing done saves
 * both the switch and the text into the app's stored settings.
 */
package com.pelbera.aidashboard;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelbera.aidashboard.Activity.Labels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The labels screen of the settings. (The first-run screens are tested in Activity/FirstRunTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivitiesTest {

    @Test
    public void labelsStoreTheInfoText() {
        Application app = RuntimeEnvironment.getApplication();
        Labels activity = Robolectric.buildActivity(Labels.class).setup().get();
        activity.findViewById(R.id.tx_add_info).performClick();
        // The latest dialog is the one the info click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.info_switch)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.ed_info)).setText("Call mum 555");
        dialog.findViewById(R.id.done_btn).performClick();
        // A checked switch is stored as the integer 1.
        assertEquals(1, CustomDashboardApplication.getInt(app, "app_info"));
        assertEquals("Call mum 555", CustomDashboardApplication.getString(app, "app_info_str"));
    }
}
