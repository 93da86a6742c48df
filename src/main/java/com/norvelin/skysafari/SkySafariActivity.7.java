package com.norvelin.skysafari;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingStatusStatistics;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SkySafariActivity extends AppActivity implements Constants,
        DialogInterface.OnDismissListener,
        MediaPlayer.OnCompletionListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        OnApplyWindowInsetsListener,
        PopupMenu.OnMenuItemClickListener,
        PopupWindow.OnDismissListener,
        ObservingListPickedListener,
        UserDataListener,
        ElementsDownloaderCallback,
        TimeFlow.OnJulianDateChangedListener,
        TimeFlow.OnTimeFlowChangedListener {

    // Subviews
    ChartView chartView;
    FrameLayout chartViewHolder;
    TextView fovLabel;
    TextView fpsLabel;
    TextView centerCoordsLabel;
    SSButton currentListBtn;
    View scopeControlCEAlignView;

    static SkySafariActivityScopeControl scopeControl;
    public static FocuserControlFragment focuserControlFragment;
    SensorFusion sensorFusion = null;

    Settings settings = null;
    SkyBox skyBox;
    TimeFlow timeFlow;
    ProgressDialog progressDialog;

    ImageView imageView = null;
    VideoView videoView = null;

    boolean doingLiveAdjust = false;
    boolean compassOn = false;

    public static SkySafariActivity currentInstance = null;

    private boolean hasCurrentList;

    public void pronounceObject() {
        SkySafariAudio.getInstance().stopAudio();
        SkySafariAudio.getInstance().playPronunciationForCurrentObject();
    }

    public void readExtensionDatabases() {
        // Reads the optional catalogs from purchase state. It looks up preferences through
        // currentInstance rather than this, so currentInstance must already be set.
        boolean isUCAC5 = GPBLManager.isGPBLPurchased("com.norvelin.skysafari7pro.ucac5_extension");
        boolean isPGC = GPBLManager.isGPBLPurchased("com.norvelin.skysafari7pro.pgc_extension");
        // catalogs marked inactive in the store are not read even when purchased
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
        if (prefs.getBoolean("com.norvelin.skysafari7pro.ucac5_extension" + StoreFragment.INACTIVE_SUFFIX, false))
            isUCAC5 = false;
        if (prefs.getBoolean("com.norvelin.skysafari7pro.pgc_extension" + StoreFragment.INACTIVE_SUFFIX, false))
            isPGC = false;
        SkyChart.readOptionalCatalogs(isUCAC5, isPGC);
    }

    /**
     * Rebuilds the chart highlight from the highlighted list. It has three sources: the OneSky
     * statistics, a LiveSky observing list, or a named ObjectList. It also sets whether the
     * current-list button shows.
     */
    void refreshHighlightedList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String newName = getHighlightedList();
        SkyObjectHighlightData[] highlightDataArray = null;
        SkyObjectID[] skyObjectIDs = null;
        int count = 0;
        boolean drawLabels = true;

        SkyChart.setDrawHilitedObjectCircles(true);
        SkyChart.setDrawHilitedObjectExtraInfo(false);

        // A null or empty name clears the highlights and hides the current-list button.
        if (newName == null || newName.length() == 0) {       // no list
            SkyChart.setHilitedObjects(null, 0);
            hasCurrentList = false;
        } else {
            if (isOneSkyListHighlighted()) {
                UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
                if (userObservingStatusStatistics != null && userObservingStatusStatistics.hasObservingStatusStatistics()) {
                    // This is for OneSky
                    ArrayList skyObjects = userObservingStatusStatistics.observingStatusStatistics.getActiveSkyObjects();
                    if (skyObjects.size() > 0) {
                        SkyObjectID skyObjectID;
                        drawLabels = prefs.getBoolean("OneSkyShowLabels", true);
                        SkyChart.setDrawHilitedObjectExtraInfo(true);
                        skyObjectIDs = new SkyObjectID[skyObjects.size()];
                        highlightDataArray = new SkyObjectHighlightData[skyObjects.size()];
                        // Invalid entries are skipped, so count can end below the array length.
                        // Only the first count slots are filled, and count is what gets passed to
                        // SkyChart.
                        for (Object object : skyObjects) {
                            if (((SkyObjectHashMap) object).isValid()) {
                                SkyObjectHighlightData highlightData = new SkyObjectHighlightData();
                                String labelString = ObservingStatusStatistics.userCountStringForHashMap((SkyObjectHashMap) object);
                                if (ObservingStatusStatistics.userCountForHashMap((SkyObjectHashMap) object) > 0 && labelString != null) {
                                    highlightData.highlightLabel = labelString;
                                }
                                // The scale is computed against the whole active list, invalid
                                // entries included.
                                highlightData.scale = userObservingStatusStatistics.observingStatusStatistics.userCountScalingForHashMap((SkyObjectHashMap) object, skyObjects);
                                highlightDataArray[count] = highlightData;
                                skyObjectID = ((SkyObjectHashMap) object).getSkyObjectID();
                                skyObjectIDs[count] = skyObjectID;
                                count += 1;
                            }
                        }
                    }
                }
            } else if (isLiveSkyObservingListHighlighted()) {
                // This is for observing lists
                ObservingList observingList = ObservingListsMgr.getHighLightedList();
                if (observingList != null) {
                    ArrayList <SkyObjectHashMap> skyObjects = observingList.getSortedAndFilteredObjects();
                    skyObjectIDs = new SkyObjectID[skyObjects.size()];
                    for (SkyObjectHashMap skyObject : skyObjects) {
                        skyObjectIDs[count] = skyObject.getSkyObjectID();
                        count += 1;
                    }
                }
            } else {
                ObjectList objectList = ObjectListMgr.getList(newName, settings);
                skyObjectIDs = objectList.skyObjectIDs;
                count = objectList.count;
            }

            // Display names are filled in here for all three sources, and only for the first count
            // IDs.
            for (int i = 0; i < count; i++) {
                skyObjectIDs[i].name = SkyChart.getSkyObjectName(skyObjectIDs[i], true);
            }

            // highlightDataArray stays null for observing lists and object lists; only the OneSky
            // branch supplies labels and scales.
            SkyChart.setHilitedObjectExtraInfo(highlightDataArray, count);
            SkyChart.setHilitedObjects(skyObjectIDs, count);
            SkyChart.setDrawHilitedObjectLabels(drawLabels);

            // A highlighted OneSky list does not count as a current list, so the current-list
            // button stays hidden for it.
            if (isOneSkyListHighlighted()) {
                hasCurrentList = false;
            } else
                hasCurrentList = true;
        }
        // The button is also hidden in orbit mode even when a list is highlighted.
        currentListBtn.setVisibility(hasCurrentList && !SkyChart.inOrbitMode() ? View.VISIBLE : View.GONE);
        positionChartButtons();
        chartView.setNeedsDisplay();
    }

    /**
     * Sensors sample at game rate while the compass is on or SkyBox tracking is active, and at
     * normal rate otherwise. sensorFusion must be non-null here.
     */
    void registerSensorListeners() {
        if (skyBox != null) {
            sensorFusion.registerListeners(!compassOn && !skyBox.isTrackingActive() ?
                    SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorFusion.registerListeners(!compassOn ? SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Clearing the reference makes a second call a no-op.
     */
    public void removeImageInChart(boolean isMovie) {
        if (imageView != null) {
            chartViewHolder.removeView(imageView);
            imageView = null;
        }
    }

    public void removeMovieInChart(boolean isMovie) {
        if (videoView != null) {
            chartViewHolder.removeView(videoView);
            videoView = null;
        }
    }

    /**
     * Nothing is restarted while a live adjust is in progress. The HUD shows when set to always
     * show or while the compass is on.
     */
    public void restartTimers() {
        if (!doingLiveAdjust) {
            showHUDIndicator(settings.isShowHUDAlways() || compassOn);
            // The update timer runs only in real-time mode, and time flow resumes only if it was
            // not stopped.
            if (settings.isRealTime() == true) {
                startUpdateTimer();
            }
            if (!timeFlow.isStopped()) {
                timeFlow.startTimeFlowTimer();
            }

            if (SkySafariApp.DOES_SCOPE) {
                if (Telescope.isTelescopeOpen()) {
                    scopeControl.startScopeTimer();
                }
            }

            SkyObject object = SkyChart.getSelectedObject();
            if (object != null) {
                // If we have a meteor shower selected, restart the timer
                if (object.getType(object.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER) {
                    startMeteorShowerTimer();
                }
            }
        }
    }

    /**
     * Checked picks the daylight rule for the current chart location; unchecked sets rule 0.
     * Either way timeDateChanged() then refreshes everything that depends on the time.
     */
    public void setAutoDST(boolean checked) {
        if (checked) {
            double longitude = SkyChart.getLongitude();
            double latitude = SkyChart.getLatitude();

            int dsrule = SkyChart.daylightTimeRuleForLocation(longitude, latitude);
            SkyChart.setDaylightTimeRule(dsrule);
        } else {
            SkyChart.setDaylightTimeRule(0);
        }

        timeDateChanged();
    }

    public void setHudColor(int color) {
        centerCoordsLabel.setTextColor(color);
        fovLabel.setTextColor(color);
        fpsLabel.setTextColor(color);
    }

    /**
     * Keeps the telescope and the time flow on the same Julian date.
     */
    public void setJulianDate(double julianDate) {
        Telescope.setJulianDate(julianDate);
        timeFlow.setJulianDate(julianDate);
    }

    private ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

    public void setOnRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        onRequestPermissionsResultCallback = callback;
    }

    /**
     * Advances the selection to the next usable object after the selected one in the highlighted
     * list, wrapping past the end; the selected object's own slot is never tried, so reaching it
     * again means nothing else qualifies and an alert is shown.
     */
    private void selectNextObjectInHighlightedList() {
        SkyObjectID searchSoid = SkyChart.getSelectedObjectID();
        SkyObjectHashMap hashMap = SkyObjectHashMap.createWithSkyObjectID(searchSoid);
        String listName = getHighlightedList();
        int listPosition = -1;

        if (isOneSkyListHighlighted()) {
            //This is for OneSky
            ObservingStatusStatistics observingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics().observingStatusStatistics;
            ArrayList <SkyObjectHashMap> skyObjectsArray = observingStatusStatistics.getActiveSkyObjects();

            int size = skyObjectsArray.size();

            for (int i = 0; i < size; i++) {
                if (hashMap.isEqualToSkyObject(skyObjectsArray.get(i)))
                {
                    listPosition = i;
                    break;
                }
            }
            // When the selected object is not in the active list, the walk starts as if index 0
            // were selected, so index 0 itself is not tried.
            if (listPosition == -1)
                listPosition = 0;
            int firstPosition = listPosition;
            int nextPosition = firstPosition;
            // With size 3 and listPosition 1 the walk tries 2, then 0, then stops at 1. The wrap
            // check comes before the validity test, so skipping invalid entries cannot run past
            // the start.
            while (true) {
                nextPosition++;

                // do we need to cycle to the top of the list again?
                if (nextPosition == size) {
                    nextPosition = 0;
                }
                // have we now gone all the way around?
                if (nextPosition == firstPosition) {
                    Utility.showAlert(this,
                            getString(R.string.skysafari_selectnextobject),
                            getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                            null);
                    return;
                }

                // try to select the next object
                SkyObjectHashMap anHashMap = skyObjectsArray.get(nextPosition);
                if (!anHashMap.isValid())
                    continue;
                SkyObjectID localSoid = anHashMap.getSkyObjectID();
                // A found description is the test for a selectable object; the name written to the
                // throwaway array is not used.
                boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, new String[1], true, !isRunningOnTablet(), true);
                if (descriptionFound) {
                    SkyChart.setSelectedObject(localSoid);

                    updateSelectedObject();
                    centerSelectedObject();
                    showStatusObjectInfo(false);
                    break;
                }
            }
        } else if (isLiveSkyObservingListHighlighted()) {
            // This is for observing lists
            ObservingList observingList = ObservingListsMgr.getHighLightedList();
            if (observingList != null) {
                UserData userData = UserData.currentUserData();
                ArrayList<SkyObjectObservation> loadedObservations = userData.getSkyObjectObservationArrayMgr().getReferencingObjectsInLoadedObjects(observingList);
                ArrayList<SkyObjectHashMap> sortedObjects = observingList.getSortedObjects();
                int listItemCount = sortedObjects.size();
                boolean match = false;
                int i;
                for (i = 0; i < listItemCount; i++) {
                    if (hashMap.isEqualToSkyObject(sortedObjects.get(i))) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    listPosition = i;
                }
                // Only objects with no observation among the loaded observations are selected, so
                // objects already observed are skipped. The same alert text is shown whether the
                // rest are observed or have no description.
                if (listPosition != -1) {
                    int rowCount = sortedObjects.size();
                    int startRow = listPosition;
                    int currentRow = listPosition;
                    String[] nameStrArray = new String[1];
                    while (true) {
                        if (++currentRow == rowCount) {
                            currentRow = 0;
                        }
                        if (currentRow == startRow) {
                            Utility.showAlert(this,
                                    getString(R.string.skysafari_selectnextobject),
                                    getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                                    null);
                            break;
                        }
                        SkyObjectHashMap hashMap2 = observingList.getSortedObjects().get(currentRow);
                        SkyObjectObservation observation = observingList.findObservationForSkyObjectInObservations(hashMap2, loadedObservations);

                        if (observation == null) {
                            SkyObjectID localSoid = hashMap2.getSkyObjectID();
                            boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, nameStrArray);
                            if (descriptionFound) {
                                SkyChart.setSelectedObject(localSoid);
                                centerSelectedObject();
                                showStatusObjectInfo(false);
                                break;
                            }
                        }
                    }

                } else {
                    Utility.showAlert(this,
                            getString(R.string.skysafari_selectnextobject),
                            getString(R.string.skysafari_selectedObjectNotInList),
                            null);
                }
            } else {
                Utility.showAlert(this,
                        getString(R.string.skysafari_selectnextobject),
                        getString(R.string.skysafari_selectedObjectNotInList),
                        null);
            }
        } else if (listName != null) {
            ObjectList objectList = ObjectListMgr.getList(listName, settings);
            int listItemCount = objectList.count;

            // Search through the array to find the currently selected object
            for (int i = 0; i < listItemCount; i++) {
                if (SkyObjectID.skyObjectIDsEqual(searchSoid, objectList.skyObjectIDs[i])) {
                    listPosition = i;
                    break;
                }
            }

            // The same wrap-around walk as above, over the object list's IDs. The current object
            // must be found first, otherwise the "not in list" alert is shown.
            if (listPosition != -1) {
                int startRow = listPosition;
                int currentRow = listPosition;
                String[] nameStrArray = new String[1];
                SkyObjectID localSoid;
                while (true) {
                    if (++currentRow == listItemCount) {
                        currentRow = 0;
                    }
                    if (currentRow == startRow) {
                        Utility.showAlert(this,
                                getString(R.string.skysafari_selectnextobject),
                                getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                                null);
                        break;
                    }

                    localSoid = objectList.skyObjectIDs[currentRow];

                    boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, nameStrArray);
                    if (descriptionFound) {
                        SkyChart.setSelectedObject(localSoid);
                        centerSelectedObject();
                        showStatusObjectInfo(false);
                        break;
                    }
                }
            } else {
                Utility.showAlert(this,
                        getString(R.string.skysafari_selectnextobject),
                        getString(R.string.skysafari_selectedObjectNotInList),
                        null);
            }
        } else {
            // There is no list
            Utility.showAlert(this,
                    getString(R.string.skysafari_selectnextobject),
                    getString(R.string.skysafari_selectedObjectNotInList),
                    null);
        }
    }

    private void setupSkyLanguage() {
        // Index i of languages pairs with index i of languageValues, so both arrays must keep the
        // same order and length. Any other device language leaves the sky language unchanged.
        final String[] languages = {"en", "es", "fr", "de", "it", "ru", "ja", "ko"};
        final int[] languageValues = {0, 1, 2, 3, 4, 5, 6, 7};

        int numLanguages = languages.length;

        String language = Locale.getDefault().getLanguage();

        // the sky language is only changed when the device language is one of these
        for (int i = 0; i < numLanguages; i++) {
            if (language.equals(languages[ i ])) {
                SkyData.setSkyLanguage(languageValues[ i ]);
                break;
            }
        }
    }

    /**
     * Portrait is forced for SkyBox builds and while TonightAtAGlanceFragment controls
     * orientation. Otherwise the current orientation is locked when rotation is disallowed or the
     * Celestron AUX alignment view is visible, and released otherwise.
     */
    public void setupAllowRotation() {
        // Force to Portrait regardless if it is set to rotate.
        if (SkySafariApp.SKY_BOX) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (TonightAtAGlanceFragment.isControllingOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            boolean scopeAlignMode = getSelectedScopeSettings() != null
                    && getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX
                    && scopeControlCEAlignView != null
                    && scopeControlCEAlignView.getVisibility() == View.VISIBLE;

            if (scopeAlignMode || !settings.isAllowRotation()) {        // lock the current orientation
                WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display d = w.getDefaultDisplay();
                int rotation = d.getRotation();

                // Display rotation is mapped to a fixed orientation so the screen stays as it is
                // now. In landscape, 0 or 90 gives landscape and 180 or 270 gives reverse
                // landscape. In portrait, 0 or 270 gives portrait, since a device whose natural
                // orientation is landscape reports 270 there.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Shows a transparent dialog holding only a spinner. Clearing progressDialog after dismiss
     * makes repeated hide calls harmless.
     */
    public void showActivity(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(new ProgressBar(this));
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void showApolloMissions() {
        WebViewFragment webViewFrag = new WebViewFragment();
        String url = "https://apollo.stargazer.example/index.html";
        webViewFrag.url = url;
        webViewFrag.title = "Apollo Missions";
        webViewFrag.showSettingsFiles = true;
        CommonFragment.addFragment(webViewFrag, R.id.mainContentView);
    }

    private void showApolloMissionsStore() {
        ApolloMissionsStoreFragment asf = new ApolloMissionsStoreFragment();
        CommonFragment.addFragment(asf, R.id.mainContentView);
    }

    /**
     * Tracking is switched off before the camera opens. A second camera fragment is never added
     * while one exists.
     */
    public void showCamera(boolean asyncLoadWeb) {
        if (skyBox != null && skyBox.isTrackingActive()) {
            skyBox.setTrackingActive(false);
        }

        if (SkyBoxCameraFragment.currentInstance == null) {
            SkyBoxCameraFragment skyBoxCameraFragment = new SkyBoxCameraFragment();
            skyBoxCameraFragment.setNeedsConnect(asyncLoadWeb);
            CommonFragment.addFragment(skyBoxCameraFragment, R.id.mainContentView);
        }
    }

    /**
     * Shows the Quick Start page once, only on SKY_PORTAL builds after the assets have downloaded.
     * Until then the flag stays unset, so the page can still appear later.
     */
    public void showCEQuickHelp() {
        if (SkySafariApp.SKY_PORTAL && SkySafariData.getInstance().assetsDownloaded()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean("QuickCEHelpShown", false)) {
                String url = "file:///skysafaridata/Help/EN/Quick Start.html" + Utility.getCSSFileString();
                WebViewFragment webViewFrag = new WebViewFragment();
                webViewFrag.url = url;
                CommonFragment.addFragment(webViewFrag, R.id.mainContentView);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("QuickCEHelpShown", true);
                // commit() writes the flag synchronously, so it is stored before this method
                // returns.
                prefsEditor.commit();
            }
        }
    }

    private void showCosmosCollection() {
        CosmosCollectionFragment ccFragment = new CosmosCollectionFragment();
        CommonFragment.addFragment(ccFragment, R.id.mainContentView);
    }

    private void showCurrentList() {
        String listName = getHighlightedList();
        if (listName == null || listName.length() <= 0)
            return;

        // ".skylist" names are looked up among the user's observing lists, and searchRow is the
        // index in that list. Other names are looked up in the object list titles. With no match
        // nothing opens.
        if (SCParse.doesParse() && listName.endsWith(".skylist")) {
            // Run through the observing lists
            ArrayList <ObservingList> observingLists = UserData.currentUserData().getObservingLists();
            for (int i = 0; i < observingLists.size(); i++) {
                ObservingList observingList = observingLists.get(i);
                if (observingList.getListName().equals(listName)) {
                    ObservingListFragment observingListFrag = new ObservingListFragment();
                    observingListFrag.observingList = observingList;
                    observingListFrag.searchRow = i;
                    CommonFragment.addFragment(observingListFrag, R.id.mainContentView);
                    break;
                }
            }
        } else {
            String[] listTitles = ObjectListMgr.getTitlesOfLists();

            int searchRow = -1;
            for (int i = 0; i < listTitles.length; i++) {
                String title = listTitles[i];
                if (title.equals(listName)) {
                    searchRow = i;
                    break;
                }
            }

            if (searchRow >= 0) {
                ObjectList objectList = ObjectListMgr.getList(listName, settings);
                ObjectListFragment objectListFrag = new ObjectListFragment();
                objectListFrag.objectList = objectList;
                objectListFrag.showSettings = false;
                objectListFrag.searchRow = searchRow;
                CommonFragment.addFragment(objectListFrag, R.id.mainContentView);
            }
        }
    }

    private void showEquipment() {
        ScopeEquipmentFragment scopeEquipmentFragment = new ScopeEquipmentFragment();
        CommonFragment.addFragment(scopeEquipmentFragment, R.id.mainContentView);
    }

    public void showEventsFinder() {
        EventsFinderFragment eventsFragment = new EventsFinderFragment();
        CommonFragment.addFragment(eventsFragment, R.id.mainContentView);
    }

    public void showFocuserControl() {
        Boolean canControlFocuser = Telescope.isTelescopeOpen() && Telescope.doesFocusMotor();
        if (! canControlFocuser) {
            Utility.showAlert(this, getString(R.string.skysafari_focusernotfound) + "\n\n" + getString(R.string.skysafari_celestronfocusernotfoundmessage), null);
            return;
        }

        // When hideFragments() returns true, this call only hides and opens no focuser view.
        if (hideFragments()) {
            return;
        }

        EquipmentSettings equipmentSettings = getSelectedScopeSettings();
        // The focuser view opens only when a scope is selected, after the motor check above
        // passed.
        if (equipmentSettings != null) {
            focuserControlFragment = new FocuserControlFragment();
            CommonFragment.addFragment(focuserControlFragment, R.id.mainContentView);
        }
    }

    public void showGraph() {
        GraphFragment graphFragment = new GraphFragment();
        CommonFragment.addFragment(graphFragment, R.id.mainContentView);
    }

    private void showHelp() {
        chartView.setNeedsDisplay();
        HelpMainFragment helpMainFragment = new HelpMainFragment();
        CommonFragment.addFragment(helpMainFragment, R.id.mainContentView);
    }

    /**
     * centerCoordsLabel's visibility stands for the state of all three labels, so calls that
     * change nothing are skipped. INVISIBLE keeps their layout space. The FPS label shows only
     * when that setting is on.
     */
    public void showHUDIndicator(boolean show) {
        if (!doingLiveAdjust && !SkySafariApp.SKY_BOX) {
            if (show && (centerCoordsLabel.getVisibility() != View.VISIBLE)) {
                centerCoordsLabel.setVisibility(View.VISIBLE);
                fovLabel.setVisibility(View.VISIBLE);
                fpsLabel.setVisibility(settings.isShowFPS() ? View.VISIBLE: View.INVISIBLE);
            } else if (!show && (centerCoordsLabel.getVisibility() == View.VISIBLE)) {
                centerCoordsLabel.setVisibility(View.INVISIBLE);
                fovLabel.setVisibility(View.INVISIBLE);
                fpsLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showLiveSky() {
        SCParse.inst().goToWebPortal();
    }

    public void showInGalaxyView() {
        // Galaxy view is not offered in orbit mode; an alert is shown instead.
        if (SkyChart.inOrbitMode())
            Utility.showAlert(this, getString(R.string.galaxyview_title), getString(R.string.generic_noGalaxyViewInOrbitMode), null);
        else
            CommonFragment.addFragment(new GalaxyViewFragment(), R.id.mainContentView);
    }
}
