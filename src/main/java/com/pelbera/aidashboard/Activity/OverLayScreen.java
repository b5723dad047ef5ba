/*
 * Runs a full-screen lock overlay that stays open until a correct PIN is entered or a local
 * broadcast reports the screen unlocked. The keypad buttons feed onPinKey, which builds the PIN in
 * a StringBuilder, mirrors it into edPassword and, on submit, compares it with a stored value.
 * Depending on pinAction, a match either finishes the activity or opens the timer dialog. The
 * timer dialog saves its choices as CustomDashboardApplication int settings. Its Done button calls
 * doneTimerPopup, which either cancels all WorkManager work or replaces it with one delayed
 * CountdownTimer request. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.pelbera.aidashboard.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.CountdownTimer;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lock overlay activity: back is ignored, most keys are swallowed by onKeyDown, and it closes
 * itself with finish() from onResume, from the receiver or after a correct PIN.
 */
public class OverLayScreen extends BaseActivity
{
    Context context;
    private LinearLayout llExtendTimer, llExit,llPwd;
    private EditText edPassword;
    private ImageView ivBtnOne, ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive, ivBtnSix, ivBtnSeven, ivBtnEight, ivBtnNine;
    private ImageView ivBtnZero, ivBtnOk, ivBtnBack, ivClose,ivContactUs;
    /**
     * Digits typed so far. It is replaced by a new builder after each submit and on backspace of
     * the last digit, and copied into edPassword at the end of every onPinKey call.
     */
    StringBuilder enteredPin = new StringBuilder();
    /**
     * Chooses what a correct PIN does in onPinKey: 0 finishes the activity, and any other value
     * opens the timer dialog instead.
     */
    private int pinAction;
    private AppCompatDialog alertDialogSetTimer;
    /**
     * Holds the countdown request built in doneTimerPopup for the selected daily limit.
     */
    private OneTimeWorkRequest workRequest;
    private TextView txForgotPin;
    /**
     * Counts failed submits. onPinKey resets it to 0 when it reaches 4 and shows the contact icon,
     * and the contact button also resets it.
     */
    private int incorrectPinTapCount =0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_lay_screen);

        isHomeApp = 1;
        context = OverLayScreen.this;
        llExtendTimer = findViewById(R.id.ll_select_timer);
        llExit = findViewById(R.id.ll_exit);
        llPwd = findViewById(R.id.ll_show_pwd);
        edPassword = findViewById(R.id.ed_pwd);
        ivBtnOne = findViewById(R.id.btn1);
        ivBtnTwo = findViewById(R.id.btn2);
        ivBtnThree = findViewById(R.id.btn3);
        ivBtnFour = findViewById(R.id.btn4);
        ivBtnFive = findViewById(R.id.btn5);
        ivBtnSix = findViewById(R.id.btn6);
        ivBtnSeven = findViewById(R.id.btn7);
        ivBtnEight = findViewById(R.id.btn8);
        ivBtnNine = findViewById(R.id.btn9);
        ivBtnBack = findViewById(R.id.btn_clear);
        ivBtnZero = findViewById(R.id.btn0);
        ivBtnOk = findViewById(R.id.btn_ok);
        txForgotPin = findViewById(R.id.tx_forgot_pin);
        ivClose = findViewById(R.id.btn_close);
        ivContactUs = findViewById(R.id.btn_contact_us);
        // Close only hides the PIN panel; the typed digits stay in enteredPin until the next
        // submit or backspace.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPwd.setVisibility(View.GONE);
            }
        });
        ivContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting contact support clears the failure count, so the next 4 failed submits
                // are counted afresh.
                incorrectPinTapCount =0;
                CustomDashboardApplication.contactSupport(context);
            }
        });
        txForgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDashboardApplication.showLoggedInDialog(context);
            }
        });
        // Tapping exit only reveals the PIN keypad panel.
        llExit.setOnClickListener(v ->
        {
            llPwd.setVisibility(View.VISIBLE);
        });



        // Each keypad button maps to a key code for onPinKey: digits pass their own value,
        // backspace passes 10 and OK passes 11.
        ivBtnOne.setOnClickListener(view -> onPinKey(1));
        ivBtnTwo.setOnClickListener(view -> onPinKey(2));
        ivBtnThree.setOnClickListener(view -> onPinKey(3));
        ivBtnFour.setOnClickListener(view -> onPinKey(4));
        ivBtnFive.setOnClickListener(view -> onPinKey(5));
        ivBtnSix.setOnClickListener(view -> onPinKey(6));
        ivBtnSeven.setOnClickListener(view -> onPinKey(7));
        ivBtnEight.setOnClickListener(view -> onPinKey(8));
        ivBtnNine.setOnClickListener(view -> onPinKey(9));
        ivBtnBack.setOnClickListener(view -> onPinKey(10));
        ivBtnZero.setOnClickListener(view -> onPinKey(0));
        ivBtnOk.setOnClickListener(view -> onPinKey(11));

        // One-shot check 5000 ms after creation: if the field is still empty, the PIN panel is
        // hidden again. It does not repeat on later openings of the panel.
        new Handler().postDelayed(() ->
        {
            if (edPassword.getText().toString().trim().length() == 0) {
                llPwd.setVisibility(View.GONE);
                edPassword.setText("");
            }
        }, 5000);
        // Listens for local LOCKED_MODE broadcasts so another component can release the lock; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                new IntentFilter("LOCKED_MODE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // disallow back button
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports HOME and MENU as unhandled by returning false. Every other key returns true, so
        // it is consumed here and super.onKeyDown never runs for it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // disallow home button
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // disallow menu button
            return false;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // If the stored lock flag reads 0 when the activity returns to the front, the overlay
        // closes at once.
        if(CustomDashboardApplication.getInt(context,Consts.is_screen_locked)==0){
            CustomDashboardApplication.setInt(context, Consts.is_screen_locked,0);
            finish();

        }
    }

    /**
     * Receives the LOCKED_MODE broadcast and stores its is_locked extra as the lock flag that
     * onResume checks.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing is_locked extra reads as 0, which counts as unlocked and finishes the
                // activity.
                int isLocked = intent.getIntExtra("is_locked",0);
                CustomDashboardApplication.setInt(context, Consts.is_screen_locked,isLocked);
                if (isLocked == 0) {
                    finish();
                }
            }
        }
    };

    // Keys 0-9 append a digit, 10 removes the last digit, 11 submits the PIN
    void onPinKey(int key) {
        // Every call runs the switch, then the failure-count check, and finally copies enteredPin
        // into edPassword.
        switch (key) {
            case 1:
                enteredPin.append(1);
                break;
            case 2:
                enteredPin.append(2);
                break;
            case 3:
                enteredPin.append(3);
                break;
            case 4:
                enteredPin.append(4);
                break;
            case 5:
                enteredPin.append(5);
                break;
            case 6:
                enteredPin.append(6);
                break;
            case 7:
                enteredPin.append(7);
                break;
            case 8:
                enteredPin.append(8);
                break;
            case 9:
                enteredPin.append(9);
                break;
            case 10: {
                // Backspace on an empty buffer does nothing. With one digit the buffer is replaced
                // by a fresh builder; otherwise only the last character is dropped, e.g. 1234
                // becomes 123.
                if (enteredPin.length() > 0) {
                    if (enteredPin.length() == 1) {
                        enteredPin.delete(0, enteredPin.length() - 1);
                        enteredPin.setLength(0);
                        enteredPin = new StringBuilder();
                    } else {
                        enteredPin.deleteCharAt(enteredPin.length() - 1);
                    }
                }
            }
            break;
            case 0:
                enteredPin.append(0);
                break;
            case 11: {
                // Submitting an empty buffer counts as a failed attempt in the else branch below.
                if (enteredPin.length() > 0)
                {
                    // The comparisons below read the PIN back from edPassword, trimmed, rather
                    // than from the buffer.
                    edPassword.setText(enteredPin.toString());

                    if (edPassword.getText().toString().trim().length() > 0) {
                        // pinAction 0 means a correct PIN closes the overlay; the else branch
                        // below opens the timer dialog instead.
                        if(pinAction==0) {
                            // With is_pwd set to 1 the entry is checked against the saved string;
                            // otherwise it must equal 0000 exactly.
                            if (CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
                                String savedPin = null;
                                try {
                                    // If reading the saved string throws, savedPin stays null and
                                    // equalsIgnoreCase(null) returns false, so the entry is
                                    // treated as incorrect.
                                    savedPin = CustomDashboardApplication.getString(context, "encrypted_pwd");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both is_logged_in branches run the same comparison with the same
                                // outcome.
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    // The match ignores letter case. On success the field is
                                    // cleared and the panel hidden before finish().
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        finish();
                                    } else {
                                        // Each wrong entry raises the counter checked after the
                                        // switch; the fourth one reveals the contact icon.
                                        incorrectPinTapCount =  incorrectPinTapCount+1;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        finish();
                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show(); }
                                }
                            } else {
                                // With no saved-PIN flag, the trimmed entry is compared
                                // case-sensitively with the fixed string 0000.
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        llPwd.setVisibility(View.GONE);
                                        finish();
                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show()
                                        ;
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        llPwd.setVisibility(View.GONE);
                                        finish();
                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show(); }
                                }
                            }
                        }else {
                            // Same checks as the pinAction 0 branch, but a match opens the timer
                            // dialog and the overlay stays open.
                            if (CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
                                String savedPin = null;
                                try {
                                    savedPin = CustomDashboardApplication.getString(context, "encrypted_pwd");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        showSetTimerDialog();

                                    } else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;

                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        showSetTimerDialog();

                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;

                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show(); }
                                }
                            } else {
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        showSetTimerDialog();
                                        llPwd.setVisibility(View.GONE);
                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;

                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        showSetTimerDialog();
                                        llPwd.setVisibility(View.GONE);
                                    }else {
                                        incorrectPinTapCount =  incorrectPinTapCount+1;

                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show(); }
                                }
                            }
                        }
                        // After any non-empty submit, right or wrong, the buffer restarts. The
                        // copy at the end of the method then empties edPassword.
                        enteredPin = new StringBuilder();
                    }
                    else {
                        incorrectPinTapCount =  incorrectPinTapCount+1;
                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    incorrectPinTapCount =  incorrectPinTapCount+1;
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        // Exactly 4 failures shows the contact icon and resets the count; any later key press
        // finds the count below 4 and hides the icon again. Example: three wrong OKs leave the
        // count at 3, and the fourth makes it 4. The icon appears and the count returns to 0, and
        // the next digit tap hides it.
        if(incorrectPinTapCount ==4) {
            incorrectPinTapCount = 0;
            Toast.makeText(context, "Please tap on contact icon", Toast.LENGTH_SHORT).show();
            ivContactUs.setVisibility(View.VISIBLE);
        }else
            ivContactUs.setVisibility(View.GONE);

        // Runs after every key, keeping edPassword equal to the buffer; after a submit this clears
        // the field.
        edPassword.setText(enteredPin.toString());
    }

    /**
     * Builds and shows the timer dialog, restoring the saved timer type and daily-limit choice.
     * Any exception while building it is only printed, and no dialog appears.
     */
    void showSetTimerDialog()
    {
        try {
            alertDialogSetTimer = new AppCompatDialog(context);
            alertDialogSetTimer.setContentView(R.layout.timer_pop_up);

            RadioButton rbNoTimer = alertDialogSetTimer.findViewById(R.id.rb_no_timer);
            RadioButton rbDailyLimit = alertDialogSetTimer.findViewById(R.id.rb_daily_limits);
            RadioButton rbSchedule = alertDialogSetTimer.findViewById(R.id.rb_schedule);
            Spinner spinnerTimer = alertDialogSetTimer.findViewById(R.id.spinner_timer);
            Spinner spinnerSchedule = alertDialogSetTimer.findViewById(R.id.spinner_schedule);
            CardView cvTimer = alertDialogSetTimer.findViewById(R.id.cv_timer);
            CardView cvSchedule = alertDialogSetTimer.findViewById(R.id.cv_schedule);
            ArrayList<DailyTimerModel> timeList = new ArrayList<>();
            // Daily limits come from dailyTimer.dat. A missing or empty file, or content that is
            // not an ArrayList, leaves the list empty.
            String dailyTimerJson = SerializeObject.ReadSettings(context, "dailyTimer.dat");
            if (dailyTimerJson != null && !dailyTimerJson.equalsIgnoreCase("")) {
                Object dailyTimerObject = SerializeObject.stringToObject(dailyTimerJson);
                if (dailyTimerObject instanceof ArrayList) {
                    timeList = (ArrayList) dailyTimerObject;
                }
            }
            // Effectively final copy, so the Done listener can capture the same list that backs
            // the spinner.
            ArrayList<DailyTimerModel> finalTimeList = timeList;
            ArrayList<String> scheduleList = new ArrayList<>();
            // The schedule spinner holds a single Add Event item.
            scheduleList.add("Add Event");

            // ArrayAdapter shows each DailyTimerModel through its toString.
            ArrayAdapter<DailyTimerModel> timerAdapter = new ArrayAdapter<DailyTimerModel>(this,
                    R.layout.view_spinner_item, finalTimeList);
            timerAdapter.setDropDownViewResource(R.layout.spinner_list);

            spinnerTimer.setAdapter(timerAdapter);

            ArrayAdapter<String> scheduleAdapter = new ArrayAdapter<String>(this,
                    R.layout.view_spinner_item, scheduleList);
            scheduleAdapter.setDropDownViewResource(R.layout.spinner_list);

            spinnerSchedule.setAdapter(scheduleAdapter);

            Button doneButton = alertDialogSetTimer.findViewById(R.id.done_btn);

            // Restores the saved type: 0 is no timer, 1 is daily limit and 2 is schedule. Only the
            // chosen card is white with its spinner enabled, and set_timer is rewritten to match
            // (0 for none, 1 otherwise). Any other stored value leaves the radios as laid out and
            // set_timer unchanged.
            if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 0) {
                rbNoTimer.setChecked(true);
                rbDailyLimit.setChecked(false);
                rbSchedule.setChecked(false);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                CustomDashboardApplication.setInt(context, "set_timer",0);
            } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 1) {
                rbNoTimer.setChecked(false);
                rbDailyLimit.setChecked(true);
                rbSchedule.setChecked(false);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                spinnerTimer.setEnabled(true);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                CustomDashboardApplication.setInt(context, "set_timer",1);
                // Reselects the saved daily-limit index, which must lie inside the loaded list.
                spinnerTimer.setSelection(CustomDashboardApplication.getInt(context, "selected_timer"));

            } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 2) {
                rbNoTimer.setChecked(false);
                rbDailyLimit.setChecked(false);
                rbSchedule.setChecked(true);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                spinnerSchedule.setEnabled(true);
                CustomDashboardApplication.setInt(context, "set_timer",1);
            }

            // The three radio listeners keep only one option checked by unchecking the others.
            // Those unchecks fire the other listeners with isChecked false, which do nothing.
            rbNoTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        rbNoTimer.setChecked(true);
                        rbDailyLimit.setChecked(false);
                        rbSchedule.setChecked(false);
                        // Choosing no timer saves type 0 and set_timer 0, so doneTimerPopup will
                        // cancel all work.
                        CustomDashboardApplication.setInt(context, "selected_timer_type",0);
                        CustomDashboardApplication.setInt(context, "set_timer",0);

                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        spinnerTimer.setEnabled(false);
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        spinnerSchedule.setEnabled(false);
                    }

                }
            });
            rbDailyLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        rbNoTimer.setChecked(false);
                        rbSchedule.setChecked(false);
                        spinnerTimer.setEnabled(true);
                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        spinnerSchedule.setEnabled(false);
                        // Daily limit saves type 1 and set_timer 1; the spinner choice then
                        // decides which countdown is scheduled.
                        CustomDashboardApplication.setInt(context, "selected_timer_type",1);
                        CustomDashboardApplication.setInt(context, "set_timer",1);

                    }

                }
            });
            rbSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        rbNoTimer.setChecked(false);
                        rbDailyLimit.setChecked(false);
                        spinnerTimer.setEnabled(false);
                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                        spinnerSchedule.setEnabled(true);
                        // Schedule saves type 2 and set_timer 1; doneTimerPopup schedules nothing
                        // for this type and just closes the dialog.
                        CustomDashboardApplication.setInt(context, "selected_timer_type",2);
                        CustomDashboardApplication.setInt(context, "set_timer",1);

                    }

                }
            });

            spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is never stored, so picking the first entry keeps the earlier
                    // index; doneTimerPopup also treats 0 as no limit. Example: choosing index 2
                    // stores 2, which later selects timeList.get(2).
                    if (position > 0) {
                        CustomDashboardApplication.setInt(context, "selected_timer", position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without overlay permission, the system settings screen for this package
                    // opens with request code 7890 and the dialog stays open. With permission, the
                    // selection is applied.
                    if (Settings.canDrawOverlays(context)) {
                        doneTimerPopup(finalTimeList);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 7890);

                    }
                }
            });
            // Transparent window background, full width, content height, centered.
            alertDialogSetTimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogSetTimer.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogSetTimer.getWindow().setGravity(Gravity.CENTER);
            alertDialogSetTimer.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved timer settings to WorkManager, then dismisses the dialog. set_timer 0 or
     * type 0 cancels all work. Type 1 with a non-zero selected_timer and a non-empty list
     * schedules one CountdownTimer. Type 2 leaves work unchanged.
     */
    private void doneTimerPopup(ArrayList<DailyTimerModel> timeList) {

        if (CustomDashboardApplication.getInt(context, "set_timer") == 0) {
            // cancelAllWork cancels every unfinished WorkManager request of the app, not only
            // countdowns.
            WorkManager.getInstance(context).cancelAllWork();
        } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 0) {
            CustomDashboardApplication.setInt(context, "set_timer", 0);
            WorkManager.getInstance(context).cancelAllWork();

        } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 1) {
            CustomDashboardApplication.setInt(context, "set_timer", 1);

            // selected_timer 0 is the unselected state; in that case no work is scheduled or
            // cancelled.
            if (CustomDashboardApplication.getInt(context, "selected_timer") != 0) {

                if (timeList.size() > 0) {
                    int pos = CustomDashboardApplication.getInt(context, "selected_timer");
                    if (pos != 0) {
                        // pos must be a valid index into timeList, and duration and unit come from
                        // the same entry. Example: an entry of 30 with MINUTES gives a request
                        // that starts 30 minutes later with countdown_time 30.
                        long duration = timeList.get(pos).getDailyTime();
                        TimeUnit durationUnit = timeList.get(pos).getDailyTimeUnit();
                        // Only the number is passed to the worker; the unit goes only into the
                        // initial delay.
                        Data inputData = new Data.Builder()
                                .putLong("countdown_time", duration)
                                .build();

                        workRequest =
                                new OneTimeWorkRequest.Builder(CountdownTimer.class)
                                        .setInputData(inputData)
                                        .setInitialDelay(duration, durationUnit)
                                        .build();

                        // The new daily limit replaces any earlier countdown.
                        WorkManager.getInstance(context).cancelAllWork();
                        WorkManager
                                .getInstance(context)
                                .enqueue(workRequest);

                    } else {
                        WorkManager.getInstance(context).cancelAllWork();
                    }

                }
            }
        }
        // Dismisses the dialog whichever branch ran.
        alertDialogSetTimer.dismiss();
    }


}
