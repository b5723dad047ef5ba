/*
 * Holds shared-preference names and helpers. downloadFile shows a progress dialog shared by all
 * instances and queues a DownloadManager request for a block list. fileDownloadReceiver handles
 * DownloadManager's completion broadcast, which carries EXTRA_DOWNLOAD_ID. It looks up that
 * download, and if the download succeeded and its local file exists, it stops any running
 * VPNService and, when its context is MainActivity, starts the VPN again. It then dismisses the
 * shared dialog. The dialog field is the only state the two paths share.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.elletix.vpnpoc.VPNService;
import com.pelbera.aidashboard.Activity.MainActivity;

import java.io.File;

@SuppressWarnings("deprecation")
public class CommonUtility {

    private static final String TAG = "OSP";
    /**
     * Preference key names; OSPPREFERENCES is the preferences file that saveBooleanInSP writes
     * into.
     */
    public static final String KIOSKPIN = "KioskPin";
    public static final String OSPPREFERENCES = "OspPrefs";
    public static final String OSPLICENSE = "licenseKey";

    public Context context;
    /**
     * Static, so every instance and fileDownloadReceiver share one dialog. It keeps the context it
     * was last built with.
     */
    public static ProgressDialog progressDialog;

    public CommonUtility(Context context) {
        this.context = context;
    }

    /**
     * Writes into OspPrefs and overwrites any value already stored under the same key.
     */
    public static void saveBooleanInSP(String key, boolean value, Context context) {

        // The application context avoids holding on to an Activity.
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences(OSPPREFERENCES,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns only after the write, unlike apply, so it should
        // not be called where blocking matters.
        editor.commit();
    }

    /**
     * Static, so it holds no instance and reaches the dialog only through the static
     * progressDialog field.
     */
    public static BroadcastReceiver fileDownloadReceiver = new BroadcastReceiver() {

        @SuppressLint("Range")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                // If the extra is missing, the id is 0 and the query filters on that id.
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = manager.query(query);
                // When no row matches, moveToFirst is false, so the VPN steps are skipped and the
                // code goes straight to close and dismissal.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (c.getCount() > 0) {
                        // Only a successful download moves on; a failed, paused or pending one
                        // leaves the VPN untouched.
                        if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (fileUri != null) {
                                // The local URI is a file URI, so its path part names the
                                // downloaded file on disk.
                                File file = new File(Uri.parse(fileUri).getPath());
                                if (file.exists()) {
                                    Toast.makeText(context, "Block domains list downloaded.", Toast.LENGTH_SHORT).show();
                                    // A running VPN is stopped first. A failure to stop is only
                                    // logged, and the restart below still runs.
                                    if (VPNService.Companion.getInstance() != null) {
                                        try {
                                            VPNService.Companion.stopService();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The VPN is started again only when the receiver was given a
                                    // MainActivity. With any other context, a VPN stopped above
                                    // stays stopped.
                                    if (context != null && context instanceof MainActivity) {
                                        ((MainActivity) context).startVPN();
                                    }
                                }
                            }
                        }
                    }
                }
                // The cursor is closed on every path that reached the query, matched or not.
                c.close();
            }

            // Dismissal runs even for a null intent or a failed download, so the dialog never
            // waits for a second broadcast. An error such as a window already gone is only logged.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    public void downloadFile() {
        // A dialog still showing is reused; otherwise one is built on this call's context, as the
        // screen that built the last one may be gone.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading File...");
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
        Uri uri = Uri.parse("https://downloads.example/block.list");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("Downloading a file");

        // Allows Wi-Fi or mobile data but not roaming, and keeps a notification after the download
        // completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("File Downloading...")
                .setDescription("File Downloaded")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String nameOfFile = "block_list.txt";
        // The file lands in the app's external files directory, under Dashboard/block_list.txt.
        request.setDestinationInExternalFilesDir(context, "Dashboard", nameOfFile);

        // The returned id is not kept; the receiver finds the download from the id in the
        // broadcast.
        downloadManager.enqueue(request);
    }
}
