/*
 * Edits the options of one preset (name, timeout, sending time and location, readout rate and
 * encoder resolutions) and saves the preset. Checkbox and row taps write to equipmentSettings at
 * once. The four text fields reach it only through parseText, and setText then writes the stored
 * values back, so fields always show the normalized result. onResume refreshes the readout-rate
 * label, shows the encoder section only for protocols that support it, and refills the fields. The
 * save button flushes pending text, adds or re-saves the preset, and returns to the preset list
 * once the save callback fires.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.UserData;

/**
 * Options step of the wizard. The text fields reach equipmentSettings only through parseText,
 * which runs on focus change, pause or save and only after an edit.
 */
public class ScopeOptionsFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private SSButton savePresetBtn;
    private EditText presetNameTF;
    private SSCheckBox setTimeAndLocationCB;
    private SSViewHolder setReadoutRateVH;
    private EditText timeoutSecsTF;
    private View encoderResolutionView;
    private EditText raAzmResolutionTF;
    private EditText decAltResolutionTF;
    private CheckBox getAutomaticallyCB;
    /**
     * Set by onTextChanged for any of the four fields and cleared by parseText. It keeps focus
     * changes and pauses from rewriting settings when nothing was typed.
     */
    private boolean textChanged;

    @Override
    public void onClick(View v) {

        if (v == savePresetBtn) {
            // Pending text is parsed first so the saved preset includes edits not yet committed by
            // a focus change.
            if (textChanged)
                parseText();
            // Activity display is turned on here and turned off first thing in the callback, on
            // both success and failure.
            SkySafariActivity.currentInstance.showActivity(true);
            SaveCallback saveCallback = new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    String message;

                    // On success the saved preset becomes the selected settings; on failure an
                    // alert shows the preset title and the error text. In both cases the stack is
                    // then popped back to the preset list.
                    if (e == null) {
                        SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                    } else {
                        message = String.format(getString(com.norvelin.skysafari.R.string.equipsettingslist_savePresetsFailMessage), equipmentSettings.titleString());
                        message += "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), getString(com.norvelin.skysafari.R.string.equipsettingslist_savePresetsTitle), message, null);
                    }
                    popToFragmentNamed(EquipmentSettingsListFragment.class.getName());

                }
            };

            // A preset not found by unique id among the loaded objects is added to the user data;
            // one already loaded is pinned and saved in place. Both paths use the same callback.
            EquipmentSettings existingPreset = UserData.currentUserData().getEquipmentSettingsArrayMgr().findWithIdentifierInLoadedobjects(equipmentSettings.getUniqueId());
            if (existingPreset == null)
                UserData.currentUserData().addObject(equipmentSettings, saveCallback);
            else
                equipmentSettings.pinAndSave(saveCallback);
        }

        if (v == setTimeAndLocationCB) {
            equipmentSettings.setScopeSendTimeAndLocation(setTimeAndLocationCB.isChecked());
        } else if (v == setReadoutRateVH.itemView) {
            SettingsScopeReadoutRateFragment fragment = new SettingsScopeReadoutRateFragment();
            // The readout-rate screen edits this same settings object, and onResume refreshes this
            // row's label on return.
            fragment.equipmentSettings = equipmentSettings;
            addFragment(fragment, containerResourceID);
        }
        // While encoder ticks are queried automatically, the two manual resolution fields are
        // disabled.
        if (v == getAutomaticallyCB) {
            boolean isChecked = getAutomaticallyCB.isChecked();
            equipmentSettings.setScopeQueryEncoderTicks(isChecked);
            raAzmResolutionTF.setEnabled(!isChecked);
            decAltResolutionTF.setEnabled(!isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.scope_options, container, false);
        onActivityCreated(savedInstanceState);
        if (headerView != null) {
            deviceTitleLabel.setText(R.string.scopeoptions_title);
            descriptiveTextLabel.setText(R.string.scopeoption_descriptivemessage);
        }
        savePresetBtn = mainView.findViewById(R.id.scopeoptions_savePreset);
        savePresetBtn.setOnClickListener(this);
        presetNameTF = mainView.findViewById(R.id.scopeoptions_nameTF);
        presetNameTF.setOnFocusChangeListener(this);
        presetNameTF.addTextChangedListener(this);
        setTimeAndLocationCB = mainView.findViewById(R.id.scopeoptions_timeAndLocationCB);
        setTimeAndLocationCB.setOnClickListener(this);
        setReadoutRateVH = new SSViewHolder(mainView.findViewById(R.id.scopeoptions_readoutRateRow));
        setReadoutRateVH.text.setText(R.string.set_redoutrate);
        setReadoutRateVH.detailText.setText(ScopeData.getReadoutRateName(equipmentSettings.getScopeReadoutRate()));
        setReadoutRateVH.itemView.setOnClickListener(this);
        timeoutSecsTF = mainView.findViewById(R.id.scopeoptions_timeoutSecsTF);
        timeoutSecsTF.setOnFocusChangeListener(this);
        timeoutSecsTF.addTextChangedListener(this);

        encoderResolutionView = mainView.findViewById(R.id.scopeoptions_encoderResolutionView);
        raAzmResolutionTF = mainView.findViewById(R.id.scopeoptions_raAzmResolutionTF);
        decAltResolutionTF = mainView.findViewById(R.id.scopeoptions_decAltResolutionTF);
        getAutomaticallyCB = mainView.findViewById(R.id.scopeoptions_getAutomaticallyCB);
        raAzmResolutionTF.setOnFocusChangeListener(this);
        raAzmResolutionTF.addTextChangedListener(this);
        decAltResolutionTF.setOnFocusChangeListener(this);
        decAltResolutionTF.addTextChangedListener(this);
        getAutomaticallyCB.setOnClickListener(this);

        return mainView;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (textChanged)
            parseText();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (textChanged)
            parseText();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (setReadoutRateVH != null) {
            setReadoutRateVH.detailText.setText(ScopeData.getReadoutRateName(equipmentSettings.getScopeReadoutRate()));
        }
        int protocol = equipmentSettings.getDeviceProtocolType();
        // Relies on the numeric order of the ScopeType constants. Every protocol from TANGENT_BBOX
        // through TAKAHASHI_SUPER_NAVIGATOR inclusive counts, plus SITECH_CONTROLLER.
        boolean canDoEncoder = (protocol >= ScopeType.TANGENT_BBOX && protocol <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) ||
                protocol == ScopeType.SITECH_CONTROLLER;
        // INVISIBLE rather than GONE, so the hidden section still takes its layout space.
        encoderResolutionView.setVisibility(canDoEncoder ? View.VISIBLE : View.INVISIBLE);
        if (canDoEncoder) {
            boolean  isChecked = equipmentSettings.isScopeQueryEncoderTicks();
            raAzmResolutionTF.setEnabled(!isChecked);
            decAltResolutionTF.setEnabled(!isChecked);
            getAutomaticallyCB.setChecked(isChecked);
        }
        // Overwrites the fields from the settings. Text typed before a pause was already parsed in
        // onPause, so it is not lost here.
        setText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChanged = true;
    }

    /**
     * Each field is parsed on its own, and a field that fails to parse leaves its setting
     * unchanged. For example, a timeout of "abc" throws, the exception is ignored, and setText
     * restores the previous timeout in the field.
     */
    private void parseText() {
        equipmentSettings.setName(presetNameTF.getText().toString().trim());

        try {
            double timeout = Double.parseDouble(timeoutSecsTF.getText().toString().trim());
            equipmentSettings.setScopeTimeoutSecs(timeout);
        } catch (NumberFormatException nfe) {
        }

        try {
            String trimmed = raAzmResolutionTF.getText().toString().trim();
            // setText shows resolutions with a sign, such as "+4096". The plus is stripped before
            // parsing, so "+4096" and "4096" both give 4096, while "-4096" stays negative.
            if (trimmed.startsWith("+"))
                trimmed = trimmed.substring(1);
            int raAzmResolution = Integer.parseInt(trimmed);
            equipmentSettings.setScopeRAEncoderTicksPerRev(raAzmResolution);
        } catch (NumberFormatException nfe) {
        }

        try {
            String trimmed = decAltResolutionTF.getText().toString().trim();
            if (trimmed.startsWith("+"))
                trimmed = trimmed.substring(1);
            int decAltResolution = Integer.parseInt(trimmed);
            equipmentSettings.setScopeDecEncoderTicksPerRev(decAltResolution);
        } catch (NumberFormatException nfe) {
        }

        setText();
        // Cleared only after setText, because the setText calls on the fields fire onTextChanged
        // and would otherwise set the flag again.
        textChanged = false;
    }

    private void setText() {
        presetNameTF.setText(equipmentSettings.getName());
        timeoutSecsTF.setText(String.valueOf(equipmentSettings.getScopeTimeoutSecs()));
        // %+d always prints a sign: 4096 becomes "+4096" and -4096 becomes "-4096".
        raAzmResolutionTF.setText(String.format("%+d", equipmentSettings.getScopeRAEncoderTicksPerRev()));
        decAltResolutionTF.setText(String.format("%+d", equipmentSettings.getScopeDecEncoderTicksPerRev()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
