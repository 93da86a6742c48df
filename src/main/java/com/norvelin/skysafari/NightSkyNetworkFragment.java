/*
 * Downloads local astronomy events for the observer's position, for the current and the next
 * month, from a remote XML calendar, and shows them as a list that opens an HTML detail page for
 * each event. onCreateView starts EventDownloader, whose background step runs loadEvents;
 * loadEvents parses each month's feed with a fresh NSNContentHandler. All parse state lives in
 * this fragment's fields, so the handler appends straight into the shared events list, and the
 * second month continues the first month's date sections and duplicate check. Once the task
 * finishes on the UI thread, it appends a blank section and a credits row and installs
 * EventListAdapter, or it shows an alert when nothing was found.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NightSkyNetworkFragment extends CustomTitleFragment
    implements
        AdapterView.OnItemClickListener
{
    /**
     * Receives the adapter only after the download finishes, and is also the view passed to
     * showBusy while loading.
     */
    ListView mainList;

    /**
     * Rows in display order: a date section header before each new start date, then its events,
     * and after download a blank section plus the credits row. Adapter positions and onItemClick
     * positions index this list directly. The background parse fills it, and the UI thread reads
     * it only after onPostExecute.
     */
    ArrayList<NSNEvent> events;
    /**
     * Text of the element being parsed. It is cleared at every start and end tag, so it holds only
     * the text since the last tag boundary.
     */
    StringBuffer xmlString; // for handling XML
    EventDownloader eventDownloader;

    /**
     * Event under construction. It is null outside an event and for filtered events, which makes
     * endElement and eventlocation ignore their children.
     */
    NSNEvent currentEvent;
    /**
     * Compared as a string against each event's startdate. Zero-padding keeps string order equal
     * to date order: month 04 sorts before 11, whereas an unpadded 4 would sort after 11.
     */
    String currentDateStr; // in format yyyy-mm-dd
    /**
     * Only the previously accepted id is kept, so only back-to-back duplicates are dropped. It is
     * not reset in loadEvents, so it also catches a repeat across the month boundary.
     */
    String lastEventID;
    /**
     * Start date of the last emitted section header. loadEvents resets it to null so that the
     * first accepted event always gets a header.
     */
    String lastStartDate;

    /**
     * Request URL for the month being fetched; each pass of the loadEvents loop overwrites it.
     */
    String urlStr;

    /**
     * Set when a parse reaches the start of a document. onPostExecute uses it to choose between
     * the "no events" alert and the connection alert when the list is empty.
     */
    boolean validDocument;

    /**
     * Builds the query suffix that points a bundled help page at the night-vision or the normal
     * stylesheet. It always uses the -iPad variant, unlike the device-dependent choice in
     * onItemClick.
     */
    private String getCSSFileString()
    {
        String cssFileString;
        if (SkySafariActivity.isNightVision())
            cssFileString = "?cssfile=file:///skysafaridata/Help/NightVision-iPad.css";
        else
            cssFileString = "?cssfile=file:///skysafaridata/Help/Onyx-iPad.css";
        return cssFileString;
    }

    /**
     * Runs loadEvents off the UI thread and shows the busy indicator around it. The Boolean result
     * is always true and is not read.
     */
    private class EventDownloader extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected  Boolean doInBackground(Void... params)
        {
            // loadEvents catches and logs its own exceptions, so a failed download shows up only
            // as fewer or no entries in events.
            loadEvents();
            return true;
        }

        @Override
        protected  void onPreExecute()
        {
            showBusy(true, mainList);
        }

        @Override
        protected  void onPostExecute(Boolean b)
        {
            showBusy(false, mainList);
            // The fragment may have been detached during the download; without an activity,
            // getString and showAlert cannot run.
            if (NightSkyNetworkFragment.this.getActivity() == null)
                return;
            // getString throws IllegalStateException if the fragment loses its context between the
            // check above and these calls; the result is then simply dropped.
            try
            {
                // Any accepted event also adds a section header, so a non-empty list means at
                // least one event was parsed.
                if (events.size() > 0)
                {
                    // add an empty section
                    NSNEvent sectEvent = new NSNEvent();
                    sectEvent.type = NSNEvent.SECTION_ENTRY;
                    sectEvent.title = "";
                    events.add(sectEvent);

                    // and the credits row
                    NSNEvent item = new NSNEvent();
                    item.type = NSNEvent.CREDITS_ENTRY;
                    item.title = getString(R.string.nightsky_networkcredits);
                    events.add(item);

                    // The adapter ignores data-set observers, so it is installed only once the
                    // list is complete; later changes to events would not refresh the list.
                    EventListAdapter adapter = new EventListAdapter();
                    mainList.setAdapter(adapter);
                }
                else
                {
                    // The document started, so the feed was reachable but had no future events.
                    if (validDocument)
                    {
                        Utility.showAlert(getActivity(),
                                getString(R.string.nightsky_network),
                                getString(R.string.nightsky_noeventsfounds),
                                null);
                    }
                    else
                    {
                        Utility.showAlert(getActivity(),
                                getString(R.string.nightsky_network),
                                getString(R.string.nightsky_unabletoretrievecheckconnection),
                                null);
                    }
                }
            }
            catch (IllegalStateException ex)
            {
                // do nothing
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel from onDetach, so only the
         * busy indicator is cleared and no list or alert appears.
         */
        @Override
        protected  void onCancelled()
        {
            super.onCancelled();
            showBusy(false, mainList);
        }
    }

    /**
     * Turns SAX callbacks into NSNEvent rows. It matches elements by localName, filters out past
     * and back-to-back duplicate events, and inserts a section header whenever the start date
     * changes.
     */
    private class NSNContentHandler extends DefaultHandler
    {
        @Override
        public void startDocument()
        {
            // Reached only when the response is parsed as XML at all, so it separates a reachable
            // feed from a failed connection.
            validDocument = true;
        }
        /**
         * Lazily creates the text buffer on the first element. Clearing it here means the buffer
         * collects only text that follows this tag.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            if (xmlString == null)
                xmlString = new StringBuffer();
            else
                xmlString.setLength(0);

            // Event fields come from the start tag's attributes, and text fields come from the
            // child elements closed in endElement.
            if (localName.equals("event"))
            {
                String startDate = attributes.getValue("startdate");
                String eventID = attributes.getValue("id");

                // only add future events
                // don't add duplicate ids
                if ((currentDateStr.compareTo(startDate) <= 0) && (!eventID.equals(lastEventID)))
                {
                    currentEvent = new NSNEvent();
                    currentEvent.type = NSNEvent.ITEM_ENTRY;
                    currentEvent.eventID = eventID;

                    currentEvent.startDate = startDate;
                    currentEvent.endDate = attributes.getValue("enddate");
                    currentEvent.startTime = attributes.getValue("starttime");
                    currentEvent.endTime = attributes.getValue("endtime");

                    // add a section if we're returning a different date
                    if ((lastStartDate == null) || (!lastStartDate.equals(startDate)))
                    {
                        NSNEvent sectEvent = new NSNEvent();
                        sectEvent.type = NSNEvent.SECTION_ENTRY;
                        sectEvent.title = startDate;
                        events.add(sectEvent);

                        // This stays unchanged for skipped events, so a filtered event never
                        // splits a section.
                        lastStartDate = startDate;
                    }

                    lastEventID = eventID; // save the current eventID so we can filter out dupes
                }
                else
                    currentEvent = null;
            }
            else if (localName.equals("eventlocation"))
            {
                // store the location if we're in an event
                if (currentEvent != null)
                {
                    currentEvent.locationLatitude = attributes.getValue("latitude");
                    currentEvent.locationLongitude = attributes.getValue("longitude");
                }
            }
        }

        /**
         * Copies the buffered text into the field matching the closing tag. On the closing event
         * tag it appends the finished event after its header.
         */
        public void endElement(String uri, String localName, String qName)
        {
            if (currentEvent != null)
            {
                if (localName.equals("event"))
                {
                    // The event is appended only at its end tag, after all its child fields have
                    // been filled in.
                    events.add(currentEvent);
                    currentEvent = null;
                }
                else if (localName.equals("title"))
                    currentEvent.title = xmlString.toString();
                else if (localName.equals("displaytitle"))
                    currentEvent.displayTitle = xmlString.toString();
                else if (localName.equals("description"))
                    currentEvent.description = xmlString.toString();
                else if (localName.equals("eventstate"))
                    currentEvent.eventState = xmlString.toString();
                else if (localName.equals("eventurl"))
                    currentEvent.eventURL = xmlString.toString();
                else if (localName.equals("clubname"))
                    currentEvent.clubName = xmlString.toString();
                else if (localName.equals("clubshortname"))
                    currentEvent.clubShortName = xmlString.toString();
                else if (localName.equals("clubphone"))
                    currentEvent.clubPhone = xmlString.toString();
                else if (localName.equals("locationname"))
                    currentEvent.locationName = xmlString.toString();
                else if (localName.equals("locationaddress"))
                    currentEvent.locationAddress = xmlString.toString();
                else if (localName.equals("locationcity"))
                    currentEvent.locationCity = xmlString.toString();
                else if (localName.equals("locationstate"))
                    currentEvent.locationState = xmlString.toString();
                else if (localName.equals("locationzip"))
                    currentEvent.locationZip = xmlString.toString();
                else if (localName.equals("locationphone"))
                    currentEvent.locationPhone = xmlString.toString();
                else if (localName.equals("locationstate"))
                    currentEvent.locationState = xmlString.toString();
                else if (localName.equals("locationurl"))
                    currentEvent.locationURL = xmlString.toString();
            }

            // Clearing after each end tag means a parent's text holds only what follows its last
            // child, not text from before that child.
            xmlString.setLength(0);
        }

        /**
         * SAX may deliver one text node in several calls, so the text is appended rather than
         * assigned. Tabs, line breaks, double quotes and backslashes are dropped, so "Star\nParty"
         * is stored as "StarParty".
         */
        public void characters(char[] ch, int start, int length)
        {
            for (int i = start; i < start + length; i++)
            {
                char c = ch[i];
                // strip invalid chars
                if ((c == '\t') || (c == '\n') || (c == '\r') || (c == '"') || (c == '\\'))
                    continue;
                xmlString.append(ch[i]);
            }
        }
    }

    /**
     * Runs on the background thread. It fixes today's date string, then fetches and parses the
     * current month and the next one in turn, with every parse adding to events.
     */
    private void loadEvents()
    {
        // get current time and create formatted date string in format "2010-04-02"
        lastStartDate = null;
        Date now = new Date();
        int day = now.getDate();
        int month = now.getMonth() + 1; // months start with 0
        int year = now.getYear() + 1900; // years start with 1900
        // Month and day are padded to two digits so the string comparison in startElement orders
        // dates correctly.
        currentDateStr = String.format("%d-%02d-%02d", year, month, day);

        Settings settings = SkySafariActivity.currentInstance.settings;
        // Each pass fetches one month. Example: starting in month 12 of year Y fetches 12/Y and
        // then 1/Y+1.
        for (int i = 0; i < 2; i++) // get events for two months
        {
            // Locale.US keeps a decimal point in the %f coordinates, which are converted from
            // radians to degrees.
            urlStr = String.format(Locale.US, "https://nightsky.jpl.nasa.gov/event-calendar-xml.cfm?Latitude=%f&Longitude=%f&Month=%d&Year=%d",
                    AstroLib.RAD_TO_DEG(SkyChart.getLatitude()),
                    AstroLib.RAD_TO_DEG(SkyChart.getLongitude()),
                    month,
                    year);

            // force http if needed
            urlStr = Utility.convertToHTTPIfNeeded(urlStr);

            try
            {
                // This is a process-wide system property, so it applies outside this fragment too.
                System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                SAXParser parser = saxParserFactory.newSAXParser();
                XMLReader parse = parser.getXMLReader();

                NSNContentHandler contentHandler = new NSNContentHandler();
                parse.setContentHandler(contentHandler);

                URL url = new URL(urlStr);
                URLConnection connection = url.openConnection();
                // The readers are closed even when parsing throws. The exception then reaches the
                // catches below, the loop goes on to the next month, and events parsed before the
                // failure stay in the list.
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                     BufferedReader bufferedReader = new BufferedReader(reader))
                {
                    InputSource inputSource = new InputSource(bufferedReader);
                    parse.parse(inputSource);
                }
            }
            catch (SAXException ex)
            {
                // Each month fails independently; only a log entry records the failure.
                Log.e("NightSkyNetworkActivity", "SAX Error " + ex.getMessage());
            }
            catch (IOException ex)
            {
                Log.e("NightSkyNetworkActivity", "Input Error " + ex.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("NightSkyNetworkActivity", "Unspecified Error " + ex.getMessage());
            }

            // increment the month value
            if (month == 12)
            {
                month = 1;
                year++;
            }
            else
                month++;
        }
    }

    /**
     * Every view creation makes a new empty list and starts a new download.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
    {
        helpFilename = "Night Sky Network.html";
        mainView = inflater.inflate(R.layout.help_list, root, false);

        installCustomTitle(getString(R.string.nightsky_localastronomyevents));

        events = new ArrayList<>();

        mainList = mainView.findViewById(R.id.helpList_mainList);
        mainList.setOnItemClickListener(this);
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        // create and execute the async task
        eventDownloader = new EventDownloader();
        // execute runs onPreExecute on this thread immediately, so mainList must already be
        // assigned for showBusy.
        eventDownloader.execute();

        return mainView;
    }

    /**
     * Cancelling means onCancelled runs instead of onPostExecute, so no adapter or alert touches a
     * detached fragment.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if (eventDownloader != null)
            eventDownloader.cancel(true);
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean valid(String s)
    {
        if ((s != null) && (s.length() > 0))
            return true;
        else
            return false;
    }

    /**
     * Escapes HTML special characters for values placed into the detail page. Null passes through
     * unchanged.
     */
    private static String htmlText(String s)
    {
        if (s == null)
            return null;
        return TextUtils.htmlEncode(s);
    }

    /**
     * Positions map one-to-one onto events. The credits row opens the bundled help page, section
     * headers are disabled by the adapter, and every other row gets a generated HTML page.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NSNEvent event = events.get(position);

        // if its the credits show the credits page in a web view fragment
        if (event.type == NSNEvent.CREDITS_ENTRY)
        {
            String url = "file:///skysafaridata/Help/EN/" + "Night Sky Network.html" + getCSSFileString();
            WebViewFragment fragment = new WebViewFragment();
            fragment.url = url;
            CommonFragment.addFragment(fragment, R.id.mainContentView);
            return;
        }

        // set the css file
        StringBuffer cssFile = new StringBuffer();
        cssFile.append("./");
        if (SkySafariActivity.isNightVision())
            cssFile.append("NightVision");
        else
            cssFile.append("Onyx");
        if (SkySafariActivity.isRunningOnTablet(getActivity()))
            cssFile.append("-iPad");
        cssFile.append(".css");

        String startEndDate;
        // The same start and end shows one date; otherwise the page shows "start to end".
        if (event.startDate.equals(event.endDate))
            startEndDate = htmlText(event.startDate);
        else
            startEndDate = String.format("%s to %s", htmlText(event.startDate), htmlText(event.endDate));

        // string for google maps
        // use the street address if it starts with a digit, otherwise the coordinates
        // valid() is checked first, so a null locationAddress never reaches charAt
        boolean startsWithDigit = valid(event.locationAddress) && Character.isDigit(event.locationAddress.charAt(0));
        String googleMapsLinkStr = "";
        // The map link prefers a street address whose first character is a digit, together with a
        // city and state. Otherwise it uses the coordinates labelled with the location name; with
        // neither, it is an empty string.
        if (startsWithDigit && valid(event.locationCity) && valid(event.locationState))
        {
            googleMapsLinkStr = String.format("<a href=\"https://maps.google.com/maps?q=%s %s, %s\">" + getString(R.string.nightsky_mapit) + "</a>", htmlText(event.locationAddress), htmlText(event.locationCity), htmlText(event.locationState));
        }
        else if (valid(event.locationLatitude) && valid(event.locationLongitude))
        {
            googleMapsLinkStr = String.format("<a href=\"https://maps.google.com/maps?q=%s@%s,%s\">" + getString(R.string.nightsky_mapit) + "</a>", htmlText(event.locationName), htmlText(event.locationLatitude), htmlText(event.locationLongitude));
        }

        String locationInfo = null;
        // The location block is built if any of name, address, city or state is present, and the
        // address line appears only when the address is non-empty. A missing part formatted with
        // %s prints as "null".
        if ((event.locationName != null) || (event.locationAddress != null) || (event.locationCity != null) || (event.locationState != null))
        {
            if ((event.locationAddress != null) && (event.locationAddress.length() > 0))
                locationInfo = String.format("%s<br>%s<br>%s, %s %s<br>%s", htmlText(event.locationName), htmlText(event.locationAddress), htmlText(event.locationCity), htmlText(event.locationState), htmlText(event.locationZip), googleMapsLinkStr);
            else
                locationInfo = String.format("%s<br>%s, %s %s<br>%s", htmlText(event.locationName), htmlText(event.locationCity), htmlText(event.locationState), htmlText(event.locationZip), googleMapsLinkStr);
        }

        // This link is built even when eventURL is absent.
        String pageLinkStr = String.format("<a href=\"%s\">" + getString(R.string.nightsky_eventwebpage) + "</a>", htmlText(event.eventURL));

        // The page is assembled as: stylesheet link, centred title, a table of date and optional
        // time, club, location and phone rows, a rule, the web page link, then the feed's
        // description.
        StringBuffer description = new StringBuffer();
        description.append("<html>");
        description.append("<head>");
        description.append(String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>", cssFile.toString()));
        description.append("<meta name=\"viewport\" content=\"initial-scale = 1.0\">");
        description.append("</head>");

        description.append(String.format("<div align=\"center\"><b><h1>%s</h1></b></div>", htmlText(event.title)));

        description.append("<table border=\"0\" cellpadding=\"4\">");

        // date row
        description.append("<tr>");
        description.append("<td align=\"right\">" + getString(R.string.nightsky_date) + "</td>");
        description.append(String.format("<td>%s</td>", startEndDate));
        description.append("</tr>");

        // time row
        if (valid(event.startTime))
        {
            description.append("<tr>");
            description.append("<td align=\"right\">" + getString(R.string.nightsky_time) + "</td>");
            description.append(String.format("<td>%s</td>", htmlText(event.startTime)));
            description.append("</tr>");
        }

        // club row
        if (valid(event.clubName))
        {
            description.append("<tr>");
            description.append("<td align=\"right\">" + getString(R.string.nightsky_club) + "</td>");
            description.append(String.format("<td>%s</td>", htmlText(event.clubName)));
            description.append("</tr>");
        }

        // location row
        if (valid(locationInfo))
        {
            description.append("<tr>");
            description.append("<td align=\"right\" valign=\"top\">" + getString(R.string.nightsky_location) + "</td>");
            description.append(String.format("<td>%s</td>", locationInfo));
            description.append("</tr>");
        }

        // phone row
        if (valid(event.clubPhone))
        {
            description.append("<tr>");
            description.append("<td align=\"right\">" + getString(R.string.nightsky_phone) + "</td>");
            description.append(String.format("<td>%s</td>", htmlText(event.clubPhone)));
            description.append("</tr>");
        }

        description.append("</table>");

        description.append("<hr>");

        // website
        description.append(String.format("<p>%s</p>", pageLinkStr));
        // Unlike the other fields, the description is not escaped, so markup in the feed renders
        // as HTML.
        description.append(event.description);
        description.append("</html>");

        // The generated HTML is pushed as a new fragment into the main content container.
        WebViewFragment fragment = new WebViewFragment();
        fragment.html = description.toString();
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    /**
     * Read-only list adapter over events with a one-to-one position mapping. It keeps no
     * observers, so it never notifies the list of changes.
     */
    private class EventListAdapter implements ListAdapter
    {
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        /**
         * Section headers are disabled, so they ignore clicks and onItemClick never sees them.
         */
        public boolean isEnabled(int position)
        {
            NSNEvent event = events.get(position);
            if (event.type == NSNEvent.SECTION_ENTRY)
                return false;

            return true;
        }

        public void registerDataSetObserver(DataSetObserver observer)
        {
        }

        public void unregisterDataSetObserver(DataSetObserver observer)
        {
        }

        public int getCount()
        {
            return events.size();
        }

        /**
         * Callers read rows from events directly, so no item object is exposed here.
         */
        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public boolean hasStableIds()
        {
            return false;
        }

        /**
         * Always inflates a new view instead of reusing convertView, and picks the layout from the
         * row type: section header, credits link or event row.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            NSNEvent event = events.get(position);
            View view;

            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (event.type == NSNEvent.SECTION_ENTRY)
            {
                view = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView titleText = view.findViewById(R.id.listSection_mainText);
                titleText.setText(event.title);
            }
            else if (event.type == NSNEvent.CREDITS_ENTRY)
            {
                // use the simple layout
                view = inflater.inflate(R.layout.simple_row, null, true);
                TextView titleText = view.findViewById(R.id.simpleDisclosureRow_mainText);
                titleText.setTextColor(0xff7f7fff); // link color
                titleText.setText(event.title);
            }
            else
            {
                view = inflater.inflate(R.layout.night_sky_network_row, null, true);
                TextView titleText = view.findViewById(R.id.nightSkyNetworkListRow_mainText);
                titleText.setText(event.title);

                TextView subText = view.findViewById(R.id.nightSkyNetworkListRow_subText);
                // Events without a club show the regional or national event label instead.
                if (valid(event.clubName))
                    subText.setText(event.clubName);
                else
                    subText.setText(R.string.nightsky_regionalnationalevent);
            }

            return view;
        }

        public int getViewTypeCount()
        {
            return 1;
        }

        /**
         * Reports non-empty even with zero rows, but the adapter is installed only when events has
         * rows.
         */
        public boolean isEmpty()
        {
            return false;
        }

        public int getItemViewType(int position)
        {
            // ListView treats -1 as an ignored view type and does not recycle these views, which
            // fits getView always inflating fresh ones.
            return -1;
        }
    }
}
