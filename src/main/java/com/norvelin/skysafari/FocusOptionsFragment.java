/*
 * Shows and adjusts the telescope focuser position. onCreateView wires six text views as click
 * targets and calls updateUI, which reads the cached Origin state, focuser limits and position,
 * then redraws the labels, step sizes and enabled states. A step tap adds or subtracts a fine or
 * rough step from the last cached position, clamps it to the limits and hands it to the listener
 * from getListener(); the listener, not this fragment, performs the move. Between onResume and
 * onPause the fragment is registered for two command notifications. Each notification calls
 * updateUI again, and that is the only way a new position reaches value and the text box.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class FocusOptionsFragment extends AdvancedCameraSettingsFragmentBase implements View.OnClickListener, Origin.OnMessageListener {
	private SSTextView focuserPositionLabel;
	private SSTextView reduceRoughButton;
	private SSTextView reduceFineButton;
	private SSTextView focusValueBox;
	private SSTextView increaseFineButton;
	private SSTextView increaseRoughButton;

	private SSTextView runAutoFocusLabel;

	/**
	 * Last focuser position read from the cache, clamped to the limits. Only updateUI writes it
	 * (besides the reset in onCreateView), so step taps compute from it but never change it
	 * themselves.
	 */
	private int value;
	/**
	 * Focuser limits taken from the cache, or 1000 and 35000 when the cache has none. They are set
	 * in updateUI, so both are 0 until its first run.
	 */
	private int focuserMinimum;
	private int focuserMaximum;

	/**
	 * Step sizes in focuser units, recomputed by updateUI from the snapshot-mode preference.
	 */
	private int focusFineAmount;
	private int focusRoughAmount;

	private final int DEFAULT_FOCUS_FINE_AMOUNT = 10;
	private final int DEFAULT_FOCUS_ROUGH_AMOUNT = 100;
	/**
	 * In snapshot mode both steps are multiplied by this, giving fine 100 and rough 1000 instead
	 * of 10 and 100.
	 */
	private final int SNAPSHOT_MODE_FOCUS_MULTIPLIER = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset each time the view is built. If updateUI finds no cached position it stays 0, so a
		// +10 tap gives 10, which the clamp raises to focuserMinimum (1000 by default).
		value = 0;

		mainView = inflater.inflate(R.layout.focus_options, container, false);
			setupBaseButtons();

		focuserPositionLabel = (SSTextView) mainView.findViewById(R.id.focusOptions_focusPositionLabel);
		reduceRoughButton = (SSTextView) mainView.findViewById(R.id.focusOptions_focusPositionReduceRough);
		reduceFineButton = (SSTextView) mainView.findViewById(R.id.focusOptions_focusPositionReduceFine);
		focusValueBox =	(SSTextView) mainView.findViewById(R.id.focusOptions_focusPosition);
		increaseFineButton = (SSTextView) mainView.findViewById(R.id.focusOptions_focusPositionIncreaseFine);
		increaseRoughButton = (SSTextView) mainView.findViewById(R.id.focusOptions_focusPositionIncreaseRough);
		runAutoFocusLabel = (SSTextView) mainView.findViewById(R.id.focusOptions_autoFocus);

		reduceRoughButton.setOnClickListener(this);
		reduceFineButton.setOnClickListener(this);
		focusValueBox.setOnClickListener(this);
		increaseFineButton.setOnClickListener(this);
		increaseRoughButton.setOnClickListener(this);
		runAutoFocusLabel.setOnClickListener(this);

		// Fills labels, limits and step sizes before the view is returned; every view above must
		// already be assigned because updateUI writes to each of them.
		updateUI();
			return mainView;
	}

	@Override
	public void onClick(View view) {
		// All taps are ignored while no telescope is open; the whole else-if chain belongs to this
		// if, so none of the handlers run then.
		if (Telescope.isTelescopeOpen())
			if (view == reduceRoughButton)
				decreaseRoughButtonTapped();
			else if (view == reduceFineButton)
				decreaseFineButtonTapped();
			else if (view == increaseFineButton)
				increaseFineButtonTapped();
			else if (view == increaseRoughButton)
				increaseRoughButtonTapped();
			else if (view == runAutoFocusLabel)
				runAutoFocusLabelTapped();
			else if (view == focusValueBox)
				currentFocuserValueTapped();
	}

	public void onPause() {
		super.onPause();
		// Pairs with onResume so the two notification registrations are always added and removed
		// together.
		pauseOriginMessageListening();
	}

	public void onResume() {
		super.onResume();
		resumeOriginMessageListening();
	}

	void currentFocuserValueTapped() {
		// 0 is the idle state
		if (Origin.stateEnumFromCache() != 0) {
			String title = getString(R.string.origin_is_busy_title);
			String message = getString(R.string.focus_cannot_be_set_unless_origin_is_idle);
			Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
			return;
		}
		String title = getString(R.string.manually_set_focuser_title);
		// The message is formatted with the current limits, so it shows whatever updateUI last
		// loaded.
		String message = getString(R.string.if_you_believe_your_origin_to_be_far_out_of_focus_you_can_manually_set_a_new_value_here_between_d_and_d, focuserMinimum, focuserMaximum);

		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
		builder.setTitle(title);
		builder.setMessage(message);

		LayoutInflater inflater = SkySafariActivity.currentInstance.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.alert_with_ssedittext, null);
		final SSEditText input = (SSEditText) dialogView.findViewById(R.id.alert_ssedittext_sse);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(R.string.focus_value);
		// Prefilled with the position currently shown in the text box.
		input.setText(focusValueBox.getText().toString());
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.set_focuser, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				// Any number is forwarded through clampAndUpdateValue; text that does not
				// parse, such as an empty field, throws NumberFormatException and nothing is sent.
				if (input.getText() != null)
				{
					String inputTextString = input.getText().toString();
					try {
						int inputIntValue = Integer.parseInt(inputTextString);
						int clampedValue = clampFocuserValue(inputIntValue);
						if (clampedValue != inputIntValue) {
							String clampedValueString = String.format("%d", clampedValue);
							input.setText(clampedValueString);
							clampAndUpdateValue(clampedValue);
						} else {
							clampAndUpdateValue(inputIntValue);
						}

					} catch (NumberFormatException e) {

					}
				}

				// Both dialog buttons schedule the keyboard to be hidden after a delay of 100
				// rather than at once, whatever the input was.
				Utility.runAfterDelay(new Runnable() {
					public void run() {
						Utility.hideKeyboard(FocusOptionsFragment.this);
					}
				}, 100);
			}
		});
		builder.setNegativeButton(R.string.generic_app_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				Utility.runAfterDelay(new Runnable() {
					public void run() {
						Utility.hideKeyboard(FocusOptionsFragment.this);
					}
				}, 100);
			}
		});
		builder.show();
	}

	/**
	 * Pins a value to the range focuserMinimum to focuserMaximum: with the default limits 950
	 * becomes 1000, 36000 becomes 35000 and 20000 is unchanged.
	 */
	int clampFocuserValue(int value)
	{
		if (value < focuserMinimum)
			return focuserMinimum;
		if (value > focuserMaximum)
			return focuserMaximum;
		return value;
	}

	/**
	 * Clamps the value and passes it to the listener; with no listener the tap has no effect.
	 * Neither value nor the text box changes here; they update only when a notification triggers
	 * updateUI.
	 */
	void clampAndUpdateValue(int value)
	{
		int clampedValue = clampFocuserValue(value);
		if (getListener() != null) {
			getListener().focusValueUpdated(clampedValue);
		}
	}

	/**
	 * Example: value 1000 with rough step 100 gives 1100; from 34950 it gives 35050, which is
	 * clamped to 35000.
	 */
	void increaseRoughButtonTapped() {
		int newPosition = value + focusRoughAmount;
		clampAndUpdateValue(newPosition);
	}

	void increaseFineButtonTapped() {
		int newPosition = value + focusFineAmount;
		clampAndUpdateValue(newPosition);
	}

	void decreaseRoughButtonTapped() {
		int newPosition = value - focusRoughAmount;
		clampAndUpdateValue(newPosition);
	}

	/**
	 * Decrements below the minimum are clamped up, so at 1000 a fine tap sends 1000 again.
	 */
	void decreaseFineButtonTapped() {
		int newPosition = value - focusFineAmount;
		clampAndUpdateValue(newPosition);
	}

	/**
	 * Autofocus is left entirely to the listener; nothing changes here if there is none.
	 */
	void runAutoFocusLabelTapped() {
		if (getListener() != null) {
			getListener().runAutofocusButtonTapped();
		}
	}

	void updateUI()	{
		// The cached state drives both the label text and the enabled state of the controls below.
		int	state = Origin.stateEnumFromCache();

		// 7 is the focusing state
		if (state == 7) {
			String focusingText = SkySafariActivity.currentInstance.getString(R.string.origin_status_focusing) + "\u2026";
			focuserPositionLabel.setText(focusingText);
		} else {
			focuserPositionLabel.setText(R.string.origin_focus_position_label);
		}

		// Step sizes are reread on every refresh, so a snapshot-mode change shows on the next
		// notification or view creation.
		boolean snapshotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
		focusFineAmount = snapshotMode ? (DEFAULT_FOCUS_FINE_AMOUNT * SNAPSHOT_MODE_FOCUS_MULTIPLIER) : DEFAULT_FOCUS_FINE_AMOUNT;
		focusRoughAmount = snapshotMode ? (DEFAULT_FOCUS_ROUGH_AMOUNT * SNAPSHOT_MODE_FOCUS_MULTIPLIER) : DEFAULT_FOCUS_ROUGH_AMOUNT;

		// Limits are loaded before the position is clamped below, so that clamp uses this
		// refresh's limits.
		Integer focuserMin = OriginApi.FocuserGetPositionLimitsResponsePayload.getMinFromCache();
		Integer focuserMax = OriginApi.FocuserGetPositionLimitsResponsePayload.getMaxFromCache();
		if (focuserMin != null)
			focuserMinimum = focuserMin;
		else
			focuserMinimum = 1000;
		if (focuserMax != null)
			focuserMaximum = focuserMax;
		else
			focuserMaximum = 35000;

		reduceRoughButton.setText(String.format("-%d", focusRoughAmount));
		reduceFineButton.setText(String.format("-%d", focusFineAmount));
		increaseRoughButton.setText(String.format("+%d", focusRoughAmount));
		increaseFineButton.setText(String.format("+%d", focusFineAmount));

		Integer focuserPos =
				OriginApi.FocuserGetStatusResponseNotificationPayload.getPositionFromCache();
		// With no cached position the previous value and text are kept; a cached position outside
		// the limits is shown clamped, so 500 shows as 1000.
		if (focuserPos != null) {
			value = clampFocuserValue(focuserPos);
			focusValueBox.setText(Integer.toString(value));
		}

		// Step and autofocus controls are enabled only in the idle state. The text box stays
		// clickable and does its own idle check in currentFocuserValueTapped.
		if (state == 0) {
			reduceRoughButton.setEnabled(true);
			reduceFineButton.setEnabled(true);
			increaseRoughButton.setEnabled(true);
			increaseFineButton.setEnabled(true);
			runAutoFocusLabel.setEnabled(true);
		} else {
			reduceRoughButton.setEnabled(false);
			reduceFineButton.setEnabled(false);
			increaseRoughButton.setEnabled(false);
			increaseFineButton.setEnabled(false);
			runAutoFocusLabel.setEnabled(false);
		}
	}

	@Override
	public void onOriginMessage(int origin,
								int messageType,
								int commandIdentifier,
								int restCode,
								String outerValue,
								String innerValue)  {
		// Only the two command identifiers registered in resumeOriginMessageListening trigger a
		// refresh; every other message is ignored.
		if (commandIdentifier == 8006 || commandIdentifier == 18005)
			updateUI();
	}

	// Listens for the two focuser command notifications that refresh the UI
	@Override
	public void pauseOriginMessageListening() {
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 8006);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 18005);
	}

	@Override
	public void resumeOriginMessageListening() {
		// Registrations are made per identifier and must match the removals in
		// pauseOriginMessageListening.
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 8006);
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 18005);
	}
}
