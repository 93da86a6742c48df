package com.norvelin.skysafari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class SSProgressDialog extends ProgressDialog {

    boolean handleBack;

    Activity activity ;

    public SSProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

     public SSProgressDialog(Context context, int something){
        super(context,something);
    }

    /**
     * The search key is ignored while the dialog is showing.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }


    /**
     * Back closes the dialog when handleBack is set or no activity is known. Otherwise it goes to
     * the activity, which only the Activity constructor sets.
     */
    @Override
    public void onBackPressed() {
        if (handleBack || activity == null) {
            super.onBackPressed();
        }
        else {
            activity.onBackPressed();
        }
    }

    @Override
    public void show() {
        super.show();

        // Colours the dialog after it is shown.
        Utility.colorizeDialog(this);
    }
}
