/*
 * Shows the telescope's image directories in a swipe-to-refresh list, with free disk space and
 * status labels, and lets the user copy all or single directories to a flash drive, delete them,
 * or fetch a stacked master. Each action sends an OriginApi request, and the results come back
 * later through onOriginMessage, which rereads cached payloads and redraws the list and labels.
 * The fragment subscribes to Origin modules 9, 17 and 3 and to telescope connection events in
 * onResume and drops them in onPause, so updates arrive only while it is resumed. Tapping a row
 * opens RemoteImageDirectorySelectionMenu, which calls back into this fragment's per-directory
 * methods.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.ArrayList;

public class RemoteFilesManagerFragment extends CustomTitleFragment
    implements Constants, View.OnClickListener, Origin.OnMessageListener, TelescopeConnectionListener {

  SSButton flashDriveCopyAllButton, deleteAllButton;
  SSTextView instructionsLabel, statusLabel, freeDiskSpaceLabel;
  private RecyclerView imageDirectoriesRV;
  /**
   * Holds the directory names read from the cache. After setRemoteImageDirectories, callers must
   * call notifyDataSetChanged before the list shows the change.
   */
  ImageDirectoryAdaptor imageDirectoryAdaptor;
  private SwipeRefreshLayout refreshControl;


  /**
   * Wires both buttons to onClick and pull-to-refresh to updateDirectoriesFromScope, then asks for
   * a first directory list. The adapter has to exist before that call because
   * cacheAvailableDirectories writes into it.
   */
  public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.remote_files_management, container, false);
    installCustomTitle(getString(R.string.origin_settings_manage_files));
    flashDriveCopyAllButton =  mainView.findViewById(R.id.remoteFilesManagement_copyAllToUSB);
    flashDriveCopyAllButton.setOnClickListener(this);
    deleteAllButton = mainView.findViewById(R.id.remoteFilesManagement_deleteAllImageDirectories);
    deleteAllButton.setOnClickListener(this);

    instructionsLabel = mainView.findViewById(R.id.remoteFilesManagement_desc);
    statusLabel = mainView.findViewById(R.id.remoteFilesManagement_statusValue);
    freeDiskSpaceLabel = mainView.findViewById(R.id.remoteFilesManagement_freeDiskSpaceValue);

    refreshControl = mainView.findViewById(R.id.swipeRefresh);
    refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        updateDirectoriesFromScope();
      }
    });
    imageDirectoriesRV = mainView.findViewById(R.id.remoteFilesManagement_imageDirectoriesRV);
    imageDirectoryAdaptor = new ImageDirectoryAdaptor();
    imageDirectoriesRV.setAdapter(imageDirectoryAdaptor);
    imageDirectoriesRV.setLayoutManager(new LinearLayoutManager(getActivity()));
    updateDirectoriesFromScope();

    return  mainView;
  }

  public void onPause() {
      super.onPause();
      // Undoes both registrations made in onResume, so no Origin or connection callback touches
      // this fragment's views while it is paused.
      SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
      pauseOriginMessageListening();
  }

  public void onResume() {
    super.onResume();
    SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
    resumeOriginMessageListening();
    // Shows the already cached list at once. If connected, it then asks the telescope for fresh
    // directory, orphan-image and disk data, and the replies arrive through onOriginMessage.
    cacheAvailableDirectories();
    imageDirectoryAdaptor.notifyDataSetChanged();
    imageDirectoriesRV.requestLayout();
    if(Telescope.isTelescopeOpen())
    {
      OriginApi.send_ImageServerGetListOfAvailableDirectories();
      cacheAvailableOrphanImages();
      SkySafariActivity.originController.queryForOrphanedImages();
      OriginApi.send_DiskGetStatus();
    }

    // The labels are filled from the cache even when disconnected; an unknown free-space value
    // shows as "-".
    updateSpaceAndStatusLabels();
    OriginApi.send_DiskGetStatus();
  }

  public void onClick(View v) {
    if(v == flashDriveCopyAllButton) {
      copyAllDirectoriesTouched();
    }
    else if(v == deleteAllButton) {
      deleteAllDirectoriesTouched();
    }
  }

  /**
   * Doubles as a cancel button: during a transfer it halts tasks instead of starting a copy, which
   * matches the label swap in updateSpaceAndStatusLabels. Any cached Origin state other than 0
   * blocks a new copy with a busy alert, and when disconnected nothing happens.
   */
  void copyAllDirectoriesTouched() {
    if(this.currentlyTransferringFiles()) {
      OriginApi.send_TaskControllerHaltTasks();
    }
    else if(Origin.stateEnumFromCache() != 0) {
      String errorTitle = getString(R.string.origin_is_busy_title);
      String errorMessage = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
      Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, errorMessage, null);
    }
    else if(Telescope.isTelescopeOpen()) {
      OriginApi.send_TaskControllerCopyAllDirectoriesToFlashDrive();
    }
  }

  /**
   * Uses the same busy check as copyAllDirectoriesTouched, then asks for confirmation before
   * deleting every directory.
   */
  void deleteAllDirectoriesTouched() {
    if(Origin.stateEnumFromCache() != 0) {
      String errorTitle = getString(R.string.origin_is_busy_title);
      String errorMessage = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
      Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, errorMessage, null);
    }
    else if(Telescope.isTelescopeOpen()) {
      String appName = "Origin";
      String title = getString(R.string.origin_files_are_you_sure_you_want_to_delete_all_images_data_from_s, appName);
      String message = "This action is highly destructive and cannot be undone.";
      String cancelString = getString(R.string.generic_app_cancel);
      String deleteString = getString(R.string.generic_app_delete);
      DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int option) {
          switch (option) {
            // Deletion runs on BUTTON_NEGATIVE because the labels below are passed as cancelString
            // then deleteString. deleteDirectoryWithConfirmation passes them the other way round
            // and acts on BUTTON_POSITIVE. The list is reread 500 ms after sending, and the case
            // then continues into the empty BUTTON_POSITIVE branch and breaks.
            case DialogInterface.BUTTON_NEGATIVE:
              showRefreshControl();
              OriginApi.send_ImageServerDeleteAllImageDirectories();
              Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                  updateDirectoriesFromScope();
                }
              }, 500);
            case DialogInterface.BUTTON_POSITIVE:

              break;
            default: break;
          }
        }
      };
      Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, cancelString, deleteString, onClick);
    }
  }

  /**
   * True only when the cached percentage is strictly between 0 and 100. Null, 0 and 100 all count
   * as no transfer, so a cached 50 counts as busy and 100 as idle.
   */
  boolean currentlyTransferringFiles(){
    OriginApi.TaskControllerFileTransferStatusNotificationPayload p = new OriginApi.TaskControllerFileTransferStatusNotificationPayload();
    Integer pctFromCache = p.getPercentageCompleteFromCache();
    return pctFromCache != null && pctFromCache > 0 && pctFromCache < 100;
  }

  /**
   * Shows the cached list first and then requests a fresh one; the reply is handled in
   * onOriginMessage, which recaches and redraws. When disconnected it only stops the spinner.
   */
  void updateDirectoriesFromScope() {
    if(Telescope.isTelescopeOpen()) {
      cacheAvailableDirectories();
      OriginApi.send_ImageServerGetListOfAvailableDirectories();
    } else {
      refreshControl.setRefreshing(false);
    }
  }

  void updateSpaceAndStatusLabels() {
    String freeSpace;
    String statusString;
    String flashDriveButtonString = getString(R.string.copy_all_to_usb);
    boolean asyncJobInProgress;

    // Runs initializeFromCache on a throwaway payload before the static percentage getter is read.
    new OriginApi.TaskControllerFileTransferStatusNotificationPayload().initializeFromCache();
    Integer pctFromCache = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
    // A missing percentage is treated as 100. A job counts as in progress only strictly between 0
    // and 100: a cached 42 shows the copying-percent text and the cancel label, while 100 or
    // null fall back to the disk-level text.
    int asyncJobPctComplete = pctFromCache != null? pctFromCache : 100;
    asyncJobInProgress = pctFromCache != null && pctFromCache > 0 && pctFromCache < 100;

    // A cached disk level of 1 selects the low-space text; every other value shows the OK text.
    int diskLevelFromCache = OriginApi.DiskGetStatusResponseNotificationPayload.getLevelFromCache();
    if(asyncJobInProgress) {
      statusString = String.format(getString(R.string.remote_file_manager_file_copying_percent), asyncJobPctComplete);
      flashDriveButtonString = getString(R.string.cancel_file_copy);
    } else
      statusString = diskLevelFromCache == 1 ? getString(R.string.remote_file_manager_disk_space_low) : getString(R.string.remote_file_manager_disk_space_ok);

    statusLabel.setText(statusString);

    Double freeBytesFromCache = OriginApi.DiskGetStatusResponseNotificationPayload.getFreeBytesFromCache();
    if(freeBytesFromCache != null) {
      // Uses decimal units: 2,500,000,000 free bytes become 2500 MB and then "2.50 GB".
      double freeMB = freeBytesFromCache / 1000000.0;
      double freeGB = freeMB / 1000.0;
      freeSpace = String.format("%.2f GB", freeGB);
    } else {
      freeSpace = "-";
    }
    freeDiskSpaceLabel.setText(freeSpace);
    flashDriveCopyAllButton.setText(flashDriveButtonString);
    // Delete-all is disabled during a copy. The spinner follows the copy state, so it stays
    // visible until a later status update shows the copy is no longer in progress.
    deleteAllButton.setEnabled(!asyncJobInProgress);

    if(asyncJobInProgress)
      showRefreshControl();
    else
      refreshControl.setRefreshing(false);
  }

  /**
   * When disconnected, it sets the adapter's array to null so the list empties on the next notify.
   * Otherwise it copies the cached names and drops null and empty entries. A null cache stays
   * null, and the adapter then reports zero rows.
   */
  void cacheAvailableDirectories() {
    if(!Telescope.isTelescopeOpen()) {
      imageDirectoryAdaptor.setRemoteImageDirectories(null);
    } else {
      String[] availableDirectories = OriginApi.ImageServerGetListOfAvailableDirectoriesResponsePayload.getDirectoryListFromCache();
      if(availableDirectories != null) {
        final ArrayList<String> directoriesArray = new ArrayList<String>();
        for (String dir : availableDirectories) {
          if (dir != null && dir.length() > 0)
            directoriesArray.add(dir);
        }

        availableDirectories = directoriesArray.toArray(new String[0]);  // The empty array only supplies the element type of the returned array

      }

      imageDirectoryAdaptor.setRemoteImageDirectories(availableDirectories);
    }
  }

  void cacheAvailableOrphanImages() {
    if(Telescope.isTelescopeOpen()) {
      OriginApi.ImageServerGetAvailableStackedMastersResponsePayload.getAvailableStackedMastersFromCache();
    }
  }

  /**
   * Returns early for an empty name or when disconnected. On confirm it sends the delete, shows
   * the spinner and rereads the list 200 ms later.
   */
  void deleteDirectoryWithConfirmation(String dirName) {
    if(dirName == null || dirName.length() == 0 || !Telescope.isTelescopeOpen())
      return;

    String title = String.format(getString(R.string.remote_file_manager_confirm_delete_title), dirName);
    String message = getString(R.string.remote_file_manager_confirm_delete_message);
    String deleteString = getString(R.string.generic_app_delete);
    String cancelString = getString(R.string.generic_app_cancel);

    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int option) {
        switch (option) {
          // Only the positive button deletes; it carries deleteString, which is passed first
          // below. Any other button just returns.
          case DialogInterface.BUTTON_POSITIVE:
            OriginApi.send_ImageServerDeleteImageDirectory(dirName);
            showRefreshControl();
            Utility.runAfterDelay(new Runnable() {
              @Override
              public void run() {
                updateDirectoriesFromScope();
              }
            }, 200);
            break;
          default: return;
        }
      }
    };
    Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, deleteString, cancelString, onClick);
  }

  void showRefreshControl() {
    refreshControl.setRefreshing(true);
  }

  /**
   * Has the same guards as deleteDirectoryWithConfirmation. The reply is handled under response
   * reqid 10003 in onOriginMessage.
   */
  void getStackedMasterFromDirectory(String directoryName) {
    if(directoryName == null || directoryName.length() == 0 || !Telescope.isTelescopeOpen())
      return;

    OriginApi.send_ImageServerGetStackedMasterFromDirectory(directoryName);
  }

  void copyDirectoryToFlashDrive(String directoryName) {
    if(directoryName == null || directoryName.length() == 0 || !Telescope.isTelescopeOpen())
      return;

    OriginApi.send_TaskControllerCopyDirectoryToFlashDrive(directoryName);
  }

  //*** origin message handler
  public void onOriginMessage(int type, int mID, int reqid, int absTime, String timeStamp, String message) {
    // Dispatches on message type, module id mID and reqid, where type 1 is a notification and type
    // 2 a response. The module ids are the ones registered in resumeOriginMessageListening. Every
    // branch rereads cached payloads rather than parsing message, except reqid 10003.
    if(type == 1) {  // notification
      if (mID == 17) {
        if (reqid == 18003) {
          updateSpaceAndStatusLabels();
        } else if(reqid == 18021) {
          // Stops the spinner, then requests a new list.
          refreshControl.setRefreshing(false);
          updateDirectoriesFromScope();
        }
      } else if(mID == 9) {
        if(reqid == 10000) {
          cacheAvailableOrphanImages();
          updateDirectoriesFromScope();
        }
      } else if(mID == 3) {
        // Any module-3 notification refreshes the labels, whatever its reqid.
        updateSpaceAndStatusLabels();
      }
    } else if(type == 2) {  // response
      if (mID == 9) {
        // Responses 10005, 10004 and 10002 all recache the directory names, redraw the list and
        // stop the spinner.
        if(reqid == 10005) {
          cacheAvailableDirectories();
          imageDirectoryAdaptor.notifyDataSetChanged();
          imageDirectoriesRV.requestLayout();
          refreshControl.setRefreshing(false);
        } else if (reqid == 10004) {
          cacheAvailableDirectories();
          imageDirectoryAdaptor.notifyDataSetChanged();
          imageDirectoriesRV.requestLayout();
          refreshControl.setRefreshing(false);
        } else if (reqid == 10002) {
          cacheAvailableDirectories();
          imageDirectoryAdaptor.notifyDataSetChanged();
          imageDirectoriesRV.requestLayout();
          refreshControl.setRefreshing(false);
        } else if (reqid == 10003) {
          // This is the only branch that parses the message body. A missing stacked master
          // produces an alert; an existing one produces nothing from this handler.
          OriginApi.ImageServerGetStackedMasterFromDirectoryResponsePayload p = new OriginApi.ImageServerGetStackedMasterFromDirectoryResponsePayload(message);
          if(!p.getFileExists()) {
            String title = getString(R.string.origin_files_final_stacked_master_does_not_exist_cannot_download);
            Utility.showAlert(SkySafariActivity.currentInstance, title, null);
          }
        }
      } else if(mID == 17) {
        if (reqid == 18001) {
          updateSpaceAndStatusLabels();
        } else if (reqid == 18002) {
          updateSpaceAndStatusLabels();
        } else if (reqid == 18006) {
          // Clears the cached state for 18003, the same id whose notification refreshes the
          // labels, before the labels are redrawn from the cache.
          Origin.clearCachedState(18003);
          updateSpaceAndStatusLabels();
          refreshControl.setRefreshing(false);
        }
      }
    }
  }

  /**
   * Must remove exactly the five listeners added in resumeOriginMessageListening: notifications
   * and responses for modules 9 and 17, and notifications only for module 3.
   */
  public void pauseOriginMessageListening() {
    SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 9);
    SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 9);
    SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 17);
    SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 17);
    SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 3);
  }

  public void resumeOriginMessageListening() {
    SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 9);
    SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 9);
    SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 17);
    SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 17);
    SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 3);
  }


  //*** telescope connection listener
  public @Override void telescopeConnectionOpening() { showRefreshControl(); }
  /**
   * Stops the spinner started by telescopeConnectionOpening, shows cached data at once and issues
   * the same requests as onResume.
   */
  public @Override void telescopeConnectionOpened() {
    refreshControl.setRefreshing(false);
    cacheAvailableDirectories();
    OriginApi.send_ImageServerGetListOfAvailableDirectories();
    cacheAvailableOrphanImages();
    SkySafariActivity.originController.queryForOrphanedImages();
    updateSpaceAndStatusLabels();
    OriginApi.send_DiskGetStatus();
    imageDirectoryAdaptor.notifyDataSetChanged();
    imageDirectoriesRV.requestLayout();
  }
  /**
   * Recaches while disconnected, which empties the list, then resets the labels and the spinner.
   */
  public @Override void telescopeConnectionFailedWithError(int error) {
    cacheAvailableDirectories();
    updateSpaceAndStatusLabels();
    refreshControl.setRefreshing(false);
    imageDirectoryAdaptor.notifyDataSetChanged();
    imageDirectoriesRV.requestLayout();
  }
  /**
   * Does the same reset as a failed connection, whether or not the close was graceful.
   */
  public @Override void telescopeConnectionClosed(boolean graceful) {
    cacheAvailableDirectories();
    updateSpaceAndStatusLabels();
    refreshControl.setRefreshing(false);
    imageDirectoryAdaptor.notifyDataSetChanged();
    imageDirectoriesRV.requestLayout();
  }

  /**
   * Backed by a plain array that setRemoteImageDirectories replaces as a whole. Rows use
   * secondary_settings_row, and the count is 0 when the array is null.
   */
  public class ImageDirectoryAdaptor extends RecyclerView.Adapter<SSViewHolder> {
    private String[] remoteImageDirectories;

    void setRemoteImageDirectories(String[] dirs) { remoteImageDirectories = dirs; }

    @Override
    public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      SSViewHolder holder = SSViewHolder.create(parent, R.layout.secondary_settings_row);

      return holder;
    }

    @Override
    public void onBindViewHolder(final SSViewHolder holder, int position) {
      // A position outside the array leaves the row's text unchanged.
      if(remoteImageDirectories != null && remoteImageDirectories.length > position)
        holder.text.setText(remoteImageDirectories[position]);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time rather than captured at bind, so a row that has
          // moved still maps to its current name. -1 and out-of-range rows are ignored.
          int row = holder.getBindingAdapterPosition();
          if(remoteImageDirectories != null && row >= 0 && row < remoteImageDirectories.length) {
            // Per-directory actions are blocked while Origin is not idle or while a copy is under
            // way.
            if (Origin.stateEnumFromCache() != 0 || currentlyTransferringFiles()) {
              String errorTitle = getString(R.string.origin_is_busy_title);
              String errorMessage = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
              Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, errorMessage, null);
              return;
            }

            // The menu gets the directory name and a back reference through setters before show,
            // and its taps call into this fragment.
            RemoteImageDirectorySelectionMenu remoteImageDirectoryList = new RemoteImageDirectorySelectionMenu();
            remoteImageDirectoryList.setRemoteImageDirectory(remoteImageDirectories[row]);
            remoteImageDirectoryList.setFilesManagerFragment(RemoteFilesManagerFragment.this);
            remoteImageDirectoryList.show(((FragmentActivity) getActivity()).getSupportFragmentManager(),
                    RemoteImageDirectorySelectionMenu.TAG);
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return remoteImageDirectories != null? remoteImageDirectories.length : 0;
    }
  }

  /**
   * Bottom sheet offering delete, download-stacked-master and copy-to-USB for one directory. Both
   * fields must be set before it is shown.
   */
  public static class RemoteImageDirectorySelectionMenu extends SSBottomSheetDialogFragment implements View.OnClickListener {
    public static final String TAG = "RemoteImageDirectorySelectionMenu";

    RemoteFilesManagerFragment filesManagerFragment;
    String remoteImageDirectory;

    public void setFilesManagerFragment(RemoteFilesManagerFragment f)   {  filesManagerFragment = f;  }

   void setRemoteImageDirectory(String path) { remoteImageDirectory = path; }

    /**
     * Maps the tapped view id to a call on the fragment; the cancel button and any other id only
     * dismiss.
     */
    void handleMenuItem(int id) {
      if(id == R.id.remoteImageDirectoryList_deleteImageDirectory) {
        filesManagerFragment.deleteDirectoryWithConfirmation(remoteImageDirectory);
      } else if(id == R.id.remoteImageDirectoryList_downloadStackedMaster) {
        filesManagerFragment.getStackedMasterFromDirectory(remoteImageDirectory);
      } else if(id == R.id.remoteImageDirectoryList_copyFolderToUSB) {
        filesManagerFragment.copyDirectoryToFlashDrive(remoteImageDirectory);
      } else {
        dismiss();
      }
    }

    public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View mainView = inflater.inflate(R.layout.remote_file_manager_list_actions, container, false);

      return mainView;
    }

    /**
     * Titles the sheet with the chosen directory name and routes all four buttons to onClick.
     */
    public @Override void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      TextView directoryName = view.findViewById(R.id.remoteImageDirectoryList_SelectedMenuTitle);
      directoryName.setText(remoteImageDirectory);

      view.findViewById(R.id.remoteImageDirectoryList_deleteImageDirectory).setOnClickListener(this);
      view.findViewById(R.id.remoteImageDirectoryList_downloadStackedMaster).setOnClickListener(this);
      view.findViewById(R.id.remoteImageDirectoryList_copyFolderToUSB).setOnClickListener(this);
      view.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    //*** dialog delegate
    public @Override Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      Utility.colorizeDialog(dialog);

      return dialog;
    }

    //*** View.onClickListener methods
    public void onClick(View v) {
        // If no directory name was set, any tap only closes the sheet. dismiss runs after every
        // tap, including after an action.
        if (remoteImageDirectory != null)
          handleMenuItem(v.getId());
        dismiss();
    }
  }
}
