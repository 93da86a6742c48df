/*
 * Exercises the app's smart-telescope code without a telescope attached. Raw JSON messages are
 * pushed into the hub's static receive entry and reach registered listeners only after the main
 * looper runs. Payload classes are built straight from message text. Fragments for direct connect,
 * exposure, the photo gallery and image adjustments are added to the main content view and driven
 * by calls and taps. The hub's listeners, the photo store's asker list and the imaging flag are
 * static and outlive a test, so the tests that touch them clean up or reset them.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.save;
import static com.norvelin.skysafari.ObservingListsTest.startLocal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The Origin smart telescope's Java side that needs no Origin. Its screens belong to the
 * Origin edition (CELESTRON_ORIGIN is false in Pro), so these tests use the classes directly, as
 * the program does once the engine hands it a message.
 */
public class OriginTest extends AppTest {

    /** Records what it hears, as the app's Origin screens do in their onOriginMessage. */
    static class Heard implements Origin.OnMessageListener {
        /**
         * One line per message: the listener's name, then type, module, command, error code and
         * error message, separated by spaces, so a missing error message shows as the word null.
         * The JSON argument is not kept.
         */
        final List<String> messages = new ArrayList<>();
        final String name;

        /**
         * The name prefixes every recorded line, so one assertion shows which listener heard the
         * message.
         */
        Heard(String name) { this.name = name; }

        @Override
        public void onOriginMessage(int type, int module, int command, int errorCode, String errorMessage, String json) {
            messages.add(name + " " + type + " " + module + " " + command + " " + errorCode + " " + errorMessage);
        }

        /**
         * Left empty because the tests pause and resume delivery through the hub itself, not per
         * listener.
         */
        @Override public void pauseOriginMessageListening() {}
        @Override public void resumeOriginMessageListening() {}
    }

    /**
     * status listens to the command only, while mount listens to both the command and the Mount
     * module. One notification must still reach mount just once, not once per registration.
     */
    @Test
    public void anOriginMessageReachesEachListenerOfItsCommandOrModuleOnceWhileListening() {
        startApp();
        SkySafariAppOrigin hub = SkySafariAppOrigin.getInstance();
        Heard status = new Heard("status");
        Heard mount = new Heard("mount");
        hub.addOriginCommandNotificationListener(status, OriginApi.Command.Mount_GetStatus);
        hub.addOriginCommandNotificationListener(mount, OriginApi.Command.Mount_GetStatus);
        hub.addOriginModuleNotificationListener(mount, OriginApi.CommandModule.Mount);
        // The hub is hooked to the message callback and resumed before anything is sent, so the
        // first message has somewhere to go.
        hub.addOriginMessageCallbackListener();
        hub.resumeOriginMessageListening();
        try {
            // Delivery is posted to the main thread, which is why nothing has arrived until idle()
            // runs it.
            SkySafariAppOrigin.originMessageReceived(
                    "{\"Source\":\"Mount\",\"Type\":\"Notification\",\"Command\":\"GetStatus\",\"IsAligned\":true}");
            assertTrue(status.messages.isEmpty());   // handed on through the main thread
            idle();
            // A notification arrives as type 1, followed by the hub's numbers for the Mount module
            // and the GetStatus command. The error code is 0 and the message is null because the
            // notification carries neither.
            assertEquals(List.of("status 1 13 14005 0 null"), status.messages);
            assertEquals(List.of("mount 1 13 14005 0 null"), mount.messages);

            // A reply to the same command goes only to reply listeners; a reply from the module
            // carries its error.
            hub.addOriginModuleResponseListener(mount, OriginApi.CommandModule.Mount);
            SkySafariAppOrigin.originMessageReceived(
                    "{\"Source\":\"Mount\",\"Type\":\"Response\",\"Command\":\"GetStatus\",\"ErrorCode\":-3,\"ErrorMessage\":\"Busy\"}");
            idle();
            // Still one entry: a command's notification listener is not given responses to that
            // command.
            assertEquals(1, status.messages.size());
            // A response arrives as type 2, carrying the -3 and Busy read from ErrorCode and
            // ErrorMessage.
            assertEquals("mount 2 13 14005 -3 Busy", mount.messages.get(1));

            // While paused, neither the well-formed notification nor the unparseable text reaches
            // a listener, so both counts stay where they were.
            hub.pauseOriginMessageListening();
            SkySafariAppOrigin.originMessageReceived(
                    "{\"Source\":\"Mount\",\"Type\":\"Notification\",\"Command\":\"GetStatus\"}");
            SkySafariAppOrigin.originMessageReceived("not a message");
            idle();
            assertEquals(1, status.messages.size());
            assertEquals(2, mount.messages.size());
        } finally {
            // The hub is a shared singleton. Pausing it and removing every registration here, even
            // after a failed assertion, keeps these listeners out of later tests.
            hub.pauseOriginMessageListening();
            hub.removeOriginCommandNotificationListener(status, OriginApi.Command.Mount_GetStatus);
            hub.removeOriginCommandNotificationListener(mount, OriginApi.Command.Mount_GetStatus);
            hub.removeOriginModuleNotificationListener(mount, OriginApi.CommandModule.Mount);
            hub.removeOriginModuleResponseListener(mount, OriginApi.CommandModule.Mount);
        }
    }

