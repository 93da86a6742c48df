/*
 * Drives the sky chart's simulated clock from a toolbar of flow, step, now and pause buttons, a
 * multiplier button and a date button. A Handler timer calls flowTime every 50 ms while it runs;
 * each tick moves SkyChart's Julian date by the signed step size and refreshes the time label and
 * listener through setJulianDate. The step size comes from the chart settings' time-flow unit
 * index and multiplier, which are edited through a separate units panel whose keypresses arrive in
 * onTimeFlowCharacterPressed. start() must run before the halt/resume methods, because it creates
 * the Handler and task that they use.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own click handler only for the date button and as checked listener for the toggle
 * group; the flow, step, now and pause buttons and the multiplier button go through the inner
 * TimeFlowActionListener.
 */
public class TimeFlow extends LinearLayout implements Constants, View.OnClickListener, MaterialButtonToggleGroup.OnButtonCheckedListener, TimeFlowUnitsController.OnTimeFlowUnitsChangedListener {

    public static final int FLOW_BACKWARD = -1;
    public static final int FLOW_FORWARD = 1;
    public static final int FLOW_NONE = 0;
    public static final int TIME_FLOW_MILLIS = 50;

    private static final String TAG = "TimeFlow";
    private boolean paused = false;
    /**
     * Direction of flow: 1 forward, -1 backward, 0 stopped. It is separate from paused, so pausing
     * keeps the direction and unpausing resumes it, while stopTime zeroes it without touching
     * paused.
     */
    private int timeFlowSign = 1;
    /**
     * Positive magnitude in days; flowTime multiplies it by timeFlowSign, so a step of 0.5 with
     * sign -1 moves the date back half a day.
     */
    private double timeFlowStepSizeDays;
    /**
     * Loop bounds in Julian days; a value of 0 turns looping off, since flowTime wraps only when
     * both are positive.
     */
    private double timeFlowLoopAtJD = 0;
    private double timeFlowLoopToJD = 0;
    private UnderlinedButton timeFlowMultiplierBtn;
    SelectableTimeLabel timeFlowTimeLabel;
    private Button timeflowDateTime;
    /**
     * Shows the stored float multiplier without trailing zeros, e.g. 2.5f as "2.5" and 1.0f as
     * "1".
     */
    private DecimalFormat multiplierFormatter = new DecimalFormat("#.########");
    /**
     * True right after the units panel opens, so the first typed character replaces the whole
     * multiplier instead of being appended.
     */
    private boolean firstChar = true;
    /**
     * Taken from the default locale at construction, so on a comma locale only ',' counts as the
     * separator in the duplicate check.
     */
    private char decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();
    /**
     * Only sets the flag; the timer keeps posting and flowTime returns early on each tick until
     * unpause.
     */
    public void pause() {
        this.paused = true;
    }
    private Button[] timeFlowActionBtns;

    private static final int TIMEFLOW_BACKWARD_INDEX = 0;
    private static final int TIMESTEP_BACKWARD_INDEX = 1;
    private static final int TIMEFLOW_NOW_INDEX = 2;
    private static final int TIMEFLOW_PAUSE_INDEX = 3;
    private static final int TIMESTEP_FORWARD_INDEX = 4;
    private static final int TIMEFLOW_FORWARD_INDEX = 5;
    private static final int TIMEFLOW_NUM_BUTTONS = 6;
    /**
     * Wall-clock seconds at the previous real-time step; 0 means no baseline yet.
     */
    private double lastTimeFlowTime;
    private MaterialButtonToggleGroup timeFlowActionGroup;

    public boolean isPaused() {
        return this.paused;
    }

    public void unpause() {
        this.paused = false;
    }

    public void setPause(boolean paused) { this.paused = paused; }

    public void runForward() {
        this.paused = false;
        this.timeFlowSign = 1;
    }

    public boolean isRunningForward() {
        return !this.paused && this.timeFlowSign == 1;
    }

    /**
     * Runs exactly one tick by briefly unpausing with a forward sign, then leaves the clock paused
     * and stopped so a running timer does not keep moving it. The caller sets the step size first.
     */
    public void stepForward() {
        this.paused = false;
        this.timeFlowSign = 1;
        this.flowTime();
        this.paused = true;
        this.timeFlowSign = 0;
    }

    public void runBackward() {
        this.paused = false;
        this.timeFlowSign = -1;
    }

