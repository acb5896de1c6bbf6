/*
 * Builds and shows an AlertDialog whose OK button only dismisses it; the context must be able to
 * host a dialog, such as an Activity.
 */
package com.nortara.mobileclient.uitility;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

    /**
     * Shows a message with an OK button. success picks the icon: info when true, alert when false.
     */
    public void showAlert(Context context, String title, String message, boolean success) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(success ? android.R.drawable.ic_dialog_info
                        : android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
