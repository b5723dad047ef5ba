/*
 * Settings screen with two dialogs that edit the dashboard labels through
 * CustomDashboardApplication preferences: one for the info text and its switch, one for the clock
 * switch and format. Switch and radio changes are saved the moment they happen, while the info
 * text is saved only by Done. MainActivity reads these keys again in onResume through setLabels.
 */
package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.R;

/**
 * The labels the dashboard shows: the info text ("app_info" on/off, text in "app_info_str") and
 * the clock ("clock_widget" on/off, "selected_time_setting" 0 time, 1 date, 2 date and time).
 * Opened from the settings dialog with no extras.
 */
public class Labels extends BaseActivity {

    /**
     * The activity itself, used to build the dialogs and by the preference calls in their
     * listeners.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels);
        context = this;

        ImageView ivBack = findViewById(R.id.iv_back);
        TextView txAddInfo = findViewById(R.id.tx_add_info);
        TextView txDateTime = findViewById(R.id.tx_date_time);

        ivBack.setOnClickListener(v -> finish());
        txAddInfo.setOnClickListener(v -> showAddInfoDialog());
        txDateTime.setOnClickListener(v -> showDateTimeSettingsDialog());
    }

    void showAddInfoDialog() {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.add_info_pop_up);
        EditText edInfo = dialog.findViewById(R.id.ed_info);
        CheckBox infoSwitch = dialog.findViewById(R.id.info_switch);
        Button doneBtn = dialog.findViewById(R.id.done_btn);

        // Both fields are filled before their listeners are attached, so showing the stored values
        // writes nothing back.
        edInfo.setText(CustomDashboardApplication.getString(context, "app_info_str"));
        infoSwitch.setChecked(CustomDashboardApplication.getInt(context, "app_info") == 1);
        // The switch writes at once, so its change stays even when the dialog is closed without
        // Done.
        infoSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                CustomDashboardApplication.setInt(context, "app_info", isChecked ? 1 : 0));

        doneBtn.setOnClickListener(v -> {
            // Whitespace-only text is refused; text that passes is stored as typed, without
            // trimming.
            if (edInfo.getText().toString().trim().length() == 0) {
                edInfo.setError("Please enter text/phone number");
            } else {
                CustomDashboardApplication.setString(context, "app_info_str", edInfo.getText().toString());
                dialog.dismiss();
            }
        });
        // The dialog window's default background is made transparent, leaving only what the layout
        // draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    void showDateTimeSettingsDialog() {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.clock_settings_pop_up);
        RadioGroup rgSetting = dialog.findViewById(R.id.rg_setting);
        CheckBox dtTimeSwitch = dialog.findViewById(R.id.dt_time_switch);
        Button btnDone = dialog.findViewById(R.id.done_btn);

        int clockSetting = CustomDashboardApplication.getClockSetting(context, "selected_time_setting");
        // A stored value other than 0, 1 or 2 leaves no button checked.
        if (clockSetting == 0) {
            rgSetting.check(R.id.rb_time);
        } else if (clockSetting == 1) {
            rgSetting.check(R.id.rb_date);
        } else if (clockSetting == 2) {
            rgSetting.check(R.id.rb_date_time);
        }
        dtTimeSwitch.setChecked(CustomDashboardApplication.getClockEnabled(context, "clock_widget") == 1);
        dtTimeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                CustomDashboardApplication.setClockEnabled(context, "clock_widget", isChecked ? 1 : 0));

        // Attached after the initial check call, so preselecting the stored setting does not save
        // it again; each button stores the value MainActivity turns into a clock format.
        rgSetting.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rb_time) {
                CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 0);
            } else if (checkedId == R.id.rb_date) {
                CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 1);
            } else if (checkedId == R.id.rb_date_time) {
                CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 2);
            }
        });
        // Done only closes the dialog, because both settings here were already saved by their
        // listeners.
        btnDone.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
