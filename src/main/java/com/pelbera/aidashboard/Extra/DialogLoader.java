/*
 * Builds one ProgressDialog per DialogLoader, the first time it is needed, and then reuses it.
 * showProgressDialog shows it only when it is hidden, and hideProgressDialog dismisses it only
 * when it is showing, so extra calls on either side do nothing.
 */
package com.pelbera.aidashboard.Extra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog shown while a server call runs.
 */
public class DialogLoader {

    private final Context context;
    private ProgressDialog progressDialog;

    public DialogLoader(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {
        // Nothing is shown in an activity that is finishing, so a late reply never raises a dialog
        // over a closing screen.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismiss can throw once the owning window is gone; the error is only logged.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
