/*
 * Shows a full-screen PIN keypad for a blocked app whose package name arrives as an intent extra.
 * onCreate loads the blocked-app list from blockedApps.dat and wires twelve keypad images to
 * onPinKey. onPinKey builds the PIN in enteredPin and mirrors it into edPassword. A correct PIN
 * calls onCorrectPin, which moves the matching entry from blockedApps.dat into tempBlockApps.dat
 * and closes the screen. The close button relaunches this app instead, and Back and every key
 * except Home and Menu are consumed.
 */
package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.util.ArrayList;

public class BlockedApps extends BaseActivity {

    /**
     * Package of the blocked app, taken from the Consts.package_name extra and null if that extra
     * is absent. It is saved as lastPackageName on create, on close and on a correct PIN, and it
     * picks the list entry to unblock.
     */
    private String packageName;
    Context context;
    private EditText edPassword;
    private Button btnClose;
    private ImageView ivBtnOne, ivBtnTwo, ivBtnThree, ivBtnFour, ivBtnFive, ivBtnSix, ivBtnSeven, ivBtnEight, ivBtnNine, ivBtnBack, ivBtnZero,ivBtnOk, ivContactUs;
    /**
     * Stays an empty list when blockedApps.dat is missing, empty or does not hold an ArrayList. In
     * that case a correct PIN only finishes the screen.
     */
    private ArrayList<AppModel> blockAppModels;

