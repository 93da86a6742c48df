/*
 * Shows a scrollable index of astronomy background topics and opens the chosen topic as a local
 * HTML page. onCreateView builds a fixed array of entries, with blank section entries splitting
 * the topics into three groups, and hands it to an inner adapter that renders each entry as either
 * a heading row or a plain row. The adapter and the click handler both index that same array by
 * list position, so the array order is both the display order and the lookup order. A tap goes to
 * onItemClick, which pushes a WebViewFragment into the main content container.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpBasicConceptsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {
    ListView mainList;
    /**
     * Set in onCreateView before the adapter is attached; the adapter's count, its rows and the
     * click handler all read it by position.
     */
    ListEntry[] entriesList;

    // fragment life cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The entries are built before the adapter is created because the adapter reads
        // entriesList as soon as the list asks for rows.
        this.mainView = inflater.inflate(R.layout.help_list, container, false);
        this.installCustomTitle(this.getString(R.string.help_basicconcepts));
        // Each ITEM_ENTRY carries the HTML file name that onItemClick appends to the topic folder
        // path. The two SECTION_ENTRY rows have a single-space title and an empty file name, so
        // they act as unlabelled spacers between groups.
        this.entriesList = new ListEntry[] {
            new ListEntry(this.getString(R.string.help_astrocoordinates), ListEntry.ITEM_ENTRY, "Astronomical Coordinates.html"),
            new ListEntry(this.getString(R.string.help_precessionequinoxes), ListEntry.ITEM_ENTRY, "Precession of the Equinoxes.html"),
            new ListEntry(this.getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date and Time.html"),
            new ListEntry(this.getString(R.string.help_seasons), ListEntry.ITEM_ENTRY, "The Seasons.html"),
            new ListEntry(this.getString(R.string.help_phasestidesmoon), ListEntry.ITEM_ENTRY, "Phases and Tides of the Moon.html"),
            new ListEntry(this.getString(R.string.help_solarlunareclipse), ListEntry.ITEM_ENTRY, "Solar and Lunar Eclipses.html"),
            new ListEntry(this.getString(R.string.help_motionplanets), ListEntry.ITEM_ENTRY, "Motion of the Planets.html"),
            new ListEntry(this.getString(R.string.help_orbitalmechanics), ListEntry.ITEM_ENTRY, "Orbital Mechanics.html"),

            new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),

            new ListEntry(this.getString(R.string.help_starnamescatalogs), ListEntry.ITEM_ENTRY, "Star Names and Catalogs.html"),
            new ListEntry(this.getString(R.string.help_propertiesstars), ListEntry.ITEM_ENTRY, "Properties of the Stars.html"),
            new ListEntry(this.getString(R.string.help_starformationevolution), ListEntry.ITEM_ENTRY, "Star Formation and Evolution.html"),
            new ListEntry(this.getString(R.string.help_howstarsdie), ListEntry.ITEM_ENTRY, "How Stars Die.html"),

            new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),

            new ListEntry(this.getString(R.string.help_doublebinarystars), ListEntry.ITEM_ENTRY, "Double, Multiple, and Binary Stars.html"),
            new ListEntry(this.getString(R.string.help_variablestars), ListEntry.ITEM_ENTRY, "Variable Stars, Novae, and Supernovae.html"),
            new ListEntry(this.getString(R.string.help_deepskyobjects), ListEntry.ITEM_ENTRY, "Deep Sky Objects.html"),
            new ListEntry(this.getString(R.string.help_starclusters), ListEntry.ITEM_ENTRY, "Star Clusters.html"),
            new ListEntry(this.getString(R.string.help_nebulae), ListEntry.ITEM_ENTRY, "Nebulae.html"),
            new ListEntry(this.getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "The Milky Way.html"),
            new ListEntry(this.getString(R.string.help_galaxies), ListEntry.ITEM_ENTRY, "Galaxies.html")
        };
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
        // Indexing the array by position works because getCount returns the array length and the
        // rows are drawn in array order. Spacers never reach here because isEnabled reports them
        // disabled, so their empty file name is never used to build a page address.
        ListEntry entry = this.entriesList[position];
        // The address is the topic folder, then the entry's file name, then whatever
        // Utility.getCSSFileString adds. For the Seasons entry that is the folder plus "The
        // Seasons.html" plus that suffix.
        String url = "file:///skysafaridata/SkyInfo/EN/BasicConcepts/" + entry.urlStr + Utility.getCSSFileString();
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.url = url;
        webViewFragment.title = entry.title;
        CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
    }

    // HelpListAdapter

    private class HelpListAdapter implements ListAdapter {
        // ListAdapter methods

        @Override
        public int getCount() {
            return entriesList.length;
        }

        /**
         * Returns no item object; code that needs the entry indexes entriesList directly, as
         * onItemClick does.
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
         * Each call inflates a new row from one of two layouts, chosen by entry type, and sets its
         * text from the entry title. Under FOR_CHROME the layout's text size, read in pixels, is
         * multiplied by 1.3 and set back in pixels, so 20 px becomes 26 px. Because the row is
         * freshly inflated every time, the scale is applied once to the layout's size and never
         * compounds.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListEntry entry = entriesList[position];
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View rowView = null;
            if (entry.type == ListEntry.SECTION_ENTRY) {
                rowView = layoutInflater.inflate(R.layout.list_section_heading, null, true);
                TextView textView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                textView.setText(entriesList[position].title);
                if(SkySafariApp.FOR_CHROME) {
                    float textSize = textView.getTextSize();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.3f);
                }
            }
            else {
                rowView = layoutInflater.inflate(R.layout.simple_row, null, true);
                TextView textView = (TextView) rowView.findViewById(R.id.simpleDisclosureRow_mainText);
                textView.setText(entriesList[position].title);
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
            return false;
        }

        /**
         * Spacers report disabled, so the ListView neither highlights them nor passes their taps
         * to onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            ListEntry entry = entriesList[position];
            return entry.type != ListEntry.SECTION_ENTRY;
        }

    }
}
