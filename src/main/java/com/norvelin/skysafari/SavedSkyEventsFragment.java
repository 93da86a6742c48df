/*
 * Lists special sky events in a RecyclerView and opens the one that is tapped. onCreateView
 * inflates the layout, sets the title, and attaches an adapter, a vertical layout manager and a
 * divider before calling refreshEvents, which also runs on every data event. When the Parse server
 * is not connected, or the query finds nothing, refreshEvents shows a single locally built eclipse
 * event. Otherwise it queries up to 100 StaticSavedSkyEvent objects ordered by start date, fetches
 * any data they lack, and passes them to setAllEvents, which sorts them and installs a new
 * adapter. A tap checks premium or featured-free access, fetches the full event and then picks a
 * screen to show it.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SavedSkyEventsFragment extends CustomTitleFragment implements View.OnClickListener {

    private RecyclerView specialEventsList;
    /**
     * setAllEvents hands this same list to a new adapter, and row taps index into it by adapter
     * position.
     */
    private List<StaticSavedSkyEvent> allEvents;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_saved_sky_events,
                container, false);

        installCustomTitle(getString(R.string.skysafari_special_events));

        specialEventsList = mainView.findViewById(R.id.special_events_list);
        // allEvents may still be null at this point; getItemCount treats null as zero rows until
        // refreshEvents supplies events.
        SpecialEventsAdapter specialEventsAdapter = new SpecialEventsAdapter(allEvents);
        specialEventsList.setAdapter(specialEventsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false);
        specialEventsList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(container.getContext().getResources().getDrawable(R.drawable.list_divider_events));
        specialEventsList.addItemDecoration(divider);

        refreshEvents();

        return mainView;
    }

    protected void refreshEvents() {
        allEvents = Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent());
        if(SCParse.inst().isParseServerConnected()) {
            ParseQuery<StaticSavedSkyEvent> parseQuery = ParseQuery.getQuery("StaticSavedSkyEvent");
            parseQuery.orderByAscending("jdStart"); // JD of start of event
            // With ascending jdStart order, only the 100 earliest-starting events are returned and
            // any later ones are left out.
            parseQuery.setLimit(100);
            ArrayList<String> keyArray = new ArrayList<String>();
            keyArray.add(StaticSavedSkyEvent.KEY_TYPE);
            keyArray.add(StaticSavedSkyEvent.KEY_SUBTYPE);
            keyArray.add(StaticSavedSkyEvent.KEY_TITLE);
            keyArray.add(StaticSavedSkyEvent.KEY_EVENT_DESCRIPTION);
            keyArray.add(StaticSavedSkyEvent.KEY_SKY_OBJECTS);
            keyArray.add(StaticSavedSkyEvent.KEY_JD_START);
            keyArray.add(StaticSavedSkyEvent.KEY_JD_END);
            keyArray.add(StaticSavedSkyEvent.KEY_JD_MAX);
            keyArray.add(StaticSavedSkyEvent.KEY_LAT_LON_MAX);
            keyArray.add(StaticSavedSkyEvent.KEY_ELEVATION_MAX);
            keyArray.add(StaticSavedSkyEvent.KEY_IMAGE);
            keyArray.add(StaticSavedSkyEvent.KEY_IMAGE_URL);
            keyArray.add(StaticSavedSkyEvent.KEY_KML_FILE_PATH);
            keyArray.add(StaticSavedSkyEvent.KEY_KML_FILE_URL);
            keyArray.add(StaticSavedSkyEvent.KEY_SHAPE_FILE_PATH);
            keyArray.add(StaticSavedSkyEvent.KEY_SHAPE_FILE_URL);
            keyArray.add(StaticSavedSkyEvent.KEY_DESCRIPTIVE_HTML_URL);
            keyArray.add(StaticSavedSkyEvent.KEY_SKYSET_DATA);
            // Only these fields are returned by the query; rows use the title, description and
            // resolved image, and a tap reads the KML file path.
            parseQuery.selectKeys(keyArray);
            parseQuery.findInBackground(new FindCallback<StaticSavedSkyEvent>() {
                @Override
                public void done(List<StaticSavedSkyEvent> objects, ParseException e) {
                    // Data still missing from the found objects is fetched before display; this
                    // inner callback chooses between the results and the eclipse fallback.
                    ParseObject.fetchAllIfNeededInBackground(objects, new FindCallback<StaticSavedSkyEvent>() {
                        @Override
                        public void done(List<StaticSavedSkyEvent> objects, ParseException e) {
                            // Example: a connected server with no StaticSavedSkyEvent rows gives
                            // an empty list, so the screen still shows one entry, the most recent
                            // eclipse.
                            if(objects == null || objects.size() < 1)
                                setAllEvents(Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent()));
                            else
                                setAllEvents(objects);
                        }
                    });
                }
            });
        }
        else setAllEvents(Arrays.asList(EclipseFragment.createMostRecentEclipseSavedSkyEvent()));
    }

    void setAllEvents(List<StaticSavedSkyEvent> events) {
        allEvents = events;
        // Sorts in place by StaticSavedSkyEvent's natural order; this works on the fixed-size
        // lists from Arrays.asList because sorting only sets elements. Null or empty lists are
        // left unsorted.
        if(allEvents != null && allEvents.size() > 0) Collections.sort(allEvents);
        // The adapter is replaced rather than notified, so every visible row is bound again from
        // the new list.
        specialEventsList.setAdapter(new SpecialEventsAdapter(allEvents));
    }

    /**
     * Every data event reruns the whole refresh, whatever eventName is.
     */
    protected void handleDataEvent(String eventName) {
        refreshEvents();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds each event's title, description and image into a row; the nested ViewHolder handles
     * taps.
     */
    public class SpecialEventsAdapter extends RecyclerView.Adapter<SpecialEventsAdapter.ViewHolder>{
        private List<StaticSavedSkyEvent> eventList;

        public SpecialEventsAdapter(List<StaticSavedSkyEvent> listdata) {
            this.eventList = listdata;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem= layoutInflater.inflate(R.layout.special_events_list_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(listItem);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final StaticSavedSkyEvent staticEvent = eventList.get(position);
            String title = staticEvent.getTitle();
            // Only non-premium users see the "Try Free" suffix, and only when remote config grants
            // free access and marks this event as featured.
            boolean isFeatured = !SkySafariActivity.isPremium() && RemoteConfig.hasFreeAccessToFeaturedSkyEvent() && RemoteConfig.isFeaturedSkyEvent(staticEvent);
            if(isFeatured) title += " (Try Free)"; // Special message to show this event is available for non-premium users

            holder.getEventTitleTv().setText(title);
            holder.getEventSubtitleTv().setText(staticEvent.getEventDescription());

            if(staticEvent.getResolvedImage() != null)
                holder.getEventImageIv().setImageBitmap(staticEvent.getResolvedImage());
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty, which covers the adapter created before any events have
            // arrived.
            return eventList != null ? eventList.size() : 0;
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView eventTitleTv;
            private final TextView eventSubTitleTv;
            private final ImageView eventImageIv;

            public ViewHolder(View itemView) {
                super(itemView);
                this.eventTitleTv = itemView.findViewById(R.id.event_title);
                this.eventSubTitleTv = itemView.findViewById(R.id.event_subtitle);
                this.eventImageIv = itemView.findViewById(R.id.event_image);
                // The whole row is the click target and is handled by this holder's onClick.
                itemView.setOnClickListener((View.OnClickListener) this);
            }

            public TextView getEventTitleTv() {
                return eventTitleTv;
            }

            public TextView getEventSubtitleTv() {
                return eventSubTitleTv;
            }

            public ImageView getEventImageIv() {
                return eventImageIv;
            }

            @Override
            public void onClick(View view) {
                if(view == this.itemView) {
                    // The event comes from the fragment's allEvents rather than this adapter's
                    // eventList; setAllEvents keeps them as the same list.
                    StaticSavedSkyEvent staticEvent = allEvents.get(getAbsoluteAdapterPosition());
                    boolean isPremium = SkySafariActivity.isPremium();
                    // Uses the same rule as the "Try Free" label: premium users always pass, and
                    // others pass only for the remotely configured featured event.
                    boolean hasFreeAccess = isPremium || (RemoteConfig.hasFreeAccessToFeaturedSkyEvent() && RemoteConfig.isFeaturedSkyEvent(staticEvent));
                    // Users without access get the feature-article bottom sheet instead of the
                    // event.
                    if(hasFreeAccess) {  // Non-premium may display featured sky event
                        // Make sure all data is downloaded before displaying event
                        staticEvent.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                // A non-empty KML file path opens SavedSkyEventFragment with its
                                // countdown timer on; a null or empty path opens
                                // EventDetailFragment instead.
                                if(e != null || object == null) return;
                                StaticSavedSkyEvent staticSavedSkyEvent = (StaticSavedSkyEvent) object;
                                if(staticSavedSkyEvent.getKmlFilePath() != null && !staticSavedSkyEvent.getKmlFilePath().isEmpty()) {
                                    SavedSkyEventFragment skyEventFragment = new SavedSkyEventFragment();
                                    skyEventFragment.geocentricSkyEvent = staticSavedSkyEvent;
                                    skyEventFragment.showCountDownTimer = true;
                                    CommonFragment.addFragment(skyEventFragment, R.id.mainContentView);
                                } else {
                                    EventDetailFragment detailFragment = new EventDetailFragment();
                                    detailFragment.setSavedSkyEvent(staticSavedSkyEvent);
                                    CommonFragment.addFragment(detailFragment, R.id.mainContentView);
                                }
                            }
                        });
                    } else UtilityPremium.createFeatureArticleBottomSheet();
                }
            }
        }
    }

}
