/*
 * Drives the telescope control panel: it wires the panel's buttons, rate tabs and layout listener
 * to itself, turns taps into Telescope and SkyChart calls, and keeps labels, enablement and panel
 * visibility in step with the connection. For the CELESTRON_AUX protocol it runs an alignment
 * state machine held in cevoAlignState. connectionChanged picks the starting state from the
 * alignment type, ceActionTouched and ceCancelTouched advance or leave it on button presses, and
 * updateScopeController advances it from polled camera-alignment status and from the end of slews.
 * updateAlignStatus redraws the align panel for whatever state results. telescopeConfig is created
 * only by connectionChanged, so the paths that read its flags need that call to have run first.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.File;

/**
 * One instance is the listener for clicks, long clicks, layout changes, touches, rate-tab
 * selection, slew pad presses and the more panel's go-to callback. Each handler tells its source
 * apart by comparing the view against the fields below.
 */
public class ScopeController implements ScopeMoreFragment.GoToListener, View.OnClickListener, View.OnLongClickListener, View.OnLayoutChangeListener, View.OnTouchListener,
        Constants, TabLayout.OnTabSelectedListener, ScopeSlewButtonDelegate {

    private final static String TAG = "ScopeController";

    /**
     * Static out-parameters that Telescope.getStarSenseAlignStatus writes into on each poll in
     * updateScopeController. Because they are static, every instance shares them, and they hold
     * the values from the most recent poll.
     */
    public static MutableInt curAlignStepObj = new MutableInt();
    public static MutableInt curAisCameraStateObj = new MutableInt();
    public static MutableInt curAlignGotoStateObj = new MutableInt();
    public static MutableInt curStarSenseAlignStateObj = new MutableInt();
    public static MutableInt lastPlateCountObj = new MutableInt();

    /**
     * Camera and goto states seen on the previous poll. updateScopeController compares fresh
     * values against them: equal values send it to the completion checks, and different values
     * send it to the progress messages. Being static, they outlive any one controller.
     */
    private static int telAisCameraState = 0;
    private static int telAlignGotoState = 0;

    /**
     * Owning activity; every view, the settings, the chart view and the shared scopeControl are
     * reached through it.
     */
    private SkySafariActivity skySafari;

    /**
     * Panels taken from the activity. The main, connect and align panels are shown and hidden only
     * by setViewVisibility, and every call there shows exactly one of the three.
     */
    private View controlView;
    private View controlMainView;
    private View controlCEConnectView;
    private View controlCEAlignView;
    private View slewPadHolder;

    /**
     * slewingToAlignmentStar is set when a slew starts from the align panel or when the mount is
     * sent to its switches. It is cleared by a stop, or by updateScopeController once the slew has
     * ended, which then advances the state. ceNeedsAlignment makes updateScopeController show the
     * align panel instead of the main panel on a connected AUX mount.
     */
    private boolean slewingToAlignmentStar, ceNeedsAlignment, ceNeedNewAlignment;

    /**
     * positionStarSenseInitialized becomes true once the start position is set and camera or
     * manual plate alignment has been initialised. connectTouched clears it when connecting for a
     * new alignment. In state 5, a true value makes the OK press restart alignment instead of
     * setting the position up again.
     */
    private boolean positionStarSenseInitialized;
    /**
     * States as this class uses them: 0 after fine align is left, 1 awaiting star entry, 2 fine
     * align, 3 select another star, 4 equatorial wait for switch init, 5 check switch or start
     * position, 6 automatic camera alignment (type 3), 7 adding manual align stars, 8 camera
     * alignment finished, 9 hibernate slew started, and 10 to 14 the ASPA steps. The steps are:
     * offered, ready, slewing, centering, complete.
     */
    private int cevoAlignState;

    /**
     * Meridian-line flag saved when the align panel opens for an EQ-align mount whose alignment
     * type is not 3. setViewVisibility puts it back when the panel closes, except in SKY_PORTAL
     * builds, which force the line off.
     */
    private boolean oldDrawMeridian;

    /**
     * Width read from the align panel's layout parameters at construction. setViewVisibility
     * narrows the panel to the smaller of this and the room left between the two slew pads.
     */
    private int initialAlignWidth;

    /**
     * Null until connectionChanged builds it; connectionChangedB refills the same object in place.
     */
    private TelescopeConfig telescopeConfig;
    private UserSettings userSettings;

    private TabLayout slewRateTabLayout;
    private View slewRatePanel;
    private Button connectButton;
    private LinearLayout connectedButtonContainer;
    private Button disconnectButton;
    private Button goToButton;
    private Button alignButton;
    private Button lockButton;
    private Button moreButton;
    private Button ceConnectWithLastButton;
    private Button ceConnectAndAlignButton;

    private Button ceAlignActionButton;
    private Button ceAlignCancelOrDoneButton;

    private TextView ceAlignStatusLabel;
    private TextView ceAlignMessageLabel;

    private Button settingsButton;

    private LinearLayout scopeControlMainView;

    /**
     * Only stored and returned here; the visibility decisions in this class read the settings flag
     * isScopeTiltToSlew instead.
     */
    private boolean tiltToSlewOn;


    public TelescopeConfig getTelescopeConfig() {
        return telescopeConfig;
    }

    /**
     * The activity's layout must already be inflated. Every findViewById result below is used
     * without a null check, so a missing id throws during construction.
     */
    public ScopeController(SkySafariActivity skySafari) {
        this.skySafari = skySafari;

        controlView = skySafari.scopeControlView;
        controlMainView = skySafari.scopeControlMainView;
        controlCEConnectView = skySafari.scopeControlCEConnectView;
        controlCEAlignView = skySafari.scopeControlCEAlignView;
        slewPadHolder = skySafari.scopeSlewPadHolder;

        // Remember the alignment panel's original width; setViewVisibility()
        // limits it to the space available on narrow screens.

        ViewGroup.LayoutParams layout = controlCEAlignView.getLayoutParams();

        initialAlignWidth = layout.width;

        slewRateTabLayout = skySafari.findViewById(R.id.scopeControl_rateTab);

        slewRatePanel = skySafari.findViewById(R.id.scopeControl_ratePanel);

        // The rate panel starts hidden. updateScopeController and showSlewButtons reveal it once a
        // telescope that reports doesMove is open.
        slewRatePanel.setVisibility(View.GONE);

        // Telescope Panel
        connectButton = skySafari.findViewById(R.id.scopeControl_connect);
        connectedButtonContainer = skySafari.findViewById(R.id.scopeControl_connectedButtonContainer);
        disconnectButton = skySafari.findViewById(R.id.scopeControl_disconnect);
        goToButton = skySafari.findViewById(R.id.scopeControl_goTo);
        alignButton = skySafari.findViewById(R.id.scopeControl_align);
        lockButton = skySafari.findViewById(R.id.scopeControl_lock);
        moreButton = skySafari.findViewById(R.id.scopeControl_more);

        ceConnectWithLastButton = skySafari.findViewById(R.id.scopeControl_ceConnect);
        ceConnectAndAlignButton = skySafari.findViewById(R.id.scopeControl_ceConnectAndAlign);

        ceAlignActionButton = skySafari.findViewById(R.id.scopeControl_ceAlignEnter);
        ceAlignCancelOrDoneButton = skySafari.findViewById(R.id.scopeControl_ceAlignCancel);

        ceAlignStatusLabel = skySafari.findViewById(R.id.scopeControl_ceAlignStatusLabel);
        ceAlignMessageLabel = skySafari.findViewById(R.id.scopeControl_ceAlignMessageLabel);

        settingsButton = skySafari.findViewById(R.id.scopeControl_settingsBtn);

        scopeControlMainView = skySafari.findViewById(R.id.scopeControl_mainView);

        // Both connect buttons also take long clicks, which open the equipment list instead of
        // connecting.
        connectButton.setOnClickListener(this);
        connectButton.setOnLongClickListener(this);
        disconnectButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        ceConnectWithLastButton.setOnClickListener(this);
        ceConnectWithLastButton.setOnLongClickListener(this);
        ceConnectAndAlignButton.setOnClickListener(this);

        ceAlignActionButton.setOnClickListener(this);
        ceAlignCancelOrDoneButton.setOnClickListener(this);

        slewRateTabLayout.addOnTabSelectedListener(this);

        settingsButton.setOnClickListener(this);

        // Lets onLayoutChange reposition the chart's own buttons whenever the control view's
        // bounds move.
        controlView.addOnLayoutChangeListener(this);

        ceConnectWithLastButton.setEnabled(true);

        // Start-up order: enableButtons sets enablement from Telescope's current state, and
        // updateScopeController then sets labels and panels from that same state. The two calls
        // around it are empty in this class.
        enableButtons();

        updateSelectedObject();

        updateScopeController();

        scopeCoordSystemChanged();
    }

    /**
     * Acts only when DOES_NIGHTVISION_PROGRAMMATICALLY is set. Outside night vision, text is
     * forced white, and the settings icons are tinted only for colour style 0. The invalidations
     * and the slew pad calls run in both modes, so each call forces a redraw.
     */
    public void adjustScopeControlColor() {

        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {

            if (!SkySafariActivity.isNightVision()) {

                Utility.setTextColor(controlView, Utility.whiteText);
                Utility.setTextColor(slewRatePanel, Utility.whiteText);
                connectButton.setTextColor(Utility.whiteText);
                goToButton.setTextColor(Utility.whiteText);
                alignButton.setTextColor(Utility.whiteText);
                lockButton.setTextColor(Utility.whiteText);
                ceConnectWithLastButton.setTextColor(Utility.whiteText);
                ceConnectAndAlignButton.setTextColor(Utility.whiteText);

                // Tint the settings button icons
                if (skySafari.settings.getColorStyle() == 0) {
                    // ARGB constant used as a MULTIPLY filter. Multiplying scales each channel of
                    // the icon by the matching channel of the constant, so white parts of the icon
                    // take on the constant's colour.
                    int nightVisionRed = 0xfff78f1e;
                    Drawable drawables[] = settingsButton.getCompoundDrawables();
                    // getCompoundDrawables returns four slots (left, top, right, bottom), and
                    // empty sides are null, hence the check.
                    for (int i = 0; i < drawables.length; i++) {
                        if (drawables[i] != null) {
                            drawables[i].setColorFilter(nightVisionRed, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }

            controlCEConnectView.invalidate();
            controlMainView.invalidate();
            slewPadHolder.invalidate();

            skySafari.scopeLeftSlewPad.adjustScopeControlColor();
            skySafari.scopeRightSlewPad.adjustScopeControlColor();
        }
    }

    /**
     * Camera alignment is active only for alignment type 3 in state 6, and then all three slew
     * controls are hidden. Otherwise the tilt button and the two pads are shown as alternatives.
     * For example, with tilt on in state 1, the tilt button is VISIBLE and both pads are GONE.
     */
    private void adjustSlewBtnVisibility() {
        boolean tiltToSlew = skySafari.settings.isScopeTiltToSlew();
        boolean isStarSenseA = getAlignmentType() == 3;

        boolean starSenseIsActive = isStarSenseA && cevoAlignState == 6;

        skySafari.scopeTiltToSlewBtn.setVisibility((tiltToSlew && !starSenseIsActive ? View.VISIBLE : View.GONE));
        skySafari.scopeLeftSlewPad.setVisibility((!tiltToSlew && !starSenseIsActive ? View.VISIBLE : View.GONE));
        skySafari.scopeRightSlewPad.setVisibility((!tiltToSlew && !starSenseIsActive ? View.VISIBLE : View.GONE));
    }

    /**
     * Confirmation and the alignment itself are left to the activity's shared scopeControl.
     */
    private void alignTouched() {
        SkySafariActivity.scopeControl.alignScopeWithConfirm();
    }

    /**
     * Handler for the align panel's single action button. What a press means depends on
     * cevoAlignState, but a press during any slew only stops the telescope and leaves the state as
     * it is.
     */
    private void ceActionTouched() {
        @SuppressWarnings("unused")
        Settings settings = skySafari.settings;
        // Read once before the branches; each branch compares this count from before the press.
        int starCount = Telescope.getEncoderAlignmentStarCount();

        if (Telescope.isTelescopeSlewing()) {

            // Stop everything.

            Telescope.stopTelescope();

            // Clearing the flag here means updateScopeController will not treat the stopped slew
            // as an arrival, so the state does not advance.
            slewingToAlignmentStar = false;

            updateAlignStatus();

        } else if (cevoAlignState == 2) {

            // Doing fine align

            boolean microAlign = (telescopeConfig.telIsEqAlignB ? starCount == 3 : starCount == 2);

            // microAlign is true when this press adds the last missing star: a count of 3 for
            // EQ-align (full is 4), and 2 otherwise (full is 3). Manual and equatorial types align
            // at once. Other types get the wait message and a 100 ms delay, but only for that last
            // star.
            if (isManualAlignmentOrEquatorialMount()) {

                doFineAlign();

            } else {

                if (microAlign) {

                    // Show a wait message and let the display redraw
                    // before the alignment starts.

                    ceAlignMessageLabel.setText(R.string.scope_aligningwait);

                    // Both buttons stay disabled through the delay so a second press cannot start
                    // another alignment. doFineAlign enables them again once the count is full.
                    ceAlignActionButton.setEnabled(false);
                    ceAlignCancelOrDoneButton.setEnabled(false);

                    // Posting the work after 100 ms gives the UI a chance to draw the wait message
                    // before doFineAlign runs.
                    Utility.runAfterDelay(new Runnable() {
                        public void run() {

                            doFineAlign();

                        }
                    }, 100);
                } else {

                    doFineAlign();

                }
            }

        } else if (cevoAlignState == 1) {

            // "Enter" button while star aligning

            if (starCount == (telescopeConfig.telIsEqAlignB ? 4 : 3)) {

                // A count that is already full (4 for EQ-align, otherwise 3) means Enter ends
                // alignment. The main panel comes back and the shared scope timer starts polling
                // position.
                setViewVisibility(true, false, false);

                // Start polling the scope position.

                SkySafariActivity.scopeControl.startScopeTimer();

            } else {

                // Move on to fine alignment

                cevoAlignState = 2;

                // Centering uses the center rate. The saved settings and the rate tabs are updated
                // to match so that all three agree.
                Telescope.setMotionRate(Telescope.TEL_CENTER_RATE);
                skySafari.getSelectedScopeSettings().setScopeMotionRate(Telescope.TEL_CENTER_RATE);

                setUIForSlewRate(Telescope.TEL_CENTER_RATE);

                updateAlignStatus();
            }

        } else if (cevoAlignState == 3) {

            if (telescopeConfig.telIsEqAlignB) {

                // Only EQ-align mounts check which side of the sky the selected object is on. Its
                // direction is turned into horizon coordinates, and the azimuth in radians is then
                // compared with π.
                MutableDouble ra = new MutableDouble(), dec = new MutableDouble(), distance = new MutableDouble();
                MutableDouble x = new MutableDouble(), y = new MutableDouble(), z = new MutableDouble();
                MutableDouble azimuth = new MutableDouble(), altitude = new MutableDouble();

                SkyObject object = SkyChart.getSelectedObject();

                object.getDirection(object.cSkyObjectPtr, ra, dec, distance);

                SkyChart.fundamental2Horizon(ra.value, dec.value, distance.value, x, y, z);

                AstroLib.AAXYZToSpherical(x.value, y.value, z.value, azimuth, altitude, null);

                // π splits the sky into the two halves used here. For example, with starCount 0
                // and azimuth 4.0 rad (above π), the east alert shows and nothing slews. With
                // starCount 2 and azimuth 2.0 rad, the west alert shows instead.
                if ((starCount < 2) && (azimuth.value > Math.PI)) {

                    // The first two alignment stars must be in the east.
                    Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignment), skySafari.getString(R.string.scope_selectobjectmessage), null);
                    return;
                } else if ((starCount >= 2) && (azimuth.value < Math.PI)) {

                    // Later alignment stars must be in the west.
                    Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignment), skySafari.getString(R.string.scope_selectanobjectwestern), null);
                    return;
                }
            }

            // A result of 0 means the slew was accepted; only then are the flag, rate and Stop
            // label set. Any other result leaves the state at 3.
            if (SkySafariActivity.scopeControl.slewScope() == 0) {

                slewingToAlignmentStar = true;

                Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);
                skySafari.getSelectedScopeSettings().setScopeMotionRate(Telescope.TEL_SLEW_RATE);

                setUIForSlewRate(Telescope.TEL_SLEW_RATE);

                ceAlignActionButton.setText(R.string.generic_app_stop);
            }

        } else if (cevoAlignState == 7) {

            // StarSense Adding Manual Align Star

            disableUIForStarSense(true);
            // The action stays disabled until a poll in updateScopeController sees the plate
            // result and calls updateAlignStatus, which enables it again in state 7.
            ceAlignActionButton.setEnabled(false);

            Telescope.celestronAuxStarSenseAlignAddManual();

        } else if (cevoAlignState == 5) {

            // Check switch status.

            if (positionStarSenseInitialized) {

                // Restart path: the start position is already set, so alignment is reset and
                // camera alignment restarts. Type 3 goes to state 6 with input locked, and any
                // other type goes to state 7 for manual plates.
                if (getAlignmentType() == 3) {
                    cevoAlignState = 6;
                    disableUIForStarSense(true);
                } else {
                    cevoAlignState = 7;
                }

                Telescope.celestronAuxAlignInit();

                Telescope.celestronAuxStarSenseAlignReStart();

                updateAlignStatus();

            } else if (telescopeConfig.telHasSwitchesB) {

                // Mounts with switches are sent there first. When updateScopeController sees the
                // slew end in state 5, it sets the start position and picks state 6 or 7.
                slewingToAlignmentStar = true;

                Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);

                ceAlignActionButton.setText(R.string.generic_app_stop);

                Telescope.celestronAuxMoveToSwitches();

            } else {
                // Without switches, the mount is expected to be at its start position already (see
                // the state 5 messages in updateAlignStatus), so initialisation happens at once.
                if (telescopeConfig.telIsEqAlignB) {
                    Telescope.celestronAuxEqInitStartPosition();
                }

                if (getAlignmentType() == 3) {
                    cevoAlignState = 6;

                    Telescope.celestronAuxStarSenseAlignInit();

                    disableUIForStarSense(true);
                } else {
                    cevoAlignState = 7;

                    Telescope.celestronAuxStarSenseAlignManualInit();
                }

                positionStarSenseInitialized = true;

                updateAlignStatus();
            }

        } else if (cevoAlignState == 4) {

            // EQ wait for switch init

            if (telescopeConfig.telHasSwitchesB) {
                // Same switch slew as in state 5; when it ends, updateScopeController records the
                // start position and moves to state 3.
                slewingToAlignmentStar = true;
                Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);
                ceAlignActionButton.setText(R.string.generic_app_stop);
                Telescope.celestronAuxMoveToSwitches();
            } else {
                // Without switches, the start position is recorded at once, the scope display is
                // refreshed, and the user is asked to select a star.
                Telescope.celestronAuxEqInitStartPosition();
                SkySafariActivity.scopeControl.updateScope();
                cevoAlignState = 3;
                updateAlignStatus();
            }

        } else if (cevoAlignState == 10) {

            // Start ASPA

            cevoAlignState = 11;

            updateAlignStatus();

        } else if (cevoAlignState == 11) {

            // Rotate to zero polar alignment error and slew there.

            Telescope.Nxp_RotateToZeroPae();

            slewingToAlignmentStar = true;

            cevoAlignState = 12;

            ceAlignActionButton.setText(R.string.generic_app_stop);

            SkySafariActivity.scopeControl.slewScope();

        } else if (cevoAlignState == 12) {

            // Stop pressed during the ASPA slew

            cevoAlignState = 11;

            slewingToAlignmentStar = false;

            ceAlignActionButton.setText(goToPushToLabel());

        } else if (cevoAlignState == 13) {

            // Done centering

            cevoAlignState = 14;

            ceAlignCancelOrDoneButton.setText(R.string.generic_app_done);

            ceAlignCancelOrDoneButton.setEnabled(true);

            ceAlignActionButton.setVisibility(View.INVISIBLE);

            updateAlignStatus();

        } else if (cevoAlignState == 14) {

            // ASPA complete

            setViewVisibility(true, false, false);

            connectTouched();    // Disconnects, since the telescope is open.
        }
    }

    /**
     * Handler for the align panel's second button. It first handles Done after ASPA, then cancels
     * any running AUX operation. Depending on alignment type and star count, it either keeps the
     * connection with the main panel or falls back to the connect panel and disconnects.
     */
    private void ceCancelTouched() {
        if (cevoAlignState == 14) {

            // The button reads "Done" once ASPA is complete.

            ceNeedsAlignment = false;

            setViewVisibility(true, false, false);

            return;
        }

        Settings settings = skySafari.settings;
        EquipmentSettings scope = skySafari.getSelectedScopeSettings();

        boolean ok = true;
        int starCount = Telescope.getEncoderAlignmentStarCount();

        // Sent before any branch, so every Cancel or Done outside state 14 stops the mount's
        // current AUX operation and re-enables input.
        Telescope.celestronAuxCancel();

        disableUIForStarSense(false);

        // For example, with telIsGemB true and 3 stars, minStarCount is 4, so the alignment counts
        // as incomplete.
        int minStarCount = (telescopeConfig.telIsGemB ? 4 : 3);

        // First branch: types 0, 3 and 4, except an EQ-align mount still in state 5. Too few stars
        // there shows the connect panel and disconnects; for example, type 0 with 2 of 3 stars
        // does this.
        if (!(isManualAlignmentOrEquatorialMount() || ((telescopeConfig.telIsEqAlignB) && cevoAlignState == 5))) {

            if (starCount >= minStarCount) {

                ceNeedsAlignment = false;

                setViewVisibility(true, false, false);
            } else {

                ok = false;

                setViewVisibility(false, true, false);

                if (Telescope.isTelescopeOpen()) {

                    connectTouched();
                }
            }
        } else {

            // Manual and equatorial types, and an EQ-align mount in state 5, keep the connection.
            // Enough stars resumes normal use with position polling.
            ceNeedsAlignment = false;

            ceConnectWithLastButton.setEnabled(true);

            if (starCount >= minStarCount) {

                setViewVisibility(true, false, false);

                SkySafariActivity.scopeControl.startScopeTimer();
            } else {

                ok = false;

                // A partly done alignment keeps the connection and shows how many stars are
                // needed. With zero stars, an open telescope is disconnected.
                if (starCount > 0) {

                    String entryCountStr = String.format(skySafari.getString(R.string.scope_completealigningstarsmessage), minStarCount);

                    Utility.showAlert(skySafari, skySafari.getString(R.string.scope_alignmentincomplete), entryCountStr, null);
                } else {

                    if (Telescope.isTelescopeOpen()) {

                        connectTouched();
                    }
                }
            }
        }

        if (ok) {

            // Check StarSense Cal needed

            if (cevoAlignState == 8) {

                // The calibration notice appears only when a finished camera alignment (state 8)
                // ends with ok still true.
                if (scope.isScopeCEStarSenseCalRequired()) {

                    String usersettingsresetmessage = skySafari.getString(R.string.scope_usersettingsresetmessage);

                    Utility.showAlert(skySafari, skySafari.getString(R.string.scope_calibrationrequired), usersettingsresetmessage, null);
                }
            }
        }

        // Leaving fine align resets the state to 0, so doingFineAlignment reports false from then
        // on.
        if (cevoAlignState == 2) {

            cevoAlignState = 0; // Cancel fine align
        }
    }

    /**
     * Opens the AUX setup and control settings in the main content area.
     */
    public void cevoSettingsTouched() {

        CommonFragment fragment = new SettingsSkyPortalScopeSetupAndControlFragment();

        CommonFragment.addFragment(fragment, R.id.mainContentView);

    }

    /**
     * Called after a connection is made. It builds new config and user settings objects, fills
     * them from the mount, and adjusts the saved scope settings to match. It then chooses the
     * first alignment state: types 0 and 1 give state 1, type 2 gives state 4, and types 3 and 4
     * give state 5. Any other type leaves the state as it was.
     */
    public void connectionChanged() {

        if (Telescope.isTelescopeOpen()) {

            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) {

                userSettings = new UserSettings();
                telescopeConfig = new TelescopeConfig();

                Telescope.loadCelestronUserSettings(userSettings);
                Telescope.getTelescopeConfiguration(telescopeConfig);

                skySafari.getSelectedScopeSettings().adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);

                int alignType = getAlignmentType();

                switch (alignType) {
                    case 0:
                    case 1:
                        cevoAlignState = 1;

                        break;
                    case 2:
                        cevoAlignState = 4;

                        break;
                    case 3:
                    case 4:
                        cevoAlignState = 5;

                        // lockTouched toggles the lock. If the chart is unlocked, it pans to the
                        // telescope; if it is already locked, this call unlocks it.
                        lockTouched();

                        break;
                }
            }
        }
    }

    /**
     * Refreshes the existing telescopeConfig in place and keeps the userSettings from the last
     * connectionChanged, so it must follow that call. It sets the same starting states but does
     * not toggle the lock, and it adjusts the scope settings after choosing the state.
     */
    public void connectionChangedB() {

        if (Telescope.isTelescopeOpen()) {
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) {

                Telescope.getTelescopeConfiguration(telescopeConfig);

                int alignType = getAlignmentType();

                switch (alignType) {
                    case 0:
                    case 1:
                        cevoAlignState = 1;
                        break;
                    case 2:
                        cevoAlignState = 4;
                        break;
                    case 3:
                    case 4:
                        cevoAlignState = 5;
                        break;
                }

                skySafari.getSelectedScopeSettings().adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);
            }
        }
    }

    /**
     * Toggles the connection. When open, each controller type gets its own disconnect path, some
     * through a dialog. When closed, it connects, and for AUX mounts it first prepares either a
     * new alignment or the saved one.
     */
    private void connectTouched() {

        if (Telescope.isTelescopeOpen()) {

            // Park offers to stop tracking, read the current RA/Dec, convert it to horizon
            // radians, and save it in degrees as the park position before disconnecting.
            // Disconnect skips parking, and Cancel does nothing.
            if (Telescope.getTelescopeType() == ScopeType.SITECH_CONTROLLER) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                MutableDouble ra = new MutableDouble(), dec = new MutableDouble();
                                MutableDouble azimuth = new MutableDouble(), altitude = new MutableDouble();

                                Telescope.setTracking(false);

                                Telescope.readTelescope(ra, dec);

                                Telescope.fundamental2Horizon(ra.value, dec.value, azimuth, altitude);

                                skySafari.getSelectedScopeSettings().setScopeParked(true);
                                skySafari.getSelectedScopeSettings().setScopeParkAzm(AstroLib.RAD_TO_DEG(azimuth.value));
                                skySafari.getSelectedScopeSettings().setScopeParkAlt(AstroLib.RAD_TO_DEG(altitude.value));

                                SkySafariActivity.scopeControl.disconnectScope();

                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                SkySafariActivity.scopeControl.disconnectScope();

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };

                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafari);
                builder.setTitle(R.string.scope_disconnecttelescope);
                builder.setMessage(R.string.scope_stoptrackingandpark);
                builder.setPositiveButton(R.string.scope_park, listener);
                builder.setNeutralButton(R.string.scope_disconnect, listener);
                builder.setNegativeButton(R.string.generic_app_cancel, listener);
                builder.show();

            } else if (Telescope.getTelescopeType() == ScopeType.ASTROPHYSICS_GTO &&
                    Telescope.testAstroPhysicsGTOCP() == 0) {

                // Both helper calls report yes by returning 0, here and in the condition above.
                boolean haveEncoder = (Telescope.isAstroPhysicsGTOCPEncoder() == 0);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Indices follow the labels array: 0 to 2 are the three park choices
                        // (passed on as 0, 3 and 4), 3 is disconnect without park, and 4 is find
                        // home, present only with an encoder.
                        if (which == 0) {

                            Telescope.parkAstrophysicsGTOCP4(0);
                        } else if (which == 1) {

                            Telescope.parkAstrophysicsGTOCP4(3);
                        } else if (which == 2) {

                            Telescope.parkAstrophysicsGTOCP4(4);
                        } else if (which == 3) {

                            // just disconnect.

                        } else if ((haveEncoder) && (which == 4)) {

                            // home.

                            Telescope.homeAstroPhysicsGTOCP4();
                        }

                        // Indices up to 3 disconnect after any park. Find home keeps the
                        // connection, and the Cancel entry (the last index) does nothing.
                        if (which <= 3) {

                            SkySafariActivity.scopeControl.disconnectScope();
                        }
                    }
                };

                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafari);
                builder.setTitle(R.string.scope_disconnecttelescope);

                // The order here must match the indices tested in the listener above.
                String[] labels = null;

                if (haveEncoder) {

                    labels = new String[]{skySafari.getString(R.string.scope_park0_astro_physics), skySafari.getString(R.string.scope_park3_astro_physics), skySafari.getString(R.string.scope_park4_astro_physics),
                            skySafari.getString(R.string.scope_disconnectwithoutpark), skySafari.getString(R.string.scope_findhome), skySafari.getString(R.string.generic_app_cancel)};
                } else {

                    labels = new String[]{skySafari.getString(R.string.scope_park0_astro_physics), skySafari.getString(R.string.scope_park3_astro_physics), skySafari.getString(R.string.scope_park4_astro_physics),
                            skySafari.getString(R.string.scope_disconnectwithoutpark), skySafari.getString(R.string.generic_app_cancel)};
                }

                builder.setItems(labels, listener);
                builder.show();

            } else if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                // An aligned AUX mount with hibernate enabled asks first. Any other AUX mount
                // disconnects at once.
                if ((Telescope.celestronAuxIsAligned()) && (skySafari.getSelectedScopeSettings().isScopeCEHibernateEnabled())) {

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == DialogInterface.BUTTON_NEGATIVE) {

                                return;
                            }

                            // Hibernate passes true and Disconnect passes false. Both then command
                            // a goto to the axes' current position, set state 9 and lock input;
                            // the connection itself is not closed here.
                            Telescope.hibernatePrepare((which == DialogInterface.BUTTON_POSITIVE));
                            MutableDouble az = new MutableDouble(), alt = new MutableDouble();
                            Telescope.celestronAuxAxisPositionGet(az, alt);
                            Telescope.celestronAuxAxisPositionGoto((float) az.value, (float) alt.value);

                            cevoAlignState = 9;

                            disableUIForStarSense(true);
                        }
                    };

                    SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafari);
                    builder.setTitle(R.string.scope_disconnecttelescope);
                    builder.setMessage(R.string.scope_stoptrackinghibernatecurrentpos);
                    builder.setPositiveButton(R.string.scope_hibernate, listener);
                    builder.setNeutralButton(R.string.scope_disconnect, listener);
                    builder.setNegativeButton(R.string.generic_app_cancel, listener);
                    builder.show();

                } else {

                    // Cleared so a slew left from alignment cannot advance the state once the
                    // mount is gone.
                    slewingToAlignmentStar = false;

                    SkySafariActivity.scopeControl.disconnectScope();
                }

            } else {

                SkySafariActivity.scopeControl.disconnectScope();
            }

            // Runs as soon as the branch above returns, which for the dialog branches is before a
            // choice is made. It switches the main panel to its disconnected look.
            updateUI(false);

        } else {

            Settings settings = skySafari.settings;
            EquipmentSettings scope = skySafari.getSelectedScopeSettings();

            // The chart is set to real time before any connect, so positions sent to the mount use
            // the current time.
            settings.setRealTime(true);

            Log.d(TAG, "connectTouched: " + scope.getName() + ": " + scope.getDeviceCommIPAddress() + " " + scope.getDeviceCommPortNum());

            if (scope.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                // Connect-and-align: clears the start-position flag, wipes the mount's alignment
                // and starts at state 1 before connecting.
                if (ceNeedsAlignment) {
                    positionStarSenseInitialized = false;

                    Telescope.celestronAuxAlignInit();

                    cevoAlignState = 1;

                    SkySafariActivity.scopeControl.connectScope();
                } else {
                    // Connect-with-last reloads the saved alignment file first. If the mount is
                    // hibernating and hibernate is enabled, the user is asked whether to wake it.
                    readCelestronAuxAlignmentFile();

                    if ((Telescope.hibernateCheckWakeUp()) && (skySafari.getSelectedScopeSettings().isScopeCEHibernateEnabled())) {

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancel stops the wake-up but still connects; only the wake-up is
                                // skipped.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {

                                    Telescope.hibernateCancelWakeUp();
                                }

                                SkySafariActivity.scopeControl.connectScope();
                            }
                        };

                        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafari);
                        builder.setTitle(R.string.scope_wakeuptelescope);
                        builder.setMessage(R.string.scope_wakeuptelescopemessage);
                        builder.setPositiveButton(R.string.scope_wakeup, listener);
                        builder.setNegativeButton(R.string.generic_app_cancel, listener);
                        builder.show();

                    } else {

                        SkySafariActivity.scopeControl.connectScope();
                    }
                }

            } else {

                SkySafariActivity.scopeControl.connectScope();
            }
        }

        // The user's observing status is refreshed after either direction, whenever the current
        // user has one.
        UserObservingStatus us = SCParseUser.currentUser().getUserObservingStatus();

        if (us != null) {

            us.observingStatusUpdate();
        }
    }

    /**
     * true locks out touch input that could move the mount or leave the panel: the active slew
     * control, the chart, the toolbar and its buttons, the settings button and the rate tabs.
     * false gives it back. Which slew control is toggled depends on the tilt setting at the time
     * of the call.
     */
    public void disableUIForStarSense(boolean yes) {

        if (skySafari.settings.isScopeTiltToSlew()) {

            skySafari.scopeTiltToSlewBtn.setIgnoreTouch(yes);

        } else {

            skySafari.scopeLeftSlewPad.setIgnoreTouch(yes);
            skySafari.scopeRightSlewPad.setIgnoreTouch(yes);
        }

        skySafari.chartView.setIgnoreTouch(yes);

        skySafari.mainToolbar.setEnabled(!yes);

        ViewGroup buttons = skySafari.mainToolbar.findViewById(R.id.main_toolbar_buttons);

        // The toolbar may lack this container. Only Button children are toggled, and other child
        // views are left as they are.
        if (buttons != null) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View ch = buttons.getChildAt(i);

                if (ch instanceof Button) {

                    ((Button)ch).setEnabled(!yes);
                }
            }
        }

        skySafari.toggleToolbarBtn.setEnabled(!yes);
        settingsButton.setEnabled(!yes);
        slewRateTabLayout.setEnabled(!yes);
    }

    /**
     * Aligns on the selected object and then decides the next state. It also handles success,
     * which saves the alignment and reports the result, and failure, which wipes the alignment and
     * asks the user to start over.
     */
    private void doFineAlign() {

        // Recompute the selected object's position before aligning.

        MutableDouble ra = new MutableDouble(), dec = new MutableDouble(), distance = new MutableDouble();
        MutableDouble azimuth = new MutableDouble(), altitude = new MutableDouble();

        SkyObject object = SkyChart.getSelectedObject();

        // Ephemeris is recomputed first, so the direction read next matches the current time.
        SkyChart.computeObjectEphemeris(object.cSkyObjectPtr);

        object.getDirection(object.cSkyObjectPtr, ra, dec, distance);

        AstroLib.AAXYZToSpherical(ra.value, dec.value, distance.value, azimuth, altitude, null);

        Telescope.getEncoderAlignmentStarCount();

        // A result of 0 means the alignment was accepted; the success branch below relies on that.
        int err = Telescope.alignTelescope(azimuth.value, altitude.value);

        // After centering, the mount goes back to slew rate, and the saved settings and tabs are
        // kept in step.
        Telescope.setMotionRate(Telescope.TEL_SLEW_RATE);
        skySafari.getSelectedScopeSettings().setScopeMotionRate(Telescope.TEL_SLEW_RATE);

        setUIForSlewRate(Telescope.TEL_SLEW_RATE);

        int newStarCount = Telescope.getEncoderAlignmentStarCount();

        // Full count is 4 for EQ-align and 3 otherwise. For example, an EQ-align mount that had 3
        // stars and now reports 4 is aligned.
        int cStarSenseAligned = (telescopeConfig.telIsEqAlignB ? 4 : 3);

        boolean aligned = (newStarCount == cStarSenseAligned);

        if (isManualAlignmentOrEquatorialMount() && !aligned) {

            cevoAlignState = 3; // Select another Star
        } else {

            cevoAlignState = 1; // Enter Star, back to Awaiting Alignment
        }

        // The state chosen here is the one updateAlignStatus draws. Non-manual, non-EQ-align types
        // always return to state 1. Others return to 1 when aligned and otherwise go to 3. For
        // example, manual type 1 with 2 of 3 stars goes to 3 to pick another star.
        if (!isManualAlignmentOrEquatorialMount() && !telescopeConfig.telIsEqAlignB) {

            cevoAlignState = 1; // Enter Star, back to Awaiting Alignment
        } else if (aligned) {

            cevoAlignState = 1; // Enter Star, back to Awaiting Alignment
        } else {

            cevoAlignState = 3; // Select another Star
        }

        updateAlignStatus();

        // Results are reported only once the count is full; otherwise the text from
        // updateAlignStatus stays.
        if (aligned) {

            ceAlignActionButton.setEnabled(true);
            ceAlignCancelOrDoneButton.setEnabled(true);
            ceAlignActionButton.setText(R.string.generic_app_enter);

            if (err == 0) {

                SkySafariActivity.scopeControl.stopScopeTimer();

                // Saved so a later connect-with-last can reload it through
                // readCelestronAuxAlignmentFile.
                saveCelestronAuxAlignmentFile();

                ceAlignStatusLabel.setText(R.string.scope_alignmentsucceded);

                // EQ-align mounts are offered ASPA (state 10) instead of a completion message.
                if (telescopeConfig.telIsEqAlignB) {

                    setUpForPossibleASPA();

                } else if (isManualAlignmentOrEquatorialMount()) {

                    ceAlignMessageLabel.setText(R.string.scope_threestaralignmentcomplete);
                    ceAlignActionButton.setEnabled(false);

                    ceNeedsAlignment = false;
                } else {

                    String fmt = skySafari.getString(R.string.scope_donetousetelescope);
                    // The matched star names are placed between the two message strings.
                    String names = Telescope.getCelestronAuxMatchedStarNames();
                    String message = skySafari.getString(R.string.scope_matched) + names + fmt;

                    ceAlignMessageLabel.setText(message);
                    ceAlignActionButton.setEnabled(false);

                    ceNeedsAlignment = false;
                }

                ceAlignCancelOrDoneButton.setText(R.string.generic_app_done);
            } else {

                ceAlignStatusLabel.setText(R.string.scope_alignmentfailed);

                if (isManualAlignmentOrEquatorialMount()) {

                    ceAlignMessageLabel.setText(R.string.scope_alignstartoverselectobject);
                } else {

                    ceAlignMessageLabel.setText(R.string.scope_startoveronscreenbuttons);
                }

                // On failure, ceNeedsAlignment keeps the align panel up and the mount's alignment
                // is wiped, so the next attempt starts from zero stars.
                ceNeedsAlignment = true;

                Telescope.celestronAuxAlignInit();
            }
        }
    }

    /**
     * True while the align panel is visible.
     */
    public boolean doingCEAlignment() {

        return (controlCEAlignView.getVisibility() == View.VISIBLE);
    }

    public boolean doingFineAlignment() {

        return (cevoAlignState == 2);
    }

    /**
     * The action button stays disabled while any slew direction is active, whatever the caller
     * asks.
     */
    private void enableCEAlignActionButton(boolean enable) {

        ceAlignActionButton.setEnabled((enable && !isMoving()));
    }

    /**
     * Go-to needs an open telescope that reports doesSlew (held in move) or is a push mount. The
     * rate tabs need doesMove (held in slew). Lock and More need only an open telescope.
     */
    public void enableButtons() {

        boolean isOpen = Telescope.isTelescopeOpen();
        boolean slew = Telescope.doesMove();
        boolean move = Telescope.doesSlew();
        boolean align = Telescope.doesAlign();

        goToButton.setEnabled(isOpen && (move || Telescope.isPushMount()));
        alignButton.setEnabled(isOpen && align);
        lockButton.setEnabled(isOpen);
        moreButton.setEnabled(isOpen);

        slewRateTabLayout.setEnabled(isOpen && slew);
    }

    private int getAlignmentType() {

        return skySafari.getSelectedScopeSettings().getScopeCEAlignmentType();
    }

    public boolean getCENeedsAlignment() {

        return ceNeedsAlignment;
    }

    public int getCEVOAlignState() {

        return cevoAlignState;
    }

    public View getSlewRatePanel() {

        return slewRatePanel;
    }

    /**
     * The three push-mount types get the push-to label; every other mount type gets go-to.
     */
    private String goToPushToLabel() {

        String s;
        int type = skySafari.getSelectedScopeSettings().getScopeMountType();

        if ((type == MountType.EQUATORIAL_PUSH_MOUNT) || (type == MountType.ALTAZ_PUSH_MOUNT) || (type == MountType.ALTAZ_PUSH_ON_EQU_PLAT_MOUNT)) {

            s = skySafari.getString(R.string.scope_pushto);
        } else {

            s = skySafari.getString(R.string.scope_goto);
        }

        return s;
    }

    /**
     * Go-to callback from the more panel. A target below the horizon is rejected as -19 without
     * calling slewTelescope. Codes -18 to -22 show an alert and play the error sound. Any non-zero
     * code, known or not, then opens the more panel again.
     */
    public void goToRADec(double ra, double dec) {

        MutableDouble azimuth = new MutableDouble(), altitude = new MutableDouble();

        Telescope.fundamental2Horizon(ra, dec, azimuth, altitude);

        // For example, a target at altitude -0.1 rad gives -19 and the "below horizon" message.
        int code = (altitude.value < 0.0 ? -19 : SkyChart.slewTelescope(ra, dec));

        if (code != 0) {

            String msg = null;

            if (code == -18) {

                msg = skySafari.getString(R.string.scope_notsupcommandusehandcontroller);
            } else if (code == -19) {

                msg = skySafari.getString(R.string.scope_cantslewbelowhorizon);
            } else if (code == -20) {

                msg = skySafari.getString(R.string.scope_cantslewoutofreach);
            } else if ((code == -21) || (code == -22)) {

                msg = skySafari.getString(R.string.scope_cantslewinvalidcoord);
            }

            if (msg != null) {

                Utility.showAlert(skySafari, skySafari.getString(R.string.scope_cantslewalerttitle), msg, null);

                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
            }

            // Show the more panel after a failed slew.

            showMorePanel();
        }
    }

    /**
     * On push mounts the button toggles the guide leader to the selected object. Otherwise it
     * stops a running slew or starts one through scopeControl.
     */
    private void goToTouched() {

        if (Telescope.isPushMount()) {

            // Hiding the leader restores the push-to label. Showing it pans the chart to the
            // telescope first.
            if (SkyChart.showSelectedObjectLeader()) {

                SkyChart.showSelectedObjectLeader(false);

                goToButton.setText(goToPushToLabel());

            } else {

                skySafari.chartView.startPanToTelescope();

                SkyChart.showSelectedObjectLeader(true);
            }
        } else {

            if (Telescope.isTelescopeSlewing()) {

                Telescope.stopTelescope();

                goToButton.setText(goToPushToLabel());

            } else {

                SkySafariActivity.scopeControl.slewScope();
            }
        }
    }

    /**
     * A non-zero motion direction means a slew pad button is held.
     */
    public boolean isMoving() {

        return (Telescope.getMotionDirection() != 0);
    }

    public boolean isTiltToSlewOn() {

        return tiltToSlewOn;
    }

    /**
     * Unlocking clears the chart's lock flag directly. Locking only turns the compass off and
     * starts a pan to the telescope; the flag is not set here, and setLocked later brings the
     * label in line with the chart's flag.
     */
    private void lockTouched() {

        if (SkyChart.getTelescopeLocked()) {

            lockButton.setText(R.string.scope_lock);

            SkyChart.setTelescopeLocked(false);
        } else {

            lockButton.setText(R.string.scope_unlock);

            // Turn the compass off before panning to the telescope.

            skySafari.turnCompassOff();

            skySafari.chartView.startPanToTelescope();
        }

        skySafari.chartView.setNeedsDisplay();
    }

    /**
     * True for alignment types 1 and 2, which align on objects the user picks and centers by hand.
     */
    private boolean isManualAlignmentOrEquatorialMount() {

        boolean dom = (getAlignmentType() == 1) ||
                (getAlignmentType() == 2);

        return dom;
    }

    @Override
    public void handleMoveButton(int direction, boolean active) {
        moveButton(direction, active);
    }

    /**
     * For AUX mounts, a press during a slew to an alignment star only stops the telescope.
     * Otherwise, after 50 ms, a press stops any slew and starts motion, and a release stops that
     * direction. Type 4 keeps the action button disabled while a button is held.
     */
    public void moveButton(final int direction, final boolean down) {

        if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

            if (Telescope.isTelescopeSlewing() && slewingToAlignmentStar) {

                Telescope.stopTelescope();
                slewingToAlignmentStar = false;
                updateAlignStatus();
                return;
            }

            if (getAlignmentType() == 4) {

                // Disabled at once on press, without waiting for the delayed command.
                if (down) enableCEAlignActionButton(false);
            }
        }

        Utility.runAfterDelay(new Runnable() {

            @Override
            public void run() {

                // If the scope is already slewing, stop it before
                // sending the next move command.

                if (down) {

                    int err = 0;

                    // Motion starts only if stopping succeeded or no stop was needed, so a failed
                    // stop leaves the mount still.
                    if (Telescope.isTelescopeSlewing()) {

                        err = Telescope.stopTelescope();
                    }

                    if (err == 0) {

                        err = Telescope.moveTelescope(direction, true);
                    }

                    // -18 means the mount does not support the command; the user gets an alert and
                    // the error sound.
                    if (err == -18) {

                        String s = skySafari.getString(R.string.scope_scopenotsupportingcommand);

                        Utility.showAlert(skySafari, skySafari.getString(R.string.scope_commandfailure), s, null);

                        SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
                    }
                } else {

                    Telescope.moveTelescope(direction, false);
                }

                // Checked again inside the delayed run. A release calls updateAlignStatus, which
                // enables the action again in state 7.
                if (getAlignmentType() == 4) {

                    if (down) {

                        enableCEAlignActionButton(false);

                    } else {

                        updateAlignStatus();
                    }
                }
            }
        }, 50);
    }

    public void onClick(View view) {

        if ((view == connectButton) || (view == disconnectButton)) {

            // Both buttons go to connectTouched, which connects or disconnects depending on
            // whether a telescope is open. Clearing ceNeedsAlignment means neither starts a new
            // alignment.
            ceNeedsAlignment = false;

            connectTouched();

        } else if (view == goToButton) {

            goToTouched();

        } else if (view == alignButton) {

            alignTouched();

        } else if (view == lockButton) {

            lockTouched();

        } else if (view == moreButton) {

            showMorePanel();

        } else if (view == ceConnectWithLastButton) {

            ceNeedsAlignment = false;

            connectTouched();

        } else if (view == ceConnectAndAlignButton) {

            // Set only when not connected. If a telescope is open, the press disconnects and
            // leaves the flag as it was.
            if (!Telescope.isTelescopeOpen()) {

                ceNeedsAlignment = true;
            }

            connectTouched();

        } else if (view == ceAlignActionButton) {

            ceActionTouched();

        } else if (view == ceAlignCancelOrDoneButton) {

            ceCancelTouched();

        } else if (view == settingsButton) {

            cevoSettingsTouched();
        }
    }

    /**
     * Repositions the chart buttons when the control view's bounds change.
     */
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if ((skySafari != null) && (left != oldLeft) || (right != oldRight) || (top != oldTop) || (bottom != oldBottom)) {

            skySafari.positionChartButtons();
        }
    }

    /**
     * Long-pressing either connect button opens the equipment list, anchored to the pressed
     * button. Returning true uses up the long press, so the click does not also connect.
     */
    public boolean onLongClick(View view) {

        if ((view == connectButton) || (view == ceConnectWithLastButton)) {

            CommonFragment fragment = new EquipmentSettingsListFragment();
            fragment.popOutButton = (Button)view;

            CommonFragment.addFragment(fragment, R.id.mainContentView);

            return true;
        }

        return false;
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Tab positions start at 0 and rates at 1. For example, tab 2 means rate 3, which is saved
     * and, when the telescope is open, sent. Rates outside the range from TEL_GUIDE_RATE up to
     * NUM_RATES are ignored completely.
     */
    public void onTabSelected(TabLayout.Tab tab) {

        int newPosition = (tab.getPosition() + 1);

        if ((newPosition >= Telescope.TEL_GUIDE_RATE) && (newPosition < Telescope.NUM_RATES)) {

            skySafari.getSelectedScopeSettings().setScopeMotionRate(newPosition);

            Log.d(TAG, "onTabSelected: setting slewRate to " + newPosition);

            if (Telescope.isTelescopeOpen()) {

                int err = Telescope.setMotionRate(newPosition);
                String msg = null;

                // -18 means the mount does not support the command; the saved rate is kept either
                // way.
                if (err == -18) {

                    msg = skySafari.getString(R.string.scope_notsupportingcomusehandcontr);
                }

                if (msg != null) {

                    Utility.showAlert(skySafari, skySafari.getString(R.string.scope_commanderror), msg, null);
                }
            }
        }
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Done for manual and equatorial types outside state 4, and in state 10; Cancel otherwise. For
     * example, type 2 in state 4 shows Cancel.
     */
    public void resetCancelButton() {

        int strID = ((isManualAlignmentOrEquatorialMount() && (cevoAlignState != 4)) || (cevoAlignState == 10))
                ? R.string.generic_app_done : R.string.generic_app_cancel;

        ceAlignCancelOrDoneButton.setText(strID);
    }

    /**
     * The settings button is shown only for AUX devices. The saved alignment is reloaded only when
     * the align panel is not visible, so a running alignment is left as it is.
     */
    public void onResume() {

        if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

            settingsButton.setVisibility(View.VISIBLE);

            if (controlCEAlignView.getVisibility() != View.VISIBLE) {  // Only if not aligning right now.

                resetCancelButton();

                readCelestronAuxAlignmentFile();
            }

        } else {

            settingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the alignment from a fixed file in the app's external storage directory and returns
     * the Telescope error code.
     */
    private int readCelestronAuxAlignmentFile() {

        File alignPath = Utility.getExternalStorageDirForSkySafari();

        File alignFile = new File(alignPath, "Celestron.dat");

        String filePath = alignFile.getAbsolutePath();

        int err = Telescope.readCelestronAuxAlignment(filePath);
        return err;
    }

    /**
     * Writes the current alignment to the same file that readCelestronAuxAlignmentFile reads. A
     * non-zero result shows a failure alert.
     */
    public void saveCelestronAuxAlignmentFile() {

        File alignPath = Utility.getExternalStorageDirForSkySafari();

        File alignFile = new File(alignPath, "Celestron.dat");

        String filePath = alignFile.getAbsolutePath();

        int err = Telescope.writeCelestronAuxAlignment(filePath);

        if (err != 0) {

            Utility.showAlert(skySafari, skySafari.getString(R.string.scope_failedtosaveaucalignfile), null);
        }
    }

    public void scopeCoordSystemChanged() {

    }

    /**
     * Cleared on a successful camera alignment in updateScopeController.
     */
    public void setCENeedNewAlignment(boolean needNewAlignment) {

        ceNeedNewAlignment = needNewAlignment;
    }

    /**
     * Read by updateScopeController to choose between the align panel and the main panel.
     */
    public void setCENeedsAlignment(boolean needsAlignment) {

        ceNeedsAlignment = needsAlignment;
    }

    /**
     * Sets only the label: Unlock while locked, Lock otherwise.
     */
    public void setLocked(boolean locked) {

        lockButton.setText((locked ? R.string.scope_unlock : R.string.scope_lock));
    }

    public void setTiltToSlewOn(boolean on) {

        tiltToSlewOn = on;
    }

    /**
     * Rate 1 selects tab 0; for example, rate 3 selects tab 2. Rates below 1 or above the tab
     * count are ignored.
     */
    public void setUIForSlewRate(int slewRate) {

        if ((slewRate < 1) || (slewRate > slewRateTabLayout.getTabCount())) return;

        // Tab positions are zero-based, slew rates start at 1.

        slewRateTabLayout.selectTab(slewRateTabLayout.getTabAt(slewRate - 1));
    }

    /**
     * Hides or shows the whole control view together with the slew controls and the rate panel,
     * then repositions the chart buttons. Hiding or showing also ends fine alignment.
     */
    public void setUIHidden(boolean hide) {

        int slewpadViz = (hide) ? View.GONE : View.VISIBLE;

        adjustSlewBtnVisibility();

        controlView.setVisibility(slewpadViz);

        slewPadHolder.setVisibility(slewpadViz);

        Log.d(TAG, "set slewRatePanel visibility to " + slewpadViz);
        slewRatePanel.setVisibility(slewpadViz);

        skySafari.positionChartButtons();

        if (cevoAlignState == 2) {

            cevoAlignState = 0; // Cancel fine align
        }
    }

    /**
     * Moves to state 10, where updateAlignStatus shows the polar alignment error and an ASPA
     * button.
     */
    private void setUpForPossibleASPA() {

        cevoAlignState = 10; // All Star Polar Alignment (ASPA)

        updateAlignStatus();
    }

    /**
     * Shows one of the three panels. On phones in portrait, it also narrows the align panel to fit
     * between both slew pads. When the align panel opens or closes for an EQ-align mount outside
     * type 3, it forces the meridian line on and then restores it.
     */
    private void setViewVisibility(boolean showMainView, boolean showConnectView, boolean showAlignView) {

        if ((showAlignView) && (!SkySafariActivity.isRunningOnTablet(skySafari))) {

            // For smaller screens, make sure we have enough horizontal room to display
            // the align view next to both slew pads.

            int mapWidth = skySafari.chartView.getWidth();
            int mapHeight = skySafari.chartView.getHeight();

            if (mapWidth < mapHeight) {  // Portrait

                int slewPadWidth = skySafari.scopeLeftSlewPad.getLayoutParams().width;

                // For example, with a chart 1080 wide, 1920 tall and pads 300 wide: 1080 - 600 -
                // 10 = 470, so the panel width becomes the smaller of its initial width and 470.
                int availableWidth = (mapWidth - (slewPadWidth * 2) - 10);  // 10 for margins.

                int alignWidth = Math.min(initialAlignWidth, availableWidth);

                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)controlCEAlignView.getLayoutParams();

                layout.width = alignWidth;

                controlCEAlignView.setLayoutParams(layout);
            }
        }

        // Every request for the align panel enables the action button and resets the cancel label,
        // even if the panel is already showing.
        if (showAlignView) {

            ceAlignActionButton.setEnabled(true);

            resetCancelButton();
        }

        // The flag is saved only when the panel goes from hidden to visible, so repeated calls do
        // not overwrite the saved value with the forced true.
        if (showAlignView && (controlCEAlignView.getVisibility() != View.VISIBLE)) {

            if ((telescopeConfig.telIsEqAlignB) && (getAlignmentType() != 3)) {
                oldDrawMeridian = SkyChart.getDrawMeridianLine();

                SkyChart.setDrawMeridianLine(true);
            }

        } else if (!showAlignView && (controlCEAlignView.getVisibility() == View.VISIBLE)) {

            if ((telescopeConfig.telIsEqAlignB) && (getAlignmentType() != 3)) {

                if (SkySafariApp.SKY_PORTAL) {

                    SkyChart.setDrawMeridianLine(false);
                } else {

                    SkyChart.setDrawMeridianLine(oldDrawMeridian);
                }
            }
        }

        controlMainView.setVisibility(showMainView ? View.VISIBLE : View.GONE);
        controlCEConnectView.setVisibility(showConnectView ? View.VISIBLE : View.GONE);
        controlCEAlignView.setVisibility(showAlignView ? View.VISIBLE : View.GONE);

        // Re-enable the alignment buttons along with the connect view

        if (showConnectView) {

            // Showing the connect panel enables both align buttons again, including after a timed
            // fine align left them disabled.
            ceAlignActionButton.setEnabled(true);
            ceAlignCancelOrDoneButton.setEnabled(true);
        }

        // SKY_PORTAL builds recompute whether the screen may rotate after the panels change.
        if (SkySafariApp.SKY_PORTAL) {

            skySafari.setupAllowRotation();
        }
    }

    /**
     * The fragment gets this controller as its listener, so a go-to chosen there arrives in
     * goToRADec.
     */
    private void showMorePanel() {

        CommonFragment fragment = new ScopeMoreFragment();
        ((ScopeMoreFragment)fragment).goToListener = this;

        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    /**
     * Does nothing if the pads are already visible. Otherwise it shows the slew controls and rate
     * panel only for an open telescope that reports doesMove.
     */
    public void showSlewButtons() {

        if (slewPadHolder.getVisibility() == View.VISIBLE) return;

        boolean telOpen = Telescope.isTelescopeOpen();

        if (telOpen && Telescope.doesMove()) {
            adjustSlewBtnVisibility();

            slewPadHolder.setVisibility(View.VISIBLE);
            slewRatePanel.setVisibility(View.VISIBLE);

            settingsButton.setVisibility((skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) ? View.VISIBLE : View.GONE);

            Log.d(TAG, "set slewRatePanel visibility to VISIBLE");

            skySafari.positionChartButtons();
        }
    }

    /**
     * ASPA needs a full alignment first: 4 stars for EQ-align, 3 otherwise. For example, an
     * EQ-align mount with 3 stars gets the alert instead.
     */
    public void startASPA() {

        boolean valid = (Telescope.getEncoderAlignmentStarCount() == (telescopeConfig.telIsEqAlignB ? 4 : 3));

        if (valid) {

            ceNeedsAlignment = true;

            setUpForPossibleASPA();

        } else {

            String title = skySafari.getString(R.string.scope_allStarPolarAlignment);
            String msg = skySafari.getString(R.string.scope_needAlignmentForASPA);

            Utility.showAlert(skySafari, title, msg, null);
        }
    }

    /**
     * Flips scopeControl's slewToChartCenter flag. updateSelectedObject runs only when the flag
     * was true before the flip.
     */
    public void targetTapped() {

        if (SkySafariActivity.scopeControl.slewToChartCenter) {

            updateSelectedObject();
        }

        SkySafariActivity.scopeControl.slewToChartCenter = !SkySafariActivity.scopeControl.slewToChartCenter;
    }

    /**
     * Hiding the holder first gets past showSlewButtons' early return, so the controls are shown
     * again under the new tilt setting.
     */
    public void tiltToSlewChanged() {

        slewPadHolder.setVisibility(View.GONE);

        showSlewButtons();
    }

    /**
     * Redraws the align panel from cevoAlignState, the alignment type and the star count: the
     * status label, then the step message, then the action button. A step with no message leaves
     * the previous message, and a step with no button text hides the button.
     */
    public void updateAlignStatus() {

        String buttonStr = "";
        String messageStr = "";
        String fmt = "";

        // Full count here depends on telIsGemB: 4 if set, otherwise 3.
        int cStarSenseAligned = telescopeConfig.telIsGemB ? 4 : 3;
        int alignedCount = Telescope.getEncoderAlignmentStarCount();
        int alignType = getAlignmentType();

        // Alignment Star Fields

        if ((cevoAlignState == 11) || (cevoAlignState == 12) || (cevoAlignState == 13) || (cevoAlignState == 14)) {

            // Any ASPA step from 11 to 14 replaces the count-based status with the ASPA title.
            fmt = skySafari.getString(R.string.scope_allStarPolarAlignment);

            ceAlignStatusLabel.setText(fmt);

        } else if ((alignType == 1) || (alignType == 2)) {

            fmt = skySafari.getString(R.string.scope_objectsaligned);

            // Manual and equatorial types show only how many objects are aligned.
            ceAlignStatusLabel.setText(String.format(fmt, alignedCount));

        } else if (alignType == 0) {

            fmt = skySafari.getString(R.string.scope_starsaligned);

            // For example, type 0 with 2 stars and telIsGemB false shows the format filled with 2
            // and 3.
            ceAlignStatusLabel.setText(String.format(fmt, alignedCount, cStarSenseAligned));

        } else if ((alignType == 3) || (alignType == 4)) {

            fmt = skySafari.getString(R.string.scope_platesaligned);

            ceAlignStatusLabel.setText(String.format(fmt, alignedCount, cStarSenseAligned));
        }

        // Step Message

        if (cevoAlignState == 14) {

            messageStr = skySafari.getString(R.string.scope_aspaComplete);

            buttonStr = skySafari.getString(R.string.scope_disconnect);

            ceAlignActionButton.setVisibility(View.VISIBLE);

            ceAlignCancelOrDoneButton.setVisibility(View.VISIBLE);

        } else if (cevoAlignState == 2) {

            // Fine align asks the user to center the object: manual types get the general wording,
            // and others get the bright-star wording.
            messageStr = (isManualAlignmentOrEquatorialMount() ? skySafari.getString(R.string.scope_useonscreentocenter) : skySafari.getString(R.string.scope_useonscreentocenterbright));

            buttonStr = skySafari.getString(R.string.scope_align);

        } else if (cevoAlignState == 1) {

            // State 1: for manual types with no stars yet on a non-EQ-align mount, the user moves
            // the scope; for manual types otherwise, they move to an object. Other types get the
            // bright-star prompt.
            messageStr = (isManualAlignmentOrEquatorialMount() ? ((telescopeConfig.telIsEqAlignB == false) && (alignedCount == 0)) ? skySafari.getString(R.string.scope_useonscreentomovescope) :
                    skySafari.getString(R.string.scope_useonscreentomoveobjectsky) : skySafari.getString(R.string.scope_useonscreentomovetobrightstar));

            buttonStr = skySafari.getString(R.string.generic_app_enter);

        } else if (cevoAlignState == 3) {

            // State 3 on an EQ-align mount asks for an eastern object for the first two stars and
            // a western one after that, matching the azimuth check in ceActionTouched.
            messageStr = (telescopeConfig.telIsEqAlignB ? (alignedCount < 2) ? skySafari.getString(R.string.scope_tapeasterntoselect) : skySafari.getString(R.string.scope_tapwesterntosellect) :
                    skySafari.getString(R.string.scope_tapanothertoselect));

            buttonStr = skySafari.getString(R.string.generic_app_goto);

        } else if (cevoAlignState == 4) {

            if (telescopeConfig.telHasSwitchesB) {

                messageStr = skySafari.getString(R.string.scope_tapoktomount);
            } else {

                // Without switches, the latitude sign picks the hemisphere (0 counts as north),
                // and the wedge setting picks between setting to index and moving by hand. That
                // gives four possible messages.
                double lat = SkyChart.getLatitude();
                boolean northernHemisphere = (lat >= 0.0);
                boolean isWedgeSynch = skySafari.getSelectedScopeSettings().isScopeCEWedgeAlignment();

                messageStr = northernHemisphere ? (isWedgeSynch ? skySafari.getString(R.string.scope_settoindex_south) : skySafari.getString(R.string.scope_manuallymovenorth)) :
                        (isWedgeSynch ? skySafari.getString(R.string.scope_settoindex_north) : skySafari.getString(R.string.scope_manuallymovesouth));

                // The start position is recorded again each time this state is redrawn.
                Telescope.celestronAuxEqInitStartPosition();
            }

            resetCancelButton();

            ceAlignActionButton.setEnabled(true);

            buttonStr = skySafari.getString(R.string.generic_app_ok);

        } else if (cevoAlignState == 5) {

            // Check switch status.

            if (positionStarSenseInitialized) {

                // Same checks, in the same order, as the state 5 branch of ceActionTouched, so the
                // prompt matches what OK will do.
                messageStr = skySafari.getString(R.string.scope_restartingstarsensealign);
            } else if (telescopeConfig.telHasSwitchesB) {

                messageStr = skySafari.getString(R.string.scope_tapoktomovetostartingpos);
            } else if (telescopeConfig.telIsEqAlignB) {

                double lat = SkyChart.getLatitude();
                boolean northernHemisphere = (lat >= 0.0),
                        isWedgeSync = skySafari.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled();

                messageStr = (northernHemisphere ? (isWedgeSync ? skySafari.getString(R.string.scope_settoindex_south) : skySafari.getString(R.string.scope_manuallymovenorth)) :
                        (isWedgeSync ? skySafari.getString(R.string.scope_settoindex_north) : skySafari.getString(R.string.scope_manuallymovesouth)));

                Telescope.celestronAuxEqInitStartPosition();
            } else {

                boolean isStarSenseA = (getAlignmentType() == 3);

                if (isStarSenseA) {
                    messageStr = skySafari.getString(R.string.scope_setopticaltobase);
                } else {
                    messageStr = skySafari.getString(R.string.scope_oktostartstarsense);
                }
            }

            ceAlignActionButton.setEnabled(true);
            buttonStr = skySafari.getString(R.string.generic_app_ok);

        } else if (cevoAlignState == 6) {

            // No button text is set, so the last lines hide the action button while camera
            // alignment runs.
            messageStr = skySafari.getString(R.string.scope_startingstarsenseaignment);
        } else if (cevoAlignState == 7) {

            ceAlignActionButton.setEnabled(true);
            messageStr = skySafari.getString(R.string.scope_slewtelescopetoalignment);
            buttonStr = skySafari.getString(R.string.scope_align);
        } else if (cevoAlignState == 10) {

            // The true polar alignment error comes back in radians and is shown in degrees; for
            // example, 0.01745 rad shows as about 1.0.
            fmt = skySafari.getString(R.string.scope_alignSucceededPAAlignMessage);

            MutableDouble azError = new MutableDouble(), altError = new MutableDouble();

            Telescope.Nxp_GetTruePae(azError, altError, new MutableDouble());

            double azErrorDegs = AstroLib.RAD_TO_DEG(azError.value);
            double altErrorDegs = AstroLib.RAD_TO_DEG(altError.value);

            messageStr = String.format(fmt, azErrorDegs, altErrorDegs);

            buttonStr = skySafari.getString(R.string.scope_aspa);

            ceAlignActionButton.setEnabled(true);
            ceAlignActionButton.setVisibility(View.VISIBLE);
        } else if (cevoAlignState == 11) {

            messageStr = skySafari.getString(R.string.scope_cevoalign_msg);
            buttonStr = skySafari.getString(R.string.general_app_goto);
        } else if (cevoAlignState == 12) {

            // Leaves the message as it was and shows Stop only while the slew is running.
            if (Telescope.isTelescopeSlewing()) {

                buttonStr = skySafari.getString(R.string.generic_app_stop);
            } else {

                buttonStr = goToPushToLabel();
            }
        } else if (cevoAlignState == 13) {

            messageStr = skySafari.getString(R.string.scope_aspaCenter);

            buttonStr = skySafari.getString(R.string.generic_app_ok);

            // Cancel is hidden until the user confirms centering; state 14 shows it again.
            ceAlignCancelOrDoneButton.setVisibility(View.INVISIBLE);
        }

        if (messageStr.length() > 0) {

            ceAlignMessageLabel.setText(messageStr);
        }

        ceAlignActionButton.setText(buttonStr);
        // An empty label means GONE, not INVISIBLE, so the panel closes up the space.
        ceAlignActionButton.setVisibility((buttonStr.length() > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Meant to be called repeatedly. In states 6 and 7 it polls camera alignment and updates the
     * text or finishes alignment. It then handles a slew to an alignment point that has just
     * ended, returning early when it does. Otherwise it brings the slew controls, panels, connect
     * labels and go-to and lock labels in line with the connection.
     */
    public void updateScopeController() {

        if ((cevoAlignState == 6) || (cevoAlignState == 7)) {

            String msg = "";

            // Full count as in updateAlignStatus: 4 with telIsGemB, otherwise 3.
            int needed = telescopeConfig.telIsGemB ? 4 : 3;
            int aligned = Telescope.getEncoderAlignmentStarCount();

            Telescope.getStarSenseAlignStatus(curAlignStepObj, curAisCameraStateObj, curAlignGotoStateObj, curStarSenseAlignStateObj, lastPlateCountObj);

            int curAlignStep = curAlignStepObj.value;
            int curAisCameraState = curAisCameraStateObj.value;
            int curAlignGotoState = curAlignGotoStateObj.value;
            int curStarSenseAlignState = curStarSenseAlignStateObj.value;
            int lastPlateCount = lastPlateCountObj.value;

            // Camera state 9 signals an error. Error 1 only shows its message. Errors 2, 3 and any
            // other value also re-enable input for manual plates and tell the mount to continue.
            if (curAisCameraState == 9) {

                int lastError = Telescope.getStarSenseLastError();

                msg = String.format(skySafari.getString(R.string.scope_alignedformat), aligned, needed);

                ceAlignStatusLabel.setText(msg);

                msg = null;
                boolean errored = false;

                switch (lastError) {
                    case 1:
                        msg = skySafari.getString(R.string.scope_starsenseerror1);
                        break;
                    case 2:
                        msg = skySafari.getString(R.string.scope_starsenseerror2);
                        errored = true;
                        break;
                    case 3:
                        msg = skySafari.getString(R.string.scope_starsenseerror3);
                        errored = true;
                        break;
                    default:
                        msg = skySafari.getString(R.string.scope_starsenseerror4);
                        errored = true;
                        break;
                }

                // updateAlignStatus runs before the final setText below, so this error text
                // replaces the step message. In state 6, input stays locked while the mount
                // retries.
                if (errored) {

                    if (cevoAlignState == 7) {

                        disableUIForStarSense(false);
                    }

                    msg = String.format(msg, (cevoAlignState == 6) ? skySafari.getString(R.string.scope_retrynewpos) : skySafari.getString(R.string.scope_movenewpos));

                    Telescope.celestronAuxStarSenseAlignContinue();

                    updateAlignStatus();
                }

                ceAlignMessageLabel.setText(msg);
            } else if (curStarSenseAlignState == 16) {

                // Alignment state 16 reports a failure. Error 4 shows the automatic-failure text
                // and stops there; any other error shows the unknown-error text and tells the
                // mount to continue.
                int lastError = Telescope.getStarSenseLastError();

                msg = String.format(skySafari.getString(R.string.scope_alignedformat), aligned, needed);

                String text = "";

                if (lastError == 4) {

                    text = skySafari.getString(R.string.scope_starsenseautofailed);
                } else {

                    text = skySafari.getString(R.string.scope_starsenseunknownerror);

                    Telescope.celestronAuxStarSenseAlignContinue();
                }

                ceAlignMessageLabel.setText(text);
            } else if ((curAisCameraState == telAisCameraState) && (curAlignGotoState == telAlignGotoState)) {

                // Unchanged camera and goto states since the last poll mean no new progress, so
                // the poll checks for completion instead.
                if ((getAlignmentType() == 3) && (curStarSenseAlignState == 4)) {

                    // Type 3 success at alignment state 4: the alignment is saved and input is
                    // unlocked. It goes to state 8 with a completion message when the mount is not
                    // EQ-align or calibration is required; otherwise ASPA is offered. Done and the
                    // completion call follow in both cases.
                    saveCelestronAuxAlignmentFile();

                    ceNeedNewAlignment = false;

                    ceConnectWithLastButton.setEnabled(true);

                    disableUIForStarSense(false);

                    String text = skySafari.getString(R.string.scope_alignmentsucceded);

                    if ((!telescopeConfig.telIsEqAlignB) || (skySafari.getSelectedScopeSettings().isScopeCEStarSenseCalRequired())) {

                        String msg2 = skySafari.getString(R.string.scope_starsensealigncomplete);

                        ceAlignMessageLabel.setText(msg2);

                        cevoAlignState = 8;
                    } else {

                        setUpForPossibleASPA();
                    }

                    ceAlignStatusLabel.setText(text);

                    text = skySafari.getString(R.string.generic_app_done);

                    ceAlignCancelOrDoneButton.setText(text);

                    Telescope.celestronAuxStarSenseAlignComplete();

                } else if ((getAlignmentType() == 3) && (curStarSenseAlignState == 5)) {

                    disableUIForStarSense(false);

                    String text = skySafari.getString(R.string.scope_alignmentfailed);
                    String msg2 = skySafari.getString(R.string.scope_alignmentpointingerrortoolarge);

                    ceAlignStatusLabel.setText(text);
                    ceAlignMessageLabel.setText(msg2);

                    // Type 3 failure at alignment state 5 wipes the alignment. cevoAlignState
                    // stays 6, so the user can cancel or try again.
                    Telescope.celestronAuxAlignInit();  // Wipe out and try all over again

                    Telescope.celestronAuxStarSenseAlignComplete();

                } else if ((getAlignmentType() == 4) && (cevoAlignState == 7)) {

                    // Manual plates (type 4, state 7): alignment state 8 is a failure that wipes
                    // the alignment, and state 7 means a plate was added.
                    if (curStarSenseAlignState == 8) {

                        String text = skySafari.getString(R.string.scope_alignmentfailed);
                        String msg2 = skySafari.getString(R.string.scope_alignmentpointingerrortoolarge);

                        ceAlignStatusLabel.setText(text);
                        ceAlignMessageLabel.setText(msg2);

                        Telescope.celestronAuxAlignInit();

                        Telescope.celestronAuxStarSenseAlignComplete();
                    }

                    if (curStarSenseAlignState == 7) {

                        disableUIForStarSense(false);

                        // For example, with needed 3 and aligned 2, only updateAlignStatus runs,
                        // prompting for the next star. At 3, the alignment is saved and finished.
                        if (aligned >= needed) {

                            saveCelestronAuxAlignmentFile();

                            ceNeedNewAlignment = false;

                            ceConnectWithLastButton.setEnabled(true);

                            ceAlignActionButton.setEnabled(false);

                            disableUIForStarSense(false);

                            String text = skySafari.getString(R.string.scope_alignedformat);

                            ceAlignStatusLabel.setText(String.format(text, aligned, needed));

                            // State 8 is set before the check below, so setUpForPossibleASPA
                            // replaces it with 10 on EQ-align mounts that need no calibration.
                            cevoAlignState = 8;

                            if ((!telescopeConfig.telIsEqAlignB) || (skySafari.getSelectedScopeSettings().isScopeCEStarSenseCalRequired())) {

                                String msg2 = skySafari.getString(R.string.scope_starsensealigncomplete);

                                ceAlignMessageLabel.setText(msg2);
                            } else {

                                setUpForPossibleASPA();
                            }

                            String txt2 = skySafari.getString(R.string.generic_app_done);

                            ceAlignCancelOrDoneButton.setText(txt2);

                            Telescope.celestronAuxStarSenseAlignComplete();
                        } else {

                            updateAlignStatus();
                        }
                    }
                }

            } else {  // Camera or goto state changed

                msg = null;

                // The new values are stored first, so a next poll with the same values goes to the
                // completion checks above.
                telAisCameraState = curAisCameraState;
                telAlignGotoState = curAlignGotoState;

                int lastError = Telescope.getStarSenseLastError();

                msg = skySafari.getString(R.string.scope_alignedformat);
                String msg2 = "";

                if (curAisCameraState > 0) {

                    // Each camera step has its own progress text. Steps 7 and 8 also tell the
                    // mount to continue, and step 8 shows its text only when there is no error.
                    switch (curAisCameraState) {
                        case 1:
                            if (cevoAlignState == 6) {

                                msg2 = skySafari.getString(R.string.scope_starsensemovingtoalignment);
                            }
                            break;
                        case 2:
                        case 3:
                            msg2 = skySafari.getString(R.string.scope_starsensecapturingimage);
                            break;
                        case 4:
                        case 5:
                            msg2 = skySafari.getString(R.string.scope_starsenseprocessingimage);
                            break;
                        case 6:
                            msg2 = skySafari.getString(R.string.scope_starsensegettingplate);
                            break;
                        case 7:
                            msg2 = String.format(skySafari.getString(R.string.scope_starsenseresolvingplate), lastPlateCount);

                            Telescope.celestronAuxStarSenseAlignContinue();
                            break;
                        case 8:
                            if (lastError == 0) {

                                msg2 = skySafari.getString(R.string.scope_starsensesolvedplate);
                            }

                            Telescope.celestronAuxStarSenseAlignContinue();
                            break;
                    }

                    // The labels change only when a step gave text. For example, camera step 1
                    // during manual plates (state 7) changes nothing.
                    if (msg2.length() > 0) {

                        msg = String.format(msg, aligned, needed);

                        ceAlignStatusLabel.setText(msg);
                        ceAlignMessageLabel.setText(msg2);
                    }
                }
            }
        }

        // A slew the controller started has ended. The flag is cleared and the state advances: 5
        // goes to 6 or 7 after start-position setup, 4 goes to 3, 12 goes to 13, 11 stays, and any
        // other state goes to 1. The early return leaves the rest of the refresh to the next call.
        if (slewingToAlignmentStar && !Telescope.isTelescopeSlewing()) {

            slewingToAlignmentStar = false;

            // For example, type 3 in state 5 records the EQ start position if needed, then goes to
            // state 6, starts camera alignment and locks input.
            if (cevoAlignState == 5) {

                if (telescopeConfig.telIsEqAlignB) {

                    Telescope.celestronAuxEqInitStartPosition();
                }

                if (getAlignmentType() == 3) {

                    cevoAlignState = 6;

                    Telescope.celestronAuxStarSenseAlignInit();

                    positionStarSenseInitialized = true;

                    disableUIForStarSense(true);
                } else {

                    cevoAlignState = 7;

                    Telescope.celestronAuxStarSenseAlignManualInit();

                    positionStarSenseInitialized = true;
                }
            } else if (cevoAlignState == 4) {

                // EQ Wait for switch

                Telescope.celestronAuxEqInitStartPosition();
                cevoAlignState = 3;
            } else if (cevoAlignState == 12) {

                cevoAlignState = 13;
            } else if (cevoAlignState == 11) {

                // Stay in this state.
            } else {

                cevoAlignState = 1;
            }

            updateAlignStatus();

            return;
        }

        // While a slew runs during camera or manual plate alignment outside states 4 and 5, the
        // message says alignment is starting.
        if (slewingToAlignmentStar && ((getAlignmentType() == 3) || (getAlignmentType() == 4))) {

            if ((cevoAlignState != 5) && (cevoAlignState != 4)) {

                String text = skySafari.getString(R.string.scope_startingstarsenseaignment);

                ceAlignMessageLabel.setText(text);
            }
        }

        if (Telescope.isTelescopeOpen()) {

            // The slew controls follow the control view's own visibility. For example, if
            // setUIHidden hid the control view, the pads and rate panel become GONE here too.
            int showSlew = (controlView.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE;

            // Redone only when either visibility differs, so a steady state makes no layout or
            // repositioning calls.
            if (Telescope.doesMove() && ((slewPadHolder.getVisibility() != showSlew) || (slewRatePanel.getVisibility() != showSlew))) {

                adjustSlewBtnVisibility();

                slewPadHolder.setVisibility(showSlew);
                slewRatePanel.setVisibility(showSlew);

                settingsButton.setVisibility((skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) ? View.VISIBLE : View.GONE);

                // The tabs are synced to the saved motion rate each time the controls reappear.
                setUIForSlewRate(skySafari.getSelectedScopeSettings().getScopeMotionRate());

                Log.d(TAG, "set slewRatePanel visibility to " + showSlew);
                skySafari.positionChartButtons();
            }

            // On a connected AUX mount, ceNeedsAlignment chooses the panel. The align panel is
            // redrawn before it is shown, so it never appears with stale text.
            if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                if (ceNeedsAlignment) {

                    if (controlCEAlignView.getVisibility() != View.VISIBLE) {

                        updateAlignStatus();

                        setViewVisibility(false, false, true);
                    }
                } else {

                    if (controlMainView.getVisibility() != View.VISIBLE) {

                        setViewVisibility(true, false, false);
                    }
                }
            }

            // While a connection is still being set up, the connect buttons are disabled and the
            // one matching ceNeedsAlignment shows the connecting text.
            if (SkySafariActivity.scopeControl.connectingScope) {

                if (connectButton.isEnabled()) {

                    connectButton.setEnabled(false);
                }

                connectButton.setText(R.string.generic_app_connectingdots);

                if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    ceConnectAndAlignButton.setEnabled(false);
                    ceConnectWithLastButton.setEnabled(false);

                    // We are trying to align the scope.

                    if (ceNeedsAlignment) {

                        ceConnectAndAlignButton.setText(R.string.generic_app_connectingdots);
                    } else {

                        ceConnectWithLastButton.setText(R.string.generic_app_connectingdots);
                    }
                }
            } else {

                if (!connectButton.isEnabled()) {

                    connectButton.setEnabled(true);
                }

                // Runs on every refresh once connected and not connecting, keeping the connected
                // layout in place.
                updateUI(true);

                if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    ceConnectAndAlignButton.setEnabled(true);
                    ceConnectWithLastButton.setEnabled(true);

                    if (ceNeedsAlignment) {

                        ceConnectAndAlignButton.setText(R.string.skysafari_connectalign);
                    } else {

                        ceConnectWithLastButton.setText(R.string.skysafari_connect);
                    }
                }
            }

            // Go-to reads Stop while slewing or while the push-to leader is shown, which matches
            // what goToTouched will do on the next press.
            if (!Telescope.isTelescopeSlewing() && !SkyChart.showSelectedObjectLeader()) {

                goToButton.setText(goToPushToLabel());
            } else {

                goToButton.setText(R.string.generic_app_stop);
            }

            // The lock label follows the chart's flag, which is what completes the label change
            // after lockTouched starts a pan.
            setLocked(SkyChart.getTelescopeLocked());
        } else {

            // Disconnected: the slew controls are hidden, AUX devices get the connect panel, and
            // the labels are reset, with the connecting text while a connection is under way.
            if (slewPadHolder.getVisibility() == View.VISIBLE) {

                slewPadHolder.setVisibility(View.GONE);
                slewRatePanel.setVisibility(View.GONE);

                skySafari.positionChartButtons();
            }

            if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                if (controlCEConnectView.getVisibility() != View.VISIBLE) {

                    setViewVisibility(false, true, false);
                }
            }

            if (SkySafariActivity.scopeControl.connectingScope) {

                connectButton.setText(R.string.generic_app_connectingdots);

                if (connectButton.isEnabled()) {

                    connectButton.setEnabled(false);
                }

                if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    ceConnectAndAlignButton.setEnabled(false);
                    ceConnectWithLastButton.setEnabled(false);

                    if (ceNeedsAlignment) {

                        ceConnectAndAlignButton.setText(R.string.generic_app_connectingdots);
                    } else {

                        ceConnectWithLastButton.setText(R.string.generic_app_connectingdots);
                    }
                }
            } else {

                if (!connectButton.isEnabled()) {

                    connectButton.setEnabled(true);
                }

                connectButton.setText(R.string.skysafari_connect);

                if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    ceConnectAndAlignButton.setText(R.string.skysafari_connectalign);
                    ceConnectWithLastButton.setText(R.string.skysafari_connect);

                    ceConnectAndAlignButton.setEnabled(true);
                    ceConnectWithLastButton.setEnabled(true);
                }
            }

            goToButton.setText(goToPushToLabel());
            lockButton.setText(R.string.skysafari_lock);
        }

        skySafari.getSelectedScopeSettings().getScopeMotionRate();
    }

    public void updateSelectedObject() {

    }

    /**
     * Connected: the container gets the transparent drawable, the connect button is hidden, and
     * the container with disconnect, go-to, align, lock and more is shown. Disconnected reverses
     * this and clears the container's background to transparent.
     */
    public void updateUI(boolean isOpen) {
        float scale = skySafari.getResources().getDisplayMetrics().densityDpi / 160;

        if (isOpen) {
            // Change the background of the scopeControlMainView
            scopeControlMainView.setBackgroundResource(R.drawable.v7_scope_container_transparent);

            // Show the connected buttons
            connectButton.setVisibility(View.GONE);
            connectedButtonContainer.setVisibility(View.VISIBLE);

            disconnectButton.setVisibility(View.VISIBLE);
            goToButton.setVisibility(View.VISIBLE);
            alignButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);

        } else {
            scopeControlMainView.setBackground(skySafari.getResources().getDrawable(android.R.color.transparent));

            // Show only the connect button
            connectButton.setVisibility(View.VISIBLE);
            connectedButtonContainer.setVisibility(View.GONE);

            disconnectButton.setVisibility(View.GONE);
            goToButton.setVisibility(View.GONE);
            alignButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returning false leaves every touch unconsumed, so the view handles it as usual.
     */
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

}
