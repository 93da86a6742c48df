/*
 * UI tests that drive the observe menu's equipment and scope display screens. Each test starts
 * from a fresh local user, starts the app and seeds telescopes or eyepieces through the app's own
 * Equipment objects. It then taps through the screens and checks both the rendered list rows and
 * what is stored in UserData. Navigation, waiting and saving come from ObservingListsTest. The
 * helpers at the end build equipment, compute the label a list shows, find rows by text and type
 * into fields.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.M31;
import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.back;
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

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The user's equipment and the field-of-view indicators drawn on the chart. */
public class EquipmentTest extends AppTest {

    /**
     * Runs before every test so that equipment saved by one test cannot show up in the next; the
     * tests count on the fresh user having three field-of-view indicators and no equipment.
     */
    @Before
    public void freshInstall() throws ParseException {
        ObservingListsTest.freshLocalUser();
    }

    @Test
    public void equipmentScreenListsEachItemUnderItsKind() {
        startLocal(this);
        Equipment eyepiece = equipment(EquipmentBase.TYPE_EYEPIECE, "Plossl 25", 25, 0);
        Equipment scope = equipment(EquipmentBase.TYPE_TELESCOPE, "Dobsonian", 1200, 200);

        observe(this, R.id.observeMenu_equipmentBtn);
        assertEquals(activity.getString(R.string.setscopeequipment_title), titleBar(this));
        ListView list = mainList(this);
        List<View> rows = rows(list);
        // Seven rows: the add-telescope button, the telescope, the add-eyepiece button and the
        // eyepiece, then two rows left unchecked here, and finally the add-Barlow-or-reducer
        // button at index 6.
        assertEquals(7, rows.size());
        assertTrue(rows.get(0).findViewById(R.id.settingsEquipment_addTelescopeBtn) != null);
        assertEquals(label(scope), mainText(rows.get(1)));
        assertTrue(rows.get(2).findViewById(R.id.settingsEquipment_addEyepieceBtn) != null);
        assertEquals(label(eyepiece), mainText(rows.get(3)));
        assertTrue(rows.get(6).findViewById(R.id.settingsEquipment_addBarlowOrReducerBtn) != null);
        // The telescope detail format takes the aperture first and the focal length second, so
        // equipment(..., 1200, 200) reads back as 200f then 1200f.
        assertEquals(activity.getString(R.string.scparse_equipment_telescopedetail_format, 200f, 1200f),
                ((TextView) rows.get(1).findViewById(R.id.equipmentRow_subText)).getText().toString());
    }

    @Test
    public void equipmentUsedByAnObservationIsNotDeletedButUnusedEquipmentIs() {
        startLocal(this);
        Equipment used = equipment(EquipmentBase.TYPE_EYEPIECE, "Plossl 25", 25, 0);
        Equipment unused = equipment(EquipmentBase.TYPE_EYEPIECE, "Nagler 13", 13, 0);
        // The observation records the first eyepiece, so that eyepiece counts as used and the
        // second one does not.
        SkyObjectObservation obs = activity.createNewObservationFor(SkyObjectHashMap.createWithSkyObjectID(M31), null);
        obs.equipmentAdd(used, false);
        save(obs);

        observe(this, R.id.observeMenu_equipmentBtn);
        // Edit mode is entered before any row is clicked, so the click selects a row for the trash
        // button instead of opening the editor.
        tapTop(this, R.id.doneTitleBar_editButton);
        clickRow(mainList(this), rowOf(mainList(this), label(used)));
        tapTop(this, R.id.editableList_trashBtn);
        await(() -> latestAlert() != null);
        // The refusal message carries the number of observations that use the item, here 1; the
        // stored eyepiece count staying at 2 proves nothing was deleted.
        assertTrue(messageOf(latestAlert()).contains(activity.getString(R.string.scparse_equipment_cantdeleteobs_format, 1)));
        assertEquals(2, UserData.currentUserData().getEquipmentArrayMgr().getEyepieces().size());
        // The alert has to be dismissed before the next row can be picked.
        press(latestAlert(), android.content.DialogInterface.BUTTON_POSITIVE);

        clickRow(mainList(this), rowOf(mainList(this), label(unused)));
        tapTop(this, R.id.editableList_trashBtn);
        // Deletion is polled for rather than asserted at once, until the stored eyepieces drop
        // from 2 to 1.
        await(() -> UserData.currentUserData().getEquipmentArrayMgr().getEyepieces().size() == 1);
        assertFalse(rowTexts(mainList(this)).contains(label(unused)));
        assertTrue(rowTexts(mainList(this)).contains(label(used)));
    }

