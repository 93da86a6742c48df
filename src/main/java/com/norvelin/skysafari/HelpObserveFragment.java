/*
 * Shows the observing-related help topics as a flat list and opens the tapped topic as a local
 * HTML page in a WebViewFragment. onCreateView fills a fixed list of six page entries in display
 * order and attaches an inner adapter that renders them. onItemClick looks up the tapped entry by
 * the same position. The main help menu pushes this fragment for its observe entry.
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

import java.util.ArrayList;

public class HelpObserveFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds six ITEM_ENTRY rows, each carrying the HTML file name that onItemClick appends to the
     * help folder path, so every row is clickable.
     */
    private ArrayList<ListEntry> entries;
    private ListView mainList;

    // onCreateView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The entries must be filled before the adapter is set, because the adapter reads them as
        // soon as the list first asks for rows.
        this.mainView = inflater.inflate(R.layout.help_list, container, false);
        this.installCustomTitle(this.getString(R.string.help_settingshelp));
        this.entries = new ArrayList<ListEntry>();
        this.entries.add(new ListEntry(this.getString(R.string.help_planner), ListEntry.ITEM_ENTRY, "Planner Help.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_observinglists), ListEntry.ITEM_ENTRY, "Observing Lists.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_sessions), ListEntry.ITEM_ENTRY, "Sessions.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_observingsites), ListEntry.ITEM_ENTRY, "Observing Sites.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_scopedisplay), ListEntry.ITEM_ENTRY, "Scope Display.html"));
        this.entries.add(new ListEntry(this.getString(R.string.help_scopeequipment), ListEntry.ITEM_ENTRY, "Scope Equipment.html"));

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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ListEntry entry = this.entries.get(position);
        // The two %s placeholders give the same result as concatenation: the Help/EN folder, then
        // the file name, then the CSS suffix. For example, "Sessions.html" yields that folder path
        // ending in Sessions.html, followed by the suffix.
        String url = String.format("file:///skysafaridata/Help/EN/%s%s", entry.urlStr, Utility.getCSSFileString());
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
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Ids are simply positions; hasStableIds reports false, so the list does not rely on them
         * to track rows across changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on every call, picking the heading or plain layout by entry type. With
         * FOR_CHROME the layout's pixel text size is scaled by 1.3, so 20 px becomes 26 px.
         * Because the row is new each time, the scaling never stacks.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListEntry entry = entries.get(position);
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View rowView = null;
            if (entry.type == ListEntry.SECTION_ENTRY) {
                rowView = layoutInflater.inflate(R.layout.list_section_heading, null, true);
                TextView textView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                textView.setText(entries.get(position).title);
                if(SkySafariApp.FOR_CHROME) {
                    float textSize = textView.getTextSize();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.3f);
                }
            }
            else {
                rowView = layoutInflater.inflate(R.layout.simple_row, null, true);
                TextView textView = (TextView) rowView.findViewById(R.id.simpleDisclosureRow_mainText);
                textView.setText(entries.get(position).title);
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

        @Override
        public boolean isEnabled(int position) {
            ListEntry entry = entries.get(position);
            return entry.type != ListEntry.SECTION_ENTRY;
        }

    }
}
