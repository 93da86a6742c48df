/*
 * Lets the user pick an observing site by long-pressing a Google map, titles the dropped marker
 * with a reverse-geocoded address, and applies the pick when the fragment pauses. onCreateView
 * embeds a MapFragment and waits for the map. setMapData then centres the map on SkyChart's
 * current location and registers the long-press handler. onResume hides the chart view behind the
 * map and onPause shows it again. A pick's time zone and altitude are taken from the nearest
 * location known to LocationData.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingsLocationMapFragment extends CustomTitleFragment implements GoogleMap.OnMapLongClickListener {
	
	private Settings settings;

	private GoogleMap map;
	/**
	 * Set only by a long press. The marker placed by setMapData is not stored here, so pausing
	 * without a long press changes nothing.
	 */
	private Marker pickedLocation;
	
	LocationPickedListener locationPickedListener;

	private final static String MAP_FRAGMENT_TAG = "map";

	/**
	 * Runs the Geocoder lookup, which blocks, on a new thread and asks for at most one address.
	 * The marker title is then built and set on the UI thread, where map objects must be changed.
	 */
	public void getAddressFromLocation(final LatLng point, final Context context) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				try {
					List<Address> addressList = geocoder.getFromLocation(point.latitude, point.longitude, 1);

					if (addressList != null && addressList.size() > 0) {
						final Address address = addressList.get(0);
						
						Runnable update = new Runnable() {

							@Override
							public void run() {
								String address3 = "";
								
								String featureName = address.getFeatureName();
								String thoroughfare = address.getThoroughfare();
								String locality = address.getLocality();
								String adminArea = address.getAdminArea();
								
								// The thoroughfare is left out when it is missing or equals the
								// feature name, and locality and admin area are added when
								// present. With feature F, thoroughfare T, locality L and admin
								// area A the title is "F T, L, A". With neither L nor A the title
								// stays empty.
								if (thoroughfare == null || thoroughfare.equals(featureName)) {
									if (locality != null && adminArea != null) {
										address3 = String.format("%s, %s, %s", featureName, locality, adminArea);
									} else if (locality != null) {
										address3 = String.format("%s, %s", featureName, locality);
									} else if (adminArea != null) {
										address3 = String.format("%s, %s", featureName, adminArea);
									}
								} else {
									if (locality != null && adminArea != null) {
										address3 = String.format("%s %s, %s, %s", featureName, thoroughfare, locality, adminArea);
									} else if (locality != null) {
										address3 = String.format("%s %s, %s", featureName, thoroughfare, locality);
									} else if (adminArea != null) {
										address3 = String.format("%s %s, %s", featureName, thoroughfare, adminArea);
									}
								}

								// pickedLocation is read when this runs, so after a newer long
								// press the title lands on the newer marker.
								pickedLocation.setTitle(address3);
								pickedLocation.showInfoWindow();
							}
							
						};
						Activity activity = getActivity();
						// A null activity means the fragment is detached, and the result is
						// dropped.
						if (activity != null) {
							activity.runOnUiThread(update);
						}
						
					}
				} catch (IOException e) {
					// If the lookup fails, the marker keeps the placeholder title set in
					// onMapLongClick.
					Log.e("LocationMapActivity", "Impossible to connect to Geocoder", e);
				}
			}
		};
		thread.start();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mainView = inflater.inflate(R.layout.settings_location_map, container, false);
		installCustomTitle(getString(R.string.setmaploc_title));
		ViewGroup mapHolder = (ViewGroup)(mainView.findViewById(R.id.settings_locationGoogleMapHolder));
		
		MapFragment feedMapFragment = MapFragment.newInstance();
		// The activity's fragment manager swaps the map into the holder view under
		// MAP_FRAGMENT_TAG.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.settings_locationGoogleMapHolder, feedMapFragment, MAP_FRAGMENT_TAG);
		fragmentTransaction.commit();
		// map stays null until this callback runs. setMapData also reads settings, which is
		// assigned at the end of this method.
		feedMapFragment.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				setMapData();
			}
		});
		
		settings = SkySafariActivity.currentInstance.settings;
		
		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Shows the chart view again that onResume hid.
		SkySafariActivity.currentInstance.chartView.setVisibility(View.VISIBLE);
		if (pickedLocation != null) {
			if (locationPickedListener != null) {
				// With a listener the pick is only reported, not applied. Its name is the marker
				// title, which may still be the placeholder or empty if geocoding has not
				// finished.
				UserLocation location = new UserLocation();
				location.locationName = pickedLocation.getTitle();
				location.latitude = pickedLocation.getPosition().latitude;
				location.longitude = pickedLocation.getPosition().longitude;
				UserLocation nearestLoc[] = new UserLocation[1];
				// Takes radians, longitude first, and fills slot 0 of the one-element array. That
				// slot's time zone and altitude are borrowed for the pick.
				LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), nearestLoc, true);
				location.timeZone = nearestLoc[0].timeZone;
				location.altitude = nearestLoc[0].altitude;
				locationPickedListener.locationPicked(location);
			} else {
				// Without a listener the pick is applied to settings and SkyChart and then saved
				// through saveToDefaults.
				settings.setLocationName(pickedLocation.getTitle());
				UserLocation nearestUserLoc[] = new UserLocation[1];
				LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), nearestUserLoc, true);
				SkyChart.setLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), nearestUserLoc[0].altitude);
				// Divided by 24, so a time zone of -5 is passed as about -0.208.
				SkyChart.setTimeZone(nearestUserLoc[0].timeZone / 24.0);
				settings.saveToDefaults();
			}
		}
	}
	
	@Override
	public void onMapLongClick(LatLng point) {
		
		// Clearing removes every marker, including the initial one from setMapData, so only the
		// new pick remains.
		map.clear();
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.title("Choosen Location");
		
		pickedLocation = map.addMarker(markerOptions);
		
		getAddressFromLocation(point, getActivity());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		SkySafariActivity.currentInstance.chartView.setVisibility(View.INVISIBLE);
	}

	public void setMapData() {
		map.setOnMapLongClickListener(this);
		map.setMyLocationEnabled(true);

		// SkyChart holds radians, while LatLng takes degrees with latitude first.
		LatLng pick = new LatLng(AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(pick, 10);
		map.moveCamera(cu);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(pick);
		
		// The starting marker shows the name of the site now in use.
		markerOptions.title(settings.getLocationName());

		map.addMarker(markerOptions).showInfoWindow();

	}

}
