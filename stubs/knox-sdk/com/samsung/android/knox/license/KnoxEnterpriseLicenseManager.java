/*
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager
 * (com.samsung.android.knox.license), which is not served here. No licence is ever granted: every
 * activation is refused. As on a device, the answer comes later, as broadcasts to the calling
 * app: LICENSE_STATUS for the enterprise licence and KNOX_LICENSE_STATUS for the Knox licence,
 * each with status "fail" and a non-zero error code.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class KnoxEnterpriseLicenseManager {

    private static final String NAMESPACE = "com.samsung.android.knox.intent.";
    private static final String STATUS_FAIL = "fail";
    /**
     * Error code of a refused activation.
     */
    private static final int ERROR_LICENSE_REFUSED = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    /**
     * The manager holds no state, so each call gets one bound to the caller's application.
     */
    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public void activateLicense(String licenseKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent license = new Intent(NAMESPACE + "action.LICENSE_STATUS");
                license.setPackage(context.getPackageName());
                license.putExtra(NAMESPACE + "extra.LICENSE_STATUS", STATUS_FAIL);
                license.putExtra(NAMESPACE + "extra.LICENSE_ERROR_CODE", ERROR_LICENSE_REFUSED);
                context.sendBroadcast(license);

                Intent knoxLicense = new Intent(NAMESPACE + "action.KNOX_LICENSE_STATUS");
                knoxLicense.setPackage(context.getPackageName());
                knoxLicense.putExtra(NAMESPACE + "extra.KNOX_LICENSE_STATUS", STATUS_FAIL);
                knoxLicense.putExtra(NAMESPACE + "extra.KNOX_LICENSE_ERROR_CODE", ERROR_LICENSE_REFUSED);
                context.sendBroadcast(knoxLicense);
            }
        });
    }
}
