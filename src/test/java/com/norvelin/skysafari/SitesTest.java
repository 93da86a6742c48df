/*
 * Drives the location settings screen and the observing sites list by tapping and typing, as a
 * user would, then checks three things: the chart's coordinates, the fields on screen, and the
 * sites stored in the current user's data. Before each test, ObservingListsTest.freshLocalUser
 * runs; each test then launches with startLocal and reaches its screen through the menus. The
 * helpers at the end open the location settings, wrap the shadow location manager, build GPS
 * fixes, and type into fields after focusing them. Launching, list taps, polling and saving come
 * from ObservingListsTest, so both classes work on the same activity and fragment stack.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.clickRow;
import static com.norvelin.skysafari.ObservingListsTest.mainList;
import static com.norvelin.skysafari.ObservingListsTest.observe;
import static com.norvelin.skysafari.ObservingListsTest.rowTexts;
import static com.norvelin.skysafari.ObservingListsTest.save;
import static com.norvelin.skysafari.ObservingListsTest.startLocal;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static com.norvelin.skysafari.ObservingListsTest.tapTop;
import static com.norvelin.skysafari.ObservingListsTest.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The chart's location and the user's observing sites. */
public class SitesTest extends AppTest {

    /**
     * Runs before every test. The tests below read the first saved site with get(0) and assert
     * exact site counts, so they depend on the state this call sets up.
     */
    @Before
    public void freshInstall() throws ParseException {
        ObservingListsTest.freshLocalUser();
    }

