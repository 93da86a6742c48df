/*
 * Drives the app under Robolectric to check what the Selection toolbar menu, the double-tap circle
 * menu and the screens they open do with the selected sky object. Each test starts the app and
 * selects an object through SkyChart's static selection. It then clicks a menu item and checks
 * where SkyChart, the fragment stack or the shadow media players end up. Selection, measuring and
 * the leader live in SkyChart's static state, so many results are read back from SkyChart itself.
 * The sound test first writes data files to disk in the layout a finished download leaves, so
 * playback reads real bytes.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ramotion.circlemenu.CircleMenuView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** What the user can do with the selected object. */
public class SelectionTest extends AppTest {

    /**
     * Fixed selection shared by most tests. The sound test writes no files for it, so it also
     * serves as the object that plays nothing.
     */
    private static final SkyObjectID M31 = new SkyObjectID(2, 7, 31, 31, "M31", SkyObject.TYPE_SPIRAL_GALAXY);

    /** Selects an object as a found object in a list is selected. */
    private void select(SkyObjectID id) {
        // Order matters: updateSelectedObject reads the selection that setSelectedObject has just
        // stored.
        SkyChart.setSelectedObject(id);
        activity.updateSelectedObject();
    }

    /** Taps Selection in the toolbar and gives back the menu it shows. */
    private View openSelectionMenu() {
        tap(R.id.toolbar_selection);
        // The shadow application remembers the latest popup shown. If none was ever shown this is
        // null and the next line throws.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String label(View menu, int id) {
        // Throws ClassCastException if the id names a view other than a Button, and
        // NullPointerException if the menu has no such view.
        return ((Button) menu.findViewById(id)).getText().toString();
    }

    private static void choose(View menu, int id) {
        menu.findViewById(id).performClick();
        idle();
    }

    private static void touch(View v, int action, long down, long at) {
        // Every event lands at the same point (100, 200) with no meta keys. Each up shares its own
        // down time, so the pair forms one gesture.
        MotionEvent e = MotionEvent.obtain(down, at, action, 100, 200, 0);
        v.dispatchTouchEvent(e);
        // Hands the event back to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    private static void doubleTap(View v) {
        // Each up comes 50 ms after its down, and the second down 100 ms after the first up, close
        // enough for the two taps to count as a double tap.
        touch(v, MotionEvent.ACTION_DOWN, 1000, 1000);
        touch(v, MotionEvent.ACTION_UP, 1000, 1050);
        touch(v, MotionEvent.ACTION_DOWN, 1150, 1150);
        touch(v, MotionEvent.ACTION_UP, 1150, 1200);
        // Then waits 300 ms, so work the gesture schedules after a delay gets to run.
        wait(300);
    }

    /** The circle menu's buttons by their icons, in their order on the circle. */
    private static int[] circleIcons(CircleMenuView circle) {
        // Child 0 is left out, so icons[k] describes child k + 1, and callers that click by icon
        // index add one back. A circle with no children gives size -1 here and throws.
        int[] icons = new int[circle.getChildCount() - 1];
        for (int i = 1; i < circle.getChildCount(); i++) {
            FloatingActionButton b = (FloatingActionButton) circle.getChildAt(i);
            // The shadow drawable reports the resource id it was created from, which tests compare
            // against R.drawable ids.
            icons[i - 1] = shadowOf(b.getDrawable()).getCreatedFromResId();
        }
        return icons;
    }

