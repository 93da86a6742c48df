/*
 * Edits the settings of one FOV indicator object and saves them when the screen is destroyed.
 * onCreateView caches the views and wires click listeners. onStart and onResume refill every
 * control from the indicator, so changes made in the child fragments opened from onClick show up
 * on return. Text edits flow back through afterTextChanged, and colour edits flow back through the
 * picker dialog's save callback. onDestroy adds the indicator to user data if it is not among the
 * loaded objects, or persists it otherwise. fovIndicator must be set before the fragment starts,
 * because onStart dereferences it.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.FOVIndicatorArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * One instance is both the click listener and the text watcher for all of its controls. onClick
 * tells the sources apart by comparing view references.
 */
public class ScopeDisplayEditFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher{
    // This fragment edits an existing FOV indicator, or creates a new one depending on whether
    // the FOV indicator is new.
    public FOVIndicator             fovIndicator;

    /**
     * Only one of these three panels is visible at a time. Which one depends on the indicator's
     * custom-FOV flag and its shape.
     */
    private View                    circularIndicatorControls;
    private View                    rectangularIndicatorControls;
    private View                    equipmentIndicatorControls;
    private SSEditText              circularWidthTF;
    private SSEditText              rectangularWidthTF;
    private SSEditText              rectangularHeightTF;
    private TextView                equipmentNameTV;
    private TextView                equipmentSummaryTV;
    private SSEditText              displayNameTF;
    private Button                  colorBtn;
    private CheckBox                drawLabelsOnCB;
    private CheckBox                cardinalDirectionsOnCB;
    private CheckBox                showWhenNotConnectedCB;

    /**
     * These rows are shown only for rectangular indicators.
     */
    private View                    fieldRotationAngleView;
    private View                    fieldRotationCoordsView;

    /**
     * Makes sure the equipment picker is opened automatically once at most. onStart runs again
     * when the picker is closed, and the indicator still counts as new then, so without this flag
     * the picker would keep reopening.
     */
    private boolean                 equipmentPickerShown;


