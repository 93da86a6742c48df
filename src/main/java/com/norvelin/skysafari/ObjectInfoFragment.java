/*
 * Shows the information screen for the object selected in the sky chart. The screen has a list of
 * label/value rows filled by SkyChart, a summary header, an HTML description page and, in SkyBox
 * builds, a pager with description, observing tips and data pages. onCreateView binds the views,
 * picks the buttons from build flags and telescope state, then calls loadObjectInfo(true), which
 * fills infoPairs, finds the description and tips files and sets up the layout; timeChanged later
 * calls loadObjectInfo(false) to refresh only the values. The list adapters read the shared
 * infoPairs array and numPairs count directly, so they always show the last load. Button clicks
 * pass through onClick to chart centring, telescope control, audio, observing-list and observation
 * actions.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class ObjectInfoFragment extends ViewPagerWithArrows implements
        View.OnClickListener, Constants, MediaPlayer.OnCompletionListener {

    /**
     * Tips page used in SkyBox when no tips file matches the object or its type; looked up under
     * SKYTIPS_DIRECTORY.
     */
    static final String GENERIC_TIP_FILENAME = "ObservingTips.html";
    static final String SKYTIPS_DIRECTORY = "SkyTips/EN";
    /**
     * Set at the start of onCreateView and cleared in onDestroy; SkyBoxListFragment writes its
     * scroll state through it, so it must be non-null while those lists are on screen.
     */
    static ObjectInfoFragment currentInstance;
    /**
     * Preference key that records whether the single-column layout last showed the description
     * rather than the data list; swapDescriptionAndData writes it and onCreateView reads it.
     */
    static final String SHOW_DESCRIPTIONS_KEY = "ShowDescriptions";
    /**
     * When true, onResume hides the toolbar and turns saveBtn into a create-observation button,
     * and createNewObservation saves the observation here instead of handing off to the activity.
     */
    public boolean choosingObjectForNewObservation;

    /**
     * Capacity passed to SkyChart.fillSkyObjectInfoStrings; infoPairs is allocated once at this
     * size and reused by every load.
     */
    private static final int MAX_PAIRS = 255;
    SkyObjectID skyObjectID;
    String rootFragmentName;
    /**
     * Rows of the data list, where a null label marks a section title whose text is in value; the
     * adapters use only the first numPairs entries.
     */
    private SkyObjectInfoString[] infoPairs = new SkyObjectInfoString[MAX_PAIRS];
    /**
     * Label-to-value lookup rebuilt from infoPairs on each load and used to fill the summary
     * header fields.
     */
    private HashMap<String,String> infoPairsDictionary = new HashMap<String,String>();

    /**
     * Count of rows written by the last fillSkyObjectInfoStrings call; both list adapters report
     * it as their size.
     */
    private int numPairs;
    private MyListAdapter listAdapter;
    private ListView mainList;
    private View mainListView;
    private ViewGroup containerView;
    private View descriptionView;
    private View summaryView;
    private View separatorView;
    private Button audioTourBtn;
    private Button pronounceBtn;
    /**
     * Last scroll state from whichever list's listener fired last; timeChanged refreshes only
     * while this is SCROLL_STATE_IDLE, so values are not rewritten under a moving list.
     */
    private int scrollState = 0;

    /**
     * Lowercased name to pronunciation text, filled once by loadPhoenetics; null until that runs
     * and left empty if the object has no pronunciation.
     */
    private HashMap<String, String> phonenetics;

    /**
     * Removes any color filter from the toolbar separator when night vision is off and night
     * vision is applied in code, so the separator shows its normal color.
     */
    public void adjustToolbarColor() {
        if( !SkySafariActivity.isNightVision() &&
                SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY() ) {
            mainView.findViewById(R.id.objectInfo_toolBar_separator).getBackground().setColorFilter( null );
        }
    }

    /**
     * One page of the SkyBox pager, showing the data rows in a plain ListView built in code.
     */
    public static class SkyBoxListFragment extends CommonFragment {

        ListView mainPagedList;
        /**
         * Assigned by the pager adapter before the view is created; if it is still null, the list
         * is shown with no adapter.
         */
        ListAdapter listAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            mainView = mainPagedList = new ListView(inflater.getContext());

            AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Writes to the outer fragment through the static instance, since this nested
                    // static class holds no reference to it.
                    ObjectInfoFragment.currentInstance.scrollState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            };
            mainPagedList.setOnScrollListener(listener);
            if( listAdapter != null )
                mainPagedList.setAdapter(listAdapter);

            Utility.removeOverscroll(mainPagedList);
            mainPagedList.setDivider(null);

            return mainPagedList;
        }

    }// end class SkyBoxListFragment

    /**
     * Pages for the SkyBox layout. Page numbers are fixed when the adapter is built, from
     * hasDescription and hasObservingTips, so it must be created after loadObjectInfo sets those
     * flags. Example: description without tips gives pages 0, -1 and 1, so two pages; tips without
     * description gives -1, 0 and 1; neither gives -1, -1 and 0, so only the data page.
     */
    private class SkyBoxPagedInfoAdapter extends FragmentStatePagerAdapter
    {
        private int descriptionPageNum = hasDescription ? 0 : -1;
        private int tipsPageNum = hasObservingTips ? descriptionPageNum + 1 : -1;
        private int dataPageNum = Math.max( descriptionPageNum, tipsPageNum) + 1;

        public SkyBoxPagedInfoAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A position that matches no page returns null.
            Fragment fragment = null;
            if( position == descriptionPageNum )
            {
                SSPagedWebViewFragment dsListFragment = new SSPagedWebViewFragment();
                fragment = dsListFragment;
                dsListFragment.url = descriptionURL;
            }
            else if( position == tipsPageNum )
            {
                SSPagedWebViewFragment dsListFragment = new SSPagedWebViewFragment();
                fragment = dsListFragment;
                // The tips page gets a URL only when one was found; otherwise its url stays at the
                // fragment's default.
                if( observingTipsURL != null)
                    dsListFragment.url = observingTipsURL;
            }
            else if( position == dataPageNum )
            {
                SkyBoxListFragment dsListFragment = new SkyBoxListFragment();
                fragment = dsListFragment;
                // Each data page gets its own adapter, and every one of them reads the outer
                // infoPairs.
                dsListFragment.listAdapter = new MyListAdapter();
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle (int position) {

            String title = null;
            if( position == descriptionPageNum )
                title = getString(R.string.generic_description);
            else if( position == tipsPageNum )
                title = getString(R.string.generic_observingtips);
            else if( position == dataPageNum )
                title = getString(R.string.generic_data);

            return title;
        }


        @Override
        public int getCount() {
            // The data page is always the last page, so its index plus one is the page count.
            return dataPageNum + 1;
        }
    };

    private SSButton goToBtn;
    private TextView objectName2;
    private TextView objectName;
    private TextView objectDescription;
    private TextView  objectRiseValue;
    private TextView  objectSetValue;
    private TextView  objectTransitValue;
    private TextView  objectMagnitudeValue;
    private TextView  objectDistanceValue;
    private TextView  objectSizeValue;
    private Button centerBtn;
    private Button galaxyViewBtn;
    private SSButton backButton;
    private Button alignBtn;
    private Button moreBtn;
    private boolean goToDoesOrbit;
    private WebView descriptionWebView;
    private View descriptionHeaderView;
    private String descriptionURL;
    private String observingTipsURL;
    private boolean hasDescription, hasObservingTips;
    private boolean objectImageLoadAttempted = false;
    private boolean twoColumn;
    private double pendingJD;
    private String pendingMessage;
    public ObservingList observingListToEdit;
    private Settings settings;
    private View mainToolbar;
    private TimeButtonHandler timeButtonHandler;

    /**
     * Finds the file name of an object's asset in a directory by trying, in order, the five-digit
     * zero-padded number, the exact name, and then a scan of the directory for a file whose base
     * name is a comma-separated list holding the number or name. Returns only the file name, not
     * the path, or null when nothing matches. Example: number 42 with ext ".html" first tries
     * "00042.html".
     */
    static String findFilenameForObjectInDirectory(String name, long number,
                                            String dir, String dataDir, String ext) {
        // Slashes are removed from the name so it cannot add path segments.
        name = name.replaceAll("/", "");
        // Names beginning with these two prefixes are replaced by fixed forms before any lookup.
        if( name.startsWith("D1993 F2") )
            name = "D1993 F2 (Shoemaker-Levy 9)";
        if( name.startsWith("73PSchwassmann-Wachmann 3") )
            name = "73PSchwassmann-Wachmann 3";
        // Only a positive number is tried; zero or a negative number skips the numbered lookup and
        // the number match in the scan.
        String numName = number > 0 ? String.format("%05d", number) : null;
        // The data directory is prefixed so every lookup and the listing search below it; e.g. dir
        // "Stars" with dataDir "SkyInfo/EN" becomes "SkyInfo/EN/Stars".
        if( dataDir != null && dataDir.length() != 0 )
            dir = dataDir+ File.separator +dir;
        if( numName != null ) {
            String filename = numName + ext;
            // An empty dir leaves the bare file name as the path.
            String path = (dir == null || dir.length() == 0) ? filename : dir + File.separator + filename;
            if (Utility.zipResourceExists(path)) {
                return filename;
            }
        }
        String filename = name + ext;
        if( Utility.zipResourceExists(dir + File.separator + filename) )
            return filename;
        // Otherwise look for the name or number among the comma-separated names of each file in the directory
        String[] resources = SkySafariData.getInstance().listAssetsForDir(dir + "/");
        if( resources != null ) {
            for (int i = 0; i < resources.length; ++i) {
                String referenceName = resources[i];
                // Listing entries may include a path, so only the part after the last slash is
                // compared and returned.
                int lastSlash = referenceName.lastIndexOf("/");
                if( lastSlash >= 0 )
                    referenceName = referenceName.substring( lastSlash + 1 );
                String baseName = Utility.removeExtention(referenceName);
                // Each comma-separated part of the base name is an alias; e.g. "A, B.html" yields
                // the tokens "A" and "B" after trimming.
                StringTokenizer st = new StringTokenizer(baseName, ",", false);
                while (st.hasMoreTokens())
                {
                    String token = st.nextToken();
                    token = token.trim();
                    // The first token equal to the padded number or the name returns the listed
                    // file name, extension included.
                    if( (numName != null && numName.equals(token)) || token.equals(name) )
                        return referenceName;
                }
            }
        }
        return null;
    }

    /**
     * True only for the exact, case-sensitive labels "Rises", "Culminates" and "Sets".
     */
    private boolean needsButton(String label) {
        return (label.equals("Rises") || label.equals("Culminates") || label.equals("Sets"));
    }

    /**
     * Data-list adapter that builds a fresh row on every call, without reusing convertView, from
     * the shared infoPairs; every row is disabled, so none can be selected.
     */
    private class MyListAdapter implements ListAdapter
    {
        public int getCount () {
            return numPairs;
        }

        public Object getItem (int position) {
            return null;
        }

        public long getItemId (int position) {
            return position;
        }

        public boolean isEmpty () {
            return  numPairs == 0;
        }

        public View getView (int position, View convertView, ViewGroup parent) {
            View view = null;
            boolean nightVision = SkySafariActivity.isNightVision();

            // Positions at or past numPairs return a null view.
            if( position < numPairs )
            {
                SkyObjectInfoString info = infoPairs[position];

                if( info.label == null ) // Section Title
                {
                    // Headings use the section layout and show the row's value as their title.
                    view = getActivity().getLayoutInflater().inflate(R.layout.object_info_section, null);
                    TextView sectionTitle = (TextView) view.findViewById(R.id.objectInfo_sectionTitle);
                    sectionTitle.setText(infoPairs[position].value);
                    // The title color is set in code only when night vision is handled in code;
                    // otherwise the layout's color stays.
                    if( SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY() )
                        // Only change color programmatically for nightvision
                        if( nightVision ) {
                            sectionTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.nightvision_text));
                        }
                        else {
                            sectionTitle.setTextColor(ContextCompat.getColor(getActivity(), Utility.colorResFromAttr(R.attr.colorPrimary)));
                        }
                    // FOR_CHROME enlarges the current pixel size by 40 percent.
                    if (SkySafariApp.FOR_CHROME)
                        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sectionTitle.getTextSize() * 1.40f );
                }
                else
                {
                    view = getActivity().getLayoutInflater().inflate(R.layout.object_info_row, null);
                    // Rows with a finite jd get a time button, except in SkyBox. The tag is the
                    // position plus 1000, which TimeButtonHandler subtracts to find the row; e.g.
                    // row 7 is tagged 1007.
                    if( ! Double.isInfinite(info.jd) && ! SkySafariApp.SKY_BOX ) {
                        Button b = view.findViewById(R.id.objectInfo_time_btn);
                        b.setVisibility(View.VISIBLE);
                        b.setTag(position + 1000);
                        b.setOnClickListener(timeButtonHandler);
                    }
                    TextView labelView = (TextView) view.findViewById(R.id.objectInfo_label);
                    TextView valueView = (TextView) view.findViewById(R.id.objectInfo_value);
                    // The label is first set to 15 in the default unit; the Chrome branch then
                    // scales the label's resulting pixel size by 1.4 and applies it to both label
                    // and value.
                    labelView.setTextSize(15f);
                    labelView.setText(info.label);
                    valueView.setText(info.value);
                    if (SkySafariApp.FOR_CHROME) {
                        float textSize = labelView.getTextSize() * 1.4f;
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
            }

            return view;
        }

        /**
         * Observers are ignored; loadObjectInfo refreshes the list with invalidateViews instead of
         * change notifications.
         */
        public void registerDataSetObserver (DataSetObserver observer) {
        }

        public void unregisterDataSetObserver (DataSetObserver observer) {
        }

        public boolean areAllItemsEnabled () {
            return false;
        }

        public boolean isEnabled (int position) {
            return false;
        }

        /**
         * Minus one is ListView's ignore type, so rows are not recycled, which matches getView
         * always inflating a new view.
         */
        public int getItemViewType (int position) {
            return -1;
        }

        public int getViewTypeCount () {
            return 1;
        }

        public boolean hasStableIds () {
            return false;
        }
    };


    /**
     * Builds the query string that hands a stylesheet to the description page: tablet sheets for
     * the two-column or tablet layout, and a night-vision or normal sheet by the current mode. The
     * result starts with "?cssfile=" and is appended to description and tips URLs; the
     * generic-description path strips its prefix to find the stylesheet asset.
     */
    private String getCSSFileString() {
        if( twoColumn || SkySafariActivity.isRunningOnTablet(getActivity()) )
            return SkySafariActivity.isNightVision() ?
                    "?cssfile=file:///skysafaridata/SkyInfo/NightVision-iPad.css" :
                    "?cssfile=file:///skysafaridata/SkyInfo/Onyx-iPad.css";
        else
            return SkySafariActivity.isNightVision() ?
                    "?cssfile=file:///skysafaridata/SkyInfo/NightVision.css" :
                    "?cssfile=file:///skysafaridata/SkyInfo/Onyx.css";
    }

    /**
     * Makes this object the chart's selection, centres the chart on it, then calls
     * popToFragmentNamed with null.
     */
    void handleCenterBtn() {
        SkyChart.setSelectedObject(skyObjectID);
        SkySafariActivity.currentInstance.centerSelectedObject();
        popToFragmentNamed(null);
    }

    /**
     * Whether the object has an observing tips page.
     */
    boolean hasTips() {
        return hasObservingTips;
    }

    /**
     * For the pronounce button, playback happens only when a pronunciation exists; the button is
     * disabled by the play result and then re-enabled at once by the second call. For the audio
     * tour, a playing tour is paused if it belongs to this object and stopped otherwise; a paused
     * tour resumes; otherwise a new tour starts with this fragment as completion listener, so
     * onCompletion restores the icon.
     */
    private void handleAudioBtns(Button initialBtn ) {

        if (initialBtn == pronounceBtn) {
            if (SkySafariAudio.getInstance().hasPronunciationForCurrentObject())
            {
                setPronounceBtnPlaying(SkySafariAudio.getInstance().playPronunciationForCurrentObject());
                setPronounceBtnPlaying(false);
            }
        } else if (initialBtn == audioTourBtn) {
            if( SkySafariAudio.getInstance().isAudioTourPlaying() ) {
                if( SkySafariAudio.getInstance().isCurrentAudioForObject(skyObjectID) )
                    SkySafariAudio.getInstance().pauseAudioTour();
                else
                    SkySafariAudio.getInstance().stopAudio();
                setAudioTourBtnPlaying(false);
            }
            else if( SkySafariAudio.getInstance().isAudioTourPaused() ) {
                setAudioTourBtnPlaying(SkySafariAudio.getInstance().resumePlayingAudioTour());
            }
            else
            {
                setAudioTourBtnPlaying(SkySafariAudio.getInstance().playAudioTourWithCompletionListener(this));
            }
        }
    }

    /**
     * Shows a pop-up menu of five actions anchored to moreBtn; each tap runs its action and then
     * dismisses the menu.
     */
    private void handleMoreBtn() {

        Context context;
        context = Utility.getPopupContext(getActivity());
        final PopupWindow moreMenu = new PopupWindow( context );
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.object_info_more_menu, null);
        final Button showObservationsBtn = (Button) menuView.findViewById(R.id.objectInfo_showObservationsBtn);
        final Button createNewObservationBtn = (Button) menuView.findViewById(R.id.objectInfo_createNewObservationBtn);
        final Button addToObservingListBtn = (Button) menuView.findViewById(R.id.objectInfo_addToObservingListBtn);
        final Button showListsContainingObjectBtn = (Button) menuView.findViewById(R.id.objectInfo_showListsContainingObjectBtn);
        final Button showDSSImageBtn = (Button) menuView.findViewById(R.id.objectInfo_showDSSImageBtn);

        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( v == showObservationsBtn )
                    ObjectInfoFragment.this.showAllObservationsOfThisObject();
                else if( v == createNewObservationBtn )
                    ObjectInfoFragment.this.createNewObservation();
                else if( v == addToObservingListBtn )
                    ObjectInfoFragment.this.addToObservingList();
                else if( v == showListsContainingObjectBtn )
                    ObjectInfoFragment.this.showListsContainingObject();
                else if( v == showDSSImageBtn )
                    ObjectInfoFragment.this.showDSSImage();
                moreMenu.dismiss();
            }
        };

        showObservationsBtn.setOnClickListener( handler );
        createNewObservationBtn.setOnClickListener(handler);
        addToObservingListBtn.setOnClickListener( handler );
        showListsContainingObjectBtn.setOnClickListener(handler);
        showDSSImageBtn.setOnClickListener(handler);
        moreMenu.setContentView(menuView);
        moreMenu.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
        moreMenu.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
        moreMenu.setFocusable( true );

        // Measuring with unspecified specs gives the menu height before it is shown; the negative
        // y offset of menu height plus button height moves the drop-down up so the menu's bottom
        // lines up with the top of the button.
        menuView.measure(0,0);
        moreMenu.showAsDropDown( moreBtn, 0, - (menuView.getMeasuredHeight() + moreBtn.getMeasuredHeight()), Gravity.TOP);
    }

    /**
     * The same test onCreateView stores in the twoColumn field.
     */
    static boolean twoColumn() {
        return (SkySafariApp.SKY_BOX ? false :
                AppActivity.currentActivity.wantMasterChildLayout());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Published before any listener can fire, because SkyBoxListFragment's scroll listener
        // reads it.
        currentInstance = this;

        Locale locale = Locale.getDefault();
        Log.d("ObjectInfoFragment", "onCreate: locale = " + locale.getLanguage());

        helpFilename = "Object Info.html";
        if( SkySafariApp.SKY_BOX ) {
            mainView = inflater.inflate(R.layout.object_info_skybox, container, false);
        }
        else
            mainView = inflater.inflate(R.layout.object_info, container, false);

        installCustomTitle("");

        // Settings are taken from the activity instance, which must already exist.
        settings = SkySafariActivity.currentInstance.settings;

        twoColumn = (SkySafariApp.SKY_BOX ? false :
                AppActivity.currentActivity.wantMasterChildLayout());

        containerView = (ViewGroup) mainView.findViewById(R.id.objectInfo_containerView);
        mainListView = mainView.findViewById(R.id.objectInfo_mainListContainer);
        mainList = (ListView) mainView.findViewById(R.id.objectInfo_mainList);
        backButton = (SSButton) mainView.findViewById(R.id.objectInfo_backButton);
        objectName2 = (TextView) mainView.findViewById(R.id.objectinfo_objectName2);

        backButton.setOnClickListener(this);
        mainToolbar = mainView.findViewById(R.id.objectInfo_toolBar);
        centerBtn = (Button) mainView.findViewById(R.id.objectInfo_centerBtn);
        goToBtn = (SSButton) mainView.findViewById(R.id.objectInfo_goToBtn);
        alignBtn = (Button) mainView.findViewById(R.id.objectInfo_alignBtn);
        galaxyViewBtn = (Button) mainView.findViewById(R.id.objectInfo_galaxyViewBtn);
        moreBtn = (Button) mainView.findViewById(R.id.objectInfo_moreBtn);

        summaryView = mainView.findViewById(R.id.objectInfo_summaryView);
        objectName = (TextView) mainView.findViewById(R.id.objectinfo_objectName);
        objectDescription = (TextView) mainView.findViewById(R.id.objectinfo_objectDescription);
        objectRiseValue = (TextView) mainView.findViewById(R.id.objectinfo_objectRiseValue);
        objectSetValue = (TextView) mainView.findViewById(R.id.objectinfo_objectSetValue);
        objectTransitValue = (TextView) mainView.findViewById(R.id.objectinfo_objectTransitValue);
        objectMagnitudeValue = (TextView) mainView.findViewById(R.id.objectinfo_objectMagnitudeValue);
        objectDistanceValue = (TextView) mainView.findViewById(R.id.objectinfo_objectDistanceValue);
        objectSizeValue = (TextView) mainView.findViewById(R.id.objectinfo_objectSizeValue);
        descriptionWebView = (WebView) mainView.findViewById(R.id.objectInfo_descriptionWebView);
        descriptionView = mainView.findViewById(R.id.objectInfo_descriptionContainer);
        descriptionHeaderView = mainView.findViewById(R.id.objectInfo_descriptionHeader);
        separatorView = mainView.findViewById(R.id.objectInfo_separator);
        viewPager = (ViewPager) mainView.findViewById(R.id.objectInfo_viewPager);
        audioTourBtn = (Button) mainView.findViewById(R.id.objectInfo_audioBtn);
        pronounceBtn = (Button) mainView.findViewById(R.id.objectInfo_pronounceBtn);

        // In two columns the summary is not tappable and its disclosure mark is hidden; in one
        // column a tap on the summary swaps description and data.
        if( twoColumn ) {
            View disclosure = mainView.findViewById(R.id.objectInfo_summaryDisclosure);
            if( disclosure != null )
                disclosure.setVisibility(View.GONE);
        }
        else
            summaryView.setOnClickListener(this);

        audioTourBtn.setOnClickListener(this);
        pronounceBtn.setOnClickListener(this);
        centerBtn.setOnClickListener(this);
        goToBtn.setOnClickListener(this);
        galaxyViewBtn.setOnClickListener(this);
        alignBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        if( SkySafariApp.FOR_CHROME )
            descriptionWebView.getSettings().setTextZoom( 150 );

        // With the compass on or SkyBox tracking active, the center button is relabelled to
        // locate.
        SkyBox skyBox = SkySafariActivity.currentInstance.skyBox;
        boolean skyBoxTrackingActive = skyBox != null ? skyBox.isTrackingActive() : false;
        if (SkySafariActivity.currentInstance.compassOn || skyBoxTrackingActive)
            centerBtn.setText(R.string.objectinfo_locate);

        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                ObjectInfoFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        };
        mainList.setOnScrollListener( listener );

        boolean telscopeOpen = Telescope.isTelescopeOpen();
        boolean isPlus = SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_PORTAL || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS;

        // The screen always shows the chart's selection at creation time, and that object is added
        // to the history.
        skyObjectID = SkyChart.getSelectedObjectID();
        ObjectListMgr.addSkyObjectIDToHistory( skyObjectID );

        // Objects that can be a home object, with no telescope open, get an orbit button and no
        // align button; builds counted in isPlus with a telescope open keep go-to and align,
        // relabelled push-to for push mounts; in every other case both are hidden.
        if( SkyChart.canBeHomeObjectID(skyObjectID) && !telscopeOpen) {
            goToBtn.setText(R.string.objectinfo_orbit);
            goToBtn.setIcon(getActivity().getDrawable(R.drawable.v7_orbit_white));
            goToDoesOrbit = true;
            alignBtn.setVisibility(View.GONE);
        }
        else if( isPlus && telscopeOpen ) {
            if( Telescope.isPushMount() )
                goToBtn.setText(R.string.scope_pushto);
        }
        else {
            goToBtn.setVisibility(View.GONE);
            alignBtn.setVisibility(View.GONE);
        }

        // In SkyBox the container is hidden and content is shown through viewPager, whose adapter
        // loadObjectInfo sets.
        if( SkySafariApp.SKY_BOX )
            containerView.setVisibility(View.GONE);
        else {
            if (twoColumn) {
                backButton.setVisibility(View.GONE);
            } else {
                // A single-column screen starts with only the data list in the container;
                // swapDescriptionAndData exchanges it with descriptionView.
                containerView.removeView(separatorView);
                containerView.removeView(descriptionView);
            }

            // Description pages are local assets, loaded with JavaScript and file access enabled.
            descriptionWebView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()));
            descriptionWebView.setBackgroundColor(android.graphics.Color.BLACK);
            WebSettings webPageSettings = descriptionWebView.getSettings();
            webPageSettings.setJavaScriptEnabled(true);
            webPageSettings.setAllowFileAccess(true);
            webPageSettings.setMinimumFontSize(16);
        }

        if( SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX ) {
            moreBtn.setVisibility(View.GONE);
        }

        if( SkySafariApp.SKY_BOX ) {
            galaxyViewBtn.setVisibility(View.GONE);
            goToBtn.setVisibility(View.GONE);
        }

        // Must run after every view is bound, since it sets button visibility, header text and, in
        // SkyBox, the pager adapter.
        loadObjectInfo( true );
        listAdapter = new MyListAdapter();

        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

        adjustToolbarColor();

        if( !SkySafariActivity.isNightVision() &&
            SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY() ) {
            // Same filter clearing as the separator, applied to the toolbar background.
            mainToolbar.getBackground().setColorFilter(null);
        }

        // A single-column screen restores the last view from preferences, defaulting to the
        // description only in Lite and SkyBox builds; since descriptionView was removed above, one
        // swap shows it.
        if( ! twoColumn) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            boolean showDesc = prefs.getBoolean(SHOW_DESCRIPTIONS_KEY,
                    SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_BOX);

            if (!SkySafariApp.SKY_BOX && showDesc)
                swapDescriptionAndData();
        }

        // Row time buttons pick up this handler when MyListAdapter builds their rows.
        timeButtonHandler  = new TimeButtonHandler();

        return mainView;
    }

    /**
     * Opens the observation list filtered to this object only.
     */
    private void showAllObservationsOfThisObject() {
        ObservationsFragment observationsFragment = new ObservationsFragment();
        observationsFragment.skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID( skyObjectID );
        observationsFragment.showAll = false;
        CommonFragment.addFragment(observationsFragment, R.id.mainContentView);
    }

    /**
     * Types from TYPE_SINGLE_STAR up to but not including TYPE_NON_DEEP_SKY count as stars or
     * deep-sky objects; any other type gets an alert instead of the viewer.
     */
    private void showDSSImage() {
        SkyObject obj = SkyChart.getSelectedObject();
        char objType = obj.getType(obj.cSkyObjectPtr);
        // If it's a star or deep-sky object, show it
        if( objType >= SkyObject.TYPE_SINGLE_STAR && objType < SkyObject.TYPE_NON_DEEP_SKY ) {
            DSSViewerFragment dssViewerFragment = new DSSViewerFragment();
            dssViewerFragment.skyObjectID = skyObjectID;
            CommonFragment.addFragment(dssViewerFragment, R.id.mainContentView);
        }
        else
            Utility.showAlert(getActivity(), "DSS Image Viewer", "The selected object needs to be a star or deep sky object.", null);
    }

    private void showListsContainingObject() {
        ObservingListsFragment observingListsFragment = new ObservingListsFragment();
        observingListsFragment.requiredSkyObjectDict = SkyObjectHashMap.createWithSkyObjectID( skyObjectID );
        CommonFragment.addFragment(observingListsFragment, R.id.mainContentView);
    }

    /**
     * During daylight time adds 1/24, one hour as a fraction of a day; e.g. a zone of -0.25
     * becomes about -0.2083.
     */
    private double getAdjustedTimeZone() {
        double timeZone = SkyChart.getTimeZone();
        if (SkyChart.isDaylightTime()) {
            timeZone += 1.0/24.0;
        }
        return timeZone;
    }

    /**
     * Takes the time from the row's value, the text before the first comma or otherwise before the
     * first newline, then walks back to the nearest earlier row labelled "Date" and parses "date
     * time" as local time. The walk stops at the first Date row or section title, and reaching a
     * title first counts as no date. Returns 0.0 when no date is found or parsing gives infinity.
     * Example: value "21:30, ..." yields the time "21:30".
     */
    private double julianDateForPosition( int position ) {

        String timeStrTotal = infoPairs[ position].value;
        String timeStr = timeStrTotal.substring(0, timeStrTotal.contains(",") ?
                timeStrTotal.indexOf(",") : timeStrTotal.indexOf("\n")).trim();
        SkyObjectInfoString lastDateString;
        do {
            lastDateString = infoPairs[--position];
        } while( lastDateString.label != null && ! lastDateString.label.equals("Date") );
        if( lastDateString.label != null ) {
            String dateTimeStr = lastDateString.value.trim() + " " + timeStr;
            double jd = SkyChart.parseLocalDateTime(dateTimeStr);
            if (!Double.isInfinite(jd))
                return jd;
            else
                System.out.println("Error parsing Date/Time string: " + dateTimeStr);
        }
        else
            System.out.println("Error locating Date entry");
        return 0.0;
    }

    /**
     * Handles row time buttons: it sets the chart time to the row's jd, turns off real time and
     * the selection lock, then centres on the object.
     */
    private class TimeButtonHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int position = (int)v.getTag();

                // Tags below 1000 are ignored; row tags are the position plus 1000.
                if( position >= 1000 ) {
                    position -= 1000;
                    double jd = infoPairs[position].jd;
                    if( !Double.isInfinite( jd ) ) {
                        SkyChart.setSelectedObjectLocked(false);
                        SkySafariActivity activity = SkySafariActivity.currentInstance;
                        activity.settings.setRealTime(false);
                        activity.setJulianDate(jd);
                        handleCenterBtn();
                    }
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the summary and tapping the back button both toggle description and data.
        if( v == summaryView )
            swapDescriptionAndData();
        else if( v == backButton )
            swapDescriptionAndData();
        else  if( v == centerBtn )
            handleCenterBtn();
        else if( v == goToBtn ) {
            // In orbit mode the button starts orbiting the object and leaves this screen.
            if ( goToDoesOrbit ) {
                SkySafariActivity.currentInstance.orbitModeTapped();
                popToFragmentNamed(null);
            }
            else {
                // For push mounts the chart pans to the telescope and keeps the selected-object
                // leader on; other mounts are slewed.
                if (Telescope.isPushMount()) {
                    SkySafariActivity.currentInstance.chartView.startPanToTelescope();
                    // Keep the leader on
                    SkyChart.showSelectedObjectLeader( true );
                }
                else
                    SkySafariActivity.scopeControl.slewScope();
                popToFragmentNamed(null);
            }
        }
        else if( v == alignBtn) {
            SkySafariActivity.scopeControl.alignScopeWithConfirm();
            popToFragmentNamed(null);
        }
        else if( v == moreBtn )
            handleMoreBtn();
        else if( v == audioTourBtn )
            handleAudioBtns(audioTourBtn);
        else if( v == pronounceBtn )
            handleAudioBtns(pronounceBtn);
        else if( v == galaxyViewBtn ) {
            if( SkyChart.inOrbitMode() ) {
                String alertTitle = getString(R.string.galaxyview_title);
                String alertText = getString(R.string.generic_noGalaxyViewInOrbitMode);
                Utility.showAlert(getActivity(), alertTitle, alertText, null);
            }
            else
                CommonFragment.addFragment(new GalaxyViewFragment(), R.id.objectInfo_mainViewContent);
        }
        else if( v == saveBtn ) {
            // saveBtn is only given this listener in onResume when editing a list or choosing an
            // object; if both are set, adding to the list wins.
            if( observingListToEdit != null )
                addToObservingList();
            else if( choosingObjectForNewObservation)
                createNewObservation();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so no code path reaches a destroyed fragment.
        currentInstance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        // Loads the description only if the web view is still empty; in two columns loadObjectInfo
        // may already have loaded it.
        if( descriptionWebView.getUrl() == null )
            descriptionWebView.loadUrl( Utility.localizedUrl(descriptionURL));

        // Both picking modes hide the main toolbar and replace the done button with a labelled
        // save button.
        if( observingListToEdit != null || choosingObjectForNewObservation )
        {
            mainToolbar.setVisibility(View.GONE);
        }

        if( observingListToEdit != null ) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
            saveBtn.setText(getString(R.string.observationEdit_addToList));
            doneBtn.setVisibility(View.GONE);
        }
        else if( choosingObjectForNewObservation ) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
            saveBtn.setText(getString(R.string.generic_app_createObservation));
            doneBtn.setVisibility(View.GONE);
        }

        // Sound files are looked up again on every resume, before the audio button state is read.
        SkySafariAudio.getInstance().getSoundFilesForSelectedObject();

        // When a tour exists, the icon matches whether it is playing and the pronounce button is
        // enabled.
        if( SkySafariAudio.getInstance().hasAudioTourForCurrentObject() ) {
            setAudioTourBtnPlaying(SkySafariAudio.getInstance().isAudioTourPlaying());
            setPronounceBtnPlaying(false);
        }

        super.onResume();
    }

    /**
     * Acts like a tap on the audio tour button, so it toggles play, pause and resume.
     */
    public void playAudioTour() {
        handleAudioBtns(audioTourBtn);
    }

    /**
     * Disabled while a pronunciation plays.
     */
    private void setPronounceBtnPlaying(boolean isPlaying) {
        pronounceBtn.setEnabled(!isPlaying);
    }

    /**
     * Shows the mute icon while the tour plays and the sound icon otherwise.
     */
    private void setAudioTourBtnPlaying(boolean isPlaying) {

        if( isPlaying) {
            audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_sound_mute,
                    0, 0, 0);
        }
        else {
            audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_sound,
                    0, 0, 0);
        }
    }

    /**
     * Called when the tour started by handleAudioBtns finishes, since this fragment was its
     * completion listener.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setAudioTourBtnPlaying(false);
    }

    /**
     * Scans the whole array, not just the first numPairs, skipping null slots; section titles go
     * in under the null key, and when a label repeats, the later value wins.
     */
    private void loadInfoPairsIntoDictionary(  ) {

        if( infoPairs == null )
            return;

        infoPairsDictionary.clear();
        for( int index = 0; index < infoPairs.length; index++ ) {
            SkyObjectInfoString info = infoPairs[index];
            if (info != null)
                infoPairsDictionary.put( info.label, info.value);
        }
    }

    /**
     * With reload true, rebuilds everything: rows, names, description and tips URLs, audio buttons
     * and layout. With false, only refills rows and redraws the lists. Both paths refresh the
     * summary header values.
     */
    private void loadObjectInfo(boolean reload) {
        SkyObject obj = SkyChart.getSelectedObject();
        // Without a selected object nothing changes.
        if (obj == null)
            return;

        long objectNumber = 0;
        boolean liteMode = SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL;
        // Ephemeris is recomputed before the strings are filled, so rise, set and position values
        // match the current chart time.
        SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
        numPairs = SkyChart.fillSkyObjectInfoStrings(obj.cSkyObjectPtr, infoPairs, MAX_PAIRS, true, liteMode);

        loadInfoPairsIntoDictionary();

        // The header image is requested once, and only after the header has a nonzero height;
        // earlier calls leave the flag false so a later refresh tries again.
        if( ! objectImageLoadAttempted && descriptionHeaderView.getHeight() > 0 ) {
            objectImageLoadAttempted = true;
            Utility.findObjectInfoImageFor(skyObjectID, true);
        }

        if( reload ) {
            // Both audio buttons start invisible and are shown again only if matching content is
            // found.
            audioTourBtn.setVisibility(View.INVISIBLE);
            pronounceBtn.setVisibility(View.INVISIBLE);

            String[] commonNames = new String[16];
            String dir = "";
            char objectType = obj.getType(obj.cSkyObjectPtr);
            // The object type picks the asset subdirectory, with Short variants for several types
            // in SkyBox; a type outside every range leaves dir empty. For satellites, objectNumber
            // comes from Planet.getPlanet(obj), so files named by number can match.
            if (objectType >= SkyObject.TYPE_SINGLE_STAR &&
                    objectType <= SkyObject.TYPE_NON_STAR)
                dir = SkySafariApp.SKY_BOX ? "ShortStars" : "Stars";
            else if (objectType >= SkyObject.TYPE_DEEP_STAR &&
                    objectType <= SkyObject.TYPE_NON_DEEP_SKY)
                dir = SkySafariApp.SKY_BOX ? "ShortDeepSky" : "DeepSky";
            else if (objectType == SkyObject.TYPE_SPACECRAFT)
                dir = "Spacecraft";
            else if (objectType >= SkyObject.TYPE_PLANET &&
                    objectType <= SkyObject.TYPE_COMET)
                dir = SkySafariApp.SKY_BOX ? "ShortSolarSystem" : "SolarSystem";
            else if (objectType == SkyObject.TYPE_CONSTELLATION) {
                dir = SkySafariApp.SKY_BOX ? "ShortConstellations" :"Constellations";
            }
            else if (objectType == SkyObject.TYPE_ASTERISM)
                dir = "Asterisms";
            else if (objectType == SkyObject.TYPE_METEOR_SHOWER)
                dir = "Meteors";
            else if (objectType == SkyObject.TYPE_SATELLITE) {
                dir = "Satellites";
                Planet planet = Planet.getPlanet(obj);
                if (planet != null)
                    objectNumber = planet.getNumber(planet.cSkyObjectPtr);
            }

            SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
            if( SkySafariAudio.getInstance().hasAudioTourForCurrentObject() )
                audioTourBtn.setVisibility(View.VISIBLE);

            loadPhoenetics();

            // Up to 16 names are read into commonNames, and nameCount says how many.
            int nameCount = SkyChart.getSkyObjectNameArray(obj.cSkyObjectPtr, commonNames, 16);
            objectName.setText(SkyChart.getSkyObjectName(obj.cSkyObjectPtr, false));
            objectName2.setText(SkyChart.getSkyObjectName(obj.cSkyObjectPtr, false));

            // Get object description
            String[] objectDescriptionString = new String[1];
            SkyChart.getSkyObjectDescription( SkyChart.getSelectedObjectID( ), objectDescriptionString,
                    false, false, false );
            objectDescription.setText( objectDescriptionString[0]);

            boolean foundName = false;

            // Tries each name in order and stops once a description has been found and a
            // pronunciation matched. The first name with a pronunciation sets the button text;
            // each later name whose file exists overwrites descriptionURL until the loop stops.
            for (int nameIndex = 0; nameIndex < nameCount && (!hasDescription || !foundName); nameIndex++) {

                String name = commonNames[nameIndex];
                if (name == null)
                    continue;

                name = name.replace("/", "");

                if (phonenetics != null && !foundName) {
                    // Lookup is by lowercase because loadPhoenetics lowercases its keys.
                    String phoenetic = phonenetics.get(name.toLowerCase());
                    if (phoenetic != null) {
                        pronounceBtn.setText(String.format("( %s )", phoenetic));
                        foundName = true;
                    }
                }

                String description = findFilenameForObjectInDirectory(
                        name, objectNumber, dir, "SkyInfo/EN", ".html");

                if (description != null) {
                    hasDescription = true;
                    // The URL joins the fixed asset root, the directory, the encoded file name and
                    // the stylesheet query; e.g. dir "Stars" and file "A.html" give
                    // ".../SkyInfo/EN/Stars/A.html?cssfile=...".
                    descriptionURL = "file:///skysafaridata/SkyInfo/EN" + File.separator +
                            dir + File.separator +
                            Utility.urlEncodeKeepingSpaces(description) +
                            getCSSFileString();
                    // Two columns show the description at once; a single column loads it in
                    // onResume.
                    if (twoColumn)
                        descriptionWebView.loadUrl(Utility.localizedUrl(descriptionURL));

                    // SkyBox also looks for a tips file with the same name in the tips directory.
                    if (SkySafariApp.SKY_BOX) {
                        String tipFileStr = SKYTIPS_DIRECTORY + File.separator + dir +
                                    File.separator + Utility.urlEncodeKeepingSpaces(description);
                        if (Utility.zipResourceExists(tipFileStr)) {
                            hasObservingTips = true;
                            observingTipsURL = "file:///skysafaridata" + File.separator + tipFileStr +
                                    getCSSFileString();
                        }

                    }
                }
            }

            // Fallback: writes SkyChart's generic HTML to Info.html in the cache directory, copies
            // the matching stylesheet from assets next to it, and points descriptionURL at the
            // file with a cssfile query. It counts as a description only if the stylesheet asset
            // opens; an exception leaves hasDescription false.
            if( ! hasDescription ) {
                String genericDesc = SkyChart.makeGenericSkyObjectDescription(obj.cSkyObjectPtr);
                if( genericDesc != null ) {
                    File cacheDir = SkySafariActivity.currentInstance.getCacheDir();
                    File file = new File(cacheDir, "Info.html");
                    try {
                        FileOutputStream stream = new FileOutputStream(file);
                        stream.write( genericDesc.getBytes() );
                        stream.close();
                        descriptionURL = file.getCanonicalPath();
                        String cssFileString = getCSSFileString();
                        // Stripping the prefix leaves the asset path, e.g. "SkyInfo/Onyx.css".
                        String fileName = cssFileString.replace("?cssfile=file:///skysafaridata/","" );
                        InputStream ins = Utility.inputStreamForZipResource(fileName);
                        if( ins != null ) {
                            // Keeps only the file name, e.g. "Onyx.css", for the copy in the cache
                            // directory.
                            String cssName = fileName.substring( fileName.lastIndexOf("/") + 1, fileName.length() );
                            File cssFile = new File( cacheDir, cssName);
                            Utility.copy(ins, new FileOutputStream( cssFile ));
                            descriptionURL = "file://" + descriptionURL + "?cssfile=file://" + cssFile.getAbsolutePath();
                            hasDescription = true;
                            if (twoColumn)
                                descriptionWebView.loadUrl(Utility.localizedUrl(descriptionURL));
                        }
                    }
                    catch(Exception e) {

                    }
                }
            }

            // SkyBox tips fallback: first a file named after the object's type, then the generic
            // page. The sky language is set to 0 while the type name is read and then restored, so
            // the file name does not follow the current language.
            if( SkySafariApp.SKY_BOX && !hasObservingTips) {
                int language = SkyData.getSkyLanguage();
                SkyData.setSkyLanguage(0);
                String objectTypeName = obj.getTypeName( obj.cSkyObjectPtr );
                SkyData.setSkyLanguage(language);

                String tipFileStr = SKYTIPS_DIRECTORY + File.separator + dir +
                        File.separator + objectTypeName + ".html";

                if( Utility.zipResourceExists( tipFileStr ) ) {
                    observingTipsURL = "file:///skysafaridata" + File.separator + tipFileStr +
                            getCSSFileString();
                    hasObservingTips = true;
                }
                else // Fall back to generic tip page
                {
                    tipFileStr = SKYTIPS_DIRECTORY + File.separator + GENERIC_TIP_FILENAME;
                    if( Utility.zipResourceExists( tipFileStr ) ) {
                        observingTipsURL = "file:///skysafaridata" + File.separator + tipFileStr +
                                getCSSFileString();
                        hasObservingTips = true;
                    }
                }
            }

            if( SkySafariApp.SKY_BOX ) {
                // A new pager adapter is made on each full reload so its page numbers match the
                // flags just set.
                SkyBoxPagedInfoAdapter pagedAdapter = new SkyBoxPagedInfoAdapter(getFragmentManager());
                viewPager.setAdapter(pagedAdapter);
                backButton.setVisibility(View.GONE);
            }
           else if( twoColumn ) {
                // Two columns hide the description side and back button when no description was
                // found.
                if( hasDescription == false ) {
                    separatorView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
            }
            else // 1 column layout
            {
                // A single column shows the swap button only when there is a description to swap
                // to.
                backButton.setVisibility(hasDescription ? View.VISIBLE : View.GONE );
            }
        }
        else {
            // The refresh path redraws the visible lists so their adapters reread infoPairs; in
            // SkyBox only the pager's children that are ListViews are redrawn.
            if( SkySafariApp.SKY_BOX && viewPager != null && viewPager.getAdapter() != null) {
                for( int i = 0; i < viewPager.getChildCount(); i++ )
                    if( viewPager.getChildAt(i) instanceof ListView )
                        ((ListView) viewPager.getChildAt(i)).invalidateViews();
            }
            else if( mainList != null )
                mainList.invalidateViews();
        }
        // Summary fields are found by localized labels; a label missing from the rows gives null.
        objectRiseValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Rises")));
        objectSetValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Sets")));
        objectTransitValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Transits")));
        objectMagnitudeValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Visual Magnitude")));
        objectDistanceValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Distance")));
        objectSizeValue.setText(infoPairsDictionary.get(SkySafariApp.getLocalizedStringCpp("Apparent Size")));
    }

    public void timeChanged() {
        long now = System.currentTimeMillis();
        // At most one refresh per second, and none while a list is scrolling; a skipped call
        // leaves lastTimeChanged alone. Example: after a refresh at t, a call at t+500 is ignored
        // and one at t+1001 refreshes.
        if( now - lastTimeChanged > 1000 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            lastTimeChanged = now;
            loadObjectInfo(false);
        }
    }
    /**
     * Starts at zero, so the first call always refreshes.
     */
    private long lastTimeChanged;

    private void addToObservingList() {

        // When editing a list, adds this object to it and returns to the list fragment from the
        // save callback, which does not check the error; otherwise the activity handles the add.
        if( observingListToEdit != null ) {
            SkyObjectHashMap dict = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
            observingListToEdit.addSkyObject( dict, true, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    CommonFragment.popToFragmentNamed(ObservingListFragment.class.getName() );
                }
            });
        }
        else
            SkySafariActivity.currentInstance.addToObservingList();
    }

    private void createNewObservation() {
        // When choosing an object, saves a new observation with a busy indicator shown; on success
        // it returns to the observations fragment, and on failure an alert names the object and
        // gives the error. Otherwise the activity creates the observation.
        if( choosingObjectForNewObservation ) {
            SkyObjectHashMap dict = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
            SkyObjectObservation observation =
                    SkySafariActivity.currentInstance.createNewObservationFor(dict, null );

            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().addObject( observation, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);

                    if( e == null )  // No errors
                    {
                        CommonFragment.popToFragmentNamed(ObservationsFragment.class.getName() );
                    }
                    else
                    {
                        String alertTitle = getString(R.string.observingList_createObservationAlertTitle);
                        String message = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(),
                                skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);
                        String alertText = String.format(getString(R.string.observingList_cantCreateObservation),
                                message );
                        alertText += "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), alertTitle, alertText, null);
                    }
                }
            });
        }
        else
            SkySafariActivity.currentInstance.createNewObservation();
    }

    /**
     * Only in a single column: whether descriptionView has a parent tells which view is showing,
     * and the other one replaces it in the container. The choice is then saved under
     * SHOW_DESCRIPTIONS_KEY.
     */
    private void swapDescriptionAndData() {
        if( ! twoColumn) {
            boolean isShowingDescription = false;
            if (descriptionView.getParent() != null) {
                containerView.removeView(descriptionView);
                containerView.addView(mainListView);
            } else {
                containerView.removeView(mainListView);
                containerView.addView(descriptionView);
                isShowingDescription = true;
            }

            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).edit();
            prefs.putBoolean(SHOW_DESCRIPTIONS_KEY, isShowingDescription);
            // commit writes the preference synchronously.
            prefs.commit();
        }
    }

    /**
     * Runs at most once per fragment, because the map is created before the file is read, so later
     * calls skip even if opening failed. The file is read only when the current object has a
     * pronunciation.
     */
    private void loadPhoenetics() {
        if( phonenetics == null ) {
            phonenetics = new HashMap<String, String>();

            if( SkySafariAudio.getInstance().hasPronunciationForCurrentObject() )
            {
                pronounceBtn.setVisibility(View.VISIBLE);
                pronounceBtn.setText(String.format("( %s )", getString(R.string.objectinfo_pronounce)));

                BufferedReader reader = null;
                try {
                    String filename = "file:///skysafaridata/Pronunciations/" + "Pronunciations.csv";
                    AssetFileDescriptor afd = Utility.getAssetFileDescriptor(filename);
                    FileInputStream fis = afd.createInputStream();
                    reader = new BufferedReader(
                            new InputStreamReader(fis) );
                } catch (IOException e) {
                }
                if( reader == null )
                    return;

                try {
                    reader.reset();
                } catch (IOException e) {
                }

                String line = new String("");
                while (line != null)
                {

                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        break;
                    }
                    if( line == null )
                        break;

                    // Each line is split on commas: the first field, lowercased, is the key and
                    // the second is the text; lines with fewer than two fields are skipped and
                    // extra fields are ignored.
                    String[] tokens = line.split(",");
                    if(tokens.length > 1)
                        phonenetics.put(tokens[0].toLowerCase(), tokens[1]);
                }

                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
