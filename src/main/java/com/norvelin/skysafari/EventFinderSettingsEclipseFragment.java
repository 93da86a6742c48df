/*
 * Shows the eclipse sub-settings pane. It inflates the eclipse layout, sets the title, has the
 * base class set up settings for eclipse type 1 with children, and hides the done button.
 * populateEventFinderSettingListWithViews then ties each eclipse sub-type row to its checkbox by
 * bit value.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Settings pane for lunar and solar eclipse sub-types

public class EventFinderSettingsEclipseFragment extends EventFinderSettingsSubFragment {

   // ==========================================
   // Fragment LifeCycle Methods
   // ==========================================

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      mainView = inflater.inflate(R.layout.eventfinder_settings_eclipse, container, false);
      installCustomTitle(getString(R.string.eventfindersettings_lunarSolarEclipseText));

      // Lunar & solar eclipse event type (1), including sub-types
      completeEventSettingsViewCreation(1, true);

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
      // Without a list there is nothing to bind, so the method does nothing.
      if (eventFinderSettingList != null)
      {
         for (EventFinderSettingList.EventFinderSetting subItem : eventFinderSettingList.eventFinderSettings)
         {
            // Matching on eventSubType alone fits a list of eclipse rows only, since in a mixed
            // list the same value appears in other groups (2 is also first-quarter moon). The
            // group row has sub-type 0 and gets no checkbox.
            if (subItem.eventSubType == 1)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunarPenumbral);

            if (subItem.eventSubType == 2)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunarPartial);

            if (subItem.eventSubType == 4)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunarTotal);

            if (subItem.eventSubType == 8)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solarPartial);

            if (subItem.eventSubType == 16)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solarTotal);

            // Bit values follow the list: solar partial 8, total 16, annular 32, hybrid 64. Each
            // test checks a distinct value, so the order of the tests does not matter.
            if (subItem.eventSubType == 64)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solarHybrid);

            if (subItem.eventSubType == 32)
               subItem.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solarAnnular);

         }  // for event settings
      }

   }  // populateEventFinderSettingListWithViews

}  // EventFinderSettingsEclipseFragment
