package com.pelbera.aidashboard.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbera.aidashboard.Adapter.AddedWebShortcutsAdapter;
import com.pelbera.aidashboard.Adapter.CallLogsListAdapter;
import com.pelbera.aidashboard.Adapter.ClearAppsDataListAdapter;
import com.pelbera.aidashboard.Adapter.DeleteFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.DeletePredefineFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.FileModelListAdapter;
import com.pelbera.aidashboard.Adapter.PreDefineListAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleEventListAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAppsAdapter;
import com.pelbera.aidashboard.Adapter.UninstallAppsListAdapter;
import com.pelbera.aidashboard.Adapter.WebCookiesListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives callbacks from many adapters. The code here covers the clock-widget settings dialog and
 * the add-schedule-event dialog.
 */
public class CustomDashboardSettings extends BaseActivity implements  SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    private Context context;
    private AppCompatDialog alertDialogAddEvent;
    private AppCompatDialog alertDialogClockSetting;
    private ArrayList<ScheduleDaysModel> scheduleDaysModels;
    private ScheduleAdapter scheduleAdapter;

    private ArrayList<Integer> selectedDays;
    APIManager apiManager;
    private JsonArray selectedDaysArray;
    void showDateTimeSettingsDialog() {
        try {
            alertDialogClockSetting = new AppCompatDialog(context);
            alertDialogClockSetting.setContentView(R.layout.clock_settings_pop_up);
            RadioGroup rgSetting = alertDialogClockSetting.findViewById(R.id.rg_setting);
            RadioButton rbDate = alertDialogClockSetting.findViewById(R.id.rb_date);
            RadioButton rbTime = alertDialogClockSetting.findViewById(R.id.rb_time);
            RadioButton rbDateTime = alertDialogClockSetting.findViewById(R.id.rb_date_time);
            CheckBox dtTimeSwitch = alertDialogClockSetting.findViewById(R.id.dt_time_switch);
            Button btnDone = alertDialogClockSetting.findViewById(R.id.done_btn);
            // The stored value 0 means time, 1 means date and 2 means date and time. Any other
            // value leaves no button checked.
            int val = CustomDashboardApplication.getClockSetting(context, "selected_time_setting");
            if (val == 0) {
                rgSetting.check(R.id.rb_time);
            } else if (val == 1) {
                rgSetting.check(R.id.rb_date);
            } else if (val == 2) {
                rgSetting.check(R.id.rb_date_time);
            }
            // A stored 1 means the clock widget is on. Any other value shows it as off.
            if (CustomDashboardApplication.getClockEnabled(context, "clock_widget") == 1) {
                dtTimeSwitch.setChecked(true);
            } else {
                dtTimeSwitch.setChecked(false);
            }

            // The choice is saved as soon as the box is toggled, not when Done is pressed.
            dtTimeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    CustomDashboardApplication.setClockEnabled(context, "clock_widget", 1);
                } else {
                    CustomDashboardApplication.setClockEnabled(context, "clock_widget", 0);
                }
            });


            // Each radio change is saved immediately. Done below only closes the dialog.
            rgSetting.setOnCheckedChangeListener((radioGroup, i) -> {
                if (i == R.id.rb_time) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 0);

                } else if (i == R.id.rb_date) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 1);


                } else if (i == R.id.rb_date_time) {
                    CustomDashboardApplication.setClockSetting(context, "selected_time_setting", 2);
                }
            });
            btnDone.setOnClickListener(v -> {
                alertDialogClockSetting.dismiss();
            });
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            alertDialogClockSetting.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogClockSetting.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showAddEventDialog() {
        try {
            alertDialogAddEvent = new AppCompatDialog(context);
            alertDialogAddEvent.setContentView(R.layout.schedule_add_event_pop_up);
            EditText edEventName = alertDialogAddEvent.findViewById(R.id.ed_event_name);
            EditText edStartTimeOne = alertDialogAddEvent.findViewById(R.id.ed_start_time_one);
            EditText edStartTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_start_time_two);
            EditText edEndTimeOne = alertDialogAddEvent.findViewById(R.id.ed_end_time_one);
            EditText edEndTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_end_time_two);
            Button btnDone = alertDialogAddEvent.findViewById(R.id.done_btn);
            // A fresh list each time the dialog opens, matching the all-unselected day models
            // built below, so days from an earlier dialog are not sent again.
            selectedDays = new ArrayList<>();
            // Moves focus on once two hour digits have been typed
            edEndTimeOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A value above 23 only shows a toast. The text is kept and focus still moves
                    // on. Text set by the picker, such as "09:05", has length 5 and does not
                    // trigger the jump.
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 23) {
                            Toast.makeText(context, "please enter correct hour", Toast.LENGTH_SHORT).show();
                        }
                        edEndTimeTwo.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edStartTimeOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 23) {
                            Toast.makeText(context, "please enter correct hour", Toast.LENGTH_SHORT).show();
                        }
                        edStartTimeTwo.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Tapping the start field opens a picker that fills it as "HH:mm".
            edStartTimeOne.setOnClickListener(view -> {
                startTimePicker(edStartTimeOne);

            });
            // Tapping the end field opens a picker that fills it as "HH:mm".
            edEndTimeOne.setOnClickListener(view -> {
                endTimePicker(edEndTimeOne);

            });
            RecyclerView recyclerView = alertDialogAddEvent.findViewById(R.id.rec_days);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            scheduleDaysModels = new ArrayList<>();
            // Ids run 1 for Sunday to 7 for Saturday, the same numbering as Calendar.SUNDAY to
            // Calendar.SATURDAY.
            scheduleDaysModels.add(0, new ScheduleDaysModel(1, "Sunday", false));
            scheduleDaysModels.add(1, new ScheduleDaysModel(2, "Monday", false));
            scheduleDaysModels.add(2, new ScheduleDaysModel(3, "Tuesday", false));
            scheduleDaysModels.add(3, new ScheduleDaysModel(4, "Wednesday", false));
            scheduleDaysModels.add(4, new ScheduleDaysModel(5, "Thursday", false));
            scheduleDaysModels.add(5, new ScheduleDaysModel(6, "Friday", false));
            scheduleDaysModels.add(6, new ScheduleDaysModel(7, "Saturday", false));


            scheduleAdapter = new ScheduleAdapter(context, scheduleDaysModels, this);
            recyclerView.setAdapter(scheduleAdapter);

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: name, start time, end time, days. Only the first
                    // failure is reported.
                    if (edEventName.getText().toString().trim().length() == 0) {
                        edEventName.setError(getResources().getString(R.string.enter_event_name_valid));
                        edEventName.requestFocus();

                    } else if (edStartTimeOne.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.enter_start_time_valid), Toast.LENGTH_SHORT).show();
                    } else if (edEndTimeOne.getText().toString().trim().length() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.enter_end_time_valid), Toast.LENGTH_SHORT).show();
                    } else if (selectedDays.size() == 0) {
                        Toast.makeText(context, "Please select weekday from below", Toast.LENGTH_SHORT).show();

                    } else {
                        if (!TextUtils.isEmpty(edStartTimeOne.getText().toString().trim()) && !TextUtils.isEmpty(edEndTimeOne.getText().toString().trim())) {
                            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                            long startTime = 0;
                            long endTime = 0;
                            try {
                                // The text must be "HH:mm" as written by the time pickers. A bare
                                // hour typed by hand, such as "09", throws ParseException and
                                // leaves that value at 0.
                                startTime = df.parse(edStartTimeOne.getText().toString().trim()).getTime();
                                endTime = df.parse(edEndTimeOne.getText().toString().trim()).getTime();

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Both times are parsed with "HH:mm" only, so they share the same date
                            // and the comparison is on time of day alone. "09:30" to "09:30" and
                            // "22:00" to "06:00" are both rejected, so an event cannot run past
                            // midnight. If both parses fail, both values stay 0, are equal, and
                            // the event is rejected too.
                            if (startTime == endTime || startTime > endTime) {
                                Toast.makeText(context, "Please select end time greater than start time.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (selectedDays.size() > 0) {
                            Gson gson = new GsonBuilder().create();
                            // The selected day ids become a JSON array. Picking Monday and
                            // Wednesday sends [2,4].
                            selectedDaysArray = gson.toJsonTree(selectedDays).getAsJsonArray();

                        }
                        // The request is sent and the dialog is closed only when logged in.
                        // Otherwise Done does nothing and the dialog stays open with no message.
                        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            String signUpResData = CustomDashboardApplication.getString(context, Consts.profile_data);
                            Gson gson1 = new Gson();
                            ProfileData profileDataa = gson1.fromJson(signUpResData, ProfileData.class);
                            // The id of the first stored profile is sent as the profile id.
                            Integer userId = profileDataa.getData().getUserProfiles().get(0).getId();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                            jsonObject.addProperty(Consts.profile_id, userId);
                            jsonObject.add(Consts.days, selectedDaysArray);
                            // The name is sent untrimmed. Trimming is used only for the empty
                            // check above. The times are also sent exactly as they appear in the
                            // fields.
                            jsonObject.addProperty(Consts.event_name, edEventName.getText().toString());
                            jsonObject.addProperty(Consts.start_time, edStartTimeOne.getText().toString());
                            jsonObject.addProperty(Consts.end_time, edEndTimeOne.getText().toString());
                            apiManager.addScheduleEvent(jsonObject);
                            alertDialogAddEvent.dismiss();
                        }
                    }
                }
            });
            alertDialogAddEvent.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The dialog is stretched to full width, and its height follows the content.
            alertDialogAddEvent.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogAddEvent.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void startTimePicker(EditText ed) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // This is a 24-hour picker that opens at the current time and overwrites whatever is in
        // the field.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            String sHour = "" + hourOfDay;
            String sMinute = "" + minute1;
            // Zero padding keeps the "HH:mm" shape the Done check parses, so 9 and 5 become
            // "09:05".
            if (hourOfDay < 10) {
                sHour = "0" + sHour;
            }
            if (minute1 < 10) {
                sMinute = "0" + sMinute;
            }

            ed.setText(sHour + ":" + sMinute);
        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    void endTimePicker(EditText ie) {
        final Calendar c1 = Calendar.getInstance();
        int hour = c1.get(Calendar.HOUR_OF_DAY);
        int minute = c1.get(Calendar.MINUTE);
        // Same behaviour as startTimePicker, writing into the end-time field.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            String sHour = "" + hourOfDay;
            String sMinute = "" + minute1;
            if (hourOfDay < 10) {
                sHour = "0" + sHour;
            }
            if (minute1 < 10) {
                sMinute = "0" + sMinute;
            }
            ie.setText(sHour + ":" + sMinute);

        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

}
