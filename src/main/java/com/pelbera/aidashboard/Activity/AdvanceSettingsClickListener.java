package com.pelbera.aidashboard.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class AdvanceSettingsClickListener implements View.OnClickListener {

    private final CustomDashboardSettings settings;

    private final LinearLayout layout;

    private final View view;

    private final LinearLayout layout1;

    private final View view1;

    private final Button button;

    public AdvanceSettingsClickListener(CustomDashboardSettings settings,
                                        LinearLayout layout,
                                        View view,
                                        LinearLayout layout1,
                                        View view1,
                                        Button button) {
        this.settings = settings;
        this.layout = layout;
        this.view = view;
        this.layout1 = layout1;
        this.view1 = view1;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        settings.selectdataWipeOption(
                layout, view, layout1, view1, button, v
        );
    }
}
