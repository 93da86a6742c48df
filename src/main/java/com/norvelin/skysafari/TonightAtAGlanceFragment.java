package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.norvelin.skysafari.scparse.SCParse;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Tonight at a Glance: the sections Sun & Moon, Events, Calendar, Solar System and Deep Sky for
 * the chart's date, in the order and with the on/off choices TonightAtAGlanceSortFragment saves
 * (reached through the title bar's sort button). Tapping an object selects and centres it in the
 * chart, tapping an event opens it in the event player, and the calendar row opens the calendar.
 * The list is rebuilt on every resume, so it follows changes made on the sort screen.
 */
public class TonightAtAGlanceFragment extends CustomTitleFragment {

    /**
     * True while a Tonight screen on a phone (no pop-out button) is shown; setupAllowRotation in
     * SkySafariActivity then keeps the activity in portrait.
     */
    static boolean isControllingOrientation;

    /**
     * Size of the arrays handed to the chart for each object section. The first 10 entries of
     * getBasicPlanetInfo are the Sun, the Moon and the planets; satellites follow them.
     */
    private static final int MAX_OBJECTS = 16;
    private static final int MAX_PLANET_INFOS = 10;

    /**
     * Holds the picture of the day row, then the sections added by fillList.
     */
    private LinearLayout listContainer;
    private View pictureOfTheDayRow;
    /**
     * The newest picture of the day from the cloud server, kept while the screen is open so that
     * the row's taps work on it. Null until it arrives; the row stays hidden without one.
     */
    private PictureOfTheDay pictureOfTheDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Tonight at a Glance.html";
        mainView = inflater.inflate(R.layout.tonight_at_a_glance, container, false);
        String date = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
        // The first 16 characters of the date and time, as on the sort screen's title.
        date = date.substring(0, 16);
        String title = getString(R.string.tonight_title) + " " + date;
        installCustomTitle(SkySafariApp.SKY_BOX ? getString(R.string.tonight_title) : title);
        setSortFragment(new TonightAtAGlanceSortFragment());

        listContainer = (LinearLayout) mainView.findViewById(R.id.tonightList_container);
        pictureOfTheDayRow = mainView.findViewById(R.id.tonightListRow_picture_of_the_day_container);
        loadPictureOfTheDay();

        return mainView;
    }

    /**
     * Fetches the newest picture-of-the-day record in the background and fills the row from it.
     * Offline, on an error or with no record the row stays hidden.
     */
    private void loadPictureOfTheDay() {
        if (SCParse.inst().isParseServerConnected()) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("PictureOfTheDay");
            query.orderByDescending(PictureOfTheDay.KEY_IMAGE_OF_DAY_DATE);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject record, ParseException e) {
                    if (record != null) {
                        pictureOfTheDay = new PictureOfTheDay(record, TonightAtAGlanceFragment.this);
                        pictureOfTheDay.setRowViewFromObject(pictureOfTheDayRow, listContainer.getWidth());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (popOutButton == null) {
            isControllingOrientation = true;
            SkySafariActivity.currentInstance.setupAllowRotation();
        }
        fillList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isControllingOrientation) {
            isControllingOrientation = false;
            SkySafariActivity.currentInstance.setupAllowRotation();
        }
    }

    /**
     * Offers a subscription for the premium features of this screen.
     */
    public void showBottomSheet() {
        UtilityPremium.createFeatureArticleBottomSheet();
    }

    /**
     * Removes the previous sections and adds one heading and its rows per enabled section, in the
     * saved order. The picture of the day row stays first.
     */
    private void fillList() {
        listContainer.removeAllViews();
        listContainer.addView(pictureOfTheDayRow);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (String sectionTitle : enabledSectionsInSavedOrder()) {
            View heading = inflater.inflate(R.layout.list_section_heading, listContainer, false);
            ((TextView) heading.findViewById(R.id.listSection_mainText)).setText(sectionTitle);
            listContainer.addView(heading);

            TonightAtAGlance section = loadSection(sectionTitle);
            switch (section.getDataSate()) {
                case TonightAtAGlance.SUN_MOON_DATA_STATE:
                    for (BasicObjectInfo info : section.getSunMoonObjectInfo())
                        addObjectRow(inflater, info, true);
                    break;
                case TonightAtAGlance.EVENTS_DATA_STATE:
                    addEventRows(inflater);
                    break;
                case TonightAtAGlance.CALENDAR_DATA_STATE:
                    addCalendarRow(inflater);
                    break;
                default:
                    for (BasicObjectInfo info : section.getBasicObjectInfo())
                        addObjectRow(inflater, info, false);
                    break;
            }
        }
    }

    /**
     * The section titles that are switched on, in the saved order. Before the sort screen has
     * saved anything, all five in their default order.
     */
    private ArrayList<String> enabledSectionsInSavedOrder() {
        SharedPreferences prefs = getActivity().getSharedPreferences(TonightAtAGlanceSortFragment.TONIGHT_SORT_PREF, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String orderJson = prefs.getString(TonightAtAGlanceSortFragment.TONIGHT_ELEMENTS_SORT_ORDER, null);
        String enableJson = prefs.getString(TonightAtAGlanceSortFragment.TONIGHT_ELEMENTS_SORT_ENABLE, null);
        HashMap<Integer, String> orderMap = orderJson == null ? TonightAtAGlanceSortFragment.getDefaultElementsOrder()
                : gson.fromJson(orderJson, new TypeToken<HashMap<Integer, String>>(){}.getType());
        HashMap<Integer, Boolean> enableMap = enableJson == null ? TonightAtAGlanceSortFragment.getDefaultElementsEnable()
                : gson.fromJson(enableJson, new TypeToken<HashMap<Integer, Boolean>>(){}.getType());

        ArrayList<String> sections = new ArrayList<>();
        for (int position = 0; position < orderMap.size(); position++) {
            if (Boolean.TRUE.equals(enableMap.get(position)))
                sections.add(orderMap.get(position));
        }
        return sections;
    }

    /**
     * Reads one section's objects from the chart for its current date. The events and calendar
     * sections carry no objects.
     */
    private TonightAtAGlance loadSection(String sectionTitle) {
        TonightAtAGlance section;
        if (sectionTitle.equals(TonightAtAGlanceSortFragment.SUN_MOON)) {
            BasicObjectInfo[] infos = new BasicObjectInfo[MAX_PLANET_INFOS];
            int count = SkyChart.getBasicPlanetInfo(infos, MAX_PLANET_INFOS);
            ArrayList<BasicObjectInfo> sunMoon = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (SkyObjectID.isSunSkyObjectID(infos[i].objectID) || SkyObjectID.isMoonSkyObjectID(infos[i].objectID))
                    sunMoon.add(infos[i]);
            }
            section = new TonightAtAGlance(null, sunMoon.toArray(new BasicObjectInfo[0]));
            section.setDataSate(TonightAtAGlance.SUN_MOON_DATA_STATE);
        } else if (sectionTitle.equals(TonightAtAGlanceSortFragment.SOLAR_SYSTEM)) {
            BasicObjectInfo[] infos = new BasicObjectInfo[MAX_OBJECTS];
            int count = SkyChart.getTonightsBestPlanetInfo(MAX_OBJECTS, infos, MAX_OBJECTS);
            section = new TonightAtAGlance(Arrays.copyOf(infos, count), null);
            section.setDataSate(TonightAtAGlance.SOLAR_SYSTEM_DATA_STATE);
        } else if (sectionTitle.equals(TonightAtAGlanceSortFragment.DEEP_SKY)) {
            BasicObjectInfo[] infos = new BasicObjectInfo[MAX_OBJECTS];
            int count = SkyChart.getTonightsBestDeepSkyObjectInfo(MAX_OBJECTS, infos, MAX_OBJECTS);
            section = new TonightAtAGlance(Arrays.copyOf(infos, count), null);
            section.setDataSate(TonightAtAGlance.DEEP_SKY_DATA_STATE);
        } else {
            section = new TonightAtAGlance(null, null);
            section.setDataSate(sectionTitle.equals(TonightAtAGlanceSortFragment.EVENTS) ?
                    TonightAtAGlance.EVENTS_DATA_STATE : TonightAtAGlance.CALENDAR_DATA_STATE);
        }
        return section;
    }

    /**
     * One object with its rise, transit and set times. Sun and Moon rows show dusk and dawn, or
     * the illumination and the next new and full moon, instead of magnitude and size.
     */
    private void addObjectRow(LayoutInflater inflater, final BasicObjectInfo info, boolean sunMoonSection) {
        View row = inflater.inflate(R.layout.tonight_list_row, listContainer, false);
        ((TextView) row.findViewById(R.id.tonightListRow_name)).setText(
                SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), info.objectID, SkyObject.kObjectNameStyleCommonThenCatalog));
        ArrayList<String> details = new ArrayList<>();
        if (!TextUtils.isEmpty(info.type))
            details.add(info.type);
        if (!TextUtils.isEmpty(info.constellation))
            details.add(info.constellation);
        ((TextView) row.findViewById(R.id.tonightListRow_details)).setText(TextUtils.join(", ", details));
        ((TextView) row.findViewById(R.id.tonightListRow_rise)).setText(info.rise);
        ((TextView) row.findViewById(R.id.tonightListRow_transit)).setText(info.transit);
        ((TextView) row.findViewById(R.id.tonightListRow_set)).setText(info.set);

        if (sunMoonSection) {
            row.findViewById(R.id.tonightListRow_magSizeLine).setVisibility(View.GONE);
            if (SkyObjectID.isSunSkyObjectID(info.objectID)) {
                row.findViewById(R.id.tonightListRow_sunLine).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.tonightListRow_dusk)).setText(info.dusk);
                ((TextView) row.findViewById(R.id.tonightListRow_dawn)).setText(info.dawn);
            } else {
                row.findViewById(R.id.tonightListRow_moonLine).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.tonightListRow_illum)).setText(info.illum);
                ((TextView) row.findViewById(R.id.tonightListRow_newMoon)).setText(info.newmoon);
                ((TextView) row.findViewById(R.id.tonightListRow_fullMoon)).setText(info.fullmoon);
            }
        } else {
            ((TextView) row.findViewById(R.id.tonightListRow_mag)).setText(info.mag);
            ((TextView) row.findViewById(R.id.tonightListRow_size)).setText(info.size);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkySafariActivity.currentInstance.centerObject(info.objectID, true);
                popFragment();
            }
        });
        listContainer.addView(row);
    }

    /**
     * The events of the next 24 hours from the chart's date, chosen by the event finder's filter
     * settings, or a "None" row.
     */
    private void addEventRows(LayoutInflater inflater) {
        EventFinderSettingList eventFinderSettingsList = new EventFinderSettingList("");
        SkyEventConfigurationJ config = eventFinderSettingsList.getSkyEventConfigurationFromPrefs(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        double jd = SkyChart.getJulianDate();
        ArrayList<SkyEventJ> events = new ArrayList<SkyEventJ>();
        SkyEvents.findSkyEvents(config, jd, jd + 1, events, 500);

        if (events.isEmpty()) {
            TextView noneRow = (TextView) inflater.inflate(R.layout.simple_list_item, listContainer, false);
            noneRow.setText(R.string.generic_none);
            listContainer.addView(noneRow);
        }
        for (final SkyEventJ event : events) {
            View row = inflater.inflate(R.layout.events_list_item, listContainer, false);
            ((TextView) row.findViewById(R.id.eventFinder_itemTitle)).setText(event.description);
            ((TextView) row.findViewById(R.id.eventFinder_itemDate)).setText(event.dateStr);
            ((TextView) row.findViewById(R.id.eventFinder_itemTime)).setText(event.timeStr);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventFinderDetailFragment eventFinderDetailFragment = new EventFinderDetailFragment();
                    eventFinderDetailFragment.setEvent(event);
                    addFragment(eventFinderDetailFragment, R.id.mainContentView);
                }
            });
            listContainer.addView(row);
        }
    }

    private void addCalendarRow(LayoutInflater inflater) {
        View row = inflater.inflate(R.layout.simple_row, listContainer, false);
        ((TextView) row.findViewById(R.id.simpleDisclosureRow_mainText)).setText(R.string.titleCalendar);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkySafariActivity.currentInstance.showCalendar();
            }
        });
        listContainer.addView(row);
    }
}