    @Test
    public void customEyepieceIsMadeFromTheAddScreenAndListed() {
        startLocal(this);
        observe(this, R.id.observeMenu_equipmentBtn);
        tap(R.id.settingsEquipment_addEyepieceBtn);
        assertTrue(topFragment() instanceof AddEquipmentFragment);
        // The add screen's create button opens an empty eyepiece editor rather than a catalogue
        // item.
        tap(R.id.sessions_createNewBtn);
        await(() -> topFragment() instanceof EquipmentFragment);
        assertEquals(activity.getString(R.string.setscopeequipment_eyepiece), titleBar(this));

        type(R.id.equipmentEdit_nameTF, "Plossl 25");
        type(R.id.equipmentEdit_eyepieceFocalLengthTF, "25");
        type(R.id.equipmentEdit_eyepieceAFOVTF, "52");
        // The first back leaves the editor and stores the typed values; the second leaves the add
        // screen and returns to the equipment list.
        back(this);
        back(this);

        assertTrue(topFragment() instanceof ScopeEquipmentFragment);
        List<String> rows = rowTexts(mainList(this));
        Equipment made = UserData.currentUserData().getEquipmentArrayMgr().getEyepieces().get(0);
        assertEquals("Plossl 25", made.getName());
        assertTrue(rows.contains(label(made)));
        // The eyepiece detail format takes the apparent field first and the focal length second:
        // 52 then 25.
        assertTrue(rows.contains(activity.getString(R.string.scparse_equipment_eyepiecedetail_format, 52f, 25f)));
    }

    @Test
    public void editingATelescopeChangesItsDetails() {
        startLocal(this);
        Equipment scope = equipment(EquipmentBase.TYPE_TELESCOPE, "Dobsonian", 1200, 200);
        observe(this, R.id.observeMenu_equipmentBtn);
        tapRow(mainList(this), label(scope));
        assertTrue(topFragment() instanceof EquipmentFragment);
        // The aperture field shows the stored float as text, so 200 appears as "200.0".
        assertEquals("200.0", ((EditText) activity.findViewById(R.id.equipmentEdit_scopeApertureTF)).getText().toString());

        type(R.id.equipmentEdit_scopeApertureTF, "250");
        back(this);
        // The edit lands on the same Equipment object the test saved, so reading scope directly
        // shows 250.
        assertEquals(250f, scope.getAperture(), 1e-6);
        assertTrue(rowTexts(mainList(this)).contains(activity.getString(R.string.scparse_equipment_telescopedetail_format, 250f, 1200f)));
    }

    @Test
    public void scopeDisplayTurnsIndicatorsAndCrosshairsOnAndOff() {
        startLocal(this);
        observe(this, R.id.observeMenu_scopeDisplayBtn);
        assertEquals(activity.getString(R.string.setscopedisplay_title), titleBar(this));
        ListView list = mainList(this);
        // A fresh user has three indicators, one of them a custom circle of 0.5 degrees.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowTexts(list).contains(activity.getString(R.string.scparse_fovindicator_customfovformat, 0.5f)));

        boolean before = activity.settings.isScopeDrawCrosshairs();
        tap(R.id.settingsScopeDisplay_crosshairsOn);
        assertEquals(!before, activity.settings.isScopeDrawCrosshairs());

        FOVIndicator first = UserData.currentUserData().getFOVIndicators().get(0);
        boolean on = first.getFOVOn();
        // getView with no recycled view builds a new row bound to index 0; clicking its check box
        // toggles the first stored indicator, not a row on screen.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.fovRow_checkBox).performClick();
        idle();
        assertEquals(!on, first.getFOVOn());
    }

    @Test
    public void newCircularIndicatorIsNamedSizedAndListed() {
        startLocal(this);
        observe(this, R.id.observeMenu_scopeDisplayBtn);
        pickNewIndicatorType(R.id.createFOVTypePickerSelectedMenuCircular);
        assertTrue(topFragment() instanceof ScopeDisplayEditFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopedisplay_edit_circularIndicatorControls).getVisibility());

        ((EditText) activity.findViewById(R.id.scopedisplay_edit_displayNameTF)).setText("Finder");
        ((EditText) activity.findViewById(R.id.scopedisplay_edit_circularWidthTF)).setText("5");
        back(this);

