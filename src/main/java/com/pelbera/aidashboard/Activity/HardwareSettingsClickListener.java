/*
 * Click listener built with the settings screen, two layouts, two views and a button. Every click
 * forwards those objects, together with the clicked view, to
 * CustomDashboardSettings.selectDataWipeOption. It keeps no other state and decides nothing by
 * itself.
 */
package com.pelbera.aidashboard.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class HardwareSettingsClickListener implements View.OnClickListener {

    private final CustomDashboardSettings settings;

    private final LinearLayout llAdvanceSettings;

    private final View viewSystemSettings;

    private final LinearLayout llDataWipe;

    private final View wipeDataView;

    private final Button buttonAction;

    /**
     * Fields are assigned directly from the arguments. Nothing is validated, so a null argument is
     * passed on to selectDataWipeOption unchanged.
     */
    public HardwareSettingsClickListener(CustomDashboardSettings settings,
                                         LinearLayout llAdvanceSettings,
                                         View viewSystemSettings,
                                         LinearLayout llDataWipe,
                                         View wipeDataView,
                                         Button buttonAction) {
        this.settings = settings;
        this.llAdvanceSettings = llAdvanceSettings;
        this.viewSystemSettings = viewSystemSettings;
        this.llDataWipe = llDataWipe;
        this.wipeDataView = wipeDataView;
        this.buttonAction = buttonAction;
    }

    @Override
    public final void onClick(View v) {
        // Passing the source view lets one instance serve several views, with each call
        // identifying which view was clicked.
        settings.selectDataWipeOption(
                llAdvanceSettings, viewSystemSettings, llDataWipe, wipeDataView, buttonAction, v
        );
    }
}
