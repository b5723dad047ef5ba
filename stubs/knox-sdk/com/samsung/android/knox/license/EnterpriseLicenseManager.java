/*
 * Stand-in for the Samsung Knox SDK's EnterpriseLicenseManager (com.samsung.android.knox.license),
 * which is not served here. The project only obtains it; its licence is requested through
 * KnoxEnterpriseLicenseManager, which refuses.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class EnterpriseLicenseManager {

    private static EnterpriseLicenseManager sInstance;

    private EnterpriseLicenseManager() {
    }

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EnterpriseLicenseManager();
        }
        return sInstance;
    }
}
