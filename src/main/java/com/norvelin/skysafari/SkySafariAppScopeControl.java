/*
 * Drives telescope connections: it finds an origin scope on the current network or on the scope's
 * own ad hoc Wi-Fi, opens a telescope link on a worker thread, polls the position on a main-thread
 * timer, and runs align and slew commands with error dialogs. connectOrigin finds an address
 * through a TCP probe, UDP discovery, or a Wi-Fi scan and network request, and hands it to
 * connectToOriginAtIPAddress, which leads to connectScope. connectScope runs startConnectingScope
 * on a new thread; that method loads the selected equipment settings into the Telescope library,
 * opens the link and posts finishConnectingScope to the UI thread. The connectingScope,
 * reconnectScope and delayedOriginReconnect flags and the static telError are shared by these
 * threads and callbacks. Every registered TelescopeConnectionListener, this object included, is
 * told of each open, failure and close.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.BluetoothConnection;
import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements TelescopeConnectionListener itself, so connectOrigin and connectScope can register
 * this instance beside the activity; its own callbacks start or pause origin message listening.
 * All UI work goes through SkySafariActivity.currentInstance, so most methods need a live
 * activity, and only some paths check it for null.
 */
class SkySafariAppScopeControl implements Constants, TelescopeConnectionListener {
    private static String TAG = "SkySafariActivityScopeControl";
    // Shared pool for origin discovery and network work; idle threads end on their own.
    private static final ExecutorService originWorkExecutor = Executors.newCachedThreadPool();

    /**
     * Counts password prompts in the current origin connect attempt. switchToSSID prompts only
     * while the count is below 1 and saves the typed password only when it is above 0.
     * connectOrigin resets it to 0.
     */
    private int numTimesAskedForPassword;
    /**
     * When true, slews target the chart center instead of the selected object, and slewScope skips
     * the sun warning.
     */
    boolean slewToChartCenter;

    /**
     * Time in milliseconds of the last repeated move command in updateScope, or 0 when no repeat
     * has been recorded.
     */
    private long lastMoveTick;
    /**
     * Lets the open loop in startConnectingScope retry with a one second pause; when false, the
     * first failed open ends the loop. finishConnectingScope clears it.
     */
    public boolean reconnectScope;
    /**
     * Set from the start of a connect attempt until finishConnectingScope or an origin discovery
     * path clears it. connectOrigin returns at once while it is set, and updateScope and
     * updateCelestronOrigin skip polling.
     */
    boolean connectingScope;
    /**
     * Preference key for the last origin connection. connectOrigin stores the connected SSID under
     * it and handleOriginAdHocWiFiConnectionSuccess stores the found address; readers test only
     * whether the value starts with "Origin-".
     */
    public static String LAST_SUCCESSFULL_ORIGIN_WIFI = "LastSuccessfulOriginWifiSSID"; //key
    /**
     * Set by connectOriginAfterDelay and cleared by reconnectOrigin. While it is set,
     * connectOrigin and connectOriginAfterDelay return without work, so only one timed reconnect
     * is pending at a time.
     */
    boolean delayedOriginReconnect;
    /**
     * Whether discovery produced an address to connect to. It is cleared at each connectOrigin
     * start and when a non-background close is reported.
     */
    boolean foundOriginConnection;
    /**
     * Consecutive failed position reads in updateScope. Any good read resets it, and so does the
     * third failure, which raises the disconnect dialog.
     */
    private int failedUpdates;

    /**
     * Path of the scope log file for this connection, or an empty string when logging is off.
     * connectScope sets it and startConnectingScope passes it to Telescope.openTelescope.
     */
    private String telComLog;

    /**
     * Listeners told of opening, opened, failure and close. addTelescopeConnectionListener creates
     * the list lazily, and access is guarded by synchronizing on the list itself.
     */
    ArrayList<TelescopeConnectionListener> telescopeConnectionListeners;

    /**
     * Result of the last Telescope call in a connect or poll, with 0 meaning success. It is static
     * and written from the connect worker thread, the mount dialog handler on the UI thread and
     * updateCelestronOrigin; finishConnectingScope reads it.
     */
    private static int telError;
    /**
     * Handler for the position poll, created by the first startScopeTimer call on that thread's
     * Looper. scopeUpdateTimerRunning decides whether scopeUpdateTimerTask posts itself again.
     */
    Handler scopeUpdateTimer;
    boolean scopeUpdateTimerRunning;
    Runnable scopeUpdateTimerTask;

    /**
     * Static so it survives between updateScope calls. It is set while the focuser reports
     * calibration, then used once to read the new min and max after calibration ends.
     */
    private static boolean sFocuserWasCalibrating = false;

