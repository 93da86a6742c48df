/*
 * Robolectric tests of the sky chart screen: each starts the app through AppTest.startApp, drives
 * it with made-up touches, key presses, taps and menu picks, then checks the chart state read back
 * from SkyChart and the text and visibility of the screen's views. The private helpers turn one
 * gesture or menu path into the calls a user's action would make, and each idles the main looper
 * where work is posted, so a test can assert right after. Every helper uses the activity field, so
 * startApp must run first in each test; drawFrame is needed only where the renderer's size or
 * first frame matters.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

/** The sky chart's screen around the native renderer, and getting about on it. */
public class ChartNavigationTest extends AppTest {

    /**
     * Fixed selections: M31 is the object the orbit command refuses and the one measured from,
     * Vega the one whose quick info the status bar shows.
     */
    private static final SkyObjectID M31 = new SkyObjectID(2, 7, 31, 31, "M31", SkyObject.TYPE_SPIRAL_GALAXY);
    private static final SkyObjectID VEGA = new SkyObjectID(0, 12, 4, 91262, "Vega", SkyObject.TYPE_SINGLE_STAR);

    /**
     * Casts to TextView, so an id of another kind of view fails with a ClassCastException instead
     * of a test assertion.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Does what the GL thread does once the chart's surface exists: sizes it and draws a frame. */
    private void drawFrame() {
        // The renderer is called directly with a null GL object on the test thread; the idle
        // afterwards runs anything the frame posted to the main thread, so the HUD text can be
        // read straight after.
        ChartView chart = activity.chartView;
        chart.renderer.onSurfaceChanged(null, chart.getWidth(), chart.getHeight());
        chart.renderer.onDrawFrame(null);
        idle();
    }

