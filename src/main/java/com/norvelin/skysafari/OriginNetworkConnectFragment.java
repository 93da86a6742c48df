/*
 * Drives a wizard page that shows how the Origin scope is connected and lets the user pick Wi-Fi
 * networks for both the scope and this device. Two adapters list the scope's configured and
 * visible networks. Status text is rebuilt from the telescope connection state, the device's
 * current SSID and the reconnect flags on scopeControl. Data arrives asynchronously: page
 * selection or a connection opening sends network queries with updateNetworkSettingsFromScope, the
 * scope's responses reach onOriginMessage, and that refreshes the lists. A 500 ms
 * self-rescheduling timer keeps the status current and re-sends queries when they go unanswered,
 * and onResume/onPause add and remove every listener in matching pairs.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

/**
 * Registered with scopeControl, the origin response dispatcher and both adapters only between
 * onResume and onPause, so callbacks never reach a paused page.
 */
public class OriginNetworkConnectFragment extends SSPagedFragment implements TelescopeConnectionListener, Origin.OnMessageListener, Origin.NetworkSelectListener {
    @SuppressWarnings({"unused", "ConstantConditions"})
    static final private String TAG = OriginNetworkConnectFragment.class.getSimpleName();

    SSTextView connectionStatusLabel, connectionStatusInstructions;

    RecyclerView visibleNetworks, configuredWifiNetworks;
    ScopeOriginWifiFragment.VisibleNetworksAdapter visibleNetworksAdapter;
    ScopeOriginWifiFragment.ConfiguredNetworksAdapter configuredNetworksAdapter;
    /**
     * True while a timer callback chain is scheduled; start/stop use it so only one chain ever
     * runs, and run() checks it so a callback already in the queue ends the chain after a stop.
     */
    boolean updateUITimerRunning;
    /**
     * Preferred SSID for reconnecting the device; when it is null the first configured scope
     * network is used instead.
     */
    String mostRecentlyConfiguredSSID;
    /**
     * Time in ms when the last set of network queries was sent. It starts at 0, so the first timer
     * tick always sees the queries as timed out.
     */
    long networkRefreshTimeout;
    /**
     * Counts query re-sends made by the timer; it is reset to 0 on page selection and on timer
     * start, which limits re-sends to 3 per activation.
     */
    int networkRefreshRetryCnt;
    private Handler updateUITimer;
    private Runnable updateUITimerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must be inflated before the findViewById calls below, and before any listener
        // that touches these views can be registered in onResume.
        mainView = inflater.inflate(R.layout.origin_network_connect, container, false);

        // Setup page buttons
        initializePageButtons();
        setPageLeftRightAvailability(true, true);


        connectionStatusLabel = mainView.findViewById(R.id.originnetworkconnect_statusTV);
        connectionStatusInstructions = mainView.findViewById(R.id.originnetworkconnect_instructionsTV);

        configuredWifiNetworks = mainView.findViewById(R.id.originnetworkconnect_configuredWifiRV);
        configuredNetworksAdapter = new ScopeOriginWifiFragment.ConfiguredNetworksAdapter();
        // Fills the adapter with its current data before it is attached, so the first layout
        // already has rows.
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.setAdapter(configuredNetworksAdapter);
        configuredWifiNetworks.setLayoutManager(new ScopeOriginWifiFragment.NonscrollingLinearLayoutManager(getActivity()));

        visibleNetworks = mainView.findViewById(R.id.originnetworkconnect_visibleWifiRV);
        visibleNetworksAdapter = new ScopeOriginWifiFragment.VisibleNetworksAdapter();
        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.setAdapter(visibleNetworksAdapter);
        visibleNetworks.setLayoutManager(new ScopeOriginWifiFragment.NonscrollingLinearLayoutManager(getActivity()));


        // User Interface Update Timer - updates the state of the UI when connectivity is changing
        updateUITimer = new Handler();
        // Each tick re-sends the network queries if no refresh happened in the last 7000 ms,
        // updates the status text, and then schedules itself again. Example: queries are sent at
        // t=0, and at the t=7500 tick 0 < 7500-7000, so the count goes 0→1 and the queries are
        // re-sent, which resets the timestamp to 7500. If the telescope is closed the timestamp
        // stays the same, so re-sends happen on consecutive ticks until the count reaches 3.
        updateUITimerTask = new Runnable() {
            public void run() {
                if (updateUITimerRunning) {
                    // If networking refresh has timed out, re-update Network status
                    if ( visibleNetworksAdapter != null
                            && networkRefreshTimeout < System.currentTimeMillis() - 7000
                            && networkRefreshRetryCnt < 3 ){
                        ++networkRefreshRetryCnt;
                        updateNetworkSettingsFromScope();
                    }

                    updateUIForConnectionState();

                    // Reschedule the next timer callback
                    updateUITimer.postDelayed(updateUITimerTask, 500);
                }
            }
        };

