package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.R;
import com.pelbera.screenshare.MediaProjectionService;
import com.pelbera.screenshare.SignallingClient;
import com.pelbera.screenshare.StartStopScreenShare;
import java.io.File;
import java.util.ArrayList;

// Settings screen: settings dialogs, the PIN pad and the screen-share controls.
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner
        , UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener
        , PurchasesUpdatedListener
        , OnResponseListener, ScheduleAdapter.OnScheduleSelectListner,
        ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener,
        CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener,
        DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener,
        DeleteFileFolderListAdapter.OnDeleteFileFolderListener,
        PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    private Context context;
    private ImageView ivBtnOne;
    private AlertDialog d;
    private AppCompatDialog alertDialogAdvanceSettings;
    private int incorrectPinTapCount = 0;
    StringBuilder mainSb;
    private EditText edPassword;
    private LinearLayout llPwd;
    private ImageView ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive, ivBtnSix, ivBtnOk,
            ivBtnSeven, ivBtnEight, ivBtnNine, ivBtnBack, ivBtnZero;

    private BillingClient billingClient;
    private ArrayList<AddedWebShortcutModel> addedWebShortCutsModels;

    private AddedWebShortcutsAdapter addedWebSiteShortcutAdapter;
    String portNumber;

    int isHomeApp;
    public int isllPassword;

    private AppCompatDialog errorDialog;
    ActivityResultLauncher<Intent> mediaProjectionResultLauncher;

    /**
     * Non-cancelable prompt. "Buy Now" closes the advanced-settings dialog, then either starts the
     * purchase or first sets up the billing connection.
     */
    private void showSubscriptionAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage("Your subscription is not active. Please enable subscription to use this feature.")
                .setCancelable(false)
                .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The advanced-settings dialog is closed before billing starts, so it is
                        // not left open over the purchase flow.
                        if (alertDialogAdvanceSettings != null && alertDialogAdvanceSettings.isShowing()) {
                            alertDialogAdvanceSettings.dismiss();
                        }
                        // The billing flow is launched only on a ready client. Otherwise
                        // setUpBillingConnection runs with the website_block string.
                        if (billingClient != null && billingClient.isReady()) {
                            launchBillingFlow();
                        } else {
                            setUpBillingConnection(getString(R.string.website_block));
                        }
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * adminDisable() runs before finish(), so it is called while this activity is still alive.
     */
    private void uninstallDisabler() {
        adminDisable();
        finish();
    }

    /**
     * Builds the overflow popup but does not show it; the caller must show or anchor it. The
     * login/logout label reflects the login state when the popup is built.
     */
    private PopupWindow showPopupMenu() {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View popupMenu = LayoutInflater.from(context).inflate(R.layout.item_setting_options, null);

        TextView tvAboutUs = popupMenu.findViewById(R.id.tv_about_us);
        TextView tvLoginRegister = popupMenu.findViewById(R.id.tv_login_register);

        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            tvLoginRegister.setText(getResources().getString(R.string.log_out));
        } else {
            tvLoginRegister.setText(getResources().getString(R.string.login_register));
        }
        tvAboutUs.setOnClickListener(v -> {
            popupWindow.dismiss();
            showAboutUsDialog();
        });
        tvLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every tap, whether it leads to the login screen or to the logout prompt.
                isHomeApp = 1;
                popupWindow.dismiss();
                // Login state is read again at tap time, not taken from when the label was set.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) != 1) {
                    Intent openLoginSignUpIntent = new Intent(context, LoginOrSignUpActivity.class);
                    openLoginSignUpIntent.putExtra(Consts.is_redirect, true);
                    startActivity(openLoginSignUpIntent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.log_out_msg));
                    builder.setPositiveButton("Yes", (dialog, id) -> {
                        logoutUser();
                        CustomDashboardApplication.setInt(context, Consts.is_logged_in, 0);
                        d.dismiss();
                    });
                    builder.setNegativeButton("No", (dialog, id) -> d.dismiss());
                    d = builder.create();
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button btnNeutral = d.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btnNeutral.setAllCaps(false);
                        }
                    });
                    d.show();
                }
            }
        });

        // Focusable, with the transparent background set above, so a tap outside closes the popup
        // and it receives key events.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupMenu);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        return popupWindow;
    }


    private void signOut() {

    }

    /**
     * Shows the PIN pad and re-binds every key on each call, replacing earlier listeners. Keys 0-9
     * are digits, back sends 10 and OK sends 11 to buildString.
     */
    void showPasswordDialog(int position) {
        try {
            isHomeApp = 1;
            llPwd.setVisibility(View.VISIBLE);
            isllPassword = 1;
            ivBtnOne.setOnClickListener(view1 -> buildString(1));
            ivBtnTwo.setOnClickListener(view1 -> buildString(2));
            ivBtnThree.setOnClickListener(view1 -> buildString(3));
            ivBtnFour.setOnClickListener(view1 -> buildString(4));
            ivBtnFive.setOnClickListener(view1 -> buildString(5));
            ivBtnSix.setOnClickListener(view1 -> buildString(6));
            ivBtnSeven.setOnClickListener(view1 -> buildString(7));
            ivBtnEight.setOnClickListener(view1 -> buildString(8));
            ivBtnNine.setOnClickListener(view1 -> buildString(9));
            ivBtnBack.setOnClickListener(view1 -> buildString(10));
            ivBtnZero.setOnClickListener(view1 -> buildString(0));
            ivBtnOk.setOnClickListener(view1 -> buildString(11));

            // Hide the PIN pad again if nothing was entered within 5 seconds
            new Handler().postDelayed(() -> {
                // The field mirrors the typed digits after every key press. So the pad hides only
                // if no digit is on screen after 5 seconds; any digit keeps it open.
                if (edPassword.getText().toString().trim().length() == 0) {
                    llPwd.setVisibility(View.GONE);
                    isllPassword = 0;
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0-9 append a digit, 10 deletes the last digit, 11 confirms the PIN
    void buildString(int word) {
        switch (word) {
            case 1:
                mainSb.append(1);
                break;
            case 2:
                mainSb.append(2);
                break;
            case 3:
                mainSb.append(3);
                break;
            case 4:
                mainSb.append(4);
                break;
            case 5:
                mainSb.append(5);
                break;
            case 6:
                mainSb.append(6);
                break;
            case 7:
                mainSb.append(7);
                break;
            case 8:
                mainSb.append(8);
                break;
            case 9:
                mainSb.append(9);
                break;
            case 10:
                // Back on an empty entry does nothing. On a single digit it replaces the builder
                // with a new, empty one.
                if (mainSb.length() > 0) {
                    if (mainSb.length() == 1) {
                        mainSb.delete(0, mainSb.length() - 1);
                        mainSb.setLength(0);
                        mainSb = new StringBuilder();
                    } else {
                        mainSb.deleteCharAt(mainSb.length() - 1);
                    }
                }
                break;
            case 0:
                mainSb.append(0);
                break;
            case 11:
                // Pressing OK with nothing typed counts as a wrong attempt.
                if (mainSb.length() > 0) {
                    isllPassword = 0;
                    // The field is filled from the builder so the comparison below reads the typed
                    // digits.
                    edPassword.setText(mainSb.toString());
                    String initialPassword = null;
                    if (edPassword.getText().toString().trim().length() > 0) {
                        try {
                            // The typed PIN is compared, ignoring case, with the value stored
                            // under "encrypted_pwd". If reading it throws, initialPassword stays
                            // null and equalsIgnoreCase(null) is false, so the attempt counts as
                            // wrong.
                            initialPassword = CustomDashboardApplication.getString(context, "encrypted_pwd");
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Both branches run the same check, so login state does not change the
                        // outcome.
                        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            if (edPassword.getText().toString().trim().equalsIgnoreCase(initialPassword)) {
                                edPassword.setText("");
                                llPwd.setVisibility(View.GONE);
                            } else {
                                incorrectPinTapCount++;
                                Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (edPassword.getText().toString().trim().equalsIgnoreCase(initialPassword)) {
                                edPassword.setText("");
                                llPwd.setVisibility(View.GONE);
                            } else {
                                incorrectPinTapCount++;
                                Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The entry is cleared after every confirmed attempt, right or wrong.
                        mainSb = new StringBuilder();
                    } else {
                        incorrectPinTapCount++;
                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    incorrectPinTapCount++;
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Every fourth wrong attempt shows the hint and resets the counter. A correct PIN does not
        // reset it, so earlier misses still count: for example, 3 misses, a success, then 1 miss
        // shows the hint.
        if (incorrectPinTapCount == 4) {
            incorrectPinTapCount = 0;
            Toast.makeText(context, "Please tap on contact icon", Toast.LENGTH_SHORT).show();
        }
        // Runs after every key, so the field always shows the builder. After OK with digits typed,
        // that is an empty field.
        edPassword.setText(mainSb.toString());
    }

    /**
     * Error dialog: OK closes it and opens the support contact; Cancel only closes it.
     */
    private void showApiErrorDialog() {
        try {
            errorDialog = new AppCompatDialog(context);
            errorDialog.setContentView(R.layout.item_api_error_dialog);
            Button btnOk = errorDialog.findViewById(R.id.btn_ok);
            Button btnCancel = errorDialog.findViewById(R.id.btn_cancel);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    CustomDashboardApplication.contactSupport(context);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });

            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().setLayout(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.getWindow().getDecorView().setLeft(20);
            errorDialog.getWindow().getDecorView().setRight(20);

            errorDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showAboutUsDialog() {
        try {
            final AppCompatDialog aboutUsDialog = new AppCompatDialog(context);
            aboutUsDialog.setContentView(R.layout.item_about_us);
            TextView tvMessage = aboutUsDialog.findViewById(R.id.tv_message);
            Button btnOk = aboutUsDialog.findViewById(R.id.btn_ok);
            SpannableString spannableString = new SpannableString("Kids Dashboard is a powerful application with cloud support, to stop E-addiction. To know more, visit: https://www.parental-app.example");
            // Make the link at the end of the message clickable
            int startIndex = 102;
            int endIndex = spannableString.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    aboutUsDialog.dismiss();
                    startActivity(new Intent(CustomDashboardSettings.this,WebViewActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    // The link is drawn white and underlined. Tapping it closes the dialog and
                    // opens WebViewActivity.
                    ds.linkColor = ContextCompat.getColor(context, R.color.white);
                }
            };

            spannableString.setSpan(clickableSpan,startIndex,endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tvMessage != null) {
                tvMessage.setText(spannableString);
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }
            btnOk.setOnClickListener(v -> aboutUsDialog.dismiss());
            aboutUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            aboutUsDialog.getWindow().setLayout(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            aboutUsDialog.getWindow().setGravity(Gravity.CENTER);
            aboutUsDialog.getWindow().getDecorView().setLeft(20);
            aboutUsDialog.getWindow().getDecorView().setRight(20);

            aboutUsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Okay" does nothing beyond the dialog's own dismissal. All three buttons simply close it.
     */
    private void showRateAppFallbackDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Rate us")
                .setMessage("Liked us? Please rate us on play store")
                .setPositiveButton("Okay", (dialog, which) -> {})
                .setNegativeButton("Not now", (dialog, which) -> dialog.dismiss())
                .setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> { })
                .show();
    }

    /**
     * index must be a valid position in addedWebShortCutsModels.
     */
    private void showDeleteWebLinkAlert(final int index) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Web Shortcut")
                .setMessage("Are you sure you want to delete web shortcut ?")
                .setCancelable(false)
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                }).setPositiveButton("Delete", (dialog, id) -> {
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                        // The server delete reads the id before the item is removed from the list;
                        // swapping these two steps would send the wrong id. It runs only when
                        // logged in.
                        deleteWebShortCuts(String.valueOf(addedWebShortCutsModels.get(index).getId()));
                    }
                    addedWebShortCutsModels.remove(index);
                    // The saved file is deleted and rewritten from the remaining list. If
                    // serialization yields null or an empty string, no file is written and the old
                    // shortcuts stay deleted.
                    final String path = context.getFilesDir().getAbsolutePath();
                    final File mFilePurgingSettings = new File(path, "webShortcuts.dat");
                            if (mFilePurgingSettings.exists()) {
                        mFilePurgingSettings.delete();
                    }
                            final String serializedShortcutsList = SerializeObject.objectToString(addedWebShortCutsModels);
                            if (serializedShortcutsList != null
                            && !serializedShortcutsList.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, serializedShortcutsList, "webShortcuts.dat");
                    }
                            // The adapter is refreshed after the list changes so it never shows
                            // the removed row.
                            addedWebSiteShortcutAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Room-id prompt. The field is disabled and pre-filled with the device serial number, which is
     * also set as SignallingClient.roomName before the dialog appears.
     */
    private void showScreenShareDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Enter Room Id");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setPadding(8, 0, 8, 8);
        input.setTextColor(ContextCompat.getColor(context, R.color.black));
        input.setEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("Ok", (dialog, which) -> {
            if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                portNumber = input.getText().toString().trim();
                // These static fields are set before startScreenCapture(), so they are in place
                // when capture starts.
                StartStopScreenShare.context = context;
                StartStopScreenShare.portNumber = portNumber;
                startScreenCapture();
            } else {
                Toast.makeText(context, "Please enter port number to start screen share.", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        input.setText(CustomDashboardApplication.getSerialNumber());
        SignallingClient.getInstance();
        SignallingClient.roomName = CustomDashboardApplication.getSerialNumber();
        builder.show();
    }

    private void showStopScreenShareDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Are You Sure?");
        builder.setMessage("Screen share is running. Your current room id is " + SignallingClient.roomName
                + "\nAre you sure you want to stop screen share?");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            // The stop steps run on a new thread, and the dialog closes without waiting for them.
            // Order: stop the projection service, close the signalling client, then hang up. Any
            // exception is only printed.
            new Thread(() -> {
                try {
                    stopService(new Intent(context, MediaProjectionService.class));
                    if (SignallingClient.getInstance() != null) {
                        SignallingClient.getInstance().close();
                    }
                    StartStopScreenShare.hangup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The capture service is started before the screen-capture consent screen is launched, and the
     * result arrives through mediaProjectionResultLauncher. On API 26+ it must be started as a
     * foreground service, which then has to call startForeground promptly.
     */
    public void startScreenCapture() {
        Intent intent = new Intent(CustomDashboardSettings.this,
                MediaProjectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjectionResultLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
    }
    private void showLoginToolTip() {
    }

    @Override
    public void OnSelectItem(int i) {
    }
}