    /**
     * Down time and event time are separate so one gesture shares its down time while each event
     * moves its time on; the event goes back to the pool once dispatch returns.
     */
    private void touch(View v, int action, long down, long at, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers: the first at (x0, y), the second at (x1, y). */
    private void pinch(View v, int action, long down, long at, float x0, float x1, float y) {
        // Pointer ids 0 and 1 stay fixed across a gesture. A caller that puts the second finger
        // down must put pointer index 1 into the action's index bits, as the tests do with
        // ACTION_POINTER_INDEX_SHIFT.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        MotionEvent e = MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sends a full press, down then up, through the activity, so keys it handles itself are tested
     * with the views it routes them to; the idle runs posted work.
     */
    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Puts the object into SkyChart first and then has the activity update its selection views, so
     * both agree before the test acts.
     */
    private void select(SkyObjectID id) {
        SkyChart.setSelectedObject(id);
        activity.updateSelectedObject();
    }

    /** Taps Selection in the toolbar, then the given item of its menu. */
    private void chooseFromSelectionMenu(int itemId) {
        // The menu opens as a popup window, so the item is looked up in the latest popup's content
        // and the tap must come first.
        tap(R.id.toolbar_selection);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        idle();
    }

    /** Opens Settings from the menu and then its row with the given title; gives the row's screen. */
    private View openSettingsRow(int titleId) {
        // Rows are built from the adapter with getView instead of taken from the list's laid-out
        // children, so a row is found even if it is off screen. Matching uses findViewsWithText,
        // which matches text containing the title, case-insensitively. After the click, the row's
        // screen is taken to be the fragment on top of the back stack; a row that pushes none
        // would give a NullPointerException.
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        ListView list = activity.findViewById(R.id.mainSettings_mainList);
        String title = activity.getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return topFragment().getView();
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /**
     * Unlike latestAlert, this gives any dialog, shown or not, since the chart's popups are plain
     * dialogs; callers check isShowing themselves.
     */
    private static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickText(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /**
     * The HUD gives the field in degrees across and down, with the height scaled by the chart's
     * aspect: a 480 by 800 chart at 60 degrees shows "60.0º x 100.0º". haveDrawnChart is false
     * until the first frame has run.
     */
    @Test
    public void firstFrameSizesTheChartAndFillsTheHud() {
        startApp();
        ChartView chart = activity.chartView;
        SkyChart.setFieldAngle(Math.toRadians(60));
        assertFalse(activity.haveDrawnChart);

        drawFrame();

        assertTrue(activity.haveDrawnChart);
        double height = 60.0 * chart.getHeight() / chart.getWidth();
        assertEquals(String.format("%4.1f\u00ba x %4.1f\u00ba", 60.0, height), text(R.id.fovLabel));
    }

    /**
     * Coordinates 1 are the equatorial chart, so the label starts with "RA". The first move of 10
     * pixels does not pan: the 50 pixels of longitude are counted from x 110 to 160, not from the
     * down at 100. Moving the finger up 10 pixels lowers the centre latitude by 10 pixels' worth
     * of angle.
     */
    @Test
    public void dragPansTheChartWhichCoastsOnAfterRelease() {
        startApp();
        drawFrame();
        View chart = activity.chartView;
        SkyChart.setCoordinates(1);
        SkyChart.setFieldAngle(Math.toRadians(30));
        SkyChart.setChartCenter(1.0, 0.2);
        double radiansPerPixel = Math.toRadians(30) / chart.getWidth();

        touch(chart, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 200);
        touch(chart, MotionEvent.ACTION_MOVE, 1000, 1080, 110, 200);
        touch(chart, MotionEvent.ACTION_MOVE, 1000, 1100, 160, 190);
        assertEquals(1.0 + 50 * radiansPerPixel, SkyChart.getCenterLongitude(), 1e-9);
        assertEquals(0.2 - 10 * radiansPerPixel, SkyChart.getCenterLatitude(), 1e-9);
        String coords = text(R.id.centerCoordsLabel);
        assertTrue(coords, coords.startsWith("RA "));

        // After release the centre keeps moving; the loop lets the clock run one millisecond at a
        // time, at most 100000 times, until the longitude changes, then checks it went on in the
        // drag's direction.
        touch(chart, MotionEvent.ACTION_UP, 1000, 1120, 160, 190);
        double released = SkyChart.getCenterLongitude();
        for (int i = 0; i < 100000 && SkyChart.getCenterLongitude() == released; i++) wait(1);
        assertTrue(SkyChart.getCenterLongitude() > released);
        assertNotEquals(coords, text(R.id.centerCoordsLabel));
    }

    @Test
    public void pinchZoomsWithinTheChartsLimits() {
        startApp();
        View chart = activity.chartView;
        SkyChart.setFieldAngle(Math.toRadians(40));

        // The field shrinks by the inverse of the fingers' spread: a spread from 100 to 105 pixels
        // turns 40 degrees into 40 × 100 / 105.
        touch(chart, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 200);
        pinch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000, 1010, 100, 200, 200);
        pinch(chart, MotionEvent.ACTION_MOVE, 1000, 1020, 100, 200, 200);
        pinch(chart, MotionEvent.ACTION_MOVE, 1000, 1030, 100, 205, 200);
        assertEquals(Math.toRadians(40) * 100 / 105, SkyChart.getFieldAngle(), 1e-6);
        // A wide spread in one step zooms in by no more than 10%.
        pinch(chart, MotionEvent.ACTION_MOVE, 1000, 1040, 50, 300, 200);
        assertEquals(Math.toRadians(40) * 100 / 105 * 0.9, SkyChart.getFieldAngle(), 1e-6);
        pinch(chart, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000, 1050, 50, 300, 200);

        // Never closer than one arcsecond.
        SkyChart.setFieldAngle(Math.toRadians(1.0 / 3600) * 1.05);
        // Starting 5% above one arcsecond, one step clamped to 10% would give 0.945 arcseconds, so
        // the field stops at exactly one.
        touch(chart, MotionEvent.ACTION_DOWN, 2000, 2000, 100, 200);
        pinch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2000, 2010, 100, 200, 200);
        pinch(chart, MotionEvent.ACTION_MOVE, 2000, 2020, 100, 200, 200);
        pinch(chart, MotionEvent.ACTION_MOVE, 2000, 2030, 50, 300, 200);
        assertEquals(1.0, SkyChart.getFieldAngle() / Math.toRadians(1.0 / 3600), 1e-6);
    }

    @Test
    public void holdingZoomOutRepeatsTheStepUntilReleased() {
        startApp();
        View zoomOut = activity.findViewById(R.id.zoomOutButton);
        SkyChart.setFieldAngle(Math.toRadians(10));

        // The step comes on touch down, before any repeat: 10 degrees becomes 10 × 1.07f, with the
        // factor a float.
        touch(zoomOut, MotionEvent.ACTION_DOWN, 1000, 1000, 5, 5);
        assertEquals(Math.toRadians(10) * 1.07f, SkyChart.getFieldAngle(), 1e-12);
        wait(300);
        // Each repeat is one more step of 7%.
        double steps = Math.log(SkyChart.getFieldAngle() / Math.toRadians(10)) / Math.log(1.07f);
        // At least three whole steps within 300 ms, each exactly one more factor of 1.07f, so the
        // logarithm ratio is an integer.
        assertTrue(steps > 2.5);
        assertEquals(Math.rint(steps), steps, 1e-6);
        touch(zoomOut, MotionEvent.ACTION_UP, 1000, 1300, 5, 5);
        double released = SkyChart.getFieldAngle();
        wait(300);
        assertEquals(released, SkyChart.getFieldAngle(), 0);
        assertEquals(String.format("%4.1f\u00ba x %4.1f\u00ba", Math.toDegrees(released), Math.toDegrees(released)), text(R.id.fovLabel));

        // The field stops at 185 degrees.
        SkyChart.setFieldAngle(Math.toRadians(180));
        // 180 degrees times 1.07 would be 192.6, so the single step is cut to the 185-degree
        // limit.
        touch(zoomOut, MotionEvent.ACTION_DOWN, 2000, 2000, 5, 5);
        touch(zoomOut, MotionEvent.ACTION_UP, 2000, 2010, 5, 5);
        assertEquals(Math.toRadians(185), SkyChart.getFieldAngle(), 1e-6);
    }

    @Test
    public void aCancelledZoomTouchStopsRepeatingLikeARelease() {
        startApp();
        View zoomOut = activity.findViewById(R.id.zoomOutButton);
        SkyChart.setFieldAngle(Math.toRadians(10));

        // ACTION_CANCEL must end the repeat as ACTION_UP does; the 300 ms wait would show any step
        // that kept running.
        touch(zoomOut, MotionEvent.ACTION_DOWN, 1000, 1000, 5, 5);
        touch(zoomOut, MotionEvent.ACTION_CANCEL, 1000, 1010, 5, 5);
        double cancelled = SkyChart.getFieldAngle();
        wait(300);
        assertEquals(cancelled, SkyChart.getFieldAngle(), 0);
    }

    @Test
    public void arrowKeysPanAndPlusMinusZoomAndMenuTogglesTheToolbar() {
        startApp();
        ChartView chart = activity.chartView;
        SkyChart.setCoordinates(1);
        SkyChart.setFieldAngle(0.6);
        SkyChart.setChartCenter(1.0, 0.5);

        // An open web page takes the keys first.
        tap(R.id.toolbar_calendar);
        assertTrue(topFragment() instanceof WebViewFragment);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1.0, SkyChart.getCenterLongitude(), 0);
        activity.onBackPressed();
        idle();

        // Each arrow press moves the centre by 0.01 radian sideways; up moves by 0.01 scaled by
        // height over width, so a 480 by 800 chart gains about 0.0167 in latitude.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1.01, SkyChart.getCenterLongitude(), 1e-12);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0.5 + 0.01 * chart.getHeight() / chart.getWidth(), SkyChart.getCenterLatitude(), 1e-12);
        // In alt-az charts left and right swap.
        SkyChart.setCoordinates(2);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1.0, SkyChart.getCenterLongitude(), 1e-12);

        // Minus zooms out by one 1.07f step, 0.6 to about 0.642; the equals key, the unshifted
        // plus, zooms back in to 0.6 within 1e-6.
        key(KeyEvent.KEYCODE_MINUS);
        assertEquals(0.6 * 1.07f, SkyChart.getFieldAngle(), 1e-9);
        key(KeyEvent.KEYCODE_EQUALS);
        assertEquals(0.6, SkyChart.getFieldAngle(), 1e-6);

        // The menu key hides the toolbar content and shows it again on the second press.
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(shown(R.id.main_toolbar_content));
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(shown(R.id.main_toolbar_content));
    }

