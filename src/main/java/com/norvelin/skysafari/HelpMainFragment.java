/*
 * Builds the top-level help menu and dispatches each tap by entry type. The entries depend on
 * build flags, on the user's nearest known location and on whether topic data has been downloaded.
 * onCreateView assembles the entries in display order, grouped under section headings, then
 * attaches an inner adapter that renders headings and plain rows from that list. onItemClick looks
 * up the tapped entry by position in the same list. It then opens a local help page, pushes a
 * sub-menu fragment such as HelpBasicConceptsFragment or HelpObserveFragment, or runs an action
 * such as handling the log file or opening an external page.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpMainFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {
    ListView mainList;
    /**
     * Rebuilt on every onCreateView. Optional entries come and go with the build flags, so a given
     * topic's position differs between builds; this is why onItemClick dispatches on entry type
     * rather than on position.
     */
    ArrayList<ListEntry> entries;

    private static final int PLUS_ONE_REQUEST_CODE = 345678;

    // fragment life cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainView = inflater.inflate(R.layout.help_list, container, false);
        this.installCustomTitle(this.getString(R.string.help_title));
        Settings settings = SkySafariActivity.currentInstance.settings;
        this.entries = new ArrayList<ListEntry>();
        // The one-element array is an out-parameter that the nearest-location lookup fills using
        // the chart's current longitude and latitude; slot 0 is then read for its group.
        UserLocation[] nearestLocation = new UserLocation[1];
        LocationData.findNearestLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), nearestLocation, true);
        // equals is called on the literal, so a null group yields false and the local events entry
        // is left out.
        boolean addNights = "United States".equals(nearestLocation[0].group);
        this.entries.add(new ListEntry(this.getString(R.string.help_general), ListEntry.SECTION_ENTRY, ""));
        // The menu is built strictly top to bottom. First comes a General heading with its items,
        // then an app-specific heading with its items, then a heading carrying the app name and
        // version, followed by the support actions.
        if(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            this.entries.add(new ListEntry(this.getString(R.string.help_dataMigration), ListEntry.ITEM_ENTRY, "Data Migration Android.html"));
        }
        this.entries.add(new ListEntry(this.getString(R.string.help_introduction), ListEntry.ITEM_ENTRY, "Introduction.html"));
        if(SkySafariApp.SKY_PORTAL) {
            this.entries.add(new ListEntry(this.getString(R.string.help_quickstart), ListEntry.ITEM_ENTRY, "Quick Start.html"));
        }
        else {
            // The Basic Concepts sub-menu is listed only when assets under the SkyInfo path are
            // reported downloaded, because HelpBasicConceptsFragment opens its pages from that
            // data folder. SKY_PORTAL builds show a Quick Start page in its place.
            if(SkySafariData.getInstance().assetsDownloadedForPartialPath("SkyInfo")) {
                this.entries.add(new ListEntry(this.getString(R.string.help_basicconcepts), ListEntry.BASIC_CONCEPTS_ENTRY, ""));
            }
        }
        if(addNights) {
            this.entries.add(new ListEntry(this.getString(R.string.help_localastroevents), ListEntry.NIGHT_SKY_NETWORK_ENTRY, ""));
        }
        this.entries.add(new ListEntry(this.getString(R.string.help_links), ListEntry.LINKS_ENTRY, ""));

        this.entries.add(new ListEntry(this.getString(R.string.help_appspecific), ListEntry.SECTION_ENTRY, ""));
        this.entries.add(new ListEntry(this.getString(R.string.help_skychart), ListEntry.ITEM_ENTRY, "Sky Chart.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_search), ListEntry.ITEM_ENTRY, "Search.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_selection), ListEntry.SELECTION_ENTRY, ""));
        this.entries.add(new ListEntry(this.getString(R.string.help_settings), ListEntry.SETTINGS_ENTRY, ""));
        if(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO ||
            SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
            this.entries.add(new ListEntry(this.getString(R.string.help_observe), ListEntry.OBSERVE_ENTRY, ""));
        }
        this.entries.add(new ListEntry(this.getString(R.string.help_timeflow), ListEntry.ITEM_ENTRY, "Time Flow.html"));
        if(!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL) {
            this.entries.add(new ListEntry(this.getString(R.string.help_scopecontrol), ListEntry.ITEM_ENTRY, "Scope Control.html"));
        }
        this.entries.add(new ListEntry(this.getString(R.string.help_tonightataglance), ListEntry.ITEM_ENTRY, "Tonight at a Glance.html"));
        if (!SkySafariApp.FOR_CHROME) {
            this.entries.add(new ListEntry(this.getString(R.string.help_compass), ListEntry.ITEM_ENTRY, "Compass & AR.html"));
        }
        this.entries.add(new ListEntry(this.getString(R.string.help_nightvision), ListEntry.ITEM_ENTRY, "Night Vision.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_calendar), ListEntry.ITEM_ENTRY, "Calendar.html"));

        this.entries.add(new ListEntry(this.getString(R.string.help_socialstargazing), ListEntry.ITEM_ENTRY, "Social Stargazing Help.html"));

        // The version heading reads versionName from the package manager. Its text is the app
        // name, then ", ver ", then the version name. If the lookup throws NameNotFoundException,
        // the heading is left out and the remaining entries are still added.
        try {
            Activity context = this.getActivity();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String appName = SkySafariApp.appName();
            this.entries.add(new ListEntry(appName + ", ver " + version, ListEntry.SECTION_ENTRY, ""));
        }
        catch (PackageManager.NameNotFoundException ex) {
        }
        // These three support entries share one flag test, and the same flags select the address
        // in the mailing-list branch of onItemClick, so that branch always finds an address when
        // its entry exists.
        if(SkySafariApp.SKY_SAFARI_LITE ||
            SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            this.entries.add(new ListEntry(this.getString(R.string.help_rateongoogleplay), ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY, ""));
        }
        if(SkySafariApp.SKY_SAFARI_LITE ||
            SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            this.entries.add(new ListEntry(this.getString(R.string.help_communityforums), ListEntry.COMMUNITY_FORUMS_ENTRY, ""));
        }
        if(SkySafariApp.SKY_SAFARI_LITE ||
            SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            this.entries.add(new ListEntry(this.getString(R.string.help_joinemaillist), ListEntry.JOIN_EMAIL_LIST_ENTRY, ""));
        }
        // Both labels map to EMAIL_LOG_FILE_ENTRY, so FOR_CHROME changes only the wording, not the
        // action taken on tap.
        if(SkySafariApp.FOR_CHROME) {
            this.entries.add(new ListEntry(this.getString(R.string.help_savelogfile), ListEntry.EMAIL_LOG_FILE_ENTRY, ""));
        }
        else {
            this.entries.add(new ListEntry(this.getString(R.string.help_emaillogfile), ListEntry.EMAIL_LOG_FILE_ENTRY, ""));
        }
        this.mainList = (ListView)this.mainView.findViewById(R.id.helpList_mainList);
        this.mainList.setOnItemClickListener(this);
        HelpListAdapter adapter = new HelpListAdapter();
        this.mainList.setAdapter(adapter);
        Utility.removeOverscroll(this.mainList);
        this.mainList.setDivider(null);
        return this.mainView;
    }

    // onItemClick

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Section headings match none of the branches below and are also reported disabled by the
        // adapter, so a tap on one does nothing.
        ListEntry entry = this.entries.get(position);
        if(entry.type == ListEntry.ITEM_ENTRY) {
            // Plain help pages live under the Help/EN folder, followed by the entry's file name
            // and the Utility.getCSSFileString suffix, in the same pattern as the Basic Concepts
            // list.
            String url = "file:///skysafaridata/Help/EN/" + entry.urlStr + Utility.getCSSFileString();
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.title = entry.title;
            webViewFragment.url = url;
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.BASIC_CONCEPTS_ENTRY) {
            HelpBasicConceptsFragment basicConcepts = new HelpBasicConceptsFragment();
            CommonFragment.addFragment(basicConcepts, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.LINKS_ENTRY) {
            LinksListFragment links = new LinksListFragment();
            CommonFragment.addFragment(links, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.SETTINGS_ENTRY) {
            HelpSettingsFragment settings = new HelpSettingsFragment();
            CommonFragment.addFragment(settings, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.SELECTION_ENTRY) {
            HelpSelectionFragment selection = new HelpSelectionFragment();
            CommonFragment.addFragment(selection, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.OBSERVE_ENTRY) {
            HelpObserveFragment observe = new HelpObserveFragment();
            CommonFragment.addFragment(observe, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.NIGHT_SKY_NETWORK_ENTRY) {
            NightSkyNetworkFragment nightSkyNetwork = new NightSkyNetworkFragment();
            CommonFragment.addFragment(nightSkyNetwork, R.id.mainContentView);
        }
        else if(entry.type == ListEntry.EMAIL_LOG_FILE_ENTRY) {
            // Runs in place; no fragment is pushed for this entry or for the rating entry below.
            Utility.emailLogFile(this.getActivity());
        }
        else if(entry.type == ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY) {
            Activity act = this.getActivity();
            Utility.rateApp(act);
        }
        else if(entry.type == ListEntry.COMMUNITY_FORUMS_ENTRY) {
            // The community page opens in an external app through an ACTION_VIEW intent rather
            // than in the in-app web view.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.helpdesk.example/hc/en-us/community/topics"));
            this.startActivity(intent);
        }
        else if(entry.type == ListEntry.JOIN_EMAIL_LIST_ENTRY) {
            // The mailing-list address is picked by build flag in the order LITE, PLUS, PRO, and
            // the first flag that is set wins. The page is then pushed into the in-app web view
            // without a title.
            String url = null;
            if(SkySafariApp.SKY_SAFARI_LITE) {
                url = "https://www.mailinglist.example/mailinglist/android/basic";
            }
            else if(SkySafariApp.SKY_SAFARI_PLUS) {
                url = "https://www.mailinglist.example/mailinglist/android/plus";
            }
            else if(SkySafariApp.SKY_SAFARI_PRO) {
                url = "https://www.mailinglist.example/mailinglist/android/pro";
            }
            if(url != null) {
                WebViewFragment web = new WebViewFragment();
                web.url = url;
                CommonFragment.addFragment(web, R.id.mainContentView);
            }
        }
    }
    // HelpListAdapter

    private class HelpListAdapter implements ListAdapter {
        // ListAdapter methods

        @Override
        public int getCount() {
            return entries.size();
        }

        /**
         * Returns no object; onItemClick reads entries itself.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds rows the same way as the other help lists, except that section headings are
         * forced to a normal typeface, overriding any style the heading layout sets. Under
         * FOR_CHROME the pixel text size is scaled by 1.3, for example 16 px to 20.8 px, once per
         * freshly inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListEntry entry = entries.get(position);
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View rowView = null;
            if (entry.type == ListEntry.SECTION_ENTRY) {
                rowView = layoutInflater.inflate(R.layout.list_section_heading, null, true);
                TextView textView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setText(entry.title);
                if(SkySafariApp.FOR_CHROME) {
                    float textSize = textView.getTextSize();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.3f);
                }
            }
            else {
                rowView = layoutInflater.inflate(R.layout.simple_row, null, true);
                TextView textView = (TextView) rowView.findViewById(R.id.simpleDisclosureRow_mainText);
                textView.setText(entry.title);
                if(SkySafariApp.FOR_CHROME) {
                    float textSize = textView.getTextSize();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.3f);
                }
            }

            return rowView;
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

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Headings, including the version heading, are disabled so they cannot be selected or
         * tapped; every other entry type is clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            ListEntry entry = entries.get(position);
            return entry.type != ListEntry.SECTION_ENTRY;
        }

    }
}