    /**
     * Each getter reads a field only when its JSON type is the expected one. Dec arrives as a
     * string, so it counts as not set. Alt is absent. The battery level string maps to the enum
     * constant of the same name.
     */
    @Test
    public void statusAndImagePayloadsReadOnlyTheFieldsThatCameWithTheRightType() {
        OriginApi.MountGetStatusResponseNotificationPayload mount = new OriginApi.MountGetStatusResponseNotificationPayload(
                "{\"Source\":\"Mount\",\"Type\":\"Notification\",\"Command\":\"GetStatus\","
                        + "\"IsAligned\":true,\"Ra\":1.25,\"Dec\":\"north\",\"BatteryLevel\":\"CRITICALLY_LOW\"}");
        assertTrue(mount.isInitialized());
        assertTrue(mount.getIsAligned());
        assertEquals(1.25, mount.getRa(), 0);
        assertFalse(mount.isDecSet());
        assertFalse(mount.isAltSet());
        assertEquals(OriginApi.MountGetStatusResponseNotificationPayload.BatteryLevelEnum.CRITICALLY_LOW, mount.getBatteryLevel());

        OriginApi.ImageServerNewImageReadyNotificationPayload image = new OriginApi.ImageServerNewImageReadyNotificationPayload(
                "{\"Source\":\"ImageServer\",\"Type\":\"Notification\",\"Command\":\"NewImageReady\","
                        + "\"ImageType\":\"LIVE\",\"FileLocation\":\"Images/Temp/0.jpg\"}");
        assertEquals(OriginApi.ImageServerNewImageReadyNotificationPayload.ImageTypeEnum.LIVE, image.getImageType());
        assertEquals("Images/Temp/0.jpg", image.getFileLocation());
        // Lowercase "live" maps to UNKNOWN, so the image type is matched by exact, case-sensitive
        // name.
        assertEquals(OriginApi.ImageServerNewImageReadyNotificationPayload.ImageTypeEnum.UNKNOWN,
                new OriginApi.ImageServerNewImageReadyNotificationPayload("{\"ImageType\":\"live\"}").getImageType());

        // Text that is not JSON leaves the payload uninitialized instead of throwing.
        assertFalse(new OriginApi.MountGetStatusResponseNotificationPayload("{broken").isInitialized());
    }