    @Test
    public void aTapOnTheChartWithAScreenOpenOnlyClosesTheScreen() {
        startApp();
        select(M31);
        tap(R.id.toolbar_search);
        assertTrue(topFragment() instanceof SearchFragment);

        // With the search screen open, a tap on the chart only closes it: M31 stays selected and
        // the on-screen selection menu stays invisible. The 300 ms wait lets any delayed tap
        // handling run first.
        touch(activity.chartView, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 200);
        touch(activity.chartView, MotionEvent.ACTION_UP, 1000, 1050, 100, 200);
        wait(300);
        assertNull(topFragment());
        assertTrue(SkyObjectID.skyObjectIDsEqual(M31, SkyChart.getSelectedObjectID()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.onScreenSelectionMenu).getVisibility());
    }

    @Test
    public void compassButtonTurnsTheChartToAltAzUntilTheChartIsTouched() {
        // The magnetic sensor must exist before the app starts, and the compass button is checked
        // at full alpha before it is tapped.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        startApp();
        SkyChart.setCoordinates(1);
        SkyChart.setChartCenter(Math.toRadians(90), Math.toRadians(30));
        assertEquals(1f, activity.findViewById(R.id.toolbar_compass).getAlpha(), 0);

        // Turning the compass on switches to alt-az coordinates and relabels the centre button
        // Locate; the same centre angles now read as azimuth 90, "East", and altitude 30.
        tap(R.id.toolbar_compass);
        assertTrue(activity.isCompassOn());
        assertEquals(2, SkyChart.getCoordinates());
        assertEquals(activity.getString(R.string.generic_locate), activity.centerBtn.getText().toString());
        activity.updateHUD();
        assertEquals("East, Az 90.0000\u00b0, Alt 30.0000\u00b0", text(R.id.centerCoordsLabel));

        // The down alone turns the compass off and brings back Center; the up only closes the
        // gesture.
        touch(activity.chartView, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 200);
        assertFalse(activity.isCompassOn());
        assertEquals(activity.getString(R.string.generic_center), activity.centerBtn.getText().toString());
        touch(activity.chartView, MotionEvent.ACTION_UP, 1000, 1050, 100, 200);
    }