    public boolean isRunningBackward() {
        return !this.paused && this.timeFlowSign == -1;
    }

    public void stepBackward() {
        this.paused = false;
        this.timeFlowSign = -1;
        this.flowTime();
        this.paused = true;
        this.timeFlowSign = 0;
    }

    /**
     * Leaves paused unchanged, so isRunningForward and isRunningBackward both turn false.
     */
    public void stopTime() {
        this.timeFlowSign = 0;
    }

    public boolean isStopped() {
        return this.timeFlowSign == 0;
    }

    /**
     * One tick of the timer. It does nothing when paused or stopped, or before a chart view and
     * renderer exist. The date change happens under the renderer's lock so drawing never sees a
     * half-updated date.
     */
    private void flowTime() {
        if (this.isPaused()) {
            return;
        }
        if (this.isStopped()) {
            return;
        }
        if (this.chartView != null && this.chartView.renderer != null) {
            synchronized (this.chartView.renderer) {
                // Recomputed on every tick so multiplier or unit edits take effect at once; in
                // real-time mode this call also measures the elapsed wall time since the last
                // tick.
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
                this.setJulianDate(SkyChart.getJulianDate() + timeFlowSign * timeFlowStepSizeDays);
                // Wrap around when a loop range is set
                if (this.timeFlowLoopAtJD > 0 && this.timeFlowLoopToJD > 0) {
                    // E.g. loopTo 2460000 and loopAt 2460010: a forward tick from 2460010 to
                    // 2460011 jumps back to 2460000, and a backward tick below 2460000 jumps to
                    // 2460010.
                    if (SkyChart.getJulianDate() > this.timeFlowLoopAtJD && isRunningForward()) {
                        this.setJulianDate(this.timeFlowLoopToJD);
                    } else if (SkyChart.getJulianDate() < this.timeFlowLoopToJD && isRunningBackward()) {
                        this.setJulianDate(this.timeFlowLoopAtJD);
                    }
                }
            }
        }
    }

    /**
     * Every date change goes through here, so the chart recomputes, object paths refresh, the
     * label updates and the listener hears the new date. The label must already be inflated.
     */
    public void setJulianDate(double dt) {
        SkyChart.setJulianDate(dt);
        SkyChart.setNeedsComputation(true);
        // The animation step carries the direction, e.g. sign -1 with step 1 gives -1 day.
        SkyChart.setAnimationTimeStep(timeFlowSign * timeFlowStepSizeDays);
        SkyChart.updateObjectPaths(true);
        updateTimeFlowString();
        if (onJulianDateChangedListener != null) {
            onJulianDateChangedListener.onJulianDateChanged(dt);
        }
    }

    /**
     * Refreshes the checked button, the animation step and the label's unit after the multiplier
     * or unit has changed.
     */
    public void timeFlowAmtChanged() {
        adjustTimeFlowBtns();
        SkyChart.setAnimationTimeStep(currentTimeStepInJulianDays());
        if (chartView != null) {
            chartView.setNeedsDisplay();
            timeFlowTimeLabel.setSelectedTimeUnit(chartView.settings.getTimeFlowIndex());
        }
    }

    /**
     * Runs from onFinishInflate so the child views exist; any child may be missing from the
     * layout, hence the null checks.
     */
    private void initialize() {
        this.paused = false;
        this.timeFlowStepSizeDays = 0;

        timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];

        timeFlowMultiplierBtn = findViewById(R.id.timeflow_multiplier_button);
        timeFlowTimeLabel = findViewById(R.id.timeflow_selectableTimeLabel);
        if (timeFlowTimeLabel != null)
            timeFlowTimeLabel.setTimeFlowUnitsChangedListener(this);

        timeflowDateTime = findViewById(R.id.timeflow_dateTime);

        if (timeflowDateTime != null) {
            timeflowDateTime.setOnClickListener(this);
        }

        TimeFlowActionListener timeFlowActionListener = new TimeFlowActionListener();

        if (timeFlowMultiplierBtn != null) {
            timeFlowMultiplierBtn.setHapticFeedbackEnabled(true);
            timeFlowMultiplierBtn.setOnClickListener(timeFlowActionListener);
        }

