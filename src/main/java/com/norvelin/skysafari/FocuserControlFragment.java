/*
 * Shows and drives a focus motor: a status line, the stored absolute position, a rotary knob, a
 * target-position text field, ±1/±10 buttons and a calibrate/cancel button. Each input works out a
 * target from the stored motor position in the selected scope settings, clamps it to that scope's
 * min/max, writes it into the text field and, where allowed, sends a move command through
 * Telescope. Knob gestures share focusKnobStartPosition: onDown records the angle and onMove
 * measures from it, so a drag needs onDown first. reloadData, reached through onCreateView and
 * refresh(), rebuilds the labels and enables controls from the focuser's state.
 */
package com.norvelin.skysafari;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.WarwickWestonWright.HGDialV2.HGDialInfo;
import com.WarwickWestonWright.HGDialV2.HGDialV2;

import java.text.NumberFormat;

//------------------------------------------------------------------------
// MARK:- FocuserControlFragment Class Definition
//------------------------------------------------------------------------
public class FocuserControlFragment extends CustomTitleFragment implements
 View.OnClickListener
{
	//------------------------------------------------------------------------
	// MARK:- Instance Variables
	//------------------------------------------------------------------------
	public static final int     DEFAULT_FOCUS_KNOB_POSITION = -9999;
	/**
	 * The knob's angle change is multiplied by this to get ticks, so a change of 0.25 in gesture
	 * angle becomes 250 ticks.
	 */
	public static final int     FOCUS_KNOB_TICKS_PER_CIRCLE = 1000;
	private Button              reCalibrateFocusMotorBtn;
	private TextView            focuserStatusValue;
	private TextView            focuserAbsolutePositionValue;
	private HGDialV2            focuserKnob;
	private Drawable            focusKnobDrawable;
	private Drawable            focusKnobDrawableBackground;
	private EditText            moveToPositionText;
	private Button              moveToPositionBtn;
	private Button              plusOneFineAdjustBtn;
	private Button              plusTenFineAdjustBtn;
	private Button              minusOneFineAdjustBtn;
	private Button              minusTenFineAdjustBtn;
	//
	private double              focusKnobStartPosition = DEFAULT_FOCUS_KNOB_POSITION;
	/**
	 * Taken from the activity's static current instance in onCreateView; every method that reads
	 * scope settings needs it, so none may run before onCreateView.
	 */
	private SkySafariActivity   skySafari;

	//------------------------------------------------------------------------
	// MARK:- View Lifecycle
	//------------------------------------------------------------------------
	//----------------------------------------
	// onCreateView
	//----------------------------------------
	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle savedInstanceState)
	{
		// Set before anything else because later lines in this method, and reloadData, read the
		// stored focus position through it.
		skySafari = SkySafariActivity.currentInstance;
		//
		mainView = i.inflate(R.layout.fragment_focuser_control, c, false);
		//
		installCustomTitle(getString(R.string.focuser_control_view));
		//
		focuserStatusValue = (TextView)mainView.findViewById(R.id.focuserControl_focuserStatusValue);

		//
		focuserAbsolutePositionValue = (TextView)mainView.findViewById(R.id.focuserControl_focuserAbsolutionPositionValue);
		//
		reCalibrateFocusMotorBtn = (Button)mainView.findViewById(R.id.focuserControl_reCalibrateFocusMotorBtn);
		// Every button shares this fragment as listener; onClick tells them apart by comparing the
		// view reference.
		reCalibrateFocusMotorBtn.setOnClickListener(this);
		//


		focuserKnob = (HGDialV2)mainView.findViewById(R.id.focuserControl_knob);
		//
		focusKnobDrawable = getResources().getDrawable(R.drawable.knob_celestron_highlighted);
		focusKnobDrawableBackground = getResources().getDrawable(R.drawable.knob_celestron_background);
		//
		focuserKnob.setDrawable(focusKnobDrawable);
		//
		if (focusKnobDrawableBackground != null) {
			// Applied only when the resource lookup returned a drawable.
			focuserKnob.setBackground(focusKnobDrawableBackground);
		}
		//
		focuserKnob.registerCallback(getDialEventHandlers());
		//
		moveToPositionText = (EditText)mainView.findViewById(R.id.focuserControl_moveToAbsolutePositionText);
		//
		int scopeFocusMotorPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
		// Seeds the target field with the stored motor position, so a knob release or Move press
		// with no edits targets where the motor already is.
		moveToPositionText.setText(String.format("%d", scopeFocusMotorPosition));
		//
		moveToPositionBtn = (Button)mainView.findViewById(R.id.focuserControl_moveBtn);
		moveToPositionBtn.setOnClickListener(this);
		//
		plusOneFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_plusOneBtn);
		plusTenFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_plusTenBtn);
		minusOneFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_minusOneBtn);
		minusTenFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_minusTenBtn);
		//
		plusOneFineAdjustBtn.setOnClickListener(this);
		plusTenFineAdjustBtn.setOnClickListener(this);
		minusOneFineAdjustBtn.setOnClickListener(this);
		minusTenFineAdjustBtn.setOnClickListener(this);
		//
		reloadData();
		//
		return mainView;
	}

	//------------------------------------------------------------------------
	// MARK:- Helper Functions
	//------------------------------------------------------------------------
	//----------------------------------------
	// getDialEventHandlers
	//----------------------------------------
	private HGDialV2.IHGDial getDialEventHandlers()
	{
		// Knob gesture handlers: onDown records a start angle, onMove turns the rotation into a
		// target shown in the text field, and onUp sends that target as a move.
		return new HGDialV2.IHGDial()
		{
			//----------------------------------------
			// onDown
			//----------------------------------------
			@Override
			public void onDown(HGDialInfo info)
			{
				// Gestures are ignored during calibration, so the start angle is not recorded
				// then.
				if (Telescope.celestronAuxFocuserIsCalibrating())
				{
					return;
				}
				//
				focusKnobStartPosition = info.getGestureAngle();
				//
				return;
			}

			//----------------------------------------
			// onPointerDown
			//----------------------------------------
			@Override
			public void onPointerDown(HGDialInfo info)
			{
			}

			//----------------------------------------
			// onMove
			//----------------------------------------
			@Override
			public void onMove(HGDialInfo info)
			{
				// Skipped during calibration, as in onDown and onUp.
				if (Telescope.celestronAuxFocuserIsCalibrating())
				{
					return;
				}
				//
				double knobPosition = info.getGestureAngle();
				// Worked example: start angle 0.30 and current angle 0.25 give (0.30 - 0.25) *
				// 1000 = 50 ticks. Turning the other way gives a negative change, and floor rounds
				// it down, so -12.5 becomes -13.
				double focusTicksAreFloats = (focusKnobStartPosition - knobPosition) * (double)(FOCUS_KNOB_TICKS_PER_CIRCLE);
				int focusChangeInTicks = (int)Math.floor(focusTicksAreFloats);
				// Each move event adds its change to the same stored base, not to the text field,
				// so events replace the shown target and never stack up.
				int focusStartPositionInTicks = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
				int focusNewAbsolutePosition = focusStartPositionInTicks + focusChangeInTicks;
				//
				setMoveToPositionTextConstrained(focusNewAbsolutePosition);
				//
				return;
			}

			//----------------------------------------
			// onPointerUp
			//----------------------------------------
			@Override
			public void onPointerUp(HGDialInfo info)
			{
			}

			//----------------------------------------
			// onUp
			//----------------------------------------
			@Override
			public void onUp(HGDialInfo info)
			{
				if (Telescope.celestronAuxFocuserIsCalibrating())
				{
					return;
				}
				//
				int positionToMoveTo = getConstrainedMoveToPositionFromText();
				// moveToPosition clamps again and drops the command when the focuser is absent,
				// uncalibrated or calibrating.
				moveToPosition(positionToMoveTo);
				//
				return;
			}
		};
	}

	//----------------------------------------
	// onClick
	//----------------------------------------
	@Override
	public void onClick(View v)
	{
		// The ±1/±10 buttons step from this stored position, not from the text field, and Move
		// falls back to it when parsing fails.
		int startPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
		// Handle any UI changes that happen locally
		if (v == reCalibrateFocusMotorBtn)
		{
			// Only an active calibration is cancelled; whether or not the focuser is calibrated, a
			// press otherwise starts a new calibration.
			if (Telescope.celestronAuxFocuserIsCalibrating() == true)
			{
				// Cancel the calibration
				Telescope.celestronAuxFocuserStopCalibration();
			} else if(Telescope.celestronAuxFocuserIsCalibrated() == true) {
				// Start calibrating
				Telescope.celestronAuxFocuserStartCalibration();
			} else {
				// Start calibrating
				Telescope.celestronAuxFocuserStartCalibration();
			}
		} else if (v == moveToPositionBtn) {
			// Parses with the default locale, so grouping separators such as "1,234" are accepted
			// where that locale uses them. parse reads the leading number and ignores trailing
			// text ("12abc" gives 12), and intValue drops fractions ("12.7" gives 12). Unparsable
			// text throws, the catch swallows it, and the stored position is used instead.
			NumberFormat nf = NumberFormat.getInstance();
			String newPosition = moveToPositionText.getText().toString().trim();
			try
			{
				startPosition = nf.parse(newPosition).intValue();
			} catch(Exception x) {
			}
			moveToPosition(startPosition);
		} else if (v == plusOneFineAdjustBtn) {
			// Repeated presses before the stored position updates all target the same value,
			// stored + 1, rather than adding up.
			int positionToMoveTo = startPosition + 1;
			moveToPosition(positionToMoveTo);
		} else if (v == plusTenFineAdjustBtn) {
			int positionToMoveTo = startPosition + 10;
			moveToPosition(positionToMoveTo);
		} else if (v == minusOneFineAdjustBtn) {
			int positionToMoveTo = startPosition - 1;
			moveToPosition(positionToMoveTo);
		} else if (v == minusTenFineAdjustBtn) {
			int positionToMoveTo = startPosition - 10;
			moveToPosition(positionToMoveTo);
		}
		//
		return;
	}

	//----------------------------------------
	// constrainMoveToPosition
	//----------------------------------------
	private int constrainMoveToPosition(int position)
	{
		// Example: with max 60000 and min 0, 70000 becomes 60000, -5 becomes 0, and 1200 passes
		// through unchanged.
		int focusMotorPositionMax = skySafari.getSelectedScopeSettings().getScopeFocusMotorPositionMax();
		int focusMotorPositionMin = skySafari.getSelectedScopeSettings().getScopeFocusMotorPositionMin();
		int positionToMoveTo = position;
		if (positionToMoveTo > focusMotorPositionMax)
		{
			positionToMoveTo = focusMotorPositionMax;
		} else if (positionToMoveTo < focusMotorPositionMin) {
			positionToMoveTo = focusMotorPositionMin;
		}
		//
		return(positionToMoveTo);
	}

	//----------------------------------------
	// setMoveToPositionTextConstrained
	//----------------------------------------
	private void setMoveToPositionTextConstrained(int position)
	{
		// The field always shows a clamped value, even for a knob drag past either end of travel.
		int positionToMoveTo = constrainMoveToPosition(position);
		//
		moveToPositionText.setText(String.format("%d", positionToMoveTo));
		//
		return;
	}

	//----------------------------------------
	// getConstrainedMoveToPositionFromText
	//----------------------------------------
	private int getConstrainedMoveToPositionFromText()
	{
		// Same parsing rules as the Move button: leading number, fractions truncated, default
		// locale.
		NumberFormat nf = NumberFormat.getInstance();
		String newPosition = moveToPositionText.getText().toString().trim();
		int startPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
		try
		{
			startPosition = nf.parse(newPosition).intValue();
		} catch(Exception x) {
			// On unparsable text the stored motor position becomes the target, so releasing the
			// knob then asks for the current position.
			startPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
		}
		int positionToMoveTo = constrainMoveToPosition(startPosition);
		//
		return(positionToMoveTo);
	}

	//----------------------------------------
	// moveToPosition
	//----------------------------------------
	private void moveToPosition(int position)
	{
		//
		boolean	validCommand = Telescope.doesFocusMotor() && Telescope.celestronAuxFocuserIsCalibrated() && !Telescope.celestronAuxFocuserIsCalibrating();
		// The same three conditions decide the enabled state of the controls in reloadData;
		// failing commands return quietly.
		if (validCommand == false)
		{
			return;
		}
		//
		int positionToMoveTo = constrainMoveToPosition(position);
		// Displays the clamped target in the field before the command is sent.
		setMoveToPositionTextConstrained(positionToMoveTo);
		Telescope.celestronAuxFocuserMoveToPosition(positionToMoveTo);
		//
		return;
	}

	//------------------------------------------------------------------------
	// MARK:- Public Methods
	//------------------------------------------------------------------------
	//----------------------------------------
	// refresh
	//----------------------------------------
	public void refresh()
	{
		// Lets callers outside the fragment redraw the status, button text and enabled states
		// after the focuser changes.
		reloadData();
	}

	//------------------------------------------------------------------------
	// MARK:- Private Methods
	//------------------------------------------------------------------------
	//----------------------------------------
	// reloadData
	//----------------------------------------
	private void reloadData()
	{
		// The stored position, shown as the absolute position whatever the focuser's state.
		int currentPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
		//
		String focusMotorStatusString = getString(R.string.focuser_no_connection);
		// Both texts keep the no-connection wording when no focus motor is reported.
		String focusButtonString = getString(R.string.focuser_no_connection);
		//
		if (Telescope.doesFocusMotor())
		{
			// Calibrating is checked before calibrated, so an active calibration always shows the
			// cancel label, which matches what onClick does.
			focusButtonString = getString(R.string.focuser_calibrate_motor);
			// Calibrating is checked before calibrated, so if both report true the button reads
			// "cancel", matching what a press does.
			if (Telescope.celestronAuxFocuserIsCalibrating())
			{
				focusButtonString = getString(R.string.focuser_cancel_calibration);
			} else if (Telescope.celestronAuxFocuserIsCalibrated()) {
				focusButtonString = getString(R.string.focuser_recalibrate_motor);
			}
			//
			MutableInt actualFocusMotorPosition = new MutableInt(currentPosition);
			if (Telescope.celestronAuxFocuserIsCalibrating() == true)
			{
				// Filled in by celestronAuxFocuserGetCalibrationPercentage and formatted into the
				// completeness string.
				MutableInt percentageComplete = new MutableInt(0);
				Telescope.celestronAuxFocuserGetCalibrationPercentage(percentageComplete);
				focusMotorStatusString = String.format(getString(R.string.focuser_calibration_completeness), percentageComplete.value);
			} else {
				if (Telescope.celestronAuxFocuserIsCalibrated() == false) {
					// A present but uncalibrated focuser reports that calibration is needed rather
					// than ready or moving.
					focusMotorStatusString = getString(R.string.focuser_calibration_required);
				} else {
					boolean isMoving = Telescope.celestronAuxFocuserIsMoving(actualFocusMotorPosition);
					if (isMoving == true)
					{
						focusMotorStatusString = String.format(getString(R.string.focuser_moving_to), actualFocusMotorPosition.value);
					} else {
						focusMotorStatusString = getString(R.string.focuser_ready);
					}
					//
				}
			}
		}
		//
		focuserStatusValue.setText(focusMotorStatusString);
		reCalibrateFocusMotorBtn.setText(focusButtonString);
		// The calibrate button is usable whenever a focus motor exists, even if it is not yet
		// calibrated.
		reCalibrateFocusMotorBtn.setEnabled(Telescope.doesFocusMotor());
		//
		focuserAbsolutePositionValue.setText(String.format("%d", currentPosition));
		//
		boolean fineAdjustmentEnabled = Telescope.doesFocusMotor() && Telescope.celestronAuxFocuserIsCalibrated() && !Telescope.celestronAuxFocuserIsCalibrating();
		// Move, the four step buttons and the knob share the exact condition moveToPosition
		// checks.
		moveToPositionBtn.setEnabled(fineAdjustmentEnabled);
		plusOneFineAdjustBtn.setEnabled(fineAdjustmentEnabled);
		plusTenFineAdjustBtn.setEnabled(fineAdjustmentEnabled);
		minusOneFineAdjustBtn.setEnabled(fineAdjustmentEnabled);
		minusTenFineAdjustBtn.setEnabled(fineAdjustmentEnabled);
		// The knob is disabled too, so drags are blocked whenever commands would be dropped.
		focuserKnob.setEnabled(fineAdjustmentEnabled);
		//
		return;
	}

	//------------------------------------------------------------------------
	// MARK:- Activity Lifecycle
	//------------------------------------------------------------------------
	//----------------------------------------
	// onPause
	//----------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();
	}

	//----------------------------------------
	// onResume
	//----------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
	}

	//----------------------------------------
	// onDestroy
	//----------------------------------------
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the activity's static reference to this fragment, so the activity stops pointing
		// at a destroyed fragment.
		SkySafariActivity.focuserControlFragment = null;
	}

	//------------------------------------------------------------------------
	// MARK:- End Of File
	//------------------------------------------------------------------------
}