    /**
     * Puts a location's data file on disk as a finished download leaves it: of the location's full
     * size, ending in a zip whose offsets count from the file's start and which holds each given
     * file stored as it is (sound is played straight from the zip), its text being its own path.
     */
    private static void dataOnDisk(String locationId, String... paths) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip is built in memory first, because its size fixes where it must sit in the file.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String path : paths) {
                byte[] data = path.getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(path);
                // STORED entries need their size and CRC before putNextEntry, or ZipOutputStream
                // throws ZipException. Stored data also means the entry's bytes in the file are
                // the path text as is.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        // A location id missing from LOCATION_IDS gives -1 here, and the array lookup below
        // throws.
        int i = Arrays.asList(SkySafariDataFileConfig.LOCATION_IDS).indexOf(locationId);
        // The zip goes at the end of the file. For example, a 200-byte zip in a 1,000-byte
        // location starts at 800, so the file reaches exactly the expected size.
        int start = SkySafariDataFileConfig.SIZE_FOR_LOCATION[i] - bytes.size();
        ByteBuffer zip = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // With no zip comment, the end-of-central-directory record is the last 22 bytes. Offset 16
        // in it holds the directory's start, and offset 10 the total entry count.
        int end = zip.capacity() - 22, directory = zip.getInt(end + 16);
        for (int n = 0, at = directory; n < zip.getShort(end + 10); n++) {
            // Each central directory header keeps its local header's offset at 42. ZipOutputStream
            // counted from 0, so start is added.
            zip.putInt(at + 42, zip.getInt(at + 42) + start);
            // A header is 46 fixed bytes plus the name, extra and comment lengths stored at 28, 30
            // and 32.
            at += 46 + zip.getShort(at + 28) + zip.getShort(at + 30) + zip.getShort(at + 32);
        }
        // Last, the directory pointer itself is shifted, so a reader that looks from the file's
        // end finds the directory at its new place.
        zip.putInt(end + 16, directory + start);
        File obb = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "obb"),
                SkySafariDataFileConfig.FILENAME_FOR_LOCATION[i]);
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Seeking past the end and writing grows the file. The bytes before start are not
            // written here.
            file.seek(start);
            file.write(zip.array());
        }
    }

    @Test
    public void pronounceAndAudioTourPlayTheSelectedObjectsSoundFiles() throws IOException {
        dataOnDisk("pronunciations", "Pronunciations/Vega.mp3");
        dataOnDisk("skyaudio", "SkyAudio/Vega.mp4");
        // What a player is given to play is known by the text its bytes start with; each plays 20 s.
        List<String> sounds = new ArrayList<>();
        // Each player's data source becomes text: 23 bytes are read from the given descriptor at
        // the given offset, which for a stored entry is its path. "Pronunciations/Vega.mp3" is
        // exactly 23 bytes.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer text = ByteBuffer.allocate(23);
            try {
                new FileInputStream(fd).getChannel().read(text, offset);
            } catch (IOException e) {
                // The lambda may not throw IOException, so a read failure fails the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
            sounds.add(new String(text.array(), StandardCharsets.UTF_8));
            return sounds.get(sounds.size() - 1);
        });
        // The second argument is the preparation delay; zero lets a player be prepared without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startApp();
        select(new SkyObjectID(0, 12, 4, 91262, "Vega", SkyObject.TYPE_SINGLE_STAR));

        choose(openSelectionMenu(), R.id.selectionMenu_pronounceBtn);
        // Pronounce creates one player, and it is playing Vega's pronunciation file.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(List.of("Pronunciations/Vega.mp3"), sounds);

        choose(openSelectionMenu(), R.id.selectionMenu_audioTourBtn);
        assertEquals(2, players.size());
        // Starting the tour ends the pronunciation player rather than leaving two playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        // Only 17 characters are compared: "SkyAudio/Vega.mp4" is shorter than the 23-byte read,
        // which runs on into the zip's following bytes.
        assertEquals("SkyAudio/Vega.mp4", sounds.get(1).substring(0, 17));

        // While the tour plays its item says so, and tapping it pauses the tour.
        View menu = openSelectionMenu();
        // Index 0 of getCompoundDrawables is the left drawable, which shows the tour's playing
        // state.
        Drawable playing = ((Button) menu.findViewById(R.id.selectionMenu_audioTourBtn)).getCompoundDrawables()[0];
        assertEquals(R.drawable.v7_audiotour_playing, shadowOf(playing).getCreatedFromResId());
        choose(menu, R.id.selectionMenu_audioTourBtn);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(1)).getState());

        // An object with no sound files plays nothing.
        select(M31);
        // Neither item creates a player for M31, so the count stays at 2.
        choose(openSelectionMenu(), R.id.selectionMenu_pronounceBtn);
        choose(openSelectionMenu(), R.id.selectionMenu_audioTourBtn);
        assertEquals(2, players.size());
    }

    @Test
    public void selectionMenuShowsTheObservationsOfTheSelectedObject() {
        startApp();
        select(M31);
        View menu = openSelectionMenu();
        // With the compass off, the center item says Center Object and measuring has not begun.
        assertEquals(activity.getString(R.string.skysafari_centerObject), label(menu, R.id.selectionMenu_centerBtn));
        assertEquals(activity.getString(R.string.skysafari_measureFrom), label(menu, R.id.selectionMenu_measureFromBtn));
        for (int id : new int[] {R.id.selectionMenu_graphBtn, R.id.selectionMenu_measureFromBtn, R.id.selectionMenu_orbitBtn,
                R.id.selectionMenu_addToObservingListBtn, R.id.selectionMenu_createNewObservationBtn, R.id.selectionMenu_showObservationsBtn}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }

        choose(menu, R.id.selectionMenu_showObservationsBtn);
        // Choosing Show Observations closes the popup before the fragment is pushed.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ObservationsFragment observations = (ObservationsFragment) topFragment();
        // The fragment lists only the selected object's observations, not all of them.
        assertFalse(observations.showAll);
        assertEquals("M31", observations.skyObjectHashMap.getSkyObjectID().name);
    }

    @Test
    public void selectionMenuItemsFollowMeasuringAndTheCompass() {
        // A magnetic field sensor is added before start, so the compass toolbar item has a sensor
        // to use.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        startApp();
        select(M31);
        choose(openSelectionMenu(), R.id.selectionMenu_measureFromBtn);
        assertTrue(SkyChart.measureFromSelectedObject());

        View menu = openSelectionMenu();
        // Once measuring is on, the same item reads Cancel Measure From and switches it off.
        assertEquals(activity.getString(R.string.skysafari_cancelMeasureFrom), label(menu, R.id.selectionMenu_measureFromBtn));
        choose(menu, R.id.selectionMenu_measureFromBtn);
        assertFalse(SkyChart.measureFromSelectedObject());

        // With the compass on, the center item becomes Locate Object and shows a leader to the
        // object. Turning the compass off hides the leader again.
        tap(R.id.toolbar_compass);
        menu = openSelectionMenu();
        assertEquals(activity.getString(R.string.skysafari_locateObject), label(menu, R.id.selectionMenu_centerBtn));
        choose(menu, R.id.selectionMenu_centerBtn);
        assertTrue(SkyChart.showSelectedObjectLeader());
        tap(R.id.toolbar_compass);
        assertFalse(SkyChart.showSelectedObjectLeader());
    }

    @Test
    public void doubleTapOpensTheCircleMenuWhoseButtonsAct() {
        startApp();
        select(M31);
        doubleTap(activity.chartView);
        CircleMenuView circle = activity.findViewById(R.id.onScreenSelectionMenu);
        assertEquals(View.VISIBLE, circle.getVisibility());
        int[] icons = circleIcons(circle);
        assertEquals(R.drawable.v7_center_white, icons[0]);
        // With the on-screen info button shown there are eight buttons. The next test hides it and
        // gets nine, with info first.
        assertEquals(8, icons.length);

        // Finds the measure button by its icon. If it is absent, the index runs past the array and
        // throws.
        int measure = 0;
        while (icons[measure] != R.drawable.v7_measure_white) measure++;
        // Plus one, because circleIcons skipped child 0.
        circle.getChildAt(measure + 1).performClick();
        wait(300);
        assertTrue(SkyChart.measureFromSelectedObject());
        // Acting on a button also hides the circle.
        assertEquals(View.INVISIBLE, circle.getVisibility());
    }

    @Test
    public void circleMenuOffersInfoOnlyWhenTheInfoButtonIsHidden() {
        startApp();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("DisplayOnscreenInfoButton", false).commit();
        select(M31);
        doubleTap(activity.chartView);
        CircleMenuView circle = activity.findViewById(R.id.onScreenSelectionMenu);
        int[] icons = circleIcons(circle);
        assertEquals(9, icons.length);
        assertEquals(R.drawable.v7_info, icons[0]);
        // Child 1 is icons[0], the info button.
        circle.getChildAt(1).performClick();
        wait(300);
        assertTrue(topFragment() instanceof ObjectInfoFragment);
    }

    @Test
    public void graphBorrowsTheChartAndGivesItBack() {
        startApp();
        select(M31);
        ChartView chart = activity.chartView;
        choose(openSelectionMenu(), R.id.selectionMenu_graphBtn);
        GraphFragment graph = (GraphFragment) topFragment();
        // The same ChartView instance is moved into the graph's holder rather than copied, and
        // live adjust runs while it is there.
        assertSame(graph.getView().findViewById(R.id.graphView_chartViewHolder), chart.getParent());
        assertTrue(chart.isDoingLiveAdjust());
        CheckBox selected = graph.getView().findViewById(R.id.graphView_selectedObjectCB);
        assertEquals("M31", selected.getText().toString());

        // Back undoes both: the chart returns to the main holder and live adjust stops.
        activity.onBackPressed();
        idle();
        assertSame(activity.findViewById(R.id.chartViewHolder), chart.getParent());
        assertFalse(chart.isDoingLiveAdjust());
    }

    @Test
    public void galaxyViewOpensFromTheSelectionMenu() {
        startApp();
        select(M31);
        choose(openSelectionMenu(), R.id.selectionMenu_galaxyViewBtn);
        assertTrue(topFragment() instanceof GalaxyViewFragment);
        // Checks that the fragment's view has been created, not just that the fragment was pushed.
        assertNotNull(topFragment().getView());
    }

    @Test
    public void doubleTapInTheGalaxyViewZoomsBothViewsIn() {
        startApp();
        select(M31);
        choose(openSelectionMenu(), R.id.selectionMenu_galaxyViewBtn);
        GalaxyViewFragment galaxy = (GalaxyViewFragment) topFragment();
        doubleTap(galaxy.faceOnGalaxyView);
        // A double tap on the face-on view sets the edge-on view to the same field width.
        assertEquals(80000, galaxy.faceOnGalaxyView.getFieldWidth());
        assertEquals(80000, galaxy.edgeOnGalaxyView.getFieldWidth());
    }
}
