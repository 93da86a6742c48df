/*
 * Gives the app one shared access point to its downloadable data files and runs the download that
 * fetches any that are missing. getInstance creates the single instance lazily, and
 * initializeForActivity must run before the rest does anything, because every public method first
 * checks that the location manager exists. A download goes from assetDownloadStartIfNecessary
 * through assetDownloadStartWithChecks, which shows network, space and permission dialogs, to
 * assetDownloadStart, which launches the inner task. The task's callbacks notify registered
 * listeners and refresh the home screen progress. openFd and openInputStream map an asset path to
 * a data location and open the file there. All of these share the downloadingAssets flag, the
 * dataDownloader reference and alreadyAskedPermission.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * After terminateForActivity drops the location manager, every guarded method returns early, or
 * returns false, null or an empty array, until initializeForActivity runs again.
 */
public class SkySafariData implements SkySafariSingletonInterface {

    private static final String TAG = "SkySafariData";

    public static final String SKYSAFARIDATA_PREFIX = "file:///skysafaridata/";
    /**
     * When a location that is not ready has a fallback, openFd asks the fallback location for this
     * prefix plus the inner path.
     */
    public static final String FALLBACK_PREFIX = "Fallback_";

    /**
     * The running download task, or null when none exists; dialog dismiss handlers test it for
     * null to decide whether the dismissal counts as a cancel.
     */
    private DataDownloaderAsyncTask dataDownloader;
    /**
     * Set as soon as assetDownloadStartIfNecessary passes its guards, while dialogs are still on
     * screen and before any task exists.
     */
    private boolean downloadingAssets;
    /**
     * Once the permission prompt has been shown, the no-argument assetDownloadStartIfNecessary
     * skips it; cancel and terminate reset this flag.
     */
    private boolean alreadyAskedPermission;
    /**
     * Created on the first addListener; every notification loop checks it for null.
     */
    private ArrayList<SkySafariDataDownloadListener> listeners;
    private SkySafariDataLocationManager skySafariDataLocationMgr;
    private Activity activity;

    /**
     * Creates the instance on first use; after destroyInstance the next call builds a fresh,
     * uninitialized object.
     */
    public static SkySafariData getInstance() {
        if (currentInstance == null) {
            currentInstance = new SkySafariData();
        }
        return currentInstance;
    }

    private static SkySafariData currentInstance;

    /**
     * Terminating first cancels any running task and drops the location manager before the
     * reference is cleared.
     */
    public static void destroyInstance() {
        if (currentInstance != null) {
            currentInstance.terminateForActivity();
        }
        currentInstance = null;
    }

