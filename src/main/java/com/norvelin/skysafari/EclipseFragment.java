/*
 * Shows a countdown to an eclipse event, with links to an interactive map and several web pages.
 * onCreateView uses geocentricSkyEvent if a caller set it and otherwise a built-in event. It puts
 * the event's title on screen and starts a timer from the event's start date. It then asks the
 * Parse remote config for the object ID of a StaticSavedSkyEvent and, if one is found, swaps it in
 * as the current event. The buttons open child fragments that read whichever event is current at
 * click time. The static builder assembles the built-in event from fixed times, a bundled image, a
 * skyset file read from app data, and moon and sun object entries.
 */
package com.norvelin.skysafari;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EclipseFragment extends CustomTitleFragment implements  Constants, View.OnClickListener{

    private SSTextView daysNumberTv;
    private SSTextView hoursNumberTv;
    private SSTextView minsNumberTv;
    private SSTextView secsNumberTv;
    private SSTextView titleTv;
    private SSButton interactiveMapBt;
    private SSButton viewAndSafetyGuideBt;
    private SSButton shareBt;
    private SSButton aboutBt;
    private SSButton recycleBt;

    /**
     * Created once in onCreateView; the remote lookup calls run on this same instance after
     * swapping events.
     */
    Utility.CountDownTimer countDownTimer;
    private Date futureDate;

    /**
     * Null until a caller assigns it before the view is created; onCreateView fills it with the
     * built-in event, and the remote lookup may replace it later.
     */
    protected SavedSkyEventBase geocentricSkyEvent = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.eclipse_layout,container,false);
        installCustomTitle(getString(R.string.eclipse_special_event_init_title));
        doneBtn.setVisibility(View.GONE);

        daysNumberTv = mainView.findViewById(R.id.daysNumberTv);
        hoursNumberTv = mainView.findViewById(R.id.hoursNumberTv);
        minsNumberTv = mainView.findViewById(R.id.minsNumberTv);
        secsNumberTv = mainView.findViewById(R.id.secsNumberTv);
        titleTv = mainView.findViewById(R.id.titleTv);

        interactiveMapBt = mainView.findViewById(R.id.interactiveMapBt);
        viewAndSafetyGuideBt = mainView.findViewById(R.id.eclipse_viewingAndSafetyBtn);
        shareBt = mainView.findViewById(R.id.shareBt);
        aboutBt = mainView.findViewById(R.id.aboutBt);
        recycleBt = mainView.findViewById(R.id.recycleBt);

        interactiveMapBt.setOnClickListener(this);
        viewAndSafetyGuideBt.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        aboutBt.setOnClickListener(this);
        recycleBt.setOnClickListener(this);


        // An event supplied by the caller takes precedence over the built-in one.
        if(geocentricSkyEvent == null)
            geocentricSkyEvent = createMostRecentEclipseSavedSkyEvent(); //default
        titleTv.setText(geocentricSkyEvent.getTitle());
        createCountDownTimer();

        getStaticSavedEventFromRemoteConfiguration();

        return mainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Real-time tracking is switched off and sky chart rendering is paused each time this
        // screen resumes; this class never turns either back on.
        SkySafariActivity.currentInstance.settings.setRealTime(false);
        SkySafariActivity.currentInstance.skyChartRenderPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.stop();
    }

    public void createCountDownTimer()
    {
        if (countDownTimer == null)
            countDownTimer = new Utility.CountDownTimer();
        // Built from the event's start Julian date; each update writes the four values it receives
        // to their text views.
        countDownTimer.create(geocentricSkyEvent.getJdStart(), new Utility.UpdateListener(){
            @Override
            public void onUpdateListener(double days, double hours, double mins, double secs) {
                // Keeps at most one decimal place, so 3.0 shows as 3 and 2.46 as 2.5.
                DecimalFormat myFormatter = new DecimalFormat("0.#");

                daysNumberTv.setText(myFormatter.format(days));
                hoursNumberTv.setText(myFormatter.format(hours));
                minsNumberTv.setText(myFormatter.format(mins));
                secsNumberTv.setText(myFormatter.format(secs));
            }});
        countDownTimer.run();
    }

    public void getStaticSavedEventFromRemoteConfiguration()
    {
        // Skipped when the Parse server isn't connected, which leaves the built-in or
        // caller-supplied event in place.
        if(SCParse.inst().isParseServerConnected() == false)
            return;

        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                // The exception is handed to the shared error handler before the config is checked
                // for null.
                SCParse.inst().errorHandleFailure("SCParse/...CONFIG", "updateCurrentConfigFromRemote", e);
                if (config == null) {
                    return;
                }
                String objectId = config.getString("oneEclipseAppStaticSavedSkyEventID");

                // A missing or empty config key means there is no remote event, so the current one
                // stays.
                if (objectId == null || objectId.length() == 0)
                    return;

                ParseQuery<StaticSavedSkyEvent> query = ParseQuery.getQuery("StaticSavedSkyEvent");
                query.whereEqualTo("objectId", objectId);
                // Matches on objectId, so at most one row is expected.
                query.setLimit(1);
                query.getFirstInBackground(new GetCallback<StaticSavedSkyEvent>() {
                            @Override
                            public void done(StaticSavedSkyEvent geocentricSkyEvent, ParseException e) {
                        // A failed or empty query leaves the current event untouched. The callback
                        // parameter shadows the field, hence the qualified assignment; on success
                        // the title is updated and the timer is rebuilt from the new start date.
                        if(geocentricSkyEvent != null) {
                            EclipseFragment.this.geocentricSkyEvent = geocentricSkyEvent;
                            titleTv.setText(EclipseFragment.this.geocentricSkyEvent.getTitle());
                            createCountDownTimer();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == interactiveMapBt)
        {
            SavedSkyEventFragment fragment = new SavedSkyEventFragment();
            // The map fragment gets the current event, with its own countdown turned off.
            fragment.geocentricSkyEvent
                    = this.geocentricSkyEvent;
            fragment.showCountDownTimer = false;
            CommonFragment.addFragment(fragment, R.id.mainContentView);
        }
        else if (v == viewAndSafetyGuideBt)
        {
            WebViewFragment webViewFragment = new WebViewFragment();
            // The guide URL is read from the current event at click time, so it follows any remote
            // replacement.
            webViewFragment.url = this.geocentricSkyEvent.getDescriptiveHtmlUrl();
            webViewFragment.title = "";
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
        else if (v == shareBt)
        {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.url = "https://articles.example/feature-articles/2023-share-eclipse-story-awb.html";
            webViewFragment.title = "";
            // Only the share page sets showSettingsFiles.
            webViewFragment.showSettingsFiles = true;
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
        else if (v == aboutBt)
        {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.url = "https://articles.example/feature-articles/2023-about-awb.html";
            webViewFragment.title = "";
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
        else if (v == recycleBt)
        {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.url = "https://articles.example/feature-articles/2024-recycle-eclipse-glasses.html";
            webViewFragment.title = "";
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
    }

    /**
     * Builds the default event entirely on the device from fixed start, maximum and end Julian
     * dates, a bundled image, a KML file path, a skyset file and two sky object entries.
     */
    protected static StaticSavedSkyEvent create2024EclipseSavedSkyEvent() {
        StaticSavedSkyEvent returnEvent = new StaticSavedSkyEvent();
        returnEvent.initialize();

        returnEvent.setTitle("2024 Total Eclipse");
        returnEvent.setEventDescription("The eclipse will be visible along a narrow path that crosses North America - passing over Mexico, the United States from Texas to Maine and up through Canada. Elsewhere in the Americas - from Yukon to the tip of Colombia and Venezuela - a partial eclipse will be visible.");

        returnEvent.setType(1);
        returnEvent.setSubtype(16);
        returnEvent.setKmlFilePath("TSE_2024_04_08");

        // Decoded through SkySafariActivity.currentInstance, so that activity must exist when this
        // static method runs.
        returnEvent.setResolvedImage(BitmapFactory.decodeResource(SkySafariActivity.currentInstance.getResources(), R.drawable.eclipse_2024));

        returnEvent.setJdStart(2460409.15417);
        returnEvent.setJdMax(2460409.26204); // time of the greatest eclipse
        returnEvent.setJdEnd(2460409.36597);
        returnEvent.setLatLonMax(new ParseGeoPoint(25.119, -104.136612806));
        returnEvent.setElevationMax(1);
        returnEvent.setDescriptiveHtmlUrl("https://articles.example/feature-articles/2024-total-solar-eclipse.html");

        // Collects the skyset file line by line, adding a newline after each line.
        String skysetData = "";


        String skysetFilePath = "file:///skysafaridata/SkyData/SkySets/2024EclipseFromOrbit.skyset";
        try {
            InputStream in = SkySafariData.getInstance().openInputStream(skysetFilePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line=new String("");
            // The loop ends at the end of the stream; a read error is logged and stops reading,
            // keeping the lines already gathered.
            while (line!=null) {
                try {
                    line= reader.readLine();
                    if (line!=null)
                        skysetData+=line+"\n";
                } catch (Exception ex) {
                    Log.e("EclipseFragment", ex.toString());
                    break;
                }
            }
            reader.close();
        }catch(Exception ex){
            // If the file cannot be opened, the error is logged and the event is still built with
            // whatever text was gathered.
            Log.e("EclipseFragment", ex.toString());
        }
        returnEvent.setSkysetData(skysetData);


        // Sky objects are stored under string keys, with the moon as "0" and the sun as "1".
        HashMap<Object, Map> skyObjectsRootNode = new HashMap<Object, Map>();

        SkyObjectID moonObjectId = new SkyObjectID();
        SkyObjectID.setMoonSkyObjectID(moonObjectId);
        SkyObjectHashMap moonTransientMapExtendedData = SkyObjectHashMap.createWithSkyObjectID(moonObjectId);
        moonTransientMapExtendedData.prepareToPersist();
        skyObjectsRootNode.put(Integer.valueOf(0).toString(), moonTransientMapExtendedData.getParseMap());


        SkyObjectID sunObjectId = new SkyObjectID();
        SkyObjectID.setSunSkyObjectID(sunObjectId);
        SkyObjectHashMap sunTransientMapExtendedData = SkyObjectHashMap.createWithSkyObjectID(sunObjectId);
        sunTransientMapExtendedData.prepareToPersist();

        skyObjectsRootNode.put(Integer.valueOf(1).toString(), sunTransientMapExtendedData.getParseMap());

        returnEvent.setSkyObjects(skyObjectsRootNode);

        return returnEvent;
    }

    /**
     * Delegates to the single built-in builder; onCreateView calls this when no event was
     * supplied.
     */
    public static StaticSavedSkyEvent createMostRecentEclipseSavedSkyEvent()
    {
        return create2024EclipseSavedSkyEvent();
    }
}
