/*
 * Signs up a child-profile device, either through an email and password form or through Google
 * sign-in, and then carries it through a chain of server calls until it is logged in and routed
 * on. The form path checks its fields in order and posts a device registration. Each server
 * alert's OK button then starts the next step: user authentication, then a serial-keyed
 * authenticate call, then a profile counter fetch. The Google path gets the account email, fetches
 * an OAuth token off the main thread and posts it, and may loop through a profile-picker popup
 * when the server asks for a profile name. Values pass between steps mostly through fields and
 * CustomDashboardApplication preferences, which later calls read back instead of taking them as
 * arguments. Every network step checks connectivity first and does nothing at all when offline.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.ShowMessage;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.ProfileListModel;
import com.pelbera.aidashboard.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, which supplies the isHomeApp flag set here and the requestpermission
 * method this class overrides.
 */
public class Register extends BaseActivity {
    private static final String TAG = Register.class.getSimpleName();
    /**
     * One request code serves both the Google sign-in intent and the consent intent launched from
     * RetrieveTokenTask. Both results therefore arrive in onActivityResult and go through
     * handleSignInResult, which starts a fresh token fetch each time.
     */
    private static final int RC_SIGN_IN = 123;
    private EditText edUserName, edPassword, edRePassword, edDeviceName;
    private Context context;
    private DialogLoader dialogLoader;
    private Spinner kidsAgeSpinner;
    private AlertDialog alertDialog;
    /**
     * Permission list and request code that requestpermission hands together to
     * ActivityCompat.requestPermissions; the code 0 is what the permission result callback
     * receives back.
     */
    private String[] permit = new String[]{Manifest.permission.READ_PHONE_STATE};
    Integer request = 0;
    /**
     * Stays 0 until a registration is attempted; onBackPressed reopens Login only while it is 0.
     * It becomes 1 when the register button passes validation, before the server has answered, and
     * when a Google login succeeds with isProfile at 1.
     */
    private int isRegistered = 0;
    /**
     * Id of the chosen age option, sent as age_group. 0 is the placeholder row, so the register
     * button refuses to submit while it is still 0.
     */
    private int ageGroupId = 0;
    /**
     * The requests never read this field: they read the token back from preferences under
     * firebase_token. A request sent before the token callback runs therefore carries whatever
     * that preference already held.
     */
    String deviceToken = "";
    String ageGroup = "";
    /**
     * Spinner position equals the index in this list, which both spinner listeners rely on to map
     * a position back to its model.
     */
    private List<ProfileListModel> kidsAgeList = new ArrayList<>();
    ArrayAdapter<ProfileListModel> kidsAgeAdapter;
    ImageView ivBack;