    @Override
    public void onClick(View v) {
        // Each branch passes this same indicator instance to the child fragment, not a copy.
        // setUIToMatchIndicator rereads it in onStart and onResume.
        if (v == equipmentIndicatorControls) {
            FOVEquipmentPickerFragment picker = new FOVEquipmentPickerFragment();
            picker.fovIndicator = fovIndicator;
            CommonFragment.addFragment(picker, containerResourceID);
        }
        else if (v == fieldRotationAngleView) {
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.fovIndicator = fovIndicator;
            liveAdjustFragment.propertyName = "scopeFieldRotation";
            liveAdjustFragment.title = getString(R.string.setscopedisplay_fieldrotation);

            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        }
        else if (v == fieldRotationCoordsView) {
            ScopeDisplayOrientationFragment orientation = new ScopeDisplayOrientationFragment();
            orientation.fovIndicator = fovIndicator;
            CommonFragment.addFragment(orientation, containerResourceID);
        }
        else if (v == colorBtn) {
            // If the user has selected the special color "None", as they will if it's their first color,
            // then the color we show should be the default color for telescope displays. But this
            // is only for display. The fov indicator itself should be left set to None unless the
            // user actually chooses a different color.

            ColorPickerDialog.Builder   colorPicker = new ColorPickerDialog.Builder(getActivity())
                    .setTitle(R.string.scopedisplay_edit_indicatorColor)
                    .setPreferenceName(fovIndicator.getObjectId())
                    .setPositiveButton(getString(R.string.generic_app_save), new ColorEnvelopeListener() {
                        @Override
                        public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                            // getArgb orders the components alpha, red, green, blue, so index 0 is
                            // skipped. Alpha has no slider here. Each channel is scaled to 0..1,
                            // so 255 gives 1.0 and 128 gives about 0.502.
                            int[] colorComponents = envelope.getArgb();
                            float redFloatVal = ((float) colorComponents[1]) / 255.0f;
                            float greenFloatVal = ((float) colorComponents[2]) / 255.0f;
                            float blueFloatVal = ((float) colorComponents[3]) / 255.0f;
                            fovIndicator.setColorRed(redFloatVal);
                            fovIndicator.setColorGreen(greenFloatVal);
                            fovIndicator.setColorBlue(blueFloatVal);
                            // The button is updated at once because the controls are otherwise
                            // only refreshed on start and resume.
                            colorBtn.setBackgroundColor(envelope.getColor());
                        }
                    })
                    .setNegativeButton(getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).attachAlphaSlideBar(false)
                    .attachBrightnessSlideBar(false)

                    .setBottomSpace(12);

            // Converts each 0..1 channel back to 0..255 by rounding. 1.0 gives 255 and 0.5 gives
            // 128.
            int red = (int) Math.round(fovIndicator.getColorRed() * 255.0);
            int green = (int) Math.round(fovIndicator.getColorGreen() * 255.0);
            int blue = (int) Math.round(fovIndicator.getColorBlue() * 255.0);

            // Color.rgb yields an opaque colour, so the luminance test below sees only the RGB
            // channels.
            int initialColor = Color.rgb(red, green, blue);
            double luminence = ColorUtils.calculateLuminance(initialColor);
            // The threshold catches more than pure black. Black gives 0, and rgb(1,0,0) gives
            // about 0.00006, so any near-black colour also shows the telescope default instead.
            if (luminence < 0.001) {
                // Fall back to the default telescope color instead of showing black
                MutableFloat telescopeRed = new MutableFloat();
                MutableFloat telescopeGreen = new MutableFloat();
                MutableFloat telescopeBlue = new MutableFloat();
                SkyChart.getTelescopeColor(telescopeRed, telescopeGreen, telescopeBlue);
                // These channels use floor, while the indicator's channels above use round. A
                // telescope value of 0.5 therefore becomes 127 here, where 0.5 above gives 128.
                initialColor = Color.rgb((int)Math.floor(telescopeRed.value * 255), (int)Math.floor(telescopeGreen.value * 255), (int)Math.floor(telescopeBlue.value * 255));
            }
            // Only the picker's starting colour is set here. The indicator is written only in the
            // save callback, so cancelling leaves it unchanged.
            colorPicker.getColorPickerView().setPureColor(initialColor);
            colorPicker.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches it.
        mainView = inflater.inflate(R.layout.scopedisplay_edit, container, false);

        circularIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_circularIndicatorControls);
        rectangularIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_rectangularIndicatorControls);
        equipmentIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_equipmentIndicatorControls);
        equipmentIndicatorControls.setOnClickListener(this);
        circularWidthTF = mainView.findViewById(R.id.scopedisplay_edit_circularWidthTF);
        rectangularWidthTF = mainView.findViewById(R.id.scopedisplay_edit_rectangularWidthTF);
        rectangularHeightTF = mainView.findViewById(R.id.scopedisplay_edit_rectangularHeightTF);
        equipmentNameTV = mainView.findViewById(R.id.scopedisplay_edit_equipmentName);
        equipmentSummaryTV = mainView.findViewById(R.id.scopedisplay_edit_equipmentSummary);
        displayNameTF = mainView.findViewById(R.id.scopedisplay_edit_displayNameTF);
        colorBtn = mainView.findViewById(R.id.scopedisplay_edit_colorBtn);
        colorBtn.setOnClickListener(this);

        fieldRotationAngleView = mainView.findViewById(R.id.scopedisplay_edit_fieldRotationView);
        fieldRotationAngleView.setOnClickListener(this);
        // Both rotation rows reuse one item layout, so their title and detail views share ids and
        // are looked up inside each row. Titles are set once here, and detail texts are refreshed
        // in setUIToMatchIndicator.
        TextView fieldRotationTitleTV = fieldRotationAngleView.findViewById(R.id.ssviewholder_item_text);
        fieldRotationTitleTV.setText(getString(R.string.scopedisplay_edit_fieldRotationAngle));

        fieldRotationCoordsView = mainView.findViewById(R.id.scopedisplay_edit_fieldOrientationView);
        fieldRotationCoordsView.setOnClickListener(this);
        TextView fieldRotationCoordsTitleTV = fieldRotationCoordsView.findViewById(R.id.ssviewholder_item_text);
        fieldRotationCoordsTitleTV.setText(getString(R.string.scopedisplay_edit_fieldRotationOrientation));

        installCustomTitle(getString(R.string.scopedisplay_edit_title));
        
        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();

        setUIToMatchIndicator();
        // The picker opens only on the first start of a new indicator that uses equipment rather
        // than a custom FOV. isCreatingNew stays true until onDestroy adds the indicator, which is
        // why the flag is needed.
        if (!equipmentPickerShown && isCreatingNew() && !fovIndicator.getUseCustomFOV()) {
            equipmentPickerShown = true;
            FOVEquipmentPickerFragment picker = new FOVEquipmentPickerFragment();
            picker.fovIndicator = fovIndicator;
            CommonFragment.addFragment(picker, containerResourceID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refresh also runs on first show, right after the one in onStart.
        setUIToMatchIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The indicator may have changed, so go through the process of making it consistent
        // with the rest of the previously loaded items. existingIndicator will be null if
        // we just created this one and are still in the process of editing it

        FOVIndicator existingIndicator = FOVIndicatorArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(fovIndicator.getUniqueId());
        // The check is repeated here because it decides between adding and persisting. An
        // indicator not found among the loaded objects is added to the current user's data, while
        // one already loaded is persisted in place.
        if (isCreatingNew()) {
            UserData.currentUserData().addObject(fovIndicator, null);
        } else {
            fovIndicator.persistForUserData(null);
        }
    }

    private boolean isCreatingNew()
    {
        // The lookup uses the unique id among the loaded objects, and a null result means the
        // indicator has not been added yet.
        FOVIndicator existingIndicator = FOVIndicatorArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(fovIndicator.getUniqueId());
        boolean creatingNew = existingIndicator == null;
        return creatingNew;
    }

    private void setUIToMatchIndicator() {
        if (fovIndicator != null) {
            boolean usesCustomFOV = fovIndicator.getUseCustomFOV();
            boolean isRectangular = fovIndicator.isRectangular();
            // These three conditions cover every combination of the two flags, so exactly one
            // panel is visible. A custom circular indicator shows the circle panel, a custom
            // rectangular one shows the rectangle panel, and a non-custom one shows the equipment
            // panel.
            circularIndicatorControls.setVisibility( (usesCustomFOV == true && isRectangular == false) ? View.VISIBLE : View.GONE );
            rectangularIndicatorControls.setVisibility((usesCustomFOV == true && isRectangular == true)  ? View.VISIBLE : View.GONE );
            equipmentIndicatorControls.setVisibility(usesCustomFOV == false ? View.VISIBLE : View.GONE);
            // These rows depend only on the shape, so they also appear for a rectangular indicator
            // chosen from equipment.
            fieldRotationAngleView.setVisibility(isRectangular ? View.VISIBLE : View.GONE);
            fieldRotationCoordsView.setVisibility(isRectangular ? View.VISIBLE : View.GONE);
            displayNameTF.setText(fovIndicator.getName());
            displayNameTF.addTextChangedListener(this);
            equipmentNameTV.setText(fovIndicator.getDetailText());
            equipmentSummaryTV.setText(fovIndicator.getDescriptionText());
            // The circle width and the rectangle width both show getCustomFOV. Two decimals are
            // used, so 1.5 shows as "1.50". String.format uses the default locale, so the
            // separator may be a comma, which getFloatValue's locale-aware parse reads back.
            circularWidthTF.setText(String.format("%.2f", fovIndicator.getCustomFOV()));
            circularWidthTF.addTextChangedListener(this);
            rectangularWidthTF.setText(String.format("%.2f", fovIndicator.getCustomFOV()));
            rectangularWidthTF.addTextChangedListener(this);
            rectangularHeightTF.setText(String.format("%.2f", fovIndicator.getCustomFOVHeight()));
            rectangularHeightTF.addTextChangedListener(this);


            TextView rotationAngleTextView = fieldRotationAngleView.findViewById(R.id.ssviewholder_item_detail_text);
            // The angle is rounded to whole degrees with a degree sign, so 12.6 shows as "13º".
            rotationAngleTextView.setText(String.format("%.0f\u00ba", fovIndicator.getRotationAngle()));
            TextView rotationCoordsTextView = fieldRotationCoordsView.findViewById(R.id.ssviewholder_item_detail_text);
            // The stored coordinate value is an int compared with enum ordinals. If it matches
            // none of the three, the detail text keeps whatever it already showed.
            if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal()) {
                rotationCoordsTextView.setText(R.string.scopedisplay_edit_coordsDefault);
            }
            else if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal()) {
                rotationCoordsTextView.setText(R.string.scopedisplay_edit_coordsEquatorial);
            }
            else if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal()) {
                rotationCoordsTextView.setText(R.string.scopedisplay_edit_coordsHorizon);
            }

            // If the user has selected the special color "None", as they will if it's their first color,
            // then the color we show should be the default color for telescope displays. But this
            // is only for display. The fov indicator itself should be left set to None unless the
            // user actually chooses a different color.

            int red = (int) Math.round(fovIndicator.getColorRed() * 255.0);
            int green = (int) Math.round(fovIndicator.getColorGreen() * 255.0);
            int blue = (int) Math.round(fovIndicator.getColorBlue() * 255.0);

            int desiredColor = Color.rgb(red, green, blue);
            double luminence = ColorUtils.calculateLuminance(desiredColor);
            if (luminence < 0.001) {
                // Fall back to the default telescope color instead of showing black
                MutableFloat telescopeRed = new MutableFloat();
                MutableFloat telescopeGreen = new MutableFloat();
                MutableFloat telescopeBlue = new MutableFloat();
                SkyChart.getTelescopeColor(telescopeRed, telescopeGreen, telescopeBlue);
                desiredColor = Color.rgb((int)Math.floor(telescopeRed.value * 255), (int)Math.floor(telescopeGreen.value * 255), (int)Math.floor(telescopeBlue.value * 255));
            }
            // Only the button shows the fallback colour. The indicator's own channels are not
            // changed here.
            colorBtn.setBackgroundColor(desiredColor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // One watcher serves every field, so any edit rereads the name and the visible size
        // fields, not just the field that changed.
        fovIndicator.setName(displayNameTF.getText().toString());

        // Sizes are written only for a custom FOV. When equipment is used, the hidden size fields
        // are ignored.
        if (fovIndicator.getUseCustomFOV()) {
            if (fovIndicator.isRectangular()) {
                // Each current value is passed as the default, so text that can't be parsed leaves
                // that dimension unchanged.
                fovIndicator.setCustomFOVHeight(getFloatValue(rectangularHeightTF, fovIndicator.getCustomFOVHeight()));
                fovIndicator.setCustomFOV(getFloatValue(rectangularWidthTF, fovIndicator.getCustomFOV()));
            }
            else {
                fovIndicator.setCustomFOV(getFloatValue(circularWidthTF, fovIndicator.getCustomFOV()));
            }
        }

    }

    private float getFloatValue(EditText textField, float defaultValue) {
        float resultValue = defaultValue;

        Number myNumber;
        try {
            // NumberFormat uses the default locale and parses the longest leading number, ignoring
            // any trailing text. For example, "2.5x" gives 2.5, "1,25" gives 1.25 in a
            // comma-decimal locale, and empty text throws ParseException so the default is
            // returned.
            myNumber = NumberFormat.getInstance().parse(textField.getText().toString());
            resultValue = myNumber.floatValue();
        }
        catch (java.text.ParseException e) {
            // Unparseable text (e.g. the user hasn't finished entering the value) keeps the previous value.
        }

        return resultValue;
    }
}