        assertTrue(topFragment() instanceof ScopeDisplayFragment);
        // Three indicators from the fresh install plus the new one make 4.
        await(() -> UserData.currentUserData().getFOVIndicators().size() == 4);
        ScopeDisplayFragment display = (ScopeDisplayFragment) topFragment();
        // The list is reloaded so that its rows reflect the stored indicator that was just added.
        display.reloadFOVIndicators();
        List<String> rows = rowTexts(mainList(this));
        assertTrue(rows.contains("Finder"));
        assertTrue(rows.contains(activity.getString(R.string.scparse_fovindicator_customfovformat, 5f)));
    }

    @Test
    public void equipmentIndicatorTakesItsFieldFromTheChosenScopeAndEyepiece() {
        startLocal(this);
        equipment(EquipmentBase.TYPE_TELESCOPE, "Newtonian", 1000, 100);
        Equipment eyepiece = equipment(EquipmentBase.TYPE_EYEPIECE, "Plossl 25", 25, 0);
        eyepiece.setApparentFOV(50);
        observe(this, R.id.observeMenu_scopeDisplayBtn);
        pickNewIndicatorType(R.id.createFOVTypePickerSelectedMenuEquipment);
        assertTrue(topFragment() instanceof FOVEquipmentPickerFragment);

        ((RadioGroup) activity.findViewById(R.id.equipmentPicker_ScopesBinosAndFindersGroup)).getChildAt(0).performClick();
        ((RadioGroup) activity.findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup)).getChildAt(0).performClick();
        idle();
        assertTrue(((CompoundButton) ((RadioGroup) activity.findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup)).getChildAt(0)).isChecked());
        back(this);

        assertTrue(topFragment() instanceof ScopeDisplayEditFragment);
        assertEquals(activity.getString(R.string.scparse_fovindicator_telescopeeyepiece_format, "Newtonian", "Plossl 25"),
                ((TextView) activity.findViewById(R.id.scopedisplay_edit_equipmentSummary)).getText().toString());
        // Magnification is 1000 / 25 = 40, true field is the apparent field over magnification, 50
        // / 40 = 1.25 degrees, and 2.5 is the aperture over magnification, 100 / 40.
        assertEquals(activity.getString(R.string.scparse_fovindicator_scopefovandmagformat, 1.25, 40.0, 2.5),
                ((TextView) activity.findViewById(R.id.scopedisplay_edit_equipmentName)).getText().toString());
    }

    @Test
    public void aNewEquipmentIndicatorKeepsItsEditorWhenTheAppComesBack() {
        startLocal(this);
        observe(this, R.id.observeMenu_scopeDisplayBtn);
        pickNewIndicatorType(R.id.createFOVTypePickerSelectedMenuEquipment);
        assertTrue(topFragment() instanceof FOVEquipmentPickerFragment);
        back(this);
        assertTrue(topFragment() instanceof ScopeDisplayEditFragment);

        // Runs the activity through a pause, stop, restart and resume; the editor that was on top
        // must still be on top afterwards.
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(topFragment() instanceof ScopeDisplayEditFragment);
    }

    //
    // Helpers
    //

    /** A piece of equipment made and stored by the app's own code, as if added earlier. */
    static Equipment equipment(String type, String name, float focalLength, float aperture) {
        // createForType chooses the kind of item from the type; eyepieces are given aperture 0 by
        // the callers here.
        Equipment e = Equipment.createForType(type);
        e.setName(name);
        e.setFocalLength(focalLength);
        e.setAperture(aperture);
        // Saving through the shared helper makes the item show up in UserData's equipment lists
        // before the screen is opened.
        save(e);
        return e;
    }

    /** How an item is named in the equipment lists: its make, then its name. */
    static String label(Equipment e) {
        // With an empty make the label is just the name, e.g. "Plossl 25"; with a make M it is "M
        // Plossl 25".
        return e.getMake().isEmpty() ? e.getName() : e.getMake() + " " + e.getName();
    }

    static int rowOf(ListView list, String text) {
        // Each row is built fresh from the adapter, so rows scrolled off screen are searched too;
        // the first matching index wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ObservingListsTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        // Throwing AssertionError makes a missing row fail the test with the text that was looked
        // for.
        throw new AssertionError("no row " + text);
    }

    /** Scope display's add button → the indicator-type sheet → one of its choices. */
    void pickNewIndicatorType(int choice) {
        tap(R.id.settingsScopeDisplay_addFOVBtn);
        // The type sheet is found by its tag once the add button has been tapped; the choice is
        // clicked inside the sheet's own view.
        androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager()
                .findFragmentByTag(ScopeDisplayFragment.CreateFOVTypePickerMenu.TAG);
        sheet.getView().findViewById(choice).performClick();
        idle();
    }

    /** Focuses a field and types into it, as the keyboard does. */
    void type(int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus is taken first so that the field is the one being edited when its text changes.
        field.requestFocus();
        field.setText(text);
    }

    static List<View> rows(ListView list) {
        List<View> all = new java.util.ArrayList<>();
        // Rows are built with no recycled view, so each entry is an independent view for its
        // index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.add(list.getAdapter().getView(i, null, list));
        return all;
    }

    static String mainText(View row) {
        // Reads only the main label of an equipment row; the detail text sits in
        // equipmentRow_subText.
        return ((TextView) row.findViewById(R.id.equipmentRow_mainText)).getText().toString();
    }
}
