/*
 * Shows and edits the WiFi setup of a connected Origin scope: the networks it has configured, the
 * networks it can see, its force-direct and 5GHz settings, and actions to restart its WiFi, reset
 * the direct-connect password or run setup. The screen is always rebuilt from OriginApi response
 * caches. User actions send OriginApi commands, and the replies arrive through onOriginMessage,
 * which re-queries or redraws. Listeners for module 14 replies, connection changes and row taps
 * are added in onResume and removed in onPause. The pendingReconnect flag links a setting change
 * to a later reply, which hands off to scopeControl for an ad hoc reconnect.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.ArrayList;

/**
 * This fragment listens to its own buttons, scope connection events, Origin network-module
 * messages and row taps from both adapters. Nearly every path ends in the same
 * updateNetworkUI/updateButtons pair, which redraws from cache.
 */
public class ScopeOriginWifiFragment extends CustomTitleFragment implements Constants, View.OnClickListener, TelescopeConnectionListener, Origin.OnMessageListener, Origin.NetworkSelectListener {
    private static final String TAG = "ScopeOriginWifiFragment";

    //set when a change is made after which the scope will drop and re-establish its connection on its own
    private boolean pendingReconnect;

    /**
     * Its spinner is turned on when a command is sent and turned off by onOriginMessage when a
     * reply arrives, or at once by updateNetworkSettingsFromScope when no scope is open.
     */
    SwipeRefreshLayout swipeRefresh;

    SSTextView currentNetworkTV, ipAddressTV;

    SSButton setPasswordButton, reconnectWifiButton, runNetworkSetupQuickStartButton;

    SwitchMaterial forceDirectWifiConnectionSwitch;
    SwitchMaterial use5GHzWiFiConnectionSwitch;

    RecyclerView configuredWifiNetworks, visibleNetworks;

    /**
     * Each list has its own adapter, and both are filled only from OriginApi caches in
     * refreshNetworks, never from message data directly.
     */
    ConfiguredNetworksAdapter configuredNetworksAdapter;
    VisibleNetworksAdapter visibleNetworksAdapter;

    public ScopeOriginWifiFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only wires views here; the first queries are sent in onResume, after the listeners are
        // registered.
        mainView = inflater.inflate(R.layout.settings_origin_wifi, container, false);

        installCustomTitle(getString(R.string.origin_settings_wifi));

