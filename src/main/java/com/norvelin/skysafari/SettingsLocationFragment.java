/*
 * Edits a single location and applies it either to a stored observing site (when observingSite is
 * set) or to the global sky chart position, time zone and settings location name. Text fields are
 * committed one at a time: on focus loss, on a direction radio click, on Enter in the time zone
 * field, or in onPause for whichever field still has focus. Every commit writes one value into the
 * target and then calls refreshFields, which reads the whole target back and rewrites all fields,
 * so the text always shows the normalized stored values. Site changes only set
 * observingSiteNeedsSave, and onPause persists them. The creatingNewSite and editingExistingSite
 * flags pick the button layout in onResume, and a site stores degrees and hours while SkyChart
 * uses radians and fractions of a day.
 */
package com.norvelin.skysafari;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserData;

import java.text.NumberFormat;

/**
 * The fragment is itself the listener for every view it wires up, so each callback tells its
 * sources apart by comparing the view reference with the stored fields.
 */
public class SettingsLocationFragment extends CustomTitleFragment implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener, LocationPickedListener
{
	/**
	 * When non-null, every edit, pick and refresh goes to this site; when null, they go to
	 * SkyChart and settings.
	 */
	ObservingSite observingSite;
	boolean standAlone = false;
	boolean creatingNewSite = false;
	boolean editingExistingSite = false;
	/**
	 * Reset to true on every onResume, set to false there for an existing site, and toggled by the
	 * edit button; refreshFields applies it to all inputs.
	 */
	boolean editModeEnabled = true;
	private EditText nameEditText;
	private EditText latitudeEditText;
	private EditText longitudeEditText;
	private EditText elevationEditText;
	private EditText timeZoneEditText;
	private RadioGroup latitudeDirectionRadioGroup;
	private RadioGroup longitudeDirectionRadioGroup;
	private RadioButton latitudeNorthRadioBtn;
	private RadioButton latitudeSouthRadioBtn;
	private RadioButton longitudeEastRadioBtn;
	private RadioButton longitudeWestRadioBtn;
	private TextView orLabel;
	private Button currentLocationBtn;
	private Button chooseLocationFromListBtn;
	private Button chooseLocationFromMapBtn;
	private Button saveAsUserObservingSite;
	private Settings settings;
	/**
	 * Set by any keystroke in the five text fields and also by refreshFields rewriting them;
	 * onPause consumes and clears it.
	 */
	private boolean textHasChanged;
	/**
	 * Marks unsaved site changes; only onPause writes them, and cancel clears it to discard them.
	 */
	private boolean observingSiteNeedsSave;
	/**
	 * Written from the NetworkChecker background thread and read by the map button click.
	 */
	private boolean googleAvailable;
	/**
	 * The latitude and longitude limits clamp the magnitude typed in the field, before the
	 * direction radio applies the sign.
	 */
	private static double MAX_LATITUDE = 90.0;
	private static double MAX_LONGITUDE = 180.0;

