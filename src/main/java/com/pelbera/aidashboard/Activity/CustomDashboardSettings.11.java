package com.pelbera.aidashboard.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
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
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.Utils;
import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings screen that also receives adapter selection callbacks, billing purchase updates and API
 * responses.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener {
    private Context context;
    private Uri profileImageURI;
    private String profileImageString;
    private String userChoosenTask;
    private ArrayList<AddedWebShortcutModel> addedWebShortCutsModels;
    private AppCompatDialog alertDialogAddWebShortcut;
    private AddedWebShortcutsAdapter addedWebSiteShortcutAdapter;
    private RecyclerView recAddedShortcuts;
    APIManager apiManager;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    private BillingClient billingClient;
    private EditText edPath;
    private String selectedPath;
    int isHomeApp;

    ArrayList<AppModel> appModels;

    /**
     * Shows a row and column picker for one web shortcut, then appends it to the list and persists
     * it to webShortcuts.dat and savedWebShortcut.dat.
     */
    private void showWebShortcutGridSelection(String webName, String webUrl) {
        // Single-element arrays let the click lambda reassign the URL, since captured locals must
        // be effectively final.
        String tempName[] = new String[1];
        tempName[0] = webName;
        String tempURL[] = new String[1];
        tempURL[0] = webUrl;

        final AppCompatDialog alertDialog = new AppCompatDialog(context);
        alertDialog.setContentView(R.layout.item_grid_selection);
        alertDialog.setCancelable(false);
        Spinner spinnerRow = alertDialog.findViewById(R.id.spinner_row);
        Spinner spinnerColumn = alertDialog.findViewById(R.id.spinner_column);
        Button btnSelect = alertDialog.findViewById(R.id.btn_select);

        ArrayList<Integer> rows = new ArrayList<>();
        ArrayList<Integer> columns = new ArrayList<>();
        // Rows run 1 to 10 and columns 1 to 3, giving 30 selectable cells, while the list itself
        // is capped at 15 entries.
        for (int i = 1; i <= 10; i++) {
            rows.add(i);
        }
        for (int i = 1; i <= 3; i++) {
            columns.add(i);
        }

        ArrayAdapter<Integer> rowAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rows);
        ArrayAdapter<Integer> columnAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, columns);
        spinnerRow.setAdapter(rowAdapter);
        spinnerColumn.setAdapter(columnAdapter);
        btnSelect.setOnClickListener(view -> {
            int selectedRow = (int) spinnerRow.getSelectedItem();
            int selectedColumn = (int) spinnerColumn.getSelectedItem();
            String location = selectedRow + "," + selectedColumn;

            // Zero-based cell index in a grid of three columns per row
            int position;
            // Worked numbers: row 2, column 3 gives (2 - 1) * 3 + 3 - 1 = 5, and row 1, column 2
            // gives 1. The row-1 branch yields the same value the formula would.
            if (selectedRow > 1) {
                position = (selectedRow - 1) * 3 + selectedColumn - 1;
            } else {
                position = selectedColumn - 1;
            }
            if (!tempURL[0].startsWith("http")) {
                tempURL[0] = "https://" + tempURL[0];
            }
            // A non-empty list takes the new shortcut only on reaching an existing entry whose URL
            // differs, ignoring case, and the loop then stops. If every stored URL equals the
            // normalized one, nothing is added or written.
            if (addedWebShortCutsModels.size() > 0) {
                for (int i = 0; i < addedWebShortCutsModels.size(); i++) {
                    if (!addedWebShortCutsModels.get(i).getWebSiteUrl().equalsIgnoreCase(tempURL[0])) {
                        if (addedWebShortCutsModels.size() < 15) {
                            // Both files are removed before the list is rewritten. If
                            // serialization below yields null or an empty string, webShortcuts.dat
                            // stays absent instead of keeping the previous list.
                            String filePDFFiles = context.getFilesDir().getAbsolutePath();
                            File tempPDFAboutFile = new File(filePDFFiles, "savedWebShortcut.dat");
                            if (tempPDFAboutFile.exists()) {
                                tempPDFAboutFile.delete();
                            }
                            String filePDFFile = context.getFilesDir().getAbsolutePath();
                            File tempPDFFile = new File(filePDFFile, "webShortcuts.dat");
                            if (tempPDFFile.exists()) {
                                tempPDFFile.delete();
                            }

                            // Adding at index size() appends to the end of the list. The id is 0
                            // and the entry is created as selected.
                            addedWebShortCutsModels.add(addedWebShortCutsModels.size(), new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));
                            String message = SerializeObject.objectToString(addedWebShortCutsModels);
                            if (message != null && !message.equalsIgnoreCase("")) {
                                SerializeObject.WriteSettings(context, message, "webShortcuts.dat");
                            }
                            if (addedWebShortCutsModels.size() > 0) {
                                for (int j = 0; j < addedWebShortCutsModels.size(); j++) {
                                    // Adding at index j inserts rather than replaces, so the
                                    // shortcut-derived entries go ahead of whatever appModels
                                    // already held, and those existing entries are shifted back.
                                    appModels.add(j, new AppModel(j, addedWebShortCutsModels.get(j).isSelected(), true, true, addedWebShortCutsModels.get(j).getWebSiteName(), "1.0", addedWebShortCutsModels.get(j).getWebSiteUrl(), "28", "", addedWebShortCutsModels.get(j).getRow(), addedWebShortCutsModels.get(j).getColumn(), addedWebShortCutsModels.get(j).getPosition(), addedWebShortCutsModels.get(j).getLocation()));
                                }
                                // Writes an empty string to savedWebShortcut.dat when
                                // serialization yields nothing, so the file is present but blank.
                                String messageAboutApps = SerializeObject.objectToString(appModels);
                                if (messageAboutApps != null && !messageAboutApps.equalsIgnoreCase("")) {
                                    SerializeObject.WriteSettings(context, messageAboutApps, "savedWebShortcut.dat");
                                } else {
                                    SerializeObject.WriteSettings(context, "", "savedWebShortcut.dat");
                                }
                            }
                            // A new adapter is built on every add instead of notifying the old
                            // one.
                            addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, this);
                            recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);
                            break;
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if (addedWebShortCutsModels.size() > 0) {
                    if (addedWebShortCutsModels.size() < 15) {
                        addedWebShortCutsModels.add(addedWebShortCutsModels.size(), new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));

                    } else {
                        Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (addedWebShortCutsModels.size() < 15) {
                        addedWebShortCutsModels.add(0, new AddedWebShortcutModel(0, tempName[0], tempURL[0], "", true, selectedRow, selectedColumn, position, location));
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.max_web), Toast.LENGTH_SHORT).show();
                    }
                }
                String message = SerializeObject.objectToString(addedWebShortCutsModels);
                if (message != null && !message.equalsIgnoreCase("")) {
                    SerializeObject.WriteSettings(context, message, "webShortcuts.dat");
                }
                if (addedWebShortCutsModels.size() > 0) {
                    for (int i = 0; i < addedWebShortCutsModels.size(); i++) {
                        appModels.add(i, new AppModel(i, addedWebShortCutsModels.get(i).isSelected(), true, true, addedWebShortCutsModels.get(i).getWebSiteName(), "1.0", addedWebShortCutsModels.get(i).getWebSiteUrl(), "28", "", addedWebShortCutsModels.get(i).getRow(), addedWebShortCutsModels.get(i).getColumn(), addedWebShortCutsModels.get(i).getPosition(), addedWebShortCutsModels.get(i).getLocation()));
                    }
                    String messageAboutApps = SerializeObject.objectToString(appModels);
                    if (messageAboutApps != null && !messageAboutApps.equalsIgnoreCase("")) {
                        SerializeObject.WriteSettings(context, messageAboutApps, "savedWebShortcut.dat");
                    } else {
                        SerializeObject.WriteSettings(context, "", "savedWebShortcut.dat");
                    }
                }
                addedWebSiteShortcutAdapter = new AddedWebShortcutsAdapter(context, addedWebShortCutsModels, this);
                recAddedShortcuts.setAdapter(addedWebSiteShortcutAdapter);
            }
            // The add-shortcut dialog stays open once the list has reached 15 entries.
            if (addedWebShortCutsModels.size() < 15) {
                alertDialogAddWebShortcut.dismiss();
            }
            // Server sync runs only when the logged-in flag equals 1. The local files are written
            // either way.
            if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                apiManager.saveWebShortcuts();
            }
            alertDialog.dismiss();
        });
        // A transparent window background lets the layout's own background show. The dialog fills
        // the width and wraps its height.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * Starts this activity in a new task after clearing the existing one, without animation and
     * kept out of recents. FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void exitApplication(Context context) {
        Intent intent = new Intent(context, CustomDashboardSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pins the requested orientation to the orientation in effect when the activity becomes
        // visible.
        setRequestedOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pins the orientation again to its current value as the activity leaves the screen.
        setRequestedOrientation(getResources().getConfiguration().orientation);
    }

    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Request code 0 is matched in onActivityResult on API level N and below. With no
            // camera app installed, the exception is logged and nothing opens.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo-picker result goes to the pickMediaLauncher callback, not to onActivityResult.
     */
    private void galleryIntent() {
        pickMediaLauncher.launch(new PickVisualMediaRequest.Builder().build());
    }

    private void onCaptureImageResult(Intent data) {
        try {
            // The camera returns only a small thumbnail bitmap in the "data" extra. That bitmap,
            // not a full-size photo, is what gets stored as the wallpaper.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            try {
                if (!destination.exists()) {
                    destination.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (destination.exists()) {
                long length = destination.length() * 1024 * 1024;
                long fileSize = length / 1024;
                try {
                    destination.createNewFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The thumbnail is inserted into MediaStore as a new image, and its file path is
                // resolved from the returned URI.
                profileImageURI = getImageUri(context, thumbnail);
                profileImageString = getRealPathFromURI(profileImageURI);
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    if (length < 10485760) {
                        updateProfileWallpaper();
                        CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent imageReturnedIntent) {
        try {
            Bitmap bm = null;
            if (imageReturnedIntent != null) {
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            profileImageURI = getImageUri(context, bm);
            profileImageString = getRealPathFromURI(profileImageURI);
            File filePath = new File(profileImageString);
            if (filePath.exists()) {
                long length = filePath.length();
                long fileSize = length / 1024;
                // Only logged-in users get the 10 MiB check and the upload. Logged-out users have
                // the URI stored without a size check.
                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                    if (length < 10485760) {
                        updateProfileWallpaper();
                        CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("OnselectGallery->", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into MediaStore as a new image titled "Title". Returns null when
     * insertion fails or gives no path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getIImageUri->", e.getMessage());
        }
        if (path != null) {
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query result.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        int column_index = 0;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RealPathFromURI->", e.getMessage());
        }
        return cursor.getString(column_index);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires both of the first two permissions under request code 123 to be granted.
        // userChoosenTask then decides between the camera and the library.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (userChoosenTask.equals(getString(R.string.take_photo))) {
                // Up to API level N, the camera result comes back under code 0. Later levels go
                // through Utils.openCameraIntent, and onActivityResult reads Utils.imageFilePath
                // under code 789.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    cameraIntent();
                } else {
                    Utils.openCameraIntent(this, this);
                }
            } else if (userChoosenTask.equals(getString(R.string.choose_from_library))) {
                galleryIntent();
            }
        }
    }

    /**
     * Request codes handled here: 1010 for the billing return, 100 for the folder path, 1 for the
     * gallery, 0 for the legacy camera, and 789 for the newer camera flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying the is_launch_billing extra starts billing. It launches the flow
        // right away if the client is ready, otherwise it connects first.
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null) {
            if (data.getExtras() != null && data.getExtras().getBoolean("is_launch_billing")) {
                if (billingClient != null && billingClient.isReady()) {
                    launchBillingFlow();
                } else {
                    setUpBillingConnection(getString(R.string.website_block));
                }
            }
        }
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Takes the segment between the first and second colon of the URI path. For example,
            // "/tree/primary:Documents" gives "Documents". The path must hold at least one colon.
            String path[] = new File(uri.getPath()).getPath().split(":");
            selectedPath = path[1];
            edPath.setText(selectedPath);
        } else {
            // On API level N and below, codes 1 and 0 go to the legacy helpers. Newer levels
            // handle 789 and 1 inline below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (resultCode == RESULT_OK) {
                    if (requestCode == 1) {
                        onSelectFromGalleryResult(data);
                    } else if (requestCode == 0) {
                        onCaptureImageResult(data);
                    }
                }
            } else {
                if (requestCode == 789 && resultCode == RESULT_OK) {
                    try {
                        File filePath = new File(Utils.imageFilePath);
                        if (filePath.exists()) {
                            long length = filePath.length();
                            long fileSize = length / 1024;
                            // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cap. Here the cap
                            // applies whether or not the user is logged in.
                            if (length < 10485760) {
                                Uri uri = Uri.fromFile(filePath);
                                profileImageURI = uri;
                                profileImageString = Utils.imageFilePath;
                                if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                    updateProfileWallpaper();
                                }
                                CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                                Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
                    try {
                        Bitmap bm = null;
                        if (data != null) {
                            try {
                                // ImageDecoder is used from API 29 (Q). Older levels fall back to
                                // the deprecated MediaStore getBitmap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    bm = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), data.getData()));
                                } else {
                                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Uri mUri = getImageUri(context, bm);
                        // If MediaStore insertion fails, profileImageURI and profileImageString
                        // keep their earlier values, and the size check below runs on those.
                        if (mUri != null) {
                            profileImageURI = mUri;
                            profileImageString = getRealPathFromURI(mUri);
                        }

                        if (profileImageString != null) {
                            File filePath = new File(profileImageString);

                            if (filePath.exists()) {
                                long length = filePath.length();
                                long fileSize = length / 1024;
                                if (length < 10485760) {
                                    if (CustomDashboardApplication.getInt(context, Consts.is_logged_in) == 1) {
                                        updateProfileWallpaper();
                                    }
                                    CustomDashboardApplication.setString(context, "image_file", String.valueOf(profileImageURI));
                                    Toast.makeText(context, getResources().getString(R.string.wallpaper_applied), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.wallpaper_not_applied), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("OnselectGallery->", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens BlockDomainActivity right away with the given type, without waiting for the billing
     * connection to finish.
     */
    private void setUpBillingConnection(String type) {
        if (billingClient != null && billingClient.isReady()) {
            queryPurchaseHistory();
        } else {
            setupBillingClient();
        }
        Intent blockIntent = new Intent(this, BlockDomainActivity.class);
        blockIntent.putExtra(Consts.type, type);
        startActivity(blockIntent);
    }

    /**
     * isBillingLaunched is set to true here and reset to false on failed setup, a client that is
     * not ready, or a disconnect. A successful setup leaves it true.
     */
    private void setupBillingClient() {
        CustomDashboardApplication.isBillingLaunched = true;
        isHomeApp = 1;
        // Purchase updates are delivered to this activity through setListener(this). The Play
        // Billing library rejects build() unless enablePendingPurchases is called.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        queryPurchaseHistory();
                    } else {
                        CustomDashboardApplication.isBillingLaunched = false;
                        // Toasts are posted through runOnUiThread so they show no matter which
                        // thread delivers the billing callback.
                        runOnUiThread(() -> Toast.makeText(context, "Billing client not ready", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    CustomDashboardApplication.isBillingLaunched = false;
                    runOnUiThread(() -> Toast.makeText(context, "Failed to connect billing" + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CustomDashboardApplication.isBillingLaunched = false;
                runOnUiThread(() -> Toast.makeText(context, "You are disconnect from billing", Toast.LENGTH_SHORT).show());
            }
        });
    }

}
