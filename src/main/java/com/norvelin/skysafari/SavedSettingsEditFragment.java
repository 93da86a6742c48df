/*
 * Shows one saved-settings record and lets the user rename it, describe it, share it, overwrite it
 * with the current app settings, apply it, or open it for viewing. Every button click arrives at
 * onClick, which dispatches by comparing the clicked view with the stored button fields. Edits to
 * the name and description set a dirty flag through the text watcher. saveNameAndDescription
 * writes them back only while that flag is set, and it is called both on leaving edit mode and on
 * pause. The caller must assign savedSettings before the view is created, since onCreateView reads
 * it at once.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class SavedSettingsEditFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher {
    /**
     * Package-visible so the creating fragment can hand the record over; it must be non-null by
     * the time onCreateView runs.
     */
    SavedSettings savedSettings;
    private EditText nameTF;
    private EditText descriptionTF;

    private ViewGroup editViews;
    private ViewGroup displayViews;

    private Button emailBtn;
    private Button updateBtn;
    private Button applyBtn;

    private TextView nameDisplay;
    private TextView descriptionDisplay;

    private Button viewBtn;

    /**
     * Dirty flag: set by any edit to either field, cleared right after the edits are handed to
     * persistForUserData.
     */
    private boolean textHasChanged;

    // Animation code
    private Animation fadeInAnim;
    /**
     * Both fades are loaded once in onCreateView and reused by every toggle; the fade-out gets a
     * new end listener each time so it hides the right group.
     */
    private Animation fadeOutAnim;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to either field marks the record dirty; the text itself is read later, in
        // saveNameAndDescription.
        textHasChanged = true;
    }

    void applySettings() {
        // Overwrites the fixed current-settings file in the saved-settings directory with this
        // record's data, then asks the live Settings to readFromDefaults; if opening the file
        // throws, the reload is skipped and only a console message is printed.
        File skysetFile = new File(Utility.savedSettingsDir(), "[CurrentSettings].skyset");
        try {
            PrintWriter writer = new PrintWriter(skysetFile);
            writer.print(savedSettings.getSkysetData());
            writer.close();
            // Now, apply
            SkySafariActivity.currentInstance.settings.readFromDefaults();
        } catch (IOException ex) {
            System.out.println("Error copying settings to current settings.");
        }
    }

    private void emailSettings() {
        // The safe name is used both as the shared file's name and in the alert text.
        String name = Utility.makeNameFileSystemSafe(savedSettings.getTitle());
        // Nothing is shared when the record's data isn't loaded or is an empty string; an alert
        // explains instead.
        if (!savedSettings.isDataAvailable() || savedSettings.getSkysetData().length() == 0) {
            String title = getString(R.string.savedSettingsEdit_emailsettings);
            String msg = String.format(getString(R.string.savedSettingsEdit_emailSettingsDontExistMsg), name);
            Utility.showAlert(getActivity(), title, msg, null);
        } else {
            File skysetFile = new File(getActivity().getCacheDir(), name + ".skyset");
            try {
                PrintWriter writer = new PrintWriter(skysetFile);
                writer.print(savedSettings.getSkysetData());
                writer.close();
                Intent shareIntent;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/x-skysafari_settings");
                // Subject and body come from the edit fields, not the stored record, so unsaved
                // edits to the name or description are what get shared.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.savedSettingsEdit_emailsubject),
                        nameTF.getText().toString()));
                shareIntent.putExtra(Intent.EXTRA_TEXT, descriptionTF.getText().toString());
                if (skysetFile.exists()) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + (skysetFile.getName())));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.savedSettingsEdit_choosertitle)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        IOException e;
        if (v == emailBtn) {
            emailSettings();
        } else if (v == updateBtn) {
            // Update: serializes the live Settings to a temporary cache file, reads it back as
            // text, stores that text in the record, deletes the temp file and then persists the
            // record.
            Settings s = SkySafariActivity.currentInstance.settings;
            try {
                File settingsFile = File.createTempFile("temp", ".skyset", getActivity().getCacheDir());
                s.saveToFile(settingsFile);
                String skysetData = Utility.readFileAsString(settingsFile.getAbsolutePath());
                savedSettings.setSkysetData(skysetData);
                settingsFile.delete();
                // The callback runs later; a null ParseException selects the updated message,
                // anything else the not-updated one.
                savedSettings.persistForUserData(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        Toast.makeText(getActivity(), (e == null) ? R.string.savedSettingsEdit_updated : R.string.savedSettingsEdit_not_updated,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException ex) {
                e = ex;
                return;
            }
        } else if (v == applyBtn) {
            // The settings are applied only when the confirmation alert returns its positive
            // button, and the fragment stack is unwound only after that.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        applySettings();
                        CommonFragment.popToFragmentNamed(null); // Return to the main screen.
                    }
                }
            };

            Utility.showAlertOKCancel(getActivity(), getString(R.string.savedSettingsEdit_applysettings), getString(R.string.savedSettingsEdit_applyMessage), getString(R.string.savedSettingsEdit_applyBtnTitle), getString(R.string.generic_app_cancel), listener);
        } else if (v == viewBtn) {
            try {
                // View: writes the record to a temp file and starts a new activity on it with
                // ACTION_VIEW, marked as secondary and carrying ViewSettingsMode=true.
                File skysetFile = File.createTempFile("temp", ".skyset", getActivity().getCacheDir());
                PrintWriter writer = new PrintWriter(skysetFile);
                writer.print(savedSettings.getSkysetData());
                writer.close();
                Intent intent = new Intent(SkySafariActivity.currentInstance, SkySafariActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(skysetFile));
                AppActivity.markIntentForSecondaryActivity(intent);
                intent.putExtra("ViewSettingsMode", true);
                startActivity(intent);
                // Deletion is deferred to process exit rather than done here, so the file still
                // exists when the started activity reads the intent's data.
                skysetFile.deleteOnExit();
            } catch (IOException ex) {
                e = ex;
                return;
            }
        } else if (v == editBtn) {
            // editBtn switches between the editable fields and their read-only copies.
            toggleEditMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.saved_settings_edit, container, false);
        installCustomTitle(getString(R.string.savedSettingsEdit_title));

        nameTF = (EditText) mainView.findViewById(R.id.savedSettingsEdit_name);
        nameDisplay = (TextView) mainView.findViewById(R.id.savedSettingsEdit_nameDisplay);
        descriptionTF = (EditText) mainView.findViewById(R.id.savedSettingsEdit_description);
        descriptionDisplay = (TextView) mainView.findViewById(R.id.savedSettingsEdit_descriptionDisplay);


        editViews = (ViewGroup) mainView.findViewById(R.id.savedSettingsEdit_editViews);
        displayViews = (ViewGroup) mainView.findViewById(R.id.savedSettingsEdit_displayViews);


        emailBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_email);
        updateBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_update);
        applyBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_apply);
        viewBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_view);
        // editBtn is not looked up here; this fragment only makes it visible and, below, routes
        // its clicks to onClick.
        editBtn.setVisibility(View.VISIBLE);

        // Both the editable and the read-only copies start from the record's stored title and
        // description.
        nameTF.setText(savedSettings.getTitle());
        nameDisplay.setText(savedSettings.getTitle());
        descriptionTF.setText(savedSettings.getFileDescription());
        descriptionDisplay.setText(savedSettings.getFileDescription());

        emailBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
        viewBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        // Watchers are attached only after the initial setText calls, so filling the fields
        // doesn't mark the record dirty.
        nameTF.addTextChangedListener(this);
        descriptionTF.addTextChangedListener(this);

        // Animation code
        fadeInAnim = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_500);
        fadeOutAnim = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_500);

        return mainView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps edits made in edit mode even when the user leaves without toggling
        // back.
        saveNameAndDescription();
    }

    public void saveNameAndDescription() {
        if (textHasChanged) {
            savedSettings.setTitle(nameTF.getText().toString());
            savedSettings.setFileDescription(descriptionTF.getText().toString());
            // No callback is passed, so this screen shows no result for this save.
            savedSettings.persistForUserData(null);
            textHasChanged = false;
        }
    }

    private void toggleEditMode() {
        boolean editMode = editViews.getVisibility() != View.VISIBLE;  // entering edit mode when the edit views are currently hidden.
        View viewToHide = editMode ? displayViews : editViews;
        View viewToShow = editMode ? editViews : displayViews;
        // The listener is replaced on each toggle so the shared fade-out hides whichever group is
        // fading now; that group becomes GONE only when the fade ends.
        fadeOutAnim.setAnimationListener(new HideOnEndListener(viewToHide));
        // The incoming group is made visible before its fade-in starts, so the animation has a
        // visible view to draw.
        viewToShow.setVisibility(View.VISIBLE);
        viewToShow.startAnimation(fadeInAnim);
        viewToHide.startAnimation(fadeOutAnim);

        // Leaving edit mode saves any changed text and dismisses the keyboard; entering it saves
        // nothing.
        if (!editMode) {
            saveNameAndDescription();
            Utility.hideKeyboard(this);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private classes
    ///////////////////////////////////////////////////////////////////////////

    private class HideOnEndListener implements Animation.AnimationListener {
        /**
         * The view to set GONE once the fade-out carrying this listener finishes.
         */
        private View mView;

        public HideOnEndListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

}