        return mainView;
    }

    @Override
    public void onPause() {
        // Tears down in the reverse of the onResume registrations and stops the timer before
        // super.onPause, so no callback updates views of a paused fragment.
        pauseOriginMessageListening();
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        configuredNetworksAdapter.removeListener(this);
        visibleNetworksAdapter.removeListener(this);
        stopUIUpdateTimer();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are removed again in onPause; adding them here keeps the pairing
        // balanced however often the page resumes.
        resumeOriginMessageListening();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
        configuredNetworksAdapter.addListener(this);
        visibleNetworksAdapter.addListener(this);


        // Special case. If this is the active page, send a new page selected event
        // Getting the view pager below only works once the fragment is already inflated.
        Fragment parentFragment = getParentFragment();
        // The pager only sends page selection when the page changes, so a page that resumes while
        // already showing (index 4 of the quick-start pager) must trigger the selection logic
        // itself.
        if ( parentFragment instanceof SkyBoxQuickStartFragment
                && (((SkyBoxQuickStartFragment)parentFragment).viewPager.getCurrentItem() == 4)){
            onViewPagerPageSelected();
        }

        updateNetworkUI();
    }

    /**
     * Runs when the page becomes visible. It clears the retry budget, then asks an open scope for
     * its network settings or starts an Origin connection (telescopeConnectionOpened will send the
     * queries later), shows the cached lists, and starts the status timer.
     */
    public void onViewPagerPageSelected(){
        networkRefreshRetryCnt = 0;

        // Network is open. Send commands to fetch current network status
        if (Telescope.isTelescopeOpen()) {
            updateNetworkSettingsFromScope();
        }
        // Network is closed. Try to reconnect to Origin so we can show page data
        else {
            SkySafariActivity.scopeControl.connectOrigin();
        }

        updateNetworkUI();

        startUUIUpdateTimer();
    }

    /**
     * Calls the task directly instead of posting it, so the first status update happens at once;
     * the guard stops a second call from starting a parallel chain of 500 ms callbacks.
     */
    void startUUIUpdateTimer() {
        networkRefreshRetryCnt = 0;

        if (!updateUITimerRunning) {
            updateUITimerRunning = true;
            updateUITimerTask.run();
        }
    }

    /**
     * Removing the pending callback and clearing the flag together ensures no queued tick
     * reschedules the chain.
     */
    void stopUIUpdateTimer() {
        if (updateUITimerRunning) {
            updateUITimer.removeCallbacks(updateUITimerTask);
            updateUITimerRunning = false;
        }
    }

    /**
     * Picks the SSID the device should join after the scope Wi-Fi restarts: the remembered SSID if
     * one is set, otherwise the scope's configured network at index 0.
     */
    String networkSSIDToReConnectDeviceTo() {
        String ssidToConnectTo;
        if (mostRecentlyConfiguredSSID != null) {
            ssidToConnectTo = mostRecentlyConfiguredSSID;
        } else {
            ssidToConnectTo = ScopeOriginWifiFragment.configuredWiFiNetworkSSIDAtIndex(0);
        }
        return ssidToConnectTo;
    }

    /**
     * Sends the restart commands, then rewrites the status text right away, because the connection
     * will drop and later updates would only show a generic state.
     */
    void restartScopeWiFiAndAttemptReconnect(String deviceSSIDToUse) {

        String currentSSID = Utility.currentNetworkSSID();
        int configuredNetworksCnt = configuredNetworksAdapter.getNetworkCount();
        // False when the device has no SSID (null), so a device with no Wi-Fi is not treated as
        // being on another network.
        boolean deviceConnectedToAnotherWiFi = currentSSID != null && !currentSSID.equals(deviceSSIDToUse);

        OriginApi.send_NetworkForceDirectConnect(true, false);
        OriginApi.send_NetworkReconnectWiFi();

        // Update UI to show WiFi is restarting
        updateNetworkUI();
        connectionStatusLabel.setText(getString(R.string.settings_origin_wifi_restarting_scope_wifi));

        // Instruction choice, in order: no configured networks wins, then device on another
        // network, otherwise a 50-second wait. Example: 2 configured networks, device on "Home",
        // target "Home" gives the wait message filled with 50 and "Origin".
        if (configuredNetworksCnt == 0) {
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network),
                    "Origin", "Origin-"));

        }
        else if (deviceConnectedToAnotherWiFi) {
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_connect_to_instructions),
                    "Origin", "Origin-"));
        } else {
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_waiting_d_seconds_for_s_wifi_to_restart), 50, "Origin"));
        }

        // The device must switch networks itself, so the user is asked to join the target SSID by
        // hand; the completion result is not used.
        if( deviceConnectedToAnotherWiFi ) {
            String manualConnectTitle = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), deviceSSIDToUse);
            String manualConnectInstructions = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", deviceSSIDToUse);
            SkySafariActivity.scopeControl.promptManualSsidConnect(manualConnectTitle, manualConnectInstructions, new CompletionHandler() {
                @Override
                public void done(boolean success) {
                }
            });
        }
    }

    /**
     * Does nothing unless the telescope is open, because the restart commands are sent only after
     * the user confirms in the dialog. The generic explanation is replaced when there are no
     * configured networks or the device is on a different network, in the same order of precedence
     * used in restartScopeWiFiAndAttemptReconnect.
     */
    void restartScopeWifi(String deviceSSIDToUse){
        if(Telescope.isTelescopeOpen()){
            String dialogTitle = getString(R.string.settings_origin_wifi_restart_scope_wifi_title);
            String explanationStr = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_disconnect_and_attempt_to_reconnect_to_a_configured_wifi_network), "Origin");

            int configuredNetworksCnt = configuredNetworksAdapter.getNetworkCount();
            String currentSSID = Utility.currentNetworkSSID();
            boolean deviceConnectedToAnotherWiFi = currentSSID != null && !currentSSID.equals(deviceSSIDToUse);

            // If there are no configured WiFi networks, Origin will create its own
            if( configuredNetworksCnt == 0 ){
                explanationStr = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network), "Origin", "Origin-");

            }
            // If this device is on another WiFi network, explain that the scope will connect to that network
            else if( deviceConnectedToAnotherWiFi ){
                explanationStr = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_connect_to), "Origin", deviceSSIDToUse);
            }

            Utility.showAlertOKCancel(getContext(), dialogTitle, explanationStr,
                    getString(R.string.settings_origin_wifi_restart_button), getString(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                restartScopeWiFiAndAttemptReconnect(deviceSSIDToUse);
                            }
                        }
                    });
        }
    }

    /**
     * Asks for confirmation before sending the scope a connect-to-SSID command. The dialog text
     * depends on whether this device is already on that SSID.
     */
    void attemptToConnectPhoneAndOriginToWiFiNetworkNamed(final String ssid, final String password){
        String connectAlertMsg;
        String dialogTitle = String.format(getString(R.string.origin_network_connect_connect_s_to_s_title),
                "Origin", ssid);
        String baseMessage = String.format(getString(R.string.origin_network_connect_connect_to_s_msg),
                getString(R.string.generic_app_connect), "Origin", ssid);


        String currentNetworkSSID = Utility.currentNetworkSSID();
        // Null-safe: when the device has no current SSID, equals returns false and the user is
        // later asked to join the network by hand.
        boolean serverMadeNetworkSelectionAlreadyCompleted = ssid.equals(currentNetworkSSID);

        // Choose the message depending on whether this device is already on the selected network
        if ( serverMadeNetworkSelectionAlreadyCompleted ) {
            connectAlertMsg = baseMessage;
        }
        else {
            connectAlertMsg = String.format(getString(R.string.origin_network_connect_your_s_will_attempt_to_connect_to_the_network_named_s),
                    "Origin", ssid);
        }

        Utility.showAlertOKCancel(getContext(), dialogTitle, connectAlertMsg,
                getString(R.string.generic_app_connect), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Notify server of the network
                            OriginApi.send_NetworkConnectToSpecificNetwork(ssid);

                            // Update UI to show we are attempting to connect to Origin's WiFi network
                            updateUIForConnectionState();

                            // Prompt user to connect to specified network
                            if( !serverMadeNetworkSelectionAlreadyCompleted ) {
                                String manualConnectTitle = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), ssid);
                                String manualConnectInstructions = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", ssid);
                                SkySafariActivity.scopeControl.promptManualSsidConnect(manualConnectTitle, manualConnectInstructions, new CompletionHandler() {
                                    @Override
                                    public void done(boolean success) {
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Sends three asynchronous queries to the scope. Their answers arrive later through
     * onOriginMessage as module 14 responses, which refresh the lists. The timestamp lets the UI
     * timer detect queries left unanswered after 7000 ms.
     */
    void updateNetworkSettingsFromScope(){
        if (Telescope.isTelescopeOpen()) {
            // Send messages to Origin to refresh the networking settings contained within the fragment
            OriginApi.send_NetworkGetForceDirectConnect();
            OriginApi.send_NetworkGetWiFiNetworks();
            OriginApi.send_NetworkGetVisibleWiFi();
            networkRefreshTimeout = System.currentTimeMillis();
        }
    }

    /**
     * Status precedence: connected and on an "Origin-" prefixed SSID means direct Wi-Fi; connected
     * on another SSID shows that SSID; when disconnected, a pending delayed reconnect takes
     * precedence over an attempt in progress, which takes precedence over the plain disconnected
     * text. A null SSID is never treated as the Origin-prefixed network.
     */
    void updateUIForConnectionState() {
        boolean isConnected = Telescope.isTelescopeOpen();
        String currentSSID = Utility.currentNetworkSSID();
        boolean isBrandNetwork = currentSSID != null && currentSSID.startsWith("Origin-");

        if( isConnected && isBrandNetwork ) {
            connectionStatusLabel.setText(String.format(getString(R.string.settings_origin_wifi_connected_to_s_via_direct_wifi), "Origin"));
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_best_experience_instructions),
                    "Origin", "Origin"));
        } else if( isConnected ) {
            connectionStatusLabel.setText(String.format(getString(R.string.settings_origin_wifi_connected_to_s_via_s_wifi), "Origin", currentSSID));
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_edit_connections_instructions), "Origin"));
        } else {
            if( SkySafariActivity.scopeControl.delayedOriginReconnect ) {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(-1));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_waiting_for_s_to_connect_to_a_configured_network), "Origin"));
            } else if( SkySafariActivity.scopeControl.connectingScope ) {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(-1));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_connecting), "Origin"));
            } else {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(-1));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_must_connect_to_edit_settings), "Origin"));
            }
        }
    }

    /**
     * Reloads both adapters and requests layout; the layout managers are non-scrolling, so the
     * lists must be measured again when their row count changes.
     */
    void updateNetworkUI() {
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.requestLayout();

        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.requestLayout();

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //          Implementation: TelescopeConnectionListener
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void telescopeConnectionOpening() {
        updateNetworkUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        // Waits until the connection is open before asking for network settings, because the
        // queries need an open telescope to be sent.
        updateNetworkSettingsFromScope();
        updateNetworkUI();
    }

    @Override
    public void telescopeConnectionFailedWithError(int errorCode) {
        updateNetworkUI();
    }

    @Override
    public void telescopeConnectionClosed(boolean inErrorState) {
        updateNetworkUI();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //          Begin Origin Message Listener Interface
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onOriginMessage(int msgType, int msgModule, int msgAPI,
                                int arrayLen, String payloadStr, String flatPayloadStr){
        // These network responses require reconnecting to the scope after a delay
        if( msgAPI == 15002
                || msgAPI == 15012 ){
            SkySafariActivity.scopeControl.connectOriginAfterDelay(50, true);
        }


        // Network module responses
        if( msgModule == 14){
            updateNetworkUI();
        }
        updateUIForConnectionState();
    }

    @Override
    public void pauseOriginMessageListening(){
        // Must remove the same two modules that resumeOriginMessageListening adds, or the
        // dispatcher keeps a reference to this paused fragment.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 14);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 17);
    }

    @Override
    public void resumeOriginMessageListening(){
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 14);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 17);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //          END Origin Message Listener Interface
    ////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////
    //          Begin NetworkSelectListener
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor descriptor) {
        final String ssid = descriptor.getSSID();

        // Check for saved credentials that have not failed
        OriginApi.EnabledNetworkDescriptor enabledNetDesc = ScopeOriginWifiFragment.getEnabledNetworkDescriptorWithSSID(ssid);
        // Saved credentials count only when the scope has not flagged their password as wrong; a
        // wrong-password entry sends the user back to the password prompt.
        boolean hasSavedCredentilsForNetwork = (enabledNetDesc != null && !enabledNetDesc.getWrongPassword());
        if( hasSavedCredentilsForNetwork ) {
            // Connect phone and origin to network
            attemptToConnectPhoneAndOriginToWiFiNetworkNamed(ssid, null);
        }
        else {
            // Prompt user for password
            ScopeOriginWifiFragment.addWifiNetwork(ssid,
                    new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                        @Override
                        public void done(boolean userEnteredPasswordAndTappedSave, String password) {
                            // Refresh network settings from the scope
                            updateNetworkSettingsFromScope();

                            if (userEnteredPasswordAndTappedSave) {
                                // Connect phone and origin to network
                                attemptToConnectPhoneAndOriginToWiFiNetworkNamed(ssid, password);
                            }
                        }
                    });
        }
    }

    @Override
    public void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor descriptor) {
        // User wants to connect to this enabled network, connect to it
        final String ssid = descriptor.getSSID();

        // Connect phone and origin to network
        attemptToConnectPhoneAndOriginToWiFiNetworkNamed(ssid, null);
    }
}
