/*
 * A paged setup screen that helps the user connect to an Origin telescope over the telescope's own
 * Wi-Fi network, recognised by an SSID starting with "Origin-". updateStatus is the single routine
 * that repaints the title, instructions, status label and button. It works from the current SSID,
 * the telescope-open flag and the scope controller's connecting flags, and it runs on resume, on
 * page selection, on every telescope connection event, on one specific Origin module message and
 * on a half-second timer. The direct-connect button hands off to the scope controller; on failure,
 * the fragment falls back to a normal connect and starts the timer so the screen keeps tracking
 * progress. Listeners and the timer are added in onResume (the timer only after a failure) and
 * removed in onPause.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvelin.skysafari.scope.Origin;

public class OriginDirectConnectFragment extends SSPagedFragment implements TelescopeConnectionListener, View.OnClickListener, Origin.OnMessageListener
{
   private final String TAG = "OriginDirectConnectFragment";

   /**
    * Prefix for the per-network password preference keys; the full key is this prefix followed by
    * the SSID.
    */
   public static final String ORIGIN_DIRECT_CONNECT_PASSWORD_KEY = "OriginDirectConnectPasswordKey";

   SSButton       directConnectButton;
   SSTextView connectionStatusLabel;
   SSTextView connectionStatusTitle;
   SSTextView connectionStatusInstructions;
   SSTextView advancedConnectionInstructions;
   LinearLayout advancedInstructionsLayout;

   private Handler updateUITimer;
   private Runnable updateUITimerTask;
   boolean updateUITimerRunning;

   public static boolean isConnectedToAdHocWiFi() {
      String currentSSID = Utility.currentNetworkSSID();
      // A null SSID, such as when there is no Wi-Fi network, counts as not connected.
      return currentSSID != null && currentSSID.startsWith("Origin-");
   }

   public static String getDirectConnectWiFiPasswordForSSID(String ssid) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
      String dkey = ORIGIN_DIRECT_CONNECT_PASSWORD_KEY + ssid;
      // Falls back to a fixed default string when no password has been saved for this SSID.
      return settings.getString(dkey, "12345555");
   }

   /**
    * Saves the password under the SSID's own key and, unless the SSID is exactly the bare prefix,
    * also under the prefix key. For example, "Origin-ABC" writes both keys, so the generic entry
    * always holds the most recently saved password. apply() writes in the background.
    */
   public static void storeDirectConnectWiFiPasswordForSSID(String ssid, String password) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
      final SharedPreferences.Editor editor = settings.edit();
      String dkey = ORIGIN_DIRECT_CONNECT_PASSWORD_KEY + ssid;
      editor.putString(dkey, password);
      if (ssid.equals("Origin-") == false) {
         String dkey2 = ORIGIN_DIRECT_CONNECT_PASSWORD_KEY + "Origin-";
         editor.putString(dkey2, password);
      }
      editor.apply();
   }

   /**
    * Starts from the not-connected text. When connected, it uses the generic success message, but
    * the controller's text for the cached Origin state replaces that when a state is cached (-1
    * means none). When not connected but on an Origin network, the text names that network.
    */
   static String connectionStatusString(boolean connected)
   {
      String connectionStatus = SkySafariActivity.currentInstance.getString(R.string.directconnectfragment_status_not_connected);

      String currentSSID = Utility.currentNetworkSSID();
      boolean connectedToAdHoc = currentSSID != null && currentSSID.startsWith("Origin-");

      if (connected) {
         connectionStatus = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnectfragment_successfully_connected_to_s), "Origin");
         int lastState = Origin.stateEnumFromCache();
         if (lastState != -1) {
            connectionStatus = SkySafariActivity.originController.statusStringForOriginStatus(lastState);
         }
      } else {
         if (connectedToAdHoc) {
            connectionStatus = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnectfragment_connected_to_network_s), currentSSID);
         }
      }

      return connectionStatus;
   }

   public void onClick(View v) {
      if (v == directConnectButton) {
         directConnectButtonTapped();
      }
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      mainView = inflater.inflate(R.layout.origin_direct_connect, container, false);

      initializePageButtons();
      // Both page directions stay available, so the user can move past this page whether or not a
      // connection exists.
      setPageLeftRightAvailability(true, true);

      directConnectButton = (SSButton)mainView.findViewById(R.id.origindirectconnect_directconnectnowButton);
      directConnectButton.setOnClickListener(this);
      connectionStatusLabel = (SSTextView)mainView.findViewById(R.id.origindirectconnect_statusTV);
      connectionStatusTitle = (SSTextView)mainView.findViewById(R.id.origindirectconnect_titleTV);
      connectionStatusTitle.setText(R.string.origindirectconnectfragment_title);
      connectionStatusInstructions = (SSTextView)mainView.findViewById(R.id.origindirectconnect_instructionsTV);
      connectionStatusInstructions.setText(R.string.origindirectconnectfragment_instructions);
      advancedConnectionInstructions = (SSTextView)mainView.findViewById(R.id.origindirectconnect_advancedinstructionsTV);
      advancedInstructionsLayout = (LinearLayout)mainView.findViewById(R.id.origindirectoconnect_advancedinstructionsLL);

      // Created in onCreateView, which runs on the main thread, so the posted task and its UI
      // updates run there too.
      updateUITimer = new Handler();
      updateUITimerTask = new Runnable() {
         @Override
         public void run() {
            // The flag is checked on every run, so once stopUIUpdateTimer clears it, an already
            // queued run does nothing and schedules no more.
            if (updateUITimerRunning) {
               updateStatus();
               updateUITimer.postDelayed(updateUITimerTask, 500);
            }
         }
      };

      return mainView;
   }

   /**
    * The guard stops repeated calls from starting a second chain of posts; the task runs once
    * immediately and then every 500 ms.
    */
   void startUUIUpdateTimer() {
      if (updateUITimerRunning == false) {
         updateUITimerRunning = true;
         updateUITimerTask.run();
      }
   }

   void stopUIUpdateTimer() {
      if (updateUITimerRunning) {
         // Removes the pending post, and clearing the flag also stops a run already in progress
         // from rescheduling.
         updateUITimer.removeCallbacks(updateUITimerTask);
         updateUITimerRunning = false;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
      pauseOriginMessageListening();
      stopUIUpdateTimer();
   }

   @Override
   public void onResume() {
      super.onResume();
      SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
      resumeOriginMessageListening();
      // Resume only repaints once; the polling timer is started only after a failed direct
      // connect.
      onViewPagerPageSelected();
   }

   public void onViewPagerPageSelected() {
      updateStatus();
   }

   public void onOriginMessage(int msgClass, int msgType,
                               int msgID, int paramsType, String params,
                               String resp) {
      // refresh on the system module's Wi-Fi response
      if (msgClass == 1) {
         // Only message class 1, type 17 and ID 18005 trigger a repaint; every other message is
         // ignored.
         switch (msgType) {
            case 17: {
               switch (msgID) {
                  case 18005:
                     updateStatus();
                     break;
               }
            }
            break;
         }
      }
   }

   public void pauseOriginMessageListening() {
      // The value 17 must match the one used in resumeOriginMessageListening so that the same
      // registrations are removed.
      SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 17);
      SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 17);
   }

   public void resumeOriginMessageListening() {
      SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 17);
      SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 17);
   }

   void updateStatus()
   {
      // Skips the update when the fragment is detached, because the getString calls below need an
      // attached activity.
      if (getActivity() == null) return;

      String DIRECT_BTN_TEXT = getString(R.string.origindirectconnectfragment_directconnectnowBtn);

      directConnectButton.setText(DIRECT_BTN_TEXT);

      String currentSSID = Utility.currentNetworkSSID();
      boolean connectedToAdHoc = currentSSID != null && currentSSID.startsWith("Origin-");

      // Resets to the hidden and disabled defaults first; each branch below then turns on only
      // what it needs.
      advancedInstructionsLayout.setVisibility(View.INVISIBLE);
      advancedConnectionInstructions.setVisibility(View.GONE);
      directConnectButton.setEnabled(false);

      connectionStatusLabel.setText(connectionStatusString(Telescope.isTelescopeOpen()));

      // Branches run in priority order: being on the Origin network, then an open telescope, then
      // a connect in progress, then idle. Only the idle branch enables the button.
      if (connectedToAdHoc) {
         directConnectButton.setEnabled(false);
         directConnectButton.setVisibility(View.INVISIBLE);
         connectionStatusTitle.setText(getString(R.string.origindirectconnect_success_title));
         String str = String.format(getString(R.string.origindirectconnect_success_instructions), "Origin");
         connectionStatusInstructions.setText(str);
         String strAdvanced = String.format(getString(R.string.origindirectconnect_advanced_instructions), "Origin");
         advancedConnectionInstructions.setText(strAdvanced);
         advancedConnectionInstructions.setVisibility(View.VISIBLE);
         advancedInstructionsLayout.setVisibility(View.VISIBLE);
      } else if (Telescope.isTelescopeOpen()) {
         directConnectButton.setEnabled(false);
         directConnectButton.setVisibility(View.VISIBLE);
         connectionStatusTitle.setText(getString(R.string.origindirectconnect_success_title));
         String str = String.format(getString(R.string.origindirectconnect_successlocal_instructions), "Origin", currentSSID);
         connectionStatusInstructions.setText(str);
      } else if (SkySafariActivity.scopeControl.connectingScope && !SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection) {
         directConnectButton.setEnabled(false);
         int originState = Origin.stateEnumFromCache();
         connectionStatusTitle.setText(getString(R.string.searchfrag_searching));
         String searchStatus = SkySafariActivity.originController.statusStringForOriginStatus(originState);
         connectionStatusInstructions.setText(searchStatus);
      } else {
         connectionStatusTitle.setText(getString(R.string.origindirectconnectfragment_title));
         // The instruction format takes the button label, the product name, and the SSID prefix
         // twice.
         String str = String.format(getString(R.string.origindirectconnect_unconnected_instructions),
                 DIRECT_BTN_TEXT, "Origin", "Origin-", "Origin-");
         connectionStatusInstructions.setText(str);
         directConnectButton.setEnabled(true);
         directConnectButton.setVisibility(View.VISIBLE);
      }
   }

   void directConnectButtonTapped() {
      // Taps are ignored while a telescope is open; updateStatus also keeps the button disabled in
      // that state.
      if (Telescope.isTelescopeOpen()) return;

      attemptDirectConnectNow();
   }

   void attemptDirectConnectNow()
   {
      connectionStatusLabel.setText(String.format(getString(R.string.origindirectconnect_status_searching), "Origin"));

      // show the activity indicator
      SkySafariActivity.currentInstance.showActivity(true);

      // now try and actually make the direct connection
      SkySafariActivity.scopeControl.attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(new CompletionHandler() {
         @Override
         public void done(final boolean success) {
            // The result is moved onto the UI thread. currentInstance is checked before posting
            // and again inside the runnable, because the activity can be gone by the time it runs.
            if (SkySafariActivity.currentInstance == null) return;
            SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (SkySafariActivity.currentInstance == null) return;
                  SkySafariActivity.currentInstance.showActivity(false);
                  // The connecting flag is cleared before updateStatus, so the repaint does not
                  // pick the searching branch.
                  SkySafariActivity.scopeControl.connectingScope = false;
                  updateStatus();  // will init success message
                  String currentSSID = Utility.currentNetworkSSID();
                  boolean connectedToAdHoc = currentSSID != null && currentSSID.startsWith("Origin-");
                  if (success && connectedToAdHoc) {  // success also requires being on the telescope's ad hoc network
                     SkySafariActivity.scopeControl.handleOriginAdHocWiFiConnectionSuccess();
                     directConnectionSuccess();
                  } else {
                     // alert to let user know connection has failed
                     String alertTitle = SkySafariActivity.currentInstance.getString(R.string.origin_automatic_telescope_wifi_connection_failed);
                     String alertMessage = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnect_cant_connect_message), SkySafariApp.appName());
                     Utility.showAlert(SkySafariActivity.currentInstance, alertTitle, alertMessage, null);
                     SkySafariActivity.currentInstance.updateUIForOriginState();
                     SkySafariActivity.scopeControl.connectOrigin();  // still attempt a typical connect
                     // Polling lets the screen follow the fallback connect; it continues until
                     // onPause stops it.
                     startUUIUpdateTimer();
                  }
               }
            });
         }
      });
   }

   void directConnectionSuccess()
   {
      updateStatus();  // see if controls need revalidation
   }

   // TelescopeConnectionListener Interface

   public void telescopeConnectionOpening() { updateStatus();	}
   public void telescopeConnectionOpened()  { updateStatus();	}

   public void telescopeConnectionFailedWithError(int error)
   {
      updateStatus();
   }

   public void telescopeConnectionClosed(boolean normal)
   {
      updateStatus();
   }

}
