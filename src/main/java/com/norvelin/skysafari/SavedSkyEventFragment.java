/*
 * Shows one saved sky event on a screen with an optional countdown, a map, a list of contact
 * times, and audio-timer and share buttons, and recomputes the event for whatever spot the user
 * picks. A device location or a long press on the map goes through setEventViewingLocation into
 * the global SkyChart observer. updateLocationRelativeSkyEvent then searches for the matching
 * event, and updateUIForEvent redraws the texts and the time list from it. The list adapter and
 * the formatting helpers all read the shared locationRelativeSkyEvent and observer fields.
 * onResume snapshots the SkyChart location and time zone and onPause writes them back, so picks
 * made here do not outlast the screen.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.parse.Parse;
import com.norvelin.skysafari.scparse.SavedSkyEvent;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click listener for its own buttons and as the ready callback for the embedded map
 * view. geocentricSkyEvent must be assigned before the view is created, because onCreateView reads
 * it at once.
 */
public class SavedSkyEventFragment extends CustomTitleFragment implements Constants, View.OnClickListener, OnMapReadyCallback {

    private static final String APP_STORE_URL = "https://one-eclipse-play-store-URL-path";
    /**
     * Log tag, also passed as the tag of the audio timer bottom sheet.
     */
    private static final String TAG = "SavedSkyEventFragment";

    private NestedScrollView savedSkyEventContainerNsv;
    private SSTextView daysNumberTv, hoursNumberTv, minsNumberTv, secsNumberTv;
    private SSButton audioTimerBt;

    private ConstraintLayout countdownTimerCL;

    private SSButton currentLocationBt;
    private SSTextView chosenLocationDescription;
    private RecyclerView durationList;

    private CustomMapView mMapView;
    private GoogleMap mGMap;

    private SSButton viewAndSafetyGuideBt;

    private SSTextView eventLocationDetail;
    private SSTextView eventLocationTiming;
    private SSTextView eventDescription;

    /**
     * The single marker for the chosen location; updateCurrentLocationMarker removes the previous
     * one before adding another, so at most one is on the map.
     */
    Marker marker = null;

    /**
     * Created in onMapReady, so setCurrentLocation depends on the map having become ready first.
     */
    FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * The saved event this screen shows. Its start and end bound the search in
     * updateLocationRelativeSkyEvent, and its title, description, guide URL, KML path and sky-set
     * data feed the UI and the detail screen.
     */
    public SavedSkyEventBase geocentricSkyEvent;
    /**
     * When true and the event has a finite start, onCreateView shows and starts the countdown;
     * otherwise the countdown block is hidden.
     */
    public boolean showCountDownTimer = false;
    private Utility.CountDownTimer countDownTimer;

    /**
     * Observer position in radians and time zone in days east. Only setEventViewingLocation sets
     * them, and a tapped time row copies the position into the event.
     */
    private double observerLatitudeRads, observerLongitudeRads,
            observerTimezoneDaysEast;

    /**
     * Snapshot of the SkyChart observer taken in onResume and restored in onPause, undoing the
     * location changes this screen makes.
     */
    private double savedLongitudeRads, savedLatitudeRads, savedElevation;
    private double savedTimezoneDaysEast;
    private boolean savedDoAutoDaylight;

