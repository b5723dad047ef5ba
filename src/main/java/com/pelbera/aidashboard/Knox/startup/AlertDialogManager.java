/*
 * Builds and shows modal dialogs on the given context. One dialog comes from the custom_dialog
 * layout, with a header, a message and a close button. The other is a plain dialog with an
 * optional success or fail icon and an OK button.
 */
package com.pelbera.aidashboard.Knox.startup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelbera.aidashboard.R;

public class AlertDialogManager {

    @SuppressLint("InflateParams")
    public void showAlertDialog(final Context context, final String title, final String message, final Boolean status) {
        // A null parent means the layout's root size attributes are not applied, which is why the
        // InflateParams lint is suppressed.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        TextView header = dialogView.findViewById(R.id.textView_header);
        TextView errorMessage = dialogView.findViewById(R.id.TextView_error_msg);
        header.setText(title);
        errorMessage.setText(message);
        // A null listener still adds the button, and a tap just dismisses the dialog.
        builder.setPositiveButton(R.string.alert_close, null);
        builder.create().show();
    }

    /**
     * The status value picks the icon: true gives success, false gives fail, and null leaves the
     * dialog without an icon.
     */
    public void showAlertPassword(final Context context, final String title, final String message, final Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        if (status != null)
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // The body is empty, so OK only closes the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

}
