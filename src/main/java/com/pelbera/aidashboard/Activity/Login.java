/*
 * Runs the sign-in screen: email and password login, Google sign-in, a forgot-password dialog, and
 * a popup for choosing or naming a kid's profile. On each resume it makes sure the phone-state
 * permission is granted, writes the device serial to a file, and asks the backend whether that
 * serial is known. A successful password or Google login stores the returned auth token and then
 * runs a chain of calls: getAuthenticate fetches a token keyed by the serial, and
 * getProfileCounter uses it to record counters and login flags before moving to the next screen.
 * When the backend answers with ask_profile_name, the profile popup collects a profile and an age
 * group and calls the same login method again. Fields such as isGoogleLogin, isProfile, profileId,
 * googleProfileId and ageGroupId carry the state between the popup, the dialogs and the requests.
 * Error bodies are parsed for responseMessage, and a few known messages open a dialog offering to
 * register the device as new.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends BaseActivity {
    /**
     * Set to this activity in onCreate, and used as the Context by every dialog, stored-setting
     * call and network callback below.
     */
    private Context context;

    private DialogLoader dialogLoader;
    private TextView txRegister;

    /**
     * edDeviceName holds a typed profile name; when it is not empty, userAuthentication sends
     * profile_name instead of profile_id. The profile popup writes its typed name into it before
     * retrying the password login.
     */
    private EditText edUserName, edPassword, edDeviceName;
    private LinearLayout llLogin, llDeviceName;
    /**
     * googleAccessToken is filled by RetrieveTokenTask, emailStr by whichever Google sign-in path
     * finished last, and googleProfileName by the popup's text field; loginWithGoogle reads all
     * three.
     */
    private String profileName, googleAccessToken, emailStr, googleProfileName;
    /**
     * profileId and googleProfileId hold the id of the profile picked in a spinner, one for each
     * login path; 0 means nothing is picked. isProfile becomes 1 once the Google endpoint asks for
     * a profile, and nothing in this class sets it back.
     */
    private int profileId, googleProfileId, isProfile;

    /**
     * onCreate replaces this array with a single entry, and onResume checks only permit[0].
     */
    private String[] permit = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it,
     * so any permission result reaches the same handler.
     */
    Integer request = 0;
    /**
     * Filled by the asynchronous token callback in onCreate. The request builders read the stored
     * firebase_token setting instead of this field.
     */
    String deviceToken = "";
    String ageGroup = "";
    /**
     * Selects which login method the profile popup and the register dialog call again. It also
     * decides whether the popup's spinner writes googleProfileId or profileId.
     */
    private boolean isGoogleLogin = false;
    private CredentialManager credentialManager;
    /**
     * Kept as a field so the lambda for the Ok button, created before the dialog exists, can
     * dismiss it.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private TextView txDeviceName, txOr, txDeviceList;
    private Spinner spinner_list, spinner_kids_age_login;
    private CardView cv_list;
    /**
     * profileListModels starts with a placeholder at index 0, so a spinner position is also the
     * list index of the chosen model.
     */
    private ArrayAdapter<ProfileListModel> profileListAdapter;
    private ArrayList<ProfileListModel> profileListModels;
    private AppCompatDialog alertDialogForgotPwd, alertDialogProfileName;
    /**
     * 0 means no age group is chosen; the popup refuses a typed profile name while it is 0, and
     * both login requests send it as age_group.
     */
    private int ageGroupId = 0;
    /**
     * initKidsAgeList replaces this list with a new one, so an adapter built on an earlier list
     * keeps that earlier object.
     */
    ArrayList<ProfileListModel> kidsAgeList = new ArrayList<>();
    private static final String TAG = "Login";

    private BeginSignInRequest signInRequest;
    private SignInClient oneTapClient;
    /**
     * Request code for the consent intent that RetrieveTokenTask starts; onActivityResult reads a
     * result with this code as a Google sign-in account.
     */
    private static final int RC_SIGN_IN = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Only READ_PHONE_STATE is kept; onResume gates the device check on it.
        permit = new String[]{Manifest.permission.READ_PHONE_STATE};
        // The token arrives asynchronously, so a login that runs before this completes sends
        // whatever firebase_token value is already stored.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    deviceToken = task.getResult();
                    CustomDashboardApplication.setString(context, Consts.firebase_token, deviceToken);
                    Log.e("Login", "Device Token : " + deviceToken);
                });

        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        credentialManager = CredentialManager.create(this);
        oneTapClient = Identity.getSignInClient(this);
        // One Tap request for a Google ID token tied to the web client id from resources. Accounts
        // are not limited to ones that signed in before, and auto-select lets a single matching
        // account be used without a chooser.
        signInRequest = new BeginSignInRequest.Builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.default_web_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
        dialogLoader = new DialogLoader(context);
        LinearLayout device_list = findViewById(R.id.ll_device_list);
        spinner_list = findViewById(R.id.spinner_list);
        spinner_kids_age_login = findViewById(R.id.spinner_kids_age_login);
        txOr = findViewById(R.id.tx_or);
        cv_list = findViewById(R.id.cv_list);
        txDeviceList = findViewById(R.id.tx_device_list);
        profileListModels = new ArrayList<>();
        edUserName = findViewById(R.id.ed_user_name);
        edPassword = findViewById(R.id.ed_password);
        edDeviceName = findViewById(R.id.ed_device_name);
        llDeviceName = findViewById(R.id.ll_device_name);
        llLogin = findViewById(R.id.ll_login);
        Button cancle_btn = findViewById(R.id.cancle_btn);
        Button login_btn = findViewById(R.id.login_btn);
        Button google_login_btn = findViewById(R.id.google_login_btn);
        Button skip_btn = findViewById(R.id.skip_btn);
        Button btn_login_with_email = findViewById(R.id.btn_login_with_email);
        ImageView iv_back = findViewById(R.id.iv_back);
        txRegister = findViewById(R.id.tx_register_now);
        txDeviceName = findViewById(R.id.tx_device_name);
        TextView tx_forgot_password = findViewById(R.id.tx_forgot_password);

        // Must run before the adapter is built near the end of onCreate, otherwise that adapter
        // would hold the empty list from the field initializer.
        initKidsAgeList();

        // The email and password form stays hidden until this button is pressed.
        btn_login_with_email.setOnClickListener(view -> {
            llLogin.setVisibility(View.VISIBLE);
        });

        tx_forgot_password.setOnClickListener(view -> {
            showForgotPassword();
        });

        google_login_btn.setOnClickListener(view -> {
            isHomeApp = 1;
            googleSignIn();
        });
        // Skipping stores force_login as 1 and closes the screen without logging in.
        skip_btn.setOnClickListener(view -> {
            CustomDashboardApplication.setInt(context, Consts.force_login, 1);
            finish();
        });
        cancle_btn.setOnClickListener(view -> {
            finish();
        });
        iv_back.setOnClickListener(view -> {
            // When no login finished, both tokens a half-finished login chain may have stored are
            // cleared, so they are not kept after leaving.
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) != 1) {
                CustomDashboardApplication.setString(context, Consts.api_auth_token, "");
                CustomDashboardApplication.setString(context, "token", "");
            }
            finish();
        });

        // Checks the fields in order: user name required; if it contains "@", it must also match
        // the email pattern; then password required. For example, "sam" skips the pattern check,
        // while "sam@" fails it and sets the error on the user name field.
        login_btn.setOnClickListener(view -> {
            isGoogleLogin = false;
            if (edUserName.getText().toString().trim().length() == 0) {
                edUserName.setError(getResources().getString(R.string.name_required));
                edUserName.setFocusable(true);
                edUserName.requestFocus();
            } else {
                if (edUserName.getText().toString().contains("@")) {
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(edUserName.getText().toString().trim()).matches()) {
                        edUserName.setError(getResources().getString(R.string.name_required));
                        edUserName.setFocusable(true);
                        edUserName.requestFocus();
                    } else {
                        if (edPassword.getText().toString().trim().length() == 0) {
                            edPassword.setError(getResources().getString(R.string.pwd_required));
                            edPassword.setFocusable(true);
                            edPassword.requestFocus();
                        } else {
                            // Both branches call the same method; userAuthentication itself
                            // chooses between profile_name and profile_id by reading edDeviceName.
                            if (edDeviceName.getText().toString().trim().length() == 0) {
                                userAuthentication();
                            } else {
                                userAuthentication();
                            }
                        }
                    }
                } else {
                    if (edPassword.getText().toString().trim().length() == 0) {
                        edPassword.setError(getResources().getString(R.string.pwd_required));
                        edPassword.setFocusable(true);
                        edPassword.requestFocus();
                    } else {
                        if (edDeviceName.getText().toString().trim().length() == 0) {
                            userAuthentication();
                        } else {
                            userAuthentication();
                        }
                    }
                }
            }
        });

        spinner_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 is the placeholder and leaves the previous choice in place. The
                // adapter is built on profileListModels, so pos indexes that list directly.
                if (pos > 0) {
                    profileName = spinner_list.getSelectedItem().toString();
                    profileId = profileListModels.get(pos).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        txRegister.setOnClickListener(view -> {
            isHomeApp = 1;
            startActivity(new Intent(context, Register.class));
        });
        spinner_kids_age_login.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Skips the placeholder; for example position 3 selects id 3 with label "8-11"
                // from kidsAgeList.
                if (pos > 0) {
                    ageGroupId = kidsAgeList.get(pos).getId();
                    ageGroup = kidsAgeList.get(pos).getProfileName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Age spinner on the main form; its items come from initKidsAgeList, with the placeholder
        // first.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.view_spinner_item, kidsAgeList);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_list);
        spinner_kids_age_login.setAdapter(arrayAdapter);
    }

    /**
     * beginSignIn returns a pending intent for the account chooser, which signInLauncher starts. A
     * failure, such as no usable Google account, is logged and shown as a short toast.
     */
    private void googleSignIn() {
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, result -> {
                    IntentSenderRequest request = new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build();
                    signInLauncher.launch(request);
                })
                .addOnFailureListener(this, e -> {
                    e.printStackTrace();
                    Log.e("GoogleSignIn", "Sign-in failed: " + e.getMessage());
                    Toast.makeText(this, "Sign-in failed", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Rebuilds the age list with a placeholder of id 0 followed by ids 1 to 5, so each entry's id
     * equals its spinner position; for example "12-15" sits at position 4 with id 4.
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

    @Override
    protected void onResume() {
        super.onResume();
        isHomeApp = 1;
        // From API 26 the device check waits for READ_PHONE_STATE and otherwise asks for it; on
        // older versions it runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this, permit[0])
                    == PackageManager.PERMISSION_GRANTED) {
                isUserExist();
            } else {
                requestpermission();
            }
        } else {
            isUserExist();
        }
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(request, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isUserExist();
        }
    }

    @Override
    public void requestpermission() {
        isHomeApp = 1;
        try {
            ActivityCompat.requestPermissions(this, permit, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Needs a signed-in account with an email; it then shows the progress dialog, marks the Google
     * path, and runs RetrieveTokenTask for that email. An ApiException ends the flow silently.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                if (account.getEmail() != null) {
                    emailStr = account.getEmail();
                    isGoogleLogin = true;
                    dialogLoader.showProgressDialog();
                    new Login.RetrieveTokenTask().execute(emailStr);
                }
            }
        } catch (ApiException e) {
        }
    }

    /**
     * Same token fetch as the Task overload, driven by a GoogleSignInResult, but without setting
     * isGoogleLogin or showing the progress dialog.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            emailStr = acct.getEmail();
            new Login.RetrieveTokenTask().execute(emailStr);
        }
    }

    /**
     * Fetches an OAuth2 access token for the profile and email scopes on a background thread, then
     * hands it to loginWithGoogle on the main thread.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... accountName) {
            String accountEmail = accountName[0];
            String scope = "oauth2:profile email";
            String token = null;
            try {
                // getToken blocks on network I/O, which is why this call is inside doInBackground.
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountEmail, scope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // When the user must still grant consent, the consent screen is launched and token
                // stays null. Its result reaches onActivityResult under RC_SIGN_IN, which runs
                // this task again.
                startActivityForResult(userRecoverableException.getIntent(), RC_SIGN_IN);
            } catch (IOException | GoogleAuthException e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
            // Null when consent was needed or an error was caught; onPostExecute still runs either
            // way.
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            Log.e("google_token", token != null ? "received" : "null");
            googleAccessToken = token;
            // Reads the emailStr field rather than the task argument. The empty profile name means
            // a profile_name is never sent on this first call.
            loginWithGoogle(emailStr, "");
        }
    }

    /**
     * Writes the device serial to a file when the needed storage permission is present, then posts
     * the serial to checkDeviceExists. A status-1 answer only hides the register link; anything
     * else shows the server message.
     */
    private void isUserExist() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);

                /*  Write Serial Number - Start */
                if (Utils.isMarshMallow()) {
                    if (Utils.isTiramisu() && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                        // The stored generated serial is written unless it is empty or the text
                        // "null" in any case; for example, a stored "NULL" falls back to
                        // getSerialNumber().
                        if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, Consts.generated_serial_no)) &&
                                !CustomDashboardApplication.getString(context, Consts.generated_serial_no).equalsIgnoreCase("null"))
                            Utils.writeToFile(context, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                        else Utils.writeToFile(context, CustomDashboardApplication.getSerialNumber());
                    } else {
                        if (Utils.isLessTiramisu()) {
                            int writeStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                int readStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (readStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                    if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, Consts.generated_serial_no)) &&
                                            !CustomDashboardApplication.getString(context, Consts.generated_serial_no).equalsIgnoreCase("null"))
                                        Utils.writeToFile(context, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                                    else Utils.writeToFile(context, CustomDashboardApplication.getSerialNumber());
                                }
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, Consts.generated_serial_no)) &&
                            !CustomDashboardApplication.getString(context, Consts.generated_serial_no).equalsIgnoreCase("null"))
                        Utils.writeToFile(context, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                    else Utils.writeToFile(context, CustomDashboardApplication.getSerialNumber());
                }
                /*  Write Serial Number - End */

                JsonObject requestObj = new JsonObject();
                // Here only an empty stored value falls back to getSerialNumber(); any other
                // stored text is sent as is.
                if ( !CustomDashboardApplication.getString( context, Consts.generated_serial_no ).equals("" )
                        && CustomDashboardApplication.getString( context, Consts.generated_serial_no ) != null ) {

                    requestObj.addProperty( Consts.serial_number, CustomDashboardApplication.getString( context, Consts.generated_serial_no ) );
                } else {

                    requestObj.addProperty( Consts.serial_number, CustomDashboardApplication.getSerialNumber() );
                }
                Log.e("requestObj", requestObj.toString());

                Call<JsonObject> call = retrofitService.checkDeviceExists(requestObj);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // isUserExist itself never shows the progress dialog; this hide covers one
                        // left open by another call.
                        dialogLoader.hideProgressDialog();

                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("resp", response.body().toString());
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    // With status 1 the register link is hidden whatever
                                    // responseMessage says.
                                    if (jsonObject.getInt(Consts.status) == 1) {
                                        try {
                                            if (jsonObject.getString(Consts.responseMessage).equalsIgnoreCase("Device exist.")) {
                                                txRegister.setVisibility(View.GONE);
                                            } else {
                                                txRegister.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // For HTTP codes other than 200 or 201 the error body is parsed as
                            // JSON. String.valueOf on the Gson element gives its JSON text, so a
                            // message arrives wrapped in quotes, and a missing key gives "null".
                            try {
                                if (response.errorBody() != null) {
                                    String errorMessage = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", errorMessage);
                                    Gson gson = new Gson();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    JsonObject parsedError = adapter.fromJson(errorMessage);
                                    ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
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
     * Sends email, password, either a profile name or a profile id, the stored firebase token, the
     * device serial and age_group to checkUserAuthentication. On success it stores the auth token
     * and continues with getAuthenticate; otherwise it reads the error body to decide between
     * showing profile inputs, offering device registration, or showing the message.
     */
    private void userAuthentication() {
        try {
            if (NetConnectivity.isOnline(context)) {
                // The progress dialog stays up across getAuthenticate and getProfileCounter on
                // success; each failing branch hides it.
                dialogLoader.showProgressDialog();

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);

                JsonObject requestObj = new JsonObject();
                requestObj.addProperty(Consts.email, edUserName.getText().toString().trim());
                requestObj.addProperty(Consts.password, edPassword.getText().toString().trim());
                // The length is tested before trimming, so a name of only spaces still takes this
                // branch and sends an empty profile_name. For example, edDeviceName "Sam" sends
                // profile_name "Sam", while an empty field sends profile_id with the current
                // profileId, 0 if none was picked.
                if (edDeviceName.getText().toString().length() > 0) {
                    requestObj.addProperty(Consts.profile_name, edDeviceName.getText().toString().trim());
                } else {
                    requestObj.addProperty(Consts.profile_id, profileId);
                }
                requestObj.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));
                // A stored serial that is empty or the text "null" falls back to
                // getSerialNumber().
                if (!TextUtils.isEmpty(CustomDashboardApplication.getString(context, Consts.generated_serial_no)) &&
                        !CustomDashboardApplication.getString(context, Consts.generated_serial_no).equalsIgnoreCase("null")) {

                    requestObj.addProperty(Consts.device_serial_number, CustomDashboardApplication.getString(context, Consts.generated_serial_no));
                } else {

                    requestObj.addProperty(Consts.device_serial_number, CustomDashboardApplication.getSerialNumber());
                }
                // 0 when no age group was chosen in either age spinner.
                requestObj.addProperty(Consts.age_group, ageGroupId);

                // The password is left out of the logged request
                JsonObject loggedObj = requestObj.deepCopy();
                loggedObj.remove(Consts.password);
                Log.e("requestObj", loggedObj.toString());

                Call<JsonObject> retrofitCall = retrofitService.checkUserAuthentication(requestObj);
                Log.e("requestUrl", retrofitCall.request().toString());
                retrofitCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // A success code with a null body falls through to the error branch,
                            // where errorBody is normally null, so nothing is shown.
                            if ((response.code() == 200 || response.code() == 201) && response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("resp", response.body().toString());

                                // The whole response body is stored as profile_data before its
                                // status is checked, so a status-0 answer also replaces it.
                                CustomDashboardApplication.setString(context, Consts.profile_data, resp);

                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    if (jsonObject.getInt(Consts.status) == 1) {
                                        try {
                                            JSONObject dataObj = jsonObject.getJSONObject(Consts.data);
                                            // getAuthenticate is called only after the token is
                                            // stored, so later calls can read it. If data or
                                            // api_auth_token is missing, the exception is printed
                                            // and the progress dialog stays up.
                                            CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                            getAuthenticate();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        dialogLoader.hideProgressDialog();
                                        ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The error body drives the profile flow: data.ask_profile_name
                                // decides whether the name field, the profile spinner and the
                                // popup are shown.
                                try {
                                    dialogLoader.hideProgressDialog();
                                    if (response.errorBody() != null) {
                                        String errorMessage = response.errorBody().string();
                                        Log.d("tag", "onResponse - Status : " + response.code());
                                        Log.e("regErr->", errorMessage);
                                        Gson gson = new Gson();
                                        TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                        JsonObject parsedError = adapter.fromJson(errorMessage);

                                        JsonElement jsonObjectData = parsedError.get(Consts.data);
                                        // A JSON null data leads to the message matching below; an
                                        // object leads to the profile branches.
                                        if (!(jsonObjectData instanceof JsonNull)) {
                                            JsonObject dataObj = (JsonObject) jsonObjectData;

                                            // A JSON null ask_profile_name hides every profile
                                            // input and shows the message.
                                            if (dataObj.get(Consts.ask_profile_name) instanceof JsonNull) {
                                                txDeviceName.setVisibility(View.GONE);
                                                llDeviceName.setVisibility(View.GONE);
                                                cv_list.setVisibility(View.GONE);
                                                txDeviceList.setVisibility(View.GONE);
                                                txOr.setVisibility(View.GONE);
                                                ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                            } else {
                                                // A value of 1 means the account needs a profile for
                                                // this device: the name inputs appear, the popup
                                                // opens, and the inline spinner is filled from
                                                // user_profiles.
                                                if (dataObj.get(Consts.ask_profile_name).getAsInt() == 1) {
                                                    txDeviceName.setVisibility(View.VISIBLE);
                                                    llDeviceName.setVisibility(View.VISIBLE);
                                                    JsonElement userProfiles = dataObj.get(Consts.user_profiles);
                                                    if (!(userProfiles instanceof JsonNull)) {
                                                        // Cleared before the popup opens so its choice
                                                        // writes profileId and retries userAuthentication,
                                                        // not the Google login.
                                                        isGoogleLogin = false;
                                                        // The popup builds its own list; the inline list
                                                        // below is rebuilt separately from the same JSON.
                                                        showProfilePopUp(userProfiles);
                                                        profileListModels = new ArrayList<>();
                                                        // Placeholder at index 0 with id 0, which keeps
                                                        // spinner positions equal to list indexes.
                                                        profileListModels.add(0, new ProfileListModel(0, "--- Select Kid ---", ""));

                                                        if (userProfiles.getAsJsonArray().size() > 0) {
                                                            cv_list.setVisibility(View.VISIBLE);
                                                            txDeviceList.setVisibility(View.VISIBLE);
                                                            txOr.setVisibility(View.VISIBLE);

                                                            for (int i = 0; i < userProfiles.getAsJsonArray().size(); i++) {
                                                                // Each entry must hold id, profile_id and
                                                                // profile_name. A missing field throws, the outer
                                                                // catch prints it, and the inline spinner is left
                                                                // unset.
                                                                JsonObject profileObj = (JsonObject) userProfiles.getAsJsonArray().get(i);

                                                                ProfileListModel model = new ProfileListModel();
                                                                model.setId(profileObj.get("id").getAsInt());
                                                                model.setProfileId(profileObj.get(Consts.profile_id).getAsString());
                                                                model.setProfileName(profileObj.get(Consts.profile_name).getAsString());

                                                                profileListModels.add(model);
                                                            }

                                                            profileListAdapter = new ArrayAdapter<>(Login.this, R.layout.view_spinner_item, profileListModels);
                                                            profileListAdapter.setDropDownViewResource(R.layout.spinner_list);
                                                            spinner_list.setAdapter(profileListAdapter);
                                                        } else {
                                                            // An empty profile array hides the spinner card, so
                                                            // only the typed profile name remains.
                                                            cv_list.setVisibility(View.GONE);
                                                            txDeviceList.setVisibility(View.GONE);
                                                            txOr.setVisibility(View.GONE);
                                                        }
                                                    }

                                                } else {
                                                    // Any ask_profile_name value other than 1 hides the
                                                    // profile inputs and shows the message.
                                                    txDeviceName.setVisibility(View.GONE);
                                                    llDeviceName.setVisibility(View.GONE);
                                                    cv_list.setVisibility(View.GONE);
                                                    txDeviceList.setVisibility(View.GONE);
                                                    txOr.setVisibility(View.GONE);

                                                    ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                                }
                                            }
                                        } else {

                                            // Matching uses contains, so the quotes added by
                                            // String.valueOf do not matter. Any of the three
                                            // phrases shows a toast and the dialog to register
                                            // this device under a new serial.
                                            String strMessage = String.valueOf(parsedError.get(Consts.responseMessage));
                                            if (!TextUtils.isEmpty(strMessage) && (strMessage.contains("This device is not belongs to this account")
                                                    || strMessage.contains("Device already registered")
                                                    || strMessage.contains("We can`t find an account with this credentials."))) {
                                                Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                                                showNewUserRegisterDialog();
                                            } else {
                                                ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                            }
                                        }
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
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the authenticate URL from a base path, the device serial and a fixed trailing key
     * segment, then requests it. The token in the response is handed to getProfileCounter and also
     * stored under "token".
     */
    private void getAuthenticate() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                // Shows the dialog again; it is hidden in the error branches here or in
                // getProfileCounter's response.
                dialogLoader.showProgressDialog();

                String url = "https://api.service.example/api/v1/authenticate/";
                // Same serial choice as isUserExist: the stored generated value unless empty,
                // otherwise getSerialNumber().
                if ( !CustomDashboardApplication.getString( context, Consts.generated_serial_no ).equals("" )
                        && CustomDashboardApplication.getString( context, Consts.generated_serial_no ) != null ) {

                    url = url + CustomDashboardApplication.getString( context, Consts.generated_serial_no ) + "/" + "YOUR_API_KEY";
                } else {

                    url = url + CustomDashboardApplication.getSerialNumber() + "/" + "YOUR_API_KEY";
                }
                Call<JsonObject> call = retrofitService.getAuthenticate(url);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("respCounter", response.body().toString());
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    try {
                                        // getProfileCounter takes the token as an argument, so
                                        // storing it afterwards does not affect that request. If
                                        // "token" is missing, both steps are skipped and the
                                        // progress dialog stays up.
                                        getProfileCounter(jsonObject.getString("token"));
                                        CustomDashboardApplication.setString(context, "token", jsonObject.getString("token"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Only the error branch hides the dialog; on success getProfileCounter
                            // takes it over.
                            dialogLoader.hideProgressDialog();
                            try {
                                if (response.errorBody() != null) {
                                    String errorMessage = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", errorMessage);
                                    Gson gson = new Gson();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    JsonObject parsedError = adapter.fromJson(errorMessage);
                                    ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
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
     * Appends the token to the counter URL path; the answer decides the stored counters and login
     * flags, and then which screen opens next.
     */
    private void getProfileCounter(String token) {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);
                dialogLoader.showProgressDialog();

                String url = "https://api.service.example/api/v1/getProfileCounter_Command/";
                url = url + token;
                Call<JsonObject> call = retrofitService.getCounter(url);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Hidden first so that any following screen or error message is not
                        // covered by it.
                        dialogLoader.hideProgressDialog();
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("respCounter", response.body().toString());
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    // For this endpoint success is status 0; any other status
                                    // shows responseMessage.
                                    if (jsonObject.getInt(Consts.status) == 0) {
                                        try {
                                            JSONObject dataObj = jsonObject.getJSONObject(Consts.data);
                                            CustomDashboardApplication.setInt(context, Consts.profile_counter, dataObj.getInt(Consts.profile_counter));

                                            // device_counter is one less than profile_counter,
                                            // except that 0 gives 1: for example 3 gives 2, 1
                                            // gives 0, and 0 gives 1.
                                            if (dataObj.getInt(Consts.profile_counter) == 0) {
                                                CustomDashboardApplication.setInt(context, Consts.device_counter, 1);
                                            } else {
                                                CustomDashboardApplication.setInt(context, Consts.device_counter, dataObj.getInt(Consts.profile_counter) - 1);
                                            }

                                            // Stored before navigating, so the back button's
                                            // is_logged_in check no longer clears the tokens after
                                            // this point.
                                            CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                            CustomDashboardApplication.setInt(context, Consts.isSettingPopUp, 2);
                                            CustomDashboardApplication.setInt(context, Consts.force_login, 2);
                                            try {
                                                // Samsung devices needing activation go to admin activation, others without all permissions to the permission screen
                                                if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                                                    Intent intent = new Intent(context, ActivateAdminActivity.class);
                                                    startActivity(intent);
                                                } else if (!CustomDashboardApplication.isDeviceSamsungActivated() && !CustomDashboardApplication.checkAllPermissions(context)) {
                                                    Intent intent = new Intent(context, AppPermissionsActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    // Reached only when neither the activation screen
                                                    // nor the permission screen is needed: local
                                                    // receivers hear that permissions are done, the
                                                    // first-install flag is set, and redirectOnActivity
                                                    // moves on.
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Consts.app_permission_done));
                                                    CustomDashboardApplication.setInt(context, "is_first_install", 1);
                                                    isHomeApp = 1;
                                                    CustomDashboardApplication.redirectOnActivity(context, true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                if (response.errorBody() != null) {
                                    String errorMessage = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", errorMessage);
                                    Gson gson = new Gson();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    JsonObject parsedError = adapter.fromJson(errorMessage);
                                    ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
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
     * Builds a dialog that checks the typed email before calling forgotPassword. An empty field
     * shows email_valid, a failed pattern shows email_valid_required, and a valid address sends
     * the request and closes the dialog without waiting for the answer.
     */
    void showForgotPassword() {
        try {
            alertDialogForgotPwd = new AppCompatDialog(context);
            alertDialogForgotPwd.setContentView(R.layout.forgot_password_popup);
            final EditText edEmail = alertDialogForgotPwd.findViewById(R.id.ed_email);
            final Button done_btn = alertDialogForgotPwd.findViewById(R.id.done_btn);

            // findViewById on a dialog returns null when the layout lacks the id, so without the
            // button no click handler is attached.
            if (null != done_btn) {
                done_btn.setOnClickListener(arg0 -> {
                    if (edEmail.getText().toString().trim().length() == 0) {
                        edEmail.setError(getResources().getString(R.string.email_valid));
                        edEmail.setFocusable(true);
                        edEmail.requestFocus();
                    } else {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString().trim()).matches()) {
                            edEmail.setError(getResources().getString(R.string.email_valid_required));
                            edEmail.setFocusable(true);
                            edEmail.requestFocus();
                        } else {
                            forgotPassword(edEmail);
                            alertDialogForgotPwd.dismiss();
                        }
                    }
                });
            }
            // A transparent background lets the layout's own shape show; the window spans the full
            // width and is centred.
            if (alertDialogForgotPwd.getWindow() != null) {
                alertDialogForgotPwd.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialogForgotPwd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialogForgotPwd.getWindow().setGravity(Gravity.CENTER);
                alertDialogForgotPwd.getWindow().getDecorView().setLeft(50);
                alertDialogForgotPwd.getWindow().getDecorView().setRight(50);
            }
            alertDialogForgotPwd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the email to forgotPassword. Status 1 shows a toast that the reset link was sent; any
     * other status or an error body shows the server message.
     */
    private void forgotPassword(EditText editText) {
        try {
            if (NetConnectivity.isOnline(context)) {
                dialogLoader.showProgressDialog();

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);

                JsonObject requestObj = new JsonObject();
                requestObj.addProperty(Consts.email, editText.getText().toString().trim());
                Call<JsonObject> call = retrofitService.forgotPassword(requestObj);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("respCounter", response.body().toString());
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    if (jsonObject.getInt(Consts.status) == 1) {
                                        Toast.makeText(Login.this, "Your password reset link sent to your email.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                if (response.errorBody() != null) {
                                    String errorMessage = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", errorMessage);
                                    Gson gson = new Gson();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    JsonObject parsedError = adapter.fromJson(errorMessage);
                                    ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after both branches, and their exceptions are caught inside, so the
                        // dialog is hidden on every HTTP response.
                        dialogLoader.hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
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
     * Sends the device serial, fixed profile_type and role_id values, the email, the Google access
     * token, the stored firebase token and age_group. Profile fields are added only once the
     * backend has asked for a profile.
     */
    private void loginWithGoogle(String email, String profileName) {
        try {
            if (NetConnectivity.isOnline(context)) {
                dialogLoader.showProgressDialog();

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);

                JsonObject requestObj = new JsonObject();
                if ( !CustomDashboardApplication.getString( context, Consts.generated_serial_no ).equals("" )
                        && CustomDashboardApplication.getString( context, Consts.generated_serial_no ) != null ) {

                    requestObj.addProperty( Consts.device_serial_number, CustomDashboardApplication.getString( context, Consts.generated_serial_no ) );
                } else {

                    requestObj.addProperty( Consts.device_serial_number, CustomDashboardApplication.getSerialNumber() );
                }
                requestObj.addProperty(Consts.profile_type, 1);
                requestObj.addProperty(Consts.role_id, 113);
                requestObj.addProperty(Consts.email, email);
                // Once isProfile is 1, a non-empty name sends profile_name, otherwise
                // googleProfileId goes as profile_id. For example, typing "Sam" sends profile_name
                // "Sam"; picking the spinner entry with id 7 and typing nothing sends profile_id
                // 7.
                if (isProfile == 1) {
                    if (profileName != null && !TextUtils.isEmpty(profileName)) {
                        requestObj.addProperty(Consts.profile_name, profileName);
                    } else {
                        requestObj.addProperty(Consts.profile_id, googleProfileId);
                    }
                }
                // googleAccessToken is null when the token task caught an error or needed consent.
                requestObj.addProperty(Consts.google_access_token, googleAccessToken);
                requestObj.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));
                requestObj.addProperty(Consts.age_group, ageGroupId);

                // The Google access token is left out of the logged request
                JsonObject loggedObj = requestObj.deepCopy();
                loggedObj.remove(Consts.google_access_token);
                Log.e("respObj", loggedObj.toString());

                Call<JsonObject> call = retrofitService.loginWithGoogle(requestObj);
                Log.e("url", call.request().toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body() != null) {
                                String resp = response.body().toString();
                                Log.e("respCounter", response.body().toString());
                                // Stored before the status check, as in userAuthentication.
                                CustomDashboardApplication.setString(context, Consts.profile_data, resp);
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(resp);
                                    if (jsonObject.getInt(Consts.status) == 1) {
                                        try {
                                            JSONObject dataObj = jsonObject.getJSONObject(Consts.data);
                                            // Both branches store api_auth_token when it is
                                            // present and not null, set is_logged_in and call
                                            // getAuthenticate; only the order of the last two
                                            // differs. getAuthenticate is asynchronous, so the
                                            // flag is set before its callback runs either way.
                                            if (isProfile == 1) {
                                                if (Utils.contains(dataObj, Consts.api_auth_token) && !dataObj.isNull(Consts.api_auth_token)) {
                                                    try {
                                                        CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                getAuthenticate();
                                                CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                            } else {
                                                if (Utils.contains(dataObj, Consts.api_auth_token) && !dataObj.isNull(Consts.api_auth_token)) {
                                                    try {
                                                        CustomDashboardApplication.setString(context, Consts.api_auth_token, dataObj.getString(Consts.api_auth_token));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                CustomDashboardApplication.setInt(context, Consts.is_logged_in, 1);
                                                getAuthenticate();
                                            }
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Status other than 1 hides the dialog and shows
                                        // responseMessage.
                                        dialogLoader.hideProgressDialog();
                                        ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                // The dialog is hidden before parsing, so no later branch here
                                // needs to hide it.
                                dialogLoader.hideProgressDialog();
                                if (response.errorBody() != null) {
                                    String errorMessage = response.errorBody().string();
                                    Log.d("tag", "onResponse - Status : " + response.code());
                                    Log.e("regErr->", errorMessage);
                                    Gson gson = new Gson();
                                    TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                    JsonObject parsedError = adapter.fromJson(errorMessage);

                                    JsonElement jsonObjectData = parsedError.get(Consts.data);
                                    if (!(jsonObjectData instanceof JsonNull)) {
                                        JsonObject dataObj = (JsonObject) jsonObjectData;
                                        JsonObject userProfileData = parsedError.getAsJsonObject(Consts.data);
                                        // An ask_profile_name of 1 switches to profile selection.
                                        // isProfile makes the next loginWithGoogle call send
                                        // profile fields, and isGoogleLogin routes the popup's
                                        // choice back to this method.
                                        // Any other answer, or none, shows the message.
                                        JsonElement askProfileName = userProfileData.get(Consts.ask_profile_name);
                                        if (askProfileName != null && !askProfileName.isJsonNull() && askProfileName.getAsInt() == 1) {
                                            isProfile = 1;
                                            // user_profiles is passed as is; the popup treats a
                                            // JSON null as no profiles and shows only the name
                                            // field.
                                            JsonElement user_profiles = dataObj.get(Consts.user_profiles);
                                            isGoogleLogin = true;
                                            showProfilePopUp(user_profiles);
                                        } else {
                                            ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                        }
                                    } else {

                                        // Only two phrases lead to the register dialog here; other
                                        // messages are shown as errors.
                                        String strMessage = String.valueOf(parsedError.get(Consts.responseMessage));
                                        if (!TextUtils.isEmpty(strMessage) && (strMessage.contains("This device is not belongs to this account")
                                                || strMessage.contains("Device already registered"))) {
                                            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                                            showNewUserRegisterDialog();
                                        } else {
                                            ShowMessage.showError(context, String.valueOf(parsedError.get(Consts.responseMessage)));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure hides the dialog and shows nothing else.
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
     * Shows the profile dialog, with a list of existing profiles when user_profiles has entries, a
     * name field and an age spinner. The Done button either sends a typed name with an age group,
     * or sends the picked profile id, through the login method that isGoogleLogin selects.
     */
    void showProfilePopUp(JsonElement user_profiles) {
        alertDialogProfileName = new AppCompatDialog(context);
        alertDialogProfileName.setContentView(R.layout.profile_name_layout);

        final EditText ed_profile_name = alertDialogProfileName.findViewById(R.id.ed_profile_name);
        final TextView tx_or = alertDialogProfileName.findViewById(R.id.tx_or);
        final TextView tx_device_list = alertDialogProfileName.findViewById(R.id.tx_device_list);
        final CardView cv_list = alertDialogProfileName.findViewById(R.id.cv_list);
        final Spinner spinner_list = alertDialogProfileName.findViewById(R.id.spinner_list);
        final Button done_btn = alertDialogProfileName.findViewById(R.id.done_btn);
        final Spinner spinner_kids_age = alertDialogProfileName.findViewById(R.id.spinner_kids_age);

        // Local list that shadows the field; the popup's spinner listener reads this one, so
        // positions match the adapter below.
        final ArrayList<ProfileListModel> profileListModels = new ArrayList<>();
        // For a JSON null the list stays empty and no adapter is set, so only the name field and
        // the age spinner can be used.
        if (!(user_profiles instanceof JsonNull)) {
            profileListModels.add(0, new ProfileListModel(0, "--- Select Kid ---", ""));
            if (user_profiles.getAsJsonArray().size() > 0) {
                if (cv_list != null) {
                    cv_list.setVisibility(View.VISIBLE);
                }
                if (tx_device_list != null) {
                    tx_device_list.setVisibility(View.VISIBLE);
                }
                if (tx_or != null) {
                    tx_or.setVisibility(View.VISIBLE);
                }
                // Each entry must hold id, profile_id and profile_name; a missing one throws out
                // of this method before the dialog is shown.
                for (int i = 0; i < user_profiles.getAsJsonArray().size(); i++) {
                    JsonObject profileObj = (JsonObject) user_profiles.getAsJsonArray().get(i);

                    ProfileListModel model = new ProfileListModel();
                    model.setId(profileObj.get("id").getAsInt());
                    model.setProfileId(profileObj.get(Consts.profile_id).getAsString());
                    model.setProfileName(profileObj.get(Consts.profile_name).getAsString());

                    profileListModels.add(model);
                }

                ArrayAdapter profileListAdapter = new ArrayAdapter(this, R.layout.view_spinner_item, profileListModels);
                profileListAdapter.setDropDownViewResource(R.layout.spinner_list);
                if (spinner_list != null) {
                    spinner_list.setAdapter(profileListAdapter);
                }
            } else {
                if (cv_list != null) {
                    cv_list.setVisibility(View.GONE);
                }
                if (tx_device_list != null) {
                    tx_device_list.setVisibility(View.GONE);
                }
                if (tx_or != null) {
                    tx_or.setVisibility(View.GONE);
                }
            }
        }

        // Replaces the kidsAgeList field; the main form's adapter keeps the previous list, whose
        // contents are the same, so positions still line up.
        initKidsAgeList();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.view_spinner_item, kidsAgeList);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_list);
        if (spinner_kids_age != null) {
            spinner_kids_age.setAdapter(arrayAdapter);
        }

        if (spinner_list != null) {
            spinner_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    if (pos > 0) {
                        // isGoogleLogin is read when an item is picked, not when the popup opens.
                        if (isGoogleLogin) {
                            googleProfileId = profileListModels.get(pos).getId();
                        } else {
                            profileId = profileListModels.get(pos).getId();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (spinner_kids_age != null) {
            spinner_kids_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Unlike the main form, position 0 is accepted here and maps to id 0, so
                    // picking the placeholder clears a chosen age group.
                    ageGroupId = kidsAgeList.get(pos).getId();
                    ageGroup = kidsAgeList.get(pos).getProfileName();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        if (done_btn != null) {
            done_btn.setOnClickListener(v -> {
                // A typed name wins over a spinner pick. It needs an age group; for example name
                // "Sam" with "4-7" picked sets ageGroupId 2 and retries the login with that name.
                if (ed_profile_name.getText().toString().length() > 0) {
                    if (ageGroupId==0){
                        Toast.makeText(context, getString(R.string.select_kids_age), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        googleProfileName = ed_profile_name.getText().toString();
                        if (isGoogleLogin) {
                            loginWithGoogle(emailStr, googleProfileName);
                        } else {
                            // Putting the name in edDeviceName makes userAuthentication send
                            // profile_name instead of profile_id.
                            edDeviceName.setText(googleProfileName);
                            userAuthentication();
                        }
                        alertDialogProfileName.dismiss();
                    }
                } else {
                    // With no typed name, a profile must be picked in the spinner; an id of 0 is
                    // the placeholder and shows the toast.
                    if (isGoogleLogin) {
                        if (googleProfileId > 0) {
                            // loginWithGoogle sends profile_id with googleProfileId when
                            // googleProfileName is null or empty.
                            loginWithGoogle(emailStr, googleProfileName);
                            alertDialogProfileName.dismiss();
                        } else {
                            Toast.makeText(context, "Select kid's profile or enter kid's details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (profileId > 0) {
                            userAuthentication();
                        } else {
                            Toast.makeText(context, "Select kid's profile or enter kid's details", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Same window setup as the forgot-password dialog, without the edge offsets.
        if (alertDialogProfileName.getWindow() != null) {
            alertDialogProfileName.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialogProfileName.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialogProfileName.getWindow().setGravity(Gravity.CENTER);
        }
        alertDialogProfileName.show();
    }

    /**
     * Offers to register this device as new or to skip login. Yes retries the current login
     * method; Skip opens the activation screen, the permission screen, or redirects onward.
     */
    private void showNewUserRegisterDialog() {
        try {
            AppCompatDialog registerDialog = new AppCompatDialog(context);
            registerDialog.setContentView(R.layout.item_register_new_device);
            TextView tv_message = registerDialog.findViewById(R.id.tv_message);
            Button btn_yes = registerDialog.findViewById(R.id.btn_yes);
            Button btn_skip_login = registerDialog.findViewById(R.id.btn_skip_login);
            if (btn_yes != null) {
                btn_yes.setOnClickListener(v -> {
                    registerDialog.dismiss();
                    // Runs before the retry so that whatever this call stores is in place when the
                    // request is built.
                    Utils.getRandomString(context);
                    if (isGoogleLogin) {
                        loginWithGoogle(emailStr, "");
                    } else {
                        // Clearing the stored serial makes userAuthentication fall back to
                        // getSerialNumber(), and the empty name with profileId 0 sends profile_id
                        // 0.
                        CustomDashboardApplication.setString(context, Consts.generated_serial_no, "");
                        profileId = 0;
                        edDeviceName.setText("");
                        userAuthentication();
                    }
                });
            }
            if (btn_skip_login != null) {
                btn_skip_login.setOnClickListener(v -> {
                    registerDialog.dismiss();
                    // Same three-way routing as after a successful login, but without setting the
                    // login flags.
                    if (CustomDashboardApplication.isDeviceSamsungAndSupportActivation() && !CustomDashboardApplication.isDeviceSamsungActivated()) {
                        startActivity(new Intent(context, ActivateAdminActivity.class));
                        finish();
                    } else if (!CustomDashboardApplication.isDeviceSamsungActivated() && !CustomDashboardApplication.checkAllPermissions(context)) {
                        Intent intent = new Intent(context, AppPermissionsActivity.class);
                        // NEW_TASK with CLEAR_TASK starts the permission screen in a fresh task,
                        // so this activity and any below it are removed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        CustomDashboardApplication.setInt(context, "is_first_install", 1);
                        Log.e("LoginOrSignUpActivity", "onClick: Condition 3 @104");
                        // This branch does not call finish; redirectOnActivity decides what
                        // happens to this screen.
                        CustomDashboardApplication.redirectOnActivity(context, true);
                    }
                });
            }

            if (registerDialog.getWindow() != null) {
                registerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                registerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                registerDialog.getWindow().setGravity(Gravity.CENTER);
                registerDialog.getWindow().getDecorView().setLeft(20);
                registerDialog.getWindow().getDecorView().setRight(20);
            }
            registerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a profile for this device with the typed email, password and profile name. On
     * success the server message appears in a dialog whose Ok runs userAuthentication again.
     */
    private void profileDeviceAuthentication() {
        try {
            if (NetConnectivity.isOnline(context)) {
                dialogLoader.showProgressDialog();

                RetrofitService retrofitService = RetrofitExtra.getInstance().create(RetrofitService.class);

                JsonObject requestObj = new JsonObject();
                if ( !CustomDashboardApplication.getString( context, Consts.generated_serial_no ).equals("" )
                        && CustomDashboardApplication.getString( context, Consts.generated_serial_no ) != null ) {

                    requestObj.addProperty( Consts.device_serial_number, CustomDashboardApplication.getString( context, Consts.generated_serial_no ) );
                } else {

                    requestObj.addProperty( Consts.device_serial_number, CustomDashboardApplication.getSerialNumber() );
                }
                // Sent untrimmed, unlike the fields in userAuthentication.
                requestObj.addProperty(Consts.profile_name, edDeviceName.getText().toString());
                requestObj.addProperty(Consts.profile_type, 1);
                requestObj.addProperty(Consts.role_id, 113);
                requestObj.addProperty(Consts.email, edUserName.getText().toString());
                requestObj.addProperty(Consts.password, edPassword.getText().toString());
                requestObj.addProperty(Consts.device_gcm_token, CustomDashboardApplication.getString(context, Consts.firebase_token));

                // The password is left out of the logged request
                JsonObject loggedObj = requestObj.deepCopy();
                loggedObj.remove(Consts.password);
                Log.e("requestObj", loggedObj.toString());

                Call<JsonObject> retrofitCall = retrofitService.profileDeviceRegister(requestObj);
                Log.e("requestUrl", retrofitCall.request().toString());
                retrofitCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            dialogLoader.hideProgressDialog();
                            if (response.code() == 200 || response.code() == 201) {
                                if (response.body() != null) {
                                    String resp = response.body().toString();
                                    Log.e("resp", response.body().toString());

                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(resp);
                                        if (jsonObject.getInt(Consts.status) == 1) {
                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(jsonObject.getString(Consts.responseMessage));
                                                // The progress dialog is shown again here because
                                                // userAuthentication continues into the authenticate
                                                // chain.
                                                builder.setNeutralButton("Ok", (dialogInterface, i) -> {
                                                    dialogLoader.showProgressDialog();
                                                    userAuthentication();
                                                    dialog.dismiss();
                                                });
                                                dialog = builder.create();
                                                // Buttons exist only after the dialog is shown,
                                                // which is why the all-caps change waits for the
                                                // show listener.
                                                dialog.setOnShowListener(dialogInterface -> dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false));
                                                dialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ShowMessage.showError(context, jsonObject.getString(Consts.responseMessage));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    if (response.errorBody() != null) {
                                        String errorMessage = response.errorBody().string();
                                        Log.d("tag", "onResponse - Status : " + response.code());
                                        Log.e("regErr->", errorMessage);
                                        Gson gson = new Gson();
                                        TypeAdapter<JsonObject> adapter = gson.getAdapter(JsonObject.class);
                                        JsonObject parsedError = adapter.fromJson(errorMessage);

                                        String strMessage = String.valueOf(parsedError.get(Consts.responseMessage));
                                        // Only "Device already registered" leads to the register
                                        // dialog; other messages are shown as errors.
                                        if (!TextUtils.isEmpty(strMessage) && strMessage.contains("Device already registered")) {
                                            Toast.makeText(context, String.valueOf(parsedError.get(Consts.responseMessage)), Toast.LENGTH_SHORT).show();
                                            showNewUserRegisterDialog();
                                        } else {
                                            ShowMessage.showError(context, strMessage);
                                        }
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
                        // A transport failure is only printed; the progress dialog shown at the
                        // start stays up.
                        t.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signIn() {
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. It receives the chooser result that googleSignIn
     * launches.
     */
    private final ActivityResultLauncher<IntentSenderRequest> signInLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                // A cancelled chooser or a missing result intent does nothing, with no message.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    try {
                        SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(result.getData());
                        String idToken = credential.getGoogleIdToken();
                        String email = credential.getId();
                        // A credential without a Google ID token is ignored, even though the email
                        // is known.
                        if (idToken != null) {
                            Log.d("GoogleSignIn", "Sign-in successful: " + email);
                            Toast.makeText(this, "Welcome " + email, Toast.LENGTH_SHORT).show();
                            // The backend login goes the way of the consent result: the access
                            // token for this account, then loginWithGoogle.
                            emailStr = email;
                            isGoogleLogin = true;
                            dialogLoader.showProgressDialog();
                            new Login.RetrieveTokenTask().execute(emailStr);
                        }
                    } catch (ApiException e) {
                        // Only the status code is logged; the progress dialog has not been shown
                        // at this point, so nothing needs hiding.
                        Log.e("GoogleSignIn", "Sign-in error: " + e.getStatusCode());
                    }
                }
            });
}
