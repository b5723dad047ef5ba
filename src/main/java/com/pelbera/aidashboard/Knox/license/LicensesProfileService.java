/*
 * Fetches the device's licence list after login. On the first start, a background thread reads the
 * token from TokenManager and queues a Volley request to the profile-licences endpoint; with no
 * token it stops the service instead. A successful response is parsed with Gson, and each entry's
 * name and code become extras on an intent that launches LicenseManagerActivity. Failures set
 * errorCode and post a runnable that shows an error dialog. Each outcome calls releaseService,
 * which releases the token reference and stops the service.
 */
package com.pelbera.aidashboard.Knox.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.services.ServiceManager;
import com.pelbera.aidashboard.Knox.utils.UsefulUtility;

import java.util.List;

public class LicensesProfileService extends Service {

    private static final String LOG_TAG = "LicensesProfileService";
    Thread backgroundThread;

    private Context mContext;
    private TokenManager tokenManager;
    private String errorCode="",license="",pass="";
    private boolean isRunning;
    private Handler handler = new Handler();
    /**
     * Posted on the handler a short delay after the failure, so it runs after releaseService has
     * already asked the service to stop. The dialog text depends on whether errorCode equals
     * "203".
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(errorCode.contentEquals("203"))
                UsefulUtility.showErrorDialog(mContext, errorCode, "- Your device is either Note 7 \n- Or a discontinued device device \n- Not supported please Uninstall");
            else
                UsefulUtility.showErrorDialog(mContext, errorCode, "- Check network connection\n- Is your phone rooted or using modifided rom?\n- Uninstall and re install\n- Please contact admin");
        }
    };
    private Runnable myTask = new Runnable() {
        public void run() {
             getLicense();
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        tokenManager = tokenManager.getInstance();
        isRunning = false;
        backgroundThread = new Thread(myTask);
    }
    private void getLicense() {



        // A null or empty token stops the service without sending any request.
        String de = tokenManager.getToken();
        if(de!=null && de.length()>0) {
            // The token is added to the end of the endpoint path, so the request goes to
            // DEVICE_PROFILE_LICENCES followed by the token.
            EnhancedStringRequest licensesProfileRequest = new EnhancedStringRequest(Const.DEVICE_PROFILE_LICENCES + de, null, createSuccessListener(), createErrorListener());

            // Adding request to volley request queue
            CustomDashboardApplication.getInstance().addToRequestQueue(licensesProfileRequest);
        }
        else{
            releaseService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isRunning makes sure the single Thread created in onCreate is started only once, since
        // starting a Thread a second time throws.
        if (!isRunning) {
            isRunning = true;
            backgroundThread.start();

        }

        // With START_STICKY the system may recreate the service after it is killed. The new
        // instance builds a fresh thread and begins with isRunning false.
        return START_STICKY;
    }

    private Response.Listener<String>  createSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                try{
                    // A JSON array is expected. If Gson returns null, for example for an empty
                    // body, size() throws and the catch reports "Network Error license".
                    List<LicensesProfile> licenseList= new Gson().fromJson(result, new TypeToken<List<LicensesProfile>>() {}.getType());

                    int size =licenseList.size();
                    LicensesProfile l = null;
                    // An empty list posts "License not found" and releases the service, but
                    // execution continues: LicenseManagerActivity is still started with no licence
                    // extras, and releaseService runs again below.
                    if(size<=0)
                    { errorCode="License not found";

                        handler.postDelayed(runnable, 100);
                        releaseService(); }
                    Intent intent = new Intent(mContext, LicenseManagerActivity.class);
                    // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                    // clears any task the activity would join.
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK| intent.FLAG_ACTIVITY_CLEAR_TASK);

                    for ( int a=0;a<size;a++) {
                        l =licenseList.get(a);

                        // Each licence becomes an extra keyed by its name, so when two entries
                        // share a name only the last code is kept. The cloud log below is written
                        // once per entry.
                        if(l!=null)
                            intent.putExtra(l.licence_name,l.licence_code);

                        ServiceManager.logToCloud(mContext, "Licences received from cloud ", "OK");
                    }
                    startActivity(intent);
                    releaseService();

                }catch(Exception e){
                    errorCode="Network Error license";
                    handler.postDelayed(runnable, 100);
                    releaseService();
                }
            }

        };

    }
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whether a timeout, no connection or an HTTP error status,
                // gets the same message, shown after 500 ms.
                errorCode="Network Error";

                handler.postDelayed(runnable, 500);
                releaseService();
            }
        };
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private boolean processLicense(LicensesProfile l) {
        boolean b=false;
        if(l.licence_code!=null && !l.licence_code.isEmpty()) {
            if (l.licence_name.contentEquals(Const.PDP_WEB_LICENCE)) {
                this.license = l.licence_code;
            }
            else if (l.licence_name.contentEquals(Const.PDP_WEB_PASS)) {
                this.pass = l.licence_code;

            }

        }
       return b;

    }
    private void releaseService(){
        tokenManager.releaseTokenRef();
        stopSelf();
    }
    private int getLicenseIndex(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int i=prefs.getInt("license_index",0);
        return i;
    }
    private void setLicenseIndex(int i){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("license_index", i);
        editor.commit();
    }
    private void restartApp() {
        int i=getLicenseIndex();
        setLicenseIndex(++i);
        setRetryCount(getRetryCount() + 1);
        try {
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }
        catch (Exception ee){
        }
        releaseService();

    }
    /**
     * Uses the same "retry" key in default preferences as LicenseManagerActivity, so both read and
     * write one shared count.
     */
    private int getRetryCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt("retry", 0);
    }

    private void setRetryCount(int b) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("retry", b);
        editor.commit();
    }
}