        timeFlowActionGroup = findViewById(R.id.timeflow_buttongroup);
        if (timeFlowActionGroup != null) {
            timeFlowActionGroup.addOnButtonCheckedListener(this);
            timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_flow_back_button);
            timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_step_back_button);
            timeFlowActionBtns[TIMEFLOW_NOW_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_now_button);
            timeFlowActionBtns[TIMEFLOW_PAUSE_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_pause_button);
            timeFlowActionBtns[TIMESTEP_FORWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_step_forward_button);
            timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_flow_forward_button);

            for (int i = 0; i < timeFlowActionBtns.length; i++) {
                Button btn = timeFlowActionBtns[i];
                if (btn != null) {
                    btn.setHapticFeedbackEnabled(true);
                    btn.setOnClickListener(timeFlowActionListener);
                }
            }
        }
    }

    /**
     * Handles every action and multiplier click. Any click first leaves real-time mode and clears
     * the saved startup direction; the branch below then changes the clock, and the group's
     * checked button is synced afterwards.
     */
    private class TimeFlowActionListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            Button btn = (Button) view;
            btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            if (chartView != null) {
                chartView.settings.setRealTime(false);
                chartView.settings.setTimeFlowSignStartup(0);
            }

            if (btn == timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX]) {
                // Acts as a toggle: when stopped, paused or running forward it starts backward
                // flow, and when already running backward it stops.
                if (!isRunningBackward()) {
                    runBackward();
                    startTimeFlowTimer();
                    timeFlowActionGroup.check(R.id.timeflow_flow_back_button);
                } else {
                    stopTime();
                    stopTimeFlowTimer();
                }
            } else if (btn == timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX]) {
                // Uses the current unit and multiplier, e.g. 1 hour with multiplier 3 gives 0.125
                // days per step.
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
                stepBackward();
            } else if (btn == timeFlowActionBtns[TIMEFLOW_PAUSE_INDEX]) {
                // The timer is not stopped, so a later unpause carries on in the same direction.
                pause();
            } else if (btn == timeFlowActionBtns[TIMEFLOW_NOW_INDEX]) {
                // Switches to real time under the renderer lock: stops flow, clears pause so a
                // later run starts cleanly, halts the timer, then sets real time, which undoes the
                // false set at the top of onClick.
                if (chartView != null) {
                    synchronized(chartView.renderer) {
                        stopTime();
                        unpause();
                        stopTimeFlowTimer();
                        chartView.settings.setRealTime(true);
                    }
                }
            } else if (btn == timeFlowActionBtns[TIMESTEP_FORWARD_INDEX]) {
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
                stepForward();
            } else if (btn == timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX]) {
                if (!isRunningForward()) {
                    runForward();
                    startTimeFlowTimer();
                    timeFlowActionGroup.check(R.id.timeflow_flow_forward_button);
                } else {
                    stopTime();
                    stopTimeFlowTimer();
                }
            } else if (btn == timeFlowMultiplierBtn) {
                toggleTimeFlowUnitsView();
            }
            // Only checks a group button while time is running; when stopped or paused the current
            // check is left alone.
            adjustTimeFlowBtns();

            // In guide settings, saves the direction that results from this click so it can be
            // restored at startup.
            if (Settings.isGuideSettings() && chartView != null)
                chartView.settings.setTimeFlowSignStartup(getTimeFlowSign());
        }
    }

    /**
     * Returns days per step as base unit length times multiplier; e.g. units 2 (day) with
     * multiplier 7 gives 7 days. Unknown indices give 0. Index 100 is real time and changes
     * lastTimeFlowTime, so every call has a side effect in that mode.
     */
    public double calculateTimeStepForUnitsAndMultiplier(int units, float multiplier) {
        double retval = 0;
        switch (units) {
            case 0:
                retval = 365.0;
                break;
            case 1:
                retval = 30.0;
                break;
            case 2:
                retval = 1;
                break;
            case 3:
                retval = 1/24.0f;
                break;
            case 4:
                retval = 1/1440.0f;
                break;
            case 5:
                retval = 1/86400.0f;
                break;
            case 6:
                // Indices 6 to 12 follow the labels updateTimeFlowUnitsBtn shows for them:
                // sidereal day, sidereal month, synodic month, lunar year, Julian year, sidereal
                // year and saros.
                retval = .99726957;
                break;
            case 7:
                retval = 27.321661;
                break;
            case 8:
                retval = 29.531;
                break;
            case 9:
                retval = 354.37199999999996;
                break;
            case 10:
                retval = 365.25;
                break;
            case 11:
                retval = 365.256363004;
                break;
            case 12:
                retval = 6585.322;
                break;
            case 100:
                // Real time: days elapsed on the clock since the previous step
                double now = Utility.currentTimeInSeconds();
                // The first call after the baseline is cleared returns 0; later calls return
                // elapsed time, e.g. 0.05 s between 50 ms ticks gives about 5.8e-7 days before the
                // multiplier.
                if (lastTimeFlowTime > 0) {
                    retval = (now - lastTimeFlowTime) / 86400.0;
                }
                lastTimeFlowTime = now;
                break;
        }
        return retval * multiplier;
    }

    /**
     * Returns 0 until a chart view with settings is attached, so ticks before then move nothing.
     */
    public double currentTimeStepInJulianDays() {
        if (chartView != null && chartView.settings != null)
            return calculateTimeStepForUnitsAndMultiplier(chartView.settings.getTimeFlowIndex(), chartView.settings.getTimeFlowMultiplier());
        else
            return 0;
    }

    private Runnable timeFlowTimerTask;
    private Handler timeFlowTimer;
    private boolean timeFlowTimerRunning;

    /**
     * Creates the Handler and task and runs the first tick right away; each run reposts itself 50
     * ms later while timeFlowTimerRunning is true. Calling it again replaces the Handler and task.
     */
    public void start() {

        timeFlowTimer = new Handler();

        timeFlowTimerTask =  new Runnable() {
            @Override
            public void run() {
                if (timeFlowTimerRunning) {
                    flowTime();
                    // Reposting only after flowTime returns spaces ticks at least 50 ms apart,
                    // about 20 per second.
                    timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
                }
            }
        };

        timeFlowTimerRunning = true;
        timeFlowTimerTask.run();

    }

    /**
     * Guards against a null Handler, so it is fine to call before start(), unlike
     * haltTimeFlowTimer.
     */
    public void stop() {
        timeFlowTimerRunning = false;
        if (timeFlowTimer != null)
            timeFlowTimer.removeCallbacks(timeFlowTimerTask);
    }

    public boolean isTimeFlowTimerRunning() {
        return timeFlowTimerRunning;
    }

    private ChartView chartView;

    public boolean isTimeFlowUnitsViewVisible() {
        return (timeFlowUnitsController != null && timeFlowUnitsController.getTimeFlowUnitsView().getVisibility() == View.VISIBLE);
    }

    public TimeFlow(Context context) {
        super(context);
    }

    public TimeFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeFlow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
        protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    void setChartView(ChartView chartView) {
        this.chartView = chartView;
    }

    void setOnTimeFlowChangedListener(OnTimeFlowChangedListener listener) {
        this.onTimeFlowChangedListener = listener;
    }

    void setOnJulianDateChangedListener(OnJulianDateChangedListener listener) {
        this.onJulianDateChangedListener = listener;
    }

    public interface OnTimeFlowChangedListener {
        public void onTimeFlowChanged(boolean toggledOn);
    }

    private OnTimeFlowChangedListener onTimeFlowChangedListener;

    public interface OnJulianDateChangedListener {
        public void onJulianDateChanged(double jd);
    }

    private OnJulianDateChangedListener onJulianDateChangedListener;

    /**
     * Needs start() to have created the Handler.
     */
    public void haltTimeFlowTimer() {
        timeFlowTimerRunning = false;
        timeFlowTimer.removeCallbacks(timeFlowTimerTask);
    }

    /**
     * The first tick comes after 50 ms rather than right away, unlike start().
     */
    public void resumeTimeFlowTimer() {
        timeFlowTimerRunning = true;
        timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
    }

    public void adjustTimeFlowUnits() {
        updateTimeFlowUnitsBtn();
    }

    public int getTimeFlowSign() {
        return timeFlowSign;
    }

    /**
     * Reads the first space-separated word of the multiplier button's text, e.g. "2.5" from "2.5
     * days". The listed editions get that word; all others get an empty string.
     */
    public String getTimeFlowMultiplierStr() {
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS || SkySafariApp.SKY_WEEK) {
            String[] parts = timeFlowMultiplierBtn.getText().toString().split(" ");
            if (parts.length > 0)
                return parts[0];
        }
        return "";
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Clamps any integer to a direction, e.g. 5 gives 1 and -3 gives -1.
     */
    public void setTimeFlowSign(int sign) {
        if (sign > 0)
            timeFlowSign = FLOW_FORWARD;
        else if (sign < 0)
            timeFlowSign = FLOW_BACKWARD;
        else
            timeFlowSign = FLOW_NONE;
    }

    public void setTimeFlowLoopAtJD(double d) { timeFlowLoopAtJD = d; }

    public void setTimeFlowLoopToJD(double d) { timeFlowLoopToJD = d; }

    public void setTimeFlowStepSizeDays(double d) { timeFlowStepSizeDays = d; }

    /**
     * Does nothing if the timer already runs, so the listener hears true once per start. Outside
     * real time the step size is refreshed first so the first tick uses current settings.
     */
    protected void startTimeFlowTimer() {
        if (!isTimeFlowTimerRunning()) {
            if (onTimeFlowChangedListener != null)
                onTimeFlowChangedListener.onTimeFlowChanged(true);
            if (chartView != null && !chartView.settings.isRealTime())
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
            resumeTimeFlowTimer();
            SkyChart.setDrawFast(true);
        }
    }

    /**
     * Mirrors startTimeFlowTimer: acts only while running, notifies false once and turns fast
     * drawing off.
     */
    protected void stopTimeFlowTimer() {
        if (isTimeFlowTimerRunning()) {
            haltTimeFlowTimer();
            if (onTimeFlowChangedListener != null)
                onTimeFlowChangedListener.onTimeFlowChanged(false);
            SkyChart.setDrawFast(false);
        }
    }

    /**
     * Assumes the toggle group was found in initialize.
     */
    public void adjustTimeFlowBtns() {
        if (isRunningBackward())
            timeFlowActionGroup.check(R.id.timeflow_flow_back_button);
        else if (isRunningForward())
            timeFlowActionGroup.check(R.id.timeflow_flow_forward_button);
    }

    /**
     * Called from outside this class to mark the now button when settings are in real time.
     */
    public void adjustToRealTime() {
        if (chartView != null && chartView.settings.isRealTime()) {
            timeFlowActionGroup.check(R.id.timeflow_now_button);
        }
    }

    @Override
    public void onTimeFlowCharacterPressed(char chFromTimeFlowUnit) {
        // Edits the multiplier text one key at a time. Backspace drops the last character or plays
        // a sound when empty; the first key after the panel opens replaces the text; a second
        // decimal separator is refused with a sound. E.g. "10 days" then '3', '.', '5' gives "3",
        // "3." and "3.5".
        String str = getTimeFlowMultiplierStr();
        if (chFromTimeFlowUnit == '\b') {
            firstChar = false;
            if (str.length() == 0) {
                if (chartView.settings != null)
                    SkySafariAudio.getInstance().playInterfaceSound(getContext(), R.raw.select_object, 1.0f, chartView.settings);
            } else
                str = str.substring(0, str.length() - 1);
        } else if (firstChar) {
            // String.format with %c wraps the single character, so "10" becomes "3".
            str = String.format("%c", chFromTimeFlowUnit);
            firstChar = false;
        } else {
            String separatorStr = String.format("%c", decimalSeparator);
            // Any other character, including digits and the first separator, is appended.
            if (chFromTimeFlowUnit == decimalSeparator && str.contains(separatorStr)) {
                if (chartView != null)
                    SkySafariAudio.getInstance().playInterfaceSound(getContext(), R.raw.select_object, 1.0f, chartView.settings);
            } else
                str = str + chFromTimeFlowUnit;
        }

        if (chartView != null) {
            NumberFormat nf = NumberFormat.getInstance();
            try {
                // Parsing uses the default locale, so "3." reads as 3; an empty or unparsable
                // string throws and the stored multiplier stays as it was.
                Number num = nf.parse(str);
                chartView.settings.setTimeFlowMultiplier(num.floatValue());
            } catch (ParseException e) {
            }
        }
        // The raw typed text is shown, not the parsed value, so a trailing separator stays visible
        // while typing.
        updateTimeFlowUnitsBtn(str);
        timeFlowAmtChanged();
    }

    @Override
    public void onTimeFlowUnitsChanged(int timeFlowTimeUnit) {
        if (chartView == null)
            return;

        // These editions accept only a multiplier of 1, so picking a unit resets any other value.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_WEEK || SkySafariApp.SKY_PORTAL) {
            if (chartView.settings.getTimeFlowMultiplier() != 1.0f)
                chartView.settings.setTimeFlowMultiplier(1);
        }

        // Unit index, button text and animation step change together under the renderer lock so a
        // draw never mixes old and new values.
        synchronized (chartView.renderer) {
            chartView.settings.setTimeFlowIndex(timeFlowTimeUnit);
            updateTimeFlowUnitsBtn();
            SkyChart.setAnimationTimeStep(currentTimeStepInJulianDays());
            if (chartView != null)
                chartView.setNeedsDisplay();
        }
    }

    /**
     * The underline marks which control is active. Hiding also drops the controller, so
     * isTimeFlowUnitsViewVisible reads false afterwards.
     */
    public void toggleTimeFlowUnitsView() {
        if (isTimeFlowUnitsViewVisible()) {
            timeFlowMultiplierBtn.setDrawUnderline(false);
            timeFlowTimeLabel.setDrawUnderline(true);
            timeFlowUnitsController.hideTimeFlowUnitsView();
            timeFlowUnitsController = null;
        } else {
            // Reset on each opening so the first keypress replaces the shown multiplier.
            firstChar = true;
            timeFlowMultiplierBtn.setDrawUnderline(true);
            timeFlowTimeLabel.setDrawUnderline(false);
            timeFlowUnitsController = new TimeFlowUnitsController(SkySafariActivity.currentInstance);
            timeFlowUnitsController.showTimeFlowUnitsView((ViewGroup)getParent());
            timeFlowUnitsController.setTimeFlowUnitsChangedListener(this);
        }
    }

    void updateTimeFlowString() {
        timeFlowTimeLabel.updateTimeFlow();
    }

    TimeFlowUnitsController timeFlowUnitsController;

    /**
     * While the units panel is open, the button's own text is reused so in-progress typing
     * survives; otherwise the stored multiplier is formatted. Without a chart view the text is
     * null, which the overload's early return handles before reading it.
     */
    public void updateTimeFlowUnitsBtn() {
        String multiplierText = timeFlowUnitsController != null &&
                timeFlowUnitsController.getTimeFlowUnitsView().getVisibility() == View.VISIBLE
                ? getTimeFlowMultiplierStr()
                : (chartView != null ? multiplierFormatter.format(chartView.settings.getTimeFlowMultiplier()) : null);
        updateTimeFlowUnitsBtn(multiplierText);
    }

    public void updateTimeFlowUnitsBtn(String multiplierText) {
        String format;
        String unit = "";
        if (chartView == null)
            return;
        int timeIndex = chartView.settings.getTimeFlowIndex();
        // Either separator marks a fractional value, whatever the locale.
        boolean fractionalString = multiplierText.contains(".") || multiplierText.contains(",");

        if (this.timeFlowMultiplierBtn != null) {
            if (timeIndex == 100)
                format = String.format(
                        getString(R.string.skysafari_realtimeformat), multiplierText);
            else if (!fractionalString) {
                int m = 0;
                NumberFormat nf = NumberFormat.getInstance();
                try {
                    // Parsed only to choose singular or plural, e.g. "1" gives "day" and "3" gives
                    // "days"; a failed parse leaves m at 0 and gives the plural.
                    m = nf.parse(multiplierText).intValue();
                } catch (Exception e) {
                }
                if (timeIndex == 0)
                    unit = getString(m == 1 ? R.string.generic_year : R.string.generic_years);
                else if (timeIndex == 1)
                    unit = getString(m == 1 ? R.string.generic_month : R.string.generic_months);
                else if (timeIndex == 2)
                    unit = getString(m == 1 ? R.string.generic_day : R.string.generic_days);
                else if (timeIndex == 3)
                    unit = getString(m == 1 ? R.string.generic_hour : R.string.generic_hours);
                else if (timeIndex == 4)
                    unit = getString(m == 1 ? R.string.generic_minute : R.string.generic_minutes);
                else if (timeIndex == 5)
                    unit = getString(m == 1 ? R.string.generic_second : R.string.generic_seconds);
                else if (timeIndex == 6)
                    unit = getString(m == 1 ? R.string.generic_siderealday : R.string.generic_siderealdays);
                else if (timeIndex == 7)
                    unit = getString(m == 1 ? R.string.generic_siderealmonth : R.string.generic_siderealmonths);
                else if (timeIndex == 8)
                    unit = getString(m == 1 ? R.string.generic_synodicmonth : R.string.generic_synodicmonths);
                else if (timeIndex == 9)
                    unit = getString(m == 1 ? R.string.generic_lunaryear : R.string.generic_lunaryyears);
                else if (timeIndex == 10)
                    unit = getString(m == 1 ? R.string.generic_julianyear : R.string.generic_julianyears);
                else if (timeIndex == 11)
                    unit = getString(m == 1 ? R.string.generic_siderealyear : R.string.generic_siderealyears);
                else if (timeIndex == 12)
                    unit = getString(m == 1 ? R.string.generic_saros : R.string.generic_saroses);
                // Index 100 and unknown indices never reach here; unknown indices leave unit
                // empty, giving text such as "3 ".
                format = multiplierText + " " + unit;
            }  else {
                String multUnit = TimeFlowUnitsController.unitLabelForTimeFlowIndex(chartView.settings.getTimeFlowIndex());
                // English joins the number and the short unit label directly; other languages use
                // the localized per-step format with an empty second argument.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    format = multiplierText + " " + multUnit;
                } else {
                    format = String.format(getString(R.string.skysafari_unitsperstep), multiplierText, "");
                }
            }

            timeFlowMultiplierBtn.setText(format);
        }
        if (timeFlowTimeLabel != null)
            timeFlowTimeLabel.setSelectedTimeUnit(timeIndex);
    }

    @Override
    public void onClick(View v) {
        if (v == timeflowDateTime) {

            final MaterialDatePicker<Long> datePicker =
                    MaterialDatePicker.Builder.datePicker()
                            .setTitleText("Select date")
                            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                            .build();

            datePicker.addOnPositiveButtonClickListener(
                    new MaterialPickerOnPositiveButtonClickListener<Long>() {


                        @Override
                        public void onPositiveButtonClick(Long selection) {
                            // Selection is UTC midnight; shift by the local offset
                            TimeZone tz = TimeZone.getDefault();
                            // E.g. in UTC+2 the offset is 7200000, so 2 hours are subtracted from
                            // UTC midnight, giving local midnight of the picked day; in UTC-5, 5
                            // hours are added. The Date getters below read local fields, so they
                            // return the picked day.
                            int gmt = tz.getOffset(selection) * -1;

                            Date newDate = new Date(selection + gmt);
                            // Keeps the current time of day and replaces only year, month and day;
                            // Date counts years from 1900 and months from 0.
                            DateTime dateTime = Utility.convertJDToDateTime(SkyChart.getJulianDate());
                            dateTime.year = newDate.getYear() + 1900;
                            dateTime.month = (short) (newDate.getMonth() + 1);
                            dateTime.day = newDate.getDate();
                            double jd = Utility.convertDateTimeToJD(dateTime);
                            chartView.settings.setRealTime(false);
                            setJulianDate(jd);
                            InputMethodManager imm = (InputMethodManager) SkySafariActivity.currentInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(datePicker.getView().getWindowToken(), 0);
                        }
                    }
            );

            datePicker.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), "Tag");
        }
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Colors apply only to the five listed buttons; any other checked id, such as pause, keeps
        // its background.
        SSButton b = group.findViewById(checkedId);
        if (checkedId == R.id.timeflow_flow_back_button ||
                checkedId == R.id.timeflow_step_back_button ||
                checkedId == R.id.timeflow_now_button ||
                checkedId == R.id.timeflow_step_forward_button ||
                checkedId == R.id.timeflow_flow_forward_button) {
            if (isChecked)
                b.setBackgroundColor(Utility.colorFromAttr(R.attr.colorSecondaryContainer));
            else
                b.setBackgroundColor(getContext().getResources().getColor(R.color.key_background_transparent));
        }

        Log.d(TAG, "onButtonChecked");
        // Step buttons are cleared right after being checked, so they act as one-shot presses and
        // do not stay highlighted.
        if ((checkedId == R.id.timeflow_step_back_button || checkedId == R.id.timeflow_step_forward_button)) {
            if (isChecked)
                group.clearChecked();
        }
    }
}
