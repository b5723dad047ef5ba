/*
 * Lock screen that the user can leave only by entering a PIN on an on-screen keypad. The back key
 * does nothing and most other keys are consumed. The keypad opens from the exit and extend buttons
 * or from a hidden gesture of counted touches. onPinKey collects digits in enteredPin and, on OK,
 * checks them against the saved PIN or a built-in default. pinAction decides what a correct PIN
 * does: 0 clears is_screen_time_out, cancels all WorkManager work and closes the screen; 1 opens
 * the timer dialog, whose choices are kept in CustomDashboardApplication int keys
 * (selected_timer_type, set_timer, selected_timer) and applied by doneTimerPopup, while schedule
 * events are listed, added and deleted through the server.
 */
package com.pelbera.aidashboard.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleEventListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.CountdownTimer;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Model.DailyTimerModel;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TimeOutScreen extends BaseActivity implements ScheduleEventListAdapter.OnEventSelectListner, ScheduleAdapter.OnScheduleSelectListner, OnResponseListener {
    /**
     * Tells the OK key what a correct PIN does: 0 (set by the exit button and the touch gesture)
     * closes this screen, 1 (set by the extend button) opens the timer dialog instead.
     */
    private int pinAction;
    /**
     * Request code used whenever the overlay-permission settings page is started, from the Done
     * button and from doneTimerPopup; any result comes back under this code.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private LinearLayout llExtendTimer, llExit, llPwd;
    private EditText edPassword;
    Context context;

    private ImageView ivBtnOne, ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive, ivBtnSix, ivBtnSeven, ivBtnEight, ivBtnNine,
            ivBtnBack, ivBtnZero, ivBtnOk, ivClose, ivContactUs;
    private TextView txForgotPin;
    APIManager apiManager;
    /**
     * 1 while the keypad is visible, 0 after it is closed or hidden by a 5 s auto-hide.
     */
    public int isPinPadShown;
    /**
     * Holds only the most recently started timer from initCountDownTimer; timers started by
     * earlier touches are replaced here but still run to their onFinish.
     */
    private CountDownTimer countDownTimer;
    /**
     * pointerCount sums the pointer counts of touch events on relMain until the gesture fires or a
     * timer finishes; isVolumeEnabled mirrors the allow_volume setting and decides in onKeyDown
     * whether volume keys change the volume.
     */
    private int pointerCount, isVolumeEnabled;
    private RelativeLayout relMain;
    private RecyclerView recScheduleEvent;
    /**
     * Event rows for the schedule list. Created in showSetTimerDialog and replaced on each
     * successful getScheduleEventList, so any code that reads it needs the timer dialog to have
     * been opened first.
     */
    private ArrayList<ScheduleEventModel> scheduleEventModels;
    public ScheduleEventListAdapter scheduleEventListAdapter;
    private AppCompatDialog alertDialogSetTimer, alertDialogAddEvent;
    private ScheduleAdapter scheduleAdapter;
    private ArrayList<ScheduleDaysModel> scheduleDaysModels;
    /**
     * Day ids, 1 for Sunday to 7 for Saturday, in the order the user tapped them in the add-event
     * dialog; reset each time that dialog opens.
     */
    private ArrayList<Integer> selectedDays;
    /**
     * JSON array form of selectedDays, sent as the days property of a new event.
     */
    private JsonArray selectedDaysArray = new JsonArray();
    private OneTimeWorkRequest workRequest;
    /**
     * Digits typed on the keypad. Copied into edPassword at the end of every onPinKey call and
     * reset after each non-empty OK, right or wrong.
     */
    StringBuilder enteredPin = new StringBuilder();
    private AlertDialog deleteConfirmDialog;
    /**
     * Counts failed OK presses; the press that brings it to four shows the contact icon and
     * restarts the count at 0.
     */
    private int incorrectPinTapCount = 0;

    /**
     * Binds the lock screen's views, wires the hidden touch gesture, the close, contact, exit and
     * extend buttons and the twelve keypad keys, schedules a 5 s auto-hide of the keypad and
     * registers for SCHEDULE_TIMER broadcasts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_out_screen);
        context = this;
        apiManager = new APIManager(context, this);
        relMain = findViewById(R.id.rel_main);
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
        ivClose = findViewById(R.id.btn_close);
        ivContactUs = findViewById(R.id.btn_contact_us);
        txForgotPin = findViewById(R.id.tx_forgot_pin);
        // cancelAllWork drops every unfinished WorkManager request of the app, not only
        // CountdownTimer ones; a new daily-limit countdown is only enqueued later by
        // doneTimerPopup.
        WorkManager.getInstance(context).cancelAllWork();

        // Counting touch pointers; reaching five reveals the PIN pad
        relMain.setOnTouchListener((view, motionEvent) -> {
            // A fresh 15 s timer starts on every touch event; counting goes on only when the
            // returned status is 0.
            int status = initCountDownTimer();
            if (status == 0) {
                // Every event counts, moves and lifts included, and adds its pointer count: five
                // single-finger events reach 5, while a total of 4 followed by a two-finger event
                // gives 6, passes the exact check below and keeps growing until a timer's onFinish
                // resets it.
                pointerCount += motionEvent.getPointerCount();
                if (pointerCount == 5) {
                    // The gesture always sets the exit action, so a correct PIN typed after it
                    // closes the screen.
                    pinAction = 0;
                    isHomeApp = 1;
                    llPwd.setVisibility(View.VISIBLE);
                    isPinPadShown = 1;
                    // After 5 s the keypad is hidden again if edPassword is still empty; because
                    // onPinKey copies enteredPin into edPassword on every key, typing any digit
                    // keeps it open.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (edPassword.getText().toString().trim().length() == 0) {
                            llPwd.setVisibility(View.GONE);
                            isPinPadShown = 0;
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
                    }, 5000);
                    // Once the keypad opens the count restarts and the newest timer is cancelled;
                    // timers started by earlier touches keep running and still reset the count
                    // when they finish.
                    pointerCount = 0;
                    countDownTimer.cancel();
                    Log.e("Touch10Count", String.valueOf(pointerCount));
                }
                Log.e("TouchCount", String.valueOf(pointerCount));
            }
            // Returning false leaves the event unconsumed, so relMain's own touch handling still
            // runs.
            return false;
        });

        txForgotPin.setOnClickListener(v -> CustomDashboardApplication.showLoggedInDialog(context));
        // Closing empties the visible field but removes only the last digit from enteredPin: with
        // 123 typed, closing leaves 12 in the buffer, and the next key press shows it again in
        // edPassword.
        ivClose.setOnClickListener(v -> {
            llPwd.setVisibility(View.GONE);
            edPassword.setText("");
            isPinPadShown = 0;
            if (enteredPin.length() > 0) {
                // Delete last character using deleteCharAt()
                if (enteredPin.length() == 1) {
                    enteredPin.delete(0, enteredPin.length() - 1);
                    enteredPin.setLength(0);
                    enteredPin = new StringBuilder();
                } else {
                    enteredPin.deleteCharAt(enteredPin.length() - 1);
                }
            }
        });

        // Restarts the failure count, so the next four wrong PINs are needed before the icon
        // appears again.
        ivContactUs.setOnClickListener(v -> {
            incorrectPinTapCount = 0;
            CustomDashboardApplication.contactSupport(context);
        });

        // Exit and extend both just show the keypad; they differ only in pinAction, which onPinKey
        // reads when OK is pressed.
        llExit.setOnClickListener(v -> {
            pinAction = 0;
            llPwd.setVisibility(View.VISIBLE);
        });

        llExtendTimer.setOnClickListener(v -> {
            pinAction = 1;
            llPwd.setVisibility(View.VISIBLE);
        });

        // Key codes for onPinKey: 0 to 9 append that digit, 10 deletes the last digit, 11 submits
        // the buffer.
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

        // Startup auto-hide: 5 s after creation the keypad is set to GONE unless a digit has
        // already been entered.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (edPassword.getText().toString().trim().length() == 0) {
                llPwd.setVisibility(View.GONE);
                edPassword.setText("");
            }
        }, 5000);

        // Only SCHEDULE_TIMER broadcasts sent through LocalBroadcastManager inside this app reach
        // broadcastReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("SCHEDULE_TIMER"));
    }

    /**
     * Starts a 15 s timer that ticks once a second and returns a status kept in a one-element
     * array, which lets the anonymous callbacks write to it; the value returned is whatever
     * status[0] holds when start() returns. Because every touch starts its own timer, the earliest
     * one to finish resets pointerCount 15 s after the first counted touch, even if touches
     * continued after it.
     */
    public int initCountDownTimer() {
        int[] status = new int[1];
        countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                status[0] = 0;
                Log.e("Counter", "Time Running");
            }

            @Override
            public void onFinish() {
                pointerCount = 0;
                status[0] = 1;
                Log.e("Counter", "Time Finished");
            }
        }.start();

        return status[0];
    }

    /**
     * Shows the keypad directly, leaving pinAction as it is, rebinds the same key handlers that
     * onCreate set, and hides the keypad again after 5 s if nothing has been entered.
     */
    void showPasswordDialog(int status) {
        try {
            isHomeApp = 1;
            llPwd.setVisibility(View.VISIBLE);
            isPinPadShown = 1;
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
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (edPassword.getText().toString().trim().length() == 0) {
                    llPwd.setVisibility(View.GONE);
                    isPinPadShown = 0;
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one keypad press: codes 0 to 9 append a digit, 10 removes the last one and 11 checks
     * the buffer against the stored or default PIN. After any code, the contact icon is shown only
     * if this press brought the failure count to four, and edPassword is overwritten with the
     * buffer, so the field always shows exactly what enteredPin holds.
     */
    void onPinKey(int value) {
        switch (value) {
            case 0:
                enteredPin.append(0);
                break;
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
            case 10:
                // Example: 47 becomes 4, and 4 becomes a new empty builder; on an empty buffer the
                // key does nothing.
                if (enteredPin.length() > 0) {
                    // Delete last character using deleteCharAt()
                    if (enteredPin.length() == 1) {
                        enteredPin.delete(0, enteredPin.length() - 1);
                        enteredPin.setLength(0);
                        enteredPin = new StringBuilder();
                    } else {
                        enteredPin.deleteCharAt(enteredPin.length() - 1);
                    }
                }
                break;
            case 11:
                // Stays null if reading the stored PIN throws; equalsIgnoreCase(null) returns
                // false, so the entry is then rejected as incorrect.
                String savedPin = null;
                if (enteredPin.length() > 0) {
                    // Copied into the field first because every comparison below reads the trimmed
                    // field text, not enteredPin itself.
                    edPassword.setText(enteredPin.toString());
                    if (edPassword.getText().toString().trim().length() > 0) {
                        if (pinAction == 0) {
                            // With is_pwd set to 1 the entry is matched case-insensitively against
                            // the string stored under encrypted_pwd; otherwise it must exactly
                            // equal the built-in default PIN.
                            if(CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
                                try {
                                    savedPin =  CustomDashboardApplication.getString(context, "encrypted_pwd");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both branches of this is_logged_in check perform the same steps;
                                // the same holds for the three similar checks below.
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        // Clearing is_screen_time_out and cancelling all work
                                        // before finish() means that leaving the lock also drops
                                        // any countdown still queued.
                                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                                        WorkManager.getInstance(context).cancelAllWork();
                                        finish();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                                        WorkManager.getInstance(context).cancelAllWork();
                                        finish();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if(CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        llPwd.setVisibility(View.GONE);
                                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                                        WorkManager.getInstance(context).cancelAllWork();
                                        finish();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        llPwd.setVisibility(View.GONE);
                                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                                        WorkManager.getInstance(context).cancelAllWork();
                                        finish();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // pinAction 1: a correct PIN hides the keypad and opens the timer
                            // dialog instead of closing the screen.
                            if(CustomDashboardApplication.getInt(context, "is_pwd") == 1) {
                                try {
                                    savedPin =  CustomDashboardApplication.getString(context, "encrypted_pwd");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        showSetTimerDialog();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                        edPassword.setText("");
                                        llPwd.setVisibility(View.GONE);
                                        showSetTimerDialog();
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if(CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        showSetTimerDialog();
                                        llPwd.setVisibility(View.GONE);
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (edPassword.getText().toString().trim().equals("0000")) {
                                        showSetTimerDialog();
                                        llPwd.setVisibility(View.GONE);
                                    } else {
                                        incorrectPinTapCount++;
                                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        // Reached for any non-empty entry, right or wrong, so a failed attempt
                        // starts the next one from an empty buffer.
                        enteredPin = new StringBuilder();
                    } else {
                        // Pressing OK with nothing typed also counts as a failure.
                        incorrectPinTapCount++;
                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    incorrectPinTapCount++;
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Only the press that brings the count to exactly 4 shows the icon. The count then
        // restarts at 0, so any later key press, digits included, hides the icon again.
        if (incorrectPinTapCount == 4) {
            incorrectPinTapCount = 0;
            Toast.makeText(context, "Please tap on contact icon", Toast.LENGTH_SHORT).show();
            ivContactUs.setVisibility(View.VISIBLE);
        } else {
            ivContactUs.setVisibility(View.GONE);
        }

        // Runs after every code, so after a correct exit or a wrong OK the field is emptied
        // together with the reset buffer.
        edPassword.setText(enteredPin.toString());
    }

    /**
     * Rereads allow_volume each time the screen comes to the front, so a change made elsewhere
     * applies to the volume keys here; onPause does the same refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
            isVolumeEnabled = 1;
        } else {
            isVolumeEnabled = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
            isVolumeEnabled = 1;
        } else {
            isVolumeEnabled = 0;
        }
    }

    /**
     * Builds and shows the timer dialog. It loads the saved daily-timer choices, sets the radio
     * buttons, cards and spinners to match the stored selected_timer_type, and wires listeners
     * that save the choice at once; Done applies it through doneTimerPopup. It also creates
     * recScheduleEvent, scheduleEventModels and scheduleEventListAdapter, which
     * getScheduleEventList, deleteScheduleEvent and onSuccess use later.
     */
    void showSetTimerDialog() {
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
            TextView txAddEvent = alertDialogSetTimer.findViewById(R.id.tx_add_event);
            String dailyTimerJson;
            ArrayList<DailyTimerModel> timeList = new ArrayList<>();
            // If dailyTimer.dat is absent or empty, or does not hold an ArrayList, the timer
            // spinner stays empty and doneTimerPopup enqueues no countdown.
            dailyTimerJson = SerializeObject.ReadSettings(context, "dailyTimer.dat");
            if(dailyTimerJson != null && !dailyTimerJson.equalsIgnoreCase("")) {
                Object dailyTimerObject = SerializeObject.stringToObject(dailyTimerJson);
                if (dailyTimerObject instanceof ArrayList<?>) {
                    timeList = (ArrayList<DailyTimerModel>) dailyTimerObject;
                }
            }
            ArrayList<DailyTimerModel> finalTimeList = timeList;
            // The schedule spinner holds a single fixed entry; the actual events are shown in
            // recScheduleEvent.
            ArrayList<String> scheduleDummyList = new ArrayList<>();
            scheduleDummyList.add("Add Event");
            ArrayAdapter<DailyTimerModel> timerSpinnerAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, finalTimeList);
            timerSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list);
            spinnerTimer.setAdapter(timerSpinnerAdapter);
            ArrayAdapter<String> scheduleSpinnerAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, scheduleDummyList);
            scheduleSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list);
            spinnerSchedule.setAdapter(scheduleSpinnerAdapter);

            recScheduleEvent = alertDialogSetTimer.findViewById(R.id.rec_schedule_list);
            recScheduleEvent.setHasFixedSize(true);
            scheduleEventModels = new ArrayList<>();
            recScheduleEvent.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
            scheduleEventListAdapter = new ScheduleEventListAdapter(context, scheduleEventModels, this);
            recScheduleEvent.setAdapter(scheduleEventListAdapter);

            Button doneBtn = alertDialogSetTimer.findViewById(R.id.done_btn);
            // selected_timer_type is 0 for no timer, 1 for a daily limit and 2 for a schedule.
            // Opening with type 0 also writes set_timer and is_screen_time_out as 0 before the
            // user touches anything.
            if(CustomDashboardApplication.getInt(context, "selected_timer_type") == 0) {
                rbNoTimer.setChecked(true);
                rbDailyLimit.setChecked(false);
                rbSchedule.setChecked(false);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                txAddEvent.setEnabled(false);
                CustomDashboardApplication.setInt(context, "set_timer", 0);
                CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
            } else if(CustomDashboardApplication.getInt(context, "selected_timer_type") == 1) {
                rbNoTimer.setChecked(false);
                rbDailyLimit.setChecked(true);
                rbSchedule.setChecked(false);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                spinnerTimer.setEnabled(true);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerSchedule.setEnabled(false);
                txAddEvent.setEnabled(false);
                CustomDashboardApplication.setInt(context, "set_timer", 1);
                // Restores the saved spinner index, which must be a valid position in the loaded
                // list.
                spinnerTimer.setSelection(CustomDashboardApplication.getInt(context, "selected_timer"));
            } else if(CustomDashboardApplication.getInt(context, "selected_timer_type") == 2) {
                rbNoTimer.setChecked(false);
                rbDailyLimit.setChecked(false);
                rbSchedule.setChecked(true);
                cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                spinnerTimer.setEnabled(false);
                cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                txAddEvent.setEnabled(true);
                CustomDashboardApplication.setInt(context, "set_timer", 1);
                // Type 2 fetches the server's event list straight away so this dialog shows it.
                getScheduleEventList();
            }

            // Each radio listener unchecks the other two itself and saves selected_timer_type and
            // set_timer immediately, so the choice is stored even if Done is never pressed.
            rbNoTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        rbNoTimer.setChecked(true);
                        rbDailyLimit.setChecked(false);
                        rbSchedule.setChecked(false);
                        CustomDashboardApplication.setInt(context, "selected_timer_type", 0);
                        CustomDashboardApplication.setInt(context, "set_timer", 0);
                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        spinnerTimer.setEnabled(false);
                        txAddEvent.setEnabled(false);
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        spinnerSchedule.setEnabled(false);
                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                    }
                }
            });

            rbDailyLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        rbNoTimer.setChecked(false);
                        rbDailyLimit.setChecked(true);
                        rbSchedule.setChecked(false);
                        spinnerTimer.setEnabled(true);
                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.white));
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        txAddEvent.setEnabled(false);
                        CustomDashboardApplication.setInt(context, "selected_timer_type", 1);
                        CustomDashboardApplication.setInt(context, "set_timer", 1);
                        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
                    }
                }
            });

            rbSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        rbNoTimer.setChecked(false);
                        rbDailyLimit.setChecked(false);
                        rbSchedule.setChecked(true);
                        spinnerTimer.setEnabled(false);
                        cvTimer.setCardBackgroundColor(getResources().getColor(R.color.grey_bg));
                        cvSchedule.setCardBackgroundColor(getResources().getColor(R.color.white));
                        txAddEvent.setEnabled(true);
                        CustomDashboardApplication.setInt(context, "selected_timer_type", 2);
                        CustomDashboardApplication.setInt(context, "set_timer", 1);
                        getScheduleEventList();
                    }
                }
            });

            // Only positions above 0 are saved, so picking the first item keeps the previous
            // selected_timer; picking the third item stores 2. doneTimerPopup treats a stored 0 as
            // no daily countdown.
            spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position > 0) {
                        CustomDashboardApplication.setInt(context, "selected_timer", position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Done needs the draw-over-other-apps permission; without it the system settings page
            // for this package opens and the dialog stays up.
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Settings.canDrawOverlays(context)) {
                        doneTimerPopup(finalTimeList);
                    } else {
                        //request for the permission
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                    }
                }
            });

            txAddEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddEventDialog();
                }
            });
            // Transparent window background with a full-width, content-height layout centred on
            // screen, all set before show().
            alertDialogSetTimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogSetTimer.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            alertDialogSetTimer.getWindow().setGravity(Gravity.CENTER);
            alertDialogSetTimer.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored timer settings and leaves the lock. When logged in it asks apiManager to
     * push the schedule; it then cancels or enqueues work according to set_timer and
     * selected_timer_type, clears is_screen_time_out, dismisses the dialog and finishes.
     * finalTimeList is the list shown in the timer spinner, so selected_timer is used directly as
     * an index into it.
     */
    private void doneTimerPopup(ArrayList<DailyTimerModel> finalTimeList) {
        if(CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
           // When logged in but the permission is missing, the settings page is started, and the
           // code below still runs and finishes this activity.
           if (Settings.canDrawOverlays(context)) {
                apiManager.updateProfileSchedule();
            } else {
               //request for the permission
               Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
               startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
           }
        }

        if (CustomDashboardApplication.getInt(context, "set_timer") == 0) {
            WorkManager.getInstance(context).cancelAllWork();
        } else {
            // Schedule mode (type 2) matches none of these branches, so here it neither enqueues
            // nor cancels work.
            if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 0) {
                CustomDashboardApplication.setInt(context, "set_timer", 0);
                WorkManager.getInstance(context).cancelAllWork();
            } else if (CustomDashboardApplication.getInt(context, "selected_timer_type") == 1) {
                CustomDashboardApplication.setInt(context, "set_timer", 1);
                // Nothing is enqueued when no item above the first was chosen or when the list is
                // empty.
                if (CustomDashboardApplication.getInt(context, "selected_timer") == 0 || finalTimeList.size() <= 0) {
                } else {
                    int selectedTimer = CustomDashboardApplication.getInt(context, "selected_timer");
                    if (selectedTimer != 0) {
                        // Example: if item 2 holds 30 with TimeUnit.MINUTES, the CountdownTimer
                        // worker starts after a 30-minute delay and receives 30 as countdown_time.
                        long time = finalTimeList.get(selectedTimer).getDailyTime();
                        TimeUnit unit = finalTimeList.get(selectedTimer).getDailyTimeUnit();
                        Data inputData = new Data.Builder()
                                .putLong("countdown_time", time).build();

                        workRequest = new OneTimeWorkRequest.Builder(CountdownTimer.class)
                                .setInputData(inputData)
                                .setInitialDelay(time, unit).build();
                        // Each call enqueues a new one-time request; work queued earlier was
                        // already cancelled in onCreate.
                        WorkManager.getInstance(context).enqueue(workRequest);
                    } else {
                        WorkManager.getInstance(context).cancelAllWork();
                    }
                }
            }
        }

        CustomDashboardApplication.setInt(context, Consts.is_screen_time_out, 0);
        alertDialogSetTimer.dismiss();
        finish();
    }

    /**
     * Only the default handling runs, so getIntent() keeps returning the intent the activity was
     * first started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Loads, only when online, the schedule events for the first profile in the stored profile
     * data. On success it rebuilds the list and adapter and caches the list in schedule.dat. Needs
     * showSetTimerDialog to have created recScheduleEvent first.
     */
    private void getScheduleEventList() {
        try {
            if (NetConnectivity.isOnline(context)) {
                final Retrofit retrofit = RetrofitExtra.getInstance();
                final RetrofitService service = retrofit.create(RetrofitService.class);

                String jsonString = CustomDashboardApplication.getString(context, Consts.profile_data);
                ProfileData profileData = new Gson().fromJson(jsonString, ProfileData.class);
                // Always the first user profile; a missing or empty profile list throws, and the
                // outer catch only prints the exception.
                Integer profileId = profileData.getData().getUserProfiles().get(0).getId();

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                jsonObject.addProperty(Consts.profile_id, profileId);
                Call<JsonObject> eventListCall = service.getScheduleEventList(jsonObject);
                Log.e("url", eventListCall.request().toString());
                // Retrofit delivers this callback on the Android main thread, which lets it
                // replace the RecyclerView adapter directly.
                eventListCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            JSONObject object;
                            try {
                                object = new JSONObject(resp);
                                // Only status 1 updates anything; other status values leave the
                                // list unchanged.
                                if (object.getInt(Consts.status) == 1) {
                                    try {
                                        scheduleEventModels = new ArrayList<>();
                                        JSONArray jsonArray = object.getJSONArray(Consts.data);
                                        // With an empty data array the field holds a new empty
                                        // list, but the adapter and schedule.dat keep their
                                        // previous contents.
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject eventObject = jsonArray.getJSONObject(i);
                                                ScheduleEventModel scheduleEventModel = new ScheduleEventModel();
                                                scheduleEventModel.setId(eventObject.getInt("id"));
                                                scheduleEventModel.setProfileId(eventObject.getString(Consts.profile_id));
                                                scheduleEventModel.setEventName(eventObject.getString(Consts.event_name));
                                                scheduleEventModel.setDays(eventObject.getInt(Consts.days));
                                                scheduleEventModel.setStartTime(eventObject.getString(Consts.start_time));
                                                scheduleEventModel.setEndTime(eventObject.getString(Consts.end_time));
                                                scheduleEventModel.setGroupId(eventObject.getString(Consts.group_id));
                                                scheduleEventModel.setDay(eventObject.getString(Consts.day));
                                                scheduleEventModels.add(scheduleEventModel);
                                            }
                                            // A new adapter is built over the new list rather than
                                            // notifying the old one.
                                            scheduleEventListAdapter = new ScheduleEventListAdapter(context, scheduleEventModels, TimeOutScreen.this);
                                            recScheduleEvent.setAdapter(scheduleEventListAdapter);
                                            String scheduleList = SerializeObject.objectToString(scheduleEventModels);

                                            // The list is cached only when serialization yields a
                                            // non-empty string.
                                            if (scheduleList != null && !scheduleList.equalsIgnoreCase("")) {
                                                SerializeObject.WriteSettings(context, scheduleList, "schedule.dat");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 replies are only logged with their status code and error
                            // body.
                            try {
                                String json = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", json);
                                JsonObject errorObject = null;
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    errorObject = adapter.fromJson(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so the back key neither closes nor leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returning true consumes a key. Home and menu return false and get default handling. When
     * isVolumeEnabled is 1, volume keys change the music stream and show the system volume UI;
     * otherwise they also return false. Every other key is consumed and ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isVolumeEnabled == 1) {
                try {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isVolumeEnabled == 1) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Called by the event list adapter. Tag 1 asks for confirmation and then deletes through
     * deleteScheduleEvent, passing the received id as the group id; any other tag is ignored.
     */
    @Override
    public void OnSelectEvent(int position, String id, int tag) {
        if(tag == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.delete_schedule_event));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteScheduleEvent(id, position);
                    deleteConfirmDialog.dismiss();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteConfirmDialog.dismiss();
                }
            });
            deleteConfirmDialog = builder.create();

            // The dialog's buttons exist only once it is shown, so the positive button's caps
            // style is changed in the show listener.
            deleteConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    deleteConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                }
            });
            deleteConfirmDialog.show();
        }
    }

    /**
     * Shows the form for a new schedule event: a name, start and end hour and minute fields, and a
     * row of seven weekday toggles that fill selectedDays through OnSelectDay. Done validates the
     * form and, only when logged in, sends the event through apiManager.addScheduleEvent and
     * closes the dialog; when not logged in, Done sends nothing and the dialog stays open.
     */
    void showAddEventDialog() {
        try {
            alertDialogAddEvent = new AppCompatDialog(context);
            alertDialogAddEvent.setContentView(R.layout.schedule_add_event_pop_up);

            EditText edEventName = alertDialogAddEvent.findViewById(R.id.ed_event_name);
            EditText edStartTimeOne = alertDialogAddEvent.findViewById(R.id.ed_start_time_one);
            EditText edStartTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_start_time_two);
            EditText edEndTimeOne = alertDialogAddEvent.findViewById(R.id.ed_end_time_one);
            EditText edEndTimeTwo = alertDialogAddEvent.findViewById(R.id.ed_end_time_two);
            Button doneBtn = alertDialogAddEvent.findViewById(R.id.done_btn);

            selectedDays = new ArrayList<>();
            edEndTimeOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once two hour digits are typed, focus moves to the minutes field; values
                    // above 23 only raise a toast and are not blocked when Done is pressed.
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

            RecyclerView recDays = alertDialogAddEvent.findViewById(R.id.rec_days);
            recDays.setHasFixedSize(true);
            recDays.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
            scheduleDaysModels = new ArrayList<>();
            // Day ids 1 to 7 run Sunday to Saturday; these ids, not list positions, go into
            // selectedDays and the request.
            scheduleDaysModels.add(0, new ScheduleDaysModel(1, "Sunday", false));
            scheduleDaysModels.add(1, new ScheduleDaysModel(2, "Monday", false));
            scheduleDaysModels.add(2, new ScheduleDaysModel(3, "Tuesday", false));
            scheduleDaysModels.add(3, new ScheduleDaysModel(4, "Wednesday", false));
            scheduleDaysModels.add(4, new ScheduleDaysModel(5, "Thursday", false));
            scheduleDaysModels.add(5, new ScheduleDaysModel(6, "Friday", false));
            scheduleDaysModels.add(6, new ScheduleDaysModel(7, "Saturday", false));
            scheduleAdapter = new ScheduleAdapter(context, scheduleDaysModels, this);
            recDays.setAdapter(scheduleAdapter);

            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order and stop at the first one that fails; the minute fields
                    // are optional.
                    if (edEventName.getText().toString().trim().length() == 0) {
                        edEventName.setError(getResources().getString(R.string.enter_event_name_valid));
                        edEventName.requestFocus();
                    } else if (edStartTimeOne.getText().toString().trim().length() == 0) {
                        edStartTimeOne.setError(getResources().getString(R.string.enter_start_time_valid));
                        edStartTimeOne.requestFocus();
                    } else if (edEndTimeOne.getText().toString().trim().length() == 0) {
                        edStartTimeOne.setError(getResources().getString(R.string.enter_end_time_valid));
                        edStartTimeOne.requestFocus();
                    } else if (selectedDays.size() == 0) {
                        Toast.makeText(context, "Please select weekday from below", Toast.LENGTH_SHORT).show();
                    } else {
                        if(selectedDays.size() > 0) {
                            Gson gson = new GsonBuilder().create();
                            selectedDaysArray = gson.toJsonTree( selectedDays ).getAsJsonArray();
                        }
                        if(CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            String jsonString = CustomDashboardApplication.getString(context, Consts.profile_data);
                            ProfileData profileData = new Gson().fromJson(jsonString, ProfileData.class);
                            Integer profileId = profileData.getData().getUserProfiles().get(0).getId();

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                            jsonObject.addProperty(Consts.profile_id, profileId);
                            jsonObject.add(Consts.days, selectedDaysArray);
                            jsonObject.addProperty(Consts.event_name, edEventName.getText().toString());
                            // Hours and minutes as "HH:mm"; minutes left blank are 00.
                            String startMinutes = edStartTimeTwo.getText().toString().trim().isEmpty() ? "00" : edStartTimeTwo.getText().toString();
                            String endMinutes = edEndTimeTwo.getText().toString().trim().isEmpty() ? "00" : edEndTimeTwo.getText().toString();
                            // Example: start hour 9 with blank minutes is sent as 9:00; the hour
                            // is sent as typed, without padding.
                            jsonObject.addProperty(Consts.start_time, edStartTimeOne.getText().toString() + ":" + startMinutes);
                            jsonObject.addProperty(Consts.end_time, edEndTimeOne.getText().toString() + ":" + endMinutes);
                            apiManager.addScheduleEvent(jsonObject);
                            // The dialog closes as soon as the request is handed to apiManager,
                            // before any response arrives.
                            alertDialogAddEvent.dismiss();
                        }
                    }
                }
            });
            alertDialogAddEvent.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialogAddEvent.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            alertDialogAddEvent.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server, only when online, to delete the event or events under groupId. On status 1
     * it redraws the tapped row and then reloads the whole list from the server.
     */
    private void deleteScheduleEvent(String groupId, int position) {
        try {
            if (NetConnectivity.isOnline(context)) {
                final Retrofit retrofit = RetrofitExtra.getInstance();
                final RetrofitService service = retrofit.create(RetrofitService.class);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                jsonObject.addProperty(Consts.group_id, groupId);
                Call<JsonObject> deleteCall = service.deleteScheduleEvent(jsonObject);
                Log.e("url", deleteCall.request().toString());
                deleteCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            JSONObject object;
                            try {
                                object = new JSONObject(resp);
                                if (object.getInt(Consts.status) == 1) {
                                    try {
                                        if (scheduleEventModels.size() > 0) {
                                            // notifyItemChanged only redraws the row at position;
                                            // the reload that follows replaces the adapter with
                                            // the server's current list.
                                            scheduleEventListAdapter.notifyItemChanged(position);
                                        }
                                        getScheduleEventList();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String json = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", json);
                                JsonObject errorObject = null;
                                TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    errorObject = adapter.fromJson(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the day models and selectedDays in step with a tap: the model's selected flag is set
     * and the row redrawn, then the day's id is appended or looked up and removed. Order follows
     * the taps, so choosing Friday then Monday gives [6, 2].
     */
    @Override
    public void OnSelectDay(int position, boolean isSelected) {
        scheduleDaysModels.get(position).setSelected(isSelected);
        scheduleAdapter.notifyDataSetChanged();
        if (!isSelected) {
            for (int i = 0; i < scheduleDaysModels.size(); i++) {
                // The Integer element is unboxed and compared with the int id by value.
                if (selectedDays.get(i) == scheduleDaysModels.get(position).getId()) {
                    selectedDays.remove(i);
                    break;
                }
            }
        } else {
            selectedDays.add(scheduleDaysModels.get(position).getId());
        }
    }

    /**
     * On a SCHEDULE_TIMER broadcast whose scheduleStatus extra is 1, opens the settings screen in
     * parent mode and the main screen otherwise. NEW_TASK together with CLEAR_TASK replaces the
     * whole task, including this screen. A missing extra reads as 0 and does nothing.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int scheduleStatus = intent.getIntExtra(Consts.scheduleStatus, 0);
                if (scheduleStatus == 1) {
                    Intent screenIntent;
                    if (SessionManager.getInstance(TimeOutScreen.this).getIsParentMode()) {
                        Log.e("TimeOutScreen", "onClick: @321");
                        screenIntent = new Intent(TimeOutScreen.this, CustomDashboardSettings.class);
                    } else {
                        screenIntent = new Intent(TimeOutScreen.this, MainActivity.class);
                    }
                    screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(screenIntent);
                }
            }
        }
    };

    /**
     * Response callback for apiManager, which was created with this activity as its listener. A
     * 200 reply whose body parses as JSON empties the event list and reloads it from the server,
     * whatever status the body holds; other codes are only logged. It uses scheduleEventModels and
     * scheduleEventListAdapter, so showSetTimerDialog must have run first.
     */
    @Override
    public void onSuccess(Response<JsonObject> response) {
        if (response != null) {
            if (response.code() == 200) {
                String resp = response.body().toString();
                Log.e("resp", response.body().toString());
                JSONObject object;
                try {
                    object = new JSONObject(resp);
                    if (scheduleEventModels.size() > 0) {
                        scheduleEventModels.clear();
                        scheduleEventModels = new ArrayList<>();
                    }
                    scheduleEventListAdapter.notifyDataSetChanged();
                    getScheduleEventList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String json = response.errorBody().string();
                    Log.d("tag", "onResponse - Status : " + response.code());
                    Log.e("regErr->", json);
                    JsonObject errorObject = null;
                    TypeAdapter<JsonObject> adapter = new Gson().getAdapter(JsonObject.class);
                    if (response.errorBody() != null) {
                        errorObject = adapter.fromJson(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures reported by apiManager are only printed.
     */
    @Override
    public void onFailed(Throwable t) {
        t.printStackTrace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
}
