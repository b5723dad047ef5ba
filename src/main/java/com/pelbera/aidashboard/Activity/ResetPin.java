/*
 * Lets the user enter a PIN twice, saves it locally and controls whether the PIN is asked for at
 * launch. The checkbox and the update button both read and write settings kept by
 * CustomDashboardApplication, and is_pwd is the flag that a PIN has been saved. When the user is
 * logged in, saving also sends the PIN to the server through updatePin. That method reads the
 * cached profile JSON and shows the server's message in a dialog; when logged out, the screen
 * closes right after saving locally. Volume keys change the music stream only when the
 * allow_volume setting is on.
 */
package com.pelbera.aidashboard.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Model.ProfileData;
import com.pelbera.aidashboard.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPin extends BaseActivity {

    private Context context;

    private Button btnUpdatePin;
    private EditText edPin, edRePin;
    /**
     * 1 when the volume keys may change the music stream, 0 otherwise; onResume reloads it from
     * the allow_volume setting.
     */
    private int isVolumeEnabled;
    private DialogLoader dialogLoader;
    /**
     * Kept as a field because the dialog's button and show listeners are created before the dialog
     * exists and reach it only after create() assigns it here.
     */
    private AlertDialog dialog = null;
    private APIManager apiManager;
    private ImageView ivBack;
    private CheckBox cbShowPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);

        context = ResetPin.this;
        apiManager = new APIManager(context);
        dialogLoader = new DialogLoader(context);
        edPin = findViewById(R.id.ed_pin_no);
        edRePin = findViewById(R.id.ed_re_pin_no);
        btnUpdatePin = findViewById(R.id.update_pin_btn);
        cbShowPwd = findViewById(R.id.cb_show_pwd_launch);
        ivBack = findViewById(R.id.iv_back);

        // Copies the stored launch-PIN flag into the checkbox before the listener is attached, so
        // this first setChecked does not write the setting back.
        if (CustomDashboardApplication.getInt(context, "password_at_launch") == 1){
            cbShowPwd.setChecked(true);
        } else {
            cbShowPwd.setChecked(false);
        }

        // Turning the option on is accepted only when a PIN is already saved (is_pwd is 1).
        // Otherwise the box is unchecked again, which runs this listener once more with false and
        // stores 0.
        cbShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                if (CustomDashboardApplication.getInt(context, "is_pwd") == 1){
                    CustomDashboardApplication.setInt(context, "password_at_launch", 1);
                }else{
                    cbShowPwd.setChecked(false);
                    Toast.makeText(context, "To use this feature you have to must set PIN", Toast.LENGTH_SHORT).show();
                }
            } else {
                CustomDashboardApplication.setInt(context, "password_at_launch", 0);
            }
        });

        btnUpdatePin.setOnClickListener(view -> {

            // The checks run in order and stop at the first failure: empty PIN, then empty repeat,
            // then mismatch. All of them use trimmed text, so " 1234 " and "1234" count as equal.
            if (edPin.getText().toString().trim().length() == 0) {
                edPin.setError("Please enter pin");
            } else if (edRePin.getText().toString().trim().length() == 0) {
                edRePin.setError("Please re-enter pin");
            } else if (!edRePin.getText().toString().trim().equals(edPin.getText().toString().trim())) {
                edRePin.setError("Pin don't match");
            } else {
                try {
                    // Both branches save the trimmed PIN and set is_pwd to 1. Only a logged-in
                    // user also adds one to device_counter and sends the PIN to the server, and
                    // the screen then stays open until the success dialog is dismissed.
                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                            CustomDashboardApplication.setString(context, "encrypted_pwd", edPin.getText().toString().trim());
                            CustomDashboardApplication.setInt(context, "is_pwd", 1);
                            CustomDashboardApplication.setInt(context,Consts.device_counter,CustomDashboardApplication.getInt(context,
                                    Consts.device_counter)+1);
                            updatePin();
                    } else {
                        CustomDashboardApplication.setString(context, "encrypted_pwd", edPin.getText().toString().trim());
                        CustomDashboardApplication.setInt(context, "is_pwd", 1);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen comes back, so a profile counter request is made each time
        // while the user is logged in.
        if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
            apiManager.getProfileCounter(CustomDashboardApplication.getString(context, "token"));
        }

        // Read here rather than in onCreate, so a change made on another screen takes effect when
        // this one resumes.
        if (CustomDashboardApplication.getVolume(context, "allow_volume") == 1) {
            isVolumeEnabled = 1;
        } else {
            isVolumeEnabled = 0;
        }
    }

    // Volume button control
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the volume keys, returning false when volume is disabled leaves the key to the
        // system's normal handling. Every other key, handled or not, reaches the final return true
        // and is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeEnabled == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeEnabled == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                } else {
                    return false;
                }
            // Back closes this screen directly instead of going through the default back handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }

        return true;
    }

    /**
     * Sends the token, the profile id and the trimmed PIN to the server. If the device is offline,
     * nothing is sent and no message is shown. The reply arrives on the Retrofit callback, and
     * only HTTP 200 with status 1 gives the user any feedback.
     */
    public void updatePin() {
        try {
            if (NetConnectivity.isOnline(context)) {

                Call<JsonObject> call;

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                String profileJson = CustomDashboardApplication.getString(context, Consts.profile_data);
                Gson gson = new Gson();

                ProfileData profileData = gson.fromJson(profileJson, ProfileData.class);
                // Uses the first entry in the cached profile's user profile list. If the stored
                // profile is missing or that list is empty, the exception is caught by the outer
                // handler and no request is sent.
                Integer profileId = profileData.getData().getUserProfiles().get(0).getId();

                JsonObject requestObj = new JsonObject();
                requestObj.addProperty("token", CustomDashboardApplication.getString(context, "token"));
                requestObj.addProperty(Consts.profile_id, profileId);
                requestObj.addProperty(Consts.pin, edPin.getText().toString().trim());


                call = retrofitService.updatePin(requestObj);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A 200 reply whose status is not 1 ends here with no message, and a JSON
                        // parse failure is only printed.
                        if (response.code() == 200) {
                            {
                                String resp = response.body().toString();
                                Log.e("resp", response.body().toString());
                                try {
                                    JSONObject rootObject = new JSONObject(resp);
                                    if (rootObject.getInt(Consts.status) == 1) {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(rootObject.getString(Consts.responseMessage));
                                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Tapping Ok adds one more to device_counter, then
                                                    // closes the activity.
                                                    CustomDashboardApplication.setInt(context,Consts.device_counter,
                                                            CustomDashboardApplication.getInt(context,Consts.device_counter)+1);
                                                    finish();
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog = builder.create();
                                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialogInterface) {
                                                    Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                                    // The neutral button can be fetched only once the
                                                    // dialog is shown, which is why its caps setting is
                                                    // changed in this listener.
                                                    neutral.setAllCaps(false);
                                                }
                                            });

                                            dialog.show();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        } else {
                            try {
                                // For any code other than 200, the error body is read once into a
                                // string, logged together with the status code, then parsed into a
                                // JsonObject.
                                String errorMsg = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", errorMsg);
                                TypeAdapter<JsonObject> converter = new Gson().getAdapter(JsonObject.class);
                                JsonObject errors = null;
                                if (null != response.errorBody()) {
                                    errors = converter.fromJson(errorMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network or conversion failures are only printed; the user sees no
                        // message and the screen stays open.
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
