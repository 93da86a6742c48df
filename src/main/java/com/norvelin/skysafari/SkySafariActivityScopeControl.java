/*
 * Drives the telescope connection for the activity in SkySafariActivity.currentInstance:
 * connecting, aligning, slewing, polling and disconnecting, all through the static Telescope
 * library. connectScope marks a connection in progress, checks the Bluetooth permission where
 * needed and runs startConnectingScope on a new thread. That worker pushes location, time and
 * device settings into Telescope, retries openTelescope, and then posts finishConnectingScope to
 * the UI thread, which reports failures or finishes mount-specific setup. For Celestron AUX mounts
 * still needing alignment it starts a Handler timer that calls updateScope at the readout rate,
 * mirroring the scope's RA/Dec into SkyChart and following focuser and StarSense state. The static
 * telError and the connectingScope and reconnectScope flags carry state between the worker thread
 * and the UI thread.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvelin.skysafari.scope.BluetoothConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Each method looks up SkySafariActivity.currentInstance when it runs rather than keeping a
 * reference, so the work always touches whichever activity is current at that moment.
 */
class SkySafariActivityScopeControl implements
         Constants {

    /**
     * Log tag for the debug line in startConnectingScope and the error line in
     * finishConnectingScope.
     */
    private static String TAG = "SkySafariActivityScopeControl";

    /**
     * Read by the retry loop in startConnectingScope: when false, a failed openTelescope ends the
     * loop at once, and when true the post-connect setup is skipped; finishConnectingScope and the
     * Astro-Physics cancel path set it back to false.
     */
    private boolean reconnectScope;    // If true, keep trying to reconnect to scope
    /**
     * Built in connectScope from the save-log setting and handed to openTelescope; an empty string
     * is passed when logging is off.
     */
    private String telComLog;          // Path of the telescope communication log file, or empty
    /**
     * Set true by connectScope before the worker starts and cleared by finishConnectingScope, a
     * denied permission or the Astro-Physics cancel; while it is true updateScope skips reading
     * the telescope.
     */
    boolean connectingScope;           // Currently trying to connect to a telescope
    /**
     * Incremented by updateScope on each failed read and zeroed on a good one; when it reaches 3
     * (three failures in a row) the scope is disconnected and the counter reset.
     */
    private int failedUpdates;         // Number of times in a row where an update to the scope has failed

    // Support for TTS scope slewing
    private long lastMoveTick;         // Time of the last repeated move command

    // Support for Celestron focuser update
    private static boolean sFocuserWasCalibrating = false;

    // Scope telescope timer
    Handler scopeUpdateTimer;          // Timer to update scope
    /**
     * Guards against double scheduling: startScopeTimer posts only while this is false, and
     * stopScopeTimer clears it and removes the pending post.
     */
    boolean scopeUpdateTimerRunning;   // Is the scope update timer running
    /**
     * Built once in startScopeTimer and reused for every post, so removeCallbacks in
     * stopScopeTimer can find the same Runnable instance.
     */
    Runnable scopeUpdateTimerTask;     // Update the scope task

    // Return the error condition from trying to connect to a telescope
    private static int telError;

    /**
     * When true, slewScope and slewScopeWithoutWarning aim at the chart centre instead of the
     * selected object and skip the sun warning; no method here changes it.
     */
    boolean slewToChartCenter;

    /**
     * Aligns the mount on the selected object by computing its direction, converting it to two
     * spherical angles and passing them to Telescope.alignTelescope; with no object selected it
     * returns without doing anything.
     */
    public void alignScope () {

        SkyObject obj = SkyChart.getSelectedObject();
        if (obj == null)
            return;

        // The ephemeris is computed before getDirection reads the vector, the same order used by
        // slewScopeWithoutWarning and the StarSense calibrate handler.
        SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
        MutableDouble x = new MutableDouble(); // Cartesian mean equ of date vector to object
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();
        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();
        obj.getDirection(obj.cSkyObjectPtr, x, y, z);
        // Converts the x, y, z vector into az and alt; the third output is not needed and is
        // passed as null.
        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, az, alt, null);

        // This local shadows the static telError, so an alignment result never changes the
        // connection status that finishConnectingScope reads.
        int telError = Telescope.alignTelescope(az.value, alt.value);
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        // Error codes map to alert text by resource name: -18 unsupported, -19 alignment
        // coordinates, -20 alignment target, -21 and -22 invalid coordinates, -24 too close, -25
        // too far, -26 RMS error; any other nonzero code shows the alert with an empty message.
        if (telError != 0) {
            String s = "";
            if (telError == -18)
                s = skySafariActivity.getString(R.string.skysafari_tel_scopenotsupported);
            if (telError == -19)
                s = skySafariActivity.getString(R.string.skysafari_tel_erroraligncoordinates);
            if (telError == -20)
                s = skySafariActivity.getString(R.string.skysafari_tel_erroraligntarget);
            if (telError == -21 || telError == -22)
                s = skySafariActivity.getString(R.string.skysafari_tel_errorscoordinatesinvalid);
            if (telError == -24)
                s = skySafariActivity.getString(R.string.skysafari_tel_erroralignmenttooclose);
            if (telError == -25)
                s = skySafariActivity.getString(R.string.skysafari_tel_erroralignmenttoofar);
            if (telError == -26)
                s = skySafariActivity.getString(R.string.skysafari_tel_erroralignmentrmserror);
            Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_tel_commandfailure), s, null);
            SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
        }

        // Save the Celestron alignment file after each alignment
        if ((Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && (skySafariActivity.scopeViewController != null))
            skySafariActivity.scopeViewController.saveCelestronAuxAlignmentFile();

    }

    /**
     * Asks before aligning. Celestron AUX mounts get a dialog whose buttons start a StarSense add,
     * a plain alignment or a StarSense calibration, with a limit on stored stars. Other mounts get
     * an align-or-cancel dialog, plus a restart option for encoder controllers that already hold a
     * star.
     */
    public void alignScopeWithConfirm () {

        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;

        int protocol = skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType();
        // Encoder controllers are every protocol code from TANGENT_BBOX through
        // TAKAHASHI_SUPER_NAVIGATOR, plus SITECH_CONTROLLER. The same test appears in the reset
        // handler below and in finishConnectingScope, so a new encoder type must fall inside that
        // range or be added in all three places.
        boolean is_encoders =  ((protocol >= ScopeType.TANGENT_BBOX && protocol <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) ||
                                (protocol == ScopeType.SITECH_CONTROLLER));
        // Number of alignment stars already stored. For AUX it limits the dialog to 10 and numbers
        // the next star; for other mounts a nonzero count enables the restart button.
        int align_count = Telescope.getEncoderAlignmentStarCount();

        // Display name of the selected object, inserted into the dialog messages below.
        final String name = SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false);
        String message = "";
        String positiveButton = skySafariActivity.getString(R.string.skysafari_tel_align);
        String negativeButton = skySafariActivity.getString(R.string.generic_app_cancel);
        String neutralButton = null;

        if (skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

            // Shared by all AUX buttons. The which value is -1 for the positive (Align) button and
            // -3 for the neutral (Calibrate) button, following the DialogInterface constants, so
            // Cancel (-2) falls through and does nothing.
            DialogInterface.OnClickListener alignDialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Align Telescope button click
                    if (which == -1) {

                        // StarSense needs a bit more

                        int sense_type = skySafariActivity.getSelectedScopeSettings().getScopeCEAlignmentType();
                        // Alignment types 3 and 4 send the add through
                        // celestronAuxStarSenseAlignAdd behind a spinner. The result arrives
                        // later, when updateScope sees StarSense align state 11 or 12 and hides
                        // the spinner.
                        if ((sense_type == 3) || (sense_type == 4)) {
                            skySafariActivity.progressDialog = new SSProgressDialog(skySafariActivity);
                            skySafariActivity.progressDialog.setTitle(skySafariActivity.getString(R.string.generic_app_pleasewait));
                            skySafariActivity.progressDialog.setMessage(skySafariActivity.getString(R.string.generic_app_aligningsuspensiondots));
                            skySafariActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            skySafariActivity.progressDialog.show();
                            Telescope.celestronAuxStarSenseAlignAdd();
                        } else
                        {
                            // Every other AUX alignment type aligns directly on the selected
                            // object, through the same path the non-AUX dialog uses.
                            alignScope();
                        }
                    }
                    // Neutral button: Calibrate button click
                    else if (which == -3) {

                        // Calibration reads the same object direction as alignScope, narrowed to
                        // float for celestronAuxStarSenseCalibrate. It returns before showing the
                        // spinner when nothing is selected, and updateScope detects completion
                        // through StarSense align state 15.
                        MutableDouble x = new MutableDouble(); // Cartesian mean equ of date vector to object
                        MutableDouble y = new MutableDouble();
                        MutableDouble z = new MutableDouble();
                        MutableDouble az = new MutableDouble();
                        MutableDouble alt = new MutableDouble();
                        SkyObject obj = SkyChart.getSelectedObject();
                        if (obj == null)
                            return;

                        skySafariActivity.progressDialog = new SSProgressDialog(skySafariActivity);
                        skySafariActivity.progressDialog.setTitle(skySafariActivity.getString(R.string.generic_app_pleasewait));
                        skySafariActivity.progressDialog.setMessage(skySafariActivity.getString(R.string.generic_app_calibratingsuspensiondots));
                        skySafariActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        skySafariActivity.progressDialog.show();
                        SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
                        obj.getDirection(obj.cSkyObjectPtr, x, y, z);
                        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, az, alt, null);
                        Telescope.celestronAuxStarSenseCalibrate((float) az.value, (float) alt.value);
                    }
                }  // end onClick
            };

            // End DialogInterface.OnClickListener

            if (align_count < 10)
            {

                // Below 10 stars the message numbers the next star as align_count + 1, so 2 stored
                // stars give star 3.
                int sense_type = skySafariActivity.getSelectedScopeSettings().getScopeCEAlignmentType();
                    // StarSense types get the helper text and a Calibrate button. The format
                    // arguments are stars, name, name here and name, stars, name in the other
                    // branch; each order has to match the placeholders in its concatenated
                    // strings.
                    if ((sense_type == 3) || (sense_type == 4)) {
                    int stars = align_count + 1;
                    message = String.format(skySafariActivity.getString(R.string.skysafari_tel_tapalignhelper) +
                                            skySafariActivity.getString(R.string.skysafari_tel_tapcalibratehelper) +
                                            skySafariActivity.getString(R.string.skysafari_tel_checkscopehelper)+
                                            skySafariActivity.getString(R.string.skysafari_tel_presscancelifnotpositioned),
                            stars, name, name);
                    neutralButton = skySafariActivity.getString(R.string.generic_app_calibrate);
                } else {
                    int stars = align_count + 1;
                    message = String.format(skySafariActivity.getString(R.string.skysafari_tel_tapalignnewalignment) +
                                            skySafariActivity.getString(R.string.skysafari_tel_centeredeyepiecehelper),
                            name, stars, name);
                }
            } else {
                // At 10 or more stars only Cancel remains: positiveButton is nulled so no Align
                // button is added, and neutralButton stays null.
                message = skySafariActivity.getString(R.string.skysafari_tel_maximumalignmentsreached);
                positiveButton = null;
            }

            // Create Align StarSense Dialog
            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
            // One builder serves all three AUX cases; only the message and the optional buttons
            // differ.
            builder.setTitle(R.string.skysafari_tel_aligntelescopequestion);
            builder.setMessage(message);
            builder.setNegativeButton(negativeButton, alignDialogClickListener);
            // Positive and neutral buttons are added only when set, which is how the star limit
            // and the non-StarSense cases hide them.
            if (positiveButton != null) {
                builder.setPositiveButton(positiveButton, alignDialogClickListener);
            }
            if (neutralButton != null) {
                builder.setNeutralButton(neutralButton, alignDialogClickListener);
            }
            // Display the alert dialog
            builder.show();
        }
        else
            {

            // Non-AUX handler: -1 aligns, -3 clears encoder alignment and then aligns, and Cancel
            // does nothing.
            DialogInterface.OnClickListener alignDialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Align Telescope button click
                    if (which == -1) {
                        alignScope();
                    }

                    // Reset alignment and align Telescope button click
                    else if (which == -3) {
                        // The protocol is read again at click time rather than captured, and only
                        // encoder controllers have their stored alignment reset before aligning.
                        int protocol = skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType();
                        boolean is_encoders =  ((protocol >= ScopeType.TANGENT_BBOX && protocol <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) ||
                                                (protocol == ScopeType.SITECH_CONTROLLER));
                        if (is_encoders)
                            Telescope.resetEncoderAlignment();
                        alignScope();
                    } // end which == -3

                }  // end onClick
            };

            // End DialogInterface.OnClickListener

            message = String.format(skySafariActivity.getString(R.string.skysafari_tel_alignareyousure), name);

            // Create Align Telescope Dialog
            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
            builder.setTitle(skySafariActivity.getString(R.string.skysafari_tel_aligntelescopequestion));
            builder.setMessage(message);
            builder.setNegativeButton(negativeButton, alignDialogClickListener);
            builder.setPositiveButton(positiveButton, alignDialogClickListener);
            // The restart button appears only for encoder controllers with at least one stored
            // star, so a first alignment shows just Align and Cancel.
            if (is_encoders && (align_count > 0)) {
                builder.setNeutralButton(R.string.skysafari_tel_restartalignment, alignDialogClickListener);
            }
            
            // Display the alert dialog
            builder.show();
        }
    }

    // Support for connecting to a telescope (in a separate thread)
    public void connectScope() {
        // Starts a connection without blocking the UI thread. The log path and flags are set here,
        // and the actual work runs in startConnectingScope on a new thread, either at once or
        // after the Bluetooth permission is granted.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        // Set before anything else so updateScope stops polling; it is cleared later by
        // finishConnectingScope or by a denied permission.
        connectingScope = true;
        
        // Update scope controls
        if (skySafariActivity.scopeViewController != null)
        	skySafariActivity.scopeViewController.updateScopeController();

        // Name the scope log file after the current date and time
        if (skySafariActivity.settings.isScopeSaveLogFile()) {
            // The log name joins the external storage directory with a timestamp of year, month,
            // day, hour, minute and second, every field after the year padded to two digits;
            // Calendar.MONTH counts from 0, hence the + 1.
            File dir = Utility.getExternalStorageDirForSkySafari();
            Calendar cal = new GregorianCalendar();
            cal.get(Calendar.YEAR);
            String now = String.format("%d-%02d-%02d-%02d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH),
                                       cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            telComLog = String.format("%s/SkySafariScopeLog-%s.txt", dir.getAbsolutePath(), now);
        } else {
            // An empty path makes openTelescope run without a log file.
            telComLog = "";
        }

        // Both the immediate path and the permission callback start this same task on a new
        // Thread, so each connection attempt from here gets its own worker.
        final Runnable connectionTask = new Runnable() {
            @Override
            public void run() {
                startConnectingScope();
            }
        };

        // Android 12 requires permission for Bluetooth connection
        boolean permissionGranted = true;
        // Only Bluetooth connections on Android 12 (API 31, VERSION_CODES.S) and later need the
        // runtime BLUETOOTH_CONNECT permission; older versions and other connection types go
        // straight to the thread.
        if (skySafariActivity.getSelectedScopeSettings().isBlueToothConnectionType())
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(ContextCompat.checkSelfPermission(skySafariActivity, Manifest.permission.BLUETOOTH_CONNECT)
                   == PackageManager.PERMISSION_DENIED) {

                    // permissionGranted false hands the connection to the callback, which is
                    // registered before requestPermissions so the result has somewhere to go.
                    permissionGranted = false;
                    skySafariActivity.setOnRequestPermissionsResultCallback(new ActivityCompat.OnRequestPermissionsResultCallback() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            // Clearing the callback first makes it handle a single result.
                            if (skySafariActivity != null)
                                skySafariActivity.setOnRequestPermissionsResultCallback(null);
                            // Only a grant of the one requested permission starts the connection.
                            // A denial, or an empty result from an interrupted request, resets
                            // connectingScope and restores the controls without starting a worker.
                            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                                new Thread(connectionTask).start();
                            } else {
                                connectingScope = false;
                                if (skySafariActivity.scopeViewController != null) {
                                    skySafariActivity.scopeViewController.enableButtons();
                                    skySafariActivity.scopeViewController.updateScopeController();
                                }
                            }
                        }
                    });
                    // Request code 101 goes with the request, but the callback above does not
                    // check it.
                    ActivityCompat.requestPermissions(skySafariActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 101);
                }
            }

        // Reached directly when no permission was needed or it was already held.
        if (permissionGranted) {
            new Thread(connectionTask).start();
        }
    }// End connect scope

    // Support for disconnecting from a telescope
    public void disconnectScope() {
        // Tears down an open connection and resets the chart and UI state that connecting turned
        // on. Buttons are re-enabled even when nothing was open.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        // All teardown is skipped when no telescope is open, so a second call only re-enables the
        // buttons.
        if (Telescope.isTelescopeOpen()) {

            // Turn off tilt to slew if in operation
            if (skySafariActivity.settings.isScopeTiltToSlew())
                skySafariActivity.scopeTiltToSlewBtn.stopTiltToSlew();

            // Sound interface sound
            SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_disconnect, 1.0f, skySafariActivity.settings);

            // Closing comes before the timer stops. When this runs from inside a timer tick, that
            // tick still reposts once after updateScope returns, and the next tick does nothing
            // because the running flag is then false.
            Telescope.closeTelescope();
            stopScopeTimer();

            if (skySafariActivity.scopeViewController != null) {
            	skySafariActivity.scopeViewController.connectionChanged();
            	skySafariActivity.scopeViewController.updateScopeController();
            }

            // Clears the chart's lock and stored telescope position so nothing follows the
            // disconnected scope, and the next connection starts from RA/Dec 0,0.
            SkyChart.setTelescopeLocked(false);
            SkyChart.setTelescopeRA(0.0);
            SkyChart.setTelescopeDec(0.0);

            // Draw only naked eye objects when scope disconnects in SkyPortal
            if (SkySafariApp.SKY_PORTAL) {
                // Mirrors finishConnectingScope, which sets this back to false after an AUX
                // connection.
                SkyChart.setDrawNakedEyeObjectsOnly(true);
            }

            skySafariActivity.chartView.setNeedsDisplay();

            // Undoes the SKY_BOX state that finishConnectingScope sets up for the StarSense
            // Explorer: leader, button selection, tracking and sensor listeners.
            if (SkySafariApp.SKY_BOX) {

                SkyChart.showSelectedObjectLeader(false);
                skySafariActivity.skyBoxScopeBtn.setSelected(false);

                if (skySafariActivity.skyBox != null) {
                    skySafariActivity.skyBox.setTrackingActive(false);
                }
                skySafariActivity.unregisterSensorListeners();
                if (SkyChart.getTelescopeLocked())
                    SkyChart.setTelescopeLocked(false);
            }
        }

        // Runs whether or not a telescope was open.
        if (skySafariActivity.scopeViewController != null)
        	skySafariActivity.scopeViewController.enableButtons();

    }

    // Finish connecting to the telescope on the UI thread
    // This is also called when connection to scope failed
    private void finishConnectingScope() {

        // Runs on the UI thread after startConnectingScope or the Astro-Physics dialog. A telError
        // of 0 means the connection opened, -10 means the device could not be reached, and any
        // other value is treated as no response.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;

        // Was there a problem connecting
        if (telError == 0) {

            // Confirm that encoder based controllers have encoder steps
            boolean encoderError = false;
            // Encoder controllers must report nonzero steps per revolution for both axes. With
            // querying enabled, startConnectingScope zeroes both before opening, so a mount that
            // reports nothing ends up here with the connection closed.
            int protocol = Telescope.getTelescopeType();
            if ((protocol >= ScopeType.TANGENT_BBOX && protocol <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) ||
                    (protocol == ScopeType.SITECH_CONTROLLER)) {
                if ((Telescope.getAzmEncoderStepsPerRev() == 0) || (Telescope.getAltEncoderStepsPerRev() == 0)) {
                    encoderError = true;
                    String s = SkySafariApp.appName() + (skySafariActivity.getString(R.string.skysafari_encoderstepsrevolutionerror));
                    Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_connectionfailure), s, null);
                    SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
                    Telescope.closeTelescope();
                }
            }

            // Connection completed successfully
            if (!encoderError) {

                SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_connect, 1.0f, skySafariActivity.settings);
                if (skySafariActivity.scopeViewController != null)
                	skySafariActivity.scopeViewController.connectionChanged();

                // Inform Celestron AUX controls about the connection
                if (skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    // Convert settings into codes that support +/- rates
                    int rate = skySafariActivity.getSelectedScopeSettings().getScopeCETrackingRate();
                    // The tracking setting maps as follows: 0 turns tracking off (rate != 0 is
                    // false), and 1, 2 and 3 give raRate 0, 1 and 2, so setting 3 sends 2.
                    int raRate = 0;
                    if (rate == 2)
                        raRate = 1;
                    else if (rate == 3)
                        raRate = 2;
                    // Alignment type setting 0 sends 0; every other setting sends 1.
                    int alignType = 1;
                    if (skySafariActivity.getSelectedScopeSettings().getScopeCEAlignmentType() == 0)
                        alignType = 0;
                    boolean wedge_enabled;
                    // Mounts whose configuration reports telCanDoStarSenseB use the StarSense
                    // wedge setting; others use the plain wedge alignment flag.
                    TelescopeConfig cfg = new TelescopeConfig();
                    Telescope.getTelescopeConfiguration(cfg);
                    if (cfg.telCanDoStarSenseB)
                        wedge_enabled = skySafariActivity.getSelectedScopeSettings().isScopeCEStarSenseWedgeEnabled();
                    else
                        wedge_enabled = skySafariActivity.getSelectedScopeSettings().isScopeCEWedgeAlignment();
                    // Sends tracking, alignment type, cord wrap, slew limits, RA-only tracking and
                    // wedge in one call, storing its result in the static telError.
                    telError = Telescope.celestronOnConnect(rate != 0, raRate, alignType,
                            skySafariActivity.getSelectedScopeSettings().isScopeCECordWrapEnabled(),
                            skySafariActivity.getSelectedScopeSettings().getScopeCESlewLimitMin(),
                            skySafariActivity.getSelectedScopeSettings().getScopeCESlewLimitMax(),
                            skySafariActivity.getSelectedScopeSettings().isScopeCETrackRAOnly(),
                            wedge_enabled);

                    // Called after celestronOnConnect, so the controller sees the settings just
                    // sent.
                    skySafariActivity.scopeViewController.connectionChangedB();
                }

                // Celestron focuser is initialized on connection
                if (skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    if (Telescope.doesFocusMotor()) {

                        // Min and max start at 0 and 60000, the same range updateScope uses while
                        // the focuser calibrates.
                        MutableInt pos_min = new MutableInt(0);
                        MutableInt pos_max = new MutableInt(60000);
                        Telescope.celestronAuxFocuserGetMinMaxPositions(pos_min, pos_max);
                        skySafariActivity.getSelectedScopeSettings().setScopeFocusMotorPositionMin(pos_min.value);
                        skySafariActivity.getSelectedScopeSettings().setScopeFocusMotorPositionMax(pos_max.value);

                        // Focuser has been calibrated by driver
                        if (Telescope.celestronAuxFocuserIsCalibrated()) {
                            // The stored position is the starting value, and only a calibrated
                            // focuser writes its reported position back into settings.
                            MutableInt pos = new MutableInt(skySafariActivity.getSelectedScopeSettings().getScopeFocusMotorPosition());
                            Telescope.celestronAuxFocuserGetPosition(pos);
                            skySafariActivity.getSelectedScopeSettings().setScopeFocusMotorPosition(pos.value);
                        }

                        // The prompt appears only when the focuser is neither calibrated nor
                        // already calibrating, so a calibration in progress is not offered again.
                        boolean shouldAlert = (!Telescope.celestronAuxFocuserIsCalibrated() && !Telescope.celestronAuxFocuserIsCalibrating());
                        if (shouldAlert) {
                            DialogInterface.OnClickListener focuserCalibrateClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == -1) {  // always "OK" button in this case
                                        Telescope.celestronAuxFocuserStartCalibration();
                                    }
                                }
                            };

                            // OK starts calibration, and updateScope then follows its progress
                            // through sFocuserWasCalibrating; Cancel leaves the focuser
                            // uncalibrated.
                            Utility.showAlertOKCancel(skySafariActivity, skySafariActivity.getString(R.string.focuser_not_calibrated_alert_title),
                                                      skySafariActivity.getString(R.string.focuser_not_calibrated_alert_message),
                                                      skySafariActivity.getString(R.string.focuser_not_calibrated_alert_ok_button),
                                                      skySafariActivity.getString(R.string.focuser_not_calibrated_alert_cancel_button),
                                                      focuserCalibrateClickListener);
                        }
                    }

                    // Faster updates like an electronic controller
                    skySafariActivity.getSelectedScopeSettings().setScopeReadoutRate(2);

                    // When StarSense is being used Align until the controller indicates that align is complete
                    if (skySafariActivity.scopeViewController.getCENeedsAlignment()) {
                        // While AUX still needs alignment the chart stays unlocked and the timer
                        // starts, so updateScope can follow StarSense and alignment states.
                        // Otherwise the chart pans to the scope and no timer is started here.
                        skySafariActivity.scopeViewController.updateAlignStatus();
                        SkyChart.setTelescopeLocked(false);
                        startScopeTimer();

                    }
                    else {
                        // Pans only when alignment is not needed, since an unaligned mount's
                        // position is not yet meaningful for the chart.
                        skySafariActivity.chartView.startPanToTelescope();                        
                    }

                    // Make sure to draw ALL objects on the chart
                    SkyChart.setDrawNakedEyeObjectsOnly(false);
                }
                else if (skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER) {

                    // StarSense Explorer connections turn on the SKY_BOX button and tracking;
                    // disconnectScope turns both off again.
                    if (SkySafariApp.SKY_BOX) {
                        skySafariActivity.skyBoxScopeBtn.setSelected(true);
                    }

                    if (skySafariActivity.skyBox != null) {
                        skySafariActivity.skyBox.setTrackingActive(true);
                    }
                    // Sensor listeners are registered here and unregistered in disconnectScope's
                    // SKY_BOX branch.
                    skySafariActivity.registerSensorListeners();
                    SkyChart.setSelectedObjectLocked(false);
                    skySafariActivity.chartView.setNeedsDisplay();

                    if (!SkyChart.getTelescopeLocked()) {
                        SkyChart.setTelescopeLocked(true);
                    }
                    // Switch chart to coordinate system 2
                    if (SkyChart.getCoordinates() != 2) {
                        SkyChart.setCoordinates(2);
                    }

                    // Without a selected telescope model the fields are left as they are and only
                    // an error is logged.
                    if (SkyBoxUnlockFragment.getSkyBoxTelescopeModel() != null) {
                        SkyBox.setSkyBoxTelescopeFields(SkyBoxUnlockFragment.getSkyBoxTelescopeModel());
                    } else {
                        Log.e(TAG, "No telescope model selected");
                    }

                } else {
                    // All other protocols pan the chart to the telescope right away.
                    skySafariActivity.chartView.startPanToTelescope();
                }
            }
        }
        // Telescope device could not be reached
        else if (telError == -10) {

            // Display error dialog
            String s;
            // For an unreachable device, AUX mounts get the per-scope wireless message and other
            // mounts the Bluetooth/wireless one, both prefixed with the app name.
            if (skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                s = SkySafariApp.appName() + skySafariActivity.getString(R.string.skysafari_wirelessconnperscopeerror);
            else
                s = SkySafariApp.appName() + skySafariActivity.getString(R.string.skysafari_wirelessconnectionbluetootherror);
            Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_connectionfailure), s, null);
            SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
        }

        // Scope is not setup, did not respond, or connection dropped
        else {
            // Connection completed unsuccessfully
            if (Telescope.isTelescopeOpen())
                Telescope.closeTelescope();

            // Display error dialog
            String s = SkySafariApp.appName() + skySafariActivity.getString(R.string.skysafari_scopenotrespondingerror);
            // Any other error closes a half-open connection first, then shows the not-responding
            // alert.
            Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_connectionfailure), s, null);
            SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
        }

        // Both flags are cleared on every path, which lets updateScope read again and ends any
        // reconnect mode.
        reconnectScope = false;
        connectingScope = false;

        // Enable scope controls
        if (skySafariActivity.scopeViewController != null) {
        	skySafariActivity.scopeViewController.enableButtons();
        	skySafariActivity.scopeViewController.updateScopeController();
        }
    }

    // Slew the telescope to the selected object or the chart center
    public int slewScope() {

        // Returns slewScopeWithoutWarning's error code when it slews at once. When the sun warning
        // is shown it returns 0, and the result of a confirmed slew is handled only inside
        // slewScopeWithoutWarning.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;

        int ret = 0;

        // Slewing to center is always allowed
        if (slewToChartCenter) {
            ret = slewScopeWithoutWarning();
        }
        // When slewing to the selected object ask about viewing the sun
        else {
            // The sun check looks at the selected object only; a chart-centre slew never asks.
            if (!SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID())) {
                ret = slewScopeWithoutWarning();
            } else {
                // Create slew to Telescope Dialog and set button actions
                DialogInterface.OnClickListener slewDialogClickListener = new DialogInterface.OnClickListener() {
                    // Only the positive "go to sun" button (-1) slews; Cancel does nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        // Slew Scope button click
                        if (which == -1) {
                            slewScopeWithoutWarning();
                        }
                    }
                };
                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
                builder.setTitle(R.string.generic_warning);
                builder.setMessage(R.string.skysafari_viewsundangerous);
                builder.setNegativeButton(skySafariActivity.getString(R.string.generic_app_cancel), slewDialogClickListener);
                builder.setPositiveButton(R.string.skysafari_gotosun, slewDialogClickListener);
                builder.show();
            }
        }
        return ret;
    }  // end slewScope

    // Slew the telescope to the selected object or the chart center without warning
    public int slewScopeWithoutWarning() {

        // Picks a target vector from the chart centre or the selected object, converts it to two
        // angles, refuses targets below the mount's horizon and otherwise slews, showing alerts
        // for known errors. It returns 0 without slewing when no object is selected.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;

        final SkyObject obj;
        MutableDouble x = new MutableDouble(); // Cartesian mean equ of date vector to object
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();

        if (slewToChartCenter) {
            // The chart centre is copied into the same x, y, z holders the object path fills, so
            // both share the conversion below.
            XYZ vc = new XYZ();
            SkyChart.getChartCenter(vc);
            x.value = vc.x;
            y.value = vc.y;
            z.value = vc.z;
        } else {
            obj = SkyChart.getSelectedObject();
            if (obj == null)
                return 0;

            SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
            obj.getDirection(obj.cSkyObjectPtr, x, y, z);
        }

        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();
        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, az, alt, null);
        MutableDouble tel_az = new MutableDouble();
        MutableDouble tel_alt = new MutableDouble();
        // fundamental2Horizon gives the target's altitude in the telescope's frame. Only tel_alt
        // is used, as a horizon check, while slewTelescope still receives the converted az and
        // alt.
        Telescope.fundamental2Horizon(az.value, alt.value, tel_az, tel_alt);

        int telError;
        // A negative altitude gives -19 without sending any command; for example, tel_alt of -0.1
        // shows the below-horizon alert.
        if (tel_alt.value < 0) {
            telError = -19;
        } else {
            telError = Telescope.slewTelescope(az.value, alt.value);
        }

        if (telError == 0) {
            // A successful slew plays the go-to sound only for the demo telescope.
            if (Telescope.getTelescopeType() == ScopeType.DEMO_TELESCOPE)
                SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_go_to, 1.0f, skySafariActivity.settings);
        } else {
            // Codes other than -18 to -22 leave s null and show no alert or sound; they are still
            // returned to the caller.
            String s = null;
            if (telError == -18)
                s = skySafariActivity.getString(R.string.skysafari_scopecommandnotsupportederror);
            if (telError == -19)
                s = skySafariActivity.getString(R.string.skysafari_scopeslewbelowhorizonerror);
            if (telError == -20)
                s = skySafariActivity.getString(R.string.skysafari_scopeslewoutofreachcoord);
            if (telError == -21 || telError == -22)
                s = skySafariActivity.getString(R.string.skysafari_scopeslewcoordinvalid);
            if (s != null) {
                Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_tel_commandfailure), s, null);
                SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
            }
        }

        // 0 means the slew command was accepted.
        return (telError);
    }  // end slewScopeWithoutWarning

    // Connect to the scope in a separate thread to avoid the UI blocking
    public void startConnectingScope() {
    	
        // Runs on the worker thread started by connectScope. It sends location, time, mount and
        // device settings to Telescope, tries to open the connection, runs mount-specific setup
        // and ends by posting finishConnectingScope, except when the Astro-Physics dialog takes
        // over.
        final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;

        // Get settings for this telescope and send them to the TelescopeLib library
        double lon = SkyChart.getLongitude();
        double lat = SkyChart.getLatitude();
        double jd = SkyChart.getJulianDate();
        double zone = SkyChart.getTimeZone();
        boolean dst = SkyChart.isDaylightTime();

        // Get the settings associated with the active telescope

        EquipmentSettings activeScopeSettings = skySafariActivity.getSelectedScopeSettings();
        // The protocol type chooses the address branch below and is also sent to the library.
        int protocolType = activeScopeSettings.getDeviceProtocolType();
        Log.d(TAG, "startConnectingScope: " + activeScopeSettings.getName() + ": " + activeScopeSettings.getDeviceCommIPAddress() + " " + activeScopeSettings.getDeviceCommPortNum() + " " + activeScopeSettings.getDeviceConnectionType());

        // Set TelescopeLib location and other settings
        Telescope.setLonLatZone(lon, lat, dst ? zone + (double) 1 / 24 : zone);
        // setLonLatZone above got the zone plus 1/24 (about 0.0417) when daylight time is on;
        // setTimeAndLocation below instead gets the raw zone together with the dst flag.
        Telescope.setJulianDate(jd);
        Telescope.setTelescopeType(protocolType);
        Telescope.setTelescopeMountType(activeScopeSettings.getScopeMountType());

        // Encoder ticks per revolution
        if (activeScopeSettings.isScopeQueryEncoderTicks()) {
            // With querying on, both steps are zeroed before opening. If they are nonzero after
            // connecting they are saved back to settings, and if either is 0 finishConnectingScope
            // reports an encoder error.
            Telescope.setAzmEncoderStepsPerRev(0);
            Telescope.setAltEncoderStepsPerRev(0);
        } else {
            Telescope.setAzmEncoderStepsPerRev(activeScopeSettings.getScopeRAEncoderTicksPerRev());
            Telescope.setAltEncoderStepsPerRev(activeScopeSettings.getScopeDecEncoderTicksPerRev());
        }

        // Save extended Bluetooth information in preferences (connection type 1)
        if (activeScopeSettings.getDeviceConnectionType() == Telescope.CONNECTION_TYPE_DIRECT) {
            // Bluetooth name and address go to the default preferences, and commit writes them
            // synchronously before the connection attempt below.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(skySafariActivity);
            SharedPreferences.Editor settings_editor = settings.edit();
            settings_editor.putString(BluetoothConnection.BT_ADAPTER_NAME_KEY, activeScopeSettings.getDeviceNameAlpacaINDI());
            settings_editor.putString(BluetoothConnection.BT_ADAPTER_ADDR_KEY, activeScopeSettings.getDeviceUUIDAlpacaINDI());
            settings_editor.commit();
            // Direct connections clear the network address with an empty IP and port -1.
            Telescope.setDeviceIPAddressAndPort("", -1);
        }
        // Celestron AUX over wifi
        else if (activeScopeSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
            // AUX over wifi is configured as an alt-az GoTo mount; this replaces the mount type
            // sent above because it is the later call.
            Telescope.setTelescopeMountType(MountType.ALTAZ_GOTO_MOUNT);
            
            if (activeScopeSettings.isScopeSkyQUseAccessPoint()) {
            	// Access point mode tries auto-detection first and falls back to the stored
            	// address, both on port 2000.
            	String ip = DeviceDiscovery.autoDetectSkyQLink();
            	if (ip != null) {
            		Telescope.setDeviceIPAddressAndPort(ip, 2000);
            	} else {
            		Telescope.setDeviceIPAddressAndPort(activeScopeSettings.getScopeSkyQIPAddress(), 2000);
            	}
            } else {
            	// Without access point mode a fixed address on port 2000 is sent.
            	Telescope.setDeviceIPAddressAndPort("1.2.3.4", 2000);
            }

            // keepAlive is true only for AUX; the 1000/1001 and default branches set it false, and
            // the Origin branch sets neither.
            Telescope.keepAlive(true);
        }
        // Celestron Origin gets no address or port here
        else if (protocolType == ScopeType.CELESTRON_ORIGIN_SCOPE) {
            // Do nothing
        }
        // Protocol types 1000 and 1001 use device name, UUID and auto detect type
        else if (protocolType == 1000 || protocolType == 1001) {
            // These protocols also receive the device name, UUID and auto-detect type.
            Telescope.setDeviceName(activeScopeSettings.getDeviceNameAlpacaINDI());
            Telescope.setDeviceUUID(activeScopeSettings.getDeviceUUIDAlpacaINDI());
            Telescope.setDeviceAutoDetectType(activeScopeSettings.getDeviceAutoDetectType());

            // A ManualURL detect type skips setting the IP and port here.
            if (activeScopeSettings.getDeviceAutoDetectType() != DeviceConnectionDiscovery.ManualURL)
                Telescope.setDeviceIPAddressAndPort(activeScopeSettings.getDeviceCommIPAddress(), activeScopeSettings.getDeviceCommPortNum());
            Telescope.keepAlive(false);
        } else {
            // Automatic detection looks for the named SkyFi device and falls back to the stored
            // IP; the port always comes from settings.
            if (activeScopeSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
                String ip = DeviceDiscovery.autoDetectSkyFi(activeScopeSettings.getScopeSkyFiName());
                if (ip != null) {
                    Telescope.setDeviceIPAddressAndPort(ip, activeScopeSettings.getDeviceCommPortNum());
                } else {
                    Telescope.setDeviceIPAddressAndPort(activeScopeSettings.getDeviceCommIPAddress(), activeScopeSettings.getDeviceCommPortNum());
                }
            } else {
                Telescope.setDeviceIPAddressAndPort(activeScopeSettings.getDeviceCommIPAddress(), activeScopeSettings.getDeviceCommPortNum());
            }
            Telescope.keepAlive(false);
        }

        // Readout rate is used by some telescope types
        Telescope.setTelescopeReadRate(activeScopeSettings.getScopeReadoutRate());

        // Settings hold seconds and the library gets milliseconds: 2.5 s becomes 2500, with any
        // fraction of a millisecond dropped by the int cast.
        Telescope.setDeviceTimeout((int) (activeScopeSettings.getScopeTimeoutSecs() * 1000.0));
        
        // Prepare a looper for this thread
        Looper.prepare();

        // Try repeatedly to connect to the telescope for up to 15 seconds
        long maxTime = System.currentTimeMillis() + 15000L;
        // Each pass makes one attempt. Success ends the loop. A demo telescope clears its address
        // to "" and port 0 and retries straight away. Other types stop after one failure unless
        // reconnectScope is set, and then retry every second. The 15-second limit is checked after
        // each attempt, so a slow attempt can run past it.
        for (;;) {

            // Open the telescope
            telError = Telescope.openTelescope(telComLog);
            if (telError == 0) {
                break;
            } else if (Telescope.getTelescopeType() == ScopeType.DEMO_TELESCOPE) {
                Telescope.setDeviceIPAddressAndPort("", 0);
            } else {
                if (!reconnectScope) {
                    break;
                }

                // Try again
                Utility.sleep(1000);
            }
            
            if (System.currentTimeMillis() >= maxTime) {
                break;
            }
        }  // end for(;;)

        // Only GTO mounts that pass testAstroPhysicsGTOCP (returning 0) are checked further;
        // others keep telError 0 and continue.
        if (telError == 0) {
            // Astro-Physics GTO mounts may need to be initialized or unparked
            if (Telescope.getTelescopeType() == ScopeType.ASTROPHYSICS_GTO) {
                if (Telescope.testAstroPhysicsGTOCP() == 0) {
                    // A -14 from this check takes one of two paths. Mounts with no encoder
                    // (isAstroPhysicsGTOCPEncoder returns 0) are initialized with argument 0 here;
                    // others ask the user. A 0 means already initialized and goes straight to
                    // unpark.
                    telError = Telescope.isAstroPhysicsGTOCP4Initialized();
                    if (telError == -14 && Telescope.isAstroPhysicsGTOCPEncoder() == 0) {
                        telError = Telescope.initAstrophysicsGTOCP4(0);
                    } else if (telError == -14) {
                        // Get user input for unparking 3 or 4 axis mount
                        skySafariActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs later on the UI thread, so the activity is looked up again
                                // and the dialog is skipped if it has gone.
                                if (SkySafariActivity.currentInstance == null) {
                                    return;
                                }
                                final SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
                                DialogInterface.OnClickListener astroPhysicsClickListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (SkySafariActivity.currentInstance == null) {
                                            return;
                                        }
                                        // Item index maps to the init argument: 0 gives 0, 1 gives
                                        // 3, 2 gives 4. Index 3 is Cancel. Only indexes 0 to 2
                                        // pass the "which < 3" test, so Cancel does not end in
                                        // finishConnectingScope.
                                        if (which == 0) {
                                            telError = Telescope.initAstrophysicsGTOCP4(0);
                                        } else if (which == 1) {
                                            telError = Telescope.initAstrophysicsGTOCP4(3);
                                        } else if (which == 2) {
                                            telError = Telescope.initAstrophysicsGTOCP4(4);
                                        } else {
                                            connectingScope = false;
                                            reconnectScope = false;
                                            disconnectScope();
                                        }
                                        if (which < 3) {
                                            finishConnectingScope();
                                        }

                                    }  // end onClick
                                };

                                // End DialogInterface.OnClickListener
                                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
                                // Item order must match the index mapping in the handler: three
                                // unpark choices at 0 to 2, then Cancel at 3.
                                builder.setTitle(R.string.scope_init_astro_physics_title);
                                builder.setItems(new String[]{ skySafariActivity.getString(R.string.scope_unpark0_astro_physics),
                                        skySafariActivity.getString(R.string.scope_unpark3_astro_physics),
                                        skySafariActivity.getString(R.string.scope_unpark4_astro_physics),
                                        skySafariActivity.getString(R.string.generic_app_cancel)},
                                        astroPhysicsClickListener);
                                builder.show();
                            }
                        });
                        // Returning here skips both the post-connect setup and the posted
                        // finishConnectingScope. The dialog handler calls it instead, or
                        // disconnects on Cancel, and until then connectingScope stays true.
                        return;
                    } else if (telError == 0){
                        // Already initialized, so unlock the brakes
                        telError = Telescope.unparkAndTrackAstrophysicsGTOCP4();
                    }
                }
            }
        }

        // Setup runs only after a successful open and not in reconnect mode. Each later call
        // overwrites telError, so only the final readTelescope result decides whether
        // finishConnectingScope reports success.
        if (telError == 0 && !reconnectScope) {

            // Send time and location to telescope
            if (activeScopeSettings.isScopeSendTimeAndLocation()) {
                // Time and location are sent only when the setting asks for it, using the raw zone
                // and dst flag.
                Telescope.setTimeAndLocation(jd, zone, dst, lon, lat);
            }

            // Meade needs high precision mode right after connection
            if (protocolType >= ScopeType.MEADE_LX200_CLASSIC && protocolType <= ScopeType.MEADE_LX90) {
                // Applies to every protocol code from MEADE_LX200_CLASSIC through MEADE_LX90.
                telError = Telescope.setMeadeHighPrecisionMode(true);
            }

            // Store any overrides to encoder ticks
            if (activeScopeSettings.isScopeQueryEncoderTicks() && (Telescope.getAzmEncoderStepsPerRev() != 0)
                    && (Telescope.getAltEncoderStepsPerRev() != 0)) {
                // Values reported by the mount replace the stored ticks only when both are
                // nonzero.
                activeScopeSettings.setScopeRAEncoderTicksPerRev(Telescope.getAzmEncoderStepsPerRev());
                activeScopeSettings.setScopeDecEncoderTicksPerRev(Telescope.getAltEncoderStepsPerRev());
            }

            // This result is overwritten by the readTelescope check that follows.
            telError = Telescope.setMotionRate(activeScopeSettings.getScopeMotionRate());

            // Check that the connected telescope is able to handle commands
            telError = Telescope.readTelescope(new MutableDouble(), new MutableDouble());
        }

        // Update UI for connection or connection failed
        skySafariActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finishConnectingScope reads the static telError set on this thread, so it is
                // posted only after the last assignment above.
                finishConnectingScope();
            }
        });
    }

    // Start the timer to update
    public void startScopeTimer()
	{
	    // new Handler() binds to the calling thread's Looper, so the first call decides where
	    // ticks run; finishConnectingScope calls it on the UI thread.
	    if (scopeUpdateTimer == null) {
            scopeUpdateTimer = new Handler();
            scopeUpdateTimerTask = new Runnable()
            {
                public void run()
                {
                    // Each tick runs one update and reposts itself. The delay is 1000 / readout
                    // rate in integer milliseconds, read again every tick: rate 2 gives 500 ms and
                    // rate 3 gives 333 ms.
                    if (scopeUpdateTimerRunning)
                    {
                    	updateScope();
		                // With no current activity nothing is reposted and the chain of ticks
		                // ends.
		                if (SkySafariActivity.currentInstance != null) {
			                scopeUpdateTimer.postDelayed(scopeUpdateTimerTask,
			                                             1000 / SkySafariActivity.currentInstance.getSelectedScopeSettings()
			                                                                                     .getScopeReadoutRate());
		                }
                    }
                }
            };
	    }

	    // The first update comes one period after starting, not immediately.
	    if (! scopeUpdateTimerRunning && (scopeUpdateTimer != null)) {
            scopeUpdateTimerRunning = true;
		    scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / SkySafariActivity.currentInstance.getSelectedScopeSettings().getScopeReadoutRate());
	    }
	}

    public void stopScopeTimer() {
        if (scopeUpdateTimerRunning) {
            scopeUpdateTimerRunning = false;
            // Drops the pending tick; the Runnable and Handler are kept so startScopeTimer can
            // post again.
            scopeUpdateTimer.removeCallbacks(scopeUpdateTimerTask);
        }
    }

    // Called by the scope update timer to read information about the telescope
    public void updateScope() {

        // One timer tick. It reads the scope, handles Celestron focuser and StarSense state, and
        // then either mirrors a changed position into the chart or counts the failure toward a
        // disconnect.
        SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        if (skySafariActivity == null || skySafariActivity.chartView == null)
        	return;

        // Holds the chart renderer's lock for the whole update, so other code that synchronizes on
        // the same renderer waits while the scope position and chart state change.
        synchronized (skySafariActivity.chartView.renderer) {
            // Nothing is read while a connection is being set up, which is why connectScope raises
            // connectingScope before starting the worker.
            if (Telescope.isTelescopeOpen() && (!connectingScope)) {

                // Read once per tick; this result, not the Celestron handling between here and the
                // health check, decides success or failure below.
                int telError = Telescope.readTelescope(new MutableDouble(), new MutableDouble());

                // Update the Celestron controller
                final EquipmentSettings activeScopeSettings = skySafariActivity.getSelectedScopeSettings();
                if (activeScopeSettings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

                    if (Telescope.doesFocusMotor()) {
                        // During calibration, we do a calibration refresh first to make sure we
                        // aren't running on stale driver data, then we can just update position
                        // to make sure we aren't reporting stale driver data.
                        Telescope.celestronAuxFocuserUpdate();
                        if (Telescope.celestronAuxFocuserIsCalibrating()) {
                            // Remembers that calibration was seen, so the first tick after it ends
                            // can load the final range.
                            sFocuserWasCalibrating = true;

                            MutableInt pos = new MutableInt(activeScopeSettings.getScopeFocusMotorPosition());
                            if (Telescope.celestronAuxFocuserGetPosition(pos) == 0) {
                                activeScopeSettings.setScopeFocusMotorPosition(pos.value);
                            }

                            // Range during calibration is always 0 to 60000.
                            activeScopeSettings.setScopeFocusMotorPositionMin(0);
                            activeScopeSettings.setScopeFocusMotorPositionMax(60000);
                        } else if (sFocuserWasCalibrating) {
                            // The first tick after calibration ends loads the driver's range and
                            // stores the position read into a -1 starter, whatever the call
                            // returned.
                            sFocuserWasCalibrating = false;
                            MutableInt pos_min = new MutableInt(0);
                            MutableInt pos_max = new MutableInt(60000);
                            Telescope.celestronAuxFocuserGetMinMaxPositions(pos_min, pos_max);
                            activeScopeSettings.setScopeFocusMotorPositionMin(pos_min.value);
                            activeScopeSettings.setScopeFocusMotorPositionMax(pos_max.value);

                            MutableInt pos = new MutableInt(-1);
                            Telescope.celestronAuxFocuserGetPosition(pos);
                            activeScopeSettings.setScopeFocusMotorPosition(pos.value);
                        } else {
                            // Outside calibration the position is stored only when the read
                            // returns 0; a failed read keeps the previous value.
                            MutableInt pos = new MutableInt(activeScopeSettings.getScopeFocusMotorPosition());
                            if (Telescope.celestronAuxFocuserGetPosition(pos) == 0) {
                                activeScopeSettings.setScopeFocusMotorPosition(pos.value);
                            }
                        }

                        // The focuser panel, when shown, is refreshed every tick the focus motor
                        // is present.
                        if (SkySafariActivity.focuserControlFragment != null)
                            SkySafariActivity.focuserControlFragment.refresh();
                    }

                    // Check the Celestron alignment state
                    int align_type = activeScopeSettings.getScopeCEAlignmentType();
                    // A VO align state of 9 while the mount is not slewing saves the alignment,
                    // re-enables the UI and disconnects; the StarSense checks are then skipped for
                    // this tick.
                    if ((skySafariActivity.scopeViewController.getCEVOAlignState() == 9) &&
                            !(Telescope.isTelescopeSlewing())) {
                        // Save Celestron align info
                        skySafariActivity.scopeViewController.saveCelestronAuxAlignmentFile();

                        skySafariActivity.scopeViewController.disableUIForStarSense(false);

                        disconnectScope(); // (already have a backup of alignment settings)

                        // Disconnected sound
                        SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_disconnect, 1.0f, skySafariActivity.settings);

                    } else if ((align_type == 3) || (align_type == 4)) {

                        // Check StarSense align status
                        Telescope.getStarSenseAlignStatus(ScopeController.curAlignStepObj, ScopeController.curAisCameraStateObj, ScopeController.curAlignGotoStateObj, ScopeController.curStarSenseAlignStateObj, ScopeController.lastPlateCountObj);

                        // The status call fills shared static holders on ScopeController, and
                        // their values are copied into locals here.
                        int curAlignStep = ScopeController.curAlignStepObj.value;
                        int curAisCameraState = ScopeController.curAisCameraStateObj.value;
                        int curAlignGotoState = ScopeController.curAlignGotoStateObj.value;
                        int curStarSenseAlignState = ScopeController.curStarSenseAlignStateObj.value;
                        int lastPlateCount = ScopeController.lastPlateCountObj.value;

                        // Error condition, call complete
                        if (((curAisCameraState == 9) && (curStarSenseAlignState != 6)) && (curStarSenseAlignState != 3))
                        {
                            // Camera state 9 counts as an error unless the StarSense state is 6 or
                            // 3. The spinner from the add or calibrate request is closed and the
                            // align is ended before the message appears.
                            if (skySafariActivity.progressDialog != null) {
                                skySafariActivity.progressDialog.hide();
                                skySafariActivity.progressDialog = null;
                            }
                            // The last camera error is read before
                            // celestronAuxStarSenseAlignComplete, then chooses one of four
                            // messages.
                            int camera_error = Telescope.getStarSenseLastError();
                            Telescope.celestronAuxStarSenseAlignComplete();
                            
                            // Select Celestron align error message based on the camera error
                            String camera_msg;
                            if (camera_error == 1) {  // Communication Error"
                                camera_msg = skySafariActivity.getString(R.string.skysafari_starsenseerrorcommunicating);
                            } else if (camera_error == 2) {  // "StarSense add failed - too few stars)"
                                camera_msg = skySafariActivity.getString(R.string.skysafari_starsensetoofewstars);
                            } else if (camera_error == 3) {  // StarSense Align failed - Could not plate solve"
                             
                                camera_msg = skySafariActivity.getString(R.string.skysafari_starsensecouldnotplatesolve);
                            } else
                            { // StarSense Align - An unspecified camera error occurred"
                                
                                camera_msg = skySafariActivity.getString(R.string.skysafari_starsenseunspecifiederror);
                            }
                            
                            Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skysafari_operationfailed), camera_msg, null);
                        }
                        
                        // AUX Align added a reference star
                        if ((curStarSenseAlignState == 11) || (curStarSenseAlignState == 12))
                        {
                            // States 11 and 12 end a pending StarSense add: the spinner closes and
                            // the align is completed.
                            if (skySafariActivity.progressDialog != null) {
                                skySafariActivity.progressDialog.hide();
                                skySafariActivity.progressDialog = null;
                            }
                            
                            Telescope.celestronAuxStarSenseAlignComplete();

                            String title_msg = "";
                            String add_msg = "";

                            // Message depends on result - 11 means success
                            if (curStarSenseAlignState == 11)
                            {
                                // On success the alignment file is saved and the message shows the
                                // updated star count.
                                skySafariActivity.scopeViewController.saveCelestronAuxAlignmentFile();
                                title_msg = skySafariActivity.getString(R.string.skysafari_referenceadded);
                                add_msg = String.format(skySafariActivity.getString(R.string.skysafari_addedstarsensealignment), Telescope.getEncoderAlignmentStarCount());
                            }
                            else
                            {
                                // State 12 shows the add-failed title with the pointing-too-large
                                // message.
                                title_msg = skySafariActivity.getString(R.string.skysafari_addalignfailed);
                                add_msg = skySafariActivity.getString(R.string.skysafari_alignmentpointingtoolarge);
                            }
                            Utility.showAlert(skySafariActivity, title_msg, add_msg, null);
                        }
                        // Calibration complete
                        if (curStarSenseAlignState == 15)
                        {
                            // Calibration has completed. Get the centroid information and ask for the user to align.
                            String calibration_title = skySafariActivity.getString(R.string.skysafari_calibrationcomplete);
                            
                            // State 15 ends a calibration: the spinner closes and the new centroid
                            // is shown.
                            if (skySafariActivity.progressDialog != null) {
                                skySafariActivity.progressDialog.hide();
                                skySafariActivity.progressDialog = null;
                            }
                            
                            MutableInt centroidX = new MutableInt();
                            MutableInt centroidY = new MutableInt();
                            // Calibration is marked done before the centroid is read, and the
                            // centroid is then formatted into the message.
                            Telescope.celestronAuxStarSenseCalibrateDone();
                            Telescope.getStarSenseCalibratedCentroid(centroidX, centroidY);
                            String centroid_msg = String.format(skySafariActivity.getString(R.string.skysafari_newcalibrationcenter) + skySafariActivity.getString(R.string.skysafari_newstarsenserequired), centroidX.value, centroidY.value);

                            DialogInterface.OnClickListener newStarSenseAlignClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == -1) {  // # Align Telescope button click
                                        // Celestron AUX - Reset the alignment and initialize the StarSense align related fields
                                        skySafariActivity.getSelectedScopeSettings().setScopeCEStarSenseCalRequired(false);    // calibration no longer required
                                        // OK clears the calibration-required flag, resets the AUX
                                        // alignment and puts the controller back into
                                        // needs-alignment mode with the chart unlocked; Cancel
                                        // changes nothing.
                                        Telescope.celestronAuxAlignInit();
                                        skySafariActivity.scopeViewController.connectionChangedB();
                                        skySafariActivity.scopeViewController.updateAlignStatus();
                                        skySafariActivity.scopeViewController.resetCancelButton();
                                        skySafariActivity.scopeViewController.setCENeedsAlignment(true);
                                        skySafariActivity.scopeViewController.showSlewButtons();
                                        SkyChart.setTelescopeLocked(false);
                                    }
                                }
                            };
                            // End DialogInterface.OnClickListener

                            // Create Dialog
                            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
                            builder.setTitle(calibration_title);
                            builder.setMessage(centroid_msg);
                            builder.setNegativeButton(skySafariActivity.getString(R.string.generic_app_cancel), newStarSenseAlignClickListener);
                            builder.setPositiveButton(skySafariActivity.getString(R.string.generic_app_ok), newStarSenseAlignClickListener);
                            builder.show();
                        }
                    }
                }

                // No error, the telescope connection is healthy
                if (telError == 0) {

                    // A good read clears the failure streak, so only consecutive failures count.
                    failedUpdates = 0;
                    
                    // Update UI if UI needs to be updated
                    if (skySafariActivity.scopeViewController != null)
                    	skySafariActivity.scopeViewController.updateScopeController();
                    // The library's Julian date is refreshed to the current UTC on each good read,
                    // replacing the chart date sent when connecting.
                    Telescope.setJulianDate(AstroLib.AACurrentUTC());
                    double ra = Telescope.getTelescopeRA();
                    double dec = Telescope.getTelescopeDec();

                    // Exact comparison with the chart's stored values; an unchanged position skips
                    // the redraw and everything else in this block.
                    if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec()) {

                        // Update the scope view if position has changed
                        SkyChart.setTelescopeRA(ra);
                        SkyChart.setTelescopeDec(dec);
                        // Centring happens only when the chart is locked to the telescope.
                        if (SkyChart.getTelescopeLocked()) {
                            SkyChart.centerTelescope();
                            skySafariActivity.centerCoordsChanged();
                        }
                        
                        skySafariActivity.chartView.setNeedsDisplay();

                        // Option to update observing status based on scope position
                        UserObservingStatus uos = SCParseUser.currentUser().getUserObservingStatus();
                        if (uos != null) {
                            uos.observingStatusSetRaDecToTelescopeRaDec();
                        }

                        // Temma2 and ServoCat get the move command repeated while moving
                        int protocol = Telescope.getTelescopeType();
                        // The repeat runs only inside the position-changed block, at most once a
                        // second while moving; lastMoveTick is reset to 0 once the scope stops.
                        if (protocol == ScopeType.TAKAHASHI_TEMMA2 || protocol == ScopeType.STELLARCAT_SERVOCAT) {
                            // Needs a controller to ask whether a move is in progress; without
                            // one, no repeat is sent.
                            if (skySafariActivity.scopeViewController != null) {
                                if (skySafariActivity.scopeViewController.isMoving()
                                        && System.currentTimeMillis() - lastMoveTick > 1000) {
                                    Telescope.moveTelescope(Telescope.getMotionDirection(), true);
                                    lastMoveTick = System.currentTimeMillis();
                                } else if (!skySafariActivity.scopeViewController.isMoving()) {
                                    lastMoveTick = 0;
                                }
                            }
                        }
                    }
                } else {

                    // Disconnect after repeated failures
                    if (++failedUpdates > 2) {

                        // The third failure in a row disconnects first, then offers a Connect
                        // button that runs connectScope again.
                        disconnectScope();

                        // Display not responding message
                        // Create dialog
                        DialogInterface.OnClickListener scopeNotRespondingClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive Connect button (-1) reconnects; Cancel leaves
                                // the scope disconnected.
                                if (which == -1) {  // Connect button click
                                    connectScope();
                                }
                            }
                        };  // end DialogInterface.OnClickListener

                        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
                        builder.setTitle(skySafariActivity.getString(R.string.skysafari_connectionfailure));
                        builder.setMessage(R.string.skysafari_telescopenotresponding);
                        builder.setNegativeButton(skySafariActivity.getString(R.string.generic_app_cancel), scopeNotRespondingClickListener);
                        builder.setPositiveButton(skySafariActivity.getString(R.string.generic_app_connect), scopeNotRespondingClickListener);

                        // Display the alert dialog
                        builder.show();
                        SkySafariAudio.getInstance().playInterfaceSound(skySafariActivity, R.raw.scope_error, 1.0f, skySafariActivity.settings);
                        // Resetting here means a new connection starts its failure count at zero.
                        failedUpdates = 0;
                    }
                }
            }
        }  // synchronized (...)
    }  // end updateScope
}