    private Button btnCancel, btnRegister, btnGoogleLogin;
    GoogleSignInClient googleSignInClient;
    /**
     * emailStr is set when sign-in succeeds and is reused when the profile popup's Done button
     * calls loginWithGoogle again. googleProfileName stays null until the popup's name field has
     * text, and null or non-null decides whether loginWithGoogle sends profile_name or profile_id.
     */
    private String emailStr, googleProfileName;
    /**
     * Holds the numeric id of the existing profile picked in the popup spinner. It stays 0 if
     * nothing past the placeholder is picked.
     */
    private int googleProfileId;
    private AppCompatDialog alertDialogProfileName;
    /**
     * OAuth token from RetrieveTokenTask, or null when fetching it failed; sent as
     * google_access_token.
     */
    private String googleAccessToken;
    /**
     * 0 on the first Google login attempt. It is set to 1 when the server's error data asks for a
     * profile name; from then on loginWithGoogle adds profile fields and marks the device as
     * registered on success.
     */
    private int isProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initKidsAgeSpinner runs at the end, because it attaches
        // an adapter to kidsAgeSpinner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        // Asynchronous: the token may arrive after the user has already submitted. On failure it
        // is only logged and the firebase_token preference keeps its previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    deviceToken = task.getResult();
                    // Stored in preferences, because every request builder reads the token from
                    // there rather than from deviceToken.
                    CustomDashboardApplication.setString(context, Consts.firebase_token, deviceToken);
                    Log.d("", deviceToken);
                });

        // Email is requested because handleSignInResult needs account.getEmail(). Without this
        // scope the account carries no email, and the token fetch would never start.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // An account cached from an earlier session is signed out so that the next sign-in intent
        // starts from a signed-out client. The signOut task is not awaited.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            googleSignInClient.signOut();
        }

        dialogLoader = new DialogLoader(context);
        edUserName = findViewById(R.id.ed_user_name);
        edPassword = findViewById(R.id.ed_pwd);
        edRePassword = findViewById(R.id.ed_re_pwd);
        edDeviceName = findViewById(R.id.ed_device_name);
        kidsAgeSpinner = findViewById(R.id.spinner_kids_age);
        ivBack = findViewById(R.id.iv_back);
        btnCancel = findViewById(R.id.cancel_btn);
        btnRegister = findViewById(R.id.register_btn);
        btnGoogleLogin = findViewById(R.id.google_login_btn);
        // The check uses the account captured when onCreate ran, not one signed in since, so a
        // sign-in made on this screen is not signed out before the next attempt.
        btnGoogleLogin.setOnClickListener(v -> {
            isHomeApp = 1;
            if (account != null) googleSignInClient.signOut();
            signIn();
        });
        btnCancel.setOnClickListener(v -> {
            finish();
        });
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // Checks run in a fixed order and stop at the first failure, so only one field shows an
        // error at a time. For example, a valid email with an empty password flags only the
        // password field, even if the device name is also empty. Password and confirmation are
        // compared after trimming, so "abc " and "abc" match.
        btnRegister.setOnClickListener(v -> {
            if (edUserName.getText().toString().trim().length() == 0) {
                edUserName.setError(getResources().getString(R.string.name_required));
                edUserName.setFocusable(true);
                edUserName.requestFocus();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(edUserName.getText().toString().trim()).matches()) {
                edUserName.setError(getResources().getString(R.string.name_valid_required));
                edUserName.setFocusable(true);
                edUserName.requestFocus();
            } else if (edPassword.getText().toString().trim().length() == 0) {
                edPassword.setError(getResources().getString(R.string.pwd_required));
                edPassword.setFocusable(true);
                edPassword.requestFocus();
            } else if (edRePassword.getText().toString().trim().length() == 0) {
                edRePassword.setError(getResources().getString(R.string.re_pwd_required));
                edRePassword.setFocusable(true);
                edRePassword.requestFocus();
            } else if (!edRePassword.getText().toString().trim().equals(edPassword.getText().toString().trim())) {
                edRePassword.setError(getResources().getString(R.string.pwd_dont_match));
                edRePassword.setFocusable(true);
                edRePassword.requestFocus();
            } else if (edDeviceName.getText().toString().trim().length() == 0) {
                edDeviceName.setError(getResources().getString(R.string.device_name_required));
                edDeviceName.setFocusable(true);
                edDeviceName.requestFocus();
            } else if (ageGroupId == 0) {
                Toast.makeText(context, getString(R.string.select_kids_age), Toast.LENGTH_SHORT).show();
            } else {
                // The request is only queued at this point, so isRegistered turns 1 whatever the
                // server later answers. Pressing back after a rejected attempt therefore no longer
                // opens Login.
                profileDeviceAuthentication();
                isRegistered = 1;
            }
        });
        // Runs only on API 26 and above; on older versions neither the serial lookup nor the
        // permission request happens here. When granted, the serial value is dropped here; the
        // request builders call getSerialNumber again whenever the stored generated serial is
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                CustomDashboardApplication.getInstance().getSerialNumber();
            } else {
                requestpermission();
            }
        }
        initKidsAgeSpinner();
    }

    /**
     * Entry i has id i, with 0 as the placeholder. For example, picking "8-11" at position 3 gives
     * ageGroupId 3 and ageGroup "8-11".
     */
    private void initKidsAgeList() {
        kidsAgeList = new ArrayList<>();
        kidsAgeList.add(new ProfileListModel(0, "--- Select kid's age ---"));
        kidsAgeList.add(new ProfileListModel(1, "0-3"));
        kidsAgeList.add(new ProfileListModel(2, "4-7"));
        kidsAgeList.add(new ProfileListModel(3, "8-11"));
        kidsAgeList.add(new ProfileListModel(4, "12-15"));
        kidsAgeList.add(new ProfileListModel(5, "15+"));
    }

    private void initKidsAgeSpinner() {
        initKidsAgeList();
        // ArrayAdapter renders each item through its toString(), so the text shown comes from
        // ProfileListModel.
        kidsAgeAdapter = new ArrayAdapter<ProfileListModel>(this,
                R.layout.view_spinner_item, kidsAgeList);
        kidsAgeAdapter.setDropDownViewResource(R.layout.spinner_list);
        kidsAgeSpinner.setAdapter(kidsAgeAdapter);
        kidsAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes kidsAgeList directly, which is safe because the adapter was
                // built from this same list instance.
                ageGroupId = kidsAgeList.get(position).getId();
                ageGroup = kidsAgeList.get(position).getProfileName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The result returns through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from both the sign-in chooser and the consent intent pass through here. A
        // cancelled or failed sign-in still yields a task, whose getResult throws ApiException
        // inside handleSignInResult.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            isHomeApp = 1;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. That case, and
            // an account without an email, end here with no message and no token fetch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null && account.getEmail() != null) {
                emailStr = account.getEmail();
                // The token fetch blocks, so it runs in RetrieveTokenTask. Its onPostExecute then
                // continues with loginWithGoogle on the main thread.
                new RetrieveTokenTask().execute(emailStr);
            }
        } catch (ApiException e) {
        }
    }

    /**
     * Variant taking a GoogleSignInResult; like the Task version, it starts a token fetch only
     * when sign-in succeeded.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, fetch the access token.
            emailStr = result.getSignInAccount().getEmail();
            new RetrieveTokenTask().execute(emailStr);
        }
    }

    @Override
    public void requestpermission() {
        // The request code is the request field, which stays 0 in this class.
        ActivityCompat.requestPermissions(this, permit, request);
    }

    /**
     * Builds the registration body from the form and from preferences, shows the loader and posts
     * it. On status 1 an alert appears whose OK button starts userAuthentication. Any other status
     * shows the server message. A non-200 answer mentioning an already registered device opens the
     * new-device dialog instead.
     */
    private void profileDeviceAuthentication() {
        try {
            if (NetConnectivity.isOnline(context)) {
                dialogLoader.showProgressDialog();
                RetrofitService apiService = RetrofitExtra.getInstance().create(RetrofitService.class);
                JsonObject jsonObject = new JsonObject();
                // The stored generated_serial_no is sent when it is non-empty; otherwise the
                // application computes a serial. userAuthentication, getAuthenticate and
                // loginWithGoogle repeat this same rule, so the whole chain sends one serial as
                // long as that preference does not change between calls.
                if (CustomDashboardApplication.getString(context, Consts.generated_serial_no).equals("") || CustomDashboardApplication.getString(context, Consts.generated_serial_no) == null) {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getInstance().getSerialNumber());
                } else {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                }
                // The device name field becomes the profile name, sent here untrimmed.
                jsonObject.addProperty(Consts.profile_name, edDeviceName.getText().toString());
                // The same fixed profile_type and role_id values are also sent by loginWithGoogle.
                jsonObject.addProperty(Consts.profile_type, 1);
                jsonObject.addProperty(Consts.role_id, 113);
                jsonObject.addProperty(Consts.email, edUserName.getText().toString());
                jsonObject.addProperty(Consts.password, edPassword.getText().toString());
                jsonObject.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));
                jsonObject.addProperty(Consts.age_group, ageGroupId);
                Call<JsonObject> call = apiService.profileDeviceRegister(jsonObject);
                // Reading call.request() only builds the request for logging; the call is still
                // unexecuted and can be enqueued once below.
                Log.e("requestUrl", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // The loader is hidden first, so every branch below starts with it
                            // off. The OK handler turns it back on.
                            dialogLoader.hideProgressDialog();
                            // Only HTTP 200 counts as success. The Gson body is re-parsed with
                            // org.json, and getInt and getString throw JSONException on a missing
                            // key; the nearest catch only prints it.
                            if (response.code() == 200) {
                                String resp = response.body().toString();
                                Log.e("resp", response.body().toString());
                                try {
                                    JSONObject jsonObj = new JSONObject(resp);
                                    // For this endpoint, as for userAuthentication and
                                    // loginWithGoogle, status 1 means success.
                                    if (jsonObj.getInt(Consts.status) == 1) {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(jsonObj.getString(Consts.responseMessage));
                                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The loader shown here stays up through
                                                    // `userAuthentication` and `getAuthenticate`.
                                                    // They hide it only when they fail; otherwise
                                                    // `getProfileCounter`'s callbacks do.
                                                    dialogLoader.showProgressDialog();
                                                    userAuthentication();
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            // alertDialog is a shared field, also assigned in
                                            // userAuthentication. The OK handler dismisses
                                            // whichever dialog the field holds at the moment it is
                                            // tapped.
                                            alertDialog = builder.create();
                                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface arg0) {
                                                    // Keeps the button text as written instead of the
                                                    // theme's all-caps style; the button exists only
                                                    // once the dialog is shown.
                                                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                                                }
                                            });
                                            alertDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ShowMessage.showError(context, jsonObj.getString(Consts.responseMessage));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // An error body can be read only once, so its text is kept in
                                    // error_string and parsed from there.
                                    String error_string = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", error_string);
                                    Gson gson = new GsonBuilder().create();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    if (response.errorBody() != null) {
                                        JsonObject parsedError = adapter.fromJson(error_string);
                                        // The message is built by concatenating a JsonElement, so
                                        // a JSON string keeps its surrounding quotes and a missing
                                        // key becomes the text "null". contains() still finds the
                                        // phrase inside the quotes.
                                        String message = parsedError.get(Consts.responseMessage) + "";
                                        // Matching is on the substring "Device already
                                        // registered". The server text is toasted, and the user is
                                        // offered a new-device registration instead of a plain
                                        // error.
                                        if (!TextUtils.isEmpty(message) && message.contains("Device already registered")) {
                                            Toast.makeText(context, "" + parsedError.get(Consts.responseMessage), Toast.LENGTH_SHORT).show();
                                            showNewUserRegisterDialog();
                                        } else
                                            ShowMessage.showError(context, message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        dialogLoader.hideProgressDialog();
                        ShowMessage.showError(context, getString(R.string.neterrormessage));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step, started from the registration alert's OK button while the loader is up. It
     * sends the trimmed credentials, the device name, the FCM token and the serial. On status 1 it
     * stores api_auth_token at once and shows the server message; OK then saves the whole response
     * and moves on to getAuthenticate.
     */
    private void userAuthentication() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService apiService = RetrofitExtra.getInstance().create(RetrofitService.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(Consts.email, edUserName.getText().toString().trim());
                jsonObject.addProperty(Consts.password, edPassword.getText().toString().trim());
                jsonObject.addProperty(Consts.profile_name, edDeviceName.getText().toString().trim());
                jsonObject.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));
                if (CustomDashboardApplication.getString(context, Consts.generated_serial_no).equals("") || CustomDashboardApplication.getString(context, Consts.generated_serial_no) == null) {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getInstance().getSerialNumber());
                } else {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                }
                Call<JsonObject> call = apiService.checkUserAuthentication(jsonObject);
                Log.e("requestUrl", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            if (response.code() == 200) {
                                String resp = response.body().toString();
                                Log.e("resp", response.body().toString());
                                try {
                                    JSONObject jsonObj = new JSONObject(resp);
                                    if (jsonObj.getInt(Consts.status) == 1) {
                                        try {
                                            JSONObject dataObj = jsonObj.getJSONObject(Consts.data);
                                            // Saved before the alert appears, so the auth token is
                                            // kept even if the user never taps OK.
                                            CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(jsonObj.getString(Consts.responseMessage));
                                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // resp is the raw response text from the enclosing
                                                    // callback, and it is saved whole as profile_data.
                                                    CustomDashboardApplication.setString(context, Consts.profile_data, resp);
                                                    dialogLoader.showProgressDialog();
                                                    getAuthenticate();
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            alertDialog = builder.create();
                                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface arg0) {
                                                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                                                }
                                            });
                                            alertDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The loader opened by the previous OK click is hidden
                                        // only on these failure paths.
                                        dialogLoader.hideProgressDialog();
                                        ShowMessage.showError(context, jsonObj.getString(Consts.responseMessage));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dialogLoader.hideProgressDialog();
                                try {
                                    String error_string = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", error_string);
                                    Gson gson = new GsonBuilder().create();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    if (response.errorBody() != null) {
                                        JsonObject parsedError = adapter.fromJson(error_string);
                                        ShowMessage.showError(context, parsedError.get(Consts.responseMessage) + "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        // A transport failure only hides the loader; the user sees no message from
                        // this step.
                        dialogLoader.hideProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third step. It passes a full URL instead of a path, with the serial placed inside it by the
     * same rule as the other requests. On 200 it reads "token" from the body, starts
     * getProfileCounter with it and stores it under "token".
     */
    private void getAuthenticate() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService apiService = RetrofitExtra.getInstance().create(RetrofitService.class);
                CustomDashboardApplication.getString(context, Consts.profile_data);
                String deviceSerial = "";
                if (CustomDashboardApplication.getString(context, Consts.generated_serial_no).equals("") || CustomDashboardApplication.getString(context, Consts.generated_serial_no) == null) {
                    deviceSerial = CustomDashboardApplication.getInstance().getSerialNumber();
                } else {
                    deviceSerial = CustomDashboardApplication.getString(context, Consts.generated_serial_no);
                }
                String url = "https://api.service-host.example/api/v1/authenticate/" + deviceSerial + "/YOUR_API_KEY";
                Call<JsonObject> call = apiService.getAuthenticate(url);
                Log.e("url", call.request().toString());

                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            try {
                                final JSONObject jsonObj = new JSONObject(resp);
                                try {
                                    // The loader is raised again because loginWithGoogle hides it
                                    // before calling this method, and the next step's callback is
                                    // the one that finally hides it.
                                    dialogLoader.showProgressDialog();
                                    getProfileCounter(jsonObj.getString("token"));
                                    // The token is saved after the counter call is queued. Both
                                    // happen in this same main-thread callback, so the value is
                                    // stored before that call's response can be handled.
                                    CustomDashboardApplication.setString(context, "token", jsonObj.getString("token"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 answers hide the loader and show the server's message text.
                            dialogLoader.hideProgressDialog();
                            try {
                                String error_string = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", error_string);
                                Gson gson = new GsonBuilder().create();
                                TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject parsedError = adapter.fromJson(error_string);
                                    ShowMessage.showError(context, parsedError.get(Consts.responseMessage) + "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        dialogLoader.hideProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step. Unlike the other endpoints, status 0 means success here. It stores
     * profile_counter, a device_counter of at least 1 and the logged-in flag, then routes to
     * Samsung activation, the permission screen or the normal destination.
     */
    private void getProfileCounter(String token) {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService apiService = RetrofitExtra.getInstance().create(RetrofitService.class);
                Call<JsonObject> call = apiService.getCounter("https://api.service-host.example/api/v1/getProfileCounter_Command/" + token);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The loader is hidden first for every outcome, ending the spinner that
                        // has been up since the first OK click or since getAuthenticate raised it.
                        dialogLoader.hideProgressDialog();
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            try {
                                final JSONObject jsonObj = new JSONObject(resp);
                                if (jsonObj.getInt(Consts.status) == 0) {
                                    try {
                                        JSONObject dataObj = jsonObj.getJSONObject(Consts.data);
                                        CustomDashboardApplication.setInt(context, Consts.profile_counter, dataObj.getInt(Consts.profile_counter));
                                        // A zero counter is stored as device_counter 1, and any
                                        // other value is copied. For example, profile_counter 0
                                        // gives device_counter 1, while 3 gives 3, so
                                        // device_counter is never stored as 0.
                                        if (dataObj.getInt(Consts.profile_counter) == 0) {
                                            CustomDashboardApplication.setInt(context, Consts.device_counter, 1);
                                        } else {
                                            CustomDashboardApplication.setInt(context, Consts.device_counter, dataObj.getInt(Consts.profile_counter));
                                        }
                                        CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                        Log.e(TAG, "run: @762");
                                        // Routing order: an unactivated Samsung device goes to
                                        // ActivateAdminActivity first. Otherwise an unactivated
                                        // device lacking permissions goes to
                                        // AppPermissionsActivity. Otherwise the app is redirected,
                                        // and this activity is not finished on any of these paths.
                                        if (CustomDashboardApplication.isDeviceSamsung() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                                            Intent mainActivityIntent = new Intent(context, ActivateAdminActivity.class);
                                            startActivity(mainActivityIntent);
                                        } else if (!CustomDashboardApplication.isDeviceSamsungActivated() && !CustomDashboardApplication.checkAllPermissions(context)) {
                                            Intent permission = new Intent(context, AppPermissionsActivity.class);
                                            startActivity(permission);
                                        } else {
                                            // The local broadcast reaches only receivers
                                            // registered in this process through
                                            // LocalBroadcastManager.
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Consts.app_permission_done));
                                            CustomDashboardApplication.setInt(context, "is_first_install", 1);
                                            // The false argument differs from the true passed by
                                            // the skip-login path in showNewUserRegisterDialog.
                                            CustomDashboardApplication.redirectOnActivity(context, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ShowMessage.showError(context, jsonObj.getString(Consts.responseMessage));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String error_string = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", error_string);
                                Gson gson = new GsonBuilder().create();
                                TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject parsedError = adapter.fromJson(error_string);
                                    ShowMessage.showError(context, parsedError.get(Consts.responseMessage) + "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        dialogLoader.hideProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen first; Login is opened afterwards only if
        // nothing was ever submitted.
        super.onBackPressed();
        if (isRegistered == 0) {
            isHomeApp = 1;
            startActivity(new Intent(context, Login.class));
        }
    }

    /**
     * The body always carries the serial, type, role, email, Google token and FCM token. Profile
     * fields are added only when isProfile is 1: profile_name if newProfileName is non-null,
     * otherwise profile_id. For example, RetrieveTokenTask passes "", which is non-null, so
     * profile_name is sent; the popup passes googleProfileName, which stays null when no name is
     * typed, so googleProfileId is sent.
     */
    private void loginWithGoogle(String emailStr, String newProfileName) {
        try {
            if (NetConnectivity.isOnline(context)) {
                dialogLoader.showProgressDialog();
                RetrofitService apiService = RetrofitExtra.getInstance().create(RetrofitService.class);
                JsonObject jsonObject = new JsonObject();
                if (CustomDashboardApplication.getString(context, Consts.generated_serial_no).equals("") || CustomDashboardApplication.getString(context, Consts.generated_serial_no) == null) {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getInstance().getSerialNumber());
                } else {
                    jsonObject.addProperty(Consts.device_serial_number, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                }
                jsonObject.addProperty(Consts.profile_type, 1);
                jsonObject.addProperty(Consts.role_id, 113);
                jsonObject.addProperty(Consts.email, emailStr);
                if (isProfile == 1) {
                    if (newProfileName != null) {
                        jsonObject.addProperty(Consts.profile_name, newProfileName);
                    } else {
                        jsonObject.addProperty(Consts.profile_id, googleProfileId);
                    }
                }
                jsonObject.addProperty(Consts.google_access_token, googleAccessToken);
                jsonObject.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));
                Call<JsonObject> call = apiService.loginWithGoogle(jsonObject);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The loader is hidden up front for every outcome; getAuthenticate raises
                        // it again once its own response arrives.
                        dialogLoader.hideProgressDialog();
                        if (response.code() == 200) {
                            String resp = response.body().toString();
                            Log.e("respCounter", response.body().toString());
                            // The whole response is saved under data before its status is checked,
                            // so even a status other than 1 overwrites that preference.
                            CustomDashboardApplication.setString(context, Consts.data, resp);
                            try {
                                final JSONObject jsonObj = new JSONObject(resp);
                                if (jsonObj.getInt(Consts.status) == 1) {
                                    try {
                                        JSONObject dataObj = jsonObj.getJSONObject(Consts.data);
                                        // Both branches store the auth token when data holds a
                                        // non-null one, start getAuthenticate and set
                                        // is_logged_in. Only the isProfile 1 branch also sets
                                        // isRegistered, which stops the back button from reopening
                                        // Login.
                                        if (isProfile == 1) {
                                            if (Utils.contains(dataObj, Consts.api_auth_token) && !dataObj.isNull(Consts.api_auth_token)) {
                                                try {
                                                    CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            isRegistered = 1;
                                            getAuthenticate();
                                            // Set before authenticate and the counter call finish;
                                            // getProfileCounter sets it again when it succeeds.
                                            CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                        } else {
                                            if (Utils.contains(dataObj, Consts.api_auth_token) && !dataObj.isNull(Consts.api_auth_token)) {
                                                try {
                                                    CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            getAuthenticate();
                                            CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    ShowMessage.showError(context, jsonObj.getString(Consts.responseMessage));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String error_string = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : " + response.code());
                                Log.e("regErr->", error_string);
                                Gson gson = new GsonBuilder().create();
                                TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                if (response.errorBody() != null) {
                                    JsonObject parsedError = adapter.fromJson(error_string);
                                    // Error answers may carry a data object. A JSON null there
                                    // falls through to showing the plain server message.
                                    JsonElement jsonElement = parsedError.get(Consts.data);
                                    if (!(jsonElement instanceof JsonNull)) {
                                        JsonObject dataJson = (JsonObject) jsonElement;
                                        JsonObject dataObj = parsedError.getAsJsonObject(Consts.data);
                                        // The popup opens only when the error data carries
                                        // `ask_profile_name` equal to 1. Any other value, or
                                        // none, shows the message.
                                        JsonElement askProfileName = dataObj.get(Consts.ask_profile_name);
                                        if (askProfileName != null && !askProfileName.isJsonNull() && askProfileName.getAsInt() == 1) {
                                            // Marks that the next loginWithGoogle call, made from
                                            // the popup, must include profile fields.
                                            isProfile = 1;
                                            JsonElement jsonElementProfileList = dataJson.get(Consts.user_profiles);
                                            // user_profiles is passed as it is; the popup itself
                                            // handles a JSON null or an empty array.
                                            showProfilePopUp(jsonElementProfileList);
                                        } else {
                                            ShowMessage.showError(context, parsedError.get(Consts.responseMessage) + "");
                                        }
                                    } else
                                        ShowMessage.showError(context, parsedError.get(Consts.responseMessage) + "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure only hides the loader and shows no message.
                        dialogLoader.hideProgressDialog();
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog with a free-text profile name and, when the server sent profiles, a spinner
     * of existing ones. Done calls loginWithGoogle again, with isProfile already 1, and closes the
     * dialog.
     */
    void showProfilePopUp(JsonElement jsonElementProfileList) {
        alertDialogProfileName = new AppCompatDialog(context);
        alertDialogProfileName.setContentView(R.layout.profile_name_layout);
        EditText edName = alertDialogProfileName.findViewById(R.id.ed_profile_name);
        TextView tvOr = alertDialogProfileName.findViewById(R.id.tx_or);
        TextView tvDeviceList = alertDialogProfileName.findViewById(R.id.tx_device_list);
        CardView cvList = alertDialogProfileName.findViewById(R.id.cv_list);
        Spinner spList = alertDialogProfileName.findViewById(R.id.spinner_list);
        Button btnDone = alertDialogProfileName.findViewById(R.id.done_btn);
        String[] nameList = {""};
        List<ProfileListModel> profileListModelList = new ArrayList<>();
        if (!(jsonElementProfileList instanceof JsonNull)) {
            // The placeholder with id 0 sits at index 0, so spinner positions are shifted by one:
            // position 1 is array entry 0.
            profileListModelList.add(0, new ProfileListModel(0, "--- Select Kid ---", ""));
            // An empty array hides the list card, its label and the "or" separator, leaving only
            // the name field. With a JSON null, the visibility stays as the layout defines it.
            if (jsonElementProfileList.getAsJsonArray().size() > 0) {
                cvList.setVisibility(View.VISIBLE);
                tvDeviceList.setVisibility(View.VISIBLE);
                tvOr.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonElementProfileList.getAsJsonArray().size(); i++) {
                    JsonObject profileObj = (JsonObject) jsonElementProfileList.getAsJsonArray().get(i);
                    ProfileListModel profile = new ProfileListModel();
                    // Each entry must have id, profile_id and profile_name. A missing one throws
                    // out of this method into the caller's catch, and the popup never opens.
                    profile.setId(profileObj.get("id").getAsInt());
                    profile.setProfileId(profileObj.get(Consts.profile_id).getAsString());
                    profile.setProfileName(profileObj.get(Consts.profile_name).getAsString());
                    profileListModelList.add(profile);
                }
                ArrayAdapter<ProfileListModel> profileListAdapter = new ArrayAdapter<>(
                        this, R.layout.view_spinner_item, profileListModelList);
                profileListAdapter.setDropDownViewResource(R.layout.spinner_list);
                spList.setAdapter(profileListAdapter);
            } else {
                cvList.setVisibility(View.GONE);
                tvDeviceList.setVisibility(View.GONE);
                tvOr.setVisibility(View.GONE);
            }
        }

        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the placeholder, is ignored, so googleProfileId keeps its previous
                // value, 0 at first. The numeric "id" is stored, not the profile_id string.
                if (position > 0) {
                    googleProfileId = profileListModelList.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnDone.setOnClickListener(v -> {
            // A typed name wins over the spinner: it makes loginWithGoogle send profile_name. With
            // an empty field, googleProfileName keeps its earlier value. It is null at first, so
            // the spinner's id is sent; a name typed in an earlier popup is sent again.
            if (edName.getText().toString().length() > 0) {
                googleProfileName = edName.getText().toString();
            }
            loginWithGoogle(emailStr, googleProfileName);
            alertDialogProfileName.dismiss();
        });

        // A transparent window background lets the layout draw its own shape. The dialog is full
        // width, wraps its content in height and sits centered.
        alertDialogProfileName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogProfileName.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialogProfileName.getWindow().setGravity(Gravity.CENTER);
        alertDialogProfileName.show();
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in doInBackground on a worker thread;
     * onPostExecute then runs on the main thread with the result.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // The "oauth2:" prefix followed by space-separated scopes is the scope format
            // GoogleAuthUtil.getToken expects.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // Consent is needed: the intent comes back through onActivityResult under
                // RC_SIGN_IN, which starts a new token task. This run still returns null.
                startActivityForResult(e.getIntent(), RC_SIGN_IN);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            // Null is returned when any of the three exceptions occurred.
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            Log.e("google_token", token == null ? "no token" : "token received");
            // The login call runs whether or not a token arrived, sending a null token in the
            // failure case.
            googleAccessToken = token;
            loginWithGoogle(emailStr, "");
        }
    }

    /**
     * Shown when the server reports the device as already registered. Yes calls
     * Utils.getRandomString and re-runs profileDeviceAuthentication, which reads
     * generated_serial_no afresh from preferences. Skip login routes onward without registering
     * again.
     */
    private void showNewUserRegisterDialog() {
        try {
            AppCompatDialog dialog = new AppCompatDialog(context);
            dialog.setContentView(R.layout.item_register_new_device);
            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            Button btnYes = dialog.findViewById(R.id.btn_yes);
            Button btnSkipLogin = dialog.findViewById(R.id.btn_skip_login);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.getRandomString(context);
                    profileDeviceAuthentication();
                }
            });
            btnSkipLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The Samsung check here also needs activation support, unlike
                    // getProfileCounter's isDeviceSamsung. The first two branches finish this
                    // screen, and the permission screen starts as a new cleared task.
                    if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                        Intent samsungActivation = new Intent(context, ActivateAdminActivity.class);
                        startActivity(samsungActivation);
                        finish();
                    } else {
                        if (!CustomDashboardApplication.isDeviceSamsungActivated() && !CustomDashboardApplication.checkAllPermissions(context)) {
                            Intent permission = new Intent(context, AppPermissionsActivity.class);
                            permission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(permission);
                            finish();
                        } else {
                            CustomDashboardApplication.setInt(context, "is_first_install", 1);
                            Log.e("LoginOrSignUpActivity", "onClick: Condition 3 @104");
                            // The true argument differs from the false that getProfileCounter
                            // passes for its final redirect.
                            CustomDashboardApplication.redirectOnActivity(context, true);
                        }
                    }
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Left and right edges are set on the decor view after the layout parameters and
            // before the dialog is shown.
            dialog.getWindow().getDecorView().setLeft(20);
            dialog.getWindow().getDecorView().setRight(20);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
