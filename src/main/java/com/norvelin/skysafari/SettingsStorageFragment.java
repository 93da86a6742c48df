/*
 * Shows the storage settings screen: a cloud backup toggle with the storage ID, and a seek bar for
 * the DSS disk cache size. Turning backup off asks for confirmation first, and turning it on
 * clears the flag and starts an auto login. The cache size is saved to the default
 * SharedPreferences under "DSSCacheSize" as the user drags the bar. The needCacheFlush flag
 * carries that change over to onPause, which flushes the cache.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;

public class SettingsStorageFragment extends CustomTitleFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private CheckBox backupCB;
    private TextView storageIDLabel;
    private SeekBar dssSeekBar;
    private TextView dssValueLabel;
    private boolean needCacheFlush;

    /**
     * The cache size is stored in units of DSS_CACHE_SIZE_CHUNK, so the seek bar has 2000 / 10 =
     * 200 steps and each step is 10.
     */
    static final int DSS_CACHE_SIZE_MAX = 2000;
    static final int DSS_CACHE_SIZE_CHUNK = 10;

    /**
     * Points to the most recently created view; it is set in onCreateView and cleared in
     * onDestroy.
     */
    private static SettingsStorageFragment instance;

    /**
     * Unchecking shows a confirm dialog before anything is stored. Turn off stores the
     * not-backing-up flag; Keep on re-checks the box and clears the flag.
     */
    private void backupChanged() {
        if (!backupCB.isChecked()) {
            // Confirm they really want to
            DialogInterface.OnClickListener dClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SCParse.inst().setUserNotBackingUp(true);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        backupCB.setChecked(true);
                        SCParse.inst().setUserNotBackingUp(false);
                    }
                }
            };
            String message = getString(R.string.setstorage_backupOffMsg);
            SSAlertDialogBuilder bldr = new SSAlertDialogBuilder(getActivity());
            bldr.setTitle(R.string.setstorage_turnBackupOffAlertTitle);
            bldr.setMessage(message);
            bldr.setPositiveButton(R.string.setstorage_turnBackupOff, dClick);
            bldr.setNegativeButton(R.string.setstorage_keepBackupOn, dClick);
            bldr.show();
        } else {
            // Backup just turned on...
            SCParse.inst().setUserNotBackingUp(false);
            SCParseUserMgr.inst().autoLogin();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backupCB) {
            backupChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        helpFilename = "Storage.html";
        mainView = inflater.inflate(R.layout.settings_storage, container, false);
        installCustomTitle(getString(R.string.setstorage_title));

        // Cloud
        backupCB = (CheckBox)mainView.findViewById(R.id.settingsStorage_backupCB);
        storageIDLabel = (TextView)mainView.findViewById(R.id.settingsStorage_storageIDLabel);

        backupCB.setOnClickListener(this);
        backupCB.setChecked(!SCParse.inst().getUserNotBackingUp());

        // The storage ID line is filled in only when SCParse.doesParse() is true. A null object ID
        // shows as an empty ID.
        if (SCParse.doesParse()) {
            String storageID = SCParseUser.currentUser().getObjectId();
            storageID = (storageID == null) ? "" : storageID;
            storageIDLabel.setText(String.format(getString(R.string.setstorage_cloudStorageIDLabel), storageID));
        }

        // DSS disk cache
        boolean hasDSS = SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS;
        // Without DSS the section is hidden, but the seek bar below is still set up and loaded
        // from preferences.
        if (!hasDSS) {
            this.mainView.findViewById(R.id.settingsStorage_dssSection).setVisibility(View.GONE);
        }

        this.dssSeekBar = (SeekBar)this.mainView.findViewById(R.id.settingsStorage_dssSeekBar);
        this.dssValueLabel = (TextView)this.mainView.findViewById(R.id.settingsStorage_dssValueLabel);
        this.dssSeekBar.setOnSeekBarChangeListener(this);
        this.dssSeekBar.setMax(DSS_CACHE_SIZE_MAX / DSS_CACHE_SIZE_CHUNK);
        Context ctx = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final int DFLT_SIZE = 20;
        int cacheSize = prefs.getInt("DSSCacheSize", DFLT_SIZE);
        updateDSSValueLabel(cacheSize);
        // Integer division maps the stored size to a step: the default 20 gives progress 2.
        // setProgress from code reports fromUser as false, so it doesn't write back to preferences
        // or mark a flush.
        this.dssSeekBar.setProgress(cacheSize / DSS_CACHE_SIZE_CHUNK);

        return mainView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are saved. The size is step times chunk, so progress 37 stores 370.
        // commit writes at once, and needCacheFlush defers the flush to onPause so that it doesn't
        // run on every tick.
        if (fromUser) {
            int sizeApprox = progress * DSS_CACHE_SIZE_CHUNK;
            updateDSSValueLabel(sizeApprox);
            Context ctx = SkySafariActivity.currentInstance;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("DSSCacheSize", sizeApprox);
            editor.commit();
            needCacheFlush = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void updateDSSValueLabel(int size) {
        this.dssValueLabel.setText(String.format(getString(R.string.setstorage_cachesize), size));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (needCacheFlush) {
            Utility.flushDSSCache(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
