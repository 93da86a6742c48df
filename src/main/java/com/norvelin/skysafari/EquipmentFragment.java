/*
 * Shows one equipment item (telescope, eyepiece, binoculars, camera or barlow/reducer) in an edit
 * form and writes the user's edits back into it. onCreateView reveals only the section for the
 * item's type, wires its text fields to this fragment, and fills them through initializeFields.
 * Each time a field loses focus, onFocusChange parses every field of that type back into
 * currentEquipment, marks it dirty and reformats the display. onPause flushes the focused field
 * and saves the item if it was changed. For a built-in item, a button copies it into the user's
 * own equipment list and returns to the equipment screen.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.StaticEquipment;
import com.norvelin.skysafari.scparse.UserData;

import java.text.NumberFormat;
import java.text.ParseException;

// Edit fields of telescopes, eyepieces, binoculars, barlows, and eyepiece cameras
public class EquipmentFragment extends CustomTitleFragment
        implements Constants, View.OnClickListener, View.OnFocusChangeListener, TextWatcher
{
    private TextView equipmentNameL;
    private TextView manufacturerL;
    private EditText equipmentNameTF;
    private EditText manufacturerTF;
    
    /**
     * Only the field group matching currentEquipment's type is looked up in onCreateView; the
     * other groups stay null, which is why every read or write of them sits behind the same type
     * check.
     */
    private EditText eyepieceAFOVTF;
    private EditText eyepieceFocalLengthTF;
    
    private EditText binocularApertureTF;
    private EditText binocularMagnificationTF;
    private EditText binocularTFOVTF;

    private EditText barlowReducerMagnificationTF;

    private EditText cameraSensorWidthTF;
    private EditText cameraSensorHeightTF;
    private EditText cameraPixelWidthTF;
    private EditText cameraPixelHeightTF;
    private EditText cameraSensorOffsetXTF;
    private EditText cameraSensorOffsetYTF;

    private EditText scopeFocalLengthTF;
    private EditText scopeApertureTF;

    /**
     * Must be set by the caller before the view is created, because onCreateView reads it
     * immediately (isEditable, getType) and would fail on null.
     */
    public EquipmentBase currentEquipment;

    /**
     * Set by onFocusChange whenever any field loses focus, even if nothing changed, and read by
     * onPause to decide whether to persist.
     */
    private boolean needSave;

    private Button addToMyEquipmentBtn;

    private Settings settings;
    
    /**
     * Parses with the default locale's number format, the same locale String.format uses in
     * initializeFields, so displayed values read back the same way. Text that cannot be parsed
     * from its start, including an empty field, throws ParseException and yields defaultValue, so
     * the stored value is kept. Example: "abc" in the aperture field keeps the old aperture.
     */
    private float getFloatValue(EditText tf, float defaultValue)
    {
        try {
            return NumberFormat.getInstance().parse(tf.getText().toString()).floatValue();
        }
        catch (ParseException ex)
        {
            return defaultValue;
        }
    }

    /**
     * Fills the name, make and the type's own fields from currentEquipment. Telescope, eyepiece
     * and binocular values use one decimal, camera and barlow values two. Calling setText here
     * also fires this fragment's text watcher methods, which do nothing, so no feedback loop
     * arises.
     */
    private void initializeFields()
    {
        equipmentNameTF.setText(currentEquipment.getName());
        manufacturerTF.setText(currentEquipment.getMake());
        if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE))
        {
            scopeApertureTF.setText(String.format("%.1f", currentEquipment.getAperture()));
            scopeFocalLengthTF.setText(String.format("%.1f", currentEquipment.getFocalLength()));
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE))
        {
            eyepieceFocalLengthTF.setText(String.format("%.1f", currentEquipment.getFocalLength()));
            eyepieceAFOVTF.setText(String.format("%.1f", currentEquipment.getApparentFOV()));
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS))
        {
            binocularApertureTF.setText(String.format("%.1f", currentEquipment.getAperture()));
            binocularMagnificationTF.setText(String.format("%.1f", currentEquipment.getMagnification()));
            binocularTFOVTF.setText(String.format("%.1f", currentEquipment.getFieldOfView()));
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA))
        {
            cameraSensorWidthTF.setText(String.format("%.2f", currentEquipment.getSensorWidthInPixels()));
            cameraSensorHeightTF.setText(String.format("%.2f", currentEquipment.getSensorHeightInPixels()));
            cameraPixelWidthTF.setText(String.format("%.2f", currentEquipment.getSensorPixelWidth()));
            cameraPixelHeightTF.setText(String.format("%.2f", currentEquipment.getSensorPixelHeight()));
            cameraSensorOffsetXTF.setText(String.format("%.2f", currentEquipment.getSensorOffsetX()));
            cameraSensorOffsetYTF.setText(String.format("%.2f", currentEquipment.getSensorOffsetY()));
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER))
        {
            barlowReducerMagnificationTF.setText(String.format("%.2f", currentEquipment.getMagnification()));
        }
    }

    @Override
    public void onClick(View view)
    {
        // The click listener is attached only when the item is StaticEquipment, so this button is
        // the only view expected here.
        if (view == addToMyEquipmentBtn)
        {
            Equipment equipment = null;

            // A built-in item is not added directly: a new user Equipment of the same type is
            // created and linked to it, so the user's copy refers back to the static entry.
            if (currentEquipment instanceof StaticEquipment)
            {
                equipment = Equipment.createForType(currentEquipment.getType());
                equipment.setStaticEquipment((StaticEquipment)currentEquipment);
            }
            else if (currentEquipment instanceof Equipment)
            {
                equipment = (Equipment)currentEquipment;
            }
            
            // If currentEquipment is neither kind, equipment stays null and the click has no
            // effect.
            if (equipment != null) {
                // The busy indicator is turned on before the asynchronous save and turned off in
                // the callback, whether the save succeeded or failed.
                SkySafariActivity.currentInstance.showActivity(true);
                
                UserData.currentUserData().addObject(equipment, new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        SkySafariActivity.currentInstance.showActivity(false);
                        
                        // On success the back stack is popped to the equipment list screen; on
                        // failure an alert shows the server's localized error message.
                        if (e == null) {
                            CommonFragment.popToFragmentNamed(ScopeEquipmentFragment.class.getName());
                        }
                        else {
                            String alertTitle = getString(R.string.setscopeequipment_addToMyEquipment);
                            String alertMessage = getString(R.string.setscopeequipment_unableToAddToMyEquipment) + "\n\n" + e.getLocalizedMessage();
                            
                            Utility.showAlert(getActivity(), alertTitle, alertMessage, null);
                        }
                    }
                });
            }
        }
    }

    // Called by system to set up this view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.equipment, container, false);

        installCustomTitle(getString(R.string.setscopeequipment_equipment));

        // Non-editable items still show their values, but every text field is disabled below, so
        // onFocusChange is never triggered by user edits.
        boolean readOnly = !(currentEquipment.isEditable());
        
        settings = SkySafariActivity.currentInstance.settings;
        
        equipmentNameL = (TextView)mainView.findViewById(R.id.equipmentEdit_nameL);

        equipmentNameTF = (EditText)mainView.findViewById(R.id.equipmentEdit_nameTF);
        // Each field gets this fragment as both focus listener and text watcher; only the focus
        // listener does work, reading edits back when focus leaves.
        equipmentNameTF.setOnFocusChangeListener(this);
        equipmentNameTF.addTextChangedListener(this);

        manufacturerL = (TextView)mainView.findViewById(R.id.equipmentEdit_manufacturerL);

        manufacturerTF = (EditText)mainView.findViewById(R.id.equipmentEdit_manufacturerTF);
        manufacturerTF.setOnFocusChangeListener(this);
        manufacturerTF.addTextChangedListener(this);
        
        if (readOnly) {
            equipmentNameTF.setEnabled(false);
            manufacturerTF.setEnabled(false);
        }

        // Each branch makes one hidden section visible, binds that section's fields, gives the
        // name label a type-specific wording, and disables the fields when read-only. An unknown
        // type matches no branch and shows only name and make.
        if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE))
        {
            setTitle(getString(R.string.setscopeequipment_telescope));

            mainView.findViewById(R.id.equipmentEdit_scopeEditView).setVisibility(View.VISIBLE);

            scopeApertureTF = (EditText)mainView.findViewById(R.id.equipmentEdit_scopeApertureTF);
            scopeFocalLengthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_scopeFocalLengthTF);

            scopeApertureTF.setOnFocusChangeListener(this);
            scopeFocalLengthTF.setOnFocusChangeListener(this);
            
            scopeApertureTF.addTextChangedListener(this);
            scopeFocalLengthTF.addTextChangedListener(this);
            
            equipmentNameL.setText(R.string.setscopeequipment_telescopename);
            
            if (readOnly) {
                scopeApertureTF.setEnabled(false);
                scopeFocalLengthTF.setEnabled(false);
            }
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE))
        {
            setTitle(getString(R.string.setscopeequipment_eyepiece));

            mainView.findViewById(R.id.equipmentEdit_eyepieceView).setVisibility(View.VISIBLE);

            eyepieceAFOVTF = (EditText)mainView.findViewById(R.id.equipmentEdit_eyepieceAFOVTF);
            eyepieceFocalLengthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_eyepieceFocalLengthTF);

            eyepieceAFOVTF.setOnFocusChangeListener(this);
            eyepieceFocalLengthTF.setOnFocusChangeListener(this);
            
            eyepieceAFOVTF.addTextChangedListener(this);
            eyepieceFocalLengthTF.addTextChangedListener(this);
            
            equipmentNameL.setText(R.string.setscopeequipment_eyepiecename);
            
            if (readOnly) {
                eyepieceAFOVTF.setEnabled(false);
                eyepieceFocalLengthTF.setEnabled(false);
            }
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS))
        {
            setTitle(getString(R.string.setscopeequipment_binocular));

            mainView.findViewById(R.id.equipmentEdit_binocularView).setVisibility(View.VISIBLE);

            binocularApertureTF = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularApertureTF);
            binocularMagnificationTF = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularMagnificationTF);
            binocularTFOVTF  = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularTFOVTF);

            binocularApertureTF.setOnFocusChangeListener(this);
            binocularMagnificationTF.setOnFocusChangeListener(this);
            binocularTFOVTF.setOnFocusChangeListener(this);
            
            binocularApertureTF.addTextChangedListener(this);
            binocularMagnificationTF.addTextChangedListener(this);
            binocularTFOVTF.addTextChangedListener(this);
            
            equipmentNameL.setText(R.string.setscopeequipment_binocularname);
            
            if (readOnly) {
                binocularApertureTF.setEnabled(false);
                binocularMagnificationTF.setEnabled(false);
                binocularTFOVTF.setEnabled(false);
            }
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA))
        {
            setTitle(getString(R.string.setscopeequipment_camera));

            mainView.findViewById(R.id.equipmentEdit_cameraView).setVisibility(View.VISIBLE);

            cameraSensorWidthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorWidthTF);
            cameraSensorHeightTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorHeightTF);
            cameraPixelWidthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraPixelWidthTF);
            cameraPixelHeightTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraPixelHeightTF);
            cameraSensorOffsetXTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorXOffsetTF);
            cameraSensorOffsetYTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorYOffsetTF);

            cameraSensorWidthTF.setOnFocusChangeListener(this);
            cameraSensorHeightTF.setOnFocusChangeListener(this);
            cameraPixelWidthTF.setOnFocusChangeListener(this);
            cameraPixelHeightTF.setOnFocusChangeListener(this);
            cameraSensorOffsetXTF.setOnFocusChangeListener(this);
            cameraSensorOffsetYTF.setOnFocusChangeListener(this);
            
            cameraSensorWidthTF.addTextChangedListener(this);
            cameraSensorHeightTF.addTextChangedListener(this);
            cameraPixelWidthTF.addTextChangedListener(this);
            cameraPixelHeightTF.addTextChangedListener(this);
            cameraSensorOffsetXTF.addTextChangedListener(this);
            cameraSensorOffsetYTF.addTextChangedListener(this);
            
            equipmentNameL.setText(R.string.setscopeequipment_cameraname);
            
            if (readOnly) {
                cameraSensorWidthTF.setEnabled(false);
                cameraSensorHeightTF.setEnabled(false);
                cameraPixelWidthTF.setEnabled(false);
                cameraPixelHeightTF.setEnabled(false);
                cameraSensorOffsetXTF.setEnabled(false);
                cameraSensorOffsetYTF.setEnabled(false);
            }
        }
        else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER))
        {
            setTitle(getString(R.string.setscopeequipment_barloworfocal));

            mainView.findViewById(R.id.equipmentEdit_barlowReducerView).setVisibility(View.VISIBLE);

            barlowReducerMagnificationTF = (EditText)mainView.findViewById(R.id.equipmentEdit_barlowReducerMagnificationTF);

            barlowReducerMagnificationTF.setOnFocusChangeListener(this);
            
            barlowReducerMagnificationTF.addTextChangedListener(this);
            
            equipmentNameL.setText(R.string.setscopeequipment_barloworfocalname);
            
            if (readOnly) {
                barlowReducerMagnificationTF.setEnabled(false);
            }
        }

        addToMyEquipmentBtn = (Button)mainView.findViewById(R.id.equipmentEdit_addToMyEquipmentBtn);
        // Only built-in items can be added to the user's equipment; the user's own items hide the
        // button entirely.
        if (currentEquipment instanceof StaticEquipment) {
            addToMyEquipmentBtn.setOnClickListener(this);
        }
        else {
            addToMyEquipmentBtn.setVisibility(View.GONE);
        }
        
        // Runs after all lookups so the type's fields exist before being filled.
        initializeFields();

        return mainView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any field losing focus copies back all fields of the current type, not just the one
        // left, so the view argument is not used.
        if (!hasFocus)
        {
            currentEquipment.setName(equipmentNameTF.getText().toString());
            currentEquipment.setMake(manufacturerTF.getText().toString());
            
            if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE))
            {
                // The current stored value is the fallback, so an unparseable entry leaves it
                // unchanged. Example: typing "8" in focal length stores 8.0 and, after
                // initializeFields, shows "8.0".
                currentEquipment.setAperture(getFloatValue(scopeApertureTF, currentEquipment.getAperture()));
                currentEquipment.setFocalLength(getFloatValue(scopeFocalLengthTF, currentEquipment.getFocalLength()));
            }
            else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE))
            {
                currentEquipment.setFocalLength(getFloatValue(eyepieceFocalLengthTF, currentEquipment.getFocalLength()));
                currentEquipment.setApparentFOV(getFloatValue(eyepieceAFOVTF, currentEquipment.getApparentFOV()));
            }
            else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS))
            {
                currentEquipment.setAperture(getFloatValue(binocularApertureTF, currentEquipment.getAperture()));
                currentEquipment.setMagnification(getFloatValue(binocularMagnificationTF, currentEquipment.getMagnification()));
                currentEquipment.setFieldOfView(getFloatValue(binocularTFOVTF, currentEquipment.getFieldOfView()));
            }
            else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA))
            {
                currentEquipment.setSensorWidthInPixels(getFloatValue(cameraSensorWidthTF, currentEquipment.getSensorWidthInPixels()));
                currentEquipment.setSensorHeightInPixels(getFloatValue(cameraSensorHeightTF, currentEquipment.getSensorHeightInPixels()));
                currentEquipment.setSensorPixelWidth(getFloatValue(cameraPixelWidthTF, currentEquipment.getSensorPixelWidth()));
                currentEquipment.setSensorPixelHeight(getFloatValue(cameraPixelHeightTF, currentEquipment.getSensorPixelHeight()));
                currentEquipment.setSensorOffsetX(getFloatValue(cameraSensorOffsetXTF, currentEquipment.getSensorOffsetX()));
                currentEquipment.setSensorOffsetY(getFloatValue(cameraSensorOffsetYTF, currentEquipment.getSensorOffsetY()));
            }
            else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER))
            {
                currentEquipment.setMagnification(getFloatValue(barlowReducerMagnificationTF, currentEquipment.getMagnification()));
            }

            // Marked dirty without comparing old and new values; the actual save is deferred to
            // onPause.
            needSave = true;
            
            // Rewrites the fields in the standard format, and restores the stored value where the
            // text could not be parsed.
            initializeFields();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Leaving the screen does not necessarily take focus off the field being edited, so the
        // focused view's pending text is committed here first; without this the last edit would be
        // lost. Any focused view triggers the full copy-back.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            onFocusChange(focusView, false);
        }
        
        if (needSave) {
            // The title is resolved now, while the fragment is attached, because the save callback
            // may run after the fragment has gone; for the same reason the alert uses the main
            // activity rather than getActivity().
            final String alertTitle = getString(R.string.setscopeequipment_editEquipment);
            currentEquipment.persistForUserData(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    // Only failures are reported; a successful save is silent.
                    if (e != null) {
                        Utility.showAlert(SkySafariActivity.currentInstance, alertTitle, e.getLocalizedMessage(), null);
                    }
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The text watcher methods are empty; edits are read only when a field loses focus.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