    private int workReqId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_apps);
        context = BlockedApps.this;

        if (getIntent() != null){
            packageName = getIntent().getStringExtra(Consts.package_name);
            // Saving the package here keeps lastPackageName current even if no PIN is ever
            // entered.
            CustomDashboardApplication.setString(context, Consts.lastPackageName, packageName);
        }

        blockAppModels = new ArrayList<>();

        String settingPath = context.getFilesDir().getAbsolutePath();
        File blockedAppsFile = new File(settingPath, "blockedApps.dat");
        if (blockedAppsFile.exists()) {
            String json = SerializeObject.ReadSettings(context, "blockedApps.dat");
            if (json != null && !json.equalsIgnoreCase("")) {
                Object object = SerializeObject.stringToObject(json);
                if (object instanceof ArrayList){
                    blockAppModels = (ArrayList<AppModel>) object;
                }
            }
        }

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
        btnClose = findViewById(R.id.btn_close);

        // Leaves without a PIN by starting this app's own launch intent with NEW_TASK and
        // CLEAR_TASK, which drops this screen's task. It sets isActivityOpened to 1, where
        // onCorrectPin sets it to 0, and sets isPlayStore to 1.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDashboardApplication.setString(context, Consts.lastPackageName, packageName);
                CustomDashboardApplication.setInt(context, Consts.isActivityOpened, 1);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CustomDashboardApplication.setInt(getApplicationContext(), Consts.isPlayStore, 1);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        });

        ivBtnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(1);
            }
        });

        ivBtnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(2);
            }
        });

        ivBtnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(3);
            }
        });

        ivBtnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(4);
            }
        });

        ivBtnFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(5);
            }
        });

        ivBtnSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(6);
            }
        });

        ivBtnSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(7);
            }
        });

        ivBtnEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(8);
            }
        });

        ivBtnNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(9);
            }
        });

        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(10);
            }
        });

        ivBtnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(0);
            }
        });

        ivBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinKey(11);
            }
        });
    }

    /**
     * PIN typed so far. It is replaced with a new builder after each check and copied into
     * edPassword at the end of every onPinKey call.
     */
    StringBuilder enteredPin = new StringBuilder();

    // 0-9 append a digit, 10 deletes the last digit, 11 checks the entered PIN
    void onPinKey(int num) {
        switch (num) {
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
            // Example: "12" becomes "1", and a single digit such as "7" leaves an empty builder.
            // On an empty PIN this key does nothing.
            case 10:
                if (enteredPin.length() > 0) {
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

                // An empty PIN shows Incorrect PIN and leaves everything as it is.
                if (enteredPin.length() > 0) {
                    edPassword.setText(enteredPin.toString());
                    if (edPassword.getText().toString().trim().length() > 0) {
                        // With is_pwd set to 1, the input is compared, ignoring case, with the
                        // stored encrypted_pwd string. If reading that string throws, savedPin
                        // stays null and equalsIgnoreCase(null) returns false, so every entry is
                        // rejected. Both is_logged_in values lead to the same comparison.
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
                                    onCorrectPin(1);
                                }else {
                                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (edPassword.getText().toString().trim().equalsIgnoreCase(savedPin)) {
                                    edPassword.setText("");
                                    onCorrectPin(1);
                                } else {
                                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            // When is_pwd is not 1, the input must equal the literal "0000"
                            // exactly.
                            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                if (edPassword.getText().toString().trim().equals("0000")) {
                                    onCorrectPin(1);
                                }else {
                                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (edPassword.getText().toString().trim().equals("0000")) {
                                    onCorrectPin(1);
                                } else {
                                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }

                        // Reset after every check, right or wrong, so the next attempt starts
                        // empty. The final setText then clears edPassword.
                        enteredPin = new StringBuilder();
                    } else {
                        Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Runs for every key code, so the field always shows the current builder.
        edPassword.setText(enteredPin.toString());
    }

    /**
     * A value of 1 clears isActivityOpened and unblocks packageName. The screen finishes whatever
     * value is passed.
     */
    public void onCorrectPin(int isCorrect) {
        if (isCorrect == 1) {
            CustomDashboardApplication.setInt(context, Consts.isActivityOpened, 0);
            CustomDashboardApplication.setString(context, Consts.lastPackageName, packageName);
            if (blockAppModels.size() > 0){
                // Only the first entry whose getPackageDetails equals packageName is handled,
                // because of the break. Example: blocked list [A,B,C] with packageName B leaves
                // tempBlockApps.dat holding [B] and blockedApps.dat holding [A,C].
                for (int i = 0; i < blockAppModels.size(); i++) {
                    if (blockAppModels.get(i).getPackageDetails().equals(packageName)) {
                        String settingPath = context.getFilesDir().getAbsolutePath();
                        // The old temp file is deleted first, so tempBlockApps.dat holds just this
                        // one app rather than a growing list.
                        File file = new File(settingPath, "tempBlockApps.dat");
                        if (file.exists()) {
                            file.delete();
                        }

                        ArrayList<AppModel> singleAppModels = new ArrayList<>();
                        singleAppModels.add(blockAppModels.get(i));
                        String tempBlockJson = SerializeObject.objectToString(singleAppModels);
                        if (tempBlockJson != null && !tempBlockJson.equalsIgnoreCase("")) {
                            SerializeObject.WriteSettings(context, tempBlockJson, "tempBlockApps.dat");
                        } else {
                            SerializeObject.WriteSettings(context, "", "tempBlockApps.dat");
                        }

                        // Removal comes after the entry has been copied into the temp list,
                        // because remove(i) shifts the later items.
                        blockAppModels.remove(i);
                        File blockedAppsFile = new File(settingPath, "blockedApps.dat");
                        if (blockedAppsFile.exists()) {
                            blockedAppsFile.delete();
                        }

                        // Rewritten from the shortened list. If serialization gives null or an
                        // empty string, an empty file is written, which onCreate then reads as no
                        // blocked apps.
                        String json = SerializeObject.objectToString(blockAppModels);
                        if (json != null && !json.equalsIgnoreCase("")){
                            SerializeObject.WriteSettings(context, json, "blockedApps.dat");
                        }else {
                            SerializeObject.WriteSettings(context, "", "blockedApps.dat");
                        }
                        break;
                    }
                }
            }
        }

        finish();
    }

    /**
     * Empty body, so Back cannot dismiss the keypad.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns true, meaning consumed, for every key except Home and Menu. Their false lets the
     * system handle those two keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {return  false;}
        if (keyCode == KeyEvent.KEYCODE_MENU) {return  false;}
        return true;
    }
}
