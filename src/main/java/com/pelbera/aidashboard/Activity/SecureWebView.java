/*
 * Shows web pages in an in-app WebView with an address bar, either as free browsing or locked to
 * one URL passed in by a shortcut, and keeps a log of visited links with start and end times.
 * onCreate sets up the WebView and loads the stored log from webHistory.dat. It then wires the
 * address bar, search, clear and back controls, and, when the user is logged in, calls
 * getWebHistory to fill the address bar's suggestions from the server. Link clicks that leave the
 * current host, searches and the last back press all update the shared webHistoryModels list,
 * which is written back to webHistory.dat and uploaded when logged in. Page requests for the
 * camera or microphone pass through askForPermission and onRequestPermissionsResult, and page file
 * inputs pass through a chooser whose answer onActivityResult hands back to the page.
 */
package com.pelbera.aidashboard.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.pelbera.aidashboard.Adapter.HistoryListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.APIManager;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.DialogLoader;
import com.pelbera.aidashboard.Extra.NetConnectivity;
import com.pelbera.aidashboard.Extra.RetrofitExtra;
import com.pelbera.aidashboard.Extra.RetrofitService;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Model.HistoryUrlModel;
import com.pelbera.aidashboard.Model.WebHistoryModel;
import com.pelbera.aidashboard.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecureWebView extends BaseActivity {
    private WebView webView;
    private Context context;
    private ImageView ivSearch, ivClose, ivBack;
    private AutoCompleteTextView edPath;
    /**
     * Address that is loaded and shown in the box; it is set from the shortcut intent, from the
     * search box or from a followed link.
     */
    private String webPath;
    private APIManager apiManager;
    /**
     * Search prefix: text that doesn't start with http is appended to it, so typing weather loads
     * this prefix followed by weather.
     */
    private String defaultUrl = "https://www.google.com/search?q=";
    private int isFilter = 0;
    /**
     * Visit log shared by every navigation handler. An entry is closed by copying it with an end
     * time and the minutes from CustomDashboardApplication.calculateMinutes, and the search
     * handler treats an entry with an empty end time as still open.
     */
    private ArrayList<WebHistoryModel> webHistoryModels;
    /**
     * Server history URLs behind the address bar suggestions; the position of a clicked suggestion
     * indexes this list.
     */
    private ArrayList<HistoryUrlModel> historyUrlModels;
    private int counter = 0;
    private ArrayAdapter<WebHistoryModel> adapter;
    /**
     * Set to 1 when the screen is started as a shortcut, which disables the address bar and the
     * clear and search buttons.
     */
    private int isShortCut = 0;
    private ArrayAdapter<HistoryUrlModel> webAdapter;
    private DialogLoader dialogLoader;
    /**
     * Latest camera or microphone request from a page, kept so that the permission result
     * callback, which arrives later, can answer it; a newer request replaces it.
     */
    PermissionRequest webViewRequest;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI = null;
    /**
     * Pending answer for the page's file input; it gets one onReceiveValue and is then cleared.
     */
    ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request codes that tell the file chooser result and the two permission results apart.
     */
    int INPUT_FILE_REQUEST_CODE = 1111;
    int FILECHOOSER_RESULTCODE = 2222;
    int MY_PERMISSIONS_REQUEST_RECORD_AUDIO =3333;
    int MY_PERMISSIONS_REQUEST_RECORD_VIDEO =4444;

    /**
     * file: URI string of the last photo file made for the chooser; onActivityResult falls back to
     * it when the result carries no data URI.
     */
    String  mCameraPhotoPath="";
/**
 * Reads the shortcut extras before anything is loaded, because the webPath taken from the intent
 * is what the WebView and the address bar show first.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_secure_web_view);
    context = this;
    apiManager = new APIManager(context);
    dialogLoader = new DialogLoader(context);
    webView = findViewById(R.id.webview);
    edPath = findViewById(R.id.ed_path);
    ivSearch = findViewById(R.id.iv_search);
    ivClose = findViewById(R.id.iv_cancel);
    ivBack = findViewById(R.id.iv_back);
    // Only is_shortcut equal to 1 takes the URL from the intent and disables editing; any other
    // value, or no intent at all, leaves the controls enabled.
    if (getIntent() != null) {
        isShortCut = getIntent().getIntExtra(Consts.is_shortcut, 0);
        if (isShortCut == 1) {
            webPath = getIntent().getStringExtra(Consts.web_url);
            edPath.setEnabled(false);
            ivClose.setEnabled(false);
            ivSearch.setEnabled(false);

        } else {
            edPath.setEnabled(true);
            ivClose.setEnabled(true);
            ivSearch.setEnabled(true);
        }
    } else {
        edPath.setEnabled(true);
        ivClose.setEnabled(true);
        ivSearch.setEnabled(true);
    }
    // Turns on JavaScript and DOM storage for ordinary sites, and a wide viewport with overview
    // mode so pages fit the screen, while pages loaded from file: may not read other files or
    // other origins.
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);
    settings.setAllowUniversalAccessFromFileURLs(false);
    // Pages may start audio or video without a tap from the user.
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setSupportMultipleWindows(true);
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            if (NetConnectivity.isOnline(SecureWebView.this)) {
                if(request!=null&& request.getUrl()!=null){
                    Log.e("SecureWebView",request.getUrl().toString());

                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    });
    webView.setWebChromeClient(new WebChromeClient() {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Stored before the loop so that onRequestPermissionsResult can reach the same request
            // later.
            webViewRequest=request;
            // A request that names both audio and video asks for both permissions in turn, and
            // each permission already held opens its own Allow dialog for the same request.
            for(int x=0;x<request.getResources().length;x++){
                if(request.getResources()[x].equalsIgnoreCase("android.webkit.resource.AUDIO_CAPTURE")){
                    askForPermission(request.getOrigin().toString(),Manifest.permission.RECORD_AUDIO,MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
                if(request.getResources()[x].equalsIgnoreCase("android.webkit.resource.VIDEO_CAPTURE")){
                    askForPermission(request.getOrigin().toString(),Manifest.permission.CAMERA,MY_PERMISSIONS_REQUEST_RECORD_VIDEO);

                }
            }
        }



        // Answers the page's file input with a system chooser that offers the page's own picker,
        // built from its accepted types, with the camera as an extra choice.
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser still waiting is answered with null first, so the earlier request is
            // closed before the new callback is kept.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mFilePathCallback = filePathCallback;
            Intent intent=null;
            Intent fileChooserIntent = fileChooserParams.createIntent();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no camera app resolves, the bare capture intent is still offered. When the
            // photo file can't be made, intent stays null and only the page's picker is offered.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("", "Unable to create Image File", ex);
                    ex.printStackTrace();

                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Kept as a file: URI string so that onActivityResult can turn it back into a
                    // Uri with Uri.parse when the camera returns no data.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                     intent = takePictureIntent;

                }
            }else{
                intent=takePictureIntent;
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if(intent != null)
            {
                intentArray = new Intent[]{intent};
            }
            else
            {
                intentArray = new Intent[0];
            }

            // EXTRA_INTENT is the page's own picker, and EXTRA_INITIAL_INTENTS adds the camera
            // entry beside it.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // The answer arrives in onActivityResult under INPUT_FILE_REQUEST_CODE.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // Returning true tells the WebView that mFilePathCallback will be answered, which
            // happens in onActivityResult.
            return true;
        }


    });
    webHistoryModels = new ArrayList<>();
    historyUrlModels = new ArrayList<>();

    // webHistory.dat holds the serialized list. An empty file, or a stored object that isn't an
    // ArrayList, leaves the fresh empty list in place.
    String storedHistory = SerializeObject.ReadSettings(context, "webHistory.dat");
    if (storedHistory != null && !storedHistory.equalsIgnoreCase("")) {
        Object storedObject = SerializeObject.stringToObject(storedHistory);
        if (storedObject instanceof ArrayList) {
            webHistoryModels = (ArrayList<WebHistoryModel>) storedObject;
        }
    }
    // Each stored entry whose link equals webPath is replaced by a copy that has the current clock
    // time as its end time; its date, start time and minutes are copied over and not recomputed.
    if (webHistoryModels.size() > 0) {
        for (int i = 0; i < webHistoryModels.size(); i++) {
            if (webHistoryModels.get(i).getLinkStr().equals(webPath)) {
                // hh:mm:ss aa is 12-hour clock time with an AM or PM marker, for example 03:07:09
                // PM, and this is the form of the start and end strings passed to
                // calculateMinutes.
                String endTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                WebHistoryModel webHistoryModel = new WebHistoryModel();
                webHistoryModel.setId(webHistoryModels.get(i).getId());
                webHistoryModel.setLinkStr(webHistoryModels.get(i).getLinkStr());
                webHistoryModel.setDate(webHistoryModels.get(i).getDate());
                webHistoryModel.setTime(webHistoryModels.get(i).getTime());
                webHistoryModel.setStartTime(webHistoryModels.get(i).getStartTime());
                webHistoryModel.setEndTime(endTime);
                webHistoryModels.set(i, webHistoryModel);
            }
        }
    }
    // Done and Next on the keyboard both run the search button's handler and then hide the
    // keyboard; any other action returns false and gets the default handling.
    edPath.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                ivSearch.performClick();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                ivSearch.performClick();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    });
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URL newUrl = new URL(url);
                // A link is logged only when its host differs from the host of the last finished
                // page. domainName stays null until the first page finishes, so links followed
                // before then aren't logged, and links within the same host load without touching
                // the log.
                if (domainName != null && !domainName.equals(newUrl.getHost())) {
                    if (webHistoryModels.size() > 0 ) {
                        int lastIndex = webHistoryModels.size() - 1;
                        // If the newest entry isn't already this URL, it is closed with the
                        // current time and its minutes, and a new entry for the URL is appended
                        // with the current start time and date.
                        if(!webHistoryModels.get(lastIndex).getLinkStr().equals(url)){

                            String endTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                            WebHistoryModel webHistoryModel = new WebHistoryModel();
                            webHistoryModel.setId(webHistoryModels.get(lastIndex).getId());
                            webHistoryModel.setLinkStr(webHistoryModels.get(lastIndex).getLinkStr());
                            webHistoryModel.setDate(webHistoryModels.get(lastIndex).getDate());
                            webHistoryModel.setStartTime(webHistoryModels.get(lastIndex).getStartTime());
                            webHistoryModel.setEndTime(endTime);
                            webHistoryModel.setTime(CustomDashboardApplication.calculateMinutes(webHistoryModels.get(lastIndex).getStartTime(), endTime));
                            webHistoryModels.set(lastIndex, webHistoryModel);
                            // dd-MMMM-yyyy gives the day, the full month name in the device
                            // language and the year, joined by hyphens.
                            String date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
                            String startTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                            webHistoryModels.add(new WebHistoryModel(url, startTime, "", "", date));
                        }
                    }else {
                        // With an empty log, the link becomes the first entry without anything
                        // being closed.
                        String date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
                        String startTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                        webHistoryModels.add(new WebHistoryModel(url, startTime, "", "", date));
                    }
                }
                webPath = url;
                edPath.setText(webPath);
                view.loadUrl(webPath);
            } catch (Exception e) {
                // A malformed URL fails in new URL before loadUrl runs, so the current page stays
                // while returning true still blocks the WebView's own load.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                URL newUrl = new URL(url);
                // The host of each finished page becomes the reference for the next link check in
                // shouldOverrideUrlLoading.
                domainName = newUrl.getHost();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    // Only logged-in users get server history as address bar suggestions.
    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1)
        getWebHistory();
    webView.loadUrl(webPath);
    edPath.setText(webPath);


    ivClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clear empties both webPath and the box but leaves the loaded page as it is.
            webPath = "";
            edPath.setText(webPath);
        }
    });
    // Puts the cursor after the end of the loaded URL.
    edPath.setSelection(edPath.getText().toString().length());
    ivSearch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Text starting with http, which also covers https, is loaded as typed; anything else
            // is appended to defaultUrl as a search.
            if (edPath.getText().toString().trim().startsWith("http")) {
                webPath = edPath.getText().toString().trim();
            } else if (edPath.getText().toString().trim().contains(defaultUrl)) {

                webPath = defaultUrl + edPath.getText().toString().trim();
            } else {
                webPath = defaultUrl + edPath.getText().toString().trim();
            }

            webView.loadUrl(webPath);
            edPath.setText(webPath);
            // With a log present, every open entry is closed with the current time and its
            // minutes, the new address is appended, the list is saved to webHistory.dat and it is
            // uploaded when logged in. An empty log only gets the first entry appended, and
            // nothing is saved.
            if (webHistoryModels.size() > 0) {
                for (int i = 0; i < webHistoryModels.size(); i++) {
                    if (webHistoryModels.get(i).getEndTime().equals("")) {
                        String endTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                        WebHistoryModel webHistoryModel = new WebHistoryModel();
                        webHistoryModel.setId(webHistoryModels.get(i).getId());
                        webHistoryModel.setLinkStr(webHistoryModels.get(i).getLinkStr());
                        webHistoryModel.setDate(webHistoryModels.get(i).getDate());
                        webHistoryModel.setStartTime(webHistoryModels.get(i).getStartTime());
                        webHistoryModel.setEndTime(endTime);
                        webHistoryModel.setTime(CustomDashboardApplication.calculateMinutes(webHistoryModels.get(i).getStartTime(), endTime));
                        webHistoryModels.set(i, webHistoryModel);
                    }
                }
                webHistoryModels.add(new WebHistoryModel(webPath, new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date()), "", "",
                        new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date())));
                String historyString = SerializeObject.objectToString(webHistoryModels);
                // A null or empty serialization isn't written, so the file keeps its earlier
                // contents.
                if (historyString != null && !historyString.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, historyString, "webHistory.dat");
                }
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    apiManager.uploadWebHistoryToServer();
                }
            } else {
                String date = new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault()).format(new Date());
                String startTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
                webHistoryModels.add(new WebHistoryModel(webPath, startTime, "", "", date));
            }
        }
    });
    edPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Loads the picked suggestion, then runs the search handler on the box text, which
            // also logs the visit.
            webView.loadUrl(historyUrlModels.get(i).getUrl());
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            ivSearch.performClick();
        }
    });
    ivBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The arrow closes the screen directly, without the save and upload that onBackPressed
            // does on its last step.
            finish();
        }
    });


}

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Fetches the user's history with the stored token. When the data field is a non-empty array,
     * it rebuilds historyUrlModels from each item's domain_url and sets the list as the address
     * bar adapter; offline, on a failed call or with any other response shape, nothing changes.
     */
    public void getWebHistory() {
        try {
            if (NetConnectivity.isOnline(context)) {
                RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
                Call<JsonObject> wsHistoryCall = service.getWebHistory(CustomDashboardApplication.getString(context, "token"));
                Log.e("serverReq", wsHistoryCall.request().toString());
                wsHistoryCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            Log.e("serverReq", response.body().toString());

                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (jsonObject.get(Consts.data) instanceof JSONArray) {
                                    JSONArray jsonArray = jsonObject.getJSONArray(Consts.data);
                                    if (jsonArray.length() > 0) {
                                        // A new list replaces the old one, so the adapter and
                                        // onItemClick index the same list.
                                        historyUrlModels = new ArrayList<>();
                                        historyUrlModels.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject responseObject = jsonArray.getJSONObject(i);
                                            // Each entry's id is its position in the array.
                                            historyUrlModels.add(i, new HistoryUrlModel(i, responseObject.getString(Consts.domain_url)));
                                        }
                                        webAdapter = new HistoryListAdapter(SecureWebView.this, historyUrlModels);
                                        edPath.setAdapter(webAdapter);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }

                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history, putting the current URL in the box
        // before going back. Only at the first page is the log saved, uploaded when logged in, and
        // the screen closed.
        if (webView.copyBackForwardList().getCurrentIndex() > 0) {
            edPath.setText(webView.getUrl());
            webView.goBack();
        }
        else {
            String historyString = SerializeObject.objectToString(webHistoryModels);
            if (historyString != null && !historyString.equalsIgnoreCase("")) {
                SerializeObject.WriteSettings(context, historyString, "webHistory.dat");
            }
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {

                apiManager.uploadWebHistoryToServer();
            }
            super.onBackPressed();
        }
    }

    /**
     * Makes an empty JPEG file in the shared Pictures folder, named from the local time to the
     * second plus the unique suffix that createTempFile adds; it throws IOException when the file
     * can't be created there.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Host of the last finished page; it is null until a page finishes.
     */
    String domainName;

    /**
     * Without the Android permission, asks the system and waits for onRequestPermissionsResult.
     * With it, asks the user in a dialog whether origin may use the camera or microphone, and
     * grants or denies the stored page request accordingly.
     */
    void askForPermission(String origin, String permission, int requestCode) {
        Log.e("WebView","inside askForPermission for" + origin + "with" + permission );

        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                // No rationale is shown; the system prompt is asked again, and its answer comes
                // back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        } else {
            // Permission has already been granted; the user decides for this page
            final PermissionRequest request = webViewRequest;
            // The dialog keeps its own reference to the request, so a newer request arriving later
            // doesn't change which one it answers.
            if (request != null) {
                new AlertDialog.Builder(this)
                        .setMessage("Allow " + origin + " to use the camera or microphone?")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Allow grants every resource in the request, so a request for
                                    // both audio and video is granted whole from whichever dialog
                                    // is answered first.
                                    request.grant(request.getResources());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                denyWebRequest(request);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as Deny, so the page still gets an
                                // answer.
                                denyWebRequest(request);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The system prompt's answer for a page's camera or microphone request: once granted, the user
     * decides for the page as askForPermission asks; refused, the page is told no.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two capture request codes are handled, and only while a page request is stored.
        if (webViewRequest != null && (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO || requestCode == MY_PERMISSIONS_REQUEST_RECORD_VIDEO)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, askForPermission runs again and now finds the permission held, so
                // it shows the Allow dialog; permissions[0] is used because each request asks for
                // a single permission.
                askForPermission(webViewRequest.getOrigin().toString(), permissions[0], requestCode);
            } else {
                denyWebRequest(webViewRequest);
            }
        }
    }

    /**
     * The picked file, or the camera photo, goes to the page's file input; a cancelled chooser
     * answers it with none, so the input opens again on the next tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's request code is handled, and only while a page is waiting for an
        // answer.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // A data URI from a picker comes first. With no data, the saved camera path is
                // parsed back into a URI, and a result that has neither returns null.
                if (data != null && data.getData() != null) {
                    results = new Uri[]{data.getData()};
                } else if (!mCameraPhotoPath.isEmpty()) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }

    /**
     * Denies the request, and logs anything deny throws instead of passing it up.
     */
    private void denyWebRequest(PermissionRequest request) {
        try {
            request.deny();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