    /**
     * The new listener gets onPreExecuteAllFiles with the current locations straight away, so one
     * added mid-download still sees the file set before progress arrives. This reads the location
     * manager, so the instance must be initialized. A null listener is ignored; adding the same
     * listener twice delivers each callback twice.
     */
    public void addListener(SkySafariDataDownloadListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<SkySafariDataDownloadListener>();
        }
        listener.onPreExecuteAllFiles(skySafariDataLocationMgr.getFileLocations());
        listeners.add(listener);
    }

    /**
     * True only when initialized and every location reports ready through locationsReady.
     */
    public boolean assetsDownloaded() {
        return isInitialized() && skySafariDataLocationMgr.locationsReady();
    }

    public boolean assetsDownloadedForPartialPath(String partialPath) {
        return isInitialized() && skySafariDataLocationMgr.locationReadyForAssetPath(partialPath);
    }

    /**
     * Acts only when a task exists and the activity exists; either way the home button is
     * refreshed. Resetting alreadyAskedPermission makes the next start show the prompt again.
     */
    public void assetDownloadCancel() {
        if (dataDownloader != null && SkySafariActivity.currentInstance != null) {
            dataDownloader.cancel(true);
            dataDownloader = null;
            setDownloadingAssets(false);
            alreadyAskedPermission = false;
        }
        assetDownloadUpdateHomeScreenButton();
    }

    /**
     * Keeps ElementsDownloader.updatingOrbitData equal to the local flag, so orbit updating sees
     * the same download state.
     */
    private void setDownloadingAssets(boolean downloading) {
        downloadingAssets = downloading;
        ElementsDownloader.updatingOrbitData = downloading;
    }

    /**
     * The location manager must add the files it needs to the task before execute is called,
     * because the task downloads what was added to it. The button is refreshed between those two
     * steps.
     */
    private void assetDownloadStart() {
        if (!isInitialized()) {
            return;
        }
        setDownloadingAssets(true);
        dataDownloader = new SkySafariDataDownloader();
        skySafariDataLocationMgr.locationsPrepareAndAddToTaskIfNecessary((SkySafariDataDownloader) dataDownloader);
        assetDownloadUpdateHomeScreenButton();
        dataDownloader.execute();
    }

    public void assetDownloadStartIfNecessary() {
        assetDownloadStartIfNecessary(alreadyAskedPermission);
    }

    /**
     * Guards run in order: initialized, activity present, not already downloading, assets missing.
     * The flag is set before the dialogs, so a second call while one is showing returns early. The
     * cancel paths reset the flag through assetDownloadWasCancelled.
     */
    public void assetDownloadStartIfNecessary(boolean alreadyAsked) {
        if (!isInitialized()) {
            return;
        }
        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        if (downloadingAssets) {
            // already in progress
            return;
        }
        if (assetsDownloaded()) {
            // no asset download necessary
            return;
        }
        setDownloadingAssets(true);
        assetDownloadStartWithChecks(alreadyAsked);
    }

    /**
     * Returns true when the download started or the permission prompt was shown, and false when an
     * early guard fails or a network or space dialog was shown instead.
     */
    private boolean assetDownloadStartWithChecks(boolean alreadyAsked) {
        final SkySafariActivity activity = SkySafariActivity.currentInstance;

        // With the downloader cleared, the permission dialog's dismiss handler treats any
        // dismissal without a start as a cancel.
        dataDownloader = null;

        if (!isInitialized()) {
            return false;
        }

        if (SkySafariActivity.currentInstance == null) {
            return false;
        }

        final String name = SkySafariApp.appName();
        String message;

        // Shared by the network and space dialogs. Tapping their button also dismisses the dialog,
        // so assetDownloadWasCancelled can run twice; it only resets the flag and refreshes the
        // button, so running it again changes nothing.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                assetDownloadWasCancelled();
            }
        };

        // do we have network?
        if (!Utility.hasNetworkConnection(activity, false)) {
            message = String.format(activity.getString(R.string.assetupdater_internetconnectionrequired), name);

            SSAlertDialogBuilder d = new SSAlertDialogBuilder(activity);
            d.setTitle(R.string.assetupdater_connectionproblem);
            d.setMessage(message);
            d.setNeutralButton(R.string.generic_app_exit, listener);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    assetDownloadWasCancelled();
                }
            });
            d.show();
            return false;
        }

        // delete any stale files
        skySafariDataLocationMgr.deleteStaleFilesFromObbDir();

        // do we have enough space?
        long availableBytes = Utility.getExternalStorageDirAvailableBytes(activity);
        long missingBytes = skySafariDataLocationMgr.locationsUnreadySize();
        // Integer division truncates: 314572800 missing bytes give 300, and 1.5 MB shows as 1.
        long missingBytesMB = missingBytes / (1024 * 1024);
        // The not-enough-space dialog appears only when the missing bytes exceed the space
        // available on external storage.
        if (missingBytes > availableBytes) {
            message = String.format(activity.getString(R.string.generic_app_notenoughspacemessage), missingBytesMB);

            SSAlertDialogBuilder d = new SSAlertDialogBuilder(activity);
            d.setTitle(R.string.generic_app_downloadproblem);
            d.setMessage(message);
            d.setNegativeButton(R.string.generic_app_exit, listener);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    assetDownloadWasCancelled();
                }
            });
            activity.currentDialog = d.show();
            return false;
        }

        // Skips the prompt when the user has already agreed once, as on a retry.
        if (alreadyAsked) {
            assetDownloadStart();
            return true;
        }
        // Marked before the dialog appears, so any later no-argument call skips the prompt
        // whatever the user picks here.
        alreadyAskedPermission = true;

        // The positive button starts a task only if none exists, so a repeated tap cannot start a
        // second one. It adds the progress fragment unless that fragment is already on top. The
        // neutral "later" button falls to the cancel branch.
        DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE && dataDownloader == null) {
                    if (SkySafariActivity.currentInstance != null) {
                        assetDownloadStart();
                        Fragment f = CommonFragment.topFragment();
                        if (f == null || !(f instanceof SkySafariDataDownloadFragment)) {
                            CommonFragment.addFragment(new SkySafariDataDownloadFragment(), R.id.mainContentView);
                        }
                    }
                } else {
                    assetDownloadWasCancelled();
                }
            }
        };

        message = String.format(activity.getString(R.string.generic_app_downloadadditonaldatafiles), name, missingBytesMB);

        SSAlertDialogBuilder d = new SSAlertDialogBuilder(activity);
        d.setTitle(R.string.generic_app_downloadneeded);
        d.setMessage(message);
        d.setPositiveButton(R.string.generic_app_downloadnow, downloadListener);
        d.setNeutralButton(R.string.store_downloadLater, downloadListener);
        // A dismissal that follows the positive button finds dataDownloader set and does not
        // cancel; every other dismissal cancels.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (dataDownloader == null) {
                    assetDownloadWasCancelled();
                }
            }
        });
        d.show();
        return true;
    }

    /**
     * Resets only the flag and the button; dataDownloader and alreadyAskedPermission are left as
     * they are.
     */
    private void assetDownloadWasCancelled() {
        Log.d(TAG, "assetDownloadWasCancelled");
        setDownloadingAssets(false);
        assetDownloadUpdateHomeScreenButton();
    }

    /**
     * Reports ready bytes out of ready plus unready bytes: 200 ready and 300 unready show as 200
     * of 500.
     */
    private void assetDownloadUpdateHomeScreenButton() {
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.updateDataDownloadProgress(
                    skySafariDataLocationMgr.locationsReadySize(),
                    skySafariDataLocationMgr.locationsUnreadySize() + skySafariDataLocationMgr.locationsReadySize());
        }
    }

    /**
     * Both conditions are needed because the flag is already true while dialogs are showing and no
     * task exists yet.
     */
    public boolean isDownloadingAssets() {
        return downloadingAssets && dataDownloader != null;
    }

    /**
     * @return true if initialized for use
     */
    @Override
    public boolean isInitialized() {
        return skySafariDataLocationMgr != null;
    }

    @Override
    public void initializeForActivity(Activity activity) {
        // A second call is ignored even if it passes a different activity. The data directory is
        // "obb" inside the activity's external files directory.
        if (isInitialized()) {
            return;
        }
        this.activity = activity;
        File oboDir = new File(Utility.getExternalFilesDirFromActivity(this.activity), "obb");
        skySafariDataLocationMgr = new SkySafariDataLocationManager(oboDir);
        skySafariDataLocationMgr.initialize(activity);
    }

    /**
     * Returns an empty array when uninitialized or when no location matches the directory.
     */
    public String[] listAssetsForDir(String assetDir) {
        if (isInitialized()) {
            SkySafariDataLocation location = skySafariDataLocationMgr.locationFromAssetPath(assetDir);
            if (location != null) {
                return location.listAssetsForDir(assetDir);
            }
        }
        return new String[]{};
    }

    /**
     * Cancels any task and drops the manager and the activity. Listeners stay registered.
     */
    @Override
    public void terminateForActivity() {
        if (dataDownloader != null) {
            dataDownloader.cancel(true);
            dataDownloader = null;
        }
        alreadyAskedPermission = false;
        activity = null;
        skySafariDataLocationMgr = null;
    }

    /**
     * Callback order per download: onPreExecuteAllFiles (also sent on addListener), then repeated
     * onProgress, then onPostExecuteAllFiles.
     */
    public interface SkySafariDataDownloadListener {
        void onPreExecuteAllFiles(HashMap<String, SkySafariDataLocation> oboFileLocations);
        void onProgress(String filename, long bytesRead, long fileSize, long totalBytesRead, long totalSize);
        void onPostExecuteAllFiles(Boolean result);
    }

    public AssetFileDescriptor openFd(String name) {
        if (!isInitialized()) {
            return null;
        }
        AssetFileDescriptor result = null;
        String innerAssetPath = name;
        try {
            SkySafariDataLocation location = skySafariDataLocationMgr.locationFromAssetPath(name);
            if (location != null) {
                if (innerAssetPath.startsWith(SkySafariData.SKYSAFARIDATA_PREFIX)) {
                    innerAssetPath = innerAssetPath.substring(SkySafariData.SKYSAFARIDATA_PREFIX.length());
                }
                result = location.openFdForAssetAtPath(innerAssetPath);
                if (result == null) {
                    // may be URL encoded
                    String decoded = Utility.urlDecode(innerAssetPath);
                    if (!decoded.equals(innerAssetPath)) {
                        result = location.openFdForAssetAtPath(decoded);
                    }
                }
                // The fallback is used only when nothing opened and the location is not ready. Its
                // location is found by treating the fallback string as an asset path.
                if (result == null && !location.isReady() && location.getFallback() != null) {
                    SkySafariDataLocation fallbackLocation = skySafariDataLocationMgr.locationFromAssetPath(location.getFallback());
                    if (fallbackLocation != null) {
                        Log.d(TAG, "openFD: " + location.getFallback() + " opening fallback for " + innerAssetPath);
                        result = fallbackLocation.openFdForAssetAtPath(FALLBACK_PREFIX + innerAssetPath);
                    }
                }
                if (result == null) {
                    Log.d(TAG, "openFD: " + innerAssetPath + " failed to open afd");
                } else {
                    Log.d(TAG, "openFD: " + innerAssetPath + " succeeded");
                }
            } else {
                Log.d(TAG, "openFD: " + name + " failed to find ssdl");
            }
        } catch (IOException e) {
            Log.e(TAG, "openFd: error opening " + innerAssetPath);
            System.out.println(e);
        }
        return result;
    }

    /**
     * Follows the same steps as openFd (lookup, prefix strip, decoded retry) but has no fallback
     * step.
     */
    public InputStream openInputStream(String name) {
        if (!isInitialized()) {
            return null;
        }
        InputStream result = null;
        String innerAssetPath = name;
        try {
            SkySafariDataLocation location = skySafariDataLocationMgr.locationFromAssetPath(name);
            if (location != null) {
                if (innerAssetPath.startsWith(SkySafariData.SKYSAFARIDATA_PREFIX)) {
                    innerAssetPath = innerAssetPath.substring(SkySafariData.SKYSAFARIDATA_PREFIX.length());
                }
                result = location.openInputStreamForAssetAtPath(innerAssetPath);
                if (result == null) {
                    // may be URL encoded
                    String decoded = Utility.urlDecode(innerAssetPath);
                    if (!decoded.equals(innerAssetPath)) {
                        result = location.openInputStreamForAssetAtPath(decoded);
                    }
                }
                if (result == null) {
                    Log.d(TAG, "openInputStream: " + innerAssetPath + " failed to open is");
                } else {
                    Log.d(TAG, "openInputStream: " + innerAssetPath + " succeeded");
                }
            } else {
                Log.d(TAG, "openInputStream: " + name + " failed to find ssdl");
            }
        } catch (IOException e) {
            Log.e(TAG, "openInputStream: error opening " + innerAssetPath);
            System.out.println(e);
        }
        return result;
    }

    /**
     * Does nothing if no listener was ever added; removes one occurrence of the listener.
     */
    public void removeListener(SkySafariDataDownloadListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    // SkySafariDataDownloader async inner class
    private class SkySafariDataDownloader extends DataDownloaderAsyncTask
    {
        // wake lock held to keep the device awake while downloading
        PowerManager.WakeLock mWakeLock;

        /**
         * Returns true when the task is cancelled or the activity is gone. In that case it also
         * clears dataDownloader and the flag, so its callers only need to return.
         */
        private boolean quittingEarly() {
            if (!isCancelled() && SkySafariActivity.currentInstance != null) {
                // not cancelled - can continue
                return false;
            }
            dataDownloader = null;
            setDownloadingAssets(false);

            // cancelled
            return true;
        }

        /**
         * A cancelled (paused) task ends here instead of in onPostExecute, so it lets the wake lock
         * go here.
         */
        @Override
        protected void onCancelled(Boolean result) {
            // The lock is null if onPreExecute quit early before taking it.
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners)
                    listener.onPostExecuteAllFiles(result);
            }
            // The wake lock is released before the quittingEarly check, so it is let go even when
            // the activity is gone. Listeners are also told the result first, whatever happens
            // next.
            mWakeLock.release();

            // Listeners are notified and the wake lock released before this point, so both happen
            // even when the code returns here.
            final SkySafariActivity activity = SkySafariActivity.currentInstance;
            if (quittingEarly() || activity == null) {
                return;
            }
            // Locations are re-scanned so that the assetsDownloaded check below sees the files
            // that were just written.
            skySafariDataLocationMgr.locationsPrepare();
            assetDownloadUpdateHomeScreenButton();
            // The failure dialog appears only when the task failed and files are still missing; a
            // failed result with every file present takes the success path.
            if (!result && !assetsDownloaded()) {
                setDownloadingAssets(false);
                dataDownloader = null;

                final DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            // Retry calls the no-argument form, which passes
                            // alreadyAskedPermission (true by now), so after the network and space
                            // checks it starts the task without asking again.
                            assetDownloadStartIfNecessary();
                        } else if(which == DialogInterface.BUTTON_NEGATIVE) {
                            assetDownloadWasCancelled();
                        }
                    }
                };
                SSAlertDialogBuilder b = new SSAlertDialogBuilder(activity);
                b.setTitle(R.string.generic_app_downloadfailure);
                b.setMessage(activity.getString(R.string.assetupdater_downfailuremessage)
                        + "Example Labs"
                        + activity.getString(R.string.assetupdater_website));
                b.setNegativeButton(R.string.generic_app_exit, downloadListener);
                b.setPositiveButton(R.string.generic_app_retry, downloadListener);
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (dataDownloader == null) {
                            assetDownloadWasCancelled();
                        }
                    }
                });
                activity.currentDialog = b.show();
            } else {
                // Success path: the chart reloads its assets, and settings are loaded if none are
                // yet. The settings file given by the intent is read, then deleted and forgotten,
                // so it is applied only once.
                setDownloadingAssets(false);
                dataDownloader = null;

                SkyChart.refreshAssets(activity);
                SkyChart.setNeedsComputation(true);
                if (!activity.settings.isSettingsLoaded()) {
                    if (SkySafariApp.SKY_WEEK) {
                        if (activity.settingsFileFromIntent != null) {
                            File sfile = new File(activity.settingsFileFromIntent);
                            activity.settings.readFromFile(sfile);
                            sfile.delete();
                            activity.settingsFileFromIntent = null;
                        }
                    } else {
                        activity.settings.readFromDefaults();
                    }
                }
                activity.chartView.setNeedsDisplay();
                // The alert's button handler runs only if the activity still exists. It may show
                // quick help, then removes the stored last orbit update time before calling
                // doOrbitalElementCheck. commit writes the removal synchronously, before that
                // call.
                DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (SkySafariActivity.currentInstance != null) {

                            if (SkySafariApp.SKY_PORTAL) {
                                SkySafariActivity.currentInstance.showCEQuickHelp();
                            }
                            if (!SkySafariApp.SKY_WEEK) {
                                // update orbit tables
                                SharedPreferences.Editor editor =
                                        PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                                editor.remove(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY);
                                editor.commit();
                                SkySafariActivity.currentInstance.doOrbitalElementCheck(); //will update orbits

                                if (SkySafariApp.SKY_BOX) {
                                    SkySafariActivity.currentInstance.doPostDownloadSkyBoxTasks();
                                }

                            }
                        }
                    }
                };
                AlertDialog d = Utility.showAlert(activity, activity.getString(R.string.assetupdater_additionaldatainuse), downloadListener);
                d.setOnDismissListener(activity);
                activity.currentDialog = d;
            }
        }

        /**
         * Order: quit check, listener notification, button refresh, then the wake lock. Quitting
         * early means no lock is taken.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (quittingEarly()) {
                return;
            }
            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners)
                    listener.onPreExecuteAllFiles(skySafariDataLocationMgr.getFileLocations());
            }
            assetDownloadUpdateHomeScreenButton();

            // Take a wake lock so the device stays awake during download
            PowerManager pm = (PowerManager) SkySafariActivity.currentInstance.getSystemService(Context.POWER_SERVICE);
            // A screen-dim wake lock keeps the device awake during the download. onPostExecute
            // releases it on completion and onCancelled releases it on cancel.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SkySafari: Data Download");
            mWakeLock.acquire();
        }

        /**
         * Takes contentLength from the first entry that iteration yields from the first map. When
         * it equals the task's currentFileLength, the file is complete and its location is
         * initialized so it can be read. Home progress counts ready bytes plus totalBytesRead plus
         * contentLength: 100 ready, 50 read and 10 current show 160 out of ready plus unready
         * bytes.
         */
        @Override
        protected void onProgressUpdate(HashMap<String, Long>[] values)
        {
            super.onProgressUpdate(values);
            long contentLength = 0;
            if (values.length > 0) {
                // only the first entry of the first value is used
                HashMap<String, Long> current = values[0];
                for (String key : current.keySet()) {
                    Long l = current.get(key);
                    if (l != null) {
                        contentLength = l;
                    }
                    break;
                }
            }
            Log.d(TAG, "onProgressUpdate " + currentFilePath + " " + contentLength + " " + currentFileLength);
            if (contentLength == currentFileLength) {
                if (skySafariDataLocationMgr != null) {
                    SkySafariDataLocation location = skySafariDataLocationMgr.getFileLocations().get(currentFilePath);
                    if (location != null) {
                        location.initialize();
                    }
                }
            }

            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners)
                    listener.onProgress(currentFilePath, contentLength, currentFileLength, totalBytesRead, totalContentLength);
            }
            // The progress total keeps the same ready-plus-unready denominator used by
            // assetDownloadUpdateHomeScreenButton, so the bar's scale stays the same between
            // updates.
            if (SkySafariActivity.currentInstance != null) {
                SkySafariActivity.currentInstance.updateDataDownloadProgress(
                        skySafariDataLocationMgr.locationsReadySize() + totalBytesRead + contentLength,
                        skySafariDataLocationMgr.locationsUnreadySize() + skySafariDataLocationMgr.locationsReadySize()
                );
            }
        }
    }
}
