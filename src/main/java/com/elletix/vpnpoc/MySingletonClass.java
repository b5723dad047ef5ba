/*
 * Keeps the set of host names that the VPN blocks, and rebuilds it on request. Domains added
 * through setValue and setValueList collect in a list. setBlockedHostsValue copies that list into
 * a new set and starts a background task, which may add names parsed from a hosts-style file. When
 * the task finishes, startVPNService swaps the new set into blockedHosts and starts VPNService if
 * it is not running. isBlocked reads whichever set was swapped in last.
 */
package com.elletix.vpnpoc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class MySingletonClass {

    /**
     * Created lazily by the first getInstance call.
     */
    private static MySingletonClass instance;
    /**
     * Only ever appended to here, so it grows across rebuilds; duplicates merge when the list is
     * copied into a hash set.
     */
    private ArrayList<String> blockedDomains = new ArrayList<String>();
    public static String build = "release";
    /**
     * Replaced whole by set(), so isBlocked sees either the old set or the finished new one, never
     * a half-built one.
     */
    final AtomicReference<HashSet<String>> blockedHosts = new AtomicReference<HashSet<String>>(new HashSet<String>());
    /**
     * Set under construction during a rebuild. It is filled on the caller's thread and on the
     * task's background thread, and is published only in startVPNService.
     */
    HashSet<String> nextBlockedHosts = null;
    /**
     * Cache of file entries. While it is non-empty, later rebuilds reuse it instead of reading the
     * file again.
     */
    HashSet<String> blockedHostsFile = null;

    public static MySingletonClass getInstance() {
        if (instance == null)
            instance = new MySingletonClass();
        return instance;
    }

    private MySingletonClass() {
    }

    public ArrayList<String> getValue() {
        return blockedDomains;
    }

    public void setValue(String value) {
        blockedDomains.add(value);
    }

    public void setValueList(List<String> strings) {
        blockedDomains.addAll(strings);
    }

    /**
     * Exact match only, with no subdomain matching. File entries are stored lower-case, while
     * entries from blockedDomains are stored as given.
     */
    public boolean isBlocked(String pattern) {
        return blockedHosts.get().contains(pattern);
    }

    /**
     * Starts a rebuild: blockedDomains entries are added now, file entries on a background thread,
     * and the swap and service start come after the task ends.
     */
    public void setBlockedHostsValue(Context context, boolean allowFile) {
        // Sized to the current set, as a guess at how large the rebuilt set will be.
        nextBlockedHosts = new HashSet<>(blockedHosts.get().size());
        // An empty cache makes doInBackground read the file on the first rebuild that allows it.
        if (blockedHostsFile == null) {
            blockedHostsFile = new HashSet<>();
        }
        if (blockedDomains != null && blockedDomains.size() > 0) {
            Log.e("Singleton", "setBlockedHostsValue: VAL : " + blockedDomains.size());
            nextBlockedHosts.addAll(blockedDomains);
        } else {
            Log.e("Singleton", "setBlockedHostsValue: VAL : EMPTY");
        }

        // onPostExecute runs the swap, so file entries are merged before the new set goes live.
        new ReadFileAsyncTask(context, allowFile).execute();
    }

    private void startVPNService(Context ctx) {
        // An empty rebuild leaves the previous set in place instead of clearing all blocking.
        if (nextBlockedHosts != null && nextBlockedHosts.size() > 0) {
            Log.e("Singleton", "setBlockedHostsValue: nextBlockedHosts : " + nextBlockedHosts.size());
            blockedHosts.set(nextBlockedHosts);
        } else {
            Log.e("Singleton", "setBlockedHostsValue: nextBlockedHosts : EMPTY");
        }
        Runtime.getRuntime().gc();
        Log.e("Singleton", "already have VPN permission");
        if (blockedHosts.get().size() > 0) {
            Intent i = new Intent(ctx, VPNService.class);
            // Starts the service only if nothing to block is missing and no instance is running.
            // From API 26 (O), startForegroundService is needed to start it while the app may be
            // in the background.
            if (VPNService.Companion.getInstance() == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(i);
                } else {
                    ctx.startService(i);
                }
            }
        }
    }


    // Reads a hosts-style file and adds every parsed host name to the blocked sets
    public String readFromFile(Context context, String fileName) {
        // Lets the method be called even outside a rebuild.
        if (nextBlockedHosts == null) {
            nextBlockedHosts = new HashSet<>();
        }

        // Resetting the cache makes this read replace earlier file entries rather than add to
        // them.
        blockedHostsFile = new HashSet<>();

        try {

            File file = new File(fileName);
            FileInputStream stream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            String strLine;
            while ((strLine = reader.readLine()) != null) {
                String parsedLine = parseLine(strLine);
                // Comments, blank lines and lines with more than one name give null and are
                // skipped.
                if (parsedLine != null) {
                    nextBlockedHosts.add(parsedLine);
                    blockedHostsFile.add(parsedLine);
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Log.e("Singleton", "readFromFile: FileNotFoundException");
            e.printStackTrace();

        } catch (IOException e) {
            Log.e("Singleton", "readFromFile: IOException");
            e.printStackTrace();
        }
        // Always returns an empty string. If the file is missing or a read fails, any names
        // already added stay in both sets.
        return "";
    }

    class ReadFileAsyncTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progressDialog;
        boolean isAllowFile;

        public ReadFileAsyncTask(Context context, boolean allowFile) {
            this.context = context;
            this.isAllowFile = allowFile;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only for a live Activity; any other context runs without one.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // When files are not allowed, only the blockedDomains entries make it into the rebuilt
            // set.
            if (isAllowFile) {
                if (blockedHostsFile != null && blockedHostsFile.size() > 0) {
                    nextBlockedHosts.addAll(blockedHostsFile);
                } else {
                    // Resolves to the app's external files directory followed by
                    // /Dashboard/block_list.txt.
                    String fileName = context.getExternalFilesDir(null) + "/Dashboard/" + "block_list.txt";
                    return readFromFile(context, fileName);
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
            }
            // Runs whatever the context type, so the swap happens even when no dialog was shown.
            startVPNService(context);
        }
    }

    // Returns the host name of a hosts-file line, or null if the line has none
    static String parseLine(String line) {
        int hash = line.indexOf('#');
        int length = hash == -1 ? line.length() : hash;
        while (length > 0 && Character.isWhitespace(line.charAt(length - 1))) {
            length--;
        }
        if (length <= 0) {
            return null;
        }

        int start = 0;
        if (line.regionMatches(0, "127.0.0.1", 0, 9) && (length <= 9 || Character.isWhitespace(line.charAt(9)))) {
            start = 10;
        } else if (line.regionMatches(0, "::1", 0, 3) && (length <= 3 || Character.isWhitespace(line.charAt(3)))) {
            start = 4;
        } else if (line.regionMatches(0, "0.0.0.0", 0, 7) && (length <= 7 || Character.isWhitespace(line.charAt(7)))) {
            start = 8;
        }

        while (start < length && Character.isWhitespace(line.charAt(start))) {
            start++;
        }
        // Inner whitespace means two tokens are left, for example another address plus a host, or
        // two hosts, and the line is rejected.
        for (int i = start; i < length; i++) {
            if (Character.isWhitespace(line.charAt(i))) {
                return null;
            }
        }
        if (start >= length) {
            return null;
        }
        // For the example above this returns substring(8, 23), "ads.example.com". A fixed locale
        // keeps lower-casing the same on every device.
        return line.substring(start, length).toLowerCase(Locale.ENGLISH);
    }
}