    @Test
    public void orbitIsRefusedForAnObjectThatCannotBeHomeOrWhileATelescopeIsConnected() {
        // M31 gets the object error; after the demo telescope is opened the message changes to the
        // telescope one. Either way the zoom buttons stay and the fly buttons never show.
        startApp();
        select(M31);
        chooseFromSelectionMenu(R.id.selectionMenu_orbitBtn);
        assertEquals(activity.getString(R.string.skysafari_orbitobjecterror), messageOf(latestAlert()));

        Telescope.setTelescopeType(com.norvelin.skysafari.scope.ScopeType.DEMO_TELESCOPE);
        Telescope.openTelescope("");
        chooseFromSelectionMenu(R.id.selectionMenu_orbitBtn);
        assertEquals(activity.getString(R.string.skysafari_orbitneedstelescopeconn), messageOf(latestAlert()));
        assertFalse(shown(R.id.fly_buttons));
        assertTrue(shown(R.id.zoom_buttons));
    }

    @Test
    public void measuringFollowsTapsUntilATapFarFromTheTarget() {
        startApp();
        select(M31);
        View chart = activity.chartView;
        chooseFromSelectionMenu(R.id.selectionMenu_measureFromBtn);
        assertTrue(SkyChart.measureFromSelectedObject());

        // A first tap puts the measurement target exactly at the tapped point, (100, 200).
        touch(chart, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 200);
        touch(chart, MotionEvent.ACTION_UP, 1000, 1050, 100, 200);
        MutableDouble x = new MutableDouble(), y = new MutableDouble();
        SkyChart.getMeasurementTarget(x, y);
        assertEquals(100, x.value, 0);
        assertEquals(200, y.value, 0);

        // Dragging moves the target with the finger; a tap within 36 points moves it there.
        touch(chart, MotionEvent.ACTION_DOWN, 2000, 2000, 120, 210);
        touch(chart, MotionEvent.ACTION_MOVE, 2000, 2020, 140, 230);
        touch(chart, MotionEvent.ACTION_UP, 2000, 2050, 140, 230);
        SkyChart.getMeasurementTarget(x, y);
        assertEquals(140, x.value, 0);
        assertTrue(SkyChart.measureFromSelectedObject());

        // (300, 400) is about 233 points from the target at (140, 230), so the tap ends measuring
        // while M31 stays selected.
        touch(chart, MotionEvent.ACTION_DOWN, 3000, 3000, 300, 400);
        touch(chart, MotionEvent.ACTION_UP, 3000, 3050, 300, 400);
        assertFalse(SkyChart.measureFromSelectedObject());
        assertTrue(SkyObjectID.skyObjectIDsEqual(M31, SkyChart.getSelectedObjectID()));
    }