        swipeRefresh = (SwipeRefreshLayout)mainView.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh sends fresh queries and redraws from the current cache right away. The
        // redraw with new data happens when replies reach onOriginMessage, which also stops the
        // spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNetworkSettingsFromScope();
                updateNetworkUI();
                updateButtons();
            }
        });

        currentNetworkTV = (SSTextView)mainView.findViewById(R.id.settingsOriginWifi_SSIDTV);
        ipAddressTV = (SSTextView)mainView.findViewById(R.id.settingsOriginWifi_IPTV);

        forceDirectWifiConnectionSwitch = (SwitchMaterial) mainView.findViewById(R.id.settingsOriginWifi_forceDirectConnSwitch);
        // This listener also fires when updateButtons sets the checked state from cache.
        // forceDirectWifiConnectionChanged compares against the cached value, so such a change
        // sends nothing.
        forceDirectWifiConnectionSwitch.setOnCheckedChangeListener(new SwitchMaterial.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forceDirectWifiConnectionChanged();
            }
        });

        use5GHzWiFiConnectionSwitch = (SwitchMaterial) mainView.findViewById(R.id.settingsOriginWifi_use5GHzAccessSwitch);
        // Fires on programmatic setChecked from updateButtons too. use5GHzWiFiConnectionChanged
        // sends only when the switch differs from the cached requested value.
        use5GHzWiFiConnectionSwitch.setOnCheckedChangeListener(new SwitchMaterial.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                use5GHzWiFiConnectionChanged();
            }
        });

        setPasswordButton = (SSButton)mainView.findViewById(R.id.settingsOriginWifi_setPasswordButton);
        setPasswordButton.setOnClickListener(this);

        reconnectWifiButton = (SSButton)mainView.findViewById(R.id.settingsOriginWifi_restartWifiButton);
        reconnectWifiButton.setOnClickListener(this);

        configuredWifiNetworks = (RecyclerView)mainView.findViewById(R.id.settingsOriginWifi_configuredWifiRV);
        configuredNetworksAdapter = new ConfiguredNetworksAdapter();
        // Filled from cache here so the first layout already has rows; onResume refreshes again.
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.setAdapter(configuredNetworksAdapter);
        // The non-scrolling manager makes the list lay out every row rather than scroll inside its
        // own bounds.
        configuredWifiNetworks.setLayoutManager(new NonscrollingLinearLayoutManager(getActivity()));

        visibleNetworks = (RecyclerView)mainView.findViewById(R.id.settingsOriginWifi_visibleWifiRV);
        visibleNetworksAdapter = new VisibleNetworksAdapter();
        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.setAdapter(visibleNetworksAdapter);
        visibleNetworks.setLayoutManager(new NonscrollingLinearLayoutManager(getActivity()));

        runNetworkSetupQuickStartButton = (SSButton) mainView.findViewById(R.id.settingsOriginWifi_setupQuickStartButton);
        runNetworkSetupQuickStartButton.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the three buttons that registered this fragment; any
        // other view is ignored.
        if (view == this.setPasswordButton) {
            resetDirectConnectPasswordTapped();
        } else if (view == this.reconnectWifiButton) {
            restartScopeWiFiButtonTapped();
        } else if (view == this.runNetworkSetupQuickStartButton) {
            runNetworkSetupQuickStartButtonTapped();
        }
    }

    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so no reply or connection event reaches this
        // fragment while it is paused.
        super.onPause();
        pauseOriginMessageListening();
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        if (configuredNetworksAdapter != null) {
            configuredNetworksAdapter.removeListener(this);
        }
        if (visibleNetworksAdapter != null) {
            visibleNetworksAdapter.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added before the queries below are sent, so their replies reach
        // onOriginMessage.
        resumeOriginMessageListening();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
        if (configuredNetworksAdapter != null) {
            configuredNetworksAdapter.addListener(this);
        }
        if (visibleNetworksAdapter != null) {
            visibleNetworksAdapter.addListener(this);
        }

        // Force-direct is queried on every resume, even with no scope open, unlike the queries in
        // updateNetworkSettingsFromScope. updateButtons keeps the switch enabled while its cached
        // value is still null.
        OriginApi.send_NetworkGetForceDirectConnect();
        updateNetworkSettingsFromScope();
        updateNetworkUI();
        updateButtons();
    }

    void updateNetworkUI() {
        // Reloads both adapters from cache, then requests a layout so the non-scrolling lists
        // re-measure for the new row count.
        this.configuredNetworksAdapter.refreshNetworks();
        this.configuredWifiNetworks.requestLayout();
        this.visibleNetworksAdapter.refreshNetworks();
        this.visibleNetworks.requestLayout();

        // With a scope open, shows this device's current SSID and the scope IP, or an empty IP
        // when none is known.
        if (Telescope.isTelescopeOpen()) {
            currentNetworkTV.setText(Utility.currentNetworkSSID());
            String originIP = SkySafariAppOrigin.getInstance().originIPAddressString();
            if (originIP != null) {
                ipAddressTV.setText(originIP);
            } else {
                ipAddressTV.setText("");
            }
        } else {
            // Otherwise both labels show the same status text, checked in this order: waiting to
            // reconnect, connecting, no connection.
            if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.delayedOriginReconnect) {
                currentNetworkTV.setText(R.string.originstatus_waiting_to_reconnect);
                ipAddressTV.setText(R.string.originstatus_waiting_to_reconnect);
            } else if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.connectingScope) {
                String connectingScope = String.format(getString(R.string.origin_status_connecting), "Origin");
                currentNetworkTV.setText(connectingScope);
                ipAddressTV.setText(connectingScope);
            } else {
                currentNetworkTV.setText(R.string.settings_origin_no_connection);
                ipAddressTV.setText(R.string.settings_origin_no_connection);
            }
        }
    }

    void updateButtons() {
        // The reconnect button needs both an open connection and a cached Origin state other than
        // -1.
        boolean scopeUp = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() != -1;

        reconnectWifiButton.setEnabled(scopeUp);

        Boolean forcedDirectValue = OriginApi.NetworkGetForceDirectConnectResponsePayload.getValueFromCache();
        forceDirectWifiConnectionSwitch.setEnabled(scopeUp || forcedDirectValue == null); //may not have initial connection to scope, so allow failure case
        // A null cache value shows the switch off. The setChecked call fires
        // forceDirectWifiConnectionChanged, which sends nothing because its previous value is null
        // or equal.
        forceDirectWifiConnectionSwitch.setChecked(forcedDirectValue != null && forcedDirectValue);

        OriginApi.NetworkGet5GHzAccessPointResponsePayload payload = new OriginApi.NetworkGet5GHzAccessPointResponsePayload();
        payload.initializeFromCache();
        // The 5GHz switch is usable only when the scope reports 5GHz as allowed; otherwise it is
        // forced off and disabled. For example, allowed set and true with requested false gives an
        // enabled, unchecked switch.
        if (payload.is5GHzAllowedSet() && payload.get5GHzAllowed()) {
            use5GHzWiFiConnectionSwitch.setChecked(payload.get5GHzRequested());
            use5GHzWiFiConnectionSwitch.setEnabled(true);
        } else {
            use5GHzWiFiConnectionSwitch.setChecked(false);
            use5GHzWiFiConnectionSwitch.setEnabled(false);
        }
    }

    void updateNetworkSettingsFromScope() {
        // Only sends queries. Results land in the caches and are drawn when replies reach
        // onOriginMessage. With no scope open nothing can reply, so the spinner is stopped here.
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_NetworkGetWiFiNetworks();
            OriginApi.send_NetworkGetVisibleWiFi();
            OriginApi.send_NetworkGet5GHzAccessPoint();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    //action methods
    void use5GHzWiFiConnectionChanged() {
        // Compares the switch with the cached requested flag, treating an unset flag as false. A
        // command is sent only on a difference while a scope is open.
        OriginApi.NetworkGet5GHzAccessPointResponsePayload payload = new OriginApi.NetworkGet5GHzAccessPointResponsePayload();
        payload.initializeFromCache();
        boolean is5GHzEnabled = payload.is5GHzRequestedSet() && payload.get5GHzRequested();
        boolean setUser5GHzVal = use5GHzWiFiConnectionSwitch.isChecked();
        if (Telescope.isTelescopeOpen() && setUser5GHzVal != is5GHzEnabled) {
            boolean scope5GHzEnabled = payload.is5GHzAllowedSet() && payload.get5GHzAllowed();
            // The sent value is the switch ANDed with the cached allowed flag. For example, switch
            // on with allowed true gives true, and switch on with allowed unset gives false.
            final boolean set5GHzValue = setUser5GHzVal && scope5GHzEnabled;

            String wifiName = Utility.currentNetworkSSID();
            // When this device is on a network whose SSID starts with "Origin-", pendingReconnect
            // is set, so a later network-module reply runs findAdHocNetworkAndConnect.
            if (wifiName != null && wifiName.startsWith("Origin-")) {
                pendingReconnect = true;
            }

            // The same value goes to both the constructor and setValue before the send.
            new OriginApi.Network5GHzAccessPointCommandPayload(set5GHzValue).setValue(set5GHzValue).send();
        }
    }

    /**
     * Acts only when a scope is open, the cached value is known and the switch differs from it.
     * Turning it on asks for confirmation first, while turning it off sends at once. Cancelling
     * resets the switch, which re-enters this method and sends nothing because the switch matches
     * the cache again.
     */
    void forceDirectWifiConnectionChanged() { //NetworkForceDirectConnectCommandPayload
        boolean newForcedDirectValue = forceDirectWifiConnectionSwitch.isChecked();
        Boolean previousForcedDirectValue = OriginApi.NetworkGetForceDirectConnectResponsePayload.getValueFromCache();
        if (Telescope.isTelescopeOpen() && previousForcedDirectValue != null && newForcedDirectValue != previousForcedDirectValue) {
            if (newForcedDirectValue) {
                String title = getString(R.string.settings_origin_wifi_force_direct_connection_title);
                String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_force_direct_connection_msg),
                        "Origin", "Origin-");
                Utility.showAlertOKCancel(this.getContext(), title, msg,
                        SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_force_direct_connection_button),
                        getString(R.string.generic_app_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    new OriginApi.NetworkForceDirectConnectCommandPayload().setValue(true).send();
                                    // Once confirmed, the command is sent, a later reply will
                                    // start the ad hoc reconnect, and the spinner runs until then.
                                    pendingReconnect = true;
                                    swipeRefresh.setRefreshing(true);
                                } else {
                                    forceDirectWifiConnectionSwitch.setChecked(false);
                                }
                            }
                        });
            } else {
                // Turning the setting off leaves pendingReconnect alone, so the reply to this
                // command only redraws.
                new OriginApi.NetworkForceDirectConnectCommandPayload().setValue(false).send();
                swipeRefresh.setRefreshing(true);
            }
        }
    }

    void findAdHocNetworkAndConnect() {
        // Hands off to scopeControl: it flags a search for Origin networks, schedules
        // connectOriginAfterDelay(10, true), and then triggers the done button's click handler.
        SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection = true;
        SkySafariActivity.scopeControl.connectOriginAfterDelay(10,true);
        doneBtn.callOnClick();
    }

    void restartScopeWiFiButtonTapped() {
        if (Telescope.isTelescopeOpen()) {
            String title = getString(R.string.settings_origin_wifi_restart_scope_wifi_title);

            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_disconnect_and_attempt_to_reconnect_to_a_configured_wifi_network), "Origin");

            // The message is chosen from the cached configured-network list. With none cached,
            // whether null or empty, the text about the scope creating its own network is used
            // instead.
            OriginApi.EnabledNetworkDescriptor[] configuredNetworks = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();

            int numConfigured = 0;
            if (configuredNetworks != null) {
                numConfigured = configuredNetworks.length;
            }

            if (numConfigured == 0) {
                msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network), "Origin", "Origin-");
            }

            Utility.showAlertOKCancel(this.getContext(), title, msg, getString(R.string.settings_origin_wifi_restart_button), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the reconnect command is sent; this screen updates when
                            // connection events or replies arrive.
                            OriginApi.send_NetworkReconnectWiFi();
                        }
                    }
                });
        }
    }

    void resetDirectConnectPasswordTapped() {
        // With no scope open, the tap does nothing.
        if (Telescope.isTelescopeOpen()) {
            String wifiName = Utility.currentNetworkSSID();
            // Password reset is allowed only when this device is on a network whose SSID starts
            // with "Origin-". Otherwise an alert explains the direct-connect requirement.
            boolean isConnectedToSky = (wifiName != null) && wifiName.startsWith("Origin-");

            if (!isConnectedToSky) {
                String title = getString(R.string.origin_wifi_must_be_in_direct_connect);
                String msg = getString(R.string.origin_wifi_must_be_in_direct_connect_msg);
                Utility.showAlert(SkySafariActivity.currentInstance,
                        title,
                        msg,
                        null);
            } else {
                // Pushes the reset screen into this fragment's container.
                ScopeOriginWifiFragment.addFragment(new OriginWiFiPasswordResetFragment(), containerResourceID);
            }
        }
    }

    void runNetworkSetupQuickStartButtonTapped() {
        // The done button is triggered before the quick start fragment is added to the main
        // content view.
        doneBtn.callOnClick();
        ScopeOriginWifiFragment.addFragment(new SkyBoxQuickStartFragment(), R.id.mainContentView);
    }

    //Origin.OnMessageListener
    @Override
    public void onOriginMessage(int messageType, int module, int command, int status, String instance, String data) {
        //messages from the network module (14), dispatched by command code
        if (messageType == 2 && module == 14) {
            // Only type-2 messages from module 14 get here. For 15004, a pending reconnect starts
            // the ad hoc search and leaves pendingReconnect as it is; otherwise force-direct is
            // re-queried and the switches are redrawn from cache.
            if (command == 15004) {
                if (pendingReconnect) {
                    findAdHocNetworkAndConnect();
                } else {
                    OriginApi.send_NetworkGetForceDirectConnect();
                    updateButtons();
                }
            } else if (command == 15007) {
                updateButtons();
                swipeRefresh.setRefreshing(false);
            } else if (command == 15000) {
                OriginApi.send_NetworkGet5GHzAccessPoint();
                if (pendingReconnect) {
                    pendingReconnect = false;
                    findAdHocNetworkAndConnect();
                }
            } else if (command == 15012) {
                swipeRefresh.setRefreshing(false);
                SkySafariActivity.scopeControl.connectOriginAfterDelay(50,true);
                doneBtn.callOnClick();
            } else if (command == 15002) {
                swipeRefresh.setRefreshing(false);
                SkySafariActivity.scopeControl.connectOriginAfterDelay(50,true);
                doneBtn.callOnClick();
            } else if (command == 15003) {
                updateNetworkSettingsFromScope();
            } else if (command == 15001) {
                updateNetworkSettingsFromScope();
            } else {
                updateNetworkUI();
                updateButtons();
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void pauseOriginMessageListening() {
        // Registration is by module number 14, the same module onOriginMessage filters on.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 14);
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 14);
    }

    //TelescopeConnectionListener
    @Override
    public void telescopeConnectionOpening() {
        // All four connection callbacks redraw the same way, so the labels and placeholder rows
        // move between connecting, connected and no-connection text as the state changes.
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionOpened() {
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionFailedWithError(int errCode) {
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionClosed(boolean expected) {
        updateNetworkUI();
        updateButtons();
    }

    //Origin.NetworkSelectListener
    @Override
    public void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor item) {
        // Only a network with no stored password opens the add dialog. After a password is entered
        // and sent, the lists are re-queried so the new entry appears.
        String ssid = item.getSSID();
        boolean hasConfiguredPassword = item.getHasConfiguredPassword();
        if (!hasConfiguredPassword) {
            addWifiNetwork(ssid, new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                @Override
                public void done(boolean success, String password) {
                    if (success) {
                        updateNetworkSettingsFromScope();
                    }
                }
            });
        } //else no action
    }

    @Override
    public void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor item) {
        String ssid = item.getSSID();
        // isConnectedAlready compares against this device's current SSID. isEnabled is true when
        // the SSID is in the scope's visible-network cache.
        boolean isConnectedAlready = ssid.equals(Utility.currentNetworkSSID());
        boolean isEnabled = isNetworkSSIDVisibleToOrigin(ssid);
        // A visible network this device is not already on gets the connect dialog. A network this
        // device is on, or one the scope cannot see, gets the remove dialog.
        if (!isConnectedAlready && isEnabled) {
            connectOriginToSpecificNetwork(ssid, new CompletionHandler() {
                @Override
                public void done(boolean success) {
                    // Success starts the spinner, which a later network reply stops. Failure
                    // re-queries the lists; this also covers cancel and removing a network this
                    // device is not on.
                    if (success) {
                        swipeRefresh.setRefreshing(true);
                        updateNetworkUI();
                        updateButtons();
                    } else {
                        updateNetworkSettingsFromScope();
                    }
                }
            });
        } else {
            removeWifiNetwork(item, new CompletionHandler() {
                @Override
                public void done(boolean success) {
                    if (success) {
                        updateNetworkSettingsFromScope();
                        // Removing the network this device is on also sends a WiFi reconnect to
                        // the scope. The labels are redrawn whether or not the removal was
                        // confirmed.
                        if (isConnectedAlready) {
                            swipeRefresh.setRefreshing(true);
                            OriginApi.send_NetworkReconnectWiFi();
                        }
                    }
                    updateNetworkUI();
                }
            });
        }
    }

    //ADAPTER UI
    public static class ConfiguredNetworksAdapter extends NetworksAdapter {
        /**
         * Replaced wholesale by refreshNetworks; it is null when no scope is open or nothing is
         * cached.
         */
        OriginApi.EnabledNetworkDescriptor configuredNetworks[] = null;

        @Override
        public int getItemCount() {
            // Never returns zero, so a null or empty list still yields one placeholder row. For
            // example, null gives 1, an empty array gives 1, and three entries give 3.
            return (configuredNetworks != null && configuredNetworks.length > 0) ? configuredNetworks.length : 1;
        }

        public int getNetworkCount() {
            // The real entry count, unlike getItemCount; it is 0 for null.
            return (configuredNetworks != null) ? configuredNetworks.length : 0;
        }

        public void refreshNetworks() {
            // Reads the cache only while the scope is open, then tells RecyclerView that every row
            // changed.
            if (Telescope.isTelescopeOpen()) {
                configuredNetworks = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
            } else {
                configuredNetworks = null;
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent,R.layout.secondary_settings_row);
        }

        @Override
        public void onBindViewHolder(@NonNull SSViewHolder holder, int position) {
            // Placeholder row: a null list gets connection-status text, and an empty one gets the
            // "none" text.
            if (configuredNetworks == null || position >= configuredNetworks.length) {
                initializeViewHolderForNoNetworks(holder, configuredNetworks == null,false);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                if (configuredNetworks[position].getWrongPassword()) {
                    holder.icon.setImageResource(R.drawable.wifi_exclamationmark);
                } else {
                    // Signal strength is looked up by SSID in the visible-network cache. A
                    // configured network missing there keeps strength 0 and gets the wifi_off
                    // icon.
                    OriginApi.VisibleNetworkDescriptor network = VisibleNetworksAdapter.getVisibleNetworkDescriptorWithSSID(configuredNetworks[position].getSSID());
                    int strength = 0;
                    if (network != null) {
                        strength = network.getSignalStrength();
                    }
                    holder.icon.setImageResource(VisibleNetworksAdapter.getIconForSignalStrength(strength));
                }

                String networkName = configuredNetworks[position].getSSID();
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(networkName);
                // The IP detail shows only on the row matching this device's current SSID, and
                // only when the IP is known.
                if (networkName.equals(Utility.currentNetworkSSID()) && SkySafariAppOrigin.getInstance().originIPAddressString() != null) {
                    holder.detailText.setVisibility(View.VISIBLE);
                    holder.detailText.setText(SkySafariAppOrigin.getInstance().originIPAddressString());
                } else {
                    holder.detailText.setVisibility(View.GONE);
                }
                holder.setEnabled(true);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time and bounds-checked, because the array
                        // may have been replaced since binding and an unbound holder reports a
                        // negative position.
                        int adapterPosition = holder.getBindingAdapterPosition();
                        if (configuredNetworks != null && adapterPosition >= 0 && adapterPosition < configuredNetworks.length) {
                            notifyListenersOfEnabledNetworkSelection(configuredNetworks[adapterPosition]);
                        }
                    }
                });
            }

            holder.rightIcon.setVisibility(View.GONE);
        }
    }

    public static class VisibleNetworksAdapter extends NetworksAdapter {
        /**
         * Holds only the cached entries whose getIsVisible is true.
         */
        OriginApi.VisibleNetworkDescriptor visibleNetworks[] = null;

        @Override
        public int getItemCount() {
            return (visibleNetworks != null && visibleNetworks.length > 0) ? visibleNetworks.length : 1;
        }

        public int getNetworkCount() {
            return (visibleNetworks != null) ? visibleNetworks.length : 0;
        }

        public void refreshNetworks() {
            if (Telescope.isTelescopeOpen()) {
                OriginApi.VisibleNetworkDescriptor[] networks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
                if (networks != null) {
                    ArrayList<OriginApi.VisibleNetworkDescriptor> networksArrayList = new ArrayList<>();
                    for(OriginApi.VisibleNetworkDescriptor network : networks) {
                        if (network.getIsVisible()) {
                            networksArrayList.add(network);
                        }
                    }
                    // An all-hidden cache gives an empty array, not null, so the row shows the "no
                    // visible networks" text instead of connection status.
                    visibleNetworks = networksArrayList.toArray(new OriginApi.VisibleNetworkDescriptor[0]);
                } else {
                    visibleNetworks = null;
                }
            } else {
                visibleNetworks = null;
            }
            notifyDataSetChanged();
        }

        /**
         * Searches the full cache, including entries the list filters out for getIsVisible false.
         * The first SSID match wins, and the result is null when there is none.
         */
        public static OriginApi.VisibleNetworkDescriptor getVisibleNetworkDescriptorWithSSID(String ssid) {
            OriginApi.VisibleNetworkDescriptor[] visibleNetworks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
            if (visibleNetworks != null && visibleNetworks.length != 0) {
                for (OriginApi.VisibleNetworkDescriptor visibleNetwork: visibleNetworks) {
                    String visibleNetworkSSID = visibleNetwork.getSSID();
                    if (visibleNetworkSSID != null && visibleNetworkSSID.equals(ssid)) {
                        return visibleNetwork;
                    }
                }
            }
            return null;
        }

        @NonNull
        @Override
        public SSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent,R.layout.secondary_settings_row);
        }

        @Override
        public void onBindViewHolder(@NonNull SSViewHolder holder, int position) {
            // A null list gets connection-status text, and an empty one gets the "no visible
            // networks" text.
            if (visibleNetworks == null || position >= visibleNetworks.length) {
                initializeViewHolderForNoNetworks(holder, visibleNetworks == null,true);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                if (visibleNetworks[position].getHasWrongPassword()) {
                    holder.icon.setImageResource(R.drawable.wifi_exclamationmark);
                } else {
                    int signalStrength = visibleNetworks[position].getSignalStrength();
                    holder.icon.setImageResource(getIconForSignalStrength(signalStrength));
                }
                holder.text.setText(visibleNetworks[position].getSSID());
                holder.setEnabled(true);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getBindingAdapterPosition();
                        if (visibleNetworks != null && adapterPosition >= 0 && adapterPosition < visibleNetworks.length) {
                            notifyListenersOfVisibleNetworkSelection(visibleNetworks[adapterPosition]);
                        }
                    }
                });
            }

            holder.rightIcon.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
        }

        /**
         * Maps signal strength to an icon: exactly 0 is off, at or below -80 is one bar, at or
         * below -70 is two bars, and anything else is full. For example, -75 gives two bars, -85
         * gives one and -60 gives full; a positive value also gives full.
         */
        static int getIconForSignalStrength(int signalStrength) {
            if (signalStrength == 0) {
                return R.drawable.wifi_off;
            } else if (signalStrength <= -80) {
                return R.drawable.wifi_1_bar_24px;
            } else if (signalStrength <= -70) {
                return R.drawable.wifi_2_bar_24px;
            } else {
                return R.drawable.wifi;
            }
        }
    }

    /**
     * Shared base for both lists, holding the row-tap listeners and the placeholder-row setup.
     */
    public static abstract class NetworksAdapter extends RecyclerView.Adapter<SSViewHolder> {
        //listeners
        ArrayList<Origin.NetworkSelectListener> listeners = new ArrayList<Origin.NetworkSelectListener>();

        /**
         * The placeholder text follows the same status order as the updateNetworkUI labels.
         * INVISIBLE keeps the icon's space in the row, and the row is disabled.
         */
        protected void initializeViewHolderForNoNetworks(SSViewHolder viewHolder, boolean isTelescopeDisconnected, boolean isVisibleNetwork) {
            //update UI - not visible, gray, no action, not selectable etc.
            if (isTelescopeDisconnected) {
                if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.delayedOriginReconnect) {
                    viewHolder.text.setText(R.string.originstatus_waiting_to_reconnect);
                } else if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.connectingScope) {
                    String connectingScope = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_status_connecting), "Origin");
                    viewHolder.text.setText(connectingScope);
                } else {
                    viewHolder.text.setText(R.string.settings_origin_no_connection);
                }
            } else {
                if (isVisibleNetwork) {
                    viewHolder.text.setText(R.string.settings_origin_wifi_no_visible_networks_rowtext);
                } else {
                    viewHolder.text.setText(R.string.settings_origin_wifi_none_rowtext);
                }
            }

            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.detailText.setVisibility(View.GONE);
            viewHolder.setEnabled(false);
        }

        //listeners
        public void addListener(Origin.NetworkSelectListener listener) {
            // Skips duplicates, so repeated onResume calls register the fragment only once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(Origin.NetworkSelectListener listener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        protected void notifyListenersOfVisibleNetworkSelection(OriginApi.VisibleNetworkDescriptor descriptor) {
            // Calls listeners in the order they were added.
            for(Origin.NetworkSelectListener listener : listeners) {
                listener.visibleNetworkSelected(descriptor);
            }
        }

        protected void notifyListenersOfEnabledNetworkSelection(OriginApi.EnabledNetworkDescriptor descriptor) {
            for(Origin.NetworkSelectListener listener : listeners) {
                listener.enabledNetworkSelected(descriptor);
            }
        }
    }

    public static class NonscrollingLinearLayoutManager extends LinearLayoutManager {

        public NonscrollingLinearLayoutManager(Context context) {
            super(context);
        }

        public NonscrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NonscrollingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        //disables vertical scrolling of the list
        @Override
        public boolean canScrollVertically() {
            // Returning false keeps RecyclerView from scrolling vertically; the constructors above
            // only pass through to LinearLayoutManager.
            return false;
        }
    }

    public static String configuredWiFiNetworkSSIDAtIndex(int networkIndex) {
        // Returns null when nothing is cached or the index is past the end.
        OriginApi.EnabledNetworkDescriptor[] configuredNetworks = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
        if (configuredNetworks != null && networkIndex < configuredNetworks.length) {
            return configuredNetworks[networkIndex].getSSID();
        }

        return null;
    }

    public static boolean isNetworkSSIDVisibleToOrigin(String wifiSSID) {
        // Matches against the full visible-network cache, not the filtered adapter list. It
        // returns false when the cache is null or empty.
        OriginApi.VisibleNetworkDescriptor[] visibleNetworkDescriptors = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
        if (visibleNetworkDescriptors != null && visibleNetworkDescriptors.length != 0) {
            for (OriginApi.VisibleNetworkDescriptor visibleNetworkDescriptor: visibleNetworkDescriptors) {
                String visibleNetworkSSID = visibleNetworkDescriptor.getSSID();
                if (visibleNetworkSSID != null && visibleNetworkSSID.equals(wifiSSID)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static OriginApi.EnabledNetworkDescriptor getEnabledNetworkDescriptorWithSSID(String wifiSSID) {
        // Returns the first cached configured entry with an equal SSID, or null. A null wifiSSID
        // never matches, because equals(null) is false.
        OriginApi.EnabledNetworkDescriptor[] enabledNetworkDescriptors = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
        if (enabledNetworkDescriptors != null && enabledNetworkDescriptors.length != 0) {
            for (OriginApi.EnabledNetworkDescriptor enabledNetworkDescriptor: enabledNetworkDescriptors) {
                String enabledNetworkSSID = enabledNetworkDescriptor.getSSID();
                if (enabledNetworkSSID != null && enabledNetworkSSID.equals(wifiSSID)) {
                    return enabledNetworkDescriptor;
                }
            }
        }

        return null;
    }

    public static boolean isNetworkSSIDConfiguredForOrigin(String wifiSSID) {
        return getEnabledNetworkDescriptorWithSSID(wifiSSID) != null;
    }

    public static boolean isNetworkSSIDConfiguredForOriginWithIncorrectPassword(String wifiSSID) {
        // False both when the SSID is not configured and when it is configured without a
        // wrong-password mark.
        boolean result = false;
        OriginApi.EnabledNetworkDescriptor network = getEnabledNetworkDescriptorWithSSID(wifiSSID);
        if (network != null) {
            result = network.getWrongPassword();
        }

        return result;
    }

    //this will attempt to connect Origin to a specific existing network - launches alert to manually connect scope if desired, too
    public static void connectOriginToSpecificNetwork(final String wifiSSID, final CompletionHandler handler) {
        // A null SSID ends at once with done(false); the handler may be null anywhere in this
        // method.
        if (wifiSSID == null) {
            if (handler != null) {
                handler.done(false);
            }
            return;
        }

        // When the scope cannot see the SSID, a non-cancelable alert is shown, and dismissing it
        // reports done(false).
        if (!isNetworkSSIDVisibleToOrigin(wifiSSID)) {
            String title = String.format(
                    SkySafariActivity.currentInstance.getString(R.string.origin_wifi_cannot_connect_to_ssid_title),
                    wifiSSID);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_cannot_connect_to_ssid_not_visible_msg), wifiSSID, "Origin");
            Utility.showAlert(SkySafariActivity.currentInstance,
                    title,
                    msg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handler != null) {
                                handler.done(false);
                            }
                        }
                    }).setCancelable(false);
        } else {
            String platformName = "Origin";
            String title = String.format(
                    SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_to_ssid_title),
                    platformName, wifiSSID);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_to_ssid_message),
                            SkySafariActivity.currentInstance.getString(R.string.generic_app_connect), platformName, wifiSSID);

            // The message depends on whether this device is already on the target SSID.
            boolean isCurrentNetwork = Utility.currentNetworkSSID() != null && wifiSSID.equals(Utility.currentNetworkSSID());
            if (!isCurrentNetwork) {
                msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_attempt_to_connect_to_the_network_named_ssid_message), platformName, wifiSSID);
            }

            final boolean isCurrentNetworkSSID = isCurrentNetwork;

            Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance,
                    title,
                    msg,
                    SkySafariActivity.currentInstance.getString(R.string.generic_app_connect),
                    SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                    SkySafariActivity.currentInstance.getString(R.string.origin_wifi_remove_configuration_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) { //connect to WiFi
                                //have Origin connect to the network
                                OriginApi.send_NetworkConnectToSpecificNetwork(wifiSSID);

                                if (!isCurrentNetworkSSID) { //if Origin won't disconnect you, display an additional prompt/alert informing the user to manually join wifi
                                    String autoConnectMsgTitle = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), wifiSSID);
                                    String autoConnectMsg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", wifiSSID);

                                    SkySafariActivity.scopeControl.promptManualSsidConnect(autoConnectMsgTitle,autoConnectMsg, null);
                                }

                                // The positive button reports done(true) right after sending,
                                // before the scope has acted.
                                if (handler != null) {
                                    handler.done(true);
                                }
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // The neutral button deletes the configuration. The handler gets
                                // true only when that was this device's current network, so
                                // enabledNetworkSelected treats that case as a success and
                                // otherwise re-queries.
                                OriginApi.send_NetworkDeleteWiFiNetwork(wifiSSID);
                                if (handler != null) {
                                    handler.done(isCurrentNetworkSSID);
                                }
                            } else {
                                if (handler != null) {
                                    handler.done(false);
                                }
                            }
                        }
                    }).setCancelable(false);
        }
    }

    /**
     * Same (success, password) shape as WiFiPasswordDialog.WiFiPasswordCompletionHandler, which
     * addWifiNetwork takes instead.
     */
    public interface AddWifiWithPasswordCompletionHandler {
        public void done(boolean success, String password);
    }

    public static void addWifiNetwork(final String wifiSSID, final WiFiPasswordDialog.WiFiPasswordCompletionHandler handler) {
        // A null SSID does nothing and never calls the handler. The dialog starts with an empty
        // password, the add command is sent only on success, and the handler is told either way.
        if (wifiSSID != null) {
            //Password prompt
            WiFiPasswordDialog.show(
                    String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_add_network_ssid_title), wifiSSID),
                    String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_add_network_ssid_msg), wifiSSID),
                    "",
                    new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                        public void done(boolean success, String password) {
                            if (success) {
                                OriginApi.send_NetworkAddWiFiNetwork(password, wifiSSID);
                            }

                            if (handler != null) {
                                handler.done(success,password);
                            }
                        }
                    });
        }
    }

    public static void removeWifiNetwork(OriginApi.EnabledNetworkDescriptor network, final CompletionHandler completionHandler) {
        // Does nothing, not even calling completionHandler, when no activity instance exists. The
        // alert is non-cancelable, so one of its two buttons always resolves the handler.
        if (SkySafariActivity.currentInstance != null) {
            //confirmation
            final String wifiNameToRemove = network.getSSID();
            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_remove_network_s_title),wifiNameToRemove);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_would_you_like_to_remove_the_wifi_network_msg),wifiNameToRemove);

            Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, msg,
                    SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_remove_btn),
                    SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // done(true) is reported as soon as the delete command is sent.
                                OriginApi.send_NetworkDeleteWiFiNetwork(wifiNameToRemove);

                                if (completionHandler != null) {
                                    completionHandler.done(true);
                                }
                            } else {
                                if (completionHandler != null) {
                                    completionHandler.done(false);
                                }
                            }
                        }
                    }).setCancelable(false);
        }
    }
}
