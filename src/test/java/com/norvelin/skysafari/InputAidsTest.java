/*
 * Exercises the red keyboard input method, ambient sound playback and the zoom button's sound
 * effect. The keyboard test points the service's input connection at a plain EditText by
 * reflection and feeds key codes to onKey, checking the typed text and which keyboard is showing.
 * The sound tests pull the ambient media player and the sound pool out of their fields by
 * reflection and check them through Robolectric's media player and sound pool shadows.
 * openSettingsRow here finds a row by matching its text in each adapter view, while HelpTest's
 * shared helper hands the label to tapRow.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The red keyboard, ambient sounds and the interface's sound effects. */
public class InputAidsTest extends AppTest {

    /** Opens Settings from the menu and then its row with the given title. */
    private Fragment openSettingsRow(int titleId) {
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        ListView list = activity.findViewById(R.id.mainSettings_mainList);
        ListAdapter adapter = list.getAdapter();
        String title = activity.getString(titleId);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built from the adapter rather than taken from the list's children,
            // and searched for the title text.
            View row = adapter.getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // performItemClick with the adapter's id stands in for a tap; idle lets the
                // fragment transaction finish before topFragment reads the new screen.
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return topFragment();
            }
        }
        // Reached only when no row shows the title, so a renamed or missing label fails with its
        // text.
        throw new AssertionError("no settings row " + title);
    }

    private SoundPool soundPool() {
        // The audio singleton's private soundPool field, read by reflection so its shadow can
        // report loads and plays.
        return ReflectionHelpers.getField(SkySafariAudio.getInstance(), "soundPool");
    }

    private void pressZoomIn() {
        View zoomIn = activity.findViewById(R.id.zoomInButton);
        // Down and up at the same point 40 ms apart make a short tap on the zoom button.
        MotionEvent down = MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(1000, 1040, MotionEvent.ACTION_UP, 5, 5, 0);
        zoomIn.dispatchTouchEvent(down);
        zoomIn.dispatchTouchEvent(up);
        idle();
    }

    @Test
    public void redKeyboardTypesIntoTheFieldWithShiftAndSymbols() {
        startApp();
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        EditText field = new EditText(activity);
        // Sets InputMethodService's private mStartedInputConnection to the EditText's connection,
        // so text the service commits lands in that field.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, service, "mStartedInputConnection",
                field.onCreateInputConnection(new EditorInfo()));
        KeyboardView view = (KeyboardView) service.onCreateInputView();

        // Trace: 's' types lower case, shift sets the keyboard shifted, 'k' comes out as 'K', then
        // 'y' is typed and delete removes it, leaving "sK".
        service.onKey('s', null);
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertTrue(view.getKeyboard().isShifted());
        service.onKey('k', null);
        service.onKey('y', null);
        service.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("sK", field.getText().toString());

        Keyboard letters = view.getKeyboard();
        // Mode change swaps in a different keyboard object; after key code -101 the keyboard is
        // expected to change again.
        service.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        Keyboard symbols = view.getKeyboard();
        assertNotSame(letters, symbols);
        service.onKey(-101, null);
        assertNotSame(symbols, view.getKeyboard());
        // Mode change once more, then '7' appends to give "sK7".
        service.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        service.onKey('7', null);
        assertEquals("sK7", field.getText().toString());
    }

    @Test
    public void ambientSoundLoopsTheChosenSoundAndPausesWithTheApp() throws IOException {
        startApp();
        File crickets = new File(Utility.getDocsDir(), "Crickets.mp3");
        // An empty file is enough, because the shadow player plays it from the registered media
        // info with a 60000 ms duration.
        new FileOutputStream(crickets).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(crickets.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Fragment appearance = openSettingsRow(R.string.settings_opt_appearencebehav);
        appearance.getView().findViewById(R.id.settingsAppearance_ambientSound).performClick();
        idle();
        RadioGroup sounds = topFragment().getView().findViewById(R.id.settingsAmbientSound_soundGroup);
        RadioButton cricketsButton = null;
        for (int i = 0; i < sounds.getChildCount(); i++) {
            RadioButton b = (RadioButton) sounds.getChildAt(i);
            // The radio button is found by its label, the file name without its extension.
            if (b.getText().toString().equals("Crickets")) cricketsButton = b;
        }
        assertNotNull(cricketsButton);
        cricketsButton.performClick();

        // The setting keeps the path with the ${Documents} placeholder rather than the absolute
        // path.
        assertEquals("${Documents}/Crickets.mp3", activity.settings.getAmbientSound());
        MediaPlayer player = ReflectionHelpers.getStaticField(AmbientSoundMgr.class, "ambientSoundPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        controller.pause();
        // Checked after 1100 ms of clock time, giving the pause handling time to stop the player.
        wait(1100);
        assertFalse(player.isPlaying());
        controller.resume();
        idle();
        assertTrue(player.isPlaying());

        // The first radio button clears the setting to an empty string and stops the player.
        sounds.getChildAt(0).performClick();
        assertEquals("", activity.settings.getAmbientSound());
        assertFalse(player.isPlaying());
    }

    @Test
    public void zoomPlaysItsSoundUnlessSoundEffectsAreOff() {
        startApp();
        pressZoomIn();
        // The shadow pool is told the zoom sound's load finished before the played check.
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.zoom_in, true);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.zoom_in));

        Fragment appearance = openSettingsRow(R.string.settings_opt_appearencebehav);
        CheckBox soundEffects = appearance.getView().findViewById(R.id.settingsAppearance_soundEffects);
        // Sound effects start switched on; one click turns them off in the settings.
        assertTrue(soundEffects.isChecked());
        soundEffects.performClick();
        assertFalse(activity.settings.isSoundEffects());
        // The first back leaves the appearance screen and the second leaves Settings, so the zoom
        // button on the chart can be pressed again.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();

        // Clears the record of plays, so only the two presses made with sound effects off count.
        shadowOf(soundPool()).clearPlayed();
        pressZoomIn();
        pressZoomIn();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.zoom_in));
    }
}