    @Test
    public void leftPopupChangesTheCoordinateSystemAndFacing() {
        startApp();
        SkyChart.setCoordinates(2);
        SkyChart.setChartCenter(Math.toRadians(90), Math.toRadians(45));
        // Tapping the centre coordinates label opens the left popup, which stays open while its
        // buttons are used.
        tap(R.id.centerCoordsLabel);
        Dialog popup = latestDialog();
        assertTrue(popup.isShowing());

        // The centre angles carry over unchanged: azimuth 90 degrees becomes RA 90 / 15 = 6 hours,
        // altitude 45 becomes Dec 45.
        clickText(popup, R.id.leftPopupEquatorialBtn);
        assertEquals(1, SkyChart.getCoordinates());
        assertEquals("RA 6.0000h, Dec 45.0000\u00b0", text(R.id.centerCoordsLabel));

        // South returns to alt-az and sets a 90-degree field centred at azimuth 180, altitude 25.
        clickText(popup, R.id.leftPopupSouthBtn);
        assertEquals(2, SkyChart.getCoordinates());
        assertEquals(Math.toRadians(90), SkyChart.getFieldAngle(), 1e-6);
        assertEquals(Math.toRadians(180), SkyChart.getCenterLongitude(), 1e-6);
        assertEquals(Math.toRadians(25), SkyChart.getCenterLatitude(), 1e-6);

        SkyChart.setStarMagnitudeLimit(6.0f);
        View plus = popup.findViewById(R.id.leftPopupStarMagPlus);
        // Holding plus for 650 ms and then letting the clock run for 1000 ms more raises the star
        // limit from 6.0 to 6.3 in all, shown as "Stars: 6.3".
        touch(plus, MotionEvent.ACTION_DOWN, 4000, 4000, 2, 2);
        wait(650);
        touch(plus, MotionEvent.ACTION_UP, 4000, 4650, 2, 2);
        wait(1000);
        assertEquals(6.3f, SkyChart.getStarMagnitudeLimit(), 1e-4);
        assertEquals(String.format("Stars: %.1f", 6.3f), ((TextView) popup.findViewById(R.id.leftPopupStarMagLabel)).getText().toString());

        ((CheckBox) popup.findViewById(R.id.leftPopupConstellations)).setChecked(!SkyChart.getDrawConstellations());
        assertEquals(SkyChart.getDrawConstellations(), SkyChart.getDrawConstellationTraditionalLines());
    }

    @Test
    public void rightPopupSetsTheFieldAndFlipsTheChart() {
        startApp();
        tap(R.id.fovLabel);
        Dialog popup = latestDialog();
        assertTrue(popup.isShowing());

        // Button 3 sets a 45-degree field, shown as 45 by 45.
        clickText(popup, R.id.rightPopupBtn3);
        assertEquals(Math.toRadians(45), SkyChart.getFieldAngle(), 1e-6);
        assertEquals("45.0\u00ba x 45.0\u00ba", text(R.id.fovLabel));

        // Vertical flip sets only the vertical flag and gives its button the blue rounded
        // background; None clears it.
        clickText(popup, R.id.rightPopupFlipVertBtn);
        assertTrue(SkyChart.getVerticalFlip());
        assertFalse(SkyChart.getHorizontalFlip());
        assertEquals(R.drawable.v7_rounded_corner_blue,
                shadowOf(popup.findViewById(R.id.rightPopupFlipVertBtn).getBackground()).getCreatedFromResId());
        clickText(popup, R.id.rightPopupFlipNoneBtn);
        assertFalse(SkyChart.getVerticalFlip());
    }

