/*
 * Describes every event-finder preference as an EventFinderSetting row and turns the stored on/off
 * values into a SkyEventConfigurationJ. getEventFinderSettingsForEventTypes builds rows for the
 * requested event-type bits. Each group gets a group-level row (sub-type 0, planet 0) and may get
 * child rows that carry a sub-type bit or a planet number. populateWithEventTypes stores such an
 * array in eventFinderSettings, which the settings panes bind checkboxes to. Every preference key
 * is a base name plus prefsSuffix, so one list class can keep several separate sets of stored
 * settings. Rows read and write SharedPreferences directly, and getSkyEventConfigurationFromPrefs
 * ORs the bits of rows that are on into the configuration's filters.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

// Big list of EventFinderSettings and associated methods: to/from preferences, interpreting
// the current state to generate an SkyEventConfigurationJ, etc.
public class EventFinderSettingList implements EventFinderSettingKeys
{
   // Settings currently held by this list
   EventFinderSetting[] eventFinderSettings;

   /**
    * Appended to every key. Rows copy their suffixed key when they are built, so changing this
    * later does not rename the keys of rows already in eventFinderSettings.
    */
   private String prefsSuffix;


   EventFinderSettingList(String prefsSuffix)
   {
      this.prefsSuffix = prefsSuffix;
   }  // EventFinderSettingList()


   /**
    * Builds the stored key by plain concatenation; for example "ShowEventsMeteor" with suffix
    * "Notifications" gives "ShowEventsMeteorNotifications".
    */
   String getPrefsKeyWithKey(String key)
   {
      return (key + prefsSuffix);
   }  // getPrefsKeyWithKey()


   String getPrefsSuffix()
   {
      return prefsSuffix;
   }  // getPrefsSuffix()


   /**
    * Affects only keys built afterwards, so existing rows keep their old keys until
    * populateWithEventTypes builds new ones.
    */
   void setPrefsSuffix(String prefsSuffix) 
   {
      this.prefsSuffix = prefsSuffix;
   }   


   /**
    * Works in two passes: the first sets ntf.filter from group rows that are on, and the second
    * counts a child row only if its group bit reached filter. Example: the lunar phase group is on
    * with New Moon (1) and Full Moon (4) on, which gives filter bit 2 and lunarPhaseConfigFilter
    * 1|4 = 5; if the planetary group is off, its checked children are ignored. Group rows also
    * pass the second loop but add sub-type 0 and no planet.
    */
   SkyEventConfigurationJ getSkyEventConfigurationFromPrefs(SharedPreferences prefs)
   {
      SkyEventConfigurationJ ntf = new SkyEventConfigurationJ();
      // Visibility is not a row in the list, so it is read on its own with default false, and
      // resetToDefaults never writes it.
      ntf.visibleFromAnywhere = prefs.getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false);

      // Build the full list of settings if it hasn't been populated yet
      if (eventFinderSettings == null)
      {
         // -1 has every bit set, so all groups and children are built. A list already populated
         // with a subset (for example only type 2) is used as it is, and types outside it stay
         // off.
         populateWithEventTypes(-1, true);
      }

      // Group and Sub-group
      for (EventFinderSetting setting: eventFinderSettings)
      {
         // Only group rows qualify here; each group's eventType is a single bit, so OR-ing
         // collects the enabled groups.
         if (setting.isOn(prefs) && setting.eventSubType == 0 && setting.planetNum == 0) 
         {
            ntf.filter |= setting.eventType;
         }
      }

      // Sub-event-types and Planets
      for (EventFinderSetting setting: eventFinderSettings)
      {
         // Depends on the first loop having finished, because a row only counts once its group bit
         // is in filter.
         if (setting.isOn(prefs) && (ntf.filter & setting.eventType) != 0)
         { 
            // Eclipse (1) and lunar-phase (2) rows carry only sub-type bits, while planetary (4)
            // and planetary-moon (8) rows can also carry planet numbers, which go into lists.
            // Types 16 and 32 have no children and only set filter.
            if (setting.eventType == 2)
               ntf.lunarPhaseConfigFilter |= setting.eventSubType;

            if (setting.eventType == 1)
               ntf.eclipseConfigFilter |= setting.eventSubType;

            if (setting.eventType == 4)
            {
               ntf.planetaryConfigFilter |= setting.eventSubType;
               // Planet rows have sub-type 0, so the OR above adds nothing for them; only their
               // planet number is recorded.
               if (setting.planetNum != 0)
                  ntf.planetaryPlanetNums.add(setting.planetNum);
            }

            if (setting.eventType == 8)
            {
               ntf.planetaryMoonConfigFilter |= setting.eventSubType;
               if (setting.planetNum != 0)
                  ntf.planetaryMoonPlanetNums.add(setting.planetNum);
            }
         }
      }

      return ntf;
   }  // getSkyEventConfigurationFromPrefs()


   /**
    * Builds fresh rows for each set bit in eventTypes, in the fixed order 2, 1, 4, 8, 16, 32, with
    * the group row first. populateChildren adds the sub-type and planet rows of the first four
    * groups; 16 and 32 never have children. Neither eventFinderSettings nor preferences is
    * touched.
    */
   EventFinderSetting[] getEventFinderSettingsForEventTypes(int eventTypes, boolean populateChildren)
   {

      // Default for most rows: false when the suffix is exactly "Notifications", true otherwise.
      // The suffix must be non-null or equals throws. Eclipse rows, the planetary-moon group,
      // shadow transits, Jovian and meteor default to true whatever the suffix.
      boolean on = !getPrefsSuffix().equals("Notifications");
      ArrayList<EventFinderSetting> settingList = new ArrayList<>();


      // Lunar Phase (0x02)
      if ((eventTypes & 2) != 0)
      {
         settingList.add(new EventFinderSetting(2, "ShowEventsLunarPhase", 
            0, on));
         if (populateChildren)
         {
            settingList.add(new EventFinderSetting(2, "ShowEventsNewMoon", 
               1, on));
            settingList.add(new EventFinderSetting(2, "ShowEventsFirstQuarterMoon", 
               2, on));
            settingList.add(new EventFinderSetting(2, "ShowEventsFullMoon",
               4, on));
            settingList.add(new EventFinderSetting(2, "ShowEventsThirdQuarterMoon",
               8, on));
         }
      }

      // Lunar & Solar Eclipse (0x01)
      if ((eventTypes & 1) != 0)
      {
         settingList.add(new EventFinderSetting(1, "ShowEventsLunarSolarEclipses", 0, true));
         if (populateChildren)
         {
          // Sub-type rows are not added in bit order (partial 2 before penumbral 1). Fragments
          // match rows by value, so the order here only sets array position.
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesLunarPartial",
               2, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesLunarPenumbral",
               1, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesLunarTotal",
               4, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesSolarPartial",
                8, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesSolarAnnular",
                32, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesSolarHybrid",
                64, true));
          settingList.add(new EventFinderSetting(1, "ShowEventsEclipsesSolarTotal",
               16, true));
         }
      }

      // Planetary Event (0x04)
      if ((eventTypes & 4) != 0)
      {
         settingList.add(new EventFinderSetting(4, "ShowEventsPlanetary",
            0, on));
         if (populateChildren)
         {
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventsGreatestElongations",
               2, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventsOppositions",
               16, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventsQuadratures",
               8, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventsSolarConjunctions",
                4, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventsSolarTransits",
               1, on));
          // The five-argument form gives sub-type 0 plus a planet number; the numbers used are 1,
          // 2 and 4 to 9, and Neptune 8 is added before Uranus 7.
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetMercury",
               0, 1, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetVenus",
                0, 2, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetMars",
               0, 4, on));
         settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetJupiter", 
               0, 5, on));
         settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetSaturn", 
            0, 6, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetNeptune",
                0, 8, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetUranus",
                0, 7, on));
          settingList.add(new EventFinderSetting(4, "ShowPlanetaryEventTargetPluto",
                0, 9, on));
         }
      }

      // Planetary Moon Event (0x08) 
      if ((eventTypes & 8) != 0)
      {
         settingList.add(new EventFinderSetting(8, "ShowEventsPlanetaryMoon",
            0, true));
         if (populateChildren)
         {
          settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsShadowTransits",
               8, true));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsTransits", 
            4, on));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsOccultations", 
            2, on));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsEclipses", 
            1, on));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsMartian",
               0, 4, on));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsJovian",
               0, 5, true));
         settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsSaturnian",
               0, 6, on));
          settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsNeptunian",
                0, 8, on));
          settingList.add(new EventFinderSetting(8, "ShowPlanetaryMoonEventsUranian",
               0, 7, on));
         }
      }

      // Great Red Spot (0x10)
      if ((eventTypes & 0x10) != 0)
      {
         settingList.add(new EventFinderSetting(16, 
                     "ShowEventsJupiterGRS", 0, on));
      }

      // Meteor (0x20)
      if ((eventTypes & 0x20) != 0)
      {
         settingList.add(new EventFinderSetting(32, "ShowEventsMeteor", 
              0, true));
      }
      
      return settingList.toArray(settingList.toArray(new EventFinderSetting[0]));
   }  // getEventFinderSettingsForEventTypes()


   /**
    * Replaces eventFinderSettings wholesale, so the checkbox links held by the previous rows go
    * with them.
    */
   void populateWithEventTypes(int filter, boolean populateChildren)
   {
      eventFinderSettings = getEventFinderSettingsForEventTypes(filter, populateChildren);
   }  // populateWithEventTypes()


   /**
    * Works on a fresh full list, not eventFinderSettings, so every key for the current suffix is
    * written whatever the list holds; checkbox links and views are not updated here.
    */
   void resetToDefaults(SharedPreferences prefs)
   {
      // Passing -1 => get's all, groups and subTypes.
      EventFinderSetting[] defaultList = getEventFinderSettingsForEventTypes(-1, true);
      // Iterates sets pref with default value of the setting and sets isOn.
      for (EventFinderSetting elem : defaultList)
         elem.resetIsOn(prefs);
   }  // resetToDefaults()



   // EventFinderSetting class stores event type, sub-event type, planet, and pref key with its default
   public class EventFinderSetting
   {
      /**
       * The full key including the enclosing list's suffix as it was at construction; the inner
       * class is non-static, so initialize reads that list's prefsSuffix.
       */
      String prefsKey;
      /**
       * A single group bit, matched against SkyEventConfigurationJ.filter.
       */
      int eventType;
      /**
       * A bit within the group, or 0 for group rows and planet rows.
       */
      int eventSubType;
      /**
       * 0 except for planet target rows.
       */
      int planetNum;
      /**
       * The checkbox bound by a settings pane; it stays null until a pane assigns it.
       */
      SSCheckBox cb;
      /**
       * Used when the key is missing and written back by resetIsOn; both constructors overwrite
       * the true initializer through initialize.
       */
      boolean defValue = true;

      EventFinderSetting(int iEvent, String iKey, int iSubEvent, int iSubPlanet, boolean iDefValue)
      {
         initialize(iEvent, iKey, iSubEvent, iSubPlanet, iDefValue);
      }  // EventFinderSetting()


      EventFinderSetting(int iEvent, String iKey, int iSubEvent, boolean iDefValue)
      {
         initialize(iEvent, iKey, iSubEvent, 0, iDefValue);
      }  // EventFinderSetting()


      private void initialize(int iEvent, String iKey, int iSubEvent, int iSubPlanet, boolean iDefValue)
      {
         prefsKey = iKey + prefsSuffix;
         eventType = iEvent;
         eventSubType = iSubEvent;
         planetNum = iSubPlanet;
         defValue = iDefValue;
      }  // initialize()


      boolean isOn(SharedPreferences prefs)
      // Falls back to the setting's default value
      {
         return (prefs.getBoolean(prefsKey, defValue));
      }


      /**
       * commit writes synchronously before returning.
       */
      void setIsOn(boolean state, SharedPreferences prefs)
      {
         SharedPreferences.Editor prefEditor = prefs.edit();
         prefEditor.putBoolean(prefsKey, state);
         prefEditor.commit();
         Log.d(TAG, "setIsOn " + prefsKey + " " + state);
      }  // setIsOn()

      void resetIsOn(SharedPreferences prefs)
      {
         setIsOn(defValue, prefs);
      }  // resetIsOn()


      public int getEventType()
      {
         return eventType;
      }

   }  // EventFinderSetting


   /**
    * Log tag used by setIsOn.
    */
   private static final String TAG = "EventFinderSettingList";

}