	// implement TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Only records that text changed; the value itself is committed later, on focus loss or in
		// onPause.
		textHasChanged = true;
	}

	// implement onFocusChange
	@Override
	public void onFocusChange(View view, boolean gainFocus) {

		// Every branch acts only when its field loses focus; gaining focus does nothing.
		if (view == nameEditText) {
			if (!gainFocus) {
				String name = nameEditText.getText().toString();
				// update the observing site if editing one, otherwise the settings
				if (observingSite != null) {
					observingSite.setName(name);
					observingSiteNeedsSave = true;
				}
				else {
					// The name goes to settings rather than SkyChart, and SettingsMainFragment is
					// told so it can pick up the new name.
					settings.setLocationName(name);
					SettingsMainFragment.updateIfNeeded();
				}
			}
		}
		else if (view == latitudeEditText) {
			if (!gainFocus) {
				// parse latitude, clamp it to range and apply it
				handleLatitudeChange();
			}
		}
		else if (view == longitudeEditText) {
			if (!gainFocus) {
				// parse longitude, clamp it to range and apply it
				handleLongitudeChange();
			}
		}
		else if (view == elevationEditText) {
			if (!gainFocus) {
				try {
					// NumberFormat.getInstance follows the default locale, so a comma-decimal
					// locale expects "1,5". Parsing stops at the first character it cannot use, so
					// "120m" gives 120. Text with no leading number throws ParseException, which
					// is logged; the value and the fields are then left as they were.
					NumberFormat numberFormat = NumberFormat.getInstance();
					double elevation = numberFormat.parse(((EditText) view).getText().toString()).doubleValue();
					// update the observing site if editing one, otherwise the sky chart location
					if (observingSite != null) {
						observingSite.setElevation(elevation);
						observingSiteNeedsSave = true;
					} else {
						// SkyChart.setLocation takes longitude first; the current radian values
						// are passed back unchanged, so only elevation changes.
						SkyChart.setLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), elevation);
					}
					refreshFields();
				}
				catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		else if (view == timeZoneEditText) {
			if (!gainFocus) {
				try {
					NumberFormat numberFormat = NumberFormat.getInstance();
					double timeZone = numberFormat.parse(((EditText) view).getText().toString()).doubleValue();
					// update the observing site if editing one, otherwise the sky chart time zone
					if (observingSite != null) {
						observingSite.setTimezone(timeZone);
						observingSiteNeedsSave = true;
					} else {
						// SkyChart keeps the zone as a fraction of a day, so hours are divided by
						// 24, for example -5 becomes about -0.2083.
						SkyChart.setTimeZone(timeZone / 24.0);
					}
					refreshFields();
				}
				catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void locationPicked(UserLocation location) {
		// This listener is only registered in site mode, so without a site the call changes
		// nothing here. The picked values replace all site fields, including the name.
		if (observingSite != null) {
			observingSite.setLocation(new ParseGeoPoint(location.latitude, location.longitude));
			observingSite.setElevation(location.altitude);
			observingSite.setTimezone(location.timeZone);
			observingSite.setName(location.locationName);
			observingSiteNeedsSave = true;
			refreshFields();
		}

	}

	@Override
	public void onClick(View view) {
		if (view == currentLocationBtn) {
			if (observingSite != null) {
				// Registered only when editing a site; onPause clears it again in every mode.
				settings.locationPickedListener = this;
			}
			// refreshFields runs right after the request with whatever is current; in site mode, a
			// location delivered later through locationPicked refreshes again.
			settings.getCurrentLocation(getActivity(), true);
			refreshFields();
		}
		else if (view == chooseLocationFromListBtn) {
			SettingsLocationGroupsFragment fragment = new SettingsLocationGroupsFragment();
			if (observingSite != null) {
				fragment.locationPickedListener = this;
			}
			CommonFragment.addFragment(fragment, containerResourceID);
		}
		else if (view == chooseLocationFromMapBtn) {
			// googleAvailable starts true in onResume, so a click before the ping finishes still
			// opens the map.
			if (googleAvailable) {
				SettingsLocationMapFragment fragment = new SettingsLocationMapFragment();
				if (observingSite != null) {
					fragment.locationPickedListener = this;
				}
				CommonFragment.addFragment(fragment, containerResourceID);
			}
			else {
				Utility.showAlert(getActivity(), getString(R.string.generic_app_nointernetconnection), getString(R.string.generic_app_connecttousemaps), null);
			}
		}
		else if (view == saveAsUserObservingSite) {
			saveUserLocation();
		}
		else if (view == saveBtn) {
			// possibly in the ObservingSitesFragment context, so update and return to that fragment
			if (creatingNewSite) {
				// Popping back pauses this fragment, and onPause then persists the new site
				// because this flag is set.
				observingSiteNeedsSave = true;
				popToFragmentNamed(ObservingSitesFragment.class.getName());
			}
			else {
				CommonFragment.popFragment();
			}
		}
		else if (view == cancelBtn) {
			// don't save any changes and don't save new site in user data, but return to user data fragment
			// if we were creating the site, remove it
			observingSiteNeedsSave = false;
			// The new site is removed from user data, and navigation happens in the delete
			// callback whatever its error.
			if (creatingNewSite) {
				UserData.currentUserData().removeObject(observingSite, new DeleteCallback() {
					@Override
					public void done(ParseException e) {
						// go to observing sites fragment
						CommonFragment.popToFragmentNamed(ObservingSitesFragment.class.getName());
					}
				});
			}
			else {
				CommonFragment.popFragment();
			}
		}
		else if (view == latitudeNorthRadioBtn || view == latitudeSouthRadioBtn) {
			handleLatitudeChange();
		}
		else if (view == longitudeEastRadioBtn || view == longitudeWestRadioBtn) {
			handleLongitudeChange();
		}
		else if (view == editBtn && editingExistingSite) {
			editModeEnabled = !editModeEnabled;
			refreshFields();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A help file is named only for the global-location mode.
		if (observingSite == null) {
			helpFilename = "Location.html";
		}
		mainView = inflater.inflate(R.layout.settings_location, container, false);
		installCustomTitle(getString(R.string.generic_location));

		// get references
		nameEditText = (EditText) mainView.findViewById(R.id.settingsLocation_name);
		latitudeEditText = (EditText) mainView.findViewById(R.id.settingsLocation_latitude);
		longitudeEditText = (EditText) mainView.findViewById(R.id.settingsLocation_longitude);
		elevationEditText = (EditText) mainView.findViewById(R.id.settingsLocation_elevation);
		timeZoneEditText = (EditText) mainView.findViewById(R.id.settingsLocation_standardTimeZone);
		latitudeDirectionRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsLocation_latitudeDirectionGroup);
		longitudeDirectionRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsLocation_longitudeDirectionGroup);
		latitudeNorthRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_latitudeDirectionNorth);
		latitudeSouthRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_latitudeDirectionSouth);
		longitudeEastRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_longitudeDirectionEast);
		longitudeWestRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_longitudeDirectionWest);
		orLabel = (TextView) mainView.findViewById(R.id.settingsLocation_orLabel);
		currentLocationBtn = (Button) mainView.findViewById(R.id.settingsLocation_currentLocationBtn);
		chooseLocationFromListBtn = (Button) mainView.findViewById(R.id.settingsLocation_chooseLocationFromListBtn);
		chooseLocationFromMapBtn = (Button) mainView.findViewById(R.id.settingsLocation_chooseLocationFromMapBtn);
		saveAsUserObservingSite = (Button) mainView.findViewById(R.id.settingsLocation_saveAsUserLocation);

		// connect listeners
		currentLocationBtn.setOnClickListener(this);
		chooseLocationFromListBtn.setOnClickListener(this);
		chooseLocationFromMapBtn.setOnClickListener(this);
		saveAsUserObservingSite.setOnClickListener(this);
		latitudeNorthRadioBtn.setOnClickListener(this);
		latitudeSouthRadioBtn.setOnClickListener(this);
		longitudeEastRadioBtn.setOnClickListener(this);
		longitudeWestRadioBtn.setOnClickListener(this);

		nameEditText.setOnFocusChangeListener(this);
		latitudeEditText.setOnFocusChangeListener(this);
		longitudeEditText.setOnFocusChangeListener(this);
		elevationEditText.setOnFocusChangeListener(this);
		timeZoneEditText.setOnFocusChangeListener(this);

		// also need this because at orientation changes we need to remember any pending changes in edit fields
		nameEditText.addTextChangedListener(this);
		latitudeEditText.addTextChangedListener(this);
		longitudeEditText.addTextChangedListener(this);
		elevationEditText.addTextChangedListener(this);
		timeZoneEditText.addTextChangedListener(this);

		// handle Enter key for editTexts that can't be multi-line.
		timeZoneEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// get the string in the field and parse it
					try {
						NumberFormat numberFormat = NumberFormat.getInstance();
						double timeZone = numberFormat.parse(((EditText) view).getText().toString()).doubleValue();
						if (observingSite != null) {
							observingSite.setTimezone(timeZone);
							observingSiteNeedsSave = true;
						} else {
							SkyChart.setTimeZone(timeZone / 24.0);
						}
						refreshFields();
					}
					catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});


		// Save and cancel stay hidden unless one of these build flags is set; onResume later sets
		// their visibility again for each mode.
		if (!(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)) {
			saveBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}

		// Chrome doesn't have maps so we should get rid of this button
		if (SkySafariApp.FOR_CHROME) {
			chooseLocationFromMapBtn.setVisibility(View.GONE);
		}

		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// since we don't update values until focus changes, we need to check for that and take care of it when going away
		if (textHasChanged) {
			// textHasChanged does not record which field changed, so only the field that still has
			// focus is committed, through the same focus-loss path.
			if (nameEditText.hasFocus()) {
				onFocusChange(nameEditText, false);
			}
			else if (latitudeEditText.hasFocus()) {
				onFocusChange(latitudeEditText, false);
			}
			else if (longitudeEditText.hasFocus()) {
				onFocusChange(longitudeEditText, false);
			}
			else if (elevationEditText.hasFocus()) {
				onFocusChange(elevationEditText, false);
			}
			else if (timeZoneEditText.hasFocus()) {
				onFocusChange(timeZoneEditText, false);
			}
			textHasChanged = false;
		}

		// handle any persisting of changes to observing site
		if (observingSite != null && observingSiteNeedsSave) {
			// Persisted with no callback, so a failed save is not reported here.
			observingSite.persistForUserData(null);
		}

		// if we aren't editing an observing site, make sure the sky chart knows about the location
		if (observingSite == null) {
			// In global mode the activity is told about the location on every pause, whether or
			// not anything changed.
			SkySafariActivity.currentInstance.locationChanged();
		}

		settings.locationPickedListener = null;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Settings is fetched again on every resume, before refreshFields reads the location name
		// from it.
		settings = SkySafariActivity.currentInstance.settings;
		// Assumed available until the background ping says otherwise. With no network connection
		// no ping runs, so it is set to false.
		googleAvailable = true;

		// ping google to find out if it's available
		if (Utility.hasNetworkConnection(getActivity(), false)) {
			// The task writes googleAvailable from its background thread; nothing waits for it.
			new NetworkChecker().execute();
		}
		else {
			googleAvailable = false;
		}

		// Reset on every resume, so an existing site always reopens read-only and the other modes
		// reopen editable.
		editModeEnabled = true;

		if (creatingNewSite) {
			orLabel.setVisibility(View.VISIBLE);
			currentLocationBtn.setVisibility(View.VISIBLE);
			chooseLocationFromListBtn.setVisibility(View.VISIBLE);
			chooseLocationFromMapBtn.setVisibility(View.VISIBLE);
			saveAsUserObservingSite.setVisibility(View.GONE);
			saveBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			doneBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
		}
		else if (editingExistingSite) {
			// start IN non-edit mode
			editModeEnabled = false;
			orLabel.setVisibility(View.GONE);
			currentLocationBtn.setVisibility(View.GONE);
			chooseLocationFromListBtn.setVisibility(View.GONE);
			chooseLocationFromMapBtn.setVisibility(View.GONE);
			saveAsUserObservingSite.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}
		else {
			orLabel.setVisibility(View.VISIBLE);
			currentLocationBtn.setVisibility(View.VISIBLE);
			chooseLocationFromListBtn.setVisibility(View.VISIBLE);
			chooseLocationFromMapBtn.setVisibility(View.VISIBLE);
			saveAsUserObservingSite.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
		}
		// Save, cancel and edit are not set up in onCreateView, so their click listeners are
		// attached here.
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);

		refreshFields();

	}

	/**
	 * The text is read as degrees, clamped to ±90 and then signed by the radio. For example, "95"
	 * with South checked gives -90. If the text parses to a negative value, South flips it to
	 * positive.
	 */
	private double parseLatitude() {
		String latitudeString = Utility.replaceDegreeSign(latitudeEditText.getText().toString());
		double latitude = SkyChart.parseAngle(latitudeString);
		if (latitude > MAX_LATITUDE) {
			latitude = MAX_LATITUDE;
		}
		else if (latitude < -MAX_LATITUDE) {
			latitude = -MAX_LATITUDE;
		}
		latitude = latitudeSouthRadioBtn.isChecked() ? -latitude : latitude;
		return latitude;
	}

	/**
	 * Works like parseLatitude with ±180: "200" with West checked gives -180.
	 */
	private double parseLongitude() {
		String longitudeString = Utility.replaceDegreeSign(longitudeEditText.getText().toString());
		double longitude = SkyChart.parseAngle(longitudeString);
		if (longitude > MAX_LONGITUDE) {
			longitude = MAX_LONGITUDE;
		}
		else if (longitude < -MAX_LONGITUDE) {
			longitude = -MAX_LONGITUDE;
		}
		longitude = longitudeWestRadioBtn.isChecked() ? -longitude : longitude;
		return longitude;
	}

	/**
	 * Site values are already in degrees and hours; SkyChart values are converted from radians and
	 * from fractions of a day. Rewriting the fields fires afterTextChanged, so textHasChanged
	 * becomes true even when the user typed nothing.
	 */
	private void refreshFields() {
		double latitude, longitude, elevation, timeZone;
		String name;

		// handle observing site case first
		if (observingSite != null) {
			latitude = observingSite.getLocation().getLatitude();
			longitude = observingSite.getLocation().getLongitude();
			elevation = observingSite.getElevation();
			timeZone = observingSite.getTimezone();
			name = observingSite.getName();
		}
		// otherwise use the current sky chart location
		else {
			latitude = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
			longitude = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
			elevation = SkyChart.getElevation();
			// convert SC format (fraction of a day) to hours
			timeZone = SkyChart.getTimeZone() * 24.0;
			name = settings.getLocationName();
		}
		updateFields(name, latitude, longitude, elevation, timeZone);

		nameEditText.setEnabled(editModeEnabled);
		latitudeEditText.setEnabled(editModeEnabled);
		longitudeEditText.setEnabled(editModeEnabled);
		elevationEditText.setEnabled(editModeEnabled);
		timeZoneEditText.setEnabled(editModeEnabled);
		latitudeDirectionRadioGroup.setEnabled(editModeEnabled);
		longitudeDirectionRadioGroup.setEnabled(editModeEnabled);
		latitudeNorthRadioBtn.setEnabled(editModeEnabled);
		latitudeSouthRadioBtn.setEnabled(editModeEnabled);
		longitudeEastRadioBtn.setEnabled(editModeEnabled);
		longitudeWestRadioBtn.setEnabled(editModeEnabled);

		// in case name changed, we need to check
		SettingsMainFragment.updateIfNeeded();
	}

	/**
	 * Only latitude changes; the target's current longitude and elevation are carried over.
	 */
	private void handleLatitudeChange() {
		double latitude = parseLatitude();
		// update the observing site if editing one, otherwise the sky chart location
		if (observingSite != null) {
			// ParseGeoPoint takes latitude first, the reverse of SkyChart.setLocation.
			observingSite.setLocation(new ParseGeoPoint(latitude, observingSite.getLocation().getLongitude()));
			observingSiteNeedsSave = true;
		}
		else {
			// The new latitude is converted to radians, while the other arguments are already in
			// SkyChart units.
			SkyChart.setLocation(SkyChart.getLongitude(), AstroLib.DEG_TO_RAD(latitude), SkyChart.getElevation());
		}
		refreshFields();
	}

	private void handleLongitudeChange() {
		double longitude = parseLongitude();
		// update the observing site if editing one, otherwise the sky chart location
		if (observingSite != null) {
			observingSite.setLocation(new ParseGeoPoint(observingSite.getLocation().getLatitude(), longitude));
			observingSiteNeedsSave = true;
		}
		else {
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(longitude), SkyChart.getLatitude(), SkyChart.getElevation());
		}
		refreshFields();

	}

	/**
	 * Does nothing unless SCParse.doesParse() holds. All values come from the text fields, not
	 * from observingSite, so this works in global mode too.
	 */
	private void saveUserLocation() {
		if (!SCParse.doesParse()) {
			return;
		}

		final String locationName = nameEditText.getText().toString();

		// can't be the GPS location
		if (locationName.equals(Settings.gpsLocationName())) {
			String message = getString(R.string.setloc_renamelocationbeforesaving);
			Utility.showAlert(getActivity(), getString(R.string.setloc_renamecurrentlocation), message, null);
			return;
		}

		final double latitude = parseLatitude();
		final double longitude = parseLongitude();
		// Both default to 0. If either fails to parse, nothing is saved and a message is shown.
		double elevation = 0.0;
		double timeZone = 0.0;
		try {
			NumberFormat numberFormat = NumberFormat.getInstance();
			elevation = numberFormat.parse(elevationEditText.getText().toString()).doubleValue();
			timeZone = numberFormat.parse(timeZoneEditText.getText().toString()).doubleValue();
		}
		catch (java.text.ParseException e) {
			e.printStackTrace();
			String message = String.format(getString(R.string.setloc_saveLocationFailMessage), locationName) + "\n\n" + e.getLocalizedMessage();
			Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), message, null);
			return;
		}

		// see if the name already exists
		ObservingSite targetSite = null;
		// With no break, the last site whose name matches wins if names repeat.
		for (ObservingSite site : UserData.currentUserData().getObservingSites()) {
			if (site.getName().equals(locationName)) {
				targetSite = site;
			}
		}

		// create the new site if not found
		if (targetSite == null) {
			// A local variable that shadows the field; the fragment's own observingSite is left
			// unchanged.
			ObservingSite observingSite = ObservingSite.create();
			observingSite.init(latitude, longitude, locationName);
			observingSite.setElevation(elevation);
			observingSite.setTimezone(timeZone);

			// add the site to the user's list, which saves it
			UserData.currentUserData().addObject(observingSite, new SaveCallback() {
				@Override
				public void done(ParseException error) {
					String message;
					if (error == null) {
						// Focus is cleared only on success.
						nameEditText.clearFocus();
						message = String.format(getString(R.string.setloc_saveLocationMessage), locationName);
						Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), message, null);
					} else {
						message = String.format(getString(R.string.setloc_saveLocationFailMessage), locationName) + "\n\n" + error.getLocalizedMessage();
						Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), message, null);
					}
				}
			});
		}
		else {
			// update the existing site
			targetSite.setLocation(new ParseGeoPoint(latitude, longitude));
			targetSite.setElevation(elevation);
			targetSite.setTimezone(timeZone);
			targetSite.persistForUserData(new SaveCallback() {
				@Override
				public void done(ParseException error) {
					String message;
					if (error == null) {
						nameEditText.clearFocus();
						message = String.format(getString(R.string.setloc_updateLocationMessage), locationName);
						Utility.showAlert(getActivity(), getString(R.string.setloc_updateLocationTitle), message, null);
					} else {
						message = String.format(getString(R.string.setloc_updateLocationFailMessage), locationName) + "\n\n" + error.getLocalizedMessage();
						Utility.showAlert(getActivity(), getString(R.string.setloc_updateLocationTitle), message, null);
					}
				}
			});

		}
	}

	private void updateFields(String name, double latitude, double longitude, double elevation, double timeZone) {
		// clear the alignment and decimal places format bits
		int longitudeFormat = SkyChart.getLongitudeFormat() & ~0xc;
		int latitudeFormat = SkyChart.getLatitudeFormat() & ~0xc;

		// Clearing first and then appending rewrites the whole text, and the TextWatcher runs for
		// both steps.
		nameEditText.setText("");
		nameEditText.append(name);

		// Zero counts as North. The sign goes to the radio and the magnitude to the text: -33.86
		// selects South and shows 33.86 in the latitude format.
		latitudeDirectionRadioGroup.check(latitude >= 0.0 ? R.id.settingsLocation_latitudeDirectionNorth : R.id.settingsLocation_latitudeDirectionSouth);
		latitude = latitude < 0.0 ? -latitude : latitude;
		latitudeEditText.setText("");
		latitudeEditText.append("" + SkyChart.formatLatitude(AstroLib.DEG_TO_RAD(latitude), latitudeFormat));

		// Zero counts as East, and west longitudes show as a positive magnitude with West checked.
		longitudeDirectionRadioGroup.check(longitude >= 0.0 ? R.id.settingsLocation_longitudeDirectionEast : R.id.settingsLocation_longitudeDirectionWest);
		longitude = longitude < 0.0 ? -longitude : longitude;
		longitudeEditText.setText("");
		longitudeEditText.append("" + SkyChart.formatLongitude(AstroLib.DEG_TO_RAD(longitude), longitudeFormat));
		// check elevation bounds
		if (elevation > 9999.0) {
			elevation = 9999.0;
		}
		else if (elevation < 0.0) {
			elevation = 0.0;
		}
		elevationEditText.setText(String.format("%d", Math.round(elevation)));

		// Shows two decimals in the default locale, which NumberFormat.getInstance parses back. For
		// example, 5.75 shows as 5.75.
		timeZoneEditText.setText(String.format("%.2f", timeZone));

	}

	// NetworkChecker is used to verify that the google map server can be hit so we know if we should enable the Choose From Map button
	private class NetworkChecker extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the main thread and stores the ping result directly in the fragment's field.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
			googleAvailable = Utility.ping("https://maps.google.com", 2000);

			// Always returns true; onPostExecute does nothing with the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}




}
