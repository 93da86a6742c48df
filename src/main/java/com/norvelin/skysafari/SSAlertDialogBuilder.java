/*
 * Builds Material alert dialogs whose show creates the dialog, passes it to Utility.colorizeDialog
 * and only then shows it, returning the shown dialog.
 */
package com.norvelin.skysafari;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SSAlertDialogBuilder extends MaterialAlertDialogBuilder {

    public SSAlertDialogBuilder(@NonNull Context context) {
        super(context);
    }

    public SSAlertDialogBuilder(@NonNull Context context, int themeResId)  {
        super(context,themeResId);
    }

    @Override
    public AlertDialog show() {

       // create() is used instead of super.show() so colorizing happens before the dialog becomes
       // visible.
       AlertDialog   dialog = super.create();

        Utility.colorizeDialog(dialog);
        dialog.show();

        return dialog;
    }
}