    /**
     * With no stored version info nothing is offered. Once info for a stable and a beta channel is
     * stored, the default channel's version is returned, which here is the stable one, 2.1.4.
     */
    @Test
    public void theOfferedCoreVersionIsTheOneOfTheOriginsUpdateChannel() {
        startApp();
        SkySafariAppOrigin hub = SkySafariAppOrigin.getInstance();
        assertNull(hub.remoteVersionOfOriginCoreAvailableForUserChosenChannel());

        // The stored info is a JSON object keyed by channel name, each with a public flag and a
        // version, plus an update time.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(SkySafariAppOrigin.ORIGIN_LATEST_CORE_VERSION_INFO_KEY,
                "{\"stable\":{\"public\":true,\"version\":\"2.1.4\"},\"beta\":{\"public\":false,\"version\":\"2.2.0\"},"
                        + "\"updatedAt\":\"2025-01-01\"}").commit();
        // No Origin has said which channel it follows: the default one.
        assertEquals("2.1.4", hub.remoteVersionOfOriginCoreAvailableForUserChosenChannel());
        assertFalse(hub.isNewerVersionOfOriginCoreAvailableForUpdate());
        assertNull(hub.originImageURLWithPath("Images/Temp/0.jpg"));   // no Origin connected
    }

    /**
     * While the device reports the telescope's own Wi-Fi network, the direct-connect button is
     * hidden. Coming back on another network makes it visible and enabled again.
     */
    @Test
    public void directConnectComesBackOnceTheDeviceLeavesTheOriginsNetwork() {
        startApp();
        ShadowWifiManager wifi = shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo origin = ShadowWifiInfo.newInstance();
        // The connection info gets a telescope-style SSID and a real network id, so the page sees
        // the device as already on that network.
        shadowOf(origin).setSSID("Origin-1234");
        shadowOf(origin).setNetworkId(1);
        wifi.setConnectionInfo(origin);
        OriginDirectConnectFragment page = new OriginDirectConnectFragment();
        CommonFragment.addFragment(page, R.id.mainContentView);
        idle();
        View button = page.getView().findViewById(R.id.origindirectconnect_directconnectnowButton);
        assertEquals(View.INVISIBLE, button.getVisibility());

        // Back from the system's Wi-Fi settings on another network, with no telescope open.
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
        // Pausing and resuming the activity makes the page check the network again, as it does on
        // returning from system settings.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
    }

    /**
     * Merging another schedule skips an object already present: the copy of M42 is not added, so
     * two objects remain, not three. A newly taken object gets a fresh image UUID, so looking it
     * up by its old UUID finds nothing.
     */
    @Test
    public void anImagingScheduleTakesAnotherListsNewObjectsAsFreshTargets() {
        startApp();
        SkyObjectHashMap m42 = SkyObjectHashMap.createWithSkyObjectID(new SkyObjectID(3, 0, 41, 42, "M 42", 'N'));
        SkyObjectHashMap m31 = SkyObjectHashMap.createWithSkyObjectID(new SkyObjectID(3, 0, 30, 31, "M 31", 'G'));
        ImagingSchedule tonight = new ImagingSchedule();
        tonight.addSkyObject(m42, false);
        ImagingSchedule other = new ImagingSchedule();
        // A copy of the same sky object, which the merge must recognise as already scheduled.
        other.addSkyObject(m42.createCopy(), false);
        other.addSkyObject(m31, false);
        String m31Target = m31.getImageUUID();

        tonight.addAllSkyObjectsFromList(other);
        assertEquals(2, tonight.getSkyObjectsList().size());
        SkyObjectHashMap added = tonight.getSkyObjectsList().get(1);
        assertEquals("M 31", added.getSkyObjectID().name);
        assertNotEquals(m31Target, added.getImageUUID());   // its own imaging target
        assertSame(added, tonight.skyObjectWIthImageUUID(added.getImageUUID()));
        assertNull(tonight.skyObjectWIthImageUUID(m31Target));

        // A manual start time makes the start valid; the automatic one needs the engine's visibility search.
        assertFalse(added.isStartTimeValid());
        // Any manual time makes the start valid, and it is then returned unchanged as the image
        // start time.
        added.setManualStartTime(2460676.5);
        assertTrue(added.isStartTimeValid());
        assertEquals(2460676.5, added.getImageStartTime(), 0);

        // Adding with the imaging check is for the Origin edition only.
        assertFalse(tonight.addSkyObjectWithWarning(SkyObjectHashMap.createWithSkyObjectID(new SkyObjectID(3, 0, 50, 51, "M 51", 'G'))));
        assertEquals(2, tonight.getSkyObjectsList().size());
    }

    /**
     * With the exposure unit the test treats as minutes, one tap on plus gives two, which is over
     * the 30-second cap. The field falls back to 1 rather than 0, and the stored value is 60
     * seconds.
     */
    @Test
    public void minutesChosenUnderTheThirtySecondCapKeepOneMinuteRatherThanNoExposure() {
        startApp();
        // The unit is a static setting, so it is set before the fragment is created and reads it.
        ExposureSettingsFragment.setManualExposureTimeUnit(3);
        ExposureSettingsFragment page = new ExposureSettingsFragment();
        CommonFragment.addFragment(page, R.id.mainContentView);
        idle();
        tap(R.id.plusBtn);   // two minutes, over the cap
        assertEquals("1", ((TextView) page.getView().findViewById(R.id.exposureEdit)).getText().toString());
        assertEquals(60.0, ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults(), 0);
    }

    /** The device's photo store: it holds every photo it is asked for, and notes who asked. */
    public static class Photos extends ContentProvider {
        /**
         * The gallery queries from worker threads while the test thread reads and joins them, so
         * the list must allow concurrent access.
         */
        static final List<Thread> askers = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Each selection argument is parsed as a long and returned as one row holding that id, so
         * every id asked for is found. A non-numeric id would throw NumberFormatException.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] ids, String order) {
            askers.add(Thread.currentThread());
            MatrixCursor rows = new MatrixCursor(columns);
            for (String id : ids) rows.addRow(new Object[] {Long.parseLong(id)});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Lets the gallery's first n look-ups in the photo store end and show what they found. */
    static void awaitGalleryLookUps(int n) throws InterruptedException {
        // Waits until at least n queries have started, joins every asker recorded so far so each
        // has posted its result, then runs those results on the main thread.
        await(() -> Photos.askers.size() >= n);
        for (Thread asker : Photos.askers) asker.join();
        idle();
    }

    static SkyObjectImage photo(String uuid) {
        SkyObjectImage photo = SkyObjectImage.imageWithUUID(uuid);
        // The media id is the external images content URI plus an id, so the gallery's look-up
        // reaches Photos under MediaStore's authority.
        photo.setGoogleMediaID(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42");
        photo.setImageMetadata(Map.of("DateTimeOriginal", "2025-01-01 22:00:00 +0000"));
        return photo;
    }

    @Test
    public void aPhotoReadInAgainAsAnotherObjectStaysOneCellOfTheGallery() throws Exception {
        // The flag is static and stays set for the rest of the run.
        SkySafariApp.DOES_IMAGING = true;   // the user's photos are kept by the Origin edition
        ObservingListsTest.freshLocalUser();
        startLocal(this);
        Photos.askers.clear();
        // Registers Photos under MediaStore's authority, so the gallery's queries land here
        // instead of in a real store.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        SkyObjectImage photo = photo(UUID.randomUUID().toString());
        save(photo);
        PhotoGalleryFragment gallery = new PhotoGalleryFragment();
        CommonFragment.addFragment(gallery, R.id.mainContentView);
        awaitGalleryLookUps(2);   // on opening and on resuming
        // One saved photo must give exactly one grid cell.
        RecyclerView grid = activity.findViewById(R.id.gridRecyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The replacement is built from a new String with the same characters as the UUID.
        // Matching by reference would therefore make it a second cell, while matching by value
        // keeps one.
        UserData.currentUserData().getSkyObjectImages().set(0, photo(new String(photo.getUUID())));
        // The data event makes the gallery reload, which is its third look-up.
        gallery.handleDataEvent(SkyObjectImage.getDataUpdateKey());
        awaitGalleryLookUps(3);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /**
     * A 1x1 grey bitmap is edited. Releasing the brightness slider at its default records the
     * plain result. Releasing the stretching slider at 1.5 must then change that pixel.
     */
    @Test
    public void releasingTheStretchingSliderAwayFromItsDefaultStretchesTheImage() {
        startApp();
        ImageAdjustmentsFragment edit = new ImageAdjustmentsFragment();
        edit.skyObjectImage = SkyObjectImage.imageWithUUID(UUID.randomUUID().toString());
        edit.assetImage = Bitmap.createBitmap(new int[] {0xff404040}, 1, 1, Bitmap.Config.ARGB_8888);
        CommonFragment.addFragment(edit, R.id.mainContentView);
        idle();
        // Releasing a slider is what rebuilds editingImage, so this produces the baseline pixel.
        edit.onStopTrackingTouch(edit.brightnessSlider);
        int plain = edit.editingImage.getPixel(0, 0);

        edit.stretchingSlider.setValue(1.5f);
        edit.onStopTrackingTouch(edit.stretchingSlider);
        // The stretch runs in the background behind a progress dialog. Its result is ready once
        // the dialog is gone.
        await(() -> activity.progressDialog == null);   // the stretch runs in the background
        assertNotEquals(plain, edit.editingImage.getPixel(0, 0));
    }
}
