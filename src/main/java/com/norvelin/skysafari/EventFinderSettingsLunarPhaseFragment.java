/*
 * Shows the lunar-phase sub-settings pane. It inflates its layout, sets the title, has the base
 * class set up lunar-phase type 2 with its four phase children, and hides the done button. Each
 * phase row is then tied to its checkbox by sub-type bit.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Settings pane for lunar phase sub-types

public class EventFinderSettingsLunarPhaseFragment extends EventFinderSettingsSubFragment
{

   // ==========================================
   // Fragment LifeCycle Methods
   // ==========================================

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      mainView = inflater.inflate(R.layout.eventfinder_settings_lunarphase, container, false);
      installCustomTitle(getString(R.string.eventfindersettings_lunarPhaseText));

      // Lunar phase event type (2), including sub-types
      completeEventSettingsViewCreation(2, true);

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
      // With no list there is nothing to bind.
      if (eventFinderSettingList != null)
      {
         for (EventFinderSettingList.EventFinderSetting subItem : eventFinderSettingList.eventFinderSettings)
         {
            // Bits follow the list: new moon 1, first quarter 2, full 4, third quarter 8. The
            // group row has sub-type 0 and gets no checkbox, and these values are unique only
            // among lunar-phase rows.
            if (subItem.eventSubType == 1)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_lunarphase_newmoonCB);

            if (subItem.eventSubType == 2)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_lunarphase_firstquarterCB);

            if (subItem.eventSubType == 4)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_lunarphase_fullmoonCB);

            if (subItem.eventSubType == 8)
               subItem.cb = (SSCheckBox)mainView.findViewById(R.id.eventfindersettings_lunarphase_thirdquarterCB);

         }
      }
   }

}  // EventFinderSettingsLunarPhaseFragment
