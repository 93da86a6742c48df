package com.norvelin.skysafari;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewAnimator;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

public class SkySafariActivity extends AppActivity implements
        Constants,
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
        TimeFlow.OnTimeFlowChangedListener
{
    public static SkySafariActivity currentInstance;
    boolean skyWeekMode;
    boolean viewSettingsMode;

    String pronounceFilePath;

    FrameLayout chartViewHolder;
    View blackView;
    ChartView chartView;
    Settings settings;
    DisplayMetrics metrics;

    SSButton currentListBtn;
    private boolean hasCurrentList;

    boolean compassOn;
    static public final String LAST_ORBIT_UPDATE_TIME_KEY = String.format("LastOrbitUpdateTime-%d", Integer.valueOf(100663296));
    private CircleMenuView onScreenSelectionMenu;
    private boolean onScreenSelectionMenuShowing;

    private EventFinderSettingList eventsNotificationsSettingsList;

    private EquipmentSettings _selectedScopeSettings;

    public Settings getSettings() { return settings; }

    Animation fadeInAnim, fadeOutAnim;
    private boolean loadingSettingsWithFade;

    /**
     * equipmentSettings must not be null, because getDeleted is called on it before any check.
     */
    void setSelectedScopeSettings(EquipmentSettings equipmentSettings)
    {
        _selectedScopeSettings = equipmentSettings;
        // A deleted equipment entry is treated the same as having no selection.
        if (_selectedScopeSettings.getDeleted())
            _selectedScopeSettings = null;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // No selection is stored as an empty id. A selection whose unique id is null leaves the
        // stored id unchanged.
        if (_selectedScopeSettings == null)
        {
            editor.putString("SelectedEquipmentSettingsId", "");
            editor.commit();
        }
        else if (_selectedScopeSettings.getUniqueId() != null)
        {
            editor.putString("SelectedEquipmentSettingsId", _selectedScopeSettings.getUniqueId());
            editor.commit();
        }

        // The telescope type and mount are pushed only when a native telescope object exists
        // (nonzero pointer) and a selection remains.
        if (Telescope.getCTelescopePtr() != 0)
        {
            if (_selectedScopeSettings != null)
            {
                Telescope.setTelescopeType(_selectedScopeSettings.getDeviceProtocolType());
                Telescope.setTelescopeMountType(_selectedScopeSettings.getScopeMountType());
            }
        }

        if (!SkySafariApp.SKY_BOX && scopeControlView.getVisibility() == View.VISIBLE)
        {
            adjustScopeConnectView();
        }
    }

    /**
     * Limits depend on the edition: 12.5 for Plus, StarSeek and Stella Access, 17.5 for Pro, and
     * 9.5 otherwise. The first matching branch wins if several flags are set.
     */
    public static float getMaxStarMagnitude()
    {
        float magnitude;
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
            magnitude = 12.5f;
        else if (SkySafariApp.SKY_SAFARI_PRO)
            magnitude = 17.5f;
        else
            magnitude = 9.5f;
        return magnitude;
    }

    public static float getMaxDeepSkyMagnitude()
    {
        float magnitude;

        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
            magnitude = 15f;
        else if (SkySafariApp.SKY_SAFARI_PRO)
            magnitude = 21;
        else
            magnitude = 12f;
        return magnitude;
    }

    public View getStatusView()
    {
        return statusBar;
    }

    /**
     * The list is created lazily on the current instance, which must already be set.
     */
    public static EventFinderSettingList getEventsNotificationsSettings()
    {
        if (currentInstance.eventsNotificationsSettingsList == null)
        {
            currentInstance.eventsNotificationsSettingsList = new EventFinderSettingList("Notifications");
        }
        return currentInstance.eventsNotificationsSettingsList;
    }

    static SkySafariActivityScopeControl scopeControl;

    @Override
    public void handleDataEvent(String eventType)
    {
        // Only the load-finished event is handled. Settings may still be null at this point, so
        // the legacy imports are skipped in that case.
        if (eventType.equals(UserData.DATA_LOAD_FINISHED))
        {
            refreshHighlightedList();
            ObservingListsMgr.scanForObservingLists();
            SavedSettingsMgr.scanForSavedSettings();
            if (settings!=null) {
                settings.importLegacyEquipment();
                settings.importLegacyLocations();
            }
            if (!SkySafariApp.SKY_BOX && scopeControlView != null && scopeControlView.getVisibility() == View.VISIBLE)
            {
                adjustScopeConnectView();
            }
        }


    }

    String audioTourFilePath;

    private void getSoundFilesForSelectedObject()
    {
        audioTourFilePath = null;
        pronounceFilePath = null;
        SkyObject skyObject;

        // A selected object is required here, because its native pointer is read without a check.
        skyObject = SkyChart.getSelectedObject();

        int MAX_NAMES = 16;
        String[] skyObjectNames = new String[MAX_NAMES];
        int nrNames = SkyChart.getSkyObjectNameArray(skyObject.cSkyObjectPtr, skyObjectNames, MAX_NAMES);
        // Up to MAX_NAMES names of the selected object are tried in order, and the first name with
        // a matching file wins for each kind. Only the listed editions stop early once both files
        // are found; the others finish the loop, but no further lookups are made.
        for (int n = 0; n < nrNames; ++n)
        {
            if ((SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO)
                    && (audioTourFilePath != null) && (pronounceFilePath != null))
                break;
            String objName = skyObjectNames[n];
            if (audioTourFilePath == null)
            {
                String filename = ObjectInfoFragment.findFilenameForObjectInDirectory(objName, 0L, "SkyAudio", "", ".mp4");
                if (filename != null)
                    audioTourFilePath = "SkyAudio" + File.separator + filename;
            }
            if (pronounceFilePath == null)
            {
                String filename = ObjectInfoFragment.findFilenameForObjectInDirectory(objName, 0L, "Pronunciations", "", ".mp3");
                if (filename != null)
                    pronounceFilePath = "Pronunciations" + File.separator + filename;
            }
        }
    }

    boolean hasSDCard;

    WindowInsetsCompat windowInsets;
    WindowInsetsCompat getWindowInsets()
    {
        return windowInsets;
    }

    ViewAnimator statusBar;
    SSButton homeBtn;
    LinearLayout flyButtons;
    View scopeControlView;
    ImageButton skyBoxScopeBtn;
    TimeFlow timeFlow;

    String settingsFileFromIntent;

    private void handleSkyBoxScopeBtn()
    {
        if (!SkyBoxUnlockFragment.isUnlocked())
        {
            showSkyBoxUnlockIfNeeded();
            return;
        }

        // The checks run in order. A locked SkyBox only shows the unlock screen, and an open
        // connection is closed instead of starting a new one.
        if (Telescope.isTelescopeOpen())
        {
            scopeControl.disconnectScope();
            return;
        }

        // Nothing to do while the camera is showing.
        if (SkyBoxCameraFragment.currentInstance != null)
            return;

        // Disable button so it can't be clicked again when the alert is shown.
        skyBoxScopeBtn.setEnabled(false);

        DialogInterface.OnClickListener listener = (dialog, which) ->
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                scopeControl.connectScope();
            }
            if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                showCamera(true);
            }
        };

        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
        builder.setTitle(SkySafariApp.appName());
        builder.setMessage(getString(R.string.skyBox_needsAlignmentMsg));
        builder.setPositiveButton(getString(R.string.skyBox_stillAlignedButton), listener);
        builder.setNegativeButton(getString(R.string.skyBox_needsAlignmentButton), listener);
        builder.setNeutralButton(getString(R.string.generic_app_cancel), listener);

        // Re-enables the button however the dialog closes, including the neutral button, which
        // does nothing else.
        builder.setOnDismissListener(dialogInterface ->
        {
            skyBoxScopeBtn.setEnabled(true);
        });

        builder.show();
    }

    private void handleListBtn()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String highlightedListName = prefs.getString("HighlightedListName", "");

        PopupMenu menu = new SSPopupMenu(this, currentListBtn);
        menu.getMenu().add(0, 0, 0, R.string.skysafari_showlist);
        menu.getMenu().add(0, 1, 0, R.string.skysafari_unhilightlist);
        menu.getMenu().add(0, 2, 0, R.string.skysafari_selectnextobject);
        menu.getMenu().add(0, 3, 0, R.string.skysafari_surpriseobject);
        if (SkySafariApp.SKY_SAFARI_PRO)
            menu.getMenu().add(0, 4, 0, R.string.skysafari_showlistingalaxyview);
        // Item ids 0 to 4 are handled by this activity's onMenuItemClick. Id 4 exists only in Pro.
        menu.setOnMenuItemClickListener(this);

        menu.show();
    }

    public boolean hasSDCard(boolean displayErrors)
    {
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The dialog is shown asynchronously, and the result is returned straight away. Its only
        // button ends the whole process.
        if (!hasSDCard)
        {
            if (displayErrors)
            {
                DialogInterface.OnClickListener listener = (dialog, which) ->
                {
                    System.exit(-1);
                };

                String msg = String.format(getString(R.string.skysafari_nosdcarderror));

                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
                builder.setTitle(R.string.skysafari_dataproblem);
                builder.setMessage(msg);
                builder.setNeutralButton(R.string.generic_app_quit, listener);
                builder.show();
            }
        }
        return hasSDCard;
    }

    public boolean isCompassOn() { return compassOn; }

    private void handleIntent(Intent intent)
    {
        String scheme = intent.getScheme();
        Uri fileUri = intent.getData();

        viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
        skyWeekMode = intent.getBooleanExtra("SkyWeekMode", false);

        String fileType = getFileType(fileUri);
        if (fileType.equals(".skyset"))
        {
            // The .skyset file is first copied to a fixed path in the cache directory, so each new
            // import overwrites the previous one.
            if (scheme.equals("content") || scheme.equals("file"))
            {
                String tempFilePath;
                try
                {
                    tempFilePath = getCacheDir() + "/importedSettings" + ".skyset";
                    InputStream input = getContentResolver().openInputStream(fileUri);
                    OutputStream output = new FileOutputStream (tempFilePath);
                    Utility.copy(input, output);
                    input.close();
                    output.close();
                    // Settings can be applied only after the assets are downloaded. Until then,
                    // the copied path is kept in settingsFileFromIntent and the file is not
                    // deleted.
                    if (SkySafariData.getInstance().assetsDownloaded())
                    {
                        File tempFile = new File(tempFilePath);
                        settings.readFromFile(tempFile);
                        // remove the file after use
                        tempFile.delete();
                    }
                    else
                    {
                        settingsFileFromIntent = tempFilePath;
                    }
                } catch (IOException e)
                {
                    Toast.makeText(
                            this, R.string.skysafari_nofilefoundusedefaults,
                            Toast.LENGTH_LONG).show();
                    settings.readFromDefaults();
                }
            }
        }
        else if (!fileType.equals(".skylist"))
        {
            if (!SCParse.inst().handleIntent(intent))
            {

                String title = getString(R.string.skysafari_importdata);
                String msg = getString(R.string.skysafari_unknownfiletype);
                Utility.showAlert(this, title, msg, null);
            }
        }
    }

    private boolean hideFragments()
    {
        FragmentManager fragmentManager = getFragmentManager();
        // Returns whether the back stack held any fragment when the pop was requested.
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            CommonFragment.popToFragmentNamed(null);
            return true;
        }
        return false;
    }

    private void layoutToolbar()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Reserves 64 scaled pixels of the screen width. For example, at scaledDensity 2 a width
        // of 1080 becomes 952. The compound assignment narrows the float result back to int.
        size.x -= 64 * metrics.scaledDensity;

        ViewGroup group = findViewById(R.id.main_toolbar_buttons);
        if (group != null)
        {
            int visibleCount = 0;
            // Only visible android.widget.Button children are counted. ImageButton is not a Button
            // subclass, so image buttons never count toward the width check.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View view = group.getChildAt(i);
                if (view instanceof Button)
                {
                    if (view.getVisibility() == View.VISIBLE)
                        visibleCount++;
                }
            }

            ViewGroup.LayoutParams params = group.getLayoutParams();

            final int MIN_SIZE = 54;
            // At scaledDensity 2, each button needs 108 px. With 9 visible buttons, 972 > 952, so
            // the toolbar wraps its content. With 8 buttons, 864 fits, so the toolbar stretches to
            // 952.
            if (visibleCount * MIN_SIZE * metrics.scaledDensity > size.x)
            {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                params.width = size.x;
            }

            group.setLayoutParams(params);
        }
    }

    private void hideButtonsAndTimeFlow()
    {
        setZoomButtonsVisibility(false);
        currentListBtn.setVisibility(View.GONE);
        flyButtons.setVisibility(View.GONE);
        homeBtn.setVisibility(View.GONE);
        // The time flow is toggled only when it is visible, so a hidden one stays hidden.
        if (timeFlow.getVisibility() == View.VISIBLE)
        {
            toggleTimeFlow(false);
        }
    }

    public void goHomeToEarth()
    {
        if (SkyChart.inOrbitMode())
        {
            chartView.startPanToSelectedObject(null, settings.isShowAnimation());
            setZoomButtonsVisibility(true);
            // The list button comes back only if a list is current. The fly and home buttons stay
            // hidden after leaving orbit mode.
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);
            flyButtons.setVisibility(View.GONE);
            homeBtn.setVisibility(View.GONE);
        }
    }

    public void hideOnScreenSelectionMenu()
    {
        if (onScreenSelectionMenu != null)
        {
            onScreenSelectionMenu.close(false);
            onScreenSelectionMenuShowing = false;
            // INVISIBLE keeps the menu's layout space, unlike GONE.
            onScreenSelectionMenu.setVisibility(View.INVISIBLE);
        }
    }


    private void highlightSkyBoxObjectList(boolean zoomToNewObject)
    {
        final int MAX_PROBED_OBJECTS = 1000;
        SkyBoxModelInfo modelInfo = new SkyBoxModelInfo();
        // With no model name, modelInfo keeps the values SkyBoxModelInfo was constructed with.
        String skyBoxModelName = SkyBoxUnlockFragment.getSkyBoxTelescopeModel();
        if (skyBoxModelName != null)
            SkyBox.getSkyBoxModelInfo(skyBoxModelName, modelInfo);

        // Clear any hilited objects
        SkyChart.setHilitedObjects(null, 0);

        float apertureInches = modelInfo.aperture;

        // Get the list of best objects for the SkyBox scope and hilite them.
        SkyObjectID[] skyObjectIDs = new SkyObjectID[MAX_PROBED_OBJECTS];
        // At most MAX_PROBED_OBJECTS IDs are filled in. Only the first nrObjects entries are
        // valid.
        int nrObjects = SkyChart.findSkyBoxBestObjects(1, skyObjectIDs, MAX_PROBED_OBJECTS);
        for (int n = 0; n < nrObjects; n++)
        {
            SkyObjectID skyObjectID = skyObjectIDs[n];

            skyObjectID.name = SkyChart.getSkyObjectName(skyObjectID, true);
            SkyChart.setHilitedObjects(skyObjectIDs, nrObjects);
            SkyChart.setDrawHilitedObjectCircles(true);
            SkyChart.setDrawHilitedObjectLabels(true);
        }

        // Check to see if the current object should be changed.
        // If the sun is selected or the selected object is below the horizon then change selection.
        SkyObject selObj = SkyChart.getSelectedObject();
        boolean skipCheck = false;
        // A null selection never forces a change here; only zoomToNewObject can do that.
        if ((selObj != null)
                && (SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID())
                || (SkyChart.getObjectAltitude(selObj.getcSkyObjectPtr()) < AstroLib.DEG_TO_RAD(0))))
            skipCheck = true;

        if (zoomToNewObject)
            skipCheck = true;

        // A true skipCheck means the selection is replaced. That happens when the Sun is selected,
        // when the selected object has negative altitude, or when zoomToNewObject is set. If no
        // candidate other than the Sun or Moon is found, the selection is left unchanged.
        if (skipCheck)
        {
            // Pick the first object that is neither the Sun nor the Moon.
            SkyObjectID newObjectID = SkyChart.getSelectedObjectID();
            boolean foundNew = false;
            for (int n = 0; n < nrObjects; n++)
            {
                SkyObjectID skyObjectID = skyObjectIDs[n];

                if (SkyObjectID.isSunSkyObjectID(skyObjectID))
                    continue;

                if (SkyObjectID.isMoonSkyObjectID(skyObjectID))
                    continue;

                foundNew = true;
                newObjectID = skyObjectID;
                break;
            }

            if (foundNew)
            {
                SkyChart.setSelectedObject(newObjectID);
                updateSelectedObject();
            }
        }

    }

    public void installChartView(ChartView chartView)
    {
        this.chartView = chartView;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the chart beneath the holder's other children, so overlays added later,
        // such as blackView, draw on top of it.
        chartViewHolder.addView(chartView, 0, params);

        chartView.renderer.shadersID = 0;
    }

    public static boolean isListHighlighted(String listName)
    {
        if (listName != null)
        {
            String highlightedListName = getHighlightedList();
            if (highlightedListName != null)
            {
                return listName.equals(highlightedListName);
            }
        }
        return false;
    }

    public static boolean isOneSkyListHighlighted()
    {
        return isListHighlighted(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
    }

    public boolean isLiveSkyObservingListHighlighted()
    {
        if (SCParse.doesParse())
        {
            String highlightedListName = SkySafariActivity.getHighlightedList();
            if (highlightedListName != null)
            {
                // A live list is recognised only by its .skylist suffix, and only when
                // SCParse.doesParse() is true.
                return highlightedListName.endsWith(".skylist");
            }
        }
        return false;
    }

    public static String getHighlightedList()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.currentActivity);
        return prefs.getString("HighlightedListName", "");
    }

    public void setHighlightedListWithBlock(String listName, Consumer<Boolean> block)
    {
        // Switching the highlight away from the OneSky statistics list needs confirmation.
        // Clearing the highlight (null), reselecting that list, or having it not highlighted in
        // the first place all apply the change immediately.
        if (listName == null || !isOneSkyListHighlighted() || listName.equals(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME))
        {
            setHighlightedList(listName);
            if (block != null)
                block.accept(true);
        }
        else
        {
            Utility.showAlertOKCancel(this,
                    getString(R.string.skysafari_onesky_turn_off),
                    getString(R.string.skysafari_onesky_list_highlight_message),
                    getString(R.string.skysafari_onesky_turn_off),
                    getString(R.string.skysafari_onesky_dont_highlight),
                    (DialogInterface dialog, int which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // The new highlight is set only after following has stopped, inside
                            // the callback. block receives true then, or false if the user
                            // declines.
                            SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(
                                    e -> {
                                        updateUIForObservingStatusStatistics();
                                        setHighlightedList(listName);
                                        if (block != null)
                                            block.accept(true);
                                    });
                        }
                        else
                        {
                            if (block != null)
                                block.accept(false);
                        }
                    });
        }
    }

    public void setHighlightedList(String listName)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.currentActivity);
        SharedPreferences.Editor editor = prefs.edit();
        boolean prefsChanged = false;
        // A null name removes the key, so getHighlightedList then returns "" rather than null.
        if (listName != null)
        {
            editor.putString("HighlightedListName", listName);
            prefsChanged = true;
        }
        else
        {
            editor.remove("HighlightedListName");
            prefsChanged = true;
        }
        if (prefsChanged)
            editor.commit();
        refreshHighlightedList();
    }


    public boolean isOrbitalElementFileOutOfDate()
    {
        SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastUpdateTimeStr = sPreferences.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, "0");
        double lastUpdateTime = Double.parseDouble(lastUpdateTimeStr);
        double currTime = AstroLib.AACurrentUTC();
        double timeDiff = currTime - lastUpdateTime;
        // With no stored time, the value falls back to "0", so any current time above 7 reports
        // out of date. The stored string must parse as a double.
        if (timeDiff > 7)
        {
            return true;
        }
        return false;
    }

    public void loadSettingsWithFade(String filePath, Runnable afterFadeRunnable)
    {
        // Only one fade-and-load runs at a time. The flag is cleared only at the end of the
        // fade-out, so a later request waits and retries every 1000 ms until the running one
        // finishes.
        if (loadingSettingsWithFade)
        {
            System.out.println(" !!!!!! Delayed loading of settings !!!!!!!");

            Utility.runAfterDelay(() ->
            {
                loadSettingsWithFade(filePath, afterFadeRunnable);
            }, 1000);
            return;
        }

        loadingSettingsWithFade = true;


        // Create a black view that covers the chart while the settings get changed.
        if (blackView == null)
        {
            blackView = new View(this);
            blackView.setBackgroundColor(Color.BLACK);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            blackView.setLayoutParams(params);
        }

        // blackView is reused across calls and must have no parent when it is added here; the
        // loadingSettingsWithFade guard makes sure the previous call's fade-out has removed it
        // first.
        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);


        Animation.AnimationListener listener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Runs when the fade-in ends. The settings are read while the chart is fully
                // covered, and only then does the fade-out start, so the user never sees them half
                // applied.
                blackView.setAlpha(1.0f);
                // Once the blackView has faded in, read the settings while the screen is black.
                SkySafariActivity.this.chartView.setVisibility(View.VISIBLE);

                File fileToUse = new File(filePath);
                settings.readFromFile(fileToUse);

                blackView.startAnimation(fadeOutAnim);
                removeImageInChart(false);
                removeMovieInChart(false);
            }
        };

        Animation.AnimationListener listener2 = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Runs when the fade-out ends. The cover is removed before afterFadeRunnable runs,
                // and the guard flag is cleared last, so a queued retry cannot start while the
                // runnable is still running.
                blackView.setAlpha(0.0f);
                chartViewHolder.removeView(blackView);
                if (afterFadeRunnable != null)
                {
                    afterFadeRunnable.run();
                }
                loadingSettingsWithFade = false;
            }
        };

        // Both animations are shared fields, so their listeners are replaced on every call. This
        // works because the guard above allows only one call to be running, which keeps filePath
        // and afterFadeRunnable bound to the current request.
        fadeInAnim.setAnimationListener(listener);
        fadeOutAnim.setAnimationListener(listener2);
        blackView.startAnimation(fadeInAnim);
    }
}