    /**
     * Bottom sheet listing origin choices. It reports the choice through the adapter's
     * OriginScopePickedListener, with null for the cancel button and again with null in onDestroy.
     * A listener that dismisses the sheet after a pick must clear itself first, or it also
     * receives that later null.
     */
    public static class OriginScopeSelectionMenu extends SSBottomSheetDialogFragment {
        public static final String TAG = "OriginScopeSelectionMenu";
        public interface OriginScopePickedListener { void onOriginScopePicked(String scopeID); }
        RecyclerView originIDsRV;
        OriginIDListAdapter originIDListAdapter;
        public OriginScopeSelectionMenu() {

        }
        /**
         * Must be called before the sheet is shown: onViewCreated attaches the adapter only if it
         * is already set, and the cancel button and onDestroy reach the listener through it.
         */
        void setOriginIdListAdapter(OriginIDListAdapter originIDListAdapter) {
            this.originIDListAdapter = originIDListAdapter;
        }
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.origin_connect_pick_scope, container, false);
        }
        /**
         * The title formats the word "Origin" into a string resource, the list gets a vertical
         * LinearLayoutManager and the held adapter, and over-scroll effects are turned off.
         */
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView titleText = view.findViewById(R.id.originConnectPickScope_title);
            titleText.setText(String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_choose_an_origin_title), "Origin"));
            originIDsRV = view.findViewById(R.id.originConnectPickScope_scopeList);
            originIDsRV.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (originIDListAdapter != null) {
                originIDsRV.setAdapter(originIDListAdapter);
            }
            originIDsRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The cancel button only reports null and does not dismiss; the listener decides what
            // follows, such as dismissing and reporting failure.
            SSButton cancelBtn = (SSButton)view.findViewById(R.id.originConnectPickScope_cancelBtn);
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (originIDListAdapter != null && originIDListAdapter.getOriginScopePickedListener() != null) {
                            originIDListAdapter.getOriginScopePickedListener().onOriginScopePicked(null);
                        }
                    }
                });
            }
        }
        /**
         * Applies Utility.colorizeDialog to the dialog the base class builds, so the sheet gets
         * the app's dialog coloring.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Utility.colorizeDialog(dialog);
            return dialog;
        }
        /**
         * Reports null when the sheet goes without an answer, as on back or a swipe. A listener
         * that clears itself once it has answered a pick or cancel gets no call from the destroy
         * that follows.
         */
        @Override
        public void onDestroy() {
            if (originIDListAdapter != null && originIDListAdapter.getOriginScopePickedListener() != null) {
                originIDListAdapter.getOriginScopePickedListener().onOriginScopePicked(null);
            }
            super.onDestroy();
        }
    }
    /**
     * Adapter that shows one centered text row per string, either an SSID or an IP address, and
     * forwards taps to the picked listener.
     */
    public static class OriginIDListAdapter extends RecyclerView.Adapter<SSViewHolder> {
        private ArrayList<String> originScopeIDs;
        private OriginScopeSelectionMenu.OriginScopePickedListener originScopePickedListener;
        void setOriginScopePickedListener(OriginScopeSelectionMenu.OriginScopePickedListener originScopePickedListener) {
            this.originScopePickedListener = originScopePickedListener;
        }
        OriginScopeSelectionMenu.OriginScopePickedListener getOriginScopePickedListener() {
            return originScopePickedListener;
        }
        /**
         * Replaces the whole list and redraws. The list is held by reference, so the caller's list
         * is what the rows show.
         */
        void setOriginScopeIDs(ArrayList<String> originScopeIDs) {
            this.originScopeIDs = originScopeIDs;
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached before setOriginScopeIDs
            // is called.
            return (originScopeIDs == null) ? 0 : originScopeIDs.size();
        }
        @NonNull
        @Override
        public SSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent, R.layout.centered_text_row);
        }
        /**
         * Binds the text and installs a click listener that reads the position again at click time
         * through getBindingAdapterPosition, so a recycled holder reports the string it shows now
         * rather than the one it was first bound to.
         */
        @Override
        public void onBindViewHolder(@NonNull final SSViewHolder holder, int i) {
            String originID = originScopeIDs.get(i);
            holder.text.setText(originID);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getBindingAdapterPosition();
                    String originID = originScopeIDs.get(position);
                    if (originScopePickedListener != null) {
                        originScopePickedListener.onOriginScopePicked(originID);
                    }
                }
            });
        }
    }
    /**
     * True while an ad hoc Wi-Fi scan for origin networks runs. It is set when the scan starts and
     * cleared when scan results are processed or a requested network becomes available.
     */
    boolean searchingForOriginNetworksForAdHocConnection;
    /**
     * Receiver for one scan-results broadcast. It is non-null only between registration and
     * wifiScanProcessResults, and a non-null value stops a second attempt from registering
     * another.
     */
    BroadcastReceiver wifiScanReceiver;
    /**
     * Offers to open the system Wi-Fi settings so the user can join a network by hand. done(true)
     * means only that settings were opened, not that a network was joined, so callers check the
     * current SSID afterwards. The alert can be dismissed with back only when there is no handler,
     * so a supplied handler always gets a result from a button.
     */
    void promptManualSsidConnect(String title, String msg, CompletionHandler completionHandler) {
        Utility.showAlertOKCancel(
                SkySafariActivity.currentInstance,
                title,
                msg,
                SkySafariActivity.currentInstance.getString(R.string.origin_select_wi_fi),
                SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selected) {
                        if (selected == DialogInterface.BUTTON_POSITIVE) {
                            Intent wiFiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            SkySafariActivity.currentInstance.startActivity(wiFiSettingsIntent);
                            if (completionHandler != null) {
                                completionHandler.done(true);
                            }
                        } else {
                            if (completionHandler != null) {
                                completionHandler.done(false);
                            }
                        }
                    }
                }).setCancelable(completionHandler == null);
    }
    /**
     * Formats the title and message with the word "Origin" and the SSID, then defers to
     * promptManualSsidConnect. switchToSSID uses it when the network request fails.
     */
    void promptManualDirectConnect(String ssid, CompletionHandler completionHandler) {
        promptManualSsidConnect(
                String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_to_wi_fi), "Origin"),
                String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_to_wifi_message), ssid, "Origin"),
                completionHandler
        );
    }
    /**
     * Asks the system, off the UI thread, to join the given WPA2 network without requiring
     * internet access. Callbacks run on the main Looper, and the request times out after 11000 ms,
     * which leads to onUnavailable. On success the whole process is bound to that network, so
     * later sockets, such as the TCP probe, go through it.
     */
    void switchToSSID(String ssid, String passPhrase, CompletionHandler completionHandler) {
        originWorkExecutor.execute(() -> {
            //use selected ssid
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(passPhrase)
                    .build();
            // Removing NET_CAPABILITY_INTERNET lets the request match a scope network that has no
            // internet route, while the specifier ties it to this SSID and passphrase.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager)SkySafariActivity.currentInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // A nonzero count means the user typed this passphrase in the dialog, so it is
                    // saved for the SSID only after it has worked.
                    if (numTimesAskedForPassword > 0) {
                        OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(ssid, passPhrase);
                    }

                    searchingForOriginNetworksForAdHocConnection = false;
                    Log.d(TAG, "requestNetwork.onAvailable: " + ssid);
                    // Routes all of this process's network traffic over the scope network until
                    // onLost passes null.
                    connectivityManager.bindProcessToNetwork(network);

                    if (completionHandler != null) {
                        completionHandler.done(true);
                    }
                }
                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.d(TAG, "requestNetwork.onUnavailable: " + ssid);
                    // Only the first failure prompts for a password. The count rises to 1 before
                    // the retry, so a second failure in the same attempt goes straight to the
                    // manual Wi-Fi prompt instead of asking again.
                    if (numTimesAskedForPassword < 1) {
                        numTimesAskedForPassword++;
                        //if failed fire up a dialog. ask for the password
                        WiFiPasswordDialog.show(
                                String.format(
                                        SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_title),
                                        ssid
                                ),
                                String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_message), ssid),
                                passPhrase,
                                new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                                    @Override
                                    public void done(boolean doneOK, String password) {
                                        // OK retries the request recursively with the typed
                                        // password and the same completion handler; cancel falls
                                        // back to the manual prompt.
                                        if (doneOK) {
                                            // try again with the new password
                                            switchToSSID(ssid, password, completionHandler);
                                        } else {
                                            promptManualDirectConnect(ssid, completionHandler);
                                        }
                                    }
                                }
                        );
                    } else {
                        promptManualDirectConnect(ssid, completionHandler);
                    }
                }
                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // Undoes bindProcessToNetwork, so traffic returns to the default network once
                    // the scope network is lost.
                    connectivityManager.bindProcessToNetwork(null);
                    Log.d(TAG, "requestNetwork.onLost " + ssid);
                }
            }, new Handler(Looper.getMainLooper()), 11000);
        });
    }
    /**
     * Starts a Wi-Fi scan and reports through completionHandler whether an origin network was
     * joined. Receiver registration and the scan run on a worker thread. A broadcast, or a failed
     * startScan, goes to wifiScanProcessResults, which hands successful scans to wifiScanSuccess.
     */
    void attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(CompletionHandler completionHandler) {
        // The flag is set before the UI refresh so updateUIForOriginState can show that a search
        // is under way.
        searchingForOriginNetworksForAdHocConnection = true;
        SkySafariActivity.currentInstance.updateUIForOriginState();

        originWorkExecutor.execute(() -> {
            if (SkySafariActivity.currentInstance != null) {
                WifiManager wifiManager = (WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
                // The receiver is created and registered only when none exists, and it keeps the
                // handler of the call that created it.
                if (wifiScanReceiver == null) {
                    wifiScanReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                            wifiScanProcessResults(success, completionHandler);
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    SkySafariActivity.currentInstance.registerReceiver(wifiScanReceiver, intentFilter);
                }
                // When startScan returns false, no results broadcast is counted on, so the failure
                // is reported directly.
                boolean success = wifiManager.startScan();
                if (!success) {
                    wifiScanProcessResults(false, completionHandler);
                }
            }
        });
    }
    /**
     * Runs once per scan attempt: it unregisters and forgets the receiver, clears the searching
     * flag, and then either examines the results or reports failure.
     */
    private void wifiScanProcessResults(boolean success, CompletionHandler completionHandler) {
        try {
            SkySafariActivity.currentInstance.unregisterReceiver(wifiScanReceiver);
        } catch (IllegalArgumentException unused) {
            // the receiver may already be unregistered
        }
        // Clearing the field lets the next attempt register a new receiver with its own handler.
        wifiScanReceiver = null;
        searchingForOriginNetworksForAdHocConnection = false;
        if (success) {
            wifiScanSuccess(completionHandler);
        } else {
            if (completionHandler != null) {
                completionHandler.done(false);
            }
        }
    }
    /**
     * Reads scan results, which need ACCESS_FINE_LOCATION, and keeps SSIDs that start with
     * "Origin-". Several matches show a picker, one match asks for confirmation, and no match or a
     * missing permission reports failure. Every join goes through switchToSSID with any password
     * saved for that SSID. Example: results "Origin-A", "Home" and "Origin-B" give two matches and
     * a picker.
     */
    private void wifiScanSuccess(CompletionHandler completionHandler) {
        if (ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager)SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            final ArrayList<String> originProductSSIDS = new ArrayList<>();
            for (ScanResult scanResult : scanResults) {
                Log.d(TAG, "Looking at ssid "+scanResult.SSID);
                if (scanResult.SSID.startsWith("Origin-")) {
                    originProductSSIDS.add(scanResult.SSID);
                }
            }
            if (originProductSSIDS.size() > 1) {
                // The progress dialog is hidden while the picker is up. It comes back only if it
                // was showing before and a scope was picked, so the spinner does not cover the
                // list.
                boolean hadProgressDialog = SkySafariActivity.currentInstance.progressDialog != null;
                if (hadProgressDialog) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }
                //if multiple, display a list
                final OriginScopeSelectionMenu originScopeSelectionMenu = new OriginScopeSelectionMenu();
                OriginIDListAdapter originIDListAdapter = new OriginIDListAdapter();
                originIDListAdapter.setOriginScopeIDs(originProductSSIDS);
                originIDListAdapter.setOriginScopePickedListener(new OriginScopeSelectionMenu.OriginScopePickedListener() {
                    @Override
                    public void onOriginScopePicked(String scopeID) {
                        // Clearing the listener first keeps the null that onDestroy reports after
                        // dismiss from arriving as a second, cancelling result.
                        originIDListAdapter.setOriginScopePickedListener(null);
                        originScopeSelectionMenu.dismiss();
                        if (scopeID != null) {
                            String password = OriginDirectConnectFragment.getDirectConnectWiFiPasswordForSSID(scopeID);
                            if (hadProgressDialog) {
                                SkySafariActivity.currentInstance.showActivity(true);
                            }
                            switchToSSID(scopeID, password, completionHandler);
                        } else {
                            if (completionHandler != null) {
                                completionHandler.done(false);
                            }
                        }
                    }
                });
                originScopeSelectionMenu.setOriginIdListAdapter(originIDListAdapter);
                originScopeSelectionMenu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), OriginScopeSelectionMenu.TAG);
            } else if (originProductSSIDS.size() == 1) {
                //if single, ask for permission to join
                String bestAdHocSSID = originProductSSIDS.get(0);
                // The confirmation text takes the app name and the single SSID. Join leads to
                // switchToSSID and cancel reports failure; setCancelable(false) forces a button
                // choice, so the handler is always called.
                String msg = String.format(
                        SkySafariActivity.currentInstance.getString(R.string.origin_connect_allow_s_to_join_wi_fi_network_s),
                        SkySafariApp.appName(),
                        bestAdHocSSID
                );
                SkySafariActivity.currentInstance.updateUIForOriginState();
                Utility.showAlertOKCancel(
                        SkySafariActivity.currentInstance,
                        "",
                        msg,
                        SkySafariActivity.currentInstance
                                .getString(R.string.origin_connect_join_button),
                        SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selected) {
                                if (selected == DialogInterface.BUTTON_POSITIVE) {
                                    String password = OriginDirectConnectFragment.getDirectConnectWiFiPasswordForSSID(bestAdHocSSID);
                                    switchToSSID(bestAdHocSSID, password, completionHandler);
                                } else {
                                    if (completionHandler != null) {
                                        completionHandler.done(false);
                                    }
                                }
                            }
                        }
                ).setCancelable(false);
            } else {
                if (completionHandler != null) {
                    completionHandler.done(false);
                }
            }
        } else {
            if (completionHandler != null) {
                completionHandler.done(false);
            }
        }
    }
    /**
     * Probes a fixed address with a TCP socket on port 80 for the origin scope type. A result of 0
     * returns that address and anything else returns null. All callers run it on a worker thread.
     */
    String testOriginDirectConnectWithSkyQLinkAddress() {
        //test for tcp to 1.2.3.4
        Log.d(TAG, "connectOrigin: checking connection to "+Utility.currentNetworkSSID()+" at 1.2.3.4");
        int result = DeviceConnection.TestDeviceTCPSocket(ScopeType.CELESTRON_ORIGIN_SCOPE, "1.2.3.4", 80);
        if (result == 0) {
            return "1.2.3.4";
        } else {
            Log.d(TAG, "connectOrigin: failed to direct connect to "+Utility.currentNetworkSSID()+" at 1.2.3.4");
            return null;
        }
    }
    /**
     * Writes the chosen address and port 80 to both the selected equipment settings and the
     * Telescope library, so startConnectingScope and the library use the same target.
     */
    void connectToOriginAtIPAddress(String ipAddress) {
        Log.d(TAG, "connectToOriginAtIpAddress "+ ipAddress);

        EquipmentSettings eq = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        eq.setDeviceCommIPAddress(ipAddress);
        eq.setDeviceCommPortNum(80);
        //update telescope library
        Telescope.setDeviceIPAddressAndPort(ipAddress, 80);

        connectToOriginUsingCurrentConnection();
    }
    /**
     * Points the Telescope library at the origin websocket URL and starts a normal connect.
     * connectingScope is cleared here for the UI refresh, and connectScope sets it again right
     * after.
     */
    void connectToOriginUsingCurrentConnection() {
        connectingScope = false;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        Telescope.setTelescopeWebSocketURL(SkySafariAppOrigin.getInstance().originWebSocketURLString());
        connectScope();
    }
    /**
     * Runs the ad hoc Wi-Fi join with progress shown. It sets connectingScope, pauses SCParse and
     * shows the spinner, and the completion undoes all three on the UI thread. Success needs both
     * a true result and a current SSID that starts with "Origin-". For example, done(true) after
     * the user opened Wi-Fi settings and joined a home network still counts as a failure.
     */
    void attemptDirectConnectToOriginScopeAdHocWifi() {
        connectingScope = true;
        SCParse.inst().setIsPaused(true);
        SkySafariActivity.currentInstance.updateUIForOriginState();
        SkySafariActivity.currentInstance.showActivity(true);
        attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(new CompletionHandler() {
            public void done(boolean success) {
                // The completion may arrive on a worker or the main thread after the activity is
                // gone; both checks keep it from touching a destroyed activity.
                if (SkySafariActivity.currentInstance == null) {
                    return;
                }
                SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SkySafariActivity.currentInstance == null) {
                            return;
                        }
                        SCParse.inst().setIsPaused(false);
                        SkySafariActivity.currentInstance.showActivity(false);
                        SkySafariActivity.currentInstance.updateUIForOriginState();
                        connectingScope = false;
                        if (SkySafariActivity.currentInstance.scopeViewController != null) {
                            SkySafariActivity.currentInstance.scopeViewController.updateScopeController();
                        }
                        String deviceSSID = Utility.currentNetworkSSID();
                        boolean actuallyConnected = (deviceSSID != null && deviceSSID.startsWith("Origin-"));
                        Log.d(TAG, "attemptDirectConnectToOriginScopeAdHocWifi: success = "+success+" actuallyConnected = "+actuallyConnected);
                        if (!success || !actuallyConnected) {
                            handleOriginAdHocWiFiConnectionFailure();
                        } else {
                            handleOriginAdHocWiFiConnectionSuccess();
                        }
                    }
                });
            }
        });
    }
    /**
     * Finds the scope once it is on the scope's Wi-Fi: first the fixed-address TCP probe, then UDP
     * auto-detection with a limit of 11000, both off the UI thread. The main Looper handles the
     * result. An address is saved under LAST_SUCCESSFULL_ORIGIN_WIFI and connected to; no address
     * leads to handleOriginAdHocWiFiConnectionFailure.
     */
    public void handleOriginAdHocWiFiConnectionSuccess() {
        originWorkExecutor.execute(() -> {
            //attempt to connect at 1.2.3.4
            String originAddress = testOriginDirectConnectWithSkyQLinkAddress();
            //try udp
            if (originAddress == null) {
                originAddress = DeviceDiscovery.AutoDetectOriginDevice(11000);
            }
            final String finalOriginAddress = originAddress;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (finalOriginAddress != null) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                    edit.putString(LAST_SUCCESSFULL_ORIGIN_WIFI, finalOriginAddress);
                    edit.apply();
                    foundOriginConnection = true;
                    SkySafariActivity.currentInstance.updateUIForOriginState();
                    connectToOriginAtIPAddress(finalOriginAddress);
                } else {
                    SkySafariActivity.currentInstance.updateUIForOriginState();
                    handleOriginAdHocWiFiConnectionFailure();
                }
            });
        });
    }
    /**
     * Shows the automatic Wi-Fi failure alert with the app name and the "Origin-" prefix, then
     * reports error -10 to listeners, the same code finishConnectingScope shows as a wireless
     * connection failure.
     */
    public void handleOriginAdHocWiFiConnectionFailure() {
        String msg = SkySafariActivity.currentInstance.getString(R.string.origin_automatic_telescope_wifi_connection_failed);
        String extraMessage = String.format(
                SkySafariActivity.currentInstance.getString(R.string.origin_automatic_connection_failed_message),
                SkySafariApp.appName(),
                "Origin-"
        );
        Utility.showAlert(
                SkySafariActivity.currentInstance,
                msg,
                extraMessage,
                null);
        callTelescopeConnectionListenersConnectionFailedWithError(-10);
        SkySafariActivity.currentInstance.updateUIForOriginState();
    }
    /**
     * Checks that the location the scope will get is usable, and shows a warning when it is not. A
     * manual or named location fails when both coordinates are within 0.0001 of zero; for example
     * latitude 0.00005 with longitude 0 fails. GPS needs location permission and a last fix with
     * accuracy below 1500. It returns true only when no warning was shown.
     */
    public boolean locationSufficientForOriginConnection() {
        Settings settings = SkySafariActivity.currentInstance.getSettings();

        if (SkySafariAppOrigin.getInstance().usingManualLocationForOrigin || !settings.getLocationName().equals(Settings.gpsLocationName())) {
            double lng = Telescope.getLongitude();
            double lat = Telescope.getLatitude();
            if (Math.abs(lng) < 0.0001 && Math.abs(lat) < 0.0001) {
                SkySafariActivity.originController.showCelestronOriginInaccurateLocationWarning();
                return false;
            }
        } else {
            if (!SkySafariActivity.currentInstance.settings.checkLocationPermission()) {
                SkySafariActivity.originController.showNoLocationServicesWarning();
                return false;
            } else {
                if (settings.getLastLocation() == null || settings.getLastLocation().getAccuracy() >= 1500) {
                    SkySafariActivity.originController.showCelestronOriginInaccurateLocationWarning();
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Starts origin discovery and connection. The guards stop re-entry while a delayed reconnect
     * or a connect is pending. For each attempt it registers the listeners and resets
     * numTimesAskedForPassword, connectingScope and foundOriginConnection. Discovery then runs on
     * a worker thread and posts its outcome to the main Looper.
     */
    public void connectOrigin() {
        if (delayedOriginReconnect) return;
        if (connectingScope) return;

        // Only the origin build does anything here; other builds return without registering
        // anything.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            //add controller callbacks
            addTelescopeConnectionListener(this); //this for origin specific behavior
            addTelescopeConnectionListener(SkySafariActivity.currentInstance); //activity for UI updating

            // A failed location check returns before connectingScope is set, so the listeners stay
            // registered but no attempt runs.
            if (!locationSufficientForOriginConnection()) {
                return;
            }

            numTimesAskedForPassword = 0;

            connectingScope = true;
            SkySafariActivity.currentInstance.updateUIForOriginState();

            foundOriginConnection = false;

            // With the simulator preference on, discovery is skipped and the library is pointed at
            // a fixed simulator URL.
            if (SkySafariApp.DOES_ORIGIN_SIMULATOR) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                boolean originUseSimulator = sharedPref.getBoolean("KeyOriginUseSimulator", false);
                if (originUseSimulator) {
                    foundOriginConnection = true;
                    Telescope.setDeviceURL("origin-simulator.example");
                    connectToOriginUsingCurrentConnection();
                    return;
                }
            }

            // look for the device on the same network

            Log.d(TAG, "connectOrigin: starting search for origin connection");

            // SCParse stays paused during discovery. It resumes when an address is found, or in
            // the ad hoc completion.
            SCParse.inst().setIsPaused(true);
            searchingForOriginNetworksForAdHocConnection = false;
            originWorkExecutor.execute(() -> {
                Handler mainLopperHandler = new Handler(Looper.getMainLooper());
                ArrayList<String> originAddresses = new ArrayList<>();
                // With no current SSID, or an empty one, the device is treated as off Wi-Fi and
                // goes straight to the ad hoc scan.
                String connectedSSID = Utility.currentNetworkSSID();
                if (connectedSSID != null && connectedSSID.length() != 0) {
                    //variables shared during UDP to TCP direct connect testing
                    String udpAutoDetectAddress = null;
                    boolean foundOriginAutoDetect = false;
                    // Being on an "Origin-" network makes the fixed-address TCP probe worth trying
                    // before broadcast discovery.
                    boolean appearsToBeOnOriginWifi = connectedSSID.startsWith("Origin-");
                    if (appearsToBeOnOriginWifi) {
                        String skyQLinkAddress = testOriginDirectConnectWithSkyQLinkAddress();
                        if (skyQLinkAddress != null) {
                            foundOriginAutoDetect = true;
                            originAddresses.add(skyQLinkAddress);
                            udpAutoDetectAddress = skyQLinkAddress;
                        }
                    }
                    if (!foundOriginAutoDetect) {
                        //look for a list of available origin scopes
                        //activate multicast lock
                        WifiManager wifiManager = (WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
                        // A multicast lock lets the Wi-Fi stack deliver multicast packets to this
                        // app during UDP discovery. With reference counting, one acquire and one
                        // release leave the lock released afterwards.
                        WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("SkySafariOrigin");
                        multicastLock.setReferenceCounted(true);
                        multicastLock.acquire();
                        // Discovery appends each answering address to originAddresses and returns
                        // a count; any count above zero means found.
                        foundOriginAutoDetect = (DeviceDiscovery.AutoDetectOriginDevices(originAddresses, 11000) > 0);
                        multicastLock.release();
                    }
                    // With no discovery result, the stored LAST_SUCCESSFULL_ORIGIN_WIFI value
                    // picks the next step. Nothing stored while off an origin network shows the
                    // quick start page. Nothing stored while on an origin network repeats UDP
                    // discovery. A stored "Origin-" value while off an origin network tries the ad
                    // hoc scan.
                    if (!foundOriginAutoDetect && SkySafariActivity.currentInstance != null) {
                        //handle no origin scope found
                        Log.d(TAG, "connectOrigin: no origin device found with UDP");
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                        String lastSuccessfulSSID = sharedPref.getString(LAST_SUCCESSFULL_ORIGIN_WIFI, null);
                        boolean showQuickStartPage = false;
                        if (lastSuccessfulSSID == null) {
                            if (!appearsToBeOnOriginWifi) {
                                showQuickStartPage = true;
                            } else {
                                //on origin wifi, search again for a device
                                foundOriginAutoDetect = (DeviceDiscovery.AutoDetectOriginDevices(originAddresses, 11000) > 0);
                            }
                        } else {
                            // connectingScope is cleared before posting because
                            // attemptDirectConnectToOriginScopeAdHocWifi sets it again; the return
                            // skips the result post below.
                            if (lastSuccessfulSSID.startsWith("Origin-") && !appearsToBeOnOriginWifi) {
                                //if we had a successful direct connect to scope before & we used to be on origin wifi
                                connectingScope = false;
                                mainLopperHandler.post(() -> {
                                    if (SkySafariActivity.currentInstance != null) {
                                        SkySafariActivity.currentInstance.updateUIForOriginState();
                                    }
                                    attemptDirectConnectToOriginScopeAdHocWifi();
                                });
                                return;
                            }
                        }
                        // Still nothing while on an origin network: the fixed-address probe is
                        // retried, and its address is carried in udpAutoDetectAddress.
                        if (!foundOriginAutoDetect && appearsToBeOnOriginWifi) {
                            //attempt direct connect
                            udpAutoDetectAddress = testOriginDirectConnectWithSkyQLinkAddress();
                            if (udpAutoDetectAddress != null) {
                                foundOriginAutoDetect = true;
                            }
                        }
                        if (showQuickStartPage) {
                            //intro screen for first time origin use
                            connectingScope = false;
                            mainLopperHandler.post(() -> {
                                if (SkySafariActivity.currentInstance != null) {
                                    SkySafariActivity.currentInstance.updateUIForOriginState();
                                    SkySafariActivity.originController.showCelestronOriginQuickStart(true);
                                }
                            });
                            return;
                        }
                    }
                    // The lambda below needs effectively final values, so the address and a copy
                    // of the list are taken here.
                    final String finalUDPAutoDetectAddress = udpAutoDetectAddress;
                    final ArrayList<String> originAddressesFinal = new ArrayList<>(originAddresses);
                    mainLopperHandler.post(() -> {
                        //back on main looper with the list of originScopeIDs
                        Log.d(TAG, "connectOrigin found "+originAddressesFinal.size()+" devices");
                        if (SkySafariActivity.currentInstance == null) {
                            return;
                        }
                        // Either source counts: a non-empty probe address or any discovered
                        // address. Example: UDP found nothing but the second probe answered, so
                        // the list is empty and the probe address is connected to below.
                        foundOriginConnection = ((finalUDPAutoDetectAddress != null && finalUDPAutoDetectAddress.length() > 0) || originAddressesFinal.size() > 0);
                        SkySafariActivity.currentInstance.showActivity(false);

                        // The current SSID is stored as the last successful connection, which the
                        // next failed discovery reads.
                        if (foundOriginConnection && connectedSSID != null) {
                            //cache the last successful ssid connection
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                            SharedPreferences.Editor prefEdit = sharedPref.edit();
                            prefEdit.putString(LAST_SUCCESSFULL_ORIGIN_WIFI, connectedSSID);
                            prefEdit.apply();
                        }
                        if (foundOriginConnection) {
                            SCParse.inst().setIsPaused(false);
                            // More than one address shows the picker and exactly one connects
                            // directly. An empty list means the probe address was the find.
                            if (originAddressesFinal.size() > 1) {
                                //if multiple, display a list
                                final OriginScopeSelectionMenu originScopeSelectionMenu = new OriginScopeSelectionMenu();
                                final OriginIDListAdapter originIDListAdapter = new OriginIDListAdapter();
                                originIDListAdapter.setOriginScopeIDs(originAddressesFinal);
                                originIDListAdapter.setOriginScopePickedListener(new OriginScopeSelectionMenu.OriginScopePickedListener() {
                                    @Override
                                    public void onOriginScopePicked(String scopeID) {
                                        // A picked address connects. A null, from cancel or from
                                        // the sheet's destruction, clears both flags and runs the
                                        // failure alert.
                                        originIDListAdapter.setOriginScopePickedListener(null);
                                        originScopeSelectionMenu.dismiss();
                                        if (scopeID != null) {
                                            connectToOriginAtIPAddress(scopeID);
                                        } else {
                                            foundOriginConnection = false;
                                            connectingScope = false;
                                            handleOriginAdHocWiFiConnectionFailure();
                                        }
                                    }
                                });
                                originScopeSelectionMenu.setOriginIdListAdapter(originIDListAdapter);
                                originScopeSelectionMenu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), OriginScopeSelectionMenu.TAG);
                            } else if (originAddressesFinal.size() == 1) {
                                connectToOriginAtIPAddress(originAddressesFinal.get(0));
                            } else {
                                connectToOriginAtIPAddress(finalUDPAutoDetectAddress);
                            }
                        } else {
                            Log.d(TAG, "connectOrigin: no origin connection discovered: attempting to connect to locate adhoc wifi");
                            attemptDirectConnectToOriginScopeAdHocWifi();
                        }
                    });
                }
                else {
                    // No SSID at all: discovery is skipped and the ad hoc scan runs on the main
                    // Looper.
                    mainLopperHandler.post(() -> {
                        if (SkySafariActivity.currentInstance != null) {
                            SkySafariActivity.currentInstance.updateUIForOriginState();
                        }
                        attemptDirectConnectToOriginScopeAdHocWifi();
                    });
                }
            });
        }
    }
    /**
     * Disconnects, then reconnects through reconnectOrigin after seconds times 1000 ms (5 gives
     * 5000 ms), showing a countdown if asked. The Handler uses the calling thread's Looper, so the
     * caller must be on a thread that has one, such as the UI thread.
     */
    public void connectOriginAfterDelay(int seconds, boolean showIntermediate) {
        if (delayedOriginReconnect) return;

        disconnectScope();

        delayedOriginReconnect = true;
        if (showIntermediate) {
            SkySafariActivity.originController.startCountdownAnimationWithSeconds(seconds);
        }
        SkySafariActivity.currentInstance.updateUIForOriginState();
        // reconnect after the delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reconnectOrigin();
            }
        }, seconds * 1000);
    }
    /**
     * Clears the delayed flag first, because connectOrigin returns at once while it is set.
     */
    void reconnectOrigin() {
        delayedOriginReconnect = false;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        connectOrigin();
    }
    /**
     * Aligns the telescope on the selected object: its direction vector becomes azimuth and
     * altitude, which go to Telescope.alignTelescope. Without a selection nothing happens. A
     * nonzero code shows an alert and plays the error sound, and codes not listed leave the
     * message empty. For the CELESTRON_AUX type with a controller present, the alignment file is
     * saved whether or not the align succeeded.
     */
    public void alignScope() {
        SkyObject obj = SkyChart.getSelectedObject();

        if (obj == null) {
            return;
        }

        SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);

        MutableDouble objX = new MutableDouble();
        MutableDouble objY = new MutableDouble();
        MutableDouble objZ = new MutableDouble();
        MutableDouble azm = new MutableDouble();
        MutableDouble alt = new MutableDouble();

        // get current RA/DEC
        obj.getDirection(obj.cSkyObjectPtr, objX, objY, objZ);

        AstroLib.AAXYZToSpherical(objX.value, objY.value,
                objZ.value, azm, alt, null);

        int rc = Telescope.alignTelescope(azm.value, alt.value);
        SkySafariActivity sk = SkySafariActivity.currentInstance;

        if (rc != 0) {
            String err = "";

            if (rc == -101)
                err = sk.getString(R.string.skysafari_tel_scopenotsupported);
            if (rc == -201)
                err = sk.getString(R.string.skysafari_tel_erroraligncoordinates);
            if (rc == -202)
                err = sk.getString(R.string.skysafari_tel_erroraligntarget);
            if (rc == -203 || rc == -204)
                err = sk.getString(R.string.skysafari_tel_errorscoordinatesinvalid);
            if (rc == -206)
                err = sk.getString(R.string.skysafari_tel_erroralignmenttooclose);
            if (rc == -207)
                err = sk.getString(R.string.skysafari_tel_erroralignmenttoofar);
            if (rc == -208)
                err = sk.getString(R.string.skysafari_tel_erroralignmentrmserror);

            Utility.showAlert(
                    sk,
                    sk.getString(R.string.skysafari_tel_commandfailure),
                    err,
                    null);

            // play error sound
            SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                    1.0F, sk.settings);
        }

        // save the device's current alignment file
        if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && sk.scopeViewController != null) {
            sk.scopeViewController.saveCelestronAuxAlignmentFile();
        }
    }
    /**
     * Asks for confirmation before aligning and picks the buttons by device type. CELESTRON_AUX
     * devices get their own dialog and return early. All others get Align and Cancel, plus Restart
     * Alignment for encoder-based controllers that already hold stars. doesRestartAlign covers the
     * protocol range TANGENT_BBOX through TAKAHASHI_SUPER_NAVIGATOR, plus SITECH_CONTROLLER.
     */
    public void alignScopeWithConfirm() {
        final SkySafariActivity sk = SkySafariActivity.currentInstance;

        // encoder-based controllers can restart their alignment
        EquipmentSettings settings = sk.getSelectedScopeSettings();
        int protocolT = settings.getDeviceProtocolType();
        boolean doesRestartAlign = false;

        if ((protocolT >= ScopeType.TANGENT_BBOX && protocolT <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) || protocolT == ScopeType.SITECH_CONTROLLER)
            doesRestartAlign = true;

        // numAlign counts stars already used, and the messages show numAlign + 1 as the number of
        // the star being added; 2 stars done gives star 3.
        int numAlign = Telescope.getEncoderAlignmentStarCount();

        String objName = SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false);

        String alignMsgTitle = sk.getString(R.string.skysafari_tel_align);

        String cancelMsgTitle = sk.getString(R.string.generic_app_cancel);

        DialogInterface.OnClickListener dialogClickListener;

        // In the CELESTRON_AUX branch, alignment types 3 and 4 align by adding a StarSense point
        // and may calibrate; other types use alignScope. At 10 or more stars the align button is
        // dropped by leaving alignMsgTitle null, so only Cancel remains.
        if (sk.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
            dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EquipmentSettings settings = sk.getSelectedScopeSettings();
                    int alignmentType = settings.getScopeCEAlignmentType();

                    switch (which) {
                        // For types 3 and 4 the spinner stays up until updateScope sees a
                        // StarSense state that hides it.
                        case DialogInterface.BUTTON_POSITIVE:
                            // align the scope
                            if (alignmentType == 3 || alignmentType == 4) {
                                sk.progressDialog = new SSProgressDialog(sk);
                                sk.progressDialog.setTitle(sk.getString(R.string.generic_app_pleasewait));
                                sk.progressDialog.setMessage(sk.getString(R.string.generic_app_aligningsuspensiondots));
                                sk.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                sk.progressDialog.show();
                                Telescope.celestronAuxStarSenseAlignAdd();
                            } else {
                                alignScope();
                            }

                            break;
                        // Calibration sends the selected object's azimuth and altitude as floats.
                        // With no selection it returns before the spinner is shown.
                        case DialogInterface.BUTTON_NEUTRAL:
                            // Star Sense: Center Eyepiece Calibration
                            MutableDouble objX = new MutableDouble();
                            MutableDouble objY = new MutableDouble();
                            MutableDouble objZ = new MutableDouble();
                            MutableDouble azm = new MutableDouble();
                            MutableDouble alt = new MutableDouble();

                            SkyObject obj = SkyChart.getSelectedObject();
                            if (obj == null) {
                                return;
                            }

                            sk.progressDialog = new SSProgressDialog(sk);
                            sk.progressDialog.setTitle(sk.getString(R.string.generic_app_pleasewait));
                            sk.progressDialog.setMessage(sk.getString(R.string.generic_app_calibratingsuspensiondots));
                            sk.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            sk.progressDialog.show();

                            // get asc/dec of the selected object
                            SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);

                            // get current RA/DEC
                            obj.getDirection(obj.cSkyObjectPtr, objX, objY, objZ);

                            AstroLib.AAXYZToSpherical(objX.value, objY.value,
                                    objZ.value, azm, alt, null);


                            Telescope.celestronAuxStarSenseCalibrate((float) azm.value, (float) alt.value);

                            break;
                    }

                }
            };

            String alignMsgBody = null;
            String calibrateMsgTitle = null;

            // telescopeNumAlign check
            if (numAlign < 10) {
                if (settings.getScopeCEAlignmentType() == 3 || settings.getScopeCEAlignmentType() == 4) {
                    alignMsgBody = sk.getString(R.string.skysafari_tel_tapalignhelper);
                    alignMsgBody += sk.getString(R.string.skysafari_tel_tapcalibratehelper);
                    alignMsgBody += sk.getString(R.string.skysafari_tel_checkscopehelper);
                    alignMsgBody += sk.getString(R.string.skysafari_tel_presscancelifnotpositioned);

                    // The format arguments follow this string's order: star number, then the
                    // object name twice. The other branch passes name, number, name to match its
                    // own strings.
                    alignMsgBody = String.format(alignMsgBody, numAlign + 1, objName, objName);

                    calibrateMsgTitle = sk.getString(R.string.generic_app_calibrate);
                } else {
                    alignMsgBody = sk.getString(R.string.skysafari_tel_tapalignnewalignment);

                    alignMsgBody += sk.getString(R.string.skysafari_tel_centeredeyepiecehelper);

                    alignMsgBody = String.format(alignMsgBody, objName, numAlign + 1, objName);
                }
            } else {
                alignMsgBody = sk.getString(R.string.skysafari_tel_maximumalignmentsreached);

                alignMsgTitle = null;
            }

            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(sk);

            builder.setTitle(R.string.skysafari_tel_aligntelescopequestion);
            builder.setMessage(alignMsgBody);
            builder.setNegativeButton(cancelMsgTitle, dialogClickListener);
            if(alignMsgTitle != null)
                builder.setPositiveButton(alignMsgTitle, dialogClickListener);
            if(calibrateMsgTitle != null)
                builder.setNeutralButton(calibrateMsgTitle, dialogClickListener);
            builder.show();

            return;
        }

        // For other devices, Restart Alignment resets encoder alignment on the same encoder-based
        // protocols and then aligns.
        dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // align the scope
                        alignScope();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        EquipmentSettings settings = sk.getSelectedScopeSettings();
                        int dto = settings.getDeviceProtocolType();
                        // encoder-based controllers reset their encoders for re-alignment
                        if ((dto >= ScopeType.TANGENT_BBOX && dto <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) || dto == ScopeType.SITECH_CONTROLLER)
                            Telescope.resetEncoderAlignment();

                        alignScope();

                        break;
                }
            }
        };

        String alignStateMsg = String.format(
                sk.getString(R.string.skysafari_tel_alignareyousure),
                objName);

        String aligntelescopeQuestionText = sk.getString(R.string.skysafari_tel_aligntelescopequestion);

        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(sk);

        builder.setTitle(aligntelescopeQuestionText);
        builder.setMessage(alignStateMsg);
        builder.setNegativeButton(cancelMsgTitle, dialogClickListener);

        // alignMsgTitle is never null here, because only the CELESTRON_AUX branch clears it and
        // that branch returns.
        builder.setPositiveButton(alignMsgTitle, dialogClickListener);

        // offer a restart for already aligned encoder-based controllers
        if(doesRestartAlign && numAlign > 0)
            builder.setNeutralButton(R.string.skysafari_tel_restartalignment, dialogClickListener);

        builder.show();
    }
    /**
     * Slews to the target, warning first when the target is the Sun and the chart center is not
     * the target. When the warning shows, it returns 0 at once and the slew happens only if the
     * user confirms, so in that case the return value says nothing about the slew.
     */
    public int slewScope() {
        SkySafariActivity sk = SkySafariActivity.currentInstance;

        if (!slewToChartCenter && SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID())) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            slewScopeWithoutWarning();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(sk);
            builder.setTitle(R.string.generic_warning);

            builder.setMessage(R.string.skysafari_viewsundangerous);

            String cancelMsgTitle = sk.getString(R.string.generic_app_cancel);
            builder.setNegativeButton(cancelMsgTitle, dialogClickListener);

            builder.setPositiveButton(R.string.skysafari_gotosun, dialogClickListener);
            builder.show();
        } else {
            return slewScopeWithoutWarning();
        }

        return 0;
    }
    /**
     * Performs the slew and reports problems. It slews to the chart center vector or to the
     * selected object ID, and returns 0 without slewing when nothing is selected. Code 0 means the
     * slew began. Known negative codes show an alert and play the error sound; other codes return
     * their value with no alert.
     */
    public int slewScopeWithoutWarning() {
        SkySafariActivity sk = SkySafariActivity.currentInstance;
        MutableDouble oX = new MutableDouble();
        MutableDouble oY = new MutableDouble();
        MutableDouble oZ = new MutableDouble();
        MutableDouble ra = new MutableDouble();
        MutableDouble dec = new MutableDouble();

        // Both branches overwrite -999 before it is used.
        int rc = -999;

        if (slewToChartCenter) {
            XYZ center = new XYZ();
            SkyChart.getChartCenter(center);
            rc = SkyChart.slewTelescope(center.x, center.y, center.z);
        } else {
            SkyObjectID soid = SkyChart.getSelectedObjectID();

            if (soid == null) {
                return 0;
            }

            rc = SkyChart.slewTelescope(soid);

            //finish celestron origin regular slews
            if (SkySafariApp.CELESTRON_ORIGIN) {
                // The origin build records the slewed object as the stacking target.
                SkySafariActivity.originController.setCurrentStackedMasterTargetObjectID(soid);
            }
        }

        if (rc == 0) {
            if (Telescope.getTelescopeType() == ScopeType.DEMO_TELESCOPE) {
                SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_go_to,
                        1.0F, sk.settings);
            }

            // On success in the origin build, the sky box zooms automatically and the chart pans
            // toward the telescope.
            if (SkySafariApp.CELESTRON_ORIGIN) {
                SkyChart.setSkyBoxAutoZoom(true);
                sk.chartView.startPanToTelescope();
            }
        } else {
            String err = null;

            if (rc == -101) {
                err = sk.getString(R.string.skysafari_scopecommandnotsupportederror);
            }
            if (rc == -201) {
                err = sk.getString(R.string.skysafari_scopeslewbelowhorizonerror);
            }
            if (rc == -202) {
                err = sk.getString(R.string.skysafari_scopeslewoutofreachcoord);
            }
            if (rc == -203 || rc == -204) {
                err = sk.getString(R.string.skysafari_scopeslewcoordinvalid);
            }
            // -215 has a message only in the origin build; elsewhere it passes with no alert.
            if (rc == -215 && SkySafariApp.CELESTRON_ORIGIN) {
                err = String.format(sk.getString(R.string.cescope_error_targetinvalid_userlimits));
            }

            if (err != null) {
                Utility.showAlert(
                        sk,
                        sk.getString(R.string.skysafari_tel_commandfailure),
                        err,
                        null);

                // play error sound
                SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                        1.0F, sk.settings);
            }
        }

        return rc;
    }
    /**
     * Runs on the worker thread that connectScope starts. It loads location, time and the selected
     * equipment into the Telescope library, picks address and keep-alive by connection type, opens
     * the link with retries for up to 15 seconds, and does protocol-specific setup. It ends by
     * posting finishConnectingScope to the UI thread, except when the mount dialog takes over that
     * call.
     */
    public void startConnectingScope() {
        double longitude, lat, JD, timeZone;
        EquipmentSettings eo;
        String ip;
        int portNum, protocolT;
        boolean daylightTime;
        SkySafariActivity sk = SkySafariActivity.currentInstance;

        // get location parameters
        longitude = SkyChart.getLongitude();
        lat = SkyChart.getLatitude();
        JD = SkyChart.getJulianDate();
        timeZone = SkyChart.getTimeZone();
        daylightTime = SkyChart.isDaylightTime();

        eo = sk.getSelectedScopeSettings();

        protocolT = eo.getDeviceProtocolType();

        Log.d(TAG, "startConnectingScope: "+eo.getName()+": "+eo.getDeviceCommIPAddress()+" "+eo.getDeviceCommPortNum()+" "+eo.getDeviceConnectionType());

        // set the telescope's location and time zone
        double adjustedTimeZone = timeZone;

        if (daylightTime) {
            // add 1 hour (1 hour is 1/24 days)
            // the Telescope library expects the time zone offset
            // from UTC and doesn't take daylight time into account
            // as SkySafari does
            adjustedTimeZone += 1.0 / 24.0;
        }

        // Example: timeZone 0.25 with daylight time gives about 0.2917. The unadjusted timeZone,
        // with the daylight flag, is what setTimeAndLocation receives later.
        Telescope.setLonLatZone(longitude, lat, adjustedTimeZone);

        // The device's IANA zone ID from TimeZone.getDefault is sent only for the origin scope
        // type.
        if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE) {
            TimeZone tz = TimeZone.getDefault();
            if (tz != null) {
                Telescope.setCelestronOriginIANATimeZone(tz.getID());
            }
        }

        Telescope.setJulianDate(JD);
        ip = "";
        portNum = 0;
        // create telescope control objects based on device type

        Telescope.setTelescopeType(protocolT);

        // The mount type set here is overridden below for CELESTRON_AUX, which always gets
        // ALTAZ_GOTO_MOUNT.
        Telescope.setTelescopeMountType(eo.getScopeMountType());

        // if we need to ask the scope for encoder
        // ticks/revolution, pass 0's for each
        if (eo.isScopeQueryEncoderTicks()) {
            Telescope.setAzmEncoderStepsPerRev(0);
            Telescope.setAltEncoderStepsPerRev(0);
        } else {
            Telescope.setAzmEncoderStepsPerRev(eo.getScopeRAEncoderTicksPerRev());
            Telescope.setAltEncoderStepsPerRev(eo.getScopeDecEncoderTicksPerRev());
        }

        // Connection type 1 is the Bluetooth path. The saved name and address are written with
        // commit, which finishes synchronously, and an empty address with port -1 marks that there
        // is no network endpoint.
        if (eo.getDeviceConnectionType() == Telescope.CONNECTION_TYPE_DIRECT) {
            // create bluetooth prefs using the saved name/address of the device -
            //they will be used when we start scanning for bluetooth devices
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sk).edit();
            editor.putString(BluetoothConnection.BT_ADAPTER_NAME_KEY, eo.getDeviceNameAlpacaINDI());
            editor.putString(BluetoothConnection.BT_ADAPTER_ADDR_KEY, eo.getDeviceUUIDAlpacaINDI());
            editor.commit();
            ip = "";
            portNum = -1;
            Telescope.setDeviceIPAddressAndPort(ip, portNum);
        } else if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {

            Telescope.setTelescopeMountType(MountType.ALTAZ_GOTO_MOUNT);

            // we need to detect our SkyQ IP address if we are on its hotspot WiFi network
            if (eo.isScopeSkyQUseAccessPoint()) {
                // On the access point the scope address is auto-detected, with the saved SkyQ
                // address as the fallback; otherwise the fixed address is used. The port is 2000
                // in every case, and keep-alive is on.
                String skyQIPAddr = DeviceDiscovery.autoDetectSkyQLink();

                if (skyQIPAddr != null)
                    Telescope.setDeviceIPAddressAndPort(skyQIPAddr, 2000);
                else
                    Telescope.setDeviceIPAddressAndPort(eo.getScopeSkyQIPAddress(), 2000);
            } else {
                Telescope.setDeviceIPAddressAndPort("1.2.3.4", 2000);
            }

            Telescope.keepAlive(true);
        } else if (protocolT == ScopeType.CELESTRON_ORIGIN_SCOPE) {

            //init the delegate to listen for socket events
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketOpenedCallbackListener();
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketErrorCallbackListener();
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketClosedCallbackListener();

            Telescope.setTelescopeWebSocketURL(SkySafariAppOrigin.getInstance().originWebSocketURLString());
            Telescope.keepAlive(true);
        } else if (protocolT == 1000 || protocolT == 1001) {
            // Protocol types 1000 and 1001 are addressed by name and UUID. An explicit address and
            // port are set only when the auto-detect type is not
            // DeviceConnectionDiscovery.ManualURL.
            Telescope.setDeviceName(eo.getDeviceNameAlpacaINDI());
            Telescope.setDeviceUUID(eo.getDeviceUUIDAlpacaINDI());

            Telescope.setDeviceAutoDetectType(eo.getDeviceAutoDetectType());

            if (eo.getDeviceAutoDetectType() != DeviceConnectionDiscovery.ManualURL) {
                ip = eo.getDeviceCommIPAddress();
                portNum = eo.getDeviceCommPortNum();
                Telescope.setDeviceIPAddressAndPort(ip, portNum);
            }

            Telescope.keepAlive(false);
            // general network-type connection
        } else {
            // if this is SkyFi and we're using auto-discovery,
            // scan the WiFi network looking for a SkyFi device
            if (eo.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
                // Automatic discovery searches by the saved SkyFi name and falls back to the
                // stored address; manual mode uses the stored address. The port always comes from
                // settings.
                String skyFiIPAddr = DeviceDiscovery.autoDetectSkyFi(eo.getScopeSkyFiName());

                if (skyFiIPAddr != null)
                    Telescope.setDeviceIPAddressAndPort(skyFiIPAddr, eo.getDeviceCommPortNum());
                else
                    Telescope.setDeviceIPAddressAndPort(eo.getDeviceCommIPAddress(), eo.getDeviceCommPortNum());
            }
            else {
                ip = eo.getDeviceCommIPAddress();
                portNum = eo.getDeviceCommPortNum();
                Telescope.setDeviceIPAddressAndPort(ip, portNum);
            }
            Telescope.keepAlive(false);
        }

        Telescope.setTelescopeReadRate(eo.getScopeReadoutRate());
        // The timeout setting is in seconds and the library takes milliseconds; 2.5 gives 2500.
        Telescope.setDeviceTimeout((int)(eo.getScopeTimeoutSecs() * 1000));

        // try to get a connection to the telescope
        Looper.prepare();

        // Looper.prepare just above gives this worker thread a Looper and throws if one already
        // exists; that holds because connectScope starts a new thread each time. The open loop
        // stops on success, after 15000 ms, or on the first failure when reconnectScope is false.
        // The demo telescope retries without a pause after clearing its address.
        long now = System.currentTimeMillis();
        long connectTimeout = 15000;
        long endTime = now + connectTimeout;

        // Each open result is stored in telError, so the code below and finishConnectingScope see
        // the last one.
        while ((telError = Telescope.openTelescope(telComLog)) != 0) {
            // try again if not cancelled or aborted by the user
            if (Telescope.getTelescopeType() == ScopeType.DEMO_TELESCOPE) {
                // no IP needed
                ip = "";
                portNum = 0;
                Telescope.setDeviceIPAddressAndPort(ip, portNum);
            } else {
                if (!reconnectScope)
                    break;

                // pause for a second
                Utility.sleep(1000);
            }

            now = System.currentTimeMillis();

            // check for timeout
            if (now >= endTime) {
                break;
            }
        }

        // handle astro physics AP-GTO ParkInit
        if (telError == 0 && Telescope.getTelescopeType() == ScopeType.ASTROPHYSICS_GTO &&
            Telescope.testAstroPhysicsGTOCP() == 0)
        {
            // When the AP-GTO check returns -14 the mount needs an unpark. If the encoder test
            // also returns 0, it initializes from position 0 without asking. Otherwise the user
            // picks a reference position and this method returns, leaving finishConnectingScope to
            // the dialog. A 0 result unparks the mount and starts tracking.
            telError = Telescope.isAstroPhysicsGTOCP4Initialized();

            if (telError == -14 && Telescope.isAstroPhysicsGTOCPEncoder() == 0) {
                // unpark the mount from reference position 0
                telError = Telescope.initAstrophysicsGTOCP4(0);
            } else if (telError == -14) {
                // ask the user what they want to do, then break out of our connection loop

                // make sure this runs on the UI thread
                sk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SkySafariActivity.currentInstance == null)
                            return;

                        SkySafariActivity sk = SkySafariActivity.currentInstance;

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (SkySafariActivity.currentInstance == null)
                                    return;

                                // List indexes 0, 1 and 2 map to reference positions 0, 3 and 4;
                                // index 3 is Cancel, which disconnects. Every index up to 3 then
                                // calls finishConnectingScope. After Cancel, telError still holds
                                // -14, which leads to the not-responding alert.
                                if (which == 0) {
                                    // set the current position to 0x0

                                    telError = Telescope.initAstrophysicsGTOCP4(0);

                                } else if (which == 1) {
                                    // set the current position to 0x3

                                    telError = Telescope.initAstrophysicsGTOCP4(3);
                                } else if (which == 2) {
                                    // set the current position to 0x4

                                    telError = Telescope.initAstrophysicsGTOCP4(4);
                                } else {
                                    connectingScope = false;

                                    disconnectScope();
                                }

                                // connectScope only opens the telscope via the telescope library
                                // the remaining initialization code is in finishConnectingScope()
                                if (which <= 3) {
                                    finishConnectingScope(); // must be on UI thread
                                }
                            }
                        };

                        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(sk);

                        builder.setTitle(R.string.scope_init_astro_physics_title);

                        String unpark0str = sk.getString(R.string.scope_unpark0_astro_physics);
                        String unpark1str = sk.getString(R.string.scope_unpark3_astro_physics);
                        String unpark2str = sk.getString(R.string.scope_unpark4_astro_physics);

                        final String[] initItems = {
                                unpark0str,
                                unpark1str,
                                unpark2str,
                                sk.getString(R.string.generic_app_cancel)
                        };

                        builder.setItems(initItems, dialogClickListener);

                        // show the alert
                        builder.show();
                    }
                });

                // get out of connecting loop
                return; // we will call finishConnectingScope from the alert handler
            } else if (telError == 0) {
                // if everything is ok, unpark and track
                telError = Telescope.unparkAndTrackAstrophysicsGTOCP4();
            }
        }

        // don't set time & location if the connect step was cancelled
        if (telError == 0 && !reconnectScope) {
            // see if we should send the current time & location
            // upon connection
            if (eo.isScopeSendTimeAndLocation())
                Telescope.setTimeAndLocation(JD, timeZone, daylightTime, longitude, lat);

            if (protocolT >= ScopeType.MEADE_LX200_CLASSIC && protocolT <= ScopeType.MEADE_LX90) {
                // set the Meade high precision mode
                telError = Telescope.setMeadeHighPrecisionMode(true);
            }

            // special initialization for Pegasus NYX-101 devices
            if (protocolT == ScopeType.PEGASUS_NYX_101) {
                telError = Telescope.setTracking(true);
            }


            // Queried tick counts are saved into the equipment settings only when both are
            // nonzero. Zero values are left for finishConnectingScope, which rejects them for
            // encoder-based controllers.
            if (eo.isScopeQueryEncoderTicks() && Telescope.getAzmEncoderStepsPerRev() != 0 && Telescope.getAltEncoderStepsPerRev() != 0) {
                eo.setScopeRAEncoderTicksPerRev(Telescope.getAzmEncoderStepsPerRev());
                eo.setScopeDecEncoderTicksPerRev(Telescope.getAltEncoderStepsPerRev());
            }

            // set the motion rate for the telescope
            telError = Telescope.setMotionRate(eo.getScopeMotionRate());

            // get the current position to make sure
            // we have a connection to the telescope
            MutableDouble tra = new MutableDouble();
            MutableDouble tdec = new MutableDouble();
            // Every setup step above assigns telError, so only this read's result reaches
            // finishConnectingScope.
            telError = Telescope.readTelescope(tra, tdec);
        }

        // finishConnectingScope works with views and dialogs, so it is posted to the UI thread.
        sk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishConnectingScope();
            }
        });
    }
    /**
     * Starts the repeating position poll. The handler and task are made once. Each run calls
     * updateScope and posts itself again after 1000 / readout rate ms while the running flag is
     * set; a rate of 2 gives 500 ms and 4 gives 250 ms. The rate is an integer divisor and must be
     * above zero.
     */
    public void startScopeTimer()
    {
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one; later calls reuse this handler.
        if (scopeUpdateTimer == null) {
            scopeUpdateTimer = new Handler();
            scopeUpdateTimerTask = new Runnable() {
                public void run() {
                    if (scopeUpdateTimerRunning) {
                        updateScope();

                        if (SkySafariActivity.currentInstance != null)
                            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / SkySafariActivity.currentInstance.getSelectedScopeSettings().getScopeReadoutRate());
                    }
                }
            };
        }

        // The running check keeps a second call from starting a second, parallel chain of updates.
        if (!scopeUpdateTimerRunning && scopeUpdateTimer != null) {
            scopeUpdateTimerRunning = true;
            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / SkySafariActivity.currentInstance.getSelectedScopeSettings().getScopeReadoutRate());
        }
    }
    /**
     * Clearing the flag keeps a task that is already running from posting again, and
     * removeCallbacks drops any pending post.
     */
    public void stopScopeTimer()
    {
        if (scopeUpdateTimerRunning) {
            scopeUpdateTimerRunning = false;

            if (scopeUpdateTimer != null)
                scopeUpdateTimer.removeCallbacks(scopeUpdateTimerTask);
        }
    }
    /**
     * One poll of a connected telescope, done while holding ChartView.skyDataLock, which the
     * finally block releases even on exceptions. It reads the position, handles CELESTRON_AUX
     * focuser and StarSense states, and on a good read copies RA and Dec into the chart. A failed
     * read counts toward the disconnect threshold.
     */
    public void updateScope() {
        // make sure the UI is ready
        if (SkySafariActivity.currentInstance == null || SkySafariActivity.currentInstance.chartView == null)
            return;

        SkySafariActivity sk = SkySafariActivity.currentInstance;
        int err = 0;
        ChartView.skyDataLock.lock();
        // get the current RA/DEC just to make sure
        // we have a connection to the telescope
        try {
            // Skipped while a connect is in progress, so the poll does not read the scope while
            // startConnectingScope or origin discovery is still working.
            if (Telescope.isTelescopeOpen() && connectingScope == false) {
                MutableDouble dummy = new MutableDouble();
                // Both outputs go to one dummy; only the error code matters here, because RA and
                // Dec are fetched separately below.
                err = Telescope.readTelescope(dummy, dummy);

                EquipmentSettings settings = sk.getSelectedScopeSettings();

                if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                    // update and display current focuser position if applicable
                    if (Telescope.doesFocusMotor()) {
                        Telescope.celestronAuxFocuserUpdate();

                        // While calibrating, the range is fixed at 0 to 60000, and the stored
                        // position changes only on a 0 return. After calibration ends, one pass
                        // reads the real min, max and position.
                        if (Telescope.celestronAuxFocuserIsCalibrating()) {
                            sFocuserWasCalibrating = true;

                            //update the SkySafariActivity positions

                            MutableInt curFocusPos = new MutableInt(settings.getScopeFocusMotorPosition());
                            int rc = Telescope.celestronAuxFocuserGetPosition(curFocusPos);
                            if (rc == 0)
                                settings.setScopeFocusMotorPosition(curFocusPos.value);

                            settings.setScopeFocusMotorPositionMin(0);
                            settings.setScopeFocusMotorPositionMax(60000);

                        } else if (sFocuserWasCalibrating) {
                            // set new min/max positions
                            sFocuserWasCalibrating = false;

                            MutableInt minPos = new MutableInt(0);
                            MutableInt maxPos = new MutableInt(60000);

                            Telescope.celestronAuxFocuserGetMinMaxPositions(minPos, maxPos);

                            //update the SkySafariActivity positions
                            settings.setScopeFocusMotorPositionMin(minPos.value);
                            settings.setScopeFocusMotorPositionMax(maxPos.value);

                            MutableInt curFocusPos = new MutableInt(-1);
                            Telescope.celestronAuxFocuserGetPosition(curFocusPos);
                            settings.setScopeFocusMotorPosition(curFocusPos.value);

                        }
                        else {
                            MutableInt curFocusPos = new MutableInt(settings.getScopeFocusMotorPosition());
                            int rc = Telescope.celestronAuxFocuserGetPosition(curFocusPos);
                            if (rc == 0)
                                settings.setScopeFocusMotorPosition(curFocusPos.value);
                        }

                        // display the new values in the user interface
                        if (SkySafariActivity.focuserControlFragment != null) {
                            SkySafariActivity.focuserControlFragment.refresh();
                        }
                    }

                    // Align state 9, with the mount not slewing, saves the alignment file and
                    // disconnects as the UI expects. Only when that does not apply are StarSense
                    // states polled for types 3 and 4.
                    int alignType = settings.getScopeCEAlignmentType();

                    // save Celestron Auto-Align auto-alignment file
                    if (sk.scopeViewController != null && sk.scopeViewController.getCEVOAlignState() == 9 && !Telescope.isTelescopeSlewing()) {
                        sk.scopeViewController.saveCelestronAuxAlignmentFile();

                        // make UI act like a disconnect
                        sk.scopeViewController.disableUIForStarSense(false);
                        disconnectScope();

                        // play disconnection noise
                        SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_disconnect,
                                1.0F, sk.settings);
                    } else if (alignType == 3 || alignType == 4) {
                        // The shared status holders on ScopeControlViewController receive the
                        // step, camera state, goto state, StarSense state and plate count.
                        Telescope.getStarSenseAlignStatus(ScopeControlViewController.curAlignStepObj, ScopeControlViewController.curAisCameraStateObj, ScopeControlViewController.curAlignGotoStateObj, ScopeControlViewController.curStarSenseAlignStateObj, ScopeControlViewController.lastPlateCountObj);

                        int curAlignStep = ScopeControlViewController.curAlignStepObj.value;
                        int curAisCameraState = ScopeControlViewController.curAisCameraStateObj.value;
                        int curAlignGotoState = ScopeControlViewController.curAlignGotoStateObj.value;
                        int curStarSenseAlignState = ScopeControlViewController.curStarSenseAlignStateObj.value;
                        int lastPlateCount = ScopeControlViewController.lastPlateCountObj.value;

                        // show error if it exists
                        if (curAisCameraState == 9 && curStarSenseAlignState != 3 && curStarSenseAlignState != 6) {
                            // Camera state 9 outside StarSense states 3 and 6 is handled as an
                            // error. The spinner is removed and alignment completed, error codes
                            // 1, 2 and 3 pick specific messages, and any other code gets a generic
                            // one.
                            if (sk.progressDialog != null) {
                                sk.progressDialog.hide();
                                sk.progressDialog = null;
                            }

                            int starSenseError = Telescope.getStarSenseLastError();

                            Telescope.celestronAuxStarSenseAlignComplete();

                            String osfTitle = sk.getString(R.string.skysafari_operationfailed);
                            String osfMessage = null;

                            if (starSenseError == 1)
                                osfMessage = sk.getString(R.string.skysafari_starsenseerrorcommunicating);
                            else if (starSenseError == 2)
                                osfMessage = sk.getString(R.string.skysafari_starsensetoofewstars);
                            else if (starSenseError == 3)
                                osfMessage = sk.getString(R.string.skysafari_starsensecouldnotplatesolve);
                            else
                                osfMessage = sk.getString(R.string.skysafari_starsenseunspecifiederror);

                            Utility.showAlert(
                                    sk,
                                    osfTitle,
                                    osfMessage,
                                    null);
                        }

                        // show message to user when new start is added
                        if (curStarSenseAlignState == 11 || curStarSenseAlignState == 12) {
                            // States 11 and 12 end an added alignment point. State 11 saves the
                            // alignment file and reports the new star count; state 12 reports that
                            // the point was not added.
                            if (sk.progressDialog != null) {
                                sk.progressDialog.hide();
                                sk.progressDialog = null;
                            }

                            Telescope.celestronAuxStarSenseAlignComplete();

                            String naddTitle = null;
                            String naddMessage = null;

                            if (curStarSenseAlignState == 11) {
                                // make sure we save the auto-align file in case we exit
                                sk.scopeViewController.saveCelestronAuxAlignmentFile();

                                // let user know we are done
                                naddTitle = sk.getString(R.string.skysafari_referenceadded);
                                naddMessage = String.format(sk.getString(R.string.skysafari_addedstarsensealignment), Telescope.getEncoderAlignmentStarCount());
                            } else {
                                naddTitle = sk.getString(R.string.skysafari_addalignfailed);
                                naddMessage = sk.getString(R.string.skysafari_alignmentpointingtoolarge);
                            }

                            Utility.showAlert(
                                    sk,
                                    naddTitle,
                                    naddMessage,
                                    null);
                        }

                        // handle calibration request message
                        if (curStarSenseAlignState == 15) {
                            // State 15 ends calibration: the spinner goes, calibration is closed,
                            // and the new centroid X and Y fill the message. OK clears the
                            // calibration-required flag and restarts alignment with the chart
                            // unlocked; Cancel does nothing.
                            if (sk.progressDialog != null) {
                                sk.progressDialog.hide();
                                sk.progressDialog = null;
                            }

                            MutableInt newX = new MutableInt();
                            MutableInt newY = new MutableInt();

                            Telescope.celestronAuxStarSenseCalibrateDone();
                            Telescope.getStarSenseCalibratedCentroid(newX, newY);

                            String calDoneTitle = sk.getString(R.string.skysafari_calibrationcomplete);
                            String calDoneMessage = sk.getString(R.string.skysafari_newcalibrationcenter);
                            calDoneMessage += sk.getString(R.string.skysafari_newstarsenserequired);
                            calDoneMessage = String.format(calDoneMessage, newX.value, newY.value);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Get Ok'd, now restart align and background plate-solve
                                            EquipmentSettings settings = sk.getSelectedScopeSettings();

                                            // set calibration flag required to false
                                            settings.setScopeCEStarSenseCalRequired(false);

                                            Telescope.celestronAuxAlignInit();

                                            // update button to indicate new state (and tracking rate)
                                            sk.scopeViewController.connectionChangedB();

                                            sk.scopeViewController.updateAlignStatus();

                                            sk.scopeViewController.resetCancelButton();

                                            sk.scopeViewController.setCENeedsAlignment(true);
                                            sk.scopeViewController.showSlewButtons();

                                            // unlock the chart from the telescope
                                            SkyChart.setTelescopeLocked(false);

                                            break;
                                    }
                                }
                            };

                            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(sk);

                            builder.setTitle(calDoneTitle);
                            builder.setMessage(calDoneMessage);
                            builder.setNegativeButton(sk.getString(R.string.generic_app_cancel), dialogClickListener);
                            builder.setPositiveButton(sk.getString(R.string.generic_app_ok), dialogClickListener);
                            builder.show();
                        }
                    }
                }

                // A good read resets the failure count and refreshes the controller. The library's
                // date is set to the current UTC before RA and Dec are read.
                if (err == 0) {
                    failedUpdates = 0;

                    if (sk.scopeViewController != null)
                        sk.scopeViewController.updateScopeController();

                    double ra, dec;


                    // attempt to precompute the time & location for the telescope's
                    // timezone/date/time, so that our RA/DEC's will be more accurate
                    Telescope.setJulianDate(AstroLib.AACurrentUTC());

                    // Chart updates, redraw and observing status run only when RA or Dec differ
                    // from the chart's stored values, so a still telescope causes no redraw.
                    ra = Telescope.getTelescopeRA();
                    dec = Telescope.getTelescopeDec();

                    // only update when something has changed
                    if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec()) {
                        // if the chart is locked to the scope,
                        // re-center the view
                        SkyChart.setTelescopeRA(ra);
                        SkyChart.setTelescopeDec(dec);

                        if (SkyChart.getTelescopeLocked()) {
                            SkyChart.centerTelescope();
                            sk.centerCoordsChanged();
                        }

                        // this position is valid, so render it
                        sk.chartView.setNeedsDisplay();

                        // update our tracking of the user's observations
                        UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();
                        if (status != null) {
                            status.observingStatusSetRaDecToTelescopeRaDec();
                        }

                        // For TAKAHASHI_TEMMA2 and STELLARCAT_SERVOCAT, the move command is sent
                        // again while the controller reports motion and more than 1000 ms have
                        // passed since lastMoveTick. This runs only on polls where the position
                        // changed.
                        int tt = Telescope.getTelescopeType();

                        // repeat the move command while moving
                        // Takahashi Temma2 and Stellarcat
                        if ((tt == ScopeType.TAKAHASHI_TEMMA2 || tt == ScopeType.STELLARCAT_SERVOCAT) && sk.scopeViewController != null) {
                            if (sk.scopeViewController.isMoving() && System.currentTimeMillis() - lastMoveTick > 1000) {
                                int direction = Telescope.getMotionDirection();

                                Telescope.moveTelescope(direction, true);

                                lastMoveTick = System.currentTimeMillis();
                            } else if (!sk.scopeViewController.isMoving()) {
                                lastMoveTick = 0;
                            }
                        }
                    }
                } else {
                    // Failures must be consecutive: the count goes 1, 2, 3. The third, being above
                    // 2, disconnects, shows a dialog whose Connect button calls connectScope, and
                    // resets the count to 0.
                    failedUpdates++;

                    // allow a few consecutive failed reads before
                    // treating the connection as lost
                    if (failedUpdates > 2) {
                        // if retrying the connection fails, simulate a failed connection
                        disconnectScope();

                        final SkySafariActivity fsk = sk;
                        // allow for cancelation of the retry connect operation
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    connectScope();
                                }
                            }
                        };

                        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(fsk);

                        builder.setTitle(sk.getString(R.string.skysafari_connectionfailure));
                        builder.setMessage(R.string.skysafari_telescopenotresponding);
                        builder.setNegativeButton(sk.getString(R.string.generic_app_cancel), dialogClickListener);
                        builder.setPositiveButton(sk.getString(R.string.generic_app_connect), dialogClickListener);

                        // show the alert
                        builder.show();

                        // play error noise
                        SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                                1.0F, sk.settings);

                        failedUpdates = 0;
                    }
                }
            }
        } finally {
            ChartView.skyDataLock.unlock();
        }
    }
    /**
     * Starts a telescope connection from the UI thread. It registers this object and the activity
     * as listeners, picks a log path, sets connectingScope, tells listeners a connection is
     * opening, and runs startConnectingScope on a new thread. On Android 12 and later a Bluetooth
     * connection first needs BLUETOOTH_CONNECT, and a denial disconnects instead.
     */
    public void connectScope() {
        SkySafariActivity sk = SkySafariActivity.currentInstance;

        addTelescopeConnectionListener(this); //this for origin specific behavior
        addTelescopeConnectionListener(sk); //activity for UI updating

        if (sk.scopeViewController != null)
            sk.scopeViewController.updateScopeController();

        // The log name uses local time as year-month-day-hour-minute-second with two-digit fields.
        // Calendar months start at 0, so MONTH + 1 is used.
        if (sk.settings.isScopeSaveLogFile()) {
            File directory = Utility.getExternalStorageDirForSkySafari();
            Calendar c = new GregorianCalendar();
            c.get(Calendar.YEAR);
            String logFileName = String.format(
                    "%d-%02d-%02d-%02d-%02d-%02d",
                    c.get(Calendar.YEAR),
                    (c.get(Calendar.MONTH) + 1),
                    c.get(Calendar.DATE),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND)
            );
            telComLog = String.format("%s/SkySafariScopeLog-%s.txt", directory.getAbsolutePath(), logFileName);
        } else {
            telComLog = "";
        }

        connectingScope = true;
        if (sk.scopeViewController != null) {
            sk.scopeViewController.updateScopeController();
        }

        callTelescopeConnectionListenersConnectionOpening();

        final SkySafariActivity fsk = sk;
        Runnable connectScopeBlock = new Runnable() {
            public void run() {
                startConnectingScope();
            }
        };

        EquipmentSettings eo = sk.getSelectedScopeSettings();

        // on API >= 31/Android 12 bluetooth needs the
        // BLUETOOTH_CONNECT runtime permission;
        // connect on its own thread
        // so we don't block the main thread
        if (eo.isBlueToothConnectionType() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A one-time callback on the activity receives the answer to request code 201 and
            // removes itself before acting, so a later permission result is not mistaken for this
            // one.
            if (ContextCompat.checkSelfPermission(sk, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                // continue the operation once the user
                // allows or disallows this permission request
                sk.setOnRequestPermissionsResultCallback(new ActivityCompat.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        if (fsk != null)
                            fsk.setOnRequestPermissionsResultCallback(null);

                        // An empty result array, which Android delivers when the request is
                        // interrupted, is treated as a denial.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Thread tt = new Thread(connectScopeBlock);
                            tt.start();
                        } else {
                            // cancel this operation since the permission was denied
                            connectingScope = false;
                            disconnectScope();
                            if (fsk.scopeViewController != null)
                                fsk.scopeViewController.updateScopeController();
                        }
                    }
                });

                ActivityCompat.requestPermissions(sk, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 201);
            } else {
                // Permissions are granted
                Thread t = new Thread(connectScopeBlock);
                t.start();
            }
        } else {
            Thread t = new Thread(connectScopeBlock);
            t.start();
        }
    }
    /**
     * A full disconnect: the link closes and both default listeners are removed.
     */
    public void disconnectScope() {
        // for normal disconnect operations,
        // pass false
        disconnectScopeForBackgroundModeOnly(false);
    }
    /**
     * If the link is open, it stops tilt-to-slew, plays the disconnect sound, closes the link and
     * stops the poll. Listeners always hear the close, even when nothing was open. With
     * backgroundModeOnly true, the activity and this object stay registered; otherwise both are
     * removed, and the next connect adds them again.
     */
    public void disconnectScopeForBackgroundModeOnly(boolean backgroundModeOnly) {
        SkySafariActivity sk = SkySafariActivity.currentInstance;

        // stop any tilt to slew operation immediately
        if (Telescope.isTelescopeOpen()) {
            if (sk.settings.isScopeTiltToSlew())
                sk.stopTiltToSlew();

            SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_disconnect,
                    1.0F, sk.settings);

            Telescope.closeTelescope();
            stopScopeTimer();
        }
        callTelescopeConnectionListenersConnectionClosed(backgroundModeOnly);
        if (!backgroundModeOnly) {
            removeTelescopeConnectionListener(SkySafariActivity.currentInstance);
            removeTelescopeConnectionListener(this);
        }
    }
    /**
     * Runs on the UI thread after an open attempt and turns telError into results. Success does
     * per-device setup, -10 shows a wireless failure message, and other codes close the link and
     * show a not-responding message. The shared tail clears reconnectScope and connectingScope,
     * refreshes the controller, restores real-time mode, and notifies listeners of success or the
     * error code.
     */
    private void finishConnectingScope() {
        SkySafariActivity sk = SkySafariActivity.currentInstance;
        EquipmentSettings eo = sk.getSelectedScopeSettings();

        //capture errors
        //show error messages
        int error = telError;
        // telError is copied first because the CELESTRON_AUX setup below overwrites it, while
        // listeners must get the open result.
        int animTel = Telescope.getTelescopeType();
        if (error == 0) {
            // handle encoder ticks per revolution being
            // zero when the user selects the "Query Ticks Until
            // Connected" style selector in settings
            if((animTel >= ScopeType.TANGENT_BBOX && animTel <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR) || animTel == ScopeType.SITECH_CONTROLLER)
            {
                // Encoder-based controllers that still report zero ticks per revolution get an
                // alert and a closed link. This branch returns early: it repeats the tail's flag
                // and UI updates itself and notifies listeners through
                // callTelescopeConnectionListenersConnectionClosed.
                if (Telescope.getAzmEncoderStepsPerRev() == 0 ||
                        Telescope.getAltEncoderStepsPerRev() == 0) {
                    String msg = SkySafariApp.appName() + sk.getString(R.string.skysafari_encoderstepsrevolutionerror);
                    Utility.showAlert(
                            sk,
                            sk.getString(R.string.skysafari_connectionfailure),
                            msg,
                            null);

                    // play error sound
                    SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                            1.0F, sk.settings);

                    Telescope.closeTelescope();

                    reconnectScope = false;
                    connectingScope = false;

                    // update scope controller
                    if (sk.scopeViewController != null) {
                        sk.scopeViewController.enableButtons();
                        sk.scopeViewController.updateScopeController();
                    }

                    sk.settings.setRealTime(true);

                    if (sk.scopeViewController != null && Telescope.isTelescopeOpen())
                        sk.scopeViewController.setScopeMotionRate(eo.getScopeMotionRate());

                    callTelescopeConnectionListenersConnectionClosed(false);

                    return;
                }
            }

            // play connection noise
            SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_connect,
                    1.0F, sk.settings);

            //make sure the scope view controller knows we connected
            if (sk.scopeViewController!= null) {
                sk.scopeViewController.connectionChanged();
            }

            // do specific initialization for Celestron Auxiliary device
            if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                // Example: a stored rate of 3 gives tracking on with mode 2, and a rate of 0 gives
                // tracking off with mode 0.
                int scopeCETrackRate = eo.getScopeCETrackingRate();
                // the AuxEncoderTrackingMode enumerated constants are:
                // 0 = Off, 1 = Alt/Az 2 = EQ North, 3 = EQ South
                // so convert 1, 2, 3 to 0, 1, 2

                int trkMode = 0;

                if (scopeCETrackRate == 2)
                    trkMode = 1;
                else if (scopeCETrackRate == 3)
                    trkMode = 2;

                int alignType = eo.getScopeCEAlignmentType();

                // Alignment type 0 passes 0; every other type passes 1.
                int atNType = 1;

                if (alignType == 0)
                    atNType = 0;

                TelescopeConfig config = new TelescopeConfig();
                Telescope.getTelescopeConfiguration(config);

                boolean shouldUseWedge = false;

                // The wedge setting used depends on the device: StarSense-capable ones use the
                // StarSense wedge flag and others the wedge alignment flag.
                if (config.telCanDoStarSenseB && eo.isScopeCEStarSenseWedgeEnabled())
                    shouldUseWedge = true;
                else if (!config.telCanDoStarSenseB && eo.isScopeCEWedgeAlignment())
                    shouldUseWedge = true;

                // telError takes this result, but listeners below still get the saved error value.
                telError = Telescope.celestronOnConnect(
                        scopeCETrackRate != 0,
                        trkMode,
                        atNType,
                        eo.isScopeCECordWrapEnabled(),
                        eo.getScopeCESlewLimitMin(),
                        eo.getScopeCESlewLimitMax(),
                        eo.isScopeCETrackRAOnly(),
                        shouldUseWedge);

                sk.scopeViewController.connectionChangedB();
            } // special methods for Celestron Auxiliary protocol

            // if we are using a Celestron Auxiliary protocol
            // notify the scopeViewController
            // of the current focuser's min & max positions
            if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                // Reads the focuser range into the equipment settings, and its position too if
                // calibrated. A focuser that is neither calibrated nor calibrating prompts the
                // user to start calibration.
                if (Telescope.doesFocusMotor()) {
                    MutableInt focusMotorMinPos = new MutableInt(0);
                    MutableInt focusMotorMaxPos = new MutableInt(60000);
                    // get the focusers min & max positions
                    Telescope.celestronAuxFocuserGetMinMaxPositions(focusMotorMinPos, focusMotorMaxPos);

                    //update the SkySafariActivity positions
                    eo.setScopeFocusMotorPositionMin(focusMotorMinPos.value);
                    eo.setScopeFocusMotorPositionMax(focusMotorMaxPos.value);

                    if (Telescope.celestronAuxFocuserIsCalibrated()) {
                        MutableInt curFocusPos = new MutableInt(eo.getScopeFocusMotorPosition());
                        // get the focusers current position
                        Telescope.celestronAuxFocuserGetPosition(curFocusPos);
                        eo.setScopeFocusMotorPosition(curFocusPos.value);
                    }

                    if (!Telescope.celestronAuxFocuserIsCalibrated() &&
                            !Telescope.celestronAuxFocuserIsCalibrating()) {
                        // ask the user if they would like to perform a calibration operation
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Telescope.celestronAuxFocuserStartCalibration();
                                }
                            }
                        };

                        Utility.showAlertOKCancel(
                                sk,
                                sk.getString(R.string.focuser_not_calibrated_alert_title),
                                sk.getString(R.string.focuser_not_calibrated_alert_message),
                                sk.getString(R.string.focuser_not_calibrated_alert_ok_button),
                                sk.getString(R.string.focuser_not_calibrated_alert_cancel_button),
                                dialogClickListener
                        );

                    } // ask user to calibrate
                }//does focuser motor

                // Set Celestron Auxiliary readout frequency to 2
                // per second for NexStar devices
                eo.setScopeReadoutRate(2);

                // auto align if needed
                if (sk.scopeViewController.getCENeedsAlignment()) {
                    // A device that needs alignment keeps the chart unlocked from the telescope
                    // and starts polling now, every 500 ms at the readout rate of 2 just set. An
                    // aligned device pans the chart to the telescope instead.
                    sk.scopeViewController.updateAlignStatus();

                    SkyChart.setTelescopeLocked(false);

                    // start the scope operation
                    startScopeTimer();
                } else {
                    // pan to the telescope's current location
                    sk.chartView.startPanToTelescope();
                }

                SkyChart.setDrawNakedEyeObjectsOnly(false);
            }  else if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER) {
                //set up star sense operations

                if (SkyBoxUnlockFragment.isUnlocked() && SkySafariActivity.currentInstance.starSenseController != null) {
                    //set up the starsense camera
                    SkySafariActivity.currentInstance.starSenseController.installSkyBoxCamera();
                }

                // unlock the selected object and the telescope
                SkyChart.setSelectedObjectLocked(false);
                // The CELESTRON_STARSENSE_EXPLORER branch unlocks the chart and the selection,
                // switches to coordinate system 2 if needed, and starts polling.
                SkyChart.setTelescopeLocked(false);

                // switch the chart to coordinate system 2
                if (SkyChart.getCoordinates() != 2)
                    SkyChart.setCoordinates(2);

                // start the scope operation
                startScopeTimer();
            }else if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE) {
                // The origin scope type receives only the configured slew limit minimum and
                // maximum here; this branch starts no poll timer.
                Telescope.celestronOriginOnConnect(eo.getScopeCESlewLimitMin(), eo.getScopeCESlewLimitMax());
            } else {
                sk.chartView.startPanToTelescope();
            }
        } else if (error == -10) {
            // The -10 message depends on build and device: the origin build, CELESTRON_AUX, or a
            // generic wireless and Bluetooth text.
            String connectionFailedMessage;
            if (SkySafariApp.CELESTRON_ORIGIN) {
                connectionFailedMessage = sk.getString(R.string.origin_wirelessconnperscopeerror);
            } else if (eo.getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
                connectionFailedMessage = sk.getString(R.string.skysafari_wirelessconnperscopeerror);
            } else {
                connectionFailedMessage = sk.getString(R.string.skysafari_wirelessconnectionbluetootherror);
            }

            String msg = SkySafariApp.appName() + connectionFailedMessage;

            Utility.showAlert(
                    sk,
                    sk.getString(R.string.skysafari_connectionfailure),
                    msg,
                    null);

            // play error sound
            SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                    1.0F, sk.settings);
        } else {
            // Other failures close any open link before the alert.
            if (Telescope.isTelescopeOpen())
                Telescope.closeTelescope();

            String msg = SkySafariApp.appName() + sk.getString(R.string.skysafari_scopenotrespondingerror);

            Utility.showAlert(
                    sk,
                    sk.getString(R.string.skysafari_connectionfailure),
                    msg,
                    null);

            // play error sound
            SkySafariAudio.getInstance().playInterfaceSound(sk, R.raw.scope_error,
                    1.0F, sk.settings);
        }

        reconnectScope = false;
        connectingScope = false;

        // update scope controller
        if (sk.scopeViewController != null) {
            sk.scopeViewController.enableButtons();
            sk.scopeViewController.updateScopeController();
        }

        // Real-time mode is restored after every attempt, successful or not.
        sk.settings.setRealTime(true);

        if (sk.scopeViewController != null && Telescope.isTelescopeOpen())
            sk.scopeViewController.setScopeMotionRate(eo.getScopeMotionRate());

        if (error == 0) {
            callTelescopeConnectionListenersConnectionOpened();
        } else {
            callTelescopeConnectionListenersConnectionFailedWithError(error);
        }
    }
    /**
     * Returns the log path of the latest connect, or an empty string before any connect.
     */
    String scopeLogFilePath() {
        return (telComLog == null) ? "" : telComLog;
    }
    //region Telescope Connection Listeners
    void addTelescopeConnectionListener(TelescopeConnectionListener controller) {
        // Null is ignored and duplicates are skipped, so connectOrigin and connectScope can both
        // register the same listeners without double calls.
        if (controller == null) {
            return;
        }
        if (telescopeConnectionListeners == null) {
            telescopeConnectionListeners = new ArrayList<>();
        }
        synchronized(telescopeConnectionListeners) {
            if (!telescopeConnectionListeners.contains(controller)) {
                telescopeConnectionListeners.add(controller);
            }
        }
    }
    /**
     * Removing a listener that is not in the list does nothing.
     */
    void removeTelescopeConnectionListener(TelescopeConnectionListener controller) {
        if (controller == null) {
            return;
        }
        if (telescopeConnectionListeners == null) {
            return;
        }
        synchronized(telescopeConnectionListeners) {
            telescopeConnectionListeners.remove(controller);
        }
    }
    /**
     * Each notifier copies the list while holding its lock and calls the copy, so a listener that
     * adds or removes listeners during the callback does not disturb the loop. The lock is held
     * through the callbacks; Java locks are reentrant, so such a listener on the same thread does
     * not block.
     */
    void callTelescopeConnectionListenersConnectionOpening() {
        if (telescopeConnectionListeners == null) {
            return;
        }
        synchronized (telescopeConnectionListeners) {
            ArrayList<TelescopeConnectionListener> controllers = new ArrayList<TelescopeConnectionListener>(telescopeConnectionListeners);
            for (TelescopeConnectionListener controller : controllers) {
                controller.telescopeConnectionOpening();
            }
        }
    }
    void callTelescopeConnectionListenersConnectionOpened() {
        if (telescopeConnectionListeners == null) {
            return;
        }
        synchronized (telescopeConnectionListeners) {
            ArrayList<TelescopeConnectionListener> controllers = new ArrayList<TelescopeConnectionListener>(telescopeConnectionListeners);
            for (TelescopeConnectionListener controller : controllers) {
                controller.telescopeConnectionOpened();
            }
        }
    }
    void callTelescopeConnectionListenersConnectionFailedWithError(int err) {
        if (telescopeConnectionListeners == null) {
            return;
        }
        synchronized (telescopeConnectionListeners) {
            ArrayList<TelescopeConnectionListener> controllers = new ArrayList<TelescopeConnectionListener>(telescopeConnectionListeners);
            for (TelescopeConnectionListener controller : controllers) {
                controller.telescopeConnectionFailedWithError(err);
            }
        }
    }
    void callTelescopeConnectionListenersConnectionClosed(boolean isBackgroundOnly) {
        if (telescopeConnectionListeners == null) {
            return;
        }
        synchronized (telescopeConnectionListeners) {
            ArrayList<TelescopeConnectionListener> controllers = new ArrayList<TelescopeConnectionListener>(telescopeConnectionListeners);
            for (TelescopeConnectionListener controller : controllers) {
                controller.telescopeConnectionClosed(isBackgroundOnly);
            }
        }
    }
    /**
     * Nothing happens on opening; the origin listeners start only after a successful open.
     */
    public void telescopeConnectionOpening(){}
    /**
     * In the origin build, a successful open resumes message listening, registers the message
     * callback and requests the system version.
     */
    public void telescopeConnectionOpened() {
        if (SkySafariApp.CELESTRON_ORIGIN) {
            //start socket message listeners
            SkySafariAppOrigin.getInstance().resumeOriginMessageListening();
            SkySafariAppOrigin.getInstance().addOriginMessageCallbackListener();
            OriginApi.send_SystemGetVersion();
        }
    }
    /**
     * This object takes no action on a failure; the activity, registered as the other listener,
     * gets the same call.
     */
    public void telescopeConnectionFailedWithError(int errorCode) {
    }
    /**
     * Background-only closes keep the origin state. A real close clears foundOriginConnection and
     * pauses origin message listening.
     */
    public void telescopeConnectionClosed(boolean isTemporaryBackgroundMode) {
        if (!isTemporaryBackgroundMode) {
            if (SkySafariApp.CELESTRON_ORIGIN) {
                foundOriginConnection = false;
                //stop listening for origin messages
                SkySafariAppOrigin.getInstance().pauseOriginMessageListening();
            }
        }
    }
    /**
     * Origin counterpart of the good-read part of updateScope. Only when the link is open and not
     * connecting, it reads once, refreshes the controller, sets the library date to the current
     * UTC, and copies changed RA and Dec to the chart. It takes no chart lock, writes the shared
     * telError, and needs a live activity when the position changes.
     */
    public void updateCelestronOrigin() {
        if (Telescope.isTelescopeOpen() && connectingScope == false) {
            // get the current RA/DEC to make sure
            // we have a connection to the telescope
            MutableDouble dummy = new MutableDouble();

            telError = Telescope.readTelescope(dummy, dummy);
            if (telError == 0) {
                if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.scopeViewController != null)
                    SkySafariActivity.currentInstance.scopeViewController.updateScopeController();

                double ra, dec;

                // attempt to precompute the time & location for the telescope's
                // timezone/date/time, so that our RA/DEC's will be more accurate
                Telescope.setJulianDate(AstroLib.AACurrentUTC());

                ra = Telescope.getTelescopeRA();
                dec = Telescope.getTelescopeDec();

                // only update when something has changed
                if (ra != SkyChart.getTelescopeRA() ||
                        dec != SkyChart.getTelescopeDec()) {
                    // if the chart is locked to the scope,
                    // re-center the view
                    SkyChart.setTelescopeRA(ra);
                    SkyChart.setTelescopeDec(dec);

                    if (SkyChart.getTelescopeLocked())
                        SkyChart.centerTelescope();

                    // Unlike updateScope, centerCoordsChanged runs on every position change,
                    // whether or not the chart is locked to the telescope.
                    SkySafariActivity.currentInstance.centerCoordsChanged();

                    // this position is valid, so render it
                    SkySafariActivity.currentInstance.chartView.setNeedsDisplay();
                }
            }
        }
    }
    //endregion
}
