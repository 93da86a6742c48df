/*
 * Drives the telescope control panel. It connects the connect/disconnect, GoTo, align, lock, more
 * and slew-rate controls to the Telescope layer. For Celestron AUX mounts it also runs a
 * step-by-step alignment wizard whose current step is held in cevoAlignState. Clicks arrive in
 * onClick and go to the *Touched handlers, which call Telescope or the shared
 * SkySafariActivity.scopeControl, change cevoAlignState and then refresh the wizard text through
 * updateAlignStatus. updateScopeController is the periodic refresh: it polls StarSense status,
 * moves the wizard on when a wizard-started slew ends, and syncs buttons, slew pads and panels
 * with the connection state. connectionChanged must run after an AUX connection opens, because the
 * alignment methods read telescopeConfig without null checks.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.File;

/**
 * One object receives clicks, long clicks, rate-tab selections, layout changes and slew-pad
 * callbacks, so every handler can share the wizard state kept in the fields below. onTouch always
 * returns false, so registering this as a touch listener never consumes a touch.
 */
public class ScopeControlViewController implements ScopeMoreFragment.GoToListener,
        ScopeSlewButtonDelegate,
        Constants,
        TabLayout.OnTabSelectedListener,
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnLayoutChangeListener {

    private static final String TAG = "ScopeController";

    /**
     * Host activity. Every view is looked up from it, and scope settings are read fresh through
     * getSelectedScopeSettings() on each use rather than cached here.
     */
    private SkySafariActivity skySafari;

    /**
     * Only stored and returned through the ScopeSlewButtonDelegate methods setTiltToSlewOn and
     * isTiltToSlewOn. The slew-button layout itself follows settings.isScopeTiltToSlew() instead.
     */
    private boolean tiltToSlewOn;

    //Main UI Elements
    private View controlUIContainer;
    private View controlView;
    private View slewPadHolder;
    private TabLayout slewRateTabLayout;
    private View slewRatePanel;
    private Button connectButton;
    private LinearLayout connectedButtonContainer;
    private Button disconnectButton;
    private Button goToButton;
    private Button alignButton;
    private Button lockButton;
    private Button moreButton;
    private Button settingsButton;
    private TextView scopeCoordsLabel;

    /**
     * Last camera state and goto state seen by updateScopeController. When a poll returns the same
     * pair again, the code checks for alignment completion. When the pair differs, it stores the
     * new pair and shows a progress message. The fields are static, so every instance shares them
     * and they keep their values across recreation.
     */
    private static int telAisCameraState = 0;
    private static int telAlignGotoState = 0;

    //Celestron Evo
    private TelescopeConfig telescopeConfig;
    /**
     * Created together with telescopeConfig in connectionChanged and passed to
     * adjustSettingsForCelestronAuxConfig. connectionChangedB reuses this object, so
     * connectionChanged must have run first.
     */
    private UserSettings userSettings;
    /**
     * When true at connect time, connectTouched resets the mount's alignment and
     * updateScopeController opens the wizard view. Successful alignment or certain cancel paths
     * clear it, and startASPA sets it again to reopen the wizard.
     */
    private boolean ceNeedsAlignment;
    /**
     * Set through setCENeedNewAlignment and cleared when a StarSense alignment succeeds. Nothing
     * in this class reads it.
     */
    private boolean ceNeedNewAlignment;
    /**
     * Becomes true once the mount has been placed at its StarSense start position. After that,
     * pressing OK in kCEVOStarSenseAlignInit only restarts the StarSense alignment and does not
     * reposition. connectTouched clears it when the user connects with a new alignment.
     */
    private boolean positionStarSenseInitialized;
    /**
     * True while a slew started by the wizard is running. updateScopeController waits for
     * Telescope.isTelescopeSlewing() to turn false and then moves to the next state.
     * handleMoveButton uses it so that any pad press stops that slew instead of moving the mount.
     */
    private boolean slewingToAlignmentStar;
    /**
     * Chart meridian-line setting saved when the align view opens for an equatorial alignment. It
     * is restored when the view closes, except in SKY_PORTAL builds, which always turn the line
     * off.
     */
    private boolean oldDrawMeridian;
    /**
     * Current wizard step, always one of the kCEVO constants. It starts at kCEVOAlignStateNONE
     * (0), because Java zero-initialises int fields.
     */
    private int cevoAlignState;

    private View ceConnectView;
    private View ceAlignMainView;
    /**
     * Layout width of the align view, read once in the constructor. setViewVisibility uses it as
     * the upper limit when it narrows the view on portrait phones, since it overwrites the width
     * in the layout params.
     */
    private int initialAlignWidth;
    private Button ceConnectWithLastButton;
    private Button ceConnectWithNewButton;
    private Button ceAlignAlignButton;
    private Button ceAlignCancelOrDoneButton;
    private TextView ceAlignStatusLabel;
    private TextView ceAlignMessageLabel;

    //Celestron Evo alignment states
    public static final int kCEVONeedPossibleASPA = 10;
    public static final int kCEVOHibernating = 9;
    public static final int kCEVOStarSenseAlignDone = 8;
    public static final int kCEVOStarSenseAlignSelect = 7;
    public static final int kCEVOStarSenseAlignInit = 5;
    public static final int kCEVOMoveToInitialEQState = 4;
    public static final int kCEVOGoToNextObject = 3;
    public static final int kCEVOFineAligning = 2;
    public static final int kCEVOCourseAligning = 1;
    public static final int kCEVOAlignStateNONE = 0;
    public static final int kCEVOStarSenseAlign = 6;
    public static final int kCEVOStartingASPA = 11;
    public static final int kCEVOSlewingToASPAStar = 12;
    public static final int kCEVOCenteringASPAStar = 13;
    public static final int kCEVODoneASPAStar = 14;

    /**
     * Out-parameter holders that Telescope.getStarSenseAlignStatus fills on every poll. They are
     * static, so every call and every instance reuses the same five objects, and only the values
     * read right after the call matter.
     */
    public static MutableInt      curAlignStepObj         = new MutableInt();
    public static MutableInt      curAisCameraStateObj    = new MutableInt();
    public static MutableInt      curAlignGotoStateObj    = new MutableInt();
    public static MutableInt      curStarSenseAlignStateObj = new MutableInt();
    public static MutableInt      lastPlateCountObj       = new MutableInt();


    /**
     * Looks up every view from the activity layout, wires the listeners and runs a first refresh.
     * The main buttons, the tab layout, the rate panel and the containers are used without null
     * checks, so the layout must contain them. The Celestron-specific views and the settings
     * button are optional and are checked for null before use.
     */
    public ScopeControlViewController (SkySafariActivity skySafari) {

        //Setup
        this.skySafari = skySafari;

        //Get the main view
        this.controlUIContainer = skySafari.findViewById(R.id.scopeControlUIContainer);
        this.controlView = skySafari.findViewById(R.id.scopeControl_mainView);

        //Grab a reference to the pad controls
        this.slewPadHolder = skySafari.findViewById(R.id.scopeSlewPadHolder);

        //Fetch the slew view related UI
        this.slewRateTabLayout = skySafari.findViewById(R.id.scopeControl_rateTab);
        this.slewRatePanel = skySafari.findViewById(R.id.scopeControl_ratePanel);
        // The rate panel starts hidden. showSlewButtons, toggleSlewRatePanel or
        // updateScopeController reveal it once a connected scope can move.
        this.slewRatePanel.setVisibility(View.GONE);

        //Get button references
        this.connectButton = skySafari.findViewById(R.id.scopeControl_connect);
        this.connectedButtonContainer = skySafari.findViewById(R.id.scopeControl_connectedButtonContainer);
        this.disconnectButton = skySafari.findViewById(R.id.scopeControl_disconnect);
        this.goToButton = skySafari.findViewById(R.id.scopeControl_goTo);
        this.alignButton = skySafari.findViewById(R.id.scopeControl_align);
        this.lockButton = skySafari.findViewById(R.id.scopeControl_lock);
        this.moreButton = skySafari.findViewById(R.id.scopeControl_more);

        //Get the Celestron Align Evo views
        this.ceConnectView = skySafari.findViewById(R.id.scopeControl_ceConnectView);
        this.ceAlignMainView = skySafari.findViewById(R.id.scopeControl_ceAlignView);
        // The width must be captured before setViewVisibility replaces the width in the same
        // layout params.
        if (this.ceAlignMainView != null)
            this.initialAlignWidth = this.ceAlignMainView.getLayoutParams().width;

        this.ceConnectWithLastButton = skySafari.findViewById(R.id.scopeControl_ceConnect);
        this.ceConnectWithNewButton = skySafari.findViewById(R.id.scopeControl_ceConnectAndAlign);
        this.ceAlignAlignButton = skySafari.findViewById(R.id.scopeControl_ceAlignEnter);
        this.ceAlignCancelOrDoneButton = skySafari.findViewById(R.id.scopeControl_ceAlignCancel);
        this.ceAlignStatusLabel = skySafari.findViewById(R.id.scopeControl_ceAlignStatusLabel);
        this.ceAlignMessageLabel = skySafari.findViewById(R.id.scopeControl_ceAlignMessageLabel);
        this.settingsButton = skySafari.findViewById(R.id.scopeControl_settingsBtn);
        this.scopeCoordsLabel = skySafari.findViewById(R.id.scopeControl_statusLabel);

        //Initialize our views, listeners, etc.
        this.connectButton.setOnClickListener(this);
        this.connectButton.setOnLongClickListener(this);
        this.disconnectButton.setOnClickListener(this);
        this.goToButton.setOnClickListener(this);
        this.alignButton.setOnClickListener(this);
        this.lockButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.slewRateTabLayout.addOnTabSelectedListener(this);

        if (this.ceConnectWithLastButton != null)
            this.ceConnectWithLastButton.setOnClickListener(this);
        if (this.ceConnectWithLastButton != null)
        {
            this.ceConnectWithLastButton.setOnLongClickListener(this);
        }
        if (this.ceConnectWithNewButton != null)
        {
            this.ceConnectWithNewButton.setOnClickListener(this);
        }
        if (this.ceAlignAlignButton != null)
        {
            this.ceAlignAlignButton.setOnClickListener(this);
        }
        if (this.ceAlignCancelOrDoneButton != null)
        {
            this.ceAlignCancelOrDoneButton.setOnClickListener(this);
        }
        if (this.settingsButton != null)
        {
            this.settingsButton.setOnClickListener(this);
        }

        // Whenever the container's bounds change, onLayoutChange repositions the chart's floating
        // buttons so they stay above the control UI.
        this.controlUIContainer.addOnLayoutChangeListener(this);

        if (this.ceConnectWithLastButton != null)
            this.ceConnectWithLastButton.setEnabled(true);
        // Runs the first refresh while no scope is connected. With cevoAlignState at NONE and
        // slewingToAlignmentStar false, updateScopeController skips the StarSense and wizard
        // branches, which read telescopeConfig while it is still null.
        updateSelectedObject();
        updateScopeController();
        scopeCoordSystemChanged();
    }

    //Toggles the visibility of the slew buttons based on the `scopeTiltToSlew` setting
    private void adjustSlewBtnVisibility () {

        boolean isTiltToSlewSettingOn = skySafari.settings.isScopeTiltToSlew();

        boolean showPads = true;
        // Manual slewing is hidden only in this one combination: alignment type 3 while the wizard
        // is in kCEVOStarSenseAlign.
        if (this.getAlignmentType() == 3)
        {
            if (cevoAlignState == kCEVOStarSenseAlign)
            {
                showPads = false;
            }
        }

        //Setup visibility
        skySafari.scopeTiltToSlewBtn.setVisibility(isTiltToSlewSettingOn && showPads ? View.VISIBLE : View.GONE);
        skySafari.scopeLeftSlewPad.setVisibility(!isTiltToSlewSettingOn && showPads ? View.VISIBLE : View.GONE);
        // Written through De Morgan's law, this is the same condition as the left pad's, so both
        // pads are always shown or hidden together.
        skySafari.scopeRightSlewPad.setVisibility(isTiltToSlewSettingOn || !showPads ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing in SKY_BOX and CELESTRON_ORIGIN builds. For the AUX protocol, it shows the main
     * controls when the scope is open and the connect chooser when it is closed. Other protocols
     * always show the main controls. The align view is hidden in every branch, so this method
     * never opens the wizard.
     */
    public void adjustConnectView () {

        if (!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN)
        {
            if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
            {
                boolean isOpen = Telescope.isTelescopeOpen();
                this.controlView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                if (this.ceConnectView != null)
                {
                    this.ceConnectView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                }
                if (this.ceAlignMainView != null)
                {
                    this.ceAlignMainView.setVisibility(View.GONE);
                }
            }
            else
            {
                this.controlView.setVisibility(View.VISIBLE);
                if (this.ceConnectView != null)
                {
                    this.ceConnectView.setVisibility(View.GONE);
                }
                if (this.ceAlignMainView != null)
                {
                    this.ceAlignMainView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Alignment for non-wizard mounts is handed to scopeControl, which asks the user to confirm.
     */
    private void alignTouched () {
        SkySafariActivity.scopeControl.alignScopeWithConfirm();
    }

    /**
     * Handler for the wizard's single action button; what it does depends on cevoAlignState. If
     * any slew is running, the press acts as Stop: it halts the mount, clears
     * slewingToAlignmentStar and refreshes the text. Otherwise each state either advances
     * cevoAlignState itself or starts a slew whose end updateScopeController handles.
     */
    private void ceActionTouched () {
        Settings settings = skySafari.settings;
        int         alignCount = Telescope.getEncoderAlignmentStarCount();

        if (Telescope.isTelescopeSlewing())     //The action button will StopSlew.
        {
            Telescope.stopTelescope();
            this.slewingToAlignmentStar = false;
            updateAlignStatus();
        }
        else
        {
            if (this.cevoAlignState == kCEVOFineAligning)
            {
                // Here minReqNumPoints is the star count before this press: 3 for an equatorial
                // alignment, 2 otherwise. If the count already equals it, this press adds the
                // final star. For example, an alt-az mount with 2 stars shows the wait message,
                // disables both wizard buttons, and runs doFineAlign 100 ms later instead of at
                // once.
                int	minReqNumPoints = telescopeConfig.telIsEqAlignB ? 3 : 2;
                boolean fullyAligned = alignCount == minReqNumPoints;

                // Manual and equatorial alignment types never take the deferred path, so
                // doFineAlign runs at once whatever the count.
                if (isManualAlignmentOrEquatorialMount())
                {
                    doFineAlign();
                }
                else
                {
                    if (fullyAligned)
                    {
                        this.ceAlignMessageLabel.setText(R.string.scope_aligningwait);
                        this.ceAlignAlignButton.setEnabled(false);
                        this.ceAlignCancelOrDoneButton.setEnabled(false);
                        Utility.runAfterDelay(new Runnable() {
                            @Override
                            public void run() {
                                doFineAlign();
                            }
                        }, 100);
                    }
                    else
                    {
                        doFineAlign();
                    }
                }
            }
            else if (cevoAlignState == kCEVOCourseAligning)         //start align
            {
                // Course aligning. If the count already equals 4 (equatorial) or 3 (other), the
                // alignment is complete: the press returns to the main controls and restarts the
                // scope timer. Otherwise it enters fine aligning at the centering rate, so the
                // pads make small corrections.
                int minAlignedStars  = telescopeConfig.telIsEqAlignB ? 4 : 3;

                if (alignCount == minAlignedStars)
                {
                    setViewVisibility(true, false, false);
                    SkySafariActivity.scopeControl.startScopeTimer();
                }
                else
                {
                    this.cevoAlignState = kCEVOFineAligning;
                    setScopeMotionRate(Telescope.TEL_CENTER_RATE);
                    updateAlignStatus();
                }
            }
            else if (cevoAlignState == kCEVOGoToNextObject)
            {
                // For equatorial alignments, the selected object must be on the allowed side:
                // azimuth up to π for the first two stars, π or more for later ones. The azimuth
                // comes from the object's direction converted to horizon coordinates. For example,
                // an object at 3.5 rad with no stars aligned shows an alert and returns before any
                // slew starts.
                if (telescopeConfig.telIsEqAlignB)
                {
                    MutableDouble	px = new MutableDouble(),
                            py = new MutableDouble(),
                            pz = new MutableDouble();
                    MutableDouble	hx = new MutableDouble(),
                            hy = new MutableDouble(),
                            hz = new MutableDouble();
                    MutableDouble	hAz = new MutableDouble(),
                            hAlt = new MutableDouble();
                    SkyObject selectedObject = SkyChart.getSelectedObject();

                    selectedObject.getDirection(selectedObject.cSkyObjectPtr, px, py, pz);
                    SkyChart.fundamental2Horizon(px.value, py.value, pz.value, hx, hy, hz);
                    // A null third output means no radius is returned, only azimuth and altitude
                    // in radians.
                    AstroLib.AAXYZToSpherical(hx.value, hy.value, hz.value, hAz, hAlt, null);

                    if ((alignCount < 2) && (hAz.value > Math.PI))
                    {
                        String title = skySafari.getString(R.string.scope_alignment);
                        String	mess = skySafari.getString(R.string.scope_selectobjectmessage);
                        Utility.showAlert(skySafari, title, mess, null);
                        return;
                    }

                    if ((alignCount >= 2) && (hAz.value < Math.PI))
                    {
                        String title = skySafari.getString(R.string.scope_alignment);
                        String	mess = skySafari.getString(R.string.scope_selectanobjectwestern);
                        Utility.showAlert(skySafari, title, mess, null);
                        return;
                    }
                }
                // The slew flag is set and the button changed to Stop only when slewScope returns
                // 0. When that slew ends, updateScopeController clears the flag and sets the next
                // state. A nonzero result leaves the wizard unchanged.
                if (SkySafariActivity.scopeControl.slewScope() == 0)
                {
                    slewingToAlignmentStar = true;
                    setScopeMotionRate(Telescope.TEL_SLEW_RATE);
                    this.ceAlignAlignButton.setText(R.string.generic_app_stop);
                }
            }
            else if (cevoAlignState == kCEVOStarSenseAlignSelect)
            {
                // Manual StarSense point. The chart and pads are locked while the Telescope layer
                // adds a plate. updateScopeController re-enables them when the poll reports
                // success, failure or an error.
                disableUIForStarSense(true);
                this.ceAlignAlignButton.setEnabled(false);
                Telescope.celestronAuxStarSenseAlignAddManual();
            }
            else if (cevoAlignState == kCEVOStarSenseAlignInit)
            {
                // Position already initialised: alignment type 3 goes to kCEVOStarSenseAlign with
                // the UI locked, while other types go to manual point selection. In both cases the
                // alignment data is reset before StarSense restarts.
                if (this.positionStarSenseInitialized)          //after first time....just need to align
                {
                    if (getAlignmentType() == 3)
                    {
                        cevoAlignState = kCEVOStarSenseAlign;
                        disableUIForStarSense(true);
                    }
                    else
                    {
                        cevoAlignState = kCEVOStarSenseAlignSelect;
                    }
                    Telescope.celestronAuxAlignInit();
                    Telescope.celestronAuxStarSenseAlignReStart();
                    updateAlignStatus();
                }
                else if (telescopeConfig.telHasSwitchesB)   //start moving scope to index switches
                {
                    slewingToAlignmentStar = true;
                    Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);
                    this.ceAlignAlignButton.setText(R.string.generic_app_stop);
                    Telescope.celestronAuxMoveToSwitches();
                }
                else                                                    //starting align without internal encoders. user positions it.
                {
                    // No switches: the user has already placed the mount by hand, so the start
                    // position is recorded and StarSense begins at once. Equatorial mounts first
                    // store their starting position.
                    if (telescopeConfig.telIsEqAlignB)
                    {
                        Telescope.celestronAuxEqInitStartPosition();
                    }
                    if (getAlignmentType() == 3)
                    {
                        cevoAlignState = kCEVOStarSenseAlign;
                        Telescope.celestronAuxStarSenseAlignInit();
                        disableUIForStarSense(true);
                    }
                    else
                    {
                        cevoAlignState = kCEVOStarSenseAlignSelect;
                        Telescope.celestronAuxStarSenseAlignManualInit();
                    }
                    positionStarSenseInitialized = true;
                    updateAlignStatus();
                }
            }
            else if (cevoAlignState == kCEVOMoveToInitialEQState)   //okay to move into base to starting pos
            {
                // Mount with switches: it slews to them. updateScopeController records the start
                // position and moves to kCEVOGoToNextObject when the slew ends.
                if (telescopeConfig.telHasSwitchesB)    //user pressed move it, so start moving
                {
                    slewingToAlignmentStar = true;
                    Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);
                    this.ceAlignAlignButton.setText(R.string.generic_app_stop);
                    Telescope.celestronAuxMoveToSwitches();
                }
                else
                {
                    // Without switches, the user has moved the mount by hand. The position is
                    // stored, the scope display refreshed, and the wizard goes straight to
                    // choosing the first object.
                    Telescope.celestronAuxEqInitStartPosition();
                    SkySafariActivity.scopeControl.updateScope();
                    cevoAlignState = kCEVOGoToNextObject;
                    updateAlignStatus();
                }
            }
            else if (cevoAlignState == kCEVONeedPossibleASPA)
            {
                cevoAlignState = kCEVOStartingASPA;
                updateAlignStatus();
            }
            else if (cevoAlignState == kCEVOStartingASPA)
            {
                // Nxp_RotateToZeroPae is called before the slew to the star begins. As in the
                // GoToNextObject branch, the wizard moves on only when slewScope returns 0.
                Telescope.Nxp_RotateToZeroPae();

                if (SkySafariActivity.scopeControl.slewScope() == 0)
                {
                    slewingToAlignmentStar = true;
                    cevoAlignState = kCEVOSlewingToASPAStar;
                    ceAlignAlignButton.setText(R.string.generic_app_stop);
                }
            }
            else if (cevoAlignState == kCEVOSlewingToASPAStar)
            {
                // Reached when the ASPA slew is no longer running, for example after a Stop. The
                // user returns to StartingASPA and can start the slew again.
                cevoAlignState = kCEVOStartingASPA;
                slewingToAlignmentStar = false;
                ceAlignAlignButton.setText(goToPushToLabel());
            }
            else if (cevoAlignState == kCEVOCenteringASPAStar)
            {
                cevoAlignState = kCEVODoneASPAStar;
                ceAlignCancelOrDoneButton.setText(R.string.generic_app_done);
                ceAlignCancelOrDoneButton.setEnabled(true);
                ceAlignAlignButton.setVisibility(View.INVISIBLE);

                updateAlignStatus();
            }
            else if (cevoAlignState == kCEVODoneASPAStar)
            {
                // The scope is still open, so connectTouched takes its disconnect path.
                // updateAlignStatus titles this button Disconnect in kCEVODoneASPAStar.
                setViewVisibility(true, false, false);
                connectTouched();
            }
        }
    }

    /**
     * Handler for the wizard's Cancel/Done button. After ASPA it just closes the wizard. Otherwise
     * it cancels the pending AUX operation, unlocks the UI, and uses the aligned-star count to
     * choose between finishing, warning and disconnecting.
     */
    private void ceCancelTouched () {

        if (this.cevoAlignState == kCEVODoneASPAStar)
        {
            this.ceNeedsAlignment = false;
            setViewVisibility(true, false, false);
        }
        else {

            Settings settings = skySafari.settings;
            EquipmentSettings settingsObject = this.skySafari.getSelectedScopeSettings();
            int alignCount = Telescope.getEncoderAlignmentStarCount();
            // The threshold here depends on telIsGemB: 4 for a GEM mount, 3 otherwise. For
            // example, a non-GEM mount with 2 stars counts as incomplete.
            int minAlignedStars = telescopeConfig.telIsGemB ? 4 : 3;
            Telescope.celestronAuxCancel();
            disableUIForStarSense(false);

            // The labelled block lets the incomplete cases break out before the calibration alert.
            // The fine-aligning reset after the block still runs on every path.
            finish:
            {
                // Manual or equatorial alignment types, and an equatorial StarSense alignment
                // still at its init step. With 1 to min−1 stars, an alert asks for min stars and
                // the wizard stays open, for example "3" when 2 of 3 are done. With 0 stars, an
                // open scope is disconnected. With a complete count, the main controls return and
                // the timer restarts.
                if (isManualAlignmentOrEquatorialMount() || (telescopeConfig.telIsEqAlignB && cevoAlignState == kCEVOStarSenseAlignInit)) {
                    if (alignCount >= minAlignedStars || alignCount == 0)
                        this.ceNeedsAlignment = false;
                    if (this.ceConnectWithLastButton != null)
                        this.ceConnectWithLastButton.setEnabled(true);

                    if (alignCount < minAlignedStars) {
                        if (alignCount > 0) {
                            String mess1 = this.skySafari.getString(R.string.scope_completealigningstarsmessage);
                            String msg = String.format(mess1, minAlignedStars);
                            String title = this.skySafari.getString(R.string.scope_alignmentincomplete);
                            Utility.showAlert(this.skySafari, title, msg, null);
                        } else {
                            if (Telescope.isTelescopeOpen()) {

                                connectTouched();
                            }
                        }
                        break finish;
                    } else {
                        setViewVisibility(true, false, false);
                        SkySafariActivity.scopeControl.startScopeTimer();
                    }
                } else {
                    // Other alignment types. An incomplete count shows the connect chooser and
                    // disconnects an open scope, leaving ceNeedsAlignment as it was. A complete
                    // count clears it and shows the main controls.
                    if (alignCount < minAlignedStars) {
                        setViewVisibility(false, true, false);
                        if (Telescope.isTelescopeOpen())
                            connectTouched();
                        break finish;
                    } else {
                        this.ceNeedsAlignment = false;
                        setViewVisibility(true, false, false);
                    }
                }
                // Only a finished StarSense alignment with calibration still required shows this
                // alert. It also appears when the count check above passed.
                if (cevoAlignState == kCEVOStarSenseAlignDone && settingsObject.isScopeCEStarSenseCalRequired()) {
                    String msg = this.skySafari.getString(R.string.scope_usersettingsresetmessage);
                    String title = this.skySafari.getString(R.string.scope_calibrationrequired);

                    Utility.showAlert(this.skySafari, title, msg, null);
                }
            }
            // Leaving fine aligning resets to NONE, so doingFineAlignment stops returning true
            // once the wizard is dismissed.
            if (this.cevoAlignState == kCEVOFineAligning)
                this.cevoAlignState = kCEVOAlignStateNONE;
        }
    }

    /**
     * Opens the SkyPortal scope setup fragment in the main content area over the chart.
     */
    public void cevoSettingsTouched () {
        CommonFragment.addFragment(new SettingsSkyPortalScopeSetupAndControlFragment(), R.id.mainContentView);
    }

    /**
     * Called when the connection state changes. When an AUX mount opens, it builds new config and
     * user-settings objects, fills both from the mount and adjusts the equipment settings. It then
     * picks the first wizard state from the alignment type: 0 or 1 gives CourseAligning, 2 gives
     * MoveToInitialEQState, and 3 or 4 gives StarSenseAlignInit plus a lock toggle. Any other type
     * leaves the state unchanged. When the connection closes, both slew pads are told.
     */
    public void connectionChanged () {
        if (Telescope.isTelescopeOpen()) {
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX)
            {
                this.userSettings = new UserSettings();
                this.telescopeConfig = new TelescopeConfig();

                Telescope.loadCelestronUserSettings (this.userSettings);
                Telescope.getTelescopeConfiguration (this.telescopeConfig);

                EquipmentSettings settingsObject = this.skySafari.getSelectedScopeSettings();

                settingsObject.adjustSettingsForCelestronAuxConfig(this.telescopeConfig, this.userSettings);

                int alignmentType = this.getAlignmentType();
                switch (alignmentType) {
                    case 0:
                    case 1:
                        this.cevoAlignState = kCEVOCourseAligning;
                        break;

                    case 3:
                    case 4:
                        this.cevoAlignState = kCEVOStarSenseAlignInit;
                        // lockTouched toggles the lock, so if the chart is already locked to the
                        // telescope this unlocks it.
                        this.lockTouched();
                        break;

                    case 2:
                        this.cevoAlignState = kCEVOMoveToInitialEQState;
                        break;

                    default:
                        break;
                }
            }

        } else {
            // Only the holder is null-checked here; the pads themselves come from the activity.
            if (this.slewPadHolder != null) {
                this.skySafari.scopeLeftSlewPad.connectionChanged();
                this.skySafari.scopeRightSlewPad.connectionChanged();
            }
        }
    }

    /**
     * A lighter version of connectionChanged that reuses the existing telescopeConfig and
     * userSettings instead of creating new ones. It only refills the config, adjusts the settings
     * after choosing the state, and never toggles the lock, so connectionChanged must already have
     * created both objects.
     */
    public void connectionChangedB () {

        if (Telescope.isTelescopeOpen() && Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX){

            Telescope.getTelescopeConfiguration (this.telescopeConfig);

            int alignmentType = this.getAlignmentType();
            switch (alignmentType)
            {
                case 0:
                case 1:
                    cevoAlignState = kCEVOCourseAligning;
                    break;

                case 3:
                case 4:
                    cevoAlignState = kCEVOStarSenseAlignInit;
                    break;

                case 2:
                    cevoAlignState = kCEVOMoveToInitialEQState;
                    break;

                default:
                    break;
            }

            EquipmentSettings settingsObject = this.skySafari.getSelectedScopeSettings();

            settingsObject.adjustSettingsForCelestronAuxConfig(this.telescopeConfig, this.userSettings);
        }

    }

    /**
     * Toggles the connection. StarSense Explorer setups are handled first and return early: an
     * open scope with a controller toggles tracking, and a closed scope creates the controller
     * after a compatibility check. An open StarSense scope without a controller falls through to
     * the normal disconnect path. After either path, the user's observing status is updated.
     */
    private void connectTouched () {
        if (this.skySafari.getSelectedScopeSettings().isStarSenseExplorerSettings()) {
            if (Telescope.isTelescopeOpen() && this.skySafari.starSenseController != null) {
                this.skySafari.starSenseController.toggleSkyBoxTracking();
                return;
            } else if (!Telescope.isTelescopeOpen()) {
                if (this.skySafari.starSenseController == null) {

                    // Runs when the asynchronous compatibility check finishes. If the device is
                    // incompatible nothing happens, so no controller is created and tracking is
                    // not started.
                    SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback skyBoxCompatCallback =
                    new SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback() {
                                @Override
                                public void done(boolean compatible) {
                                    if (compatible) {
                                        skySafari.starSenseController = new SkySafariActivityStarSense();
                                        skySafari.starSenseController.onCreate(skySafari);
                                        String title = skySafari.getString(R.string.sse_place_phone_in_starsense_dock);
                                        String messsage = skySafari.getString(R.string.sse_ensure_your_android_phone_is_now_in_the_starsense_explorer_telescope_dock_and_that_the_telescope_is_stationary);
                                        Utility.showAlertOKCancel(skySafari, title, messsage, skySafari.getString(R.string.generic_app_ok), skySafari.getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    skySafari.starSenseController.toggleSkyBoxTracking();
                                                }
                                            }
                                        }).setCancelable(false);
                                    }

                                }
                            };

                    //We only check compatibility if we are not yet being controlled.
                    // Go perform a check of compatibility first.
                    SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(SkySafariActivity.currentInstance, skyBoxCompatCallback);
                    return;
                } else {
                    this.skySafari.starSenseController.toggleSkyBoxTracking();
                    return;
                }
            }
        }

        // Disconnect path. Some mounts first offer a dialog to park, home or hibernate. Every
        // dialog listener calls scopeControl.disconnectScope itself, so Cancel leaves the scope
        // connected.
        if (Telescope.isTelescopeOpen())                                                        //Disconnect button pressed.
        {
            // SiTech Park stops tracking, reads the current RA/Dec, converts it to azimuth and
            // altitude, and saves that in degrees as the parked position before disconnecting.
            // Disconnect skips the parking.
            if (Telescope.getTelescopeType() == ScopeType.SITECH_CONTROLLER) {
                DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MutableDouble	scopeR = new MutableDouble(), scopeDec = new MutableDouble();
                        MutableDouble	scopeAzm = new MutableDouble(), scopeAlt = new MutableDouble();

                        switch (which)  {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Telescope.setTracking(false);
                                Telescope.readTelescope(scopeR, scopeDec);
                                Telescope.fundamental2Horizon(scopeR.value, scopeDec.value, scopeAzm, scopeAlt);

                                skySafari.getSelectedScopeSettings().setScopeParked(true);
                                skySafari.getSelectedScopeSettings().setScopeParkAzm(AstroLib.RAD_TO_DEG(scopeAzm.value));
                                skySafari.getSelectedScopeSettings().setScopeParkAlt(AstroLib.RAD_TO_DEG(scopeAlt.value));

                                SkySafariActivity.scopeControl.disconnectScope();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                SkySafariActivity.scopeControl.disconnectScope();
                                break;
                            default:
                                break;
                        }
                    }
                };

                String caption = skySafari.getString(R.string.scope_disconnecttelescope	);
                String mess = skySafari.getString(R.string.scope_stoptrackingandpark);

                SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this.skySafari);
                alertBuilder.setTitle(caption);
                alertBuilder.setMessage(mess);
                alertBuilder.setPositiveButton(R.string.scope_park, alertListener);
                alertBuilder.setNeutralButton (R.string.scope_disconnect, alertListener);
                alertBuilder.setNegativeButton(R.string.generic_app_cancel, alertListener);
                alertBuilder.show();
            }
            else if (Telescope.getTelescopeType() == ScopeType.ASTROPHYSICS_GTO && Telescope.testAstroPhysicsGTOCP() == 0)
            {
                // The encoder variant, chosen when isAstroPhysicsGTOCPEncoder returns 0, adds the
                // Find Home item before Cancel.
                final boolean isEncoder = (Telescope.isAstroPhysicsGTOCPEncoder() == 0);

                final DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Telescope.parkAstrophysicsGTOCP4(0);
                        } else if (which == 1) {
                            Telescope.parkAstrophysicsGTOCP4(3);
                        } else if (which == 2) {
                            Telescope.parkAstrophysicsGTOCP4(4);
                        } else if (which == 3) {
                            // do nothing
                        } else if (which == 4) {
                            if (isEncoder)
                                Telescope.homeAstroPhysicsGTOCP4();
                        }
                        // Only indices 0 to 3 disconnect. Find Home (4) keeps the mount connected
                        // so it can move, and Cancel (5 with encoder, 4 without) does nothing.
                        if (which <= 3)
                            SkySafariActivity.scopeControl.disconnectScope();
                    }
                };

                String caption = skySafari.getString(R.string.scope_disconnecttelescope);
                SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this.skySafari);
                alertBuilder.setTitle(caption);

                if (isEncoder)
                {
                    String buttonTitles[] = {
                            skySafari.getString(R.string.scope_park0_astro_physics),
                            skySafari.getString(R.string.scope_park3_astro_physics),
                            skySafari.getString(R.string.scope_park4_astro_physics),
                            skySafari.getString(R.string.scope_disconnectwithoutpark),
                            skySafari.getString(R.string.scope_findhome),
                            skySafari.getString(R.string.generic_app_cancel)
                    };
                    alertBuilder.setItems(buttonTitles, alertListener);
                }
                else
                {
                    String buttonTitles[] = {
                            this.skySafari.getString(R.string.scope_park0_astro_physics),
                            this.skySafari.getString(R.string.scope_park3_astro_physics),
                            this.skySafari.getString(R.string.scope_park4_astro_physics),
                            this.skySafari.getString(R.string.scope_disconnectwithoutpark),
                            this.skySafari.getString(R.string.generic_app_cancel)
                    };
                    alertBuilder.setItems(buttonTitles, alertListener);
                }
                alertBuilder.show();
            }
            else
            {
                if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                {
                    // Offered only when the AUX mount is aligned and hibernation is enabled. Both
                    // Hibernate and Disconnect call hibernatePrepare, with true only for
                    // Hibernate. Both then send the mount to the axis position it just reported,
                    // set kCEVOHibernating and lock the UI. Neither calls disconnectScope
                    // directly.
                    if (Telescope.celestronAuxIsAligned() && this.skySafari.getSelectedScopeSettings().isScopeCEHibernateEnabled()) {
                        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which)
                                {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Telescope.hibernatePrepare (which == DialogInterface.BUTTON_POSITIVE);
                                        MutableDouble axis1 = new MutableDouble();
                                        MutableDouble axis2 = new MutableDouble();

                                        Telescope.celestronAuxAxisPositionGet(axis1, axis2);
                                        Telescope.celestronAuxAxisPositionGoto ((float)axis1.value, (float)axis2.value);

                                        cevoAlignState = kCEVOHibernating;
                                        disableUIForStarSense(true);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        String caption = skySafari.getString(R.string.scope_disconnecttelescope);
                        String mess = skySafari.getString(R.string.scope_stoptrackinghibernatecurrentpos);

                        SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this.skySafari);
                        alertBuilder.setTitle(caption);
                        alertBuilder.setMessage(mess);
                        alertBuilder.setPositiveButton(R.string.scope_hibernate, alertListener);
                        alertBuilder.setNeutralButton (R.string.scope_disconnect, alertListener);
                        alertBuilder.setNegativeButton(R.string.generic_app_cancel, alertListener);
                        alertBuilder.show();
                    }
                    else
                    {
                        // No hibernation: any pending wizard slew flag is cleared so a later
                        // refresh does not act on it, then the scope disconnects.
                        slewingToAlignmentStar = false;
                        SkySafariActivity.scopeControl.disconnectScope();
                    }
                }
                else
                {
                    SkySafariActivity.scopeControl.disconnectScope();
                }
            }
            // Runs as soon as the disconnect handling returns, often while a dialog is still open.
            // The panel therefore shows the disconnected layout until updateScopeController calls
            // updateUI(true) again.
            this.updateUI(false);
        }
        else                                                                                    //Connect button pressed request Connnect
        {
            // Connect path. Real-time mode is switched on and the target device is logged before
            // the protocol decides how to connect.
            Settings settings = this.skySafari.settings;
            EquipmentSettings settingsObject = this.skySafari.getSelectedScopeSettings();

            settings.setRealTime(true);
            Log.d(TAG, "connectTouched: " + settingsObject.getName() + ": " + settingsObject.getDeviceCommIPAddress() + " " + settingsObject.getDeviceCommPortNum());

            if (settingsObject.getDeviceProtocolType() ==  ScopeType.CELESTRON_AUX)
            {
                // Connect with a new alignment. The StarSense position flag and the mount's
                // alignment are reset, and the wizard starts at CourseAligning. For AUX mounts,
                // connectionChanged then replaces this with the state for the alignment type.
                if (this.ceNeedsAlignment)
                {
                    this.positionStarSenseInitialized = false;
                    Telescope.celestronAuxAlignInit();
                    this.cevoAlignState = kCEVOCourseAligning;
                    SkySafariActivity.scopeControl.connectScope();
                }
                else
                {
                    // Connect with the last alignment. The saved alignment file is loaded before
                    // the wake-up check, so it is in place by the time connectScope runs.
                    readCelestronAuxAlignmentFile();
                    boolean hberFlag = Telescope.hibernateCheckWakeUp();
                    if (hberFlag && settingsObject.isScopeCEHibernateEnabled())
                    {
                        //wake-up dialog
                        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel falls through into the positive case, so it cancels the
                                // hibernation wake-up and still connects. Only dismissing the
                                // dialog without a button leaves the scope unconnected.
                                switch (which)  {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Telescope.hibernateCancelWakeUp();
                                    case DialogInterface.BUTTON_POSITIVE:
                                        SkySafariActivity.scopeControl.connectScope();
                                    default:
                                        break;
                                }
                            }
                        };

                        String title = skySafari.getString(R.string.scope_wakeuptelescope);
                        String mess = skySafari.getString(R.string.scope_wakeuptelescopemessage);

                        SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this.skySafari);
                        alertBuilder.setTitle(title);
                        alertBuilder.setMessage(mess);
                        alertBuilder.setPositiveButton(R.string.scope_wakeup, alertListener);
                        alertBuilder.setNegativeButton(R.string.generic_app_cancel, alertListener);
                        alertBuilder.show();
                    }
                    else
                    {
                        SkySafariActivity.scopeControl.connectScope();
                    }
                }
            }
            else                                                    //regular protocol
            {
                SkySafariActivity.scopeControl.connectScope();
            }
        }

        // currentUser() is used without a null check; only its observing status may be null.
        UserObservingStatus user = SCParseUser.currentUser()
                    .getUserObservingStatus();
        if (user != null) {
                user.observingStatusUpdate();
        }
    }

    /**
     * With disable true, touch is blocked on the active slew control, the chart, toolbar buttons,
     * the toolbar toggle, the settings button and the rate tabs; false reverses this. The tilt
     * setting is read on each call, so a disable and a later enable affect the same slew controls
     * only if the setting did not change in between.
     */
    public void disableUIForStarSense (boolean disable) {

        if (this.skySafari.settings.isScopeTiltToSlew())
        {
            this.skySafari.scopeTiltToSlewBtn.setIgnoreTouch(disable);
        }
        else
        {
            this.skySafari.scopeLeftSlewPad.setIgnoreTouch(disable);
            this.skySafari.scopeRightSlewPad.setIgnoreTouch(disable);
        }

        this.skySafari.chartView.setIgnoreTouch(disable);

        if (this.skySafari.mainToolbar != null)
        {
            this.skySafari.mainToolbar.setEnabled(!disable);
            ViewGroup btnContainer = this.skySafari.mainToolbar.findViewById(R.id.main_toolbar_buttons);
            if (btnContainer != null)
            {
                // Only direct Button children of the toolbar container are toggled. Other view
                // types inside it keep their state.
                for (int i=0; i < btnContainer.getChildCount(); i++)
                {
                    View item = btnContainer.getChildAt(i);
                    if (item instanceof Button)
                        item.setEnabled(!disable);
                }
            }
        }

        if (this.skySafari.toggleToolbarBtn != null)
            this.skySafari.toggleToolbarBtn.setEnabled(!disable);
        if (this.settingsButton != null)
            this.settingsButton.setEnabled(!disable);
        if (this.slewRateTabLayout != null)
            this.slewRateTabLayout.setEnabled(!disable);
    }

    /**
     * Adds the selected object as an alignment point. It computes the object's current position,
     * converts the direction vector to azimuth and altitude, and passes them to alignTelescope. It
     * then compares the new star count with 4 (equatorial) or 3 (other) to choose the next state
     * and, on completion, the final messages.
     */
    private void doFineAlign () {

        MutableDouble px = new MutableDouble(),py = new MutableDouble(),pz = new MutableDouble();
        MutableDouble azm = new MutableDouble(),alt = new MutableDouble();
        SkyObject selectedObject = SkyChart.getSelectedObject();

        SkyChart.computeObjectEphemeris(selectedObject.cSkyObjectPtr);
        // Unlike the hemisphere check in ceActionTouched, the direction vector goes straight to
        // spherical conversion without a fundamental-to-horizon step.
        selectedObject.getDirection(selectedObject.cSkyObjectPtr, px, py, pz);

        AstroLib.AAXYZToSpherical(px.value, py.value, pz.value, azm, alt, null);

        int	status;
        int numAlignStars = Telescope.getEncoderAlignmentStarCount();
        status = Telescope.alignTelescope (azm.value, alt.value);
        setScopeMotionRate (Telescope.TEL_SLEW_RATE);

        int	fullyAligned         = 0;
        int	minReqNumPoints = telescopeConfig.telIsEqAlignB ? 4 : 3;
        if (Telescope.getEncoderAlignmentStarCount() == minReqNumPoints)
        {
            fullyAligned = 1;
        }

        if (isManualAlignmentOrEquatorialMount() && fullyAligned ==0)
        {
            cevoAlignState = kCEVOGoToNextObject;
        }
        else
        {
            cevoAlignState = kCEVOCourseAligning;
        }

        // This decision replaces the one just above. GoToNextObject is chosen when the alignment
        // is incomplete and either the type is manual/equatorial or the mount aligns equatorially.
        // Otherwise it is CourseAligning. For example, an equatorial mount with 3 of 4 goes to
        // GoToNextObject, while alignment type 0 on alt-az with 2 of 3 goes to CourseAligning.
        if ((isManualAlignmentOrEquatorialMount() || telescopeConfig.telIsEqAlignB) && (fullyAligned ==0))
        {
            cevoAlignState = kCEVOGoToNextObject;
        }
        else
        {
            cevoAlignState = kCEVOCourseAligning;
        }

        updateAlignStatus();

        // Only a complete count re-enables the buttons disabled by the deferred path. Status 0
        // counts as success: the timer stops, the alignment is saved and the Done title is set.
        // Any other status shows the failure text and resets the alignment.
        if (fullyAligned != 0)
        {
            this.ceAlignAlignButton.setEnabled(true);
            this.ceAlignCancelOrDoneButton.setEnabled(true);
            this.ceAlignAlignButton.setText(R.string.generic_app_enter);
            if (status == 0)
            {
                SkySafariActivity.scopeControl.stopScopeTimer();
                // alignment complete...done
                saveCelestronAuxAlignmentFile();
                this.ceAlignStatusLabel.setText(R.string.scope_alignmentsucceded);
                if (telescopeConfig.telIsEqAlignB)
                {
                    // A successful equatorial alignment goes on to offer ASPA instead of finishing
                    // here. ceNeedsAlignment stays as it was, so the wizard stays open.
                    setUpForPossibleASPA();
                }
                else
                {
                    if (isManualAlignmentOrEquatorialMount())
                    {
                        this.ceAlignMessageLabel.setText(R.string.scope_threestaralignmentcomplete);
                        this.ceAlignAlignButton.setEnabled (false);
                        this.ceNeedsAlignment = false;
                    }
                    else
                    {
                        // Automatic types list the star names the mount matched, placed between
                        // two localised fragments.
                        this.ceAlignMessageLabel.setText(skySafari.getString(R.string.scope_matched)
                                                                    + Telescope.getCelestronAuxMatchedStarNames()
                                                                    + skySafari.getString(R.string.scope_donetousetelescope));
                        this.ceAlignAlignButton.setEnabled(false);
                        this.ceNeedsAlignment = false;
                    }
                }

                this.ceAlignCancelOrDoneButton.setText(R.string.generic_app_done);
            }
            else
            {
                this.ceAlignStatusLabel.setText(R.string.scope_alignmentfailed);
                if (isManualAlignmentOrEquatorialMount())
                    this.ceAlignMessageLabel.setText(R.string.scope_alignstartoverselectobject);
                else
                    this.ceAlignMessageLabel.setText(R.string.scope_startoveronscreenbuttons);
                // After a failure the mount's alignment data is reset and ceNeedsAlignment is set,
                // so the next attempt starts from zero stars.
                this.ceNeedsAlignment = true;
                Telescope.celestronAuxAlignInit();
            }
        }
    }

    /**
     * True only while the align view exists and is visible, whatever the value of cevoAlignState.
     */
    public boolean doingCEAlignment () {
        return this.ceAlignMainView != null && this.ceAlignMainView.getVisibility() == View.VISIBLE;
    }

    public boolean doingFineAlignment () {
        return cevoAlignState == kCEVOFineAligning;
    }

    /**
     * The action button stays disabled while the mount is moving in any direction, even when
     * enable is true.
     */
    private void enableCEAlignActionButton (boolean enable) {
        this.ceAlignAlignButton.setEnabled(enable && !isMoving());
    }

    /**
     * StarSense Explorer: align and lock are hidden and disabled and the rate tabs are off, while
     * disconnect, more and GoTo stay active. Other setups: while a connection is in progress only
     * disconnect is disabled and the rest keep their state. Once connected, each button follows
     * what the mount can do: GoTo for slewing or push mounts, Align for aligning mounts, and the
     * rate tabs for mounts that move.
     */
    public void enableButtons () {
        boolean starSense = this.skySafari.getSelectedScopeSettings().isStarSenseExplorerSettings();

        this.alignButton.setVisibility(starSense ? View.INVISIBLE : View.VISIBLE);
        this.lockButton.setVisibility(starSense ? View.INVISIBLE : View.VISIBLE);

        if (starSense) {
            this.disconnectButton.setEnabled(true);
            this.moreButton.setEnabled(true);

            this.goToButton.setEnabled(true);
            this.alignButton.setEnabled(false);
            this.lockButton.setEnabled(false);
            this.slewRateTabLayout.setEnabled(false);
        }
        else {

            if (!SkySafariActivity.scopeControl.connectingScope) {

                boolean tOpen = Telescope.isTelescopeOpen();
                boolean tMoves = Telescope.doesMove();
                boolean tSlews = Telescope.doesSlew();
                boolean tAligns = Telescope.doesAlign();

                this.disconnectButton.setEnabled(true);

                this.goToButton.setEnabled(tOpen && (tSlews || Telescope.isPushMount()));
                this.alignButton.setEnabled(tOpen && tAligns);
                this.lockButton.setEnabled(tOpen);
                this.moreButton.setEnabled(tOpen);
                this.slewRateTabLayout.setEnabled(tOpen && tMoves);
            } else {
                this.disconnectButton.setEnabled(false);
            }
        }
    }

    private int getAlignmentType () {
        return this.skySafari.getSelectedScopeSettings().getScopeCEAlignmentType();
    }

    public boolean getCENeedsAlignment () {
        return this.ceNeedsAlignment;
    }

    public int getCEVOAlignState () {
        return this.cevoAlignState;
    }

    public View getControlUIContainer () {
        return this.controlUIContainer;
    }

    public View getControlView () {
        return this.controlView;
    }

    public View getCEAlignMainView () {
        return this.ceAlignMainView;
    }

    public View getSlewRatePanel () {
        return this.slewRatePanel;
    }

    /**
     * Null until connectionChanged runs for a Celestron AUX connection.
     */
    public TelescopeConfig getTelescopeConfig () {
        return this.telescopeConfig;
    }

    /**
     * Picks the GoTo button title: Locate for StarSense Explorer setups, Push To for the three
     * push-mount types, and GoTo for everything else.
     */
    private String goToPushToLabel () {
        EquipmentSettings settingsObject = this.skySafari.getSelectedScopeSettings();
        int	mountType = settingsObject.getScopeMountType();

        if (this.skySafari.getSelectedScopeSettings().isStarSenseExplorerSettings())
            return skySafari.getString(R.string.generic_locate);

        if (mountType == MountType.EQUATORIAL_PUSH_MOUNT
                || mountType == MountType.ALTAZ_PUSH_MOUNT
                || mountType == MountType.ALTAZ_PUSH_ON_EQU_PLAT_MOUNT)
            return skySafari.getString(R.string.scope_pushto);
        else
            return skySafari.getString(R.string.scope_goto);
    }

    /**
     * GoTo request from the more panel. A target below the horizon (altitude < 0) is rejected
     * locally with -201, without calling the mount. Other results come from
     * SkyChart.slewTelescope, and -101 and -201 to -204 map to alert texts with an error sound.
     * Any nonzero status, including unmapped ones that show no alert, reopens the more panel.
     */
    @Override
    public void goToRADec (double ra, double dec)
    {
        int status = 0;
        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();

        Telescope.fundamental2Horizon (ra, dec, az, alt);
        if (alt.value < 0.0)
            status = -201;
        else
            status = SkyChart.slewTelescope(ra, dec);

        if (status != 0) {
            String mess = null;

            if (status == -101) {
                mess = skySafari.getString(R.string.scope_notsupcommandusehandcontroller);
            }
            else if (status == -201) {
                mess = skySafari.getString(R.string.scope_cantslewbelowhorizon);
            }
            else if (status == -202) {
                mess = skySafari.getString(R.string.scope_cantslewoutofreach);
            } else if (status == -203 || status == -204) {
                mess = skySafari.getString(R.string.scope_cantslewinvalidcoord);
            }

            if (mess != null) {
                String title = skySafari.getString(R.string.scope_cantslewalerttitle);

                Utility.showAlert(skySafari, title, mess, null);

                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1f, skySafari.settings);
            }

            // Since THIS particular goto was canceled, we need to
            // explicitly show the panel (in case it is hidden)
            showMorePanel();
        }
    }

    /**
     * The same button acts as GoTo, Push To, Stop or Locate. StarSense Explorer setups and push
     * mounts toggle the selected-object leader instead of moving the mount. A running slew is
     * stopped, and otherwise a slew starts. updateScopeController later sets the title to Stop
     * while slewing or while the leader is shown.
     */
    public void goToTouched () {    //GoTo, Push To, Stop, Locate button pressed

        if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER)
        {
            SkyChart.showSelectedObjectLeader (!SkyChart.showSelectedObjectLeader());
            updateScopeController ();
        }
        else if (Telescope.isPushMount())                                                    //push to
        {
            if (SkyChart.showSelectedObjectLeader())
            {
                SkyChart.showSelectedObjectLeader (false);
                this.goToButton.setText(this.goToPushToLabel());
            }
            else
            {
                // Starting a push-to pans the chart to the telescope before the leader is shown.
                this.skySafari.chartView.startPanToTelescope();
                SkyChart.showSelectedObjectLeader (true);
            }
        }
        else if (Telescope.isTelescopeSlewing())
        {
            Telescope.stopTelescope();
            this.goToButton.setText(this.goToPushToLabel());
        }
        else                                                                //goTo
        {
            SkySafariActivity.scopeControl.slewScope();
        }
    }

    /**
     * True whenever the mount reports any motion direction other than 0.
     */
    public boolean isMoving () {
        return (Telescope.getMotionDirection() != 0);
    }

    @Override
    public boolean isTiltToSlewOn () {      // ScopeSlewButtonDelegate
        return this.tiltToSlewOn;
    }

    /**
     * When the chart is locked, this unlocks it. When it is not, it only relabels the button,
     * turns the compass off and starts a pan to the telescope. It never calls
     * setTelescopeLocked(true) itself, and the chart is redrawn in both cases.
     */
    private void lockTouched ()
    {
        if (SkyChart.getTelescopeLocked())
        {
            this.lockButton.setText(R.string.scope_lock);
            SkyChart.setTelescopeLocked(false);
        }
        else
        {
            this.lockButton.setText(R.string.scope_unlock);
            this.skySafari.turnCompassOff();
            this.skySafari.chartView.startPanToTelescope();
        }
        this.skySafari.chartView.setNeedsDisplay();
    }

    /**
     * Alignment types 1 and 2 are the ones this class treats as manual or equatorial.
     * getAlignmentType re-reads the settings on each call.
     */
    private boolean isManualAlignmentOrEquatorialMount () {
        return (getAlignmentType() == 1)
                || (getAlignmentType() == 2);
    }

    /**
     * Slew-pad callback. For AUX mounts, a running wizard slew is stopped by any press or release,
     * and the callback returns without moving the mount. For other presses, the move is posted to
     * run 50 ms later. A press stops any slew and then starts motion, and a release stops motion
     * in that direction.
     */
    @Override
    public void handleMoveButton (final int direction, final boolean down) {
        if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() ==  ScopeType.CELESTRON_AUX)
        {
            if (Telescope.isTelescopeSlewing() && this.slewingToAlignmentStar)
            {
                Telescope.stopTelescope();
                this.slewingToAlignmentStar = false;
                this.updateAlignStatus();
                return;
            }
            // With alignment type 4, a press disables the action button at once, and again after
            // the delayed move. The release path restores it through updateAlignStatus.
            if (this.getAlignmentType() == 4 && down)
            {
                enableCEAlignActionButton(false);
            }
        }

        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() { int status = 0;

                if (down) {                                     //mouse or touch down

                    // The move starts only if the stop succeeded or there was nothing to stop.
                    // Only -101 produces an alert and sound. Other nonzero results are dropped
                    // without a message.
                    if (Telescope.isTelescopeSlewing())
                        status = Telescope.stopTelescope();

                    if (status == 0)
                        status = Telescope.moveTelescope(direction, true);

                    String mess = null;
                    if (status == -101)
                        mess = skySafari.getString(R.string.scope_scopenotsupportingcommand);

                    if (mess != null) {
                        Utility.showAlert(skySafari, skySafari.getString(R.string.scope_commandfailure), mess, null);
                        SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1f, skySafari.settings);
                    }
                }
                else
                {   Telescope.moveTelescope(direction, false);
                }

                if (getAlignmentType() == 4)
                {
                    if (down)
                    {
                        enableCEAlignActionButton(false);
                    }
                    else
                    {
                        updateAlignStatus();
                    }
                }
            }
        }, 50);
    }

    /**
     * Shows or hides the coordinate status label, then lets the activity redo its HUD layout. It
     * does nothing if the layout has no such label.
     */
    public void installScopeStatus (boolean install) {
        if (this.scopeCoordsLabel == null)
            return;

        this.scopeCoordsLabel.setVisibility(install ? View.VISIBLE : View.GONE);

        this.skySafari.updateHUD();
    }

    /**
     * Sends each button to its handler. Connect, Disconnect and Connect-with-last clear
     * ceNeedsAlignment first, so they never trigger the wizard. Connect-and-align sets it only
     * while the scope is closed, so pressing it while open disconnects and leaves the flag as it
     * was.
     */
    @Override
    public void onClick(View v) {
        if (v == this.connectButton || v == this.disconnectButton) {
            this.ceNeedsAlignment = false;
            this.connectTouched();
        }
        else if (v == this.goToButton) {
            this.goToTouched();
        }
        else if (v == this.alignButton) {
            this.alignTouched();
        }
        else if (v == this.lockButton) {
            this.lockTouched();
        }
        else if (v == this.moreButton) {
            this.showMorePanel();
        }
        else if (v == this.ceConnectWithLastButton) {
            this.ceNeedsAlignment = false;
            this.connectTouched();
        }
        else if (v == this.ceConnectWithNewButton) {
            if (!Telescope.isTelescopeOpen())
                this.ceNeedsAlignment = true;
            this.connectTouched();
        }
        else if (v == this.ceAlignAlignButton) {
            this.ceActionTouched();
        }
        else if (v == this.ceAlignCancelOrDoneButton) {
            this.ceCancelTouched();
        }
        else if (v == this.settingsButton) {
            this.cevoSettingsTouched();
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reposition the chart buttons whenever the control UI changes its bounds
        if (this.skySafari != null && (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom)) {
            this.skySafari.positionChartButtons();
        }
    }

    /**
     * Long-pressing either connect button opens the equipment list anchored to that button.
     * Returning true consumes the long click, so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == this.connectButton || v == this.ceConnectWithLastButton) {
            CommonFragment fragment = new EquipmentSettingsListFragment();
            fragment.popOutButton = (Button) v;
            CommonFragment.addFragment(fragment, R.id.mainContentView);
            return true;
        }

        return false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //NOOP
    }

    /**
     * Tabs are zero-based and rates start at 1, so tab position 0 gives rate 1. The rate is
     * accepted only in [TEL_GUIDE_RATE, NUM_RATES). It is saved in the settings and sent to an
     * open scope, and a -101 reply raises an alert. The saved rate is kept even when the scope
     * refuses it.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int	rate = tab.getPosition()+1;

        if (rate >= Telescope.TEL_GUIDE_RATE && rate < Telescope.NUM_RATES) {

            // setUIForSlewRate selects a tab only when it differs from the current one, so calling
            // it from this listener does not select the tab again.
            setUIForSlewRate(rate);

            this.skySafari.getSelectedScopeSettings().setScopeMotionRate(rate);

            // SetMotionRate to Telescope (if it's open).
            if (Telescope.isTelescopeOpen()) {

                String mess = null;

                if (Telescope.setMotionRate(rate) == -101)
                    mess = this.skySafari.getString(R.string.scope_notsupportingcomusehandcontr);

                if (mess != null) {
                    String title = skySafari.getString(R.string.scope_commanderror);
                    Utility.showAlert(skySafari, title, mess, null);
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * && binds more tightly than ||, so the title is Done when (manual/equatorial type and state
     * is not MoveToInitialEQState) or when state is NeedPossibleASPA. For example, alignment type
     * 0 in CourseAligning shows Cancel, while type 1 in GoToNextObject shows Done.
     */
    public void resetCancelButton()
    {
        boolean setDone = isManualAlignmentOrEquatorialMount() && (cevoAlignState != kCEVOMoveToInitialEQState)
                            || (cevoAlignState == kCEVONeedPossibleASPA);
        this.ceAlignCancelOrDoneButton.setText(setDone ? R.string.generic_app_done : R.string.generic_app_cancel);
    }

    /**
     * Shows the settings button only for AUX mounts. The alignment file is reloaded and the
     * Cancel/Done title reset only when the align view is not showing, so an alignment in progress
     * is not overwritten.
     */
    public void onResume () {

        if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
        {
            if (settingsButton != null)
                settingsButton.setVisibility(View.VISIBLE);

            // Reload the alignment file only when no alignment is in progress
            if (this.ceAlignMainView == null || this.ceAlignMainView.getVisibility() != View.VISIBLE) {
                resetCancelButton();
                readCelestronAuxAlignmentFile();
            }
        }
        else {
            if (settingsButton != null)
                settingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the mount alignment from Celestron.dat in the app's external storage directory. This
     * is the same path saveCelestronAuxAlignmentFile writes, and callers in this class ignore the
     * returned status.
     */
    private int readCelestronAuxAlignmentFile () {

        int status = 0;
        File dir = Utility.getExternalStorageDirForSkySafari();
        File configFile = new File(dir, "Celestron.dat");
        status = Telescope.readCelestronAuxAlignment(configFile.getAbsolutePath());
        return status;
    }

    /**
     * Writes the current alignment to the file that readCelestronAuxAlignmentFile loads. Any
     * nonzero status raises an alert, and the wizard carries on either way.
     */
    public void saveCelestronAuxAlignmentFile () {

        File dir = Utility.getExternalStorageDirForSkySafari();
        File configFile = new File(dir, "Celestron.dat");
        int status = Telescope.writeCelestronAuxAlignment(configFile.getAbsolutePath());

        if (status != 0) {
            String mess = this.skySafari.getString(R.string.scope_failedtosaveaucalignfile);
            Utility.showAlert(skySafari, mess, null);
        }
    }


    public void scopeCoordSystemChanged () {
    }

    public void setCENeedNewAlignment (boolean aflag) {
        this.ceNeedNewAlignment = aflag;
    }

    public void setCENeedsAlignment (boolean aflag) {
        this.ceNeedsAlignment = aflag;
    }

    /**
     * Only relabels the button; the SkyChart lock itself is not changed.
     */
    public void setLocked (boolean lock) {

        this.lockButton.setText(lock ? R.string.scope_unlock : R.string.scope_lock);
    }

    /**
     * Accepts rates in [TEL_GUIDE_RATE, TEL_SLEW_RATE], both ends included. The tab selection and
     * the saved rate change only when the mount returns 0, so a rejected rate leaves the UI
     * showing the previous one.
     */
    public void setScopeMotionRate (int rate) {
        if (rate >= Telescope.TEL_GUIDE_RATE && rate <= Telescope.TEL_SLEW_RATE)
        {
            int     err = Telescope.setMotionRate (rate);
            if (err == 0)
            {
                this.setUIForSlewRate (rate);
                this.skySafari.getSelectedScopeSettings().setScopeMotionRate (rate);
            }
        }
    }

    public void setScopeStatusWithString (String nstatus) {

        if (this.scopeCoordsLabel != null)
            this.scopeCoordsLabel.setText(nstatus);
    }

    @Override
    public void setTiltToSlewOn (boolean tiltToSlewOn) {
        this.tiltToSlewOn = tiltToSlewOn;
    }

    /**
     * Rate 1 selects tab 0; a rate outside 1..tabCount leaves the tabs alone. Origin builds also
     * show the rate on their button, so rate 3 reads "3x".
     */
    public void setUIForSlewRate (int rate) {
        // tabs are zero-based, rates start at 1
        if (rate >= 1 && rate <= this.slewRateTabLayout.getTabCount()) {
            int idx = rate-1;
            if (this.slewRateTabLayout.getSelectedTabPosition() != idx) {
                TabLayout.Tab tab = this.slewRateTabLayout.getTabAt(idx);
                this.slewRateTabLayout.selectTab(tab);
            }
        }

        if (SkySafariApp.CELESTRON_ORIGIN && SkySafariActivity.originController != null && SkySafariActivity.originController.slewRateButton != null) {
            SkySafariActivity.originController.slewRateButton.setText(String.format("%dx", rate));
        }
    }

    /**
     * Hides or shows the whole control UI together with the slew pads, then repositions the chart
     * buttons. In Origin builds the rate panel is only ever hidden here. Hiding or showing also
     * ends fine aligning by resetting the state to NONE.
     */
    public void setUIHidden (boolean hidden) {

        int visible = hidden ? View.GONE : View.VISIBLE;
        this.adjustSlewBtnVisibility ();
        this.controlUIContainer.setVisibility(visible);
        this.slewPadHolder.setVisibility(visible);

        // Celestron origin "peeks out" the slew rate container
        if (!SkySafariApp.CELESTRON_ORIGIN || visible == View.GONE)
            this.slewRatePanel.setVisibility(visible);

        // reposition the buttons to sit atop the UI
        skySafari.positionChartButtons();

        if (this.cevoAlignState == kCEVOFineAligning)
            this.cevoAlignState = kCEVOAlignStateNONE;
    }

    /**
     * Puts the wizard at the ASPA offer step. updateAlignStatus then shows the measured polar
     * error and an ASPA button.
     */
    private void setUpForPossibleASPA () {
        this.cevoAlignState = kCEVONeedPossibleASPA;
        this.updateAlignStatus();
    }

    /**
     * Shows the main controls, the connect chooser and the align view according to the three
     * flags. On portrait phones, opening the align view narrows it to the chart width minus two
     * pad widths and 10. For example, a chart 1080 wide with pads 200 wide gives 1080 − 410 = 670,
     * which is then capped at initialAlignWidth.
     */
    private void setViewVisibility (boolean main, boolean connect, boolean align) {

        if (align && !(SkySafariActivity.isRunningOnTablet(this.skySafari))) {
            int		mw = this.skySafari.chartView.getWidth(),
                    mh = this.skySafari.chartView.getHeight();

            //Screen is taller that it is wide
            if (mw < mh && this.ceAlignMainView != null) {
                mw -= (this.skySafari.scopeLeftSlewPad.getLayoutParams().width * 2) + 10;

                mw = Math.min(this.initialAlignWidth, mw);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.ceAlignMainView.getLayoutParams();
                params.width = mw;
                this.ceAlignMainView.setLayoutParams(params);
            }
        }

        if (align) {
            if (this.ceAlignAlignButton != null) {
                this.ceAlignAlignButton.setEnabled(true);
            }
            this.resetCancelButton();

            // The meridian line is saved and forced on only when the align view goes from hidden
            // to visible. This check must run before the view's visibility is changed below, or
            // the transition could not be detected. The && order also means telescopeConfig is
            // read only when that transition happens.
            if (this.ceAlignMainView != null
                    && this.ceAlignMainView.getVisibility() != View.VISIBLE
                    && this.telescopeConfig.telIsEqAlignB
                    && getAlignmentType () != 3)
            {
                this.oldDrawMeridian = SkyChart.getDrawMeridianLine();

                SkyChart.setDrawMeridianLine(true);
            }
        } else {
            // The matching restore happens only on a visible-to-hidden change for the same
            // alignment kind, so repeated calls do not overwrite oldDrawMeridian.
            if (this.ceAlignMainView != null
                    && this.ceAlignMainView.getVisibility() == View.VISIBLE
                    && this.telescopeConfig.telIsEqAlignB
                    && getAlignmentType () != 3)
            {
                if (SkySafariApp.SKY_PORTAL)
                    SkyChart.setDrawMeridianLine(false);
                else
                    SkyChart.setDrawMeridianLine(this.oldDrawMeridian);
            }
        }

        this.controlView.setVisibility(main ? View.VISIBLE : View.GONE);
        if (this.ceConnectView != null)
            this.ceConnectView.setVisibility(connect ? View.VISIBLE : View.GONE);
        if (this.ceAlignMainView != null)
            this.ceAlignMainView.setVisibility(align ? View.VISIBLE : View.GONE);

        if (connect) {
            if (this.ceAlignAlignButton != null)
                this.ceAlignAlignButton.setEnabled(true);
            if (this.ceAlignCancelOrDoneButton != null)
                this.ceAlignCancelOrDoneButton.setEnabled(true);
        }

        // SKY_PORTAL builds re-evaluate whether screen rotation is allowed after each panel
        // change.
        if (SkySafariApp.SKY_PORTAL) {
            this.skySafari.setupAllowRotation();
        }
    }

    /**
     * StarSense setups open the SkyBox menu. Everything else opens the more fragment with this
     * object as its GoTo listener, so GoTo requests from it arrive in goToRADec.
     */
    void showMorePanel() {
        if (skySafari.isStarSenseScope()) {
            SkySafariActivityStarSense.showSkyBoxMenu();
        } else {
            ScopeMoreFragment fragment = new ScopeMoreFragment();
            fragment.goToListener = this;
            CommonFragment.addFragment(fragment, R.id.mainContentView);
        }
    }

    /**
     * Returns at once if the pads are already visible, so repeated calls do nothing. The pads
     * appear only when a scope is open and can move. The settings button is shown only for AUX
     * mounts.
     */
    public void showSlewButtons () {

        if (this.slewPadHolder.getVisibility() == View.VISIBLE)
        {
            return ;
        }

        boolean 	tOpen = Telescope.isTelescopeOpen();
        boolean 	tMoves = Telescope.doesMove();

        if (tOpen && tMoves)									// show it
        {
            this.adjustSlewBtnVisibility ();

            this.slewPadHolder.setVisibility(View.VISIBLE);
            // Celestron origin "peeks out" the slew rate container
            if (!SkySafariApp.CELESTRON_ORIGIN)
                this.slewRatePanel.setVisibility(View.VISIBLE);

            if (this.settingsButton != null)
            {
                int settingsVisibility = (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() != ScopeType.CELESTRON_AUX) ? View.GONE : View.VISIBLE;
                this.settingsButton.setVisibility(settingsVisibility);
            }

            // reposition the buttons to sit atop the UI
            this.skySafari.positionChartButtons();
        }
    }

    /**
     * ASPA needs a complete alignment: 4 stars for equatorial, 3 otherwise. In that case
     * ceNeedsAlignment is set, so updateScopeController reopens the wizard at the ASPA offer.
     * Otherwise an alert explains that an alignment is required first.
     */
    public void startASPA () {
        int		alignCount = Telescope.getEncoderAlignmentStarCount();

        int	minAlignedStars = telescopeConfig.telIsEqAlignB ? 4 : 3;
        if (alignCount == minAlignedStars)
        {
            this.ceNeedsAlignment = true;
            this.setUpForPossibleASPA();
        }
        else
        {
            String title = skySafari.getString(R.string.scope_allStarPolarAlignment);
            String mess = skySafari.getString(R.string.scope_needAlignmentForASPA);

            Utility.showAlert(skySafari, title, mess, null);
        }
    }

    /**
     * Fades the rate panel in or out by alpha. A completed fade leaves alpha at 1 and the final
     * visibility set. A cancelled fade-in ends hidden and a cancelled fade-out ends visible, both
     * with alpha restored to 1.
     */
    void toggleSlewRatePanel() {
        if (this.slewRatePanel.getVisibility() == View.GONE) {
            // fade in
            this.slewRatePanel.setAlpha(0);
            this.slewRatePanel.setVisibility(View.VISIBLE);
            this.slewRatePanel.animate()
                    .alpha(1f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slewRatePanel.setAlpha(1);
                            slewRatePanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            slewRatePanel.setAlpha(1);
                            slewRatePanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
        else {
            // fade out
            this.slewRatePanel.setAlpha(1f);
            this.slewRatePanel.setVisibility(View.VISIBLE);
            this.slewRatePanel.animate()
                    .alpha(0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slewRatePanel.setVisibility(View.GONE);
                            slewRatePanel.setAlpha(1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            slewRatePanel.setVisibility(View.VISIBLE);
                            slewRatePanel.setAlpha(1);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    /**
     * Flips scopeControl.slewToChartCenter. The selected-object refresh runs only when the flag
     * was on before the flip.
     */
    public void targetTapped () {
        if (SkySafariActivity.scopeControl.slewToChartCenter)
        {
            this.updateSelectedObject();
        }
        SkySafariActivity.scopeControl.slewToChartCenter = !SkySafariActivity.scopeControl.slewToChartCenter;
    }

    /**
     * Hiding the holder first is needed because showSlewButtons returns early when the holder is
     * visible. Without it, a new tilt setting would never swap the tilt button and the pads.
     */
    public void tiltToSlewChanged () {

        //remove them if they are visible.
        this.slewPadHolder.setVisibility(View.GONE);

        this.showSlewButtons();
    }

    /**
     * Rebuilds the wizard text in two parts: the status label from the ASPA states or the
     * alignment type, then the message and action-button title from cevoAlignState. An empty title
     * hides the action button (GONE). An empty message keeps the previous message, which lets
     * updateScopeController's StarSense progress text stay on screen.
     */
    public void updateAlignStatus () {

        // The totals shown are 4 for GEM mounts and 3 otherwise. For example, type 0 with 2 stars
        // on a non-GEM mount formats scope_starsaligned with (2, 3).
        int         totalAlignPoints = telescopeConfig.telIsGemB ? 4 : 3;
        int			alignCnt = Telescope.getEncoderAlignmentStarCount();

        String      mainAlignLabel;
        String      alignActnOption;                    //message text
        String      alignActnTitle;                     //action button title

        int         alignMode = this.getAlignmentType();

        if (this.cevoAlignState == kCEVOStartingASPA
            || this.cevoAlignState == kCEVOSlewingToASPAStar
            || this.cevoAlignState == kCEVOCenteringASPAStar
            || this.cevoAlignState == kCEVODoneASPAStar)
        {
            mainAlignLabel = skySafari.getString(R.string.scope_allStarPolarAlignment);
            this.ceAlignStatusLabel.setText(mainAlignLabel);
        }
        else if (alignMode == 1 || alignMode == 2)
        {
            mainAlignLabel = String.format(skySafari.getString(R.string.scope_objectsaligned), alignCnt);
            this.ceAlignStatusLabel.setText(mainAlignLabel);
        }
        else if (alignMode == 0)
        {
            mainAlignLabel = skySafari.getString(R.string.scope_starsaligned);
            mainAlignLabel = String.format(mainAlignLabel, alignCnt, totalAlignPoints);
            this.ceAlignStatusLabel.setText(mainAlignLabel);
        }
        else if (alignMode == 3 || alignMode == 4) { //STAR SENSE
            mainAlignLabel = skySafari.getString(R.string.scope_platesaligned);
            mainAlignLabel = String.format(mainAlignLabel, alignCnt, totalAlignPoints);
            this.ceAlignStatusLabel.setText(mainAlignLabel);
        }

        switch (cevoAlignState)
        {
            case kCEVODoneASPAStar:
            {
                alignActnOption = skySafari.getString(R.string.scope_aspaComplete);
                alignActnTitle = skySafari.getString( R.string.scope_disconnect);
                this.ceAlignAlignButton.setVisibility(View.VISIBLE);
                this.ceAlignCancelOrDoneButton.setVisibility(View.VISIBLE);
                break;
            }
            case kCEVOFineAligning:
            {
                if (isManualAlignmentOrEquatorialMount())
                    alignActnOption = skySafari.getString(R.string.scope_useonscreentocenter);
                else
                    alignActnOption = skySafari.getString(R.string.scope_useonscreentocenterbright);
                alignActnTitle = skySafari.getString(R.string.scope_align);
                break;
            }
            case kCEVOCourseAligning:
            {
                if (isManualAlignmentOrEquatorialMount())
                {
                    if (!telescopeConfig.telIsEqAlignB && alignCnt == 0)
                    {
                        alignActnOption = skySafari.getString(R.string.scope_useonscreentomovescope);
                    }
                    else
                    {
                        alignActnOption = skySafari.getString(R.string.scope_useonscreentomoveobjectsky);
                    }
                }
                else
                {
                    alignActnOption = skySafari.getString(R.string.scope_useonscreentomovetobrightstar);
                }
                alignActnTitle = skySafari.getString(R.string.generic_app_enter);
                break;
            }
            case kCEVOGoToNextObject:
            {
                if (telescopeConfig.telIsEqAlignB)
                {
                    if (alignCnt < 2)
                        alignActnOption = skySafari.getString(R.string.scope_tapeasterntoselect);
                    else
                        alignActnOption = skySafari.getString(R.string.scope_tapwesterntosellect);
                }
                else
                {
                    alignActnOption = skySafari.getString(R.string.scope_tapanothertoselect);
                }
                alignActnTitle = skySafari.getString(R.string.generic_app_goto);
                break;
            }
            case kCEVOMoveToInitialEQState:                 //initial EQ position; index switches may exist
            {
                if (telescopeConfig.telHasSwitchesB)
                {
                    alignActnOption = skySafari.getString(R.string.scope_tapoktomount);
                }
                else
                {
                    // The latitude sign picks the north or south wording, so the equator (0.0)
                    // counts as northern.
                    if (SkyChart.getLatitude() >= 0.0)
                    {
                        if (skySafari.getSelectedScopeSettings().isScopeCEWedgeAlignment())
                        {
                            alignActnOption = skySafari.getString(R.string.scope_settoindex_south);
                        }
                        else
                        {
                            alignActnOption = skySafari.getString (R.string.scope_manuallymovenorth);
                        }
                    }
                    else
                    {
                        if (skySafari.getSelectedScopeSettings().isScopeCEWedgeAlignment())
                        {
                            alignActnOption = skySafari.getString(R.string.scope_settoindex_north);
                        }
                        else
                        {
                            alignActnOption = skySafari.getString (R.string.scope_manuallymovesouth);
                        }
                    }
                    // This is a side effect inside text building: each refresh in
                    // MoveToInitialEQState without switches stores the start position again.
                    Telescope.celestronAuxEqInitStartPosition();
                }
                this.resetCancelButton();
                this.ceAlignAlignButton.setEnabled(true);
                alignActnTitle = skySafari.getString(R.string.generic_app_ok);
                break;
            }
            case kCEVOStarSenseAlignInit:
            {
                // The same check order as ceActionTouched's StarSenseAlignInit branch: already
                // initialised, then switches, then equatorial, then alignment type. The message
                // therefore matches what the next OK press will do.
                if (this.positionStarSenseInitialized)          //after first time....just need to align
                {
                    alignActnOption = skySafari.getString(R.string.scope_restartingstarsensealign);
                }
                else if (telescopeConfig.telHasSwitchesB)   //start moving scope to index switches
                {
                    alignActnOption = skySafari.getString(R.string.scope_tapoktomovetostartingpos);
                }
                else if (telescopeConfig.telIsEqAlignB)
                {
                    if (SkyChart.getLatitude() >= 0.0)
                    {
                        if (skySafari.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled())
                        {
                            alignActnOption = skySafari.getString(R.string.scope_settoindex_south);
                        }
                        else
                        {
                            alignActnOption = skySafari.getString (R.string.scope_manuallymovenorth);
                        }
                    }
                    else
                    {
                        if (skySafari.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled())
                        {
                            alignActnOption = skySafari.getString(R.string.scope_settoindex_north);
                        }
                        else
                        {
                            alignActnOption = skySafari.getString (R.string.scope_manuallymovesouth);
                        }
                    }
                    Telescope.celestronAuxEqInitStartPosition();
                }
                else if (getAlignmentType() == 3)
                {
                    alignActnOption = skySafari.getString(R.string.scope_setopticaltobase);
                }
                else
                {
                    alignActnOption = skySafari.getString(R.string.scope_oktostartstarsense);
                }
                this.ceAlignAlignButton.setEnabled(true);
                alignActnTitle = skySafari.getString(R.string.generic_app_ok);
                break;
            }
            // The empty title hides the action button while StarSense aligns on its own.
            case kCEVOStarSenseAlign:
            {
                alignActnOption = skySafari.getString(R.string.scope_startingstarsenseaignment);
                alignActnTitle = "";
                break;
            }
            case kCEVOStarSenseAlignSelect:
            {
                this.ceAlignAlignButton.setEnabled(true);
                alignActnOption = skySafari.getString(R.string.scope_slewtelescopetoalignment);
                alignActnTitle = skySafari.getString(R.string.scope_align);
                break;
            }
            case kCEVONeedPossibleASPA:
            {
                // Only the azimuth and altitude of the polar error are used; the third output is
                // discarded. Both are converted from radians to degrees for the message.
                MutableDouble paeAzm = new MutableDouble();
                MutableDouble paeAlt = new MutableDouble();
                Telescope.Nxp_GetTruePae(paeAzm, paeAlt, new MutableDouble());

                alignActnOption = String.format
                                    (skySafari.getString (R.string.scope_alignSucceededPAAlignMessage),
                                        AstroLib.RAD_TO_DEG(paeAzm.value),
                                        AstroLib.RAD_TO_DEG(paeAlt.value));

                alignActnTitle = skySafari.getString(R.string.scope_aspa);

                this.ceAlignAlignButton.setEnabled(true);
                this.ceAlignAlignButton.setVisibility(View.VISIBLE);

                break;
            }
            case kCEVOStartingASPA:
            {
                alignActnOption = skySafari.getString(R.string.scope_cevoalign_msg);
                alignActnTitle = skySafari.getString(R.string.general_app_goto);
                break;
            }
            case kCEVOSlewingToASPAStar:
            {
                // The title depends on whether the mount is slewing at the moment of this refresh:
                // Stop during the slew, otherwise GoTo or Push To.
                alignActnTitle = Telescope.isTelescopeSlewing() ? skySafari.getString(R.string.generic_app_stop) : goToPushToLabel();
                alignActnOption = "";
                break;
            }
            case kCEVOCenteringASPAStar:
            {
                alignActnOption = skySafari.getString(R.string.scope_aspaCenter);
                alignActnTitle = skySafari.getString(R.string.generic_app_ok);
                // Cancel is hidden while the ASPA star is being centred, so OK is the only way
                // forward.
                this.ceAlignCancelOrDoneButton.setVisibility (View.INVISIBLE);
                break;
            }
            default:
            {
                alignActnOption = "";
                alignActnTitle = "";
                break;
            }
        }

        if (alignActnOption.length() > 0)
            this.ceAlignMessageLabel.setText(alignActnOption);
        this.ceAlignAlignButton.setText(alignActnTitle);
        this.ceAlignAlignButton.setVisibility(alignActnTitle.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Origin state 0 unlocks the chart and controls; any other cached state locks them.
     */
    void updateScopeControllerForOriginState() {
        int originState = Origin.stateEnumFromCache();
        this.updateUIForOriginStatus(originState);
    }

    void updateUIForOriginStatus(int originState) {
        if (originState == 0) {
            this.disableUIForStarSense(false);
        }
        else {
            this.disableUIForStarSense(true);
        }
    }

    /**
     * Periodic refresh. It first polls StarSense progress in the two StarSense alignment states.
     * Next, it finishes wizard slews that have ended, returning early in that case. Finally, it
     * syncs the panels, connect buttons, GoTo and Lock labels and button enablement with the
     * connection state.
     */
    public void updateScopeController () {

        // StarSense polling happens only in these two states, so telescopeConfig is read here only
        // after an AUX connection.
        if (this.cevoAlignState == kCEVOStarSenseAlign || this.cevoAlignState == kCEVOStarSenseAlignSelect)
        {
            int             alignCnt = Telescope.getEncoderAlignmentStarCount();
            int				totalAlignPoints = telescopeConfig.telIsGemB ? 4 : 3;

            Telescope.getStarSenseAlignStatus(  curAlignStepObj,
                    curAisCameraStateObj,
                    curAlignGotoStateObj,
                    curStarSenseAlignStateObj,
                    lastPlateCountObj);

            int     aisCameraState   = curAisCameraStateObj.value;
            int     aisGotoState  = curAlignGotoStateObj.value;
            int     alignPhotoSolveState = curStarSenseAlignStateObj.value;
            int     aisPlateCount = lastPlateCountObj.value;


            // Camera state 9 takes the error path. Error 1 stops the alignment there. Every other
            // error fills its message with "retry" or "move to new position" and tells the mount
            // to continue.
            if (aisCameraState == 9)
            {
                int err = Telescope.getStarSenseLastError();

                String alignLabel = skySafari.getString(R.string.scope_alignedformat);
                alignLabel = String.format(alignLabel, alignCnt, totalAlignPoints);
                this.ceAlignStatusLabel.setText(alignLabel);

                String mess;
                boolean continueAlign = true;
                switch (err) {
                    case 1:
                        mess = skySafari.getString(R.string.scope_starsenseerror1);
                        continueAlign = false;
                        break;
                    case 2:
                        mess = skySafari.getString(R.string.scope_starsenseerror2);
                        break;
                    case 3:
                        mess = skySafari.getString(R.string.scope_starsenseerror3);
                        break;
                    default:
                        mess = skySafari.getString(R.string.scope_starsenseerror4);
                        break;
                }
                if (continueAlign) {
                    // In manual selection, the UI is unlocked again so the user can move to a new
                    // position.
                    if (cevoAlignState == kCEVOStarSenseAlignSelect)
                        disableUIForStarSense(false);
                    mess = String.format(mess,
                            cevoAlignState == kCEVOStarSenseAlign ? skySafari.getString(R.string.scope_retrynewpos)
                                    : skySafari.getString(R.string.scope_movenewpos));
                    Telescope.celestronAuxStarSenseAlignContinue();
                    this.updateAlignStatus();
                }
                this.ceAlignMessageLabel.setText(mess);
            }
            else if (alignPhotoSolveState == 16)
            {
                int err = Telescope.getStarSenseLastError();

                String mess2;
                this.ceAlignStatusLabel.setText(String.format(skySafari.getString(R.string.scope_alignedformat), alignCnt, totalAlignPoints));

                if (err == 4) {
                    mess2 = skySafari.getString(R.string.scope_starsenseautofailed);
                } else {
                    mess2 = skySafari.getString(R.string.scope_starsenseunknownerror);
                    Telescope.celestronAuxStarSenseAlignContinue();
                }
                this.ceAlignMessageLabel.setText(mess2);
            }
            else if (aisCameraState == telAisCameraState && aisGotoState == telAlignGotoState) 	// camera and goto state unchanged
            {
                if (getAlignmentType() == 3 && alignPhotoSolveState == 4)        //align complete
                {
                    saveCelestronAuxAlignmentFile();
                    this.ceNeedNewAlignment = false;
                    if (this.ceConnectWithLastButton != null)
                        this.ceConnectWithLastButton.setEnabled(true);

                    this.disableUIForStarSense(false);

                    String statusMess = skySafari.getString(R.string.scope_alignmentsucceded);
                    // Equatorial mounts that need no calibration go on to the ASPA offer. All
                    // others show the completion text and stop at StarSenseAlignDone.
                    if (telescopeConfig.telIsEqAlignB && !skySafari.getSelectedScopeSettings().isScopeCEStarSenseCalRequired())
                    {
                        this.setUpForPossibleASPA();
                    }
                    else
                    {
                        String mess = skySafari.getString(R.string.scope_starsensealigncomplete);
                        if (this.ceAlignMessageLabel != null)
                            this.ceAlignMessageLabel.setText(mess);
                        this.cevoAlignState = kCEVOStarSenseAlignDone;
                    }

                    if (this.ceAlignStatusLabel != null)
                        this.ceAlignStatusLabel.setText(statusMess);
                    String doneTitle = skySafari.getString(R.string.generic_app_done);
                    if (this.ceAlignCancelOrDoneButton != null)
                        this.ceAlignCancelOrDoneButton.setText(doneTitle);

                    Telescope.celestronAuxStarSenseAlignComplete();
                }
                else if (getAlignmentType() == 3 && alignPhotoSolveState == 5) 	//align failed
                {
                    this.disableUIForStarSense(false);

                    String mess = skySafari.getString(R.string.scope_alignmentfailed);
                    String mess1 = skySafari.getString(R.string.scope_alignmentpointingerrortoolarge);
                    if (this.ceAlignStatusLabel != null)
                        this.ceAlignStatusLabel.setText(mess);
                    if (this.ceAlignMessageLabel != null)
                        this.ceAlignMessageLabel.setText(mess1);

                    // On failure, the alignment is reset and the StarSense session is closed,
                    // leaving the wizard open with the error text.
                    Telescope.celestronAuxAlignInit();
                    Telescope.celestronAuxStarSenseAlignComplete();
                }
                else if (getAlignmentType() == 4 && cevoAlignState == kCEVOStarSenseAlignSelect)
                {
                    if (alignPhotoSolveState == 8)
                    {                   // error
                        String mess = skySafari.getString(R.string.scope_alignmentfailed);
                        String mess1 = skySafari.getString( R.string.scope_alignmentpointingerrortoolarge);
                        if (this.ceAlignStatusLabel != null)
                            this.ceAlignStatusLabel.setText(mess);
                        if (this.ceAlignMessageLabel != null)
                            this.ceAlignMessageLabel.setText(mess1);

                        Telescope.celestronAuxAlignInit();
                        Telescope.celestronAuxStarSenseAlignComplete();
                    }
                    if (alignPhotoSolveState == 7)
                    {

                        this.disableUIForStarSense(false);

                        // An accepted point completes the alignment once the count reaches the
                        // total. For example, with a total of 3, a third point saves the file and
                        // marks the alignment done. A second point only refreshes the wizard so
                        // the action button can take the next point.
                        if (alignCnt >= totalAlignPoints) {
                            saveCelestronAuxAlignmentFile();
                            this.ceNeedNewAlignment = false;
                            if (this.ceConnectWithLastButton != null)
                                this.ceConnectWithLastButton.setEnabled(true);

                            if (this.ceAlignAlignButton != null)
                                this.ceAlignAlignButton.setEnabled(false);

                            this.disableUIForStarSense(false);

                            String mess = skySafari.getString(R.string.scope_alignedformat);
                            if (this.ceAlignStatusLabel != null)
                                this.ceAlignStatusLabel.setText(String.format(mess, alignCnt, totalAlignPoints));
                            // Done is set first. setUpForPossibleASPA may then replace it with
                            // NeedPossibleASPA.
                            this.cevoAlignState = kCEVOStarSenseAlignDone;
                            if (telescopeConfig.telIsEqAlignB && !skySafari.getSelectedScopeSettings().isScopeCEStarSenseCalRequired())
                            {
                                this.setUpForPossibleASPA();
                            }
                            else
                            {
                                mess = skySafari.getString(R.string.scope_starsensealigncomplete);
                                if (this.ceAlignMessageLabel != null)
                                    this.ceAlignMessageLabel.setText(mess);
                            }
                            mess = skySafari.getString(R.string.generic_app_done);
                            if (this.ceAlignCancelOrDoneButton != null)
                                this.ceAlignCancelOrDoneButton.setText(mess);
                            Telescope.celestronAuxStarSenseAlignComplete();

                        } else {
                            this.updateAlignStatus();
                        }
                    }
                }
            }
            else
            {
                // The states changed, so the pair is stored for the next poll and a progress
                // message is chosen from the camera state. States 7 and 8 also tell the mount to
                // continue. The labels change only when there is text, so unlisted states keep the
                // previous message.
                telAisCameraState = aisCameraState;
                telAlignGotoState = aisGotoState;
                int err = Telescope.getStarSenseLastError();
                String alignLabel = skySafari.getString(R.string.scope_alignedformat);
                String msgStr = "";

                switch (aisCameraState)
                {
                    case 1:
                        if (this.cevoAlignState == kCEVOStarSenseAlign)
                        {
                            msgStr = skySafari.getString(R.string.scope_starsensemovingtoalignment);
                        }
                        break;
                    case 2:
                    case 3:
                        msgStr = skySafari.getString(R.string.scope_starsensecapturingimage);
                        break;
                    case 4:
                    case 5:
                        msgStr = skySafari.getString(R.string.scope_starsenseprocessingimage);
                        break;
                    case 6:
                        msgStr = skySafari.getString(R.string.scope_starsensegettingplate);
                        break;
                    case 7:
                        msgStr = String.format(skySafari.getString(R.string.scope_starsenseresolvingplate), aisPlateCount);
                        Telescope.celestronAuxStarSenseAlignContinue();
                        break;
                    case 8:
                        if (err == 0)
                        {
                            msgStr = skySafari.getString(R.string.scope_starsensesolvedplate);
                        }
                        Telescope.celestronAuxStarSenseAlignContinue();
                        break;
                    default:
                        break;
                }

                if (msgStr.length() > 0)
                {
                    this.ceAlignStatusLabel.setText(String.format(alignLabel, alignCnt, totalAlignPoints));
                    this.ceAlignMessageLabel.setText(msgStr);
                }
            }
        }

        // A wizard-started slew has ended, so the next state is chosen from the current one.
        // StarSenseAlignInit starts StarSense as ceActionTouched does for mounts without switches,
        // and MoveToInitialEQState stores the start position and moves to GoToNextObject.
        // SlewingToASPAStar moves to centering, StartingASPA stays as it is, and any other state
        // returns to CourseAligning. The early return leaves the panel sync for the next refresh.
        if (this.slewingToAlignmentStar && !Telescope.isTelescopeSlewing())
        {
            this.slewingToAlignmentStar = false;
            if (this.cevoAlignState == kCEVOStarSenseAlignInit)
            {
                if (telescopeConfig.telIsEqAlignB)
                {
                    Telescope.celestronAuxEqInitStartPosition();
                }
                if (getAlignmentType() == 3)
                {
                    cevoAlignState = kCEVOStarSenseAlign;
                    Telescope.celestronAuxStarSenseAlignInit();
                    this.positionStarSenseInitialized = true;
                    disableUIForStarSense(true);
                }
                else
                {
                    cevoAlignState = kCEVOStarSenseAlignSelect;
                    Telescope.celestronAuxStarSenseAlignManualInit();
                    this.positionStarSenseInitialized = true;
                }

            }

            else if (this.cevoAlignState == kCEVOMoveToInitialEQState)
            {
                Telescope.celestronAuxEqInitStartPosition();
                this.cevoAlignState = kCEVOGoToNextObject;
            }

            else if (this.cevoAlignState == kCEVOSlewingToASPAStar)
            {
                cevoAlignState = kCEVOCenteringASPAStar;
            }
            else if (this.cevoAlignState != kCEVOStartingASPA)
            {
                cevoAlignState = kCEVOCourseAligning;
            }
            this.updateAlignStatus();
            return;
        }
        else if (this.slewingToAlignmentStar && (this.getAlignmentType() == 3 || this.getAlignmentType() == 4))
        {
            if (this.cevoAlignState != kCEVOStarSenseAlignInit && this.cevoAlignState != kCEVOMoveToInitialEQState)
            {
                String mess = skySafari.getString(R.string.scope_startingstarsenseaignment);
                if (this.ceAlignMessageLabel != null)
                    this.ceAlignMessageLabel.setText(mess);
            }
        }


        // Origin builds re-check the cached mount state on every refresh and lock or unlock the UI
        // to match.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            this.updateScopeControllerForOriginState();
        }

        // begin updating chart
        if (Telescope.isTelescopeOpen())                //tel connected
        {
            // The coordinate status label is shown only for StarSense Explorer setups while
            // connected.
            this.installScopeStatus(this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER);

            // The pads and rate panel follow the control container's visibility. They are touched
            // only when they differ from it, so a normal poll changes nothing. Each time they are
            // shown again, the saved motion rate is sent back to the mount.
            int visibility = controlUIContainer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;

            if (Telescope.doesMove() && (this.slewPadHolder.getVisibility() != visibility || (this.slewRatePanel.getVisibility() != visibility))) {

                this.adjustSlewBtnVisibility();
                this.slewPadHolder.setVisibility(visibility);
                // Celestron origin "peeks out" the slew rate container
                if (!SkySafariApp.CELESTRON_ORIGIN || visibility == View.GONE)
                    this.slewRatePanel.setVisibility(visibility);

                if (this.settingsButton != null)
                    this.settingsButton.setVisibility(this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX ? View.VISIBLE : View.GONE);
                this.setScopeMotionRate(this.skySafari.getSelectedScopeSettings().getScopeMotionRate());

                // reposition the buttons to sit atop the UI
                this.skySafari.positionChartButtons();
            }

            // For AUX mounts, ceNeedsAlignment opens the wizard, with the text filled in before
            // the view appears. Otherwise the main controls are shown. Both checks look at current
            // visibility, so repeated polls do nothing.
            if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                if (this.ceNeedsAlignment) {
                    if (this.ceAlignMainView != null && this.ceAlignMainView.getVisibility() != View.VISIBLE) {
                        this.updateAlignStatus();
                        this.setViewVisibility(false, false, true);
                    }
                } else {
                    if (this.controlView.getVisibility() != View.VISIBLE) {
                        this.setViewVisibility(true, false, false);
                    }
                }
            }

            // While connecting, Connect is disabled and shows "Connecting…". For AUX mounts, that
            // text goes on whichever Celestron button matches ceNeedsAlignment, and both buttons
            // are disabled.
            if (SkySafariActivity.scopeControl.connectingScope) {

                if (this.connectButton.isEnabled())
                    this.connectButton.setEnabled(false);

                this.connectButton.setText(R.string.generic_app_connectingdots);
                if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    if (this.ceConnectWithNewButton != null && this.ceConnectWithLastButton != null)
                    {
                        this.ceConnectWithNewButton.setEnabled(false);
                        this.ceConnectWithLastButton.setEnabled(false);

                        if (this.ceNeedsAlignment)
                            this.ceConnectWithNewButton.setText(R.string.generic_app_connectingdots);
                        else
                            this.ceConnectWithLastButton.setText(R.string.generic_app_connectingdots);
                    }
                }
            } else {

                if (!this.connectButton.isEnabled())
                    this.connectButton.setEnabled(true);

                // Once connected, the connected button set replaces Connect. The Celestron connect
                // buttons get their usual titles and are enabled.
                this.updateUI(true);

                if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    if (this.ceConnectWithNewButton != null && this.ceConnectWithLastButton != null)
                    {
                        this.ceConnectWithNewButton.setEnabled(true);
                        this.ceConnectWithLastButton.setEnabled(true);

                        if (this.ceNeedsAlignment)
                            this.ceConnectWithNewButton.setText(R.string.skysafari_connectalign);
                        else
                            this.ceConnectWithLastButton.setText(R.string.skysafari_connect);
                    }
                }
            }

            // The GoTo button reads Stop while the mount slews or while a push-to leader is shown,
            // so the same press cancels either.
            if (Telescope.isTelescopeSlewing() || SkyChart.showSelectedObjectLeader()) {
                this.goToButton.setText(R.string.generic_app_stop);
            }
            else {
                this.goToButton.setText(this.goToPushToLabel());
            }

            this.setLocked(SkyChart.getTelescopeLocked());

            this.enableButtons();
        }
        else
        {
            // Disconnected: the status label is hidden, visible pads and rate panel are removed,
            // the disconnected layout returns and AUX mounts show the connect chooser. The connect
            // buttons then show either "Connecting…" or their normal titles.
            this.installScopeStatus(false);

            if (this.slewPadHolder.getVisibility() == View.VISIBLE) {
                // remove/slew pads
                this.slewPadHolder.setVisibility(View.GONE);
                this.slewRatePanel.setVisibility(View.GONE);
                // reposition the buttons to sit atop the UI
                this.skySafari.positionChartButtons();
            }

            this.updateUI(false);

            if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                if (this.ceConnectView != null && this.ceConnectView.getVisibility() != View.VISIBLE)
                    this.setViewVisibility(false, true, false);
            }

            if (SkySafariActivity.scopeControl.connectingScope) {

                this.connectButton.setText(R.string.generic_app_connectingdots);

                if (this.connectButton.isEnabled())
                    this.connectButton.setEnabled(false);

                if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    if (this.ceConnectWithNewButton != null && this.ceConnectWithLastButton != null)
                    {
                        this.ceConnectWithNewButton.setEnabled(false);
                        this.ceConnectWithLastButton.setEnabled(false);

                        if (this.ceNeedsAlignment)
                            this.ceConnectWithNewButton.setText(R.string.generic_app_connectingdots);
                        else
                            this.ceConnectWithLastButton.setText(R.string.generic_app_connectingdots);
                    }
                }
            } else {

                if (!this.connectButton.isEnabled())
                    this.connectButton.setEnabled(true);

                this.connectButton.setText(R.string.skysafari_connect);

                if (this.skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    if (this.ceConnectWithNewButton != null && this.ceConnectWithLastButton != null)
                    {
                        this.ceConnectWithNewButton.setText(R.string.skysafari_connectalign);
                        this.ceConnectWithLastButton.setText(R.string.skysafari_connect);

                        this.ceConnectWithNewButton.setEnabled(true);
                        this.ceConnectWithLastButton.setEnabled(true);
                    }
                }
            }

            // The GoTo and Lock labels are reset so a later connection starts from the default
            // titles.
            this.goToButton.setText(this.goToPushToLabel());
            this.lockButton.setText(R.string.skysafari_lock);
        }

        this.skySafari.getSelectedScopeSettings().getScopeMotionRate();
    }

    public void updateSelectedObject () {
    }

    /**
     * Swaps between the connected button set, shown over a transparent container drawable, and the
     * single Connect button on a plain transparent background. The connected button container is
     * shown only in connected mode.
     */
    public void updateUI (boolean connected) {

        int         densityConstantFactor = this.skySafari.getResources().getDisplayMetrics().densityDpi / 160;

        if (connected) {
            this.controlView.setBackgroundResource(R.drawable.v7_scope_container_transparent);
            this.connectButton.setVisibility(View.GONE);
            this.connectedButtonContainer.setVisibility(View.VISIBLE);

            this.disconnectButton.setVisibility(View.VISIBLE);
            this.goToButton.setVisibility(View.VISIBLE);
            this.alignButton.setVisibility(View.VISIBLE);
            this.lockButton.setVisibility(View.VISIBLE);
            this.moreButton.setVisibility(View.VISIBLE);

        } else {

            this.controlView.setBackground(this.skySafari.getResources().getDrawable(android.R.color.transparent));

            this.connectButton.setVisibility(View.VISIBLE);

            this.connectedButtonContainer.setVisibility(View.GONE);
            this.disconnectButton.setVisibility(View.GONE);
            this.goToButton.setVisibility(View.GONE);
            this.alignButton.setVisibility(View.GONE);
            this.lockButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
        }
    }
}