    @Test
    public void currentLocationTakesTheGpsFix() {
        // Fine location is granted before launch, so the app starts already holding the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startLocal(this);
        openLocationSettings();
        // The fix is placed only after the settings screen is open, so the button tap below is
        // what reads it: 48.8566 north, 2.3522 east.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.8566, 2.3522));

        tap(R.id.settingsLocation_currentLocationBtn);
        // SkyChart holds its coordinates in radians, so each check converts them back to degrees.
        // A tolerance of 1e-5 is enough for the four decimals the fix carries.
        assertEquals(48.8566, Math.toDegrees(SkyChart.getLatitude()), 1e-5);
        assertEquals(2.3522, Math.toDegrees(SkyChart.getLongitude()), 1e-5);
        // The fields show the value to four decimals with a degree sign and no sign character.
        // North or south is carried by the radio button checked below.
        assertEquals("48.8566\u00b0", text(R.id.settingsLocation_latitude));
        assertEquals("2.3522\u00b0", text(R.id.settingsLocation_longitude));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.settingsLocation_latitudeDirectionNorth)).isChecked());
        // A location taken from the GPS is labelled with Settings.gpsLocationName rather than a
        // place name.
        assertEquals(Settings.gpsLocationName(), text(R.id.settingsLocation_name));
    }

    @Test
    public void typedCoordinatesMoveTheChartAndCanBeSavedAsASite() {
        startLocal(this);
        openLocationSettings();
        // "33 52" is read as degrees and minutes, 33 + 52/60 = 33.8667, and tapping South makes it
        // -33.8667 on the chart.
        type(R.id.settingsLocation_latitude, "33 52");
        tap(R.id.settingsLocation_latitudeDirectionSouth);
        // "151 12" becomes 151 + 12/60 = 151.2, and East keeps it positive.
        type(R.id.settingsLocation_longitude, "151 12");
        tap(R.id.settingsLocation_longitudeDirectionEast);
        // No save has happened yet, so the chart already follows the typed coordinates once each
        // direction is tapped.
        assertEquals(-(33 + 52 / 60.0), Math.toDegrees(SkyChart.getLatitude()), 1e-4);
        assertEquals(151.2, Math.toDegrees(SkyChart.getLongitude()), 1e-4);

        // Saving under the GPS location name is refused with a prompt to rename first. Pressing OK
        // only dismisses that prompt, and get(0) later finds the renamed site.
        type(R.id.settingsLocation_name, Settings.gpsLocationName());
        tap(R.id.settingsLocation_saveAsUserLocation);
        assertEquals(activity.getString(R.string.setloc_renamelocationbeforesaving), messageOf(latestAlert()));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        type(R.id.settingsLocation_name, "Sydney Observatory");
        tap(R.id.settingsLocation_saveAsUserLocation);
        // The save confirmation appears asynchronously, so await polls until an alert naming the
        // site is showing.
        await(() -> latestAlert() != null && activity.getString(R.string.setloc_saveLocationMessage, "Sydney Observatory").equals(messageOf(latestAlert())));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Sites store latitude in degrees, unlike SkyChart, so -33.8667 is compared directly.
        ObservingSite site = UserData.currentUserData().getObservingSites().get(0);
        assertEquals("Sydney Observatory", site.getName());
        assertEquals(-(33 + 52 / 60.0), site.getLocation().getLatitude(), 1e-4);

        // With the same name, entering 34 South turns the next save into an update of the existing
        // site. The message switches to the update text, the count stays at one, and the site
        // object read earlier now holds -34.
        type(R.id.settingsLocation_latitude, "34");
        tap(R.id.settingsLocation_latitudeDirectionSouth);
        tap(R.id.settingsLocation_saveAsUserLocation);
        await(() -> latestAlert() != null && activity.getString(R.string.setloc_updateLocationMessage, "Sydney Observatory").equals(messageOf(latestAlert())));
        // Nothing is pressed on the update dialog before these checks, so the stored site has
        // already changed while the dialog is still showing.
        assertEquals(1, UserData.currentUserData().getObservingSites().size());
        assertEquals(-34, site.getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void aQuarterHourTimeZoneKeepsItsMinutesWhenFocusPassesThroughItsField() {
        startLocal(this);
        openLocationSettings();
        // 5.75 hours is a quarter-hour offset. Moving focus to the elevation field commits it, and
        // SkyChart keeps the zone as a fraction of a day, so multiplying by 24 gives hours back.
        type(R.id.settingsLocation_standardTimeZone, "5.75");
        activity.findViewById(R.id.settingsLocation_elevation).requestFocus();
        assertEquals(5.75, SkyChart.getTimeZone() * 24, 1e-9);

        // Focusing the field again and leaving it makes it re-read its own displayed text. The
        // second check catches that round trip losing the 45 minutes.
        activity.findViewById(R.id.settingsLocation_standardTimeZone).requestFocus();
        activity.findViewById(R.id.settingsLocation_elevation).requestFocus();
        assertEquals(5.75, SkyChart.getTimeZone() * 24, 1e-9);
    }

    @Test
    public void searchForAPlaceThatIsNotKnownSaysSo() {
        startLocal(this);
        openLocationSettings();
        tap(R.id.settingsLocation_chooseLocationFromListBtn);
        // The list button pushes the location groups screen on top of the settings screen.
        assertTrue(topFragment() instanceof SettingsLocationGroupsFragment);
        ((EditText) activity.findViewById(R.id.locationGroups_searchTF)).setText("Atlantis");
        // Searching for an unknown name shows the not-found alert and leaves the groups screen on
        // top.
        tap(R.id.locationGroups_searchBtn);
        assertEquals(activity.getString(R.string.setloc_notfound), titleOf(latestAlert()));
        assertTrue(topFragment() instanceof SettingsLocationGroupsFragment);
    }

    @Test
    public void newSiteIsNamedPlacedAndSavedFromTheSitesScreen() {
        startLocal(this);
        observe(this, R.id.observeMenu_sitesBtn);
        // The title is formatted with the number of sites, 0 on a fresh user.
        assertEquals(activity.getString(R.string.setloc_observingSitesTitle, 0), titleBar(this));
        tap(R.id.locationGroupDetailsList_createNewBtn);
        // The editor for the new site is pushed asynchronously, so the test waits for it before
        // reading fields.
        await(() -> topFragment() instanceof SettingsLocationFragment);

        // A new site starts with the untitled name in its name field.
        assertEquals(activity.getString(R.string.setloc_untitledSite), text(R.id.settingsLocation_name));
        type(R.id.settingsLocation_name, "Backyard");
        type(R.id.settingsLocation_latitude, "51 28");
        tap(R.id.settingsLocation_latitudeDirectionNorth);
        // The save button sits in the title bar of the top fragment, hence tapTop.
        tapTop(this, R.id.doneTitleBar_saveButton);

        // Saving pops back to the sites list. The title count goes to 1 and the list holds the one
        // new row.
        assertTrue(topFragment() instanceof ObservingSitesFragment);
        assertEquals(activity.getString(R.string.setloc_observingSitesTitle, 1), titleBar(this));
        assertEquals(List.of("Backyard"), rowTexts(mainList(this)));
        ObservingSite site = UserData.currentUserData().getObservingSites().get(0);
        // "51 28" North is stored as 51 + 28/60 = 51.4667.
        assertEquals(51 + 28 / 60.0, site.getLocation().getLatitude(), 1e-4);

        // Opening a saved site shows it read-only, with the name field disabled until Edit is
        // tapped.
        tapRow(mainList(this), "Backyard");
        assertFalse(activity.findViewById(R.id.settingsLocation_name).isEnabled());
        tapTop(this, R.id.doneTitleBar_editButton);
        assertTrue(activity.findViewById(R.id.settingsLocation_name).isEnabled());
    }

    @Test
    public void cancellingANewSiteDropsItAndEditModeDeletesSites() {
        startLocal(this);
        // Home is saved through the data layer before the sites list opens, so the list starts
        // with one row.
        ObservingSite home = ObservingSite.create();
        home.init(40.0, -74.0, "Home");
        save(home);
        observe(this, R.id.observeMenu_sitesBtn);
        tap(R.id.locationGroupDetailsList_createNewBtn);
        await(() -> topFragment() instanceof SettingsLocationFragment);
        // Cancelling the unsaved new site leaves only Home in both the list and the user's data.
        tapTop(this, R.id.doneTitleBar_cancelButton);
        await(() -> topFragment() instanceof ObservingSitesFragment);
        assertEquals(List.of("Home"), rowTexts(mainList(this)));
        assertEquals(1, UserData.currentUserData().getObservingSites().size());

        // In edit mode, selecting row 0 and tapping trash deletes Home. The deletion finishes
        // asynchronously, so the count is polled before the title is checked.
        tapTop(this, R.id.doneTitleBar_editButton);
        clickRow(mainList(this), 0);
        tapTop(this, R.id.editableList_trashBtn);
        await(() -> UserData.currentUserData().getObservingSites().isEmpty());
        assertEquals(activity.getString(R.string.setloc_observingSitesTitle, 0), titleBar(this));
    }

    @Test
    public void runningAppFollowsTheGpsWhileInForegroundOnly() {
        // The permission is granted before launch so the app can register for GPS updates at
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startLocal(this);
        ShadowLocationManager gps = locationManager();
        // Launching with the permission registers exactly one location listener.
        assertEquals(1, gps.getLocationUpdateListeners().size());

        // Pausing removes the listener and resuming adds it back. The idle call runs the queued
        // resume work before the count is read.
        controller.pause();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        controller.resume();
        idle();
        assertEquals(1, gps.getLocationUpdateListeners().size());

        // A simulated fix moves the chart and sets the label to the GPS name. The listener list is
        // empty afterwards, so one fix ends the listening.
        gps.simulateLocation(fix(-33.8688, 151.2093));
        idle();
        assertEquals(-33.8688, Math.toDegrees(SkyChart.getLatitude()), 1e-5);
        assertEquals(Settings.gpsLocationName(), ((TextView) activity.findViewById(R.id.locationLabel)).getText().toString());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    //
    // Helpers
    //

    /** ☰ → Settings → Location. */
    void openLocationSettings() {
        // Reaches the screen through the toolbar menu, then asserts it is on top so callers can
        // find the location fields by id.
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        tapRow(activity.findViewById(R.id.mainSettings_mainList), activity.getString(R.string.settings_opt_location));
        assertTrue(topFragment() instanceof SettingsLocationFragment);
    }

    /**
     * Shadow of the activity's location manager, used both to place fixes and to inspect
     * registered listeners.
     */
    ShadowLocationManager locationManager() {
        return shadowOf(activity.getSystemService(LocationManager.class));
    }

    /**
     * Builds a GPS-provider fix at the given degrees, stamped with the current time.
     */
    static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Focuses a field and types into it, as the keyboard does. */
    void type(int id, String text) {
        // Focus comes before setText, so fields that act on gaining or losing focus see the same
        // order a keyboard user produces. The time zone test relies on this.
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Reads the displayed text of any TextView by id.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
