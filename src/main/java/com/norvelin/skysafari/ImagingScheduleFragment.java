/*
 * Shows one imaging schedule, a list of sky targets for a scope driven through OriginApi, and runs
 * it on the scope from this screen. The user can reorder, delete or clear targets, copy them into
 * tonight's schedule, or start and stop the run. onResume registers listeners, asks the scope for
 * current list, focuser and filter info, then calls refreshObjects. refreshObjects normalizes
 * manual start times, sorts by start time and persists the list. The adapter builds each row from
 * cached Origin imaging info. Scope messages arrive in onOriginMessage and funnel into
 * updateUIForImagingState, which decides button visibility from the static running and "tonight"
 * checks.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;
import com.norvelin.skysafari.scparse.SortedObjectArray;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Fragment that is also its own list-edit, click, item-click, scope-message and user-data
 * listener, so one instance receives every callback. The caller must assign currentImagingSchedule
 * before the view is created, because onCreateView, onResume and the adapter dereference it
 * without checking.
 */
public class ImagingScheduleFragment extends CustomTitleFragment implements Origin.OnMessageListener, Origin.OnFileDownloadedListener, EditableListListener, View.OnClickListener, AdapterView.OnItemClickListener, UserDataListener {

    private static final String TAG = "ImagingScheduleFragment";

    /**
     * Schedule being displayed. Some checks compare it with tonight's schedule by reference, so it
     * should be the instance held by ImagingScheduleArrayMgr.
     */
    public ImagingSchedule currentImagingSchedule;

    /**
     * Wrapper that owns mainList and swipeLayout; both are found inside it in onCreateView and are
     * never null after that.
     */
    private EditableListView editableList;
    private ListView mainList;
    /**
     * Only adapter of mainList; notifyDataSetChanged plus invalidateViews on mainList is the
     * refresh pattern used throughout.
     */
    private ObjectListAdapter listAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The clear and add-all buttons are shown alternately: clear when the schedule is editable,
     * add-all otherwise.
     */
    private ExtendedFloatingActionButton clearListButton;
    private ExtendedFloatingActionButton addAllToTonightButton;
    /**
     * Both switches mirror flags stored on the schedule; startImagingSchedule reads their checked
     * state when it builds the run command.
     */
    @SuppressWarnings("FieldCanBeLocal")
    SwitchMaterial autoFocusAfterEachObjectSwitch;
    @SuppressWarnings("FieldCanBeLocal")
    SwitchMaterial powerDownOnCompletionSwitch;
    @SuppressWarnings("FieldCanBeLocal")
    SSButton runListButton;
    /**
     * Instruction text shown in place of the list only when an editable schedule has no targets.
     */
    private SSTextView imagingScheduleInstructionsTV;