    @Test
    public void hudShowsWhereTheChartPointsOnlyWhenAskedTo() {
        startApp();
        drawFrame();
        // The location label shows the location name from settings.
        assertEquals(activity.settings.getLocationName(), text(R.id.locationLabel));
        SkyChart.setCoordinates(1);
        SkyChart.setRAFormat(3);
        SkyChart.setDecFormat(7);
        // A centre of 15 × 18.5 = 277.5 degrees is RA 18.5 hours; with RA format 3 and Dec format
        // 7 it shows to tenths of a second and to whole seconds of arc. A 0.5-degree field is
        // shown as 30 arcminutes across.
        SkyChart.setChartCenter(Math.toRadians(15 * 18.5), Math.toRadians(-20.5));
        SkyChart.setFieldAngle(Math.toRadians(0.5));
        activity.updateHUD();
        assertEquals("RA 18h 30m 00.0s, Dec -20\u00b0 30' 00\"", text(R.id.centerCoordsLabel));
        assertEquals(String.format("%4.1f' x %4.1f'", 30.0, 30.0 * activity.chartView.getHeight() / activity.chartView.getWidth()),
                text(R.id.fovLabel));

        // Wider than a minute of arc a pixel, the centre is shown to the minute.
        SkyChart.setFieldAngle(Math.toRadians(60));
        activity.updateHUD();
        assertEquals("RA 18h 30m, Dec -20\u00b0 30'", text(R.id.centerCoordsLabel));
        // In alt-az the same angles read as azimuth 277.5, labelled West, and altitude -20.5.
        SkyChart.setCoordinates(2);
        activity.updateHUD();
        assertEquals("West, Az 277.5\u00ba, Alt -20.5\u00ba", text(R.id.centerCoordsLabel));

        // With show HUD always off, both labels are empty.
        activity.settings.setShowHUDAlways(false);
        activity.updateHUD();
        assertEquals("", text(R.id.centerCoordsLabel));
        assertEquals("", text(R.id.fovLabel));
    }

    @Test
    public void tappingTheMiddleOfTheStatusBarShowsTheSelectionThenGoesBack() {
        startApp();
        select(VEGA);
        View status = activity.findViewById(R.id.statusBar);
        // A tap in the middle of the status bar shows the selection's quick info, starting "Vega -
        // "; after 4500 ms the normal status labels are back.
        touch(status, MotionEvent.ACTION_DOWN, 1000, 1000, status.getWidth() / 2f, 5);
        touch(status, MotionEvent.ACTION_UP, 1000, 1050, status.getWidth() / 2f, 5);
        assertTrue(shown(R.id.quickInfoLabel));
        assertTrue(text(R.id.quickInfoLabel), text(R.id.quickInfoLabel).startsWith("Vega - "));
        wait(4500);
        assertTrue(shown(R.id.statusLabels));
    }

    @Test
    public void toolbarSubMenuAndFullScreenHideAndShowTheirParts() {
        startApp();
        // The toggle button hides the toolbar and a second tap brings it back.
        tap(R.id.toggleToolbarButton);
        assertFalse(shown(R.id.main_toolbar));
        tap(R.id.toggleToolbarButton);
        assertTrue(shown(R.id.main_toolbar));

        // The items sub menu shows after its 500 ms wait and hides the edge buttons.
        tap(R.id.toolbar_items);
        wait(500);
        assertTrue(shown(R.id.bottom_navigation_sub));
        assertFalse(shown(R.id.edge_buttons));

        // Full screen hides the status bar, toolbar and sub menu and shows only the frame holding
        // the full-screen toggle; toggling back also restores the edge buttons.
        tap(R.id.navigation_sub_fullscreen);
        assertFalse(shown(R.id.statusBar));
        assertFalse(shown(R.id.main_toolbar));
        assertFalse(shown(R.id.bottom_navigation_sub));
        assertTrue(shown(R.id.toggleFullscreenFl));
        tap(R.id.toggleFullscreen);
        assertTrue(shown(R.id.statusBar));
        assertTrue(shown(R.id.main_toolbar));
        assertTrue(shown(R.id.edge_buttons));
    }

