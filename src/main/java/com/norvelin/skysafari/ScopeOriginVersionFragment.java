/*
 * Shows the connected Origin scope's software version, update channel and update progress, and
 * lets the user toggle automatic updates or start an update. onResume registers for Origin module
 * messages and sends several OriginApi requests. Their replies arrive later through
 * onOriginMessage, which redraws through updateUI and updateRefreshControl. Every displayed value
 * is read from the static OriginApi caches, with SharedPreferences fallbacks for model and
 * version, so updateUI can run at any time and simply redraws from whatever is cached. Listening
 * is paired: onResume adds the listeners and onPause removes them.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeType;

/**
 * Serves as the click listener for both the switch and the button, and as the Origin message
 * listener, so onClick and onOriginMessage dispatch by view identity or by message ID.
 */
public class ScopeOriginVersionFragment extends CustomTitleFragment
        implements Constants, View.OnClickListener, Origin.OnMessageListener
{
    /**
     * updateUI reads ORIGIN_MODEL_KEY and ORIGIN_VERSION_KEY from the default SharedPreferences
     * when the OriginApi cache has no model or version.
     */
    public static final String ORIGIN_MODEL_KEY = "SystemGetModelValue";
    public static final String ORIGIN_VERSION_KEY = "SystemGetVersionVersion";
    public static final String ORIGIN_DEVICES_KEY = "SystemGetVersionDevices";

    /**
     * Assigned in onCreateView; updateUI and the refresh-control helpers dereference them, so
     * those helpers can only be called after the view exists.
     */
    private SSButton actionButton;
    private SwipeRefreshLayout refreshControl;
    private SwitchMaterial automaticUpdatesSwitch;

    /**
     * Returns false whenever no telescope is open without reading the cache; otherwise a cached
     * update status of 0 counts as downloading.
     */
    public static boolean isOriginDownloadingAnUpdate()
    {
        if (!Telescope.isTelescopeOpen())
            return false;
        int status = OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache();
        return (status == 0);
    }
    /**
     * Follows the same pattern with a cached status of 1. Any status other than 0 or 1 makes both
     * checks false, and updateInProgress then reports idle.
     */
    public static boolean isOriginInstallingAnUpdate()
    {
        if (!Telescope.isTelescopeOpen())
            return false;
        Integer percent = OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();
        if (percent != null)
            percent.intValue();
        int status = OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache();
        return (status == 1);
    }

    // *************************************
    // Overrides
    // *************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.settings_origin_version, container, false);

        installCustomTitle(getString(R.string.origin_settings_version_updates));

        automaticUpdatesSwitch = (SwitchMaterial)mainView.findViewById(R.id.origin_settings_version_automatic_switch);
        automaticUpdatesSwitch.setOnClickListener(this);
        // Boolean.TRUE.equals turns a null cached value into an unchecked switch instead of
        // failing on unboxing.
        automaticUpdatesSwitch.setChecked(Boolean.TRUE.equals(OriginApi.SystemGetAutomaticUpdatesResponsePayload.getEnabledFromCache()));

        actionButton = mainView.findViewById(R.id.origin_settings_version_download_btn);
        actionButton.setOnClickListener(this);

        refreshControl = (SwipeRefreshLayout)mainView.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh only sends a request. The spinner it shows is turned off by the next
        // updateRefreshControl call, which happens on a status message or onPause, unless an
        // update is running.
        refreshControl.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                updateSoftwareUpdateInfoFromScope();
            }
        });

        // Draws the first state from the caches before any fresh replies arrive.
        updateUI();
        return mainView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseOriginMessageListening();
        // Resets the spinner to match the cached state, so a pull-to-refresh spinner does not stay
        // on.
        updateRefreshControl();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listeners are registered before the requests below go out, so the replies can reach
        // onOriginMessage.
        resumeOriginMessageListening();
        boolean invalidateDeviceInfo = false;
        OriginApi.send_SystemGetVersion();
        OriginApi.send_SystemGetUpdateChannel();
        OriginApi.send_SystemGetModel();
        // The replies are handled asynchronously in onOriginMessage and are not returned here.
        OriginApi.send_SystemHasUpdateAvailable(invalidateDeviceInfo, false);
        OriginApi.send_SystemGetAutomaticUpdates();
        updateRefreshControl();
    }

    public void onClick(View view)
    {
        // Compares view identity because one listener serves both controls.
        if (view == automaticUpdatesSwitch)
            automaticUpdatesSwitchToggled(automaticUpdatesSwitch);
        else if (view == actionButton)
            actionButtonTouched();
    }

    // *************************************
    // Internal methods
    // *************************************

    boolean updateInProgress()
    {
        // Shows the spinner while an update runs and blocks a second update request in
        // actionButtonTouched.
        return (isOriginDownloadingAnUpdate() || isOriginInstallingAnUpdate());
    }

    /**
     * Needs status 1 and at least 100 percent, and a missing percent counts as 0. Example: status
     * 1 with 100 gives true, while status 1 with 99, or status 0 with 100, gives false. Unlike the
     * static checks, it does not test whether a telescope is open.
     */
    boolean updateComplete()
    {
        Integer percent = OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();
        if (percent == null)
            percent = 0;
        int status = OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache();
        return ((status == 1) && (percent >= 100));
    }

    void updateRefreshControl()
    {
        if (updateInProgress())
            showRefreshControl();
        else
            hideRefreshControl();
    }

    void hideRefreshControl()
    {
        refreshControl.setRefreshing(false);
    }

    void showRefreshControl()
    {
        refreshControl.setRefreshing(true);
    }

    /**
     * Redraws every row from the caches. Each SecondarySettingsView row is skipped if the layout
     * lacks it or if it has no detail text view.
     */
    void updateUI()
    {
        final SecondarySettingsView mobileAppVersion;
        final SecondarySettingsView originApiVersion;
        final SecondarySettingsView modelName;
        final SecondarySettingsView channel;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mobileAppVersion = (SecondarySettingsView)mainView.findViewById(R.id.origin_settings_version_about_mobileapp);
        if ((mobileAppVersion != null) && (mobileAppVersion.detailTv != null))
        {
            // The app version is a fixed literal placed into the localized template, not read from
            // the package at runtime.
            final String verStr = String.format(getString(R.string.origin_version), SkySafariApp.appName(), "7.5.1.0");
            mobileAppVersion.detailTv.setText(verStr);
        }

        modelName = (SecondarySettingsView)mainView.findViewById(R.id.origin_settings_version_model);
        if ((modelName != null) && (modelName.detailTv != null))
        {
            String scopeModel = OriginApi.SystemGetModelResponsePayload.getValueFromCache();
            if (scopeModel == null)
            {
                // Falls back first to the persisted model, then to the localized unknown text.
                scopeModel = prefs.getString(ORIGIN_MODEL_KEY, getString(R.string.origin_unknown));
            }

            modelName.detailTv.setText(scopeModel);
        }


        originApiVersion = (SecondarySettingsView)mainView.findViewById(R.id.origin_settings_version_version);
        if ((originApiVersion != null) && (originApiVersion.detailTv != null))
        {
            String scopeVersion = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
            if (scopeVersion == null)
            {
                scopeVersion = prefs.getString(ORIGIN_VERSION_KEY, getString(R.string.origin_unknown));
            }
            // Flattens newlines so a multi-line version string fits one detail line; two lines "a"
            // and "b" show as "a b".
            scopeVersion = scopeVersion.replace('\n', ' ');
            originApiVersion.detailTv.setText(scopeVersion);
        }

        channel = (SecondarySettingsView)mainView.findViewById(R.id.origin_settings_version_channel);
        if ((channel != null) && (channel.detailTv != null))
        {
            String channelStr =  OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
            // A missing or empty channel is shown as stable.
            if ((channelStr != null) && (channelStr.length() > 0))
                channel.detailTv.setText(channelStr);
            else
                channel.detailTv.setText("stable");
        }

        // Re-syncs the switch with the cache, which undoes a local toggle that was never sent.
        automaticUpdatesSwitch.setChecked(Boolean.TRUE.equals(OriginApi.SystemGetAutomaticUpdatesResponsePayload.getEnabledFromCache()));

        // The payload object is discarded; only its initializeFromCache call matters, and it runs
        // before the availability check.
        new OriginApi.SystemHasUpdateAvailableResponsePayload().initializeFromCache();
        boolean newerOriginVersionIsAvailable = SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate();
        boolean isDownloadingAnUpdate = isOriginDownloadingAnUpdate();
        boolean isInstallingAnUpdate = isOriginInstallingAnUpdate();
        Integer percent = OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();
        // has_internet has three states, where null means nothing is cached. The status row needs
        // an explicit true to get past the no-internet text, while the button is only disabled on
        // an explicit false.
        Boolean has_internet = OriginApi.NetworkHasInternetConnectionResponsePayload.getValueFromCache();

        SecondarySettingsView status = (SecondarySettingsView)mainView.findViewById(R.id.origin_settings_version_status);
        if ((status != null) && (status.detailTv != null))
        {
            // This default stays when no telescope is open.
            status.detailTv.setText(R.string.generic_app_notconnected);

            if (Telescope.isTelescopeOpen())
            {
                if (has_internet != null && has_internet.booleanValue())
                {
                    if (isDownloadingAnUpdate)
                    {
                        // A missing or zero percent shows the plain downloading text; a percent of
                        // 42 fills the percentage template with 42.
                        if (percent != null && percent.intValue() > 0)
                        {
                            String s = String.format(getString(R.string.origin_settings_version_status_downloadingupdate_pct), percent);
                            status.detailTv.setText(s);
                        }
                        else
                            status.detailTv.setText(R.string.origin_settings_version_status_downloadingupdate);
                    }
                    else if (isInstallingAnUpdate)
                    {
                        if (percent != null && percent.intValue() > 0)
                        {
                            String s = String.format(getString(R.string.origin_settings_version_status_installingupdate_pct), percent);
                            status.detailTv.setText(s);
                        }
                        else
                            status.detailTv.setText(R.string.origin_settings_version_status_installingupdate);
                    }
                    else if (newerOriginVersionIsAvailable)
                    {
                        String version = SkySafariAppOrigin.getInstance().remoteVersionOfOriginCoreAvailableForUserChosenChannel();
                        // A generic latest-version text stands in when no remote version string is
                        // known.
                        if (version == null)
                            version = getString(R.string.origin_version_latest_version);
                        String s = String.format(getString(R.string.origin_settings_version_status_updateavailable), version);
                        status.detailTv.setText(s);
                    }
                    else
                        status.detailTv.setText(R.string.origin_settings_version_status_uptodate);
                }
                else
                    status.detailTv.setText(R.string.origin_settings_version_status_nointernetconnection);
            }
        }

        // The button states are tried in priority order: not connected, downloading, installing,
        // explicit no internet, update available, then no updates. Only the update-available state
        // enables the button.
        if (!Telescope.isTelescopeOpen())
        {
            actionButton.setText(R.string.generic_app_notconnected);
            actionButton.setEnabled(false);
        }
        else if (isDownloadingAnUpdate)
        {
            actionButton.setText(R.string.origin_settings_version_status_downloadingupdate);
            actionButton.setEnabled(false);
        }
        else if (isInstallingAnUpdate)
        {
            actionButton.setText(R.string.origin_settings_version_status_installingupdate);
            actionButton.setEnabled(false);
        }
        else if (has_internet != null && !has_internet.booleanValue())
        {
            actionButton.setText(R.string.origin_settings_version_status_nointernetconnection);
            actionButton.setEnabled(false);
        }
        else if (newerOriginVersionIsAvailable)
        {
            actionButton.setText(R.string.origin_settings_version_download_btn);
            actionButton.setEnabled(true);
        }
        else // newer version not available
        {
            actionButton.setText(R.string.origin_settings_version_noupdatesavailable_btn);
            actionButton.setEnabled(false);
        }
    }

    /**
     * With a scope open, it asks the scope again whether an update is available; without one, it
     * tries to connect.
     */
    void updateSoftwareUpdateInfoFromScope()
    {
        if (Telescope.isTelescopeOpen())
        {
            boolean invalidateDeviceInfo = false;
            OriginApi.send_SystemHasUpdateAvailable(invalidateDeviceInfo, false);
        }
        else // not connected: try to connect to the scope
        {
            SkySafariActivity.scopeControl.connectOrigin();
        }
    }

    /**
     * When no telescope is open, nothing is sent, and the switch keeps the tapped state until
     * updateUI resets it from the cache.
     */
    void automaticUpdatesSwitchToggled(SwitchMaterial switchView)
    {
        if (Telescope.isTelescopeOpen())
            OriginApi.send_SystemSetAutomaticUpdates(switchView.isChecked());
    }

    // Actions
    void actionButtonTouched()
    {
        // Acts only for an Origin scope with no update running, a newer version available and a
        // cached internet flag of true. Every other case returns silently.
        if (Telescope.getTelescopeType() == ScopeType.CELESTRON_ORIGIN_SCOPE)
        {
            if (updateInProgress())
                return;
            boolean newerOriginVersionIsAvailable = SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate();
            new OriginApi.SystemHasUpdateAvailableResponsePayload().initializeFromCache();

            Boolean has_internet = OriginApi.NetworkHasInternetConnectionResponsePayload.getValueFromCache();
            if ((newerOriginVersionIsAvailable) && (Boolean.TRUE.equals(has_internet)) )
            {
                String title = getString(R.string.scope_origin_version_restart_warning_title);
                // The template receives the scope name, the app name and 180, in that order.
                String message = String.format(getString(R.string.scope_origin_version_restart_warning_msg),
                        "Origin",
                        SkySafariApp.appName(),
                        180);

                Utility.showAlertOKCancel(getContext(),
                        title,
                        message,
                        getString(R.string.scope_origin_version_start_update_now),
                        getString(R.string.generic_app_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only the positive button sends the update command, with reboot
                                // set, and shows the spinner. The spinner stays until a later
                                // status message makes updateRefreshControl find no update in
                                // progress.
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    final OriginApi.SystemUpdateCommandPayload payload = new OriginApi.SystemUpdateCommandPayload();
                                    payload.setReboot(true);
                                    payload.send();

                                    showRefreshControl();
                                }
                            }
                        });
            }
        }
    }

    /******
     //
     // Message handling
     //
     ******/

    public void onOriginMessage(int pmessageType, int module, int messageID, int flags, String objectName, String jsonParams)
    {
        // ID 17018 refreshes both the spinner and the UI. When updateComplete holds, it clicks the
        // inherited doneBtn.
        if (messageID == 17018)
        {
            updateRefreshControl();
            updateUI();

            if (updateComplete())
            {
                // If in a dialog, dismiss dialog.
                doneBtn.callOnClick();
            }
        }
        // This starts a separate if chain, but the IDs differ, so at most one of the blocks below
        // runs alongside the 17018 block.
        if (messageID == 17007)
        {
            updateUI();
        }
        else if (messageID == 17008)
        {
            // IDs 17008 and 17006 both persist the scope model and version through
            // SkySafariAppOrigin before redrawing.
            SkySafariAppOrigin.getInstance().storeCelestronOriginModelAndVersion();
            updateUI();
        }
        else if (messageID == 17006)
        {
            SkySafariAppOrigin.getInstance().storeCelestronOriginModelAndVersion();
            updateUI();
        }
        else if (messageID == 17014)
        {
            // ID 17014 re-requests the automatic-updates setting instead of redrawing.
            OriginApi.send_SystemGetAutomaticUpdates();
        }
        else if (messageID == 17004)
        {
            updateUI();
        }
    }

    public void pauseOriginMessageListening()
    {
        // Must use the same module value, 16, as the add calls in resumeOriginMessageListening so
        // both listener kinds are removed.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 16);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 16);
    }

    public void resumeOriginMessageListening()
    {
        // Adds both a response listener and a notification listener, because updateUI depends on
        // request replies and status notifications alike.
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 16);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 16);
    }
};