    /**
     * Event found for the chosen location. It is never null once updateLocationRelativeSkyEvent
     * has run, because a blank SkyEventJ stays in place when the search finds nothing.
     */
    private SkyEventJ locationRelativeSkyEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.saved_sky_event_layout, container, false);
        // geocentricSkyEvent must already be set here, since its title is read before any view is
        // looked up.
        installCustomTitle(geocentricSkyEvent.getTitle());

        savedSkyEventContainerNsv = mainView.findViewById(R.id.savedSkyEventContainerNsv);
        daysNumberTv = mainView.findViewById(R.id.daysNumberTv);
        hoursNumberTv = mainView.findViewById(R.id.hoursNumberTv);
        minsNumberTv = mainView.findViewById(R.id.minsNumberTv);
        secsNumberTv = mainView.findViewById(R.id.secsNumberTv);
        audioTimerBt = mainView.findViewById(R.id.audioTimerBt);

        countdownTimerCL = mainView.findViewById(R.id.countdownTimerCL);

        // The countdown appears only when requested and when the start date is not negative
        // infinity, which the code treats as having no start to count down to.
        if (showCountDownTimer && geocentricSkyEvent.getJdStart() != Double.NEGATIVE_INFINITY){
            countdownTimerCL.setVisibility(View.VISIBLE);

            if (countDownTimer == null)
                countDownTimer = new Utility.CountDownTimer();
            countDownTimer.create(geocentricSkyEvent.getJdStart(), new Utility.UpdateListener() {
                @Override
                public void onUpdateListener(double days, double hours, double mins, double secs) {
                    // The pattern shows at most one decimal place and drops a trailing zero, so
                    // 3.0 prints as 3 and 2.54 as 2.5.
                    DecimalFormat decimalFormat = new DecimalFormat("0.#");
                    daysNumberTv.setText(decimalFormat.format(days));
                    hoursNumberTv.setText(decimalFormat.format(hours));
                    minsNumberTv.setText(decimalFormat.format(mins));
                    secsNumberTv.setText(decimalFormat.format(secs));
                }
            });

            // The listener receives the remaining days, hours, minutes and seconds and writes them
            // straight into the four number views.
            countDownTimer.run();
        }else{
            countdownTimerCL.setVisibility(View.GONE);
        }

        chosenLocationDescription = mainView.findViewById(R.id.chosenLocationDescription);
        currentLocationBt = mainView.findViewById(R.id.currentLocationBt);
        durationList = mainView.findViewById(R.id.durationListRv);
        durationList.setLayoutManager(new LinearLayoutManager(
                container.getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here at view creation rather than
        // later while drawing.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_events)));
        durationList.addItemDecoration(dividerItemDecoration);

        mMapView =  mainView.findViewById(R.id.mapView);
        // The map view needs the fragment's lifecycle calls forwarded to it, starting with
        // onCreate here. The overrides below forward the rest, and onMapReady runs once the map is
        // ready.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        viewAndSafetyGuideBt = mainView.findViewById(R.id.viewSafetyGuideBt);
        // The guide button is enabled only when the event's descriptive HTML URL is non-empty.
        viewAndSafetyGuideBt.setEnabled(eventHasViewingGuide());

        eventLocationDetail = mainView.findViewById(R.id.eventLocationDetail);
        eventLocationTiming = mainView.findViewById(R.id.eventLocationTiming);
        eventDescription = mainView.findViewById(R.id.eventDescription);

        currentLocationBt.setOnClickListener(this);
        viewAndSafetyGuideBt.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        audioTimerBt.setOnClickListener(this);

        // Without description text, the description view keeps whatever the layout gave it.
        if (eventHasDescriptionText()){
            eventDescription.setText(geocentricSkyEvent.getEventDescription());
        }

        if (SkySafariApp.ONE_ECLIPSE){
            if (geocentricSkyEvent.getTitle().length() > 0){
                setTitle(geocentricSkyEvent.getTitle());
            }else{
                setTitle(getString(R.string.app_name));
            }
        }else{
            if (geocentricSkyEvent.getTitle().length() > 0){
                ;
            }
        }

        // Sharing is offered only when ONE_ECLIPSE is set.
        shareBtn.setVisibility(SkySafariApp.ONE_ECLIPSE ? View.VISIBLE : View.GONE);

        // Runs the first event search and fills the detail texts and time list before the map is
        // ready or any location is picked.
        updateLocationRelativeSkyEvent();

        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (v == viewAndSafetyGuideBt){
            // The guide opens when the user is premium or ONE_ECLIPSE is set. Otherwise a bottom
            // sheet offers a free trial whose action opens the subscriptions screen, and
            // cancelling does nothing.
            if (SkySafariActivity.isPremium() || SkySafariApp.ONE_ECLIPSE) {
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.url = geocentricSkyEvent.getDescriptiveHtmlUrl();
                CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
            } else {
                Context context = Parse.getApplicationContext();
                SkySafariBottomSheet skySafariBottomSheet = new SkySafariBottomSheet();
                // The last argument to showBottomSheet tags the sheet, which tells the guide
                // prompt apart from the audio prompt below.
                skySafariBottomSheet
                        .setTitleText(context.getString(R.string.generic_app_subscriptionrequired))
                        .setSubtitleText(context.getString(R.string.one_eclipse_guide_bottom_sheet_subtitle))
                        .setFirstActionText(context.getString(R.string.generic_app_subscription_freetrial))
                        .isSecondAction(false)
                        .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                            @Override
                            public void onFirstActionListener() {
                                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                                CommonFragment.addFragment(subscriptionsFragment, R.id.mainContentView);
                            }

                            @Override
                            public void onCancelActionListener() {
                            }
                        }, "eventGuide");
            }
        }

        // Re-centres on the device's last known location; it does nothing without location
        // permission.
        if (v == currentLocationBt){
            setCurrentLocation();
        }

        if (v == shareBtn){
            //share some text, including the link to the One Eclipse app.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.eclipse_special_event_init_title));
            // The share-text string is a format that takes the app name and then the store URL, in
            // that order.
            sendIntent.putExtra(Intent.EXTRA_TEXT,String.format(getString(R.string.check_out_on_play_store), getString(R.string.app_name), APP_STORE_URL));
            sendIntent.setType("text/plain");

            // A chooser titled with the event title lets the user pick which app receives the
            // plain-text share.
            startActivity(Intent.createChooser(sendIntent, geocentricSkyEvent.getTitle()));
        }

        if (v == audioTimerBt){
            // The same premium gate as the guide button applies. When open, the button toggles the
            // audio timer on or off.
            if (SkySafariActivity.isPremium() || SkySafariApp.ONE_ECLIPSE) {
                audioTimerButtonTapped();
            } else {
                Context context = Parse.getApplicationContext();
                SkySafariBottomSheet skySafariBottomSheet = new SkySafariBottomSheet();
                skySafariBottomSheet
                        .setTitleText(context.getString(R.string.generic_app_subscriptionrequired))
                        .setSubtitleText(context.getString(R.string.one_eclipse_audio_bottom_sheet_subtitle))
                        .setFirstActionText(context.getString(R.string.generic_app_subscription_freetrial))
                        .isSecondAction(false)
                        .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                            @Override
                            public void onFirstActionListener() {
                                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                                CommonFragment.addFragment(subscriptionsFragment, R.id.mainContentView);
                            }

                            @Override
                            public void onCancelActionListener() {
                            }
                        }, "eclipseAudio");
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        mGMap = googleMap;

        // Night styling for the map comes from a raw JSON style resource.
        MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(getActivity(),R.raw.map_night_style);

        mGMap.setMapStyle(styleOptions);

        try{
            // The eclipse path overlay is read from the bundled KML raw resource that the event's
            // KML path names, in lower case. A missing resource or a parse or read failure is only
            // logged, leaving the map usable without the overlay.
            int kmlResource = 0;
            if (geocentricSkyEvent.getKmlFilePath()!=null){
                kmlResource = getResources().getIdentifier(geocentricSkyEvent.getKmlFilePath().toLowerCase(Locale.ROOT), "raw", getContext().getPackageName());
            }

            KmlLayer mKmlLayer = new KmlLayer(mGMap, kmlResource, getContext());
            mKmlLayer.addLayerToMap();

            for (KmlContainer container : mKmlLayer.getContainers()){
                if (container.hasContainers())
                    ;
            }
        } catch (XmlPullParserException xmlPullParserException){
            Log.e(TAG, xmlPullParserException.toString());
        } catch (IOException iOException){
            Log.e(TAG, iOException.toString());
        } catch (Resources.NotFoundException notFoundException){
            Log.e(TAG, notFoundException.toString());
        }

        //Only enable the location features when location permission has been granted.
        mGMap.getUiSettings().setMyLocationButtonEnabled(false);
        // If neither fine nor coarse location is granted, the method stops here. The map then
        // keeps its default camera and controls, and long-press selection and the first location
        // lookup are never set up.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        mGMap.setMyLocationEnabled(true);
        mGMap.getUiSettings().setZoomControlsEnabled(true);
        mGMap.getUiSettings().setZoomGesturesEnabled(true);
        mGMap.getUiSettings().setCompassEnabled(true);
        mGMap.getUiSettings().setAllGesturesEnabled(true);

        // Starting view at zoom 3.5 over a fixed point, before the device location can animate the
        // camera elsewhere.
        mGMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.747531, -101.639567), 3.5f));

        // Fades the map view to full opacity over one second.
        mMapView.animate().alpha(1).setDuration(1000);

        // A long press anywhere on the map makes that point the viewing location.
        mGMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                setEventViewingLocation(latLng);
            }
        });

        // Asks for the last known device location, which becomes the viewing location when one is
        // available.
        setCurrentLocation();
    }

    /**
     * Keeps at most one marker by removing the old one first; a hue of 0 picks the red default
     * pin.
     */
    private void updateCurrentLocationMarker(LatLng latLng){
        if (marker != null)
            marker.remove();

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latLng).icon(BitmapDescriptorFactory.defaultMarker(0));

        marker = mGMap.addMarker(markerOptions);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard against lifecycle calls that arrive before onCreateView has found
        // the map view.
        if (mMapView!=null)
            mMapView.onResume();

        // The audio button reflects whether eclipse notifications are already scheduled, which may
        // have changed while the screen was away.
        setAudioTimerButtonUISelected(SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses());

        SkySafariActivity.currentInstance.exitOrbitGoHome(false);

        // Snapshots the current SkyChart observer before this screen changes it; onPause restores
        // exactly these values.
        savedLongitudeRads = SkyChart.getLongitude();
        savedLatitudeRads = SkyChart.getLatitude();
        savedElevation = SkyChart.getElevation();
        savedTimezoneDaysEast = SkyChart.getTimeZone();
        savedDoAutoDaylight = SkyChart.doAutoDaylightTime();

        // A location picked before the screen was left is applied again to the observer.
        if (marker != null)
            setEventViewingLocation(marker.getPosition());

        // Refreshes the texts and list from the current locationRelativeSkyEvent.
        updateUIForEvent();

        // Real-time mode is turned off and sky chart rendering is paused while this screen is
        // visible; onPause resumes rendering.
        SkySafariActivity.currentInstance.settings.setRealTime(false);
        SkySafariActivity.currentInstance.skyChartRenderPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView!=null)
            mMapView.onPause();

        // Restores the observer snapshot from onResume, so a location picked on this map does not
        // stay in effect elsewhere.
        SkyChart.setLocation(savedLongitudeRads, savedLatitudeRads, savedElevation);
        SkyChart.setTimeZone(savedTimezoneDaysEast);
        SkyChart.doAutoDaylightTime(savedDoAutoDaylight);
        SkySafariActivity.currentInstance.skyChartRenderResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mMapView!=null)
            mMapView.onDestroy();
        if(countDownTimer!=null)
            countDownTimer.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mMapView!=null)
            mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mMapView!=null)
            mMapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView!=null){
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView!=null)
            mMapView.onLowMemory();
    }

    /**
     * Offers two ways to play the audio timer. The first action registers notifications with
     * isMono true and the second with false, while cancelling clears the button's selected look.
     */
    void beginPlayingAudioTimer(){
        SkySafariBottomSheet skySafariBottomSheet = new SkySafariBottomSheet();
        skySafariBottomSheet
                .setTitleText(getString(R.string.oneclipse_audio_title))
                .setSubtitleText(getString(R.string.oneclipse_audio_subtitle))
                .setFirstActionText(getString(R.string.oneclipse_audio_first_action))
                .setSecondActionText(getString(R.string.oneclipse_audio_secondAction))
                .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                    @Override
                    public void onFirstActionListener() {
                        registerAudioNotifications(true);
                    }

                    @Override
                    public void onSecondActionListener() {
                        registerAudioNotifications(false);
                    }

                    @Override
                    public void onCancelActionListener() {
                        setAudioTimerButtonUISelected(false);
                    }
                }, TAG);
    }

    void endPlayingAudioTimer(){
        // Cancels the pending solar eclipse notifications and shows the button as muted.
        SkySafariActivity.NotificationMgr.cancelLocalNotificationsForSolarEclipses();

        setAudioTimerButtonUISelected(false);
    }

    void registerAudioNotifications(boolean isMono){
        // The button is marked selected only when setup reports success, so a failed setup leaves
        // it unchanged.
        if (SkySafariActivity.NotificationMgr.setUpLocalNotificationsForEvent(locationRelativeSkyEvent, isMono)){
            setAudioTimerButtonUISelected(true);
        }
    }

    void audioTimerButtonTapped(){
        // Toggles based on whether notifications are pending, not on the button's selected state.
        if (SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses()){
            endPlayingAudioTimer();
        }else{
            beginPlayingAudioTimer();
        }
    }


    private void setCurrentLocation(){
        // Without fine or coarse location permission nothing happens; no permission request is
        // made here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        if (fusedLocationProviderClient == null){
            return;
        }
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The last known location can be null, for example when no fix has been recorded,
                // and is then ignored.
                if (location != null){

                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Sets the observer and recomputes the event, then animates the camera to the
                    // point at zoom 3.5.
                    setEventViewingLocation(latLng);

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 3.5f);
                    mGMap.animateCamera(cameraUpdate);
                }
            }
        });
    }

    private boolean eventHasDescriptionText(){
        // Expects a non-null description; an empty string counts as no description.
        return geocentricSkyEvent.getEventDescription().length() > 0;
    }

    private boolean eventHasViewingGuide(){
        return geocentricSkyEvent.getDescriptiveHtmlUrl().length() > 0;
    }

    /**
     * Replaces the saved event and at once reruns the search, which also redraws the UI, so the
     * views must exist before this is called.
     */
    void setGeocentricSkyEvent(SavedSkyEvent savedSkyEvent){
        geocentricSkyEvent = savedSkyEvent;
        updateLocationRelativeSkyEvent();
    }

    void updateUIForEvent(){
        // A fresh adapter is attached each time, so the list is re-bound against the current event
        // and row count.
        eventLocationDetail.setText(eventDetailsForChosenLocation());
        eventLocationTiming.setText(eventTimingForChosenLocation());
        durationList.setAdapter(new DurationListAdapter());
    }

    protected void updateLocationRelativeSkyEvent(){

        SkyEventConfigurationJ skyEventConfiguration = new SkyEventConfigurationJ();
        // Copies the saved event's types into the search configuration, then sets
        // visibleFromAnywhere to false before searching.
        SkyEvents.configurationMatchingTypesForEvent(geocentricSkyEvent.getNativeSkyEvent(), skyEventConfiguration);

        skyEventConfiguration.visibleFromAnywhere = false;

        //Find the matching event within half a day around the chosen event's time span.
        ArrayList<SkyEventJ> startEvents = new ArrayList<>();
        // The window is widened by half a day on each side. A saved event from JD 1000.2 to 1000.4
        // is searched from 999.7 to 1000.9.
        SkyEvents.findSkyEventsUsingLock(skyEventConfiguration, geocentricSkyEvent.getJdStart() - 0.5, geocentricSkyEvent.getJdEnd() + 0.5, startEvents, 5);

        //Initialise the single variable that is used for all calculations.
        locationRelativeSkyEvent = new SkyEventJ();

        if (startEvents.size() > 0) {
            // Only the first result is used; with no result, the blank SkyEventJ created above
            // stays in place.
            locationRelativeSkyEvent = startEvents.get(0);
        }

        // Redraws from the new event, since callers rely on this method to refresh the screen.
        updateUIForEvent();
    }

    boolean hasTotalEclipseEventTimes(){
        //Are there both a start and an end time for the total phase?
        boolean hasStartOfTotal, hasEndOfTotal;
        // A phase time counts only when it is finite and non-zero. Both the start and end of the
        // total phase must pass for the five-row layout.
        hasStartOfTotal = !Double.isInfinite(locationRelativeSkyEvent.jdStartTotal) && locationRelativeSkyEvent.jdStartTotal != 0;
        hasEndOfTotal = !Double.isInfinite(locationRelativeSkyEvent.jdEndTotal)  && locationRelativeSkyEvent.jdEndTotal != 0 ;

        return hasStartOfTotal && hasEndOfTotal;
    }

    boolean hasLocalEclipseEvent(){
        // The row count, titles, detail text and timing text all branch on this type check.
        return locationRelativeSkyEvent.type == 1;
    }

    /**
     * Five rows cover start, start of the total phase, maximum, end of the total phase and end.
     * Three rows cover start, maximum and end, and zero leaves the list empty.
     */
    protected int numberOfEventTimes(){
        if (hasTotalEclipseEventTimes()){
            return 5;
        }
        if (locationRelativeSkyEvent.type == 1){
            return 3;
        }
        return 0;
    }

    protected double eventJulianDateForRow(int row){
        if (hasTotalEclipseEventTimes()){
            if (row == 0)
                return locationRelativeSkyEvent.jdStart;
            if (row == 1)
                return locationRelativeSkyEvent.jdStartTotal;
            if (row == 2)
                return locationRelativeSkyEvent.jdMax;
            if (row == 3)
                return locationRelativeSkyEvent.jdEndTotal;
            if (row == 4)
                return locationRelativeSkyEvent.jdEnd;
        } else {
            if (row == 0){
                return locationRelativeSkyEvent.jdStart;
            }
            if (row == 1){
                return locationRelativeSkyEvent.jdMax;
            }
            if (row == 2){
                return locationRelativeSkyEvent.jdEnd;
            }
        }
        // Rows outside the chosen layout, such as row 5, fall back to the time of maximum.
        return locationRelativeSkyEvent.jdMax;
    }

    protected String eventTimeTitleForRow(int row){

        // subType holds the eclipse kind as flag bits, read with the masks labelled below.
        int typeBits = locationRelativeSkyEvent.subType;

        if (!hasLocalEclipseEvent()){
            return null;
        }

        // Row 0 is always the start of the partial phase once a local eclipse exists.
        if (row == 0){
            return getString(R.string.start_of_partial_eclipse);
        }

        // With the partial bit set, rows 1 and 2 are answered here before the total branch, while
        // rows 3 and 4 still fall through to it.
        if ((typeBits & 0x08) != 0){ //partial
            if (row == 1)
                return getString(R.string.eclipse_maximum);
            if (row == 2)
                return getString(R.string.end_of_partial_eclipse);
        }

        // For an event with both total-phase times, rows 1 and 3 fill the start and end templates
        // with the type name. For example, the annular name is used when only bit 0x20 is set.
        if (hasTotalEclipseEventTimes()){
            String totalEclipseTypeStr = getString(R.string.total_eclipse);
            String startOfEclipseTypeStr = null;
            String endOfEclipseTypeStr = null;

            //Choose the correct string to use for total/annular/hybrid eclipses.
            if ((typeBits & 0x10) != 0){ //Total
                totalEclipseTypeStr = getString(R.string.total_eclipse);
            }else if ((typeBits & 0x40) != 0) { //Hybrid
                totalEclipseTypeStr = getString(R.string.hybrid_eclipse);
            }else if ((typeBits & 0x20) != 0){ //Annular
                totalEclipseTypeStr = getString(R.string.annular_eclipse);
            }
            //Templates that take the eclipse type name.
            startOfEclipseTypeStr = getString(R.string.start_of_eclipse_type_template);
            endOfEclipseTypeStr = getString(R.string.end_of_eclipse_type_template);

            //Present all 5 rows.
            if (row == 1){
                return String.format(startOfEclipseTypeStr, totalEclipseTypeStr);
            }
            if (row == 2){
                return getString(R.string.maximum_eclipse);
            }
            if (row == 3){
                return String.format(endOfEclipseTypeStr, totalEclipseTypeStr);
            }
            if (row == 4){
                return getString(R.string.end_of_partial_eclipse);
            }
        } else {
            if (row == 1){
                return getString(R.string.maximum_eclipse);
            }
            if (row == 2){
                return getString(R.string.end_of_partial_eclipse);
            }
        }

        // null when the row has no title in this layout, which leaves the title view empty.
        return null;
    }

    protected String eventTimeStringForRow(int row){

        String localTimeFormatStr = SkyChart.getLocalTimeFormat();
        // The chart's 12-hour and 24-hour formats are widened to show seconds, so 2:15 PM becomes
        // 2:15:07 PM. Any other format is used as given.
        if (localTimeFormatStr.equals("%I:%M %p")){
            localTimeFormatStr = "%I:%M:%S %p";
        } else if (localTimeFormatStr.equals("%H:%M")){
            localTimeFormatStr = "%H:%M:%S";
        }

        return SkyChart.formatLocalDateTime(localTimeFormatStr, eventJulianDateForRow(row));
    }

    String eventTimingForChosenLocation(){
        int typeBits = locationRelativeSkyEvent.subType;

        if (!hasLocalEclipseEvent()){
            // With no local eclipse, the timing line shows the duration label with a dash.
            return String.format("%s: -", getString(R.string.eclipse_duration));
        }

        String durationStr = "-";

        // Total, hybrid and annular events show a duration; the partial case below shows a
        // percentage instead.
        if ((typeBits & 0x10) != 0 /* total */ || (typeBits & 0x40) != 0 /* hybrid */ || (typeBits & 0x20) != 0 /* annular */){

            if (!Double.isInfinite(locationRelativeSkyEvent.jdEnd * -1) && !Double.isInfinite(locationRelativeSkyEvent.jdStart)){
                // Uses the whole event span, replaced by the total-phase span when both of its
                // times are valid.
                double duration = (locationRelativeSkyEvent.jdEnd - locationRelativeSkyEvent.jdStart);
                if (hasTotalEclipseEventTimes()){
                    duration = (locationRelativeSkyEvent.jdEndTotal - locationRelativeSkyEvent.jdStartTotal);
                }
                // Splits a day fraction into whole hours, minutes and seconds by truncation. For
                // example, 0.003 days is 0.072 hours, giving 0 hours; 4.32 minutes gives 4, and
                // the remaining 0.32 minutes gives 19 seconds.
                duration *= 24.0;
                int hours = (int) duration;
                duration = ((duration - hours) * 60);
                int minutes = (int) duration;
                duration = (duration - minutes) * 60;
                int seconds = (int) duration;

                // Durations of an hour or more use hh:mm:ss; shorter ones spell out minutes and
                // seconds, such as 4 minutes 19 seconds.
                if (hours > 0){
                    durationStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                }
                else {
                    durationStr = String.format("%d %s %d %s", minutes, getString(R.string.minutes), seconds, getString(R.string.seconds));
                }

                return String.format("%s: %s", getString(R.string.eclipse_duration), durationStr);
            }

        } else if ((typeBits & 0x08) != 0){ //partial
            // The Sun's fraction covered by the Moon at the event's best time, times 100. A
            // fraction of 0.4567 shows 45.67%, and zero or less shows a dash.
            double percentEclipsed = SkyChart.sunEclipsedByMoonFraction(locationRelativeSkyEvent.jdBest()) * 100.0;
            String percentEclipsedStr = percentEclipsed > 0 ? String.format("%.2f%%", percentEclipsed) : " - ";
            return String.format("%s: %s", getString(R.string.percent_eclipsed), percentEclipsedStr);
        }

        // Reached when a central eclipse lacks a finite start or end, or when none of the solar
        // bits is set.
        return String.format("%s: -", getString(R.string.eclipse_duration));
    }

    String eventDetailsForChosenLocation(){
        String eventDetailStr = "-";

        int typeBits = locationRelativeSkyEvent.subType;

        String noEventStr = getString(R.string.no_event);
        String typeStr = noEventStr;


        if (hasLocalEclipseEvent()){


            // Bits are tested in priority order, so an event with both the total and partial bits
            // reads as total.
            if ((typeBits & 0x10) != 0){ //total
                typeStr = getString(R.string.total_solar_eclipse);
            }else if ((typeBits & 0x40) != 0){ //hybrid
                typeStr = getString(R.string.hybrid_solar_eclipse);
            }else if ((typeBits & 0x20) != 0){ //annular
                typeStr = getString(R.string.annular_solar_eclipse);
            }else if ((typeBits & 0x08) != 0){ //partial solar.
                typeStr = getString(R.string.partial_solar_eclipse);
            }else if ((typeBits & 0x04) != 0){ //total lunar eclipse.
                typeStr = getString(R.string.total_lunar_eclipsee);
            }else if ((typeBits & 0x02) != 0){ //partial lunar eclipse.
                typeStr = getString(R.string.partial_lunar_eclipse);
            }else if ((typeBits & 0x01) != 0){ //penumbral lunar eclipse.
                typeStr = getString(R.string.penumbral_lunar_eclipse);
            }else{
                typeStr = getString(R.string.no_eclipse);
            }

            eventDetailStr = String.format("%s %s", typeStr, getString(R.string.visible_from_this_location));

            return eventDetailStr;

        }

        return getString(R.string.no_event);
    }

    /**
     * Picks the countdown caption: first contact for any solar bit, and event begins for lunar or
     * unrecognised kinds or when no local eclipse exists.
     */
    String eventCountdownDescriptionString(){
        String noEventStr = getString(R.string.until_event_begins);

        int typeBits = locationRelativeSkyEvent.subType;

        String eclipseStartStr = noEventStr;

        if (hasLocalEclipseEvent()){
            if ((typeBits & 0x10) != 0){ //total
                eclipseStartStr = getString(R.string.until_first_contact);
            }else if ((typeBits & 0x40) != 0){ //hybrid
                eclipseStartStr = getString(R.string.until_first_contact);
            }else if ((typeBits & 0x20) != 0){ //annular
                eclipseStartStr = getString(R.string.until_first_contact);
            }else if ((typeBits & 0x08) != 0){ //partial solar.
                eclipseStartStr = getString(R.string.until_first_contact);
            }else if ((typeBits & 0x04) != 0){ //total lunar eclipse.
                eclipseStartStr = getString(R.string.until_event_begins);
            }else if ((typeBits & 0x02) != 0){ //partial lunar eclipse.
                eclipseStartStr = getString(R.string.until_event_begins);
            }else if ((typeBits & 0x01) != 0){ //penumbral lunar eclipse.
                eclipseStartStr = getString(R.string.until_event_begins);
            }else{
                eclipseStartStr = getString(R.string.until_event_begins);
            }

            return eclipseStartStr;

        }
        return getString(R.string.until_event_begins);
    }

    protected void setEventViewingLocation(LatLng latLng){
        /*Transform the observer location into the standard SS data structure for observer locations.*/
        UserLocation[] userLocations = new UserLocation[1];
        userLocations[0] = new UserLocation();
        LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(latLng.longitude),
                AstroLib.DEG_TO_RAD(latLng.latitude), userLocations, true);
        UserLocation userLocation = userLocations[0];
        userLocation.latitude = AstroLib.DEG_TO_RAD(latLng.latitude);
        userLocation.longitude = AstroLib.DEG_TO_RAD(latLng.longitude);

        observerLatitudeRads = AstroLib.DEG_TO_RAD(latLng.latitude);
        observerLongitudeRads = AstroLib.DEG_TO_RAD(latLng.longitude);
        // The place's time zone is in hours and is converted to days east; a zone of -5 gives
        // about -0.2083 days.
        observerTimezoneDaysEast = userLocation.timeZone / 24.0;

        // Moves the global SkyChart observer, which onPause later restores from the snapshot.
        SkyChart.setLocation(observerLongitudeRads, observerLatitudeRads, userLocation.altitude);
        SkyChart.setTimeZone(observerTimezoneDaysEast);

        // Lets the activity react to the new observer before the event is recomputed for it.
        SkySafariActivity.currentInstance.locationChanged();

        //Recompute the event for the new location.
        updateLocationRelativeSkyEvent();

        //Now that we have the observer location, finally add marker to the chosen location.
        updateCurrentLocationMarker(latLng);

        // Reverse geocoding runs on a new single-thread executor, off the main thread. The result
        // is posted back to the main looper because views may only be changed there.
        ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
        geocodeExecutor.execute(() -> {
            String chosenLocDescription = getReverseGeocoding(latLng.latitude, latLng.longitude);
            new Handler(Looper.getMainLooper()).post(() -> chosenLocationDescription.setText(chosenLocDescription));
        });
        geocodeExecutor.shutdown();
    }

    private String getReverseGeocoding(double latitude, double longitude){
        String addressStr = Utility.reverseGeocodeLocation(latitude, longitude, true);

        // If geocoding returns an empty string, the coordinates are formatted in the chart's
        // current latitude and longitude styles instead.
        if (addressStr.length() < 1){
            int longitudeMode = SkyChart.getLongitudeFormat();
            int latitudeMode = SkyChart.getLatitudeFormat();
            String latStr = SkyChart.formatLatitude(AstroLib.DEG_TO_RAD(latitude), latitudeMode);
            String lonStr = SkyChart.formatLongitude(AstroLib.DEG_TO_RAD(longitude), longitudeMode);
            addressStr = String.format("%s, %s", latStr, lonStr);
        }

        return addressStr;
    }

    void setAudioTimerButtonUISelected(boolean selected){
        audioTimerBt.setSelected(selected);
        // The sound icon shows when the button is selected or notifications are still pending;
        // otherwise the muted icon shows.
        if (selected || SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses()){
            audioTimerBt.setIcon(getActivity().getDrawable(R.drawable.v7_sound));
        }else{
            audioTimerBt.setIcon(getActivity().getDrawable(R.drawable.v7_sound_mute));
        }
    }

    /*From here, the class is entirely devoted to keeping the view for listing event times in sync with the class model that holds the information.*/

    public class DurationListAdapter extends RecyclerView.Adapter<DurationListAdapter.ViewHolder>{

        /**
         * Every row inflates the same list-item layout; all filling happens in onBindViewHolder.
         */
        @NonNull
        @Override
        public DurationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            View eventListItemView = layoutInflater.inflate(R.layout.eclipse_duration_list_layout, parent, false);

            return new ViewHolder(eventListItemView);
        }

        /**
         * Each row's date, title and time come from the row helpers at bind time, so they follow
         * the current chosen location.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            //The rows depend on the chosen location, so they are filled in at bind time.
            holder.julianDate = eventJulianDateForRow(position);
            String eventTitle = eventTimeTitleForRow(position);
            String eventTime = eventTimeStringForRow(position);

            TextView eventTimeTitle = holder.getEventTitleTv();
            TextView eventTimeTv = holder.getEventTimeTv();


            eventTimeTitle.setText(eventTitle);
            eventTimeTv.setText(eventTime);
        }

        @Override
        public int getItemCount() {
            // The count comes from numberOfEventTimes, so the list shows five, three or zero rows.
            return numberOfEventTimes();
        }

        /**
         * Holds a row's two text views and its Julian date, and opens the detail screen when the
         * row is tapped.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private final TextView eventTitleTv;
            private final TextView eventTimeTv;
            private double julianDate;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                eventTitleTv = itemView.findViewById(R.id.event_title);
                eventTimeTv = itemView.findViewById(R.id.event_time);

                itemView.setOnClickListener(this);
            }

            public TextView getEventTitleTv() { return eventTitleTv; }

            public TextView getEventTimeTv() { return eventTimeTv; }

            @Override
            public void onClick(View v) {
                // Clicks arrive only from itemView, which the constructor registered.
                if (v == super.itemView){
                    //Open the event detail fragment for the tapped row at the chosen location.
                    SkyEventJ selectedEvent = locationRelativeSkyEvent;
                    // The shared locationRelativeSkyEvent is changed in place with the observer
                    // position, so these values stay in the object the rest of the screen uses.
                    selectedEvent.latMax = observerLatitudeRads;
                    selectedEvent.lonMax = observerLongitudeRads;
                    selectedEvent.elevationMax = 1.0; //Assume 1 metre for all event observing.
                    // The time is recomputed from the current adapter position rather than read
                    // from julianDate.
                    double selectedEventTime = eventJulianDateForRow(this.getAbsoluteAdapterPosition());

                    EventDetailFragment eventDetailFragment = new EventDetailFragment();
                    eventDetailFragment.setEventAndJulianDate(selectedEvent, selectedEventTime);

                    // The detail screen also receives the saved event's KML path and sky-set data.
                    eventDetailFragment.setEventKMLFilePath(geocentricSkyEvent.getKmlFilePath());
                    eventDetailFragment.setEventSkySetData(geocentricSkyEvent.getSkysetData());

                    CommonFragment.addFragment(eventDetailFragment, R.id.mainContentView);
                }
            }
        }
    }


}
