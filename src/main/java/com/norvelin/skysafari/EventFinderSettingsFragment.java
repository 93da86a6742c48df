/*
 * Runs the root event-finder settings pane. onCreateView builds group-level rows for all six event
 * types, reads the visibility choice into two radio buttons and shows the reset button.
 * populateEventFinderSettingListWithViews binds the four groups that have sub-panes to row views
 * and binds the Great Red Spot and meteor settings straight to checkboxes. onClick resets to
 * defaults, stores the visibility choice, or opens the matching sub-pane. When it opens a sub-pane
 * it passes on this pane's preference suffix, so both panes read the same keys.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Root-level Settings Pane Includes:
//    Visibility: from anywhere or from current location, Reset
//    Lunar Phase, Lunar & Solar Eclipses, Planetary, Planetary Moon: rows leading to sub-settings
//    Great Red Spot, On & Off
//    Meteor Shower, On & Off

public class EventFinderSettingsFragment extends EventFinderSettingsSubFragment implements View.OnClickListener
{

   // All six major event types
   public static int MAJOR_EVENT_TYPES = 63;



   /**
    * Both buttons reflect one boolean preference: anywhere is checked when it is true, current
    * location when it is false.
    */
   private SSRadioButton anywhereRB, currentLocationRB;


   // ==========================================
   // Fragment LifeCycle Methods
   // ==========================================

   @Override
   public void onClick(View v)
   {
      if (v == resetBtn)
      {
         // Writes the default of every group and child row for this suffix, including child
         // settings that only the sub-panes display.
         eventFinderSettingList.resetToDefaults(getPrefs());
         // The visibility key is not among the list's rows, so the reset leaves it as stored and
         // this line only re-reads it.
         anywhereRB.setChecked(getPrefs().getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false));


         // Reset all views by reading List
         completeEventSettingsViewCreation(MAJOR_EVENT_TYPES, false);
      }

      else if (v == anywhereRB || v == currentLocationRB)
      {
         // v must be anywhereRB or currentLocationRB.
         SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
         // Stores true for the anywhere button and false for the current-location button under the
         // suffixed key.
         prefEditor.putBoolean(eventFinderSettingList.getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), v == anywhereRB ? true : false);
         // commit writes synchronously before returning.
         prefEditor.commit();
      }

      // Go to selected child pane when checkbox's associated view is clicked
      else if (v.getTag() != null && (v.getTag() instanceof String))
      {
         // Tags are compared with suffixed group keys, so only the four groups that have sub-panes
         // can match; any other string tag opens nothing.
         String tag = (String)v.getTag();

         EventFinderSettingsSubFragment nextPane = null;

         if (tag.equals(getPrefsKeyWithKey("ShowEventsLunarPhase")))
         {
            nextPane = new EventFinderSettingsLunarPhaseFragment();
         }

         else if (tag.equals(getPrefsKeyWithKey("ShowEventsLunarSolarEclipses")))
         {
            nextPane = new EventFinderSettingsEclipseFragment();
         }

         else if (tag.equals(getPrefsKeyWithKey("ShowEventsPlanetary")))
         {
            nextPane = new EventFinderSettingsPlanetaryFragment();
         }

         else if (tag.equals(getPrefsKeyWithKey("ShowEventsPlanetaryMoon")))
         {
            nextPane = new EventFinderSettingsPlanetaryMoonFragment();
         }

         if (nextPane != null)
         {
            // Set before the pane is added, so its settings are built with the same suffix and
            // read the same keys as this pane.
            nextPane.setPrefsSuffix(getPrefsSuffix());
            CommonFragment.addFragment(nextPane, containerResourceID);
         }
      }

   }  // onClick()

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      mainView = inflater.inflate(R.layout.eventfinder_settings, container, false);

      installCustomTitle(getString(R.string.eventfindersettings_title));

      // Populate the top-level rows only, without sub-type settings.
      completeEventSettingsViewCreation(MAJOR_EVENT_TYPES, false);


      SharedPreferences prefs = getPrefs();
      anywhereRB = (SSRadioButton)mainView.findViewById(R.id.eventfindersettings_fromAnywhereRB);
      // With no stored value, the default false leaves current location checked.
      anywhereRB.setChecked(prefs.getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false));
      anywhereRB.setOnClickListener(this);

      currentLocationRB = (SSRadioButton)mainView.findViewById(R.id.eventfindersettings_currentLocationRB);
      currentLocationRB.setChecked(!prefs.getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false));
      currentLocationRB.setOnClickListener(this);


      // Only the root pane shows reset, and it restores defaults for all types at once.
      resetBtn.setVisibility(View.VISIBLE);
      resetBtn.setOnClickListener(this);

      // Hide "done" button
      doneBtn.setVisibility(View.GONE);


      return mainView;
   }  // onCreateView()


   // ==========================================
   // Instance Methods
   // ==========================================

   @Override
   void populateEventFinderSettingListWithViews()
   {
      // Matching on eventType alone fits a list of group rows only, as built with populateChildren
      // false, because child rows share their group's eventType.
      if (eventFinderSettingList != null)
      {
         for (EventFinderSettingList.EventFinderSetting subItem : eventFinderSettingList.eventFinderSettings)
         {
            // Groups 1, 2, 4 and 8 get a row tied to a view holder that leads to their sub-pane.
            // Types 16 and 32 have no sub-pane, so their setting binds straight to a checkbox.
            if (subItem.eventType == 2)
               new EventFinderSettingsRow(R.id.eventfindersettings_lunarphaseVH).associateWithEventFinderSetting(this, subItem);

            if (subItem.eventType == 1)
               new EventFinderSettingsRow(R.id.eventfindersettings_eclipseVH).associateWithEventFinderSetting(this, subItem);

            if (subItem.eventType == 4)
               new EventFinderSettingsRow(R.id.eventfindersettings_planetaryVH).associateWithEventFinderSetting(this, subItem);

            if (subItem.eventType == 8)
               new EventFinderSettingsRow(R.id.eventfindersettings_planetaryMoonVH).associateWithEventFinderSetting(this, subItem);

            if (subItem.eventType == 16)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_jupitergrs);

            if (subItem.eventType == 32)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_meteor);
         }
      }
   }  // populateEventFinderSettingListWithViews

}  // EventFinderSettingsFragment