    @Test
    public void listButtonMenuActsOnTheHighlightedList() {
        startApp();
        // Selecting two objects fills the history list, and highlighting it shows the list button.
        select(VEGA);
        select(M31);
        activity.setHighlightedList(ObjectListMgr.kHistoryList);
        assertTrue(shown(R.id.currentListButton));

        tap(R.id.currentListButton);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, menu.getMenu().size());
        assertEquals(activity.getString(R.string.skysafari_showlistingalaxyview), menu.getMenu().getItem(4).getTitle().toString());

        // The item with id 4 opens the galaxy view set to show the highlighted list.
        menu.getMenu().performIdentifierAction(4, 0);
        idle();
        assertTrue(topFragment() instanceof GalaxyViewFragment);
        assertTrue(((GalaxyViewFragment) topFragment()).showHighlightedList);
        activity.onBackPressed();
        idle();

        tap(R.id.currentListButton);
        // The item with id 1 clears the highlighted list to the empty name and hides the button.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        idle();
        assertEquals("", SkySafariActivity.getHighlightedList());
        assertFalse(shown(R.id.currentListButton));
    }

    @Test
    public void selectNextNeedsTheSelectionToBeInTheList() {
        startApp();
        select(VEGA);
        activity.setHighlightedList(ObjectListMgr.kHistoryList);
        // The selection is changed in SkyChart alone to an object not in the history list, so the
        // item with id 2 gives the not-in-list alert.
        SkyChart.setSelectedObject(new SkyObjectID(2, 9, 1, 7000, "NGC 7000", SkyObject.TYPE_BRIGHT_NEBULA));
        tap(R.id.currentListButton);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals(activity.getString(R.string.skysafari_selectedObjectNotInList), messageOf(latestAlert()));
    }

    @Test
    public void zoomButtonsAndStatusBarFollowTheAppearanceSettings() {
        startApp();
        View appearance = openSettingsRow(R.string.settings_opt_appearencebehav);
        ((CheckBox) appearance.findViewById(R.id.settingsAppearance_displayZoomButtons)).performClick();
        ((CheckBox) appearance.findViewById(R.id.settingsAppearance_displayLocationAndDate)).performClick();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertNull(topFragment());
        assertFalse(shown(R.id.zoom_buttons));
        assertFalse(shown(R.id.statusBar));

        // Both stay hidden after a pause and resume, so the activity rebuilds them from the stored
        // settings.
        controller.pause().resume();
        idle();
        assertFalse(shown(R.id.zoom_buttons));
        assertFalse(shown(R.id.statusBar));
    }

    @Test
    public void rotationAndSleepFollowTheAppearanceSettings() {
        startApp();
        // On a phone, Tonight at a Glance keeps the screen upright while it is shown.
        tap(R.id.toolbar_tonight);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.onBackPressed();
        idle();

        View appearance = openSettingsRow(R.string.settings_opt_appearencebehav);
        CheckBox rotation = appearance.findViewById(R.id.settingsAppearance_allowAutoRotation);
        CheckBox preventSleep = appearance.findViewById(R.id.settingsAppearance_preventSleep);

        // Rotation is first forced on, giving an unspecified orientation; turning it off asks for
        // portrait, and that survives a pause and resume.
        if (!rotation.isChecked()) rotation.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        rotation.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.pause().resume();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Prevent sleep is first forced off, clearing FLAG_KEEP_SCREEN_ON; turning it on sets the
        // flag.
        if (preventSleep.isChecked()) preventSleep.performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preventSleep.performClick();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
