/*
 * Stand-in for the Material Components library's
 * com.google.android.material.dialog.MaterialAlertDialogBuilder, which cannot be used here (its
 * resources do not compile with aapt 1). It is the AppCompat AlertDialog.Builder; the settings
 * screen only calls the builder methods that class already has.
 */
package com.google.android.material.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {

    public MaterialAlertDialogBuilder(Context context) {
        super(context);
    }
}