    /**
     * Looks up a target only in the cached observing-list-info payload, and only if that cache
     * describes the same list UUID. Returns null for a null or empty argument, for a cache about
     * another list, or when no target UUID matches.
     */
    public static OriginApi.ObjectImagingInfoType cachedImagingScheduleWithUUIDContainsTargetWithUUID(String imagingScheduleUuid, String objectImagingInfoUuid) {
        if (imagingScheduleUuid != null && imagingScheduleUuid.length() != 0 && objectImagingInfoUuid != null && objectImagingInfoUuid.length() != 0) {
            OriginApi.TaskControllerGetObservingListInfoResponsePayload getObservingListInfoPayload = new OriginApi.TaskControllerGetObservingListInfoResponsePayload();
            getObservingListInfoPayload.initializeFromCache();
            OriginApi.ImagingInfoType imagingInfo = getObservingListInfoPayload.getImagingInfo();
            // A cache filled for a different schedule is ignored entirely, even if it holds a
            // target with the same UUID.
            if (imagingInfo != null && imagingInfo.getListUuid().equals(imagingScheduleUuid)) {
                for (OriginApi.ObjectImagingInfoType imagingTarget : imagingInfo.getObjectInfoList()) {
                    if (objectImagingInfoUuid.equals(imagingTarget.getUuid())) {
                        return imagingTarget;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Picks the schedule that counts as "tonight's". While a run is active it is the locally known
     * schedule whose UUID is in the cached task-controller status. Otherwise, or if that UUID is
     * not found locally, it is the current user's most recent schedule not yet executed.
     */
    public static ImagingSchedule imagingScheduleForTonightView() {
        if (isRunningAnImagingSchedule()) {
            OriginApi.TaskControllerGetStatusResponseNotificationPayload statusNotification = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
            statusNotification.initializeFromCache();
            OriginApi.ImagingInfoType imagingStatus = statusNotification.getImagingInfo();
            if (imagingStatus != null && imagingStatus.isListUuidSet()) {
                String uuid = imagingStatus.getListUuid();
                ImagingSchedule imagingSchedule = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser().imagingScheduleWithUUID(uuid);
                if (imagingSchedule != null) {
                    return imagingSchedule;
                }
            }
        }
        // The fallback also covers a running list that this user's array manager does not hold.
        return ImagingScheduleArrayMgr.getArrayMgrForCurrentUser().mostRecentScheduleNotYetExecuted();
    }

    /**
     * True only when the telescope is open, the cached Origin state enum is 2, and the cached
     * imaging object reports list status 0. Every other combination, including a missing imaging
     * object or an unset status, gives false.
     */
    public static boolean isRunningAnImagingSchedule() {
        if (!Telescope.isTelescopeOpen()) {
            return false;
        }

        // Both values come from cached scope state, so the answer is only as fresh as the last
        // status message.
        if (Origin.stateEnumFromCache() == 2) {
            OriginApi.ImagingInfoType imagingInfo = Origin.getCachedImagingObject();
            if (imagingInfo != null && imagingInfo.isListStatusSet() && imagingInfo.getListStatus() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Narrows isRunningAnImagingSchedule to one list. It returns false for a null or empty UUID
     * and when the cached imaging object has no list UUID.
     */
    public static boolean isRunningImagingScheduleWithUUID(String imagingScheduleUuid) {
        if (imagingScheduleUuid != null && imagingScheduleUuid.length() != 0) {
            if (isRunningAnImagingSchedule()) {
                OriginApi.ImagingInfoType imagingInfo = Origin.getCachedImagingObject();
                String currentListUuid = null;
                if (imagingInfo != null) {
                    currentListUuid = imagingInfo.getListUuid();
                }
                if (currentListUuid != null) {
                    return imagingScheduleUuid.equals(currentListUuid);
                }
            }
        }

        return false;
    }

    /**
     * False when no schedule is assigned, so a screen without a schedule never counts as running.
     */
    public boolean isRunningCurrentImagingSchedule() {
        if (this.currentImagingSchedule != null) {
            return isRunningImagingScheduleWithUUID(this.currentImagingSchedule.getUUID());
        }

        return false;
    }

    /**
     * The sky language is a global setting, so it is switched back right after the name is built;
     * other screens keep their language. startImagingSchedule sends this name to the scope with
     * each target.
     */
    public static String nameForImagingTarget(SkyObjectID skyObjectIDInFavorites) {
        // name the target in sky language 0, then restore the user's setting
        int oldLang = SkyData.getSkyLanguage();
        SkyData.setSkyLanguage(0);
        String eng = SkyObject.nameForObject(0L, skyObjectIDInFavorites, SkyObject.kObjectNameStyleCommonThenCatalog);
        SkyData.setSkyLanguage(oldLang);
        return eng;
    }


    /**
     * Uses == on purpose: true only when this fragment holds the very instance
     * imagingScheduleForTonightView resolves, not merely a schedule with the same UUID.
     */
    public boolean isDisplayingTonightsImagingSchedule() {
        return currentImagingSchedule == imagingScheduleForTonightView();
    }

    /**
     * Editable only if the schedule exists, has never been run, is not running now and is
     * tonight's schedule. Any past or copied schedule is read-only.
     */
    public boolean currentImagingScheduleIsEditable() {
        if (currentImagingSchedule != null && !currentImagingSchedule.hasAlreadyBeenRun()) {
            return isRunningCurrentImagingSchedule() ? false : isDisplayingTonightsImagingSchedule();
        }
        return false;
    }


    /**
     * Finds scope info for row i. It tries the per-target cache by the row's image UUID first,
     * then the observing-list cache for this schedule. The result is null when neither knows the
     * target; i must be a valid row index.
     */
    OriginApi.ObjectImagingInfoType getObjectInfoForRow(int i) {

        String uuidForRow = this.currentImagingSchedule.getSkyObjectsList().get(i).getImageUUID();
        OriginApi.ObjectImagingInfoType rowInfo = Origin.getCachedObjectInfoForTarget(uuidForRow);

        if (rowInfo == null) {
            rowInfo = cachedImagingScheduleWithUUIDContainsTargetWithUUID(this.currentImagingSchedule.getUUID(), uuidForRow);
        }
        return rowInfo;
    }


    /**
     * Brings the visible list in line with the schedule. Read-only schedules are only redrawn.
     * Editable ones in automatic order have their manual start times moved into the coming night,
     * are sorted by start time, persisted, and then redrawn.
     */
    void refreshObjects() {

        double dawnJD;
        double duskJD;
        double currentJD;

        // An empty editable list shows the instructions. An empty read-only list still shows the
        // empty list view.
        if (currentImagingScheduleIsEditable() && this.currentImagingSchedule.getSkyObjectsList().size() <= 0) {
            editableList.setVisibility(View.GONE);
            imagingScheduleInstructionsTV.setVisibility(View.VISIBLE);
        } else {
            editableList.setVisibility(View.VISIBLE);
            imagingScheduleInstructionsTV.setVisibility(View.GONE);
        }

        // Read-only schedules are never re-sorted or saved here, so a past run keeps the order it
        // ran in.
        if (!currentImagingScheduleIsEditable()) {

            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();

            return;
        }
        // Sort type 16 is set by listItemMoveUp and listItemMoveDown. In that mode nothing below
        // runs at all: no time normalization, no save, no redraw.
        if (currentImagingSchedule.getSortType() == 16) {
            // keep the user's manual order
        } else {

            // The -1 call gives dawnJD and the 1 call gives duskJD, both at astronomical twilight
            // altitude, for the chart's current date.
            currentJD = SkyChart.getJulianDate();

            Planet sun = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());
            dawnJD = SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short) -1, AstroLib.DAWN_ASTRONOMICAL_ALT);

            duskJD = SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short) 1, AstroLib.DUSK_ASTRONOMICAL_ALT);

            // When a call returns an infinity, the comparisons are skipped. Only an infinite dawn
            // is replaced, by now plus one day; an infinite dusk is left as it is.
            if (dawnJD == Double.NEGATIVE_INFINITY || duskJD == Double.POSITIVE_INFINITY) {
                if (dawnJD == Double.NEGATIVE_INFINITY) {
                    dawnJD = currentJD + 1.0;
                }
            } else {
                // Adjusts the events so dawn follows dusk. Example: now 2460000.90, dawn
                // 2460000.75 (already past), dusk 2460000.85. Since dawn < dusk and dawn < now,
                // the chart moves to 2460001.90 and dawn is recomputed near 2460001.75. If dawn is
                // still ahead, dusk is instead recomputed from one day earlier.
                if (dawnJD < duskJD || (dawnJD < currentJD && duskJD < currentJD)) {
                    if (dawnJD < currentJD) {
                        // setJulianDate changes the app's chart time, which
                        // computeObjectRiseSetTime reads. The date must therefore be restored
                        // afterwards, or the whole app would be left a day off.
                        SkySafariActivity.currentInstance.setJulianDate(currentJD + 1.0);
                        dawnJD = SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short) -1, AstroLib.DAWN_ASTRONOMICAL_ALT);
                    } else {
                        SkySafariActivity.currentInstance.setJulianDate(currentJD - 1.0);
                        duskJD = SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short) 1, AstroLib.DUSK_ASTRONOMICAL_ALT);
                    }
                    // Restores the original chart time whichever branch ran.
                    SkySafariActivity.currentInstance.setJulianDate(currentJD);
                }
            }

            // move manual start times into the day before the next dawn
            for (SkyObjectHashMap skyObjectHash : this.currentImagingSchedule.getSkyObjectsList()) {
                if (skyObjectHash.hasManualStartTime()) {
                    double manualTime = skyObjectHash.getManualStartTime();
                    // Only positive values below the 2.816788E06 bound are shifted; anything else
                    // is left untouched.
                    if (manualTime < 2.816788E06 && manualTime > 0.0) {
                        // Keeps the time of day and moves the date into the interval (dawnJD − 1,
                        // dawnJD]. Example: dawn 2460001.75 and manual 2459998.90 step up to
                        // 2460000.90 and stop, because that is no longer below 2460000.75.
                        while (manualTime < dawnJD - 1.0) {
                            manualTime += 1.0;
                        }
                        while (manualTime > dawnJD) {
                            manualTime -= 1.0;
                        }
                        skyObjectHash.setManualStartTime(manualTime);
                    }
                }
            }

            // Sorts a copy, not the live list, so the schedule's list is only touched by the
            // clear-and-add-all replace below.
            ArrayList<SkyObjectHashMap> sortedObjectList = new ArrayList<>(this.currentImagingSchedule.getSkyObjectsList());
            // Earlier start first; equal starts put the shorter manual duration first.
            // ArrayList.sort is stable, so full ties keep their previous order.
            sortedObjectList.sort(new Comparator<SkyObjectHashMap>() {
                @Override
                public int compare(SkyObjectHashMap obj1, SkyObjectHashMap obj2) {
                    double t1 = obj1.getImageStartTime();
                    double t2 = obj2.getImageStartTime();
                    if (t1 > t2) {
                        return 1;
                    } else if (t1 < t2) {
                        return -1;
                    } else {
                        double d1 = obj1.getImageManualDuration();
                        double d2 = obj2.getImageManualDuration();
                        if (d1 > d2) {
                            return 1;
                        } else if (d1 < d2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            });

            // Walks neighbouring pairs in sorted order and compares each target's start with the
            // previous target's end.
            for (int i2 = 1; i2 < sortedObjectList.size(); i2++) {
                SkyObjectHashMap prevObjH = sortedObjectList.get(i2 - 1);
                SkyObjectHashMap thisObjH = sortedObjectList.get(i2);
                // Duration is in seconds and JD is in days, hence /86400. Example: start 2460001.0
                // with 3600 s ends at 2460001.041667, and the 3-minute margin moves it to
                // 2460001.043750.
                double prevEndJD = prevObjH.getImageStartTime() + ((prevObjH.getImageManualDuration() / 86400.0));
                prevEndJD += 3.0 / 1440.0; // add in 3 minutes
                double startTime = thisObjH.getImageStartTime();
                if (prevEndJD > startTime && thisObjH.hasManualStartTime()) { // last image ran over
                    prevObjH.hasManualStartTime();
                }
            }

            // The sorted copy goes through SortedObjectArray.reconcileObjectOrderInArray before it
            // replaces the schedule's list.
            SortedObjectArray.reconcileObjectOrderInArray(sortedObjectList);

            // Replaces the contents in place, so the schedule keeps the same list object that the
            // adapter and other holders read.
            this.currentImagingSchedule.getSkyObjectsList().clear();
            this.currentImagingSchedule.getSkyObjectsList().addAll(sortedObjectList);

            // The save callback runs updateUIForListChanged. The lines after it redraw at once as
            // well, so the new order shows before the save completes.
            this.currentImagingSchedule.persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException arg0) {
                    updateUIForListChanged();
                }
            });

            // Redraws right away without waiting for the persist callback.
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
        }
    }

    /**
     * Only the editing flag reaches the list; clickedPositionalList has no effect here.
     */
    public void setEditing(boolean shouldBeEditing, boolean clickedPositionalList) {
        editableList.setEditing(shouldBeEditing);
    }



    /**
     * One button both starts and cancels the run; the choice follows whether this schedule is the
     * one running now.
     */
    void runListButtonTouched() {
        if (!isRunningCurrentImagingSchedule()) {
            startImagingSchedule();
        } else {
            stopImagingSchedule();
        }
    }

    /**
     * After confirmation, copies every target of the displayed schedule into tonight's schedule
     * and saves it. The highlighted list is refreshed and a success alert is shown when the save
     * callback fires.
     */
    void addAllToTonightButtonTouched() {
        // ask, and if yes, add the current list's objects to tonight's schedule
        String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_title);
        String text = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_message);
        String okButtonText = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_all_button_title);
        String cancelButtonText = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);

        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, text, okButtonText, cancelButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; cancel and dismiss leave both schedules as they
                // were.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Tonight's schedule is resolved afresh for the add and again for the save,
                    // each through imagingScheduleForTonightView.
                    imagingScheduleForTonightView().addAllSkyObjectsFromList(currentImagingSchedule);
                    imagingScheduleForTonightView().persistForUserData(new SaveCallback() {
                        @Override
                        public void done(ParseException arg0) {

                            SkySafariActivity.currentInstance.refreshHighlightedList();
                            if (arg0 != null) {
                                String errorTitle = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_title);
                                Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, arg0.getLocalizedMessage(), null);
                                return;
                            }
                            String text = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_success);

                            Utility.showAlert(SkySafariActivity.currentInstance, text, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties the displayed schedule after a "cannot undo" confirmation, then saves it. Nothing
     * happens while this schedule is running.
     */
    void clearListButtonTouched() {
        // Returns before the dialog so a running list cannot be emptied.
        if (isRunningCurrentImagingSchedule()) {
            return;
        } else {
            String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_remove_all_objects);
            String text = SkySafariActivity.currentInstance.getString(R.string.generic_app_cannot_undo);
            String okButtonText = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_clear_schedule);
            String cancelButtonText = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);

            Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, text, okButtonText, cancelButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Clears the list in place; the save callback then redraws.
                        currentImagingSchedule.getSkyObjectsList().clear();
                        currentImagingSchedule.persistForUserData(new SaveCallback() {

                            @Override
                            public void done(ParseException arg0) {
                                // refreshObjects runs after the save, so an empty editable list
                                // switches to the instruction text.
                                refreshObjects();
                                SkySafariActivity.currentInstance.refreshHighlightedList();
                            }
                        });

                    }
                }
            });

        }
    }


    /**
     * Builds one location per target and sends them as a run-observing-list command. Targets
     * without a valid start time are skipped unless the Origin cache is fake-initialized. On a
     * successful send the schedule is retitled, marked as run and saved, and its image
     * placeholders are registered. The screen is then closed.
     */
    void startImagingSchedule() {
        // Camera mode is switched to automatic imaging before any target is processed, even if
        // nothing ends up being sent.
        SnapShotModeOptionsFragment.disableSnapShotMode();
        AdvancedCameraSettingsMenu.enableAutomaticImagingMode();

        // formats each target's earliest start time
        String formatString = String.format("%s %s", "dd MM yyyy", "HH:mm:ss");
        // The pattern is day, month and year, then 24-hour time, each zero-padded and separated by
        // spaces. SimpleDateFormat uses the device's default time zone and locale.
        DateFormat formatter = new SimpleDateFormat(formatString);


        ArrayList<OriginApi.LocationType> locationTypeCmdArgs = new ArrayList<>();
        ArrayList<SkyObjectImage> imagePlaceHolders = new ArrayList<>();

        int countOfSkipped = 0;
        // Targets are sent in list order, which refreshObjects has already sorted unless the sort
        // type is manual.
        for (SkyObjectHashMap skyObjectHash : this.currentImagingSchedule.getSkyObjectsList()) {

            OriginApi.LocationType thisLocation = new OriginApi.LocationType();

            SkyObjectID skyObjectID = new SkyObjectID();
            skyObjectID = skyObjectHash.getSkyObjectID();

            MutableDouble xMDouble = new MutableDouble();
            MutableDouble yMDouble = new MutableDouble();
            MutableDouble zMDouble = new MutableDouble();
            // The object's direction vector is turned into spherical RA/Dec, which is the sky
            // position sent to the scope.
            SkyObject skyObj = SkyDatabase.getSkyObject(skyObjectID);
            MutableDouble RAMDouble = new MutableDouble();
            MutableDouble DECMDouble = new MutableDouble();
            skyObj.getDirection(skyObj.cSkyObjectPtr, xMDouble, yMDouble, zMDouble);

            // RAMDouble and DECMDouble receive the converted angles; the last output is not
            // requested.
            AstroLib.AAXYZToSpherical(xMDouble.value, yMDouble.value, zMDouble.value, RAMDouble, DECMDouble, null);


            // The same MutableDoubles are passed in, so an imaging-center override can replace the
            // computed RA/Dec before they are used.
            skyObj.getObjectImagingCenterOverride(skyObj.getcSkyObjectPtr(), skyObjectID.catnum, RAMDouble, DECMDouble);

            thisLocation.setRa(RAMDouble.value);
            thisLocation.setDec(DECMDouble.value);
            String uuid = skyObjectHash.getImageUUID();
            thisLocation.setUuid(uuid);
            DeepSky dso = SkyObject.GetDeepSkyPtr(skyObj.cSkyObjectPtr);
            if (dso != null) {
                // Only deep-sky objects get a size: size1, converted from arcseconds to radians,
                // is doubled. Example: size1 of 300″ gives about 0.002909 rad.
                thisLocation.setObjectSize(AstroLib.ARCSEC_TO_RAD(dso.getSize1(skyObj.cSkyObjectPtr)) * 2.0);
            }
            double magnitude = skyObj.getMagnitude(skyObj.cSkyObjectPtr);
            // An infinite magnitude means none is known, so the field is left unset rather than
            // sent.
            if (magnitude != Double.POSITIVE_INFINITY) {
                thisLocation.setObjectMagnitude(skyObj.getMagnitude(skyObj.cSkyObjectPtr));
            }
            String targetNameInEnglishForAppsFlyer = nameForImagingTarget(skyObjectID);
            thisLocation.setName(targetNameInEnglishForAppsFlyer);

            // Only targets with a valid start get a minimum start time; the JD is converted to a
            // Java date and formatted.
            boolean targetHasValidStart = skyObjectHash.isStartTimeValid();
            double startTime = skyObjectHash.getImageStartTime();
            if (targetHasValidStart) {
                // earliest possible time for SkyObject
                String formattedStartTime = formatter.format(Utility.convertJDToJavaDate(startTime));
                thisLocation.setMinimumStartTime(formattedStartTime);
            }

            // Rounds the duration up to whole seconds, so 90.2 s is sent as 91.
            int totalDurSecs = (int) Math.ceil(skyObjectHash.getImageManualDuration());
            thisLocation.setTotalDuration(totalDurSecs);

            // Read once per target, so every target in one run carries the same raw-image setting.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
            boolean saveRawImageFiles = sharedPrefs != null && sharedPrefs.getBoolean("KeySaveRawImagesOnOriginScope", false);
            thisLocation.setSaveRawImage(saveRawImageFiles);


            // Exposure and ISO are sent only when the target asks for manual camera settings;
            // otherwise those fields are left unset.
            if (skyObjectHash.getWantsManualCameraSettings()) {
                thisLocation.setExposureTime(skyObjectHash.getManualSubExposureSeconds());
                thisLocation.setISO(skyObjectHash.getManualISO());
            }

            // The skip test runs after the location is built. A skipped target is neither sent nor
            // given a placeholder image, and it is counted for the alert below.
            if (!targetHasValidStart && !Origin.getCachedOriginIsFakeInitialized()) {
                countOfSkipped++;
                continue; // skip targets without a valid start time
            }

            // Sent locations and placeholders are added together, so both lists stay
            // index-aligned.
            locationTypeCmdArgs.add(thisLocation);

            // The placeholder shares the location's UUID and J2000 center and points back to its
            // row's SkyObjectHashMap.
            SkyObjectImage skyObjectImage = SkyObjectImage.imageWithUUID(uuid);
            skyObjectImage.setCenterRaDecJ2000(RAMDouble.value, DECMDouble.value);
            skyObjectImage.setSkyObjectHashMap(skyObjectHash);
            imagePlaceHolders.add(skyObjectImage);

        }

        // An empty command is never sent: if every target was skipped, the user gets the
        // not-available-at-this-time alert instead.
        if (locationTypeCmdArgs.size() > 0) {
            // Stacking state is reset and the telescope locked before the command is issued.
            SkySafariActivity.originController.resetStackedMasterImaging();

            // lock the telescope
            SkyChart.setTelescopeLocked(true);

            // and issue the run observing list command
            OriginApi.LocationType[] locations = locationTypeCmdArgs.toArray(new OriginApi.LocationType[0]);
            // The command carries the locations and this schedule's UUID; the scope reports that
            // UUID back as the running list.
            OriginApi.TaskControllerRunObservingListCommandPayload runObservingListCommand = new OriginApi.TaskControllerRunObservingListCommandPayload(locations, currentImagingSchedule.getUUID());
            runObservingListCommand.setAutoFocusAfterSlew(autoFocusAfterEachObjectSwitch.isChecked());
            runObservingListCommand.setPowerDownOnCompletion(powerDownOnCompletionSwitch.isChecked());
            // A return of 0 is treated as a successful send; any other value skips the bookkeeping
            // below.
            int err = runObservingListCommand.send();
            if (err == 0) {
                // The current UTC is formatted as local date and time. That string becomes the
                // title and the description argument.
                String dateAndTimeStr = SkyChart.formatLocalDateTime(AstroLib.AACurrentUTC());
                Object[] args = {dateAndTimeStr};

                SkySafariActivity.originController.addListUUIDToCachedList(this.currentImagingSchedule.getUUID());
                this.currentImagingSchedule.setTitle(dateAndTimeStr);
                this.currentImagingSchedule.setDescription(String.format("Imaging Schedule from %s", args));
                // Marking the schedule as run makes currentImagingScheduleIsEditable false from
                // now on.
                this.currentImagingSchedule.setHasAlreadyBeenRun(true);
                this.currentImagingSchedule.persistForUserData(new SaveCallback() {

                    @Override
                    public void done(ParseException arg0) {
                        // new records, add to loadedObjects
                        SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().addLoadedObjects(imagePlaceHolders, null);
                    }
                });
            }

            // Shown whenever some targets were skipped, whatever the send returned.
            if (countOfSkipped > 0) {
                String skippedMsg = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_objects_not_available);
                Utility.showAlert(SkySafariActivity.currentInstance, skippedMsg, null);
            }


            // Leaves the screen once something was sent, whether or not the send returned 0.
            CommonFragment.popFragment();
        } else {
            // Reached only when no target had a valid start time.
            String notAvailableMsg = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_objects_not_available_at_time);
            Utility.showAlert(SkySafariActivity.currentInstance, notAvailableMsg, null);
        }

    }


    /**
     * Sends the halt and refreshes the buttons from the cached scope state. Later scope status
     * messages refresh them again through onOriginMessage.
     */
    void stopImagingSchedule() {
        // halt the running tasks
        OriginApi.send_TaskControllerHaltTasks();
        // Redraws immediately; the cached running status may lag the halt.
        updateUIForImagingState();
    }

    /**
     * Sets button and switch state from scope readiness, whether this is tonight's schedule, and
     * whether it is running. It also redraws the rows unless the list is in edit mode.
     */
    @SuppressWarnings("RedundantIfStatement")
    public void updateUIForImagingState() {

        // "Ready" means the telescope is open and the cached Origin state enum is 0, which is a
        // different value from the running check.
        boolean scopeReady = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() == 0;
        boolean isTonight = isDisplayingTonightsImagingSchedule();
        boolean isRunning = isRunningCurrentImagingSchedule();

        // The isTonight branch below sets the enabled state again, so the final state of
        // runListButton comes from that branch.
        runListButton.setEnabled(scopeReady && isTonight);

        // Editable schedules offer clear, read-only ones offer add-all; the two buttons never show
        // together here.
        if (currentImagingScheduleIsEditable()) {
            clearListButton.setEnabled(true);
            clearListButton.setVisibility(View.VISIBLE);
            addAllToTonightButton.setEnabled(false);
            addAllToTonightButton.setVisibility(View.GONE);
        } else {
            clearListButton.setEnabled(false);
            clearListButton.setVisibility(View.GONE);
            addAllToTonightButton.setEnabled(true);
            addAllToTonightButton.setVisibility(View.VISIBLE);
        }

        // Tonight's schedule never offers add-all, even when it is not editable.
        if (isTonight) {
            runListButton.setVisibility(View.VISIBLE);
            addAllToTonightButton.setEnabled(false);
            addAllToTonightButton.setVisibility(View.GONE);

            OriginApi.ImagingInfoType imagingObject = Origin.getCachedImagingObject();
            // -1 stands for no cached imaging object, which falls into the disabled branch below.
            int numObjectsRemaining = -1;
            if (imagingObject != null) {
                numObjectsRemaining = imagingObject.getNumObjectsRemaining();
            }

            if (!isRunning) {

                runListButton.setEnabled(true);
                runListButton.setText(getString(R.string.origin_imagingschedule_run_schedule_now));

                editBtn.setEnabled(true); // allow editing Tonight's View
            } else {
                // While running, the button becomes cancel as long as targets remain. With 0
                // remaining, or none known, it is disabled.
                if (numObjectsRemaining > 0) {
                    runListButton.setEnabled(true);
                    runListButton.setText(getString(R.string.origin_imagingschedule_cancel_schedule));
                    editBtn.setEnabled(false); // prevent editing while running
                } else {
                    // The button text is left as it was here; only its enabled state changes.
                    runListButton.setEnabled(false);
                    editBtn.setEnabled(false); // prevent editing while running
                }
            }

            // The switches are shown only for tonight's schedule and frozen while it runs, because
            // their values are read when a run starts.
            autoFocusAfterEachObjectSwitch.setVisibility(View.VISIBLE);
            powerDownOnCompletionSwitch.setVisibility(View.VISIBLE);
            autoFocusAfterEachObjectSwitch.setEnabled(!isRunning);
            powerDownOnCompletionSwitch.setEnabled(!isRunning);

        } else {
            runListButton.setEnabled(false);
            runListButton.setVisibility(View.GONE);

            autoFocusAfterEachObjectSwitch.setVisibility(View.GONE);
            powerDownOnCompletionSwitch.setVisibility(View.GONE);
        } // isTonight

        // Rows are redrawn only outside edit mode.
        if (!editableList.isEditing()) { // rows are not refreshed while editing

            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();

        }
    } // updateUIForImagingState


    /**
     * Asks the scope's image server for the final stacked master of the row's target. Replay
     * images stored for that UUID are cleared first. The image arrives later, asynchronously.
     */
    void requestFinalStackedMasterImageForCell(View view, int rowNumber) {

        String key = this.currentImagingSchedule.getSkyObjectsList().get(rowNumber).getImageUUID();

        // Clearing comes before the request, so frames for this UUID that are already stored are
        // not mixed with the new download.
        SkySafariActivity.originController.clearReplayVideoImagesForFinalWithUUID(key);
        OriginApi.send_ImageServerGetFinalStackedMaster(key);
    }


    /**
     * Returns the loaded image for a row, or null when the scope info or the loaded image for that
     * UUID is missing.
     */
    SkyObjectImage skyObjectImageForRow(int row) {

        SkyObjectImage skyObjectImage = null;

        OriginApi.ObjectImagingInfoType imagingObjRow = getObjectInfoForRow(row);
        if (null != imagingObjRow) {

            String uuid = imagingObjRow.getUuid();
            // Searches only images already loaded for the current user; nothing is fetched here.
            skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(uuid);
        }
        return skyObjectImage;
    }


    /**
     * Edit and clear buttons are hidden when the list is empty and shown otherwise; then the rows
     * are redrawn.
     */
    void updateUIForListChanged() {

        int numObjects = this.currentImagingSchedule.getSkyObjectsList().size();
        editBtn.setEnabled(numObjects > 0);
        editBtn.setVisibility(numObjects == 0 ? View.GONE : View.VISIBLE);
        clearListButton.setVisibility(numObjects == 0 ? View.GONE : View.VISIBLE);

        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    } // updateUIForListChanged


    /**
     * True only when a loaded image exists for the row and reports its data as available.
     */
    boolean userAlreadyDownloadedImageForRow(int row) {

        SkyObjectImage userSoi = skyObjectImageForRow(row);
        return userSoi != null && userSoi.imageDataAvailable();
    } // userAlreadyDownloadedImageForRow


    /**
     * Uses the same readiness test as updateUIForImagingState. When the scope is not ready, the
     * alert texts are built from format strings with "Origin" substituted.
     */
    public void cellDownloadButtonTapped(View view, int row) {

        boolean isScopeReady = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() == 0;
        if (isScopeReady) {
            requestFinalStackedMasterImageForCell(view, row);
        } else {
            String notReadyTitle = String.format(getString(R.string.origin_imagingschedule_s_not_ready), "Origin");
            String notReadyMessage = String.format(getString(R.string.origin_imagingschedule_not_ready_to_download_msg), "Origin");
            Utility.showAlert(SkySafariActivity.currentInstance, notReadyTitle, notReadyMessage, null);

        }

    } // cellDownloadButtonTapped



    public Integer supportedInterfaceOrientations() {
        return Utility.supportedInterfaceOrientations();
    }

    /**
     * Inflates the layout, wires every control to this fragment, and seeds the switches from the
     * schedule. It then applies the imaging state once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.imaging_schedule, container, false);

        installCustomTitle(getString(R.string.origin_imagingschedule_tonight_s_schedule));

        // editBtn is wired here but its final visibility is set again in onResume.
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        this.editableList = mainView.findViewById(R.id.imagingSchedule_editableList);
        this.editableList.setEditableListListener(this);
        // Enables the move up and down callbacks, listItemMoveUp and listItemMoveDown.
        this.editableList.canReorder = true;

        this.mainList = (ListView) this.editableList.findViewById(R.id.editableList_mainList);
        this.mainList.setOnItemClickListener(this);
        this.listAdapter = new ObjectListAdapter();
        this.mainList.setAdapter(this.listAdapter);
        Utility.removeOverscroll(mainList);

        this.swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh uses the non-animated path, which ends by stopping the swipe spinner.
        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        this.clearListButton = mainView.findViewById(R.id.imagingSchedule_clearListBtn);
        this.clearListButton.setOnClickListener(this);

        this.addAllToTonightButton = mainView.findViewById(R.id.imagingSchedule_copyAllBtn);
        this.addAllToTonightButton.setOnClickListener(this);

        this.autoFocusAfterEachObjectSwitch = mainView.findViewById(R.id.imagingSchedule_autoFocusAfterImageSwitch);
        this.autoFocusAfterEachObjectSwitch.setOnClickListener(this);
        this.powerDownOnCompletionSwitch = mainView.findViewById(R.id.imagingSchedule_powerDownScopeSwitch);
        this.powerDownOnCompletionSwitch.setOnClickListener(this);

        this.runListButton = mainView.findViewById(R.id.imagingSchedule_runScheduleNowButton);
        this.runListButton.setOnClickListener(this);

        this.imagingScheduleInstructionsTV = mainView.findViewById(R.id.imagingSchedule_commTV);
        this.imagingScheduleInstructionsTV.setText(getString(R.string.origin_imagingschedule_instructions));

        // The switches report through OnClickListener, which programmatic setChecked does not
        // trigger, so seeding them here saves nothing.
        autoFocusAfterEachObjectSwitch.setChecked(this.currentImagingSchedule.getAutofocusAfterEachObject());
        powerDownOnCompletionSwitch.setChecked(this.currentImagingSchedule.getShutDownScopeAfterListExecuted());

        updateUIForImagingState();

        return mainView;

    } // onCreateView


    /**
     * Unsaved edits are persisted without a callback. Both listener registrations made in onResume
     * are undone so this fragment gets no callbacks while paused.
     */
    @Override
    public void onPause() {

        super.onPause();
        // Only a dirty schedule is saved.
        if (currentImagingSchedule.isDirty()) {
            currentImagingSchedule.persistForUserData(null);
        }

        // Each pause must be matched by the registrations in onResume; the codes are kept
        // identical in both methods.
        pauseOriginMessageListening();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());

    }

    /**
     * Registers listeners, sets the title, and asks the scope for focuser settings, this list's
     * info and the filter. The list is then built if necessary and redrawn, and edit mode is left.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Paired with the removal in onPause; handleDataEvent receives these updates.
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());

        // Tonight's schedule gets the fixed title; past schedules show their stored title.
        if (isDisplayingTonightsImagingSchedule()) {
            setTitle(getString(R.string.origin_imagingschedule_tonight_s_schedule));
        } else if (currentImagingSchedule != null) {
            setTitle(currentImagingSchedule.getTitle());
        }

        boolean editingPermitted = currentImagingScheduleIsEditable();
        editBtn.setVisibility(editingPermitted ? View.VISIBLE : View.GONE);

        resumeOriginMessageListening();

        // These requests only start a round trip; replies fill the Origin caches that rows and
        // status checks read later.
        OriginApi.send_FocuserGetFocuserAdvancedSettings();

        // The reply fills the observing-list cache used by
        // cachedImagingScheduleWithUUIDContainsTargetWithUUID for this UUID.
        OriginApi.send_TaskControllerGetObservingListInfo(this.currentImagingSchedule.getUUID());

        OriginApi.send_CameraGetFilter();

        // Must come before refreshObjects, which reads the object list.
        this.currentImagingSchedule.buildSkyObjectListFromHashMapsIfNecessary();
        refreshObjects();

        // Each resume starts outside edit mode.
        setEditing(false, false);

    } // onResume


    /**
     * Dispatches clicks by comparing the view with each stored control.
     */
    @Override
    public void onClick(View v) {

        if (v == runListButton) {
            runListButtonTouched();

        } else if (v == clearListButton) {
            clearListButtonTouched();

        } else if (v == addAllToTonightButton) {
            addAllToTonightButtonTouched();

        } else if (v == editBtn) {

            // isChecked already reflects the toggle caused by this click, so false means the user
            // is leaving edit mode.
            boolean nowEdit = editBtn.isChecked();
            // Leaving edit mode saves any reorder or delete, then updates buttons in the save
            // callback.
            if (!nowEdit && currentImagingSchedule.isDirty()) {
                currentImagingSchedule.persistForUserData(new SaveCallback() {
                    @Override
                    public void done(ParseException arg0) {
                        updateUIForListChanged();
                    }
                });
            }
            setEditing(nowEdit, false);

            updateUIForImagingState();

        } else if (v == autoFocusAfterEachObjectSwitch) {
            // Switch changes are stored on the schedule and saved in the background right away.
            boolean autofoc = autoFocusAfterEachObjectSwitch.isChecked();
            currentImagingSchedule.setAutofocusAfterEachObject(autofoc);
            currentImagingSchedule.saveInBackground();
        } else if (v == powerDownOnCompletionSwitch) {
            boolean powerDown = powerDownOnCompletionSwitch.isChecked();
            currentImagingSchedule.setShutDownScopeAfterListExecuted(powerDown);
            currentImagingSchedule.saveInBackground();
        }
    }

    /**
     * A row with a downloaded image opens its detail. Otherwise, on an editable schedule, it opens
     * that target's settings. Read-only rows without an image do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedItemView, int pos, long id) {

        // Ignores taps past the end of the list.
        if (this.currentImagingSchedule.getSkyObjectsList().size() <= pos) {
            return;
        }

        // The downloaded-image check comes first, so a row's settings are unreachable once its
        // image is loaded.
        if (userAlreadyDownloadedImageForRow(pos)) {
            ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
            imageDetailFragment.skyObjectImage = skyObjectImageForRow(pos);
            CommonFragment.addFragment(imageDetailFragment, containerResourceID);
        } else if (currentImagingScheduleIsEditable()) {
            ImageObjectSettingsFragment objectSettingsFragment = new ImageObjectSettingsFragment();
            objectSettingsFragment.imagingSchedule = this.currentImagingSchedule;
            objectSettingsFragment.skyObjectHashMap = this.currentImagingSchedule.getSkyObjectsList().get(pos);
            CommonFragment.addFragment(objectSettingsFragment, containerResourceID);
        }

    } // onItemClick



    /**
     * Reloads the current user's data. animated true shows the activity indicator and redraws when
     * done; false only stops the pull-to-refresh spinner.
     */
    public void refresh(final boolean animated) {

        if (animated) {
            SkySafariActivity.currentInstance.showActivity(true);
        }

        // The callback's count and error are not inspected; both branches run on any completion.
        UserData.loadCurrentUserData(false, new CountCallback() {

            @Override
            public void done(int arg0, ParseException arg1) {

                // Only the animated path redraws the rows here.
                if (animated) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    listAdapter.notifyDataSetChanged();
                    mainList.invalidateViews();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Removes the row's target through the schedule and leaves edit mode when the list becomes
     * empty. It then re-sorts and saves through refreshObjects and always reports success.
     */
    @Override
    public boolean deleteItem(int index) {

        SkyObjectHashMap skyObjectHash = this.currentImagingSchedule.getSkyObjectsList().get(index);
        this.currentImagingSchedule.removeSkyObject(skyObjectHash, true);
        // Nothing is left to edit, so edit mode is turned off.
        if (this.currentImagingSchedule.getSkyObjectsList().size() == 0) {
            setEditing(false, false);
        }
        // Resorts and persists unless the order is manual.
        refreshObjects();
        return true;
    } // deleteItem

    @Override
    public BaseAdapter getListAdapter() {
        return this.listAdapter;
    }

    /**
     * Switches the schedule to manual order (sort type 16), so refreshObjects no longer re-sorts
     * it. It then moves the item one place up. Example: index 2 goes to 1; index 0 returns false
     * and changes nothing.
     */
    @Override
    @SuppressWarnings("UnusedReturnValue")
    public boolean listItemMoveUp(int index) {
        if (index > 0) {
            // Set before the move so the next refreshObjects keeps this order.
            this.currentImagingSchedule.setSortType(16);
            // Works on a copy and then replaces the list contents in place, the same pattern
            // refreshObjects uses.
            ArrayList<SkyObjectHashMap> moveBack = new ArrayList<>(this.currentImagingSchedule.getSkyObjectsList());
            SortedObjectArray.moveObjectInArray(index, index - 1, moveBack);
            this.currentImagingSchedule.getSkyObjectsList().clear();
            this.currentImagingSchedule.getSkyObjectsList().addAll(moveBack);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as listItemMoveUp in the other direction; the last index returns false.
     */
    @Override
    @SuppressWarnings("UnusedReturnValue")
    public boolean listItemMoveDown(int index) {
        // For 5 items, indexes 0–3 can move down and 4 cannot.
        if (index < this.currentImagingSchedule.getSkyObjectsList().size() - 1) {
            this.currentImagingSchedule.setSortType(16);
            ArrayList<SkyObjectHashMap> moveBack = new ArrayList<>(this.currentImagingSchedule.getSkyObjectsList());
            SortedObjectArray.moveObjectInArray(index, index + 1, moveBack);
            this.currentImagingSchedule.getSkyObjectsList().clear();
            this.currentImagingSchedule.getSkyObjectsList().addAll(moveBack);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Adapter over the schedule's live object list; counts and rows always reflect its current
     * contents.
     */
    private class ObjectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentImagingSchedule.getSkyObjectsList().size();
        }

        /**
         * Builds a fresh row for every position; convertView is not reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            getActivity().getLayoutInflater();
            ObjectListTableRowView rowView;
            // Each row is new, so the download listener below is bound to its own position.
            rowView = new ObjectListTableRowView(getContext());

            // The tap goes to cellDownloadButtonTapped, which checks scope readiness before
            // requesting the image.
            rowView.downloadImageButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View downloadButton) {
                    ImagingScheduleFragment.this.cellDownloadButtonTapped(downloadButton, position);
                }
            });

            // Position indexes the live list, so it must stay in step with getCount.
            SkyObjectHashMap skyObjectHashMap = currentImagingSchedule.getSkyObjectsList().get(position);

            // minimum altitude of 10 degrees, in radians
            rowView.setSkyObjectHashMapForImagingScheduleAndMinAlt(skyObjectHashMap, currentImagingSchedule, 0.17453292519943295);
            // The download spinner starts hidden on each new row.
            rowView.downloadImageActivitySpinner.setVisibility(View.GONE);

            // First source of row state: the per-target cache keyed by image UUID.
            OriginApi.ObjectImagingInfoType objectInfo = Origin.getCachedObjectInfoForTarget(skyObjectHashMap.getImageUUID());
            if (objectInfo != null) {
                rowView.updateUIForImagingScheduleAndObjectImagingState(currentImagingSchedule, skyObjectHashMap.getImageUUID(), objectInfo);
            } else {
                // Fallbacks: the observing-list cache for this schedule's UUID, then the cached
                // info at the same index. The row may therefore show info matched by position, not
                // by UUID.
                objectInfo = ImagingScheduleFragment.cachedImagingScheduleWithUUIDContainsTargetWithUUID(currentImagingSchedule.getUUID(), skyObjectHashMap.getImageUUID());
                if (objectInfo == null) {
                    // Can still be null; the row update is given whatever was found.
                    objectInfo = Origin.getCachedObjectInfoForTargetAtIndex(position);
                }
                rowView.updateUIForImagingScheduleAndObjectImagingState(currentImagingSchedule, skyObjectHashMap.getImageUUID(), objectInfo);
            }

            return rowView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Callers get items from the schedule list, not from the adapter.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Row ids are positions, so they change when the list is reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Matches getCount: empty exactly when the schedule has no objects.
         */
        @Override
        public boolean isEmpty() {
            return currentImagingSchedule.getSkyObjectsList().size() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {
        }
    }




    /**
     * Category 1 with command 18005, category 2 with module 7, and category 2 with command 18004
     * all refresh the buttons. Command 10006 only has its payload parsed. These match the
     * registrations in resumeOriginMessageListening.
     */
    @Override
    public void onOriginMessage(int category, int module, int commandCode, int result, String resultMessage, String payloadStringUTF8) {
        // Category is checked first, so the same code in another category is ignored.
        if (category == 1) {
            if (commandCode == 18005) {
                updateUIForImagingState();
            } else if (commandCode == 10006) {
                OriginApi.ImageServerNewImageReadyNotificationPayload readyNotification = new OriginApi.ImageServerNewImageReadyNotificationPayload(payloadStringUTF8);
                readyNotification.getImageType();
            }
        } else if (category == 2) {
            // Any category-2 message from module 7 triggers the refresh, whatever its command
            // code.
            if (module == 7) {
                updateUIForImagingState();
            } else if (commandCode == 18004) {
                updateUIForImagingState();
            }
        }
    }

    /**
     * Registers two notifications, one command response and one module response on the shared
     * SkySafariAppOrigin instance. pauseOriginMessageListening undoes all four.
     */
    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 10006);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 18004);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 7);
    }

    /**
     * Uses the same codes and listener types as the registration, so every listener added is
     * removed.
     */
    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 10006);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 18004);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 7);
    }

    @Override
    public void onOriginFileDownloaded(String fullPath, OriginApi.ImageServerNewImageReadyNotificationPayload readyPayload) {

    }



    /**
     * Only the SkyObjectImage update key, registered in onResume, redraws the rows; null or other
     * keys are ignored.
     */
    @Override
    public void handleDataEvent(String updateKey) {
        if (updateKey != null) {
            // New image data can change the downloaded state of rows, which decides what
            // onItemClick opens.
            if (updateKey.equals(SkyObjectImage.getDataUpdateKey())) {
                // image data changed, refresh the rows
                this.listAdapter.notifyDataSetChanged();
                this.mainList.invalidateViews();
            }
        }
    }

}
