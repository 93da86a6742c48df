package com.norvelin.skysafari;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

public class SkySafariActivity extends AppActivity implements Constants, DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener,
        View.OnClickListener, ObservingListPickedListener,
        PopupMenu.OnMenuItemClickListener, View.OnLayoutChangeListener,
        PopupWindow.OnDismissListener,
        OnApplyWindowInsetsListener, UserDataListener,
        ElementsDownloaderCallback, TimeFlow.OnJulianDateChangedListener, TimeFlow.OnTimeFlowChangedListener
{

    View scopeControlView;
    CircularProgressIndicator downloadProgressIndicator;

    ScopeController scopeViewController;

    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    SplitSlewPad scopeTiltToSlewBtn;
    HorizontalScrollView mainToolbar;
    FrameLayout toggleSkyCastButtonContainer;
    FrameLayout toggleOneSkyButtonContainer;
    SSButton oneSkyButton;
    SSButton toggleSkyCastButton;
    SSButton toggleToolbarBtn;
    SSButton scopeBtn;
    SSTextView skyCastFollowersBadge;
    SSTextView oneSkyActiveUsersBadge;


    SensorFusion sensorFusion;
    private Sensor magnetometer;

    boolean compassOn;
    TimeFlow timeFlow;

    long startFacingUpMillis;

    boolean lastFacingDown=false;

    ChartView chartView;
    FrameLayout chartViewHolder;
    RelativeLayout mainContentView;

    SkyObjectID oldSelectedObjID;
    boolean oldSelectedObjLocked;

    Settings settings;
    LinearLayout flyButtons;
    SSButton homeBtn;
    SSButton currentListBtn;

    double lastSkyBoxHighlightedListSeconds = 0.0;


    public void toggleScopeControl(boolean animate) {

        // Don't show scope if orbit mode is active
        if (scopeControlView.getVisibility() != View.VISIBLE && SkyChart.inOrbitMode()) {
             Utility.showAlert(this, getString(R.string.skysafari_telescopenotinorbitmode) + getString(R.string.skysafari_telescopenotinorbitmessage), null);
            return;
        }

        // Scope control and time flow are kept from showing together; each toggle closes the other
        // first.
        if (timeFlow.getVisibility() == View.VISIBLE) {
            toggleTimeFlow(false);
        }

        // With no selected scope settings this always takes the hide branch, even when the panel
        // is already hidden.
        if (scopeControlView.getVisibility() != View.VISIBLE && getSelectedScopeSettings() != null) {
            // The controller is created once, on first open, and shared with all three slew pads
            // before the panel is shown.
            if (scopeViewController == null){
                scopeViewController = new ScopeController(this);

                scopeLeftSlewPad.scopeViewController = scopeViewController;
                scopeRightSlewPad.scopeViewController = scopeViewController;
                scopeTiltToSlewBtn.scopeViewController = scopeViewController;

                scopeViewController.onResume();
            }
            scopeViewController.adjustScopeControlColor();
            adjustScopeConnectView();

            scopeControlView.setVisibility(View.VISIBLE);

            settings.setScopeControlVisible(true);
            scopeBtn.setIcon(getDrawable(R.drawable.v7_close_outlined));
        } else {
            scopeControlView.setVisibility(View.GONE);

            settings.setScopeControlVisible(false);
            scopeBtn.setIcon(getDrawable(R.drawable.v7_telescope));
        }

        positionChartButtons();
    }

    public void updateUIForObservingStatusStatistics() {
        UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();

        if (userObservingStatusStatistics.hasObservingStatusStatistics()) {

            double totalVisibleObservers = userObservingStatusStatistics.observingStatusStatistics.getTotalActiveObservers();
            // Floor drops the fraction, e.g. 999.9 shows "999". Above 999 the thousands form
            // replaces it, e.g. 1234 shows "1.2k". String.format uses the default locale, so the
            // decimal mark can differ.
            int roundedTotalVisibleObservers = (int)Math.floor(totalVisibleObservers);

            String formattedTotalActiveObservers = String.format("%d", roundedTotalVisibleObservers);

            if (totalVisibleObservers > 999)
                formattedTotalActiveObservers = String.format("%.1fk", totalVisibleObservers / 1000.0);
            else if (totalVisibleObservers > 9999)
                formattedTotalActiveObservers = String.format("%0.1k", totalVisibleObservers / 1000.0);

            oneSkyActiveUsersBadge.setText(formattedTotalActiveObservers);
            oneSkyActiveUsersBadge.setVisibility(View.VISIBLE);

            oneSkyButton.setVisibility(View.VISIBLE);
            toggleOneSkyButtonContainer.setVisibility(View.VISIBLE);

        } else {
            toggleOneSkyButtonContainer.setVisibility(View.GONE);
        }

        refreshHighlightedList();
    }

    public void updateUIForSkyCastState(boolean error) {
        UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        // An error overrides the casting and following states: the button stays visible with the
        // plain icon and the follower badge is hidden.
        if (error == true) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.GONE);

            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast));

            changeSkyButtonColors(300);
        } else if (userObservingStatus.isSkyCasting()) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.VISIBLE);


            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast_connected));

            changeSkyButtonColors(100);

            int followers = userObservingStatus.observingStatus.getFollowerCount();
            skyCastFollowersBadge.setText(String.format("%d", followers));

        } else if (userObservingStatus.isFollowingSkyCast()) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.GONE);

            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast));
            changeSkyButtonColors(200);

        } else {
            toggleSkyCastButtonContainer.setVisibility(View.GONE);
            // When neither casting nor following, the aux telescope field is reset to RA/Dec 0 and
            // its arrows hidden so no stale marker stays on the chart.
            Telescope.setAuxTelescopeFieldRaDec(new TelescopeField(), 0.0, 0.0);
            SkyChart.showAuxTelescopeArrows(false);
        }
    }

    public void displaySkyCastLinkShare() {
        // Share the link to the current sky cast

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_title));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, SCParseUser.currentUser().getUserObservingStatus().observingStatus.getShareURL());
        Intent shareIntent = Intent.createChooser(sendIntent, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_title));

        startActivity(shareIntent);
    }

    public void toggleSkyCastMode() {
        UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        // Following is checked before the guiding flag, so a follower can always stop following
        // even when guiding is unavailable.
        if (userObservingStatus.isFollowingSkyCast()) {
            // stop following

            String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopfollowing_title);
            String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopfollowing_msg);
            String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_btn_stopfollow);
            String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);

            Utility.showAlertOKCancel(this, title, message, btn_text2, btn_text1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        userObservingStatus.stopFollowingObservingStatus(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // A non-null exception means the request failed
                                updateUIForSkyCastState(e != null);
                                // The SkyCast container may have changed visibility, so the chart
                                // buttons are laid out again.
                                positionChartButtons();
                            }
                        });
                    }
                }
            });

        } else {
            if (!SkySafariApp.DOES_SKYCAST_GUIDING) {
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailable_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailable_msg);
                // The message depends on whether following is supported, since neither casting nor
                // following may be available.
                Utility.showAlert(this, title, (!SkySafariApp.DOES_SKYCAST_FOLLOWING) ? SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailableatall_msg) : message, null);

                return;
            }

            if (userObservingStatus.isSkyCasting()) {
                // stop skycasting
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_msg);
                String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn);
                String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);
                String btn_text3 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_btn);

                int followers = userObservingStatus.observingStatus.getFollowerCount();
                // Zero followers keeps the default message, one uses the singular text, more fill
                // the template with the count, e.g. 3.
                if (followers > 0) {
                    message = (followers == 1) ? SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_one_user_msg) : String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_multiple_users_template_msg), followers);
                }

                Utility.showAlertOKCancelNeutral(this, title, message, btn_text1, btn_text2, btn_text3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            userObservingStatus.stopSkyCasting(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    updateUIForSkyCastState(e != null);
                                    positionChartButtons();
                                }
                            });
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            displaySkyCastLinkShare();
                        }
                    }
                });
            } else if (SkyChart.inOrbitMode()) { // sky casting is not possible in orbit mode
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantskycastwhile_orbit_mode_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantskycastwhile_orbit_mode_msg);

                Utility.showAlert(this, title, message, null);

            } else {

                // Device network is checked before the Parse server connection. Either failing
                // returns before the confirmation is shown.
                if (!Utility.hasNetworkConnection(this, false)) {
                    Utility.showAlert(this, getString(R.string.generic_app_nointernetconnection), getString(R.string.generic_app_connecttousefeature), null);
                    return;
                }

                if (!SCParse.inst().isParseServerConnected()) {
                    SCParse.inst().showConnectivityAlert(SCParse.inst().getStringFromOwner(R.string.scparse_livesky_nointernet));
                    return;
                }

                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_beginskycasting_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_beginskycasting_msg);
                String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);
                String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_btn);

                Utility.showAlertOKCancel(this, title, message, btn_text2, btn_text1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) { // start sky casting
                            userObservingStatus.beginSkyCasting(new SaveCallback() {

                                @Override
                                public void done(ParseException e) {
                                    updateUIForSkyCastState(e != null);
                                    // The share link is offered only after a successful start.
                                    if (e == null)   // If there are no errors display the link
                                        displaySkyCastLinkShare();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The hidden state of time flow is INVISIBLE, not GONE. Any other hidden state would be read
     * as visible and toggled to INVISIBLE.
     */
    public void toggleTimeFlow(boolean animate) {

        // If scope was visible hide it
        if (scopeControlView.getVisibility() == View.VISIBLE) {
            toggleScopeControl(false);
        }

        if (timeFlow.getVisibility() == View.INVISIBLE) {
            timeFlow.updateTimeFlowUnitsBtn();
            timeFlow.updateTimeFlowString();
            timeFlow.setVisibility(View.VISIBLE);
            settings.setTimeFlowVisible(true);
        } else {
            if (timeFlow.timeFlowUnitsController != null) {
                timeFlow.timeFlowUnitsController.hideTimeFlowUnitsView();
            }
            timeFlow.setVisibility(View.INVISIBLE);
            settings.setTimeFlowVisible(false);
        }

        positionChartButtons();
    }


    private void toggleToolbar() {

        // This initial icon is always overwritten by one of the two branches below.
        int icon = R.drawable.toolbar_hide;

        if (mainToolbar.getVisibility() == View.VISIBLE) {
            mainToolbar.setVisibility(View.GONE);
            icon = R.drawable.toolbar_show;
        } else {
            mainToolbar.setVisibility(View.VISIBLE);
            icon = R.drawable.toolbar_hide;
        }

        Drawable bkgDrawable = getDrawable(icon);
        toggleToolbarBtn.setIcon(bkgDrawable);
    }

    public void transitionOrbitMode(boolean orbitMode)
    {
        if (orbitMode) {
            oldSelectedObjID = SkyChart.getSelectedObjectID();
            oldSelectedObjLocked = SkyChart.getSelectedObjectLocked();

            // The display center is stored in degrees and converted back to radians on leaving.
            settings.setSsSaveDisplayCenterLon(AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()));
            settings.setSsSaveDisplayCenterLat(AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()));

            // Settings are swapped once on entering and once on leaving, so the two transitions
            // must alternate or the sets end up exchanged.
            settings.swapSSSettings();

            SkyChart.setProjection(3);
            SkyChart.setCoordinates(3);

            // Scope control and compass are turned off in orbit mode
            if (scopeControlView.getVisibility() == View.VISIBLE)
                toggleScopeControl(false);
            if (compassOn)
                toggleCompass(false);
            flyButtons.setVisibility(View.VISIBLE);
            homeBtn.setVisibility(isPrimaryInstance() ? View.VISIBLE : View.GONE);
            setZoomButtonsVisibility(false);
            currentListBtn.setVisibility(View.GONE);

        } else // leaving Orbit Mode: restore settings, display center, home and selected objects
        {
            settings.swapSSSettings();

            SkyChart.setCenterLatitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLat()));
            SkyChart.setCenterLongitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLon()));

            // Home is reset to a default SkyObjectID in both the chart and settings, keeping them
            // equal.
            SkyObjectID startingID = new SkyObjectID();
            SkyChart.setHomeObjectID(startingID);
            settings.setHomeObjectID(startingID);

            SkyChart.setProjection(3);

            // If nothing was selected before entering orbit mode, the Sun is selected, unlocked.
            if (SkyObjectID.isNullSkyObjectID(oldSelectedObjID)) {
                SkyObjectID sunID = new SkyObjectID();
                SkyObjectID.setSunSkyObjectID(sunID);
                SkyChart.setSelectedObject(sunID);
                SkyChart.setSelectedObjectLocked(false);
            } else {
                SkyChart.setSelectedObject(oldSelectedObjID);
                SkyChart.setSelectedObjectLocked(oldSelectedObjLocked);
            }

            // Selection and center are restored before recomputation and redisplay, so the first
            // redraw uses the restored state.
            updateSelectedObject();

            // Set for recomputation of display data
            SkyChart.setNeedsComputation(true);
            settings.updateUIAfterReadingSettings(false);
            chartView.setNeedsDisplay();
            centerCoordsChanged();
        }

    }


    public void turnCompassOff() {
        if (compassOn)
            toggleCompass(false);
    }

    /**
     * Detaches the chart view and zeroes its renderer's shader ID before returning it. The caller
     * holds the only remaining reference from this activity's layout.
     */
    public ChartView uninstallChartView() {
        chartViewHolder.removeView(chartView);
        chartView.renderer.shadersID = 0;
        return chartView;
    }

    void unregisterSensorListeners() {
        sensorFusion.unregisterListeners();
    }



    public void updateChart() {

        // While time flow is paused nothing here runs, including the SkyBox list refresh.
        if (timeFlow.isPaused()) return;

        // Holding the renderer's lock keeps the date change, recomputation flag and center restore
        // from interleaving with drawing on the same renderer.
        synchronized (chartView.renderer) {
            if (settings.isRealTime()) {
                boolean isEquatorial = (SkyChart.getCoordinates() == 2);

                // check if the chart is zoomed in beyond 15 arcseconds per pixel
                boolean smallTelescope = isEquatorial && (SkyChart.pixelsToRadians(1.0f) < AstroLib.ARCSEC_TO_RAD(15.0));

                // work-around to overcome coordinate indeterminacy around the pole
                boolean aboveLatitude = isEquatorial && (Math.abs(SkyChart.getCenterLatitude()) >= Math.PI / 2);

                // only update timeDate for realtime
                double timeDate = AstroLib.AACurrentUTC();
                // The center is saved only when zoomed past 15 arcseconds per pixel in equatorial
                // coordinates and not at a pole (|latitude| >= pi/2). Otherwise the new date is
                // allowed to move the view.
                XYZ oldChartCenter = new XYZ();
                if (smallTelescope && !aboveLatitude) SkyChart.getChartCenter(oldChartCenter);


                // restore the old chart center after the time change
                setJulianDate(timeDate);
                SkyChart.setNeedsComputation(true);
                if (smallTelescope && !aboveLatitude) {
                    // This must follow setJulianDate, or the new time would shift the saved center
                    // again. updateHUD refreshes the readouts for the restored center.
                    SkyChart.setChartCenter(oldChartCenter);
                    updateHUD();
                }
            }

            if (SkySafariApp.SKY_BOX) {
                // Refresh the highlighted object list at most once a minute
                double timeInSeconds = Utility.currentTimeInSeconds();
                // lastSkyBoxHighlightedListSeconds starts at 0.0, so the first call sees a
                // difference far above an hour and passes true.
                double diffSeconds = timeInSeconds - lastSkyBoxHighlightedListSeconds;
                if (diffSeconds > 60) { // more than a minute since the last refresh
                    highlightSkyBoxObjectList(diffSeconds > 60 * 60); // true when more than an hour has passed
                    lastSkyBoxHighlightedListSeconds = timeInSeconds; // Update current time to be used for comparison in future calls
                }
            }

        }

    }


    public void gravityChanged() {

        // Stop here for SkyBox
        if (SkySafariApp.SKY_BOX)
            return;

        // check for tiltToSlew changes in scope control
        if (Telescope.isTelescopeOpen() && scopeViewController != null && scopeViewController.isTiltToSlewOn()) {
            scopeTiltToSlewBtn.gravityChanged(sensorFusion);
        }

        // with a magnetometer, turn on the compass when the device is tilted up from facing down
        if (magnetometer != null && sensorFusion.accelerometersInitialized) {

            boolean telOpen = Telescope.isTelescopeOpen();

            boolean isFacingDown = sensorFusion.isDeviceFacingDown();
            // startFacingUpMillis of 0 means no face-up timing is running. It is set on the first
            // face-up reading and cleared by any face-down reading, so brief flips restart the 500
            // ms wait.
            if (!isFacingDown) // device not facing down, so start the counter
            {
                // if this is the first value, set time
                if (startFacingUpMillis == 0) {
                    startFacingUpMillis = System.currentTimeMillis();
                }
            } else // device is facing down so reset the timer
            {
                startFacingUpMillis = 0;
            }

            // Set the compass On when transition is made into a face up position from a face down position
            if (!compassOn && settings != null && settings.isTiltForCompass() == true && isFacingDown == false && lastFacingDown == true && !telOpen ) {
                if (!SkyChart.inOrbitMode() && startFacingUpMillis > 0 && (System.currentTimeMillis() - startFacingUpMillis) > 500) {
                    toggleCompass(true);
                    lastFacingDown = isFacingDown;
                }
            } else {
                lastFacingDown = isFacingDown;
            }
        }
    }

    public void updateDataDownloadProgress(long progress, long total) {

        View progressIndicatorFl = mainContentView.findViewById(R.id.downloadProgressFl);
        boolean assetsNeedDownloading = !SkySafariData.getInstance().assetsDownloaded();
        Log.d("SkySafari", "updateDataDownloadProgress: " + progress + " " + total);

        // Once assets are downloaded the panel is hidden whatever progress reports.
        if (assetsNeedDownloading) {
            progressIndicatorFl.setVisibility(View.VISIBLE);  // Show progress indicator
            if (progress >= 0) {
                // Percentage is computed in long before the cast, e.g. 250 of 1000 gives 25.
                // Negative progress leaves the bar unchanged.
                downloadProgressIndicator.setProgress((int) (progress * 100 / total));
            }
        }
        else
            progressIndicatorFl.setVisibility(View.GONE);  // Hide progress indicator when download is complete

    }

}
