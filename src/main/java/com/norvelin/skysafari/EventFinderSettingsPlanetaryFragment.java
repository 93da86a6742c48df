/*
 * Shows the planetary sub-settings pane. It inflates its layout, sets the title, has the base
 * class set up planetary type 4 with its children, and hides the done button. The children come in
 * two kinds, event sub-type rows and target-planet rows. populateEventFinderSettingListWithViews
 * binds sub-type rows to checkboxes by bit and planet rows by planet number.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Settings pane for planetary event sub-types and target planets

public class EventFinderSettingsPlanetaryFragment extends EventFinderSettingsSubFragment
{
   // ==========================================
   // Fragment LifeCycle Methods
   // ==========================================

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      mainView = inflater.inflate(R.layout.eventfinder_settings_planetary, container, false);
      installCustomTitle(getString(R.string.eventfindersettings_planetaryText));

      // Planetary event type (4), including sub-types
      completeEventSettingsViewCreation(4, true);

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
      // Without a list, no checkbox is bound.
      if (eventFinderSettingList != null)
      {
         for (EventFinderSettingList.EventFinderSetting subItem : eventFinderSettingList.eventFinderSettings)
         {
            // Sub-type bits follow the list: solar transits 1, elongations 2, conjunctions 4,
            // oppositions 16. Planet rows have sub-type 0, so none of these tests catch them.
            if (subItem.eventSubType == 2)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_elongations);

            if (subItem.eventSubType == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_conjunctions);

            if (subItem.eventSubType == 1)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_solartransits);

            if (subItem.eventSubType == 16)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_oppositions);

            // Planet rows are matched by planetNum, and sub-type rows and the group row have
            // planet 0, so they match none of these tests. Numbers follow the list: Mercury 1,
            // Venus 2, Mars 4, Jupiter 5, Saturn 6, Uranus 7, Neptune 8, Pluto 9.
            if (subItem.planetNum == 1)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_mercury);

            if (subItem.planetNum == 2)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_venus);

            if (subItem.planetNum == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_mars);

            if (subItem.planetNum == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_mars);

            if (subItem.planetNum == 5)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_jupiter);

            if (subItem.planetNum == 6)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_saturn);

            if (subItem.planetNum == 7)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_uranus);

            if (subItem.planetNum == 8)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_neptune);

            if (subItem.planetNum == 9)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetary_pluto);

         }  // for event settings
      }

   }  // populateEventFinderSettingListWithViews

}  // EventFinderSettingsPlanetaryFragment
