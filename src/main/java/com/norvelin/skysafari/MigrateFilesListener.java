/*
 * Dialog click handler that calls migrateFiles on the given activity only when the positive button
 * is pressed; every other button does nothing.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class MigrateFilesListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;

    MigrateFilesListener(SkySafariActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which==DialogInterface.BUTTON_POSITIVE) {
            activity.migrateFiles();
        }
    }
}
