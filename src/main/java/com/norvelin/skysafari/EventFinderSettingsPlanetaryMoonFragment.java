/*
 * Shows the planetary-moon sub-settings pane. It inflates its layout, sets the title, has the base
 * class set up type 8 with its children, and hides the done button. Event sub-type rows are then
 * bound to their checkboxes by bit, and planet rows by planet number.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Settings pane for planetary moon event sub-types and planets

public class EventFinderSettingsPlanetaryMoonFragment extends EventFinderSettingsSubFragment
{
   // ==========================================
   // Fragment LifeCycle Methods
   // ==========================================

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      mainView = inflater.inflate(R.layout.eventfinder_settings_planetarymoon, container, false);
      installCustomTitle(getString(R.string.eventfindersettings_planetaryMoonText));

      // Planetary moon event type (8), including sub-types
      completeEventSettingsViewCreation(8, true);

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
      // Binding is skipped when there is no list.
      if (eventFinderSettingList != null)
      {
         for (EventFinderSettingList.EventFinderSetting subItem : eventFinderSettingList.eventFinderSettings)
         {
            // Bits follow the list: eclipses 1, occultations 2, transits 4, shadow transits 8.
            // Planet rows have sub-type 0 and skip these tests.
            if (subItem.eventSubType == 8)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetarymoon_shadowtransits);

            if (subItem.eventSubType == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetarymoon_transits);

            if (subItem.eventSubType == 2)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetarymoon_occultations);

            if (subItem.eventSubType == 1)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_planetarymoon_eclipses);

            // Planet numbers match the list: 4 Martian, 5 Jovian, 6 Saturnian, 7 Uranian, 8
            // Neptunian. Sub-type rows and the group row have planet 0 and match none of these
            // tests.
            if (subItem.planetNum == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersetting_planetarymoon_martian);

            if (subItem.planetNum == 5)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersetting_planetarymoon_jovian);

            if (subItem.planetNum == 6)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersetting_planetarymoon_saturnian);

            if (subItem.planetNum == 7)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersetting_planetarymoon_uranian);

            if (subItem.planetNum == 8)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersetting_planetarymoon_neptunian);

         }
      }
   }  // populateEventFinderSettingListWithViews

}  // EventFinderSettingsPlanetaryMoonFragment
