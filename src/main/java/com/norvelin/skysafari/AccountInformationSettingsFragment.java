/*
 * Shows the signed-in user's screen name and protected name in two edit fields and saves edits
 * straight back to the backing records. onCreateView attaches this fragment as the text watcher of
 * both fields, then loads the user's observing-status record and the first loaded client-info
 * record and copies their values into the fields. onTextChanged writes the new text into whichever
 * record belongs to the focused field. afterTextChanged then persists both records after every
 * edit.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserClientInfo;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;
import com.norvelin.skysafari.scparse.UserObservingStatus;

/**
 * One TextWatcher instance serves both edit fields, so the callbacks cannot tell from their
 * arguments which field changed and use focus instead.
 */
public class AccountInformationSettingsFragment extends CustomTitleFragment implements Constants, TextWatcher {

    private SSEditText sNameEdit;
    private SSEditText rNameEdit;

    /**
     * Either record is left null when it could not be loaded, and every later use checks for null
     * first.
     */
    private UserObservingStatus userObservingStatus;
    private UserClientInfo userClientInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.settings_account_information, container, false);
        installCustomTitle(getString(R.string.settings_opt_account_information));

        sNameEdit = mainView.findViewById(R.id.settingsAccountInfo_snameEdit);
        rNameEdit = mainView.findViewById(R.id.settingsAccountInfo_rnameEdit);

        // The watchers are attached before the fields are filled, so the setText calls in the two
        // obtain methods also run afterTextChanged.
        sNameEdit.addTextChangedListener(this);
        rNameEdit.addTextChangedListener(this);

        obtainUserObservingStatus();
        obtainUserClientInfo();

        return mainView;
    }

    private void obtainUserClientInfo() {
        UserClientInfoArrayMgr mgr = UserClientInfoArrayMgr.getArrayMgrForCurrentUser();

        // With no loaded client-info objects, the protected-name field is left untouched and edits
        // to it are not stored.
        if (mgr.getLoadedObjects() == null || mgr.getLoadedObjects().size() <= 0) {
            userClientInfo = null;
            return;
        }

        // Only the first loaded object is used; any further entries are ignored.
        userClientInfo = mgr.getLoadedObjects().get(0);
        rNameEdit.setText(userClientInfo.getProtectedName());
    }

    private void obtainUserObservingStatus() {
        userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        // A status wrapper without an inner observingStatus counts as missing, so the whole
        // reference is cleared and later code needs only one null test.
        if (userObservingStatus == null || userObservingStatus.observingStatus == null) {
            userObservingStatus = null;
            return;
        }

        sNameEdit.setText(userObservingStatus.observingStatus.getScreenName());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A programmatic setText while neither field has focus changes neither record.
        if (sNameEdit.isFocused()) {
            if (userObservingStatus != null && userObservingStatus.observingStatus != null) {
                userObservingStatus.observingStatus.setScreenName(s.toString());
            }
        }
        else if (rNameEdit.isFocused()) {
            if (userClientInfo != null) {
                userClientInfo.setProtectedName(s.toString());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both records are saved on every keystroke, whichever field was edited.
        if (userObservingStatus != null && userObservingStatus.observingStatus != null) {
            userObservingStatus.observingStatus.persistForUserData(null);
        }

        if (userClientInfo != null) {
            userClientInfo.persistForUserData(null);
        }
    }
}
