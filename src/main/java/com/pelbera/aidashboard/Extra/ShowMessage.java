/*
 * Shows one-button AlertDialogs with a message through static helpers. showError and showSuccess
 * only dismiss on tap, and once shown they turn off all-caps on the button text. showSuccessFinish
 * also finishes the calling Activity when tapped. Each call replaces the shared static dialog
 * reference.
 */
package com.pelbera.aidashboard.Extra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class ShowMessage {
    /**
     * Holds only the most recently created dialog. Each button handler dismisses its own dialog.
     */
    private static AlertDialog currentDialog;

    /**
     * The AppCompat AlertDialog needs a context with an AppCompat theme; failures here are printed
     * and swallowed, so the caller never learns that no dialog appeared.
     */
    public static void showError(final Context context, String msg) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg);
            builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            currentDialog = builder.create();
            // The button is styled in the show callback because AlertDialog.getButton returns null
            // until the dialog's views are built on show.
            currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button neutralButton = currentDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    neutralButton.setAllCaps(false);
                }
            });
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSuccess(final Context context, String msg) {
        // Unlike the other two helpers, this has no try block, so builder or show failures reach
        // the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        currentDialog = builder.create();
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button neutralButton = currentDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setAllCaps(false);
            }
        });
        currentDialog.show();
    }

    public static void showSuccessFinish(final Context context, String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg);
            builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The cast requires an Activity context; it runs in the click handler, outside
                    // the try, so a non-Activity context throws only when tapped.
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
            // No show listener is set here, so this button keeps the theme's default
            // capitalization.
            currentDialog = builder.create();
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
