/*
 * Shows a modal dialog for entering a Wi-Fi password, pre-filled with the current passphrase. It
 * reports the result through a completion handler: the typed password on Add, or false and null on
 * Cancel. A password shorter than 8 or longer than 63 characters triggers an error alert.
 * Dismissing that alert calls show again with the original arguments, so the dialog comes back
 * with the current passphrase rather than the rejected text.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.view.View;

public class WiFiPasswordDialog {
    public interface WiFiPasswordCompletionHandler {
        /**
         * enteredPassword is true only on a successful Add, and password is null on Cancel.
         */
        void done(boolean enteredPassword, String password);
    }

    /**
     * Same range as Origin's Wi-Fi password limits. The error message is formatted with these two
     * values.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 63;

    static public void show(
            final String title,
            final String msg,
            final String currentPassphrase,
            final WiFiPasswordCompletionHandler completionHandler) {

        SSAlertDialogBuilder b = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
        b.setTitle(title);
        b.setMessage(msg);

        final View dialogContent = SkySafariActivity.currentInstance.getLayoutInflater().inflate(R.layout.origin_wifi_password, null);

        // Pre-fills the field, so on the first Add an unchanged passphrase is submitted as it is,
        // provided it passes the length check.
        SSEditText passwordText = (SSEditText) dialogContent.findViewById(R.id.origin_wifi_addwifi_password);
        passwordText.setText(currentPassphrase);

        b.setView(dialogContent);

        b.setPositiveButton(R.string.generic_app_add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SSEditText pass = (SSEditText) dialogContent.findViewById(R.id.origin_wifi_addwifi_password);
                String password = pass.getText().toString();

                // Only the length is checked here; there is no character rule. A 7-character entry
                // fails, and one of 8 to 63 characters passes.
                if (password.length() < MIN_PASSWORD_LENGTH ||
                        password.length() > MAX_PASSWORD_LENGTH) {
                    String errorTitle = SkySafariActivity.currentInstance.getString(R.string.origin_wifi_password_error_title);
                    String errorMessage = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_password_error_message),
                            MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH);
                    Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, errorMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-entering show builds a fresh dialog and reuses the same
                                    // handler, so the handler still receives exactly one result
                                    // from the eventual Add or Cancel.
                                    WiFiPasswordDialog.show(title, msg, currentPassphrase, completionHandler);
                                }
                            });

                } else {
                    if (completionHandler != null) {
                        completionHandler.done(true, pass.getText().toString());
                    }
                }
            }
        });
        b.setNegativeButton(R.string.generic_app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (completionHandler != null) {
                    completionHandler.done(false, null);
                }
            }
        });
        // The dialog is cancelable only when there is no handler. With a handler, back presses and
        // outside taps can't dismiss it, so one of the two buttons must be chosen.
        b.show().setCancelable(completionHandler == null);  // only block when waiting for response
    }
}
