/*
 * Builds the object lists that the search screen offers and keeps a most-recent-first history of
 * viewed objects. Each getList call clears the SkyDatabase filters, sets the filters or hard-coded
 * entries for the requested title, fills the shared objectIDs array, optionally sorts it, and
 * wraps the result in an ObjectList. List titles come from string resources and are loaded once,
 * with kPlanetList acting as the loaded flag. History lives in historyIDs: addSkyObjectIDToHistory
 * updates it, and loadHistory and saveHistory move it to and from a file through native CSettings
 * handles.
 */
package com.norvelin.skysafari;

import android.util.Log;

import java.io.File;

/**
 * All state is static, so every caller shares the same result array, history buffer and title
 * strings.
 */
public class ObjectListMgr implements Constants {

   /**
    * Localized titles are filled by loadIndividualListTitles; they stay null until it runs, and
    * getList and defaultSortTypeForList match requests against them with equals.
    */
   public static String kHistoryList;
   public static String kTonightsBestList;
   public static String kPlanetList;
   public static String kMoonList;
   public static String kAsteroidList;
   public static String kCometList;
   public static String kSatelliteList;
   public static String kNamedStarList;
   public static String kBrightStarList;
   public static String kNearbyStarList;
   public static String kDoubleStarList;
   public static String kVariableStarList;
   public static String kNamedDeepSkyList;
   public static String kMessierList;
   public static String kCaldwellList;
   public static String kConstellationList;
   public static String kAsterismList;
   public static String kMeteorShowerList;
   public static String kZodiacalConstList;
   
   /**
    * This is the capacity of objectIDs, the single array that every non-history getList call
    * fills, so a later call overwrites the IDs that an earlier ObjectList still refers to.
    */
   public static final int MAX_OBJECT_IDS = 10000;

   // Object list data
   private static SkyObjectID[] objectIDs = new SkyObjectID[MAX_OBJECT_IDS];
   /**
    * The title array is built on the first getTitlesOfLists call and reused after that.
    */
   private static String[] listTitles;
   
   // History list data
   public static final int MAX_HISTORY_IDS = 50;

   /**
    * Entries 0 to historySize-1 are valid, with the most recently added object at index 0.
    */
   private static SkyObjectID[] historyIDs = new SkyObjectID[MAX_HISTORY_IDS];
   /**
    * Number of valid entries in historyIDs, between 0 and MAX_HISTORY_IDS.
    */
   private static int historySize = 0;
   /**
    * Set when the history is modified and cleared by saveHistory; saveHistory uses it to skip
    * rewriting an existing file.
    */
   private static boolean historyChanged = false;
   public static final String HISTORY_FILE_NAME = "History.txt";
   public static final String HISTORY_VERSION_KEY = "HistoryVersion";

   
   /**
    * Moves or inserts the object at the head of the history, so each object appears once. Example:
    * with [A, B, C], adding B removes it from index 1, giving [A, C], then shifts right and stores
    * it, giving [B, A, C] with size 3.
    */
   public static void addSkyObjectIDToHistory(SkyObjectID skyObjectID) {
      // Re-adding the current head changes nothing and does not mark the history as changed.
      if (historySize > 0 && skyObjectID.equals(historyIDs[0]))
         return;
      historyChanged = true;
      
      // Removing an existing copy first keeps the history free of duplicates and frees a slot
      // before the capacity check.
      for (int i = 0; i < historySize; i++) {
         if (skyObjectID.equals(historyIDs[i])) {
            for (int j = i; j < historySize-1; j++)
               historyIDs[j] = historyIDs[j+1];
            historySize--;
            break;
         }
      }
      
      // When all 50 slots are full, the size drops to 49, so the shift below overwrites and drops
      // the oldest entry.
      if (historySize >= MAX_HISTORY_IDS)
         historySize--;
      // The shift runs from the end so that no entry is overwritten before it has been copied one
      // slot up.
      for (int i = historySize-1; i >= 0; i--)
         historyIDs[i+1] = historyIDs[i];
      historyIDs[0] = skyObjectID;
      historySize++;
   }

   // Forces the list titles to be loaded again from the string resources
   private static void reloadIndividualListTitles() {
      // setting this to null takes care of the entire loading process
      kPlanetList = null;
     // Because kPlanetList is now null, the guarded block in loadIndividualListTitles runs again
     // and replaces every title.
     loadIndividualListTitles();
   }

   /**
    * Safe to call repeatedly; getList, defaultSortTypeForList and getTitlesOfLists call it before
    * they compare or use the titles.
    */
   public static void loadIndividualListTitles() {
      // kPlanetList is the only field checked, so a non-null planet title means all titles are
      // treated as loaded.
      if (kPlanetList == null) { // strings are loaded only once
         kHistoryList = SkySafariApp.retrieveString(R.string.searchfrag_history);
         kTonightsBestList = SkySafariApp.retrieveString(R.string.searchfrag_tonightsbest);
         // The planet and deep-sky titles depend on the SKY_BOX flag, so the same string key can
         // name different lists in different builds.
         kPlanetList = SkySafariApp.retrieveString(SkySafariApp.SKY_BOX ? R.string.searchfrag_moonplanets : R.string.searchfrag_sunplanets);
         kMoonList = SkySafariApp.retrieveString(R.string.searchfrag_moons);
         kAsteroidList = SkySafariApp.retrieveString(R.string.searchfrag_asteroids);
         kCometList = SkySafariApp.retrieveString(R.string.searchfrag_comets);
         kSatelliteList = SkySafariApp.retrieveString(R.string.searchfrag_satellites);
         kNamedStarList = SkySafariApp.retrieveString(R.string.searchfrag_namedstars);
         kBrightStarList = SkySafariApp.retrieveString(R.string.searchfrag_brighteststars);
         kNearbyStarList = SkySafariApp.retrieveString(R.string.searchfrag_neareststars);
         kDoubleStarList = SkySafariApp.retrieveString(R.string.searchfrag_doublestars);
         kVariableStarList = SkySafariApp.retrieveString(R.string.searchfrag_variablestars);
         if (SkySafariApp.SKY_BOX)
            kNamedDeepSkyList = SkySafariApp.retrieveString(R.string.searchfrag_moredeepskyobjects);
         else
            kNamedDeepSkyList = SkySafariApp.retrieveString(R.string.searchfrag_deepskyobjects);
         kMessierList = SkySafariApp.retrieveString(R.string.searchfrag_messierobjects);
         kCaldwellList = SkySafariApp.retrieveString(R.string.searchfrag_caldwellobjects);
         kConstellationList = SkySafariApp.retrieveString(R.string.searchfrag_constellations);
         kAsterismList = SkySafariApp.retrieveString(R.string.searchfrag_asterisms);
         kMeteorShowerList = SkySafariApp.retrieveString(R.string.searchfrag_meteorshowers);
         kZodiacalConstList = SkySafariApp.retrieveString(R.string.searchfrag_zodiacalconstellations);
      }
   }
   
   
/**
 * Returns the value from the rise/set computation unchanged, using planet index 0 of the current
 * chart.
 */
public static double civilDuskJD() {
   // setting time of the Sun at -6 degrees
   double jd = SkyChart.computeObjectRiseSetTime(SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr()).cSkyObjectPtr,
                                                        (short) 1, -6.0);
   return jd;
   }

   /**
    * Maps a title to the numeric sort type handed to SkyChart.sortSearchResults. The first
    * matching title wins, and the history list, the zodiacal list and unknown titles all fall
    * through to 0.
    */
   public static int defaultSortTypeForList(String listTitle) {
      // The titles must be loaded first; while they are still null, each comparison is false and
      // every title returns 0.
      loadIndividualListTitles();
      if (listTitle.equals(kTonightsBestList))
         return 6;
      if (listTitle.equals(kPlanetList))
         return 2;
      if (listTitle.equals(kMoonList))
         return 2;
      if (listTitle.equals(kAsteroidList))
         return 4;
      if (listTitle.equals(kCometList))
         return 4;
      if (listTitle.equals(kSatelliteList))
         return 4;
      if (listTitle.equals(kNamedStarList))
         return 1;
      if (listTitle.equals(kBrightStarList))
         return 4;
      if (listTitle.equals(kNearbyStarList))
         return 5;
      if (listTitle.equals(kDoubleStarList))
         return 0;
      if (listTitle.equals(kVariableStarList))
         return 0;
      if (listTitle.equals(kNamedDeepSkyList))
         return 1;
      if (listTitle.equals(kMessierList))
         return 2;
      if (listTitle.equals(kCaldwellList))
         return 2;
      if (listTitle.equals(kConstellationList))
         return 1;
      if (listTitle.equals(kAsterismList))
         return 1;
      if (listTitle.equals(kMeteorShowerList))
         return 1;
      return 0;
   }
   

   // Builds the list titles once, depending on the product
   public static String[] getTitlesOfLists() {
      // Three layouts are possible: 8 titles when SKY_BOX is set, 15 for the lite or portal flags,
      // and 18 otherwise, the last beginning with the history list. None of them includes the
      // zodiacal list.
      if (listTitles == null) {
         loadIndividualListTitles();

         if (SkySafariApp.SKY_BOX) {
            listTitles = new String[]{kPlanetList, kBrightStarList, kDoubleStarList, kNamedDeepSkyList,
                  kMessierList, kCaldwellList, kConstellationList, kAsterismList};
         } else if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            // no history, double or variable star lists
            listTitles = new String[]{kTonightsBestList, kPlanetList, kMoonList, kSatelliteList, kAsteroidList, kCometList,
                  kBrightStarList, kNearbyStarList, kNamedStarList, kNamedDeepSkyList,
                  kMessierList, kCaldwellList, kConstellationList, kAsterismList, kMeteorShowerList};
         } else
            listTitles = new String[]{kHistoryList,
                  kTonightsBestList, kPlanetList, kMoonList, kSatelliteList, kAsteroidList, kCometList,
                  kBrightStarList, kNearbyStarList, kNamedStarList, kDoubleStarList, kVariableStarList,
                  kNamedDeepSkyList,
                  kMessierList, kCaldwellList, kConstellationList, kAsterismList, kMeteorShowerList};
      }
      return listTitles;
   }

   
   /**
    * Returns a new ObjectList whose skyObjectIDs is either historyIDs or the shared objectIDs
    * array, not a copy. Unknown titles yield an empty list with sort type 1.
    * settingsSortTypeMethodName names the Settings setter that matches the sort getter read for
    * the list, and it is null for history and for unknown titles.
    */
   public static ObjectList getList(String listTitle, Settings settings) {

      boolean needsIndex = false;
      boolean useHistory = false;
      int sortType = 0;
      // The mode is 1 by default; the tonight's best, Messier, Caldwell and unknown branches set
      // it to 0, so only those lists have showCommonName false.
      int starCommonNameMode = 1;
      
      int objectCount = 0;

       // The filters are global database state, so clearing them before and after the search keeps
       // one list's filters out of the next search.
       SkyDatabase.clearAllFilters();
      loadIndividualListTitles();
      
      String defaultSortSettingsMethodName = null;
         // The history list performs no search and no sort (sortType stays 0); the result points
         // directly at historyIDs with historySize entries.
         if (listTitle.equals(kHistoryList)) {
         useHistory = true;
            objectCount = historySize;
            needsIndex = true;
         defaultSortSettingsMethodName = null;
         } else if (listTitle.equals(kTonightsBestList)) {
         // If both the pro flag and one of the plus-family flags are set, the second check runs
         // later and the mode ends up as 2.
         if (SkySafariApp.SKY_SAFARI_PRO)
            starCommonNameMode = 3;
         if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK ||
                SkySafariApp.STELLA_ACCESS )
            starCommonNameMode = 2;

            objectCount = SkyDatabase.getTonightsBest(
                  SkyChart.getCSkyChartPtr(),
                  objectIDs, MAX_OBJECT_IDS, starCommonNameMode);
            sortType = settings.getTonightsBestSort();
         defaultSortSettingsMethodName = "setTonightsBestSort";
         // The mode is used only for the database call above; resetting it here makes
         // showCommonName false for this list.
         starCommonNameMode = 0;
         } else if (listTitle.equals(kPlanetList)) {
            // For SKY_BOX the eight entries are fixed, with the Moon at index 0, and sortType 0
            // skips sorting so they keep this order.
            if (SkySafariApp.SKY_BOX) {
               objectIDs[0] = new SkyObjectID();
               SkyObjectID.setMoonSkyObjectID(objectIDs[0]);
               objectIDs[1] = new SkyObjectID(1L, 0L, 1L,
                     1L, "Mercury", SkyObject.TYPE_PLANET);
               objectIDs[2] = new SkyObjectID(1L, 0L, 2L,
                     2L, "Venus", SkyObject.TYPE_PLANET);
               objectIDs[3] = new SkyObjectID(1L, 0L, 4L,
                     4L, "Mars", SkyObject.TYPE_PLANET);
               objectIDs[4] = new SkyObjectID(1L, 0L, 5L,
                     5L, "Jupiter", SkyObject.TYPE_PLANET);
               objectIDs[5] = new SkyObjectID(1L, 0L, 6L,
                     6L, "Saturn", SkyObject.TYPE_PLANET);
               objectIDs[6] = new SkyObjectID(1L, 0L, 7L,
                     7L, "Uranus", SkyObject.TYPE_PLANET);
               objectIDs[7] = new SkyObjectID(1L, 0L, 8L,
                     8L, "Neptune", SkyObject.TYPE_PLANET);
               objectCount = 8;
               sortType = 0;
            } else {
               // The region filter of 0, 0 and the type range narrowed to TYPE_PLANET restrict the
               // search in file 1 to planets.
               SkyDatabase.setFindDuplicates(true);
               SkyDatabase.setTypeFilter(SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET);
               SkyDatabase.setRegionFilter(0, 0); // no region filter

               // limit to the true planets
               objectCount = SkyDatabase.findSkyObjectsInFile(1, objectIDs, MAX_OBJECT_IDS);

               // For these product flags, up to four asteroids are appended by catalog number
               // after the planets. Each one is added only when the lookup returns exactly 1, so a
               // missing catalog entry leaves the count unchanged.
               if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO ||
                      SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
                  SkyObjectID[] searchResult = new SkyObjectID[1];
               // The type filter is switched from planet to asteroid before the catalog lookups,
               // because the planet search is already done.
               SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
                  // append selected asteroids by catalog number
                  if (SkyDatabase.findSkyObjectsWithCatalogNumber(1, 1,
                        searchResult, MAX_OBJECT_IDS-objectCount) == 1)
                     objectIDs[objectCount++] = searchResult[0];
                  if (SkyDatabase.findSkyObjectsWithCatalogNumber(136199, 1,
                        searchResult, MAX_OBJECT_IDS-objectCount) == 1)
                     objectIDs[objectCount++] = searchResult[0];
                  if (SkyDatabase.findSkyObjectsWithCatalogNumber(136108, 1,
                        searchResult, MAX_OBJECT_IDS-objectCount) == 1)
                     objectIDs[objectCount++] = searchResult[0];
                  if (SkyDatabase.findSkyObjectsWithCatalogNumber(136472, 1,
                        searchResult, MAX_OBJECT_IDS-objectCount) == 1)
                     objectIDs[objectCount++] = searchResult[0];
               }
               sortType = settings.getPlanetsSort();
            }
            defaultSortSettingsMethodName = "setPlanetsSort";
         } else if (listTitle.equals(kMoonList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_MOON, SkyObject.TYPE_MOON);
            SkyDatabase.setRegionFilter(0, 0); // no region filter
            objectCount = SkyChart.findSkyObjectsInDataFile(1, objectIDs, MAX_OBJECT_IDS);
            sortType = settings.getMoonsSort();
         defaultSortSettingsMethodName = "setMoonsSort";
         } else if (listTitle.equals(kAsteroidList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
            SkyDatabase.setRegionFilter(0, 0);
            // The lower magnitude bound of minus HUGE_VAL removes any brightness floor, so only
            // the faint limit of 13 applies.
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 13.);
         // Asteroid and comet searches pass a limit of 100, not MAX_OBJECT_IDS.
         objectCount = SkyChart.findSkyObjectsInDataFile(1, objectIDs,
               100);
            sortType = settings.getAsteroidsSort();
         defaultSortSettingsMethodName = "setAsteroidsSort";
         } else if (listTitle.equals(kCometList)) {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_COMET, SkyObject.TYPE_COMET);
            SkyDatabase.setRegionFilter(0, 0);
         SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 16.);
            objectCount = SkyChart.findSkyObjectsInDataFile(1, objectIDs,
               100);
            sortType = settings.getCometsSort();
         defaultSortSettingsMethodName = "setCometsSort";
         } else if (listTitle.equals(kSatelliteList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
          SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 14.);
            // The altitude bounds run from 0 to 90 degrees, and the upper one is converted with
            // DEG_TO_RAD.
            SkyDatabase.setAltitudeFilter(0., AstroLib.DEG_TO_RAD(90.0F));
            SkyDatabase.setRegionFilter(0, 0);
            needsIndex = true;
            objectCount = SkyChart.findSkyObjectsInDataFile(1, objectIDs,
                  MAX_OBJECT_IDS);
            sortType = settings.getSatellitesSort();
         defaultSortSettingsMethodName = "setSatellitesSort";
         } else if (listTitle.equals(kBrightStarList)) {
            SkyDatabase.setFindDuplicates(true);
            if (SkySafariApp.SKY_SAFARI_LITE)
               SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 1.7);
            else
               SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 2.6);
         // The search is capped at MAX_OBJECT_IDS-1 so that the one-slot shift below stays inside
         // the array. Example: 9999 results move to indices 1 to 9999, the Sun goes to 0, and the
         // count becomes 10000.
         objectCount =  SkyChart.findSkyObjectsInDataFile(2, objectIDs,
               MAX_OBJECT_IDS-1);
            // shift the results down to make room for the Sun at the top
         for (int i = objectCount-1; i >= 0; i--) {
            objectIDs[i+1] = objectIDs[i]; // copy these down
         }
            // A fresh SkyObjectID is set to the Sun and placed at the head, adding one entry
            // beyond the search results.
            SkyObjectID temp = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(temp);
         objectIDs[0] = temp;
         objectCount++;
            sortType = settings.getBrightestStarsSort();
         defaultSortSettingsMethodName = "setBrightestStarsSort";
         } else if (listTitle.equals(kNearbyStarList)) {  // do distance filter for nearest stars
            SkyDatabase.setFindDuplicates(true);
         if (SkySafariApp.SKY_SAFARI_LITE)
            SkyDatabase.setDistanceFilter(0,(float) 3.65);
         else
            SkyDatabase.setDistanceFilter(0,(float) 6.67);
         // The same reserve-one-slot pattern as the bright star list, followed by inserting the
         // Sun at index 0.
         objectCount =  SkyChart.findSkyObjectsInDataFile(2, objectIDs,
               MAX_OBJECT_IDS-1);
            // shift the results down to make room for the Sun at the top
         for (int i = objectCount-1; i >= 0; i--) {
            objectIDs[i+1] = objectIDs[i]; // copy these down
         }
            SkyObjectID temp = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(temp);
         objectIDs[0] = temp;
         objectCount++;
            sortType = settings.getNearestStarsSort();
         defaultSortSettingsMethodName = "setNearestStarsSort";
         } else if (listTitle.equals(kDoubleStarList)) {
            SkyDatabase.setFindDuplicates(false);
         SkyObjectID tempID = new SkyObjectID();
         objectCount = 0;
       // Indices 0 to 146 are probed, and only the indices for which getDoubleStar returns true
       // are stored, packed from index 0.
       for (int i = 0; i < 147; i++)
                if (SkyData.getDoubleStar(i, tempID)) {
               objectIDs[objectCount] = tempID;
                    // A new ID is allocated after each stored entry so that the array slots never
                    // share one instance; a failed probe reuses the same object.
                    tempID = new SkyObjectID();
               objectCount++;
                }
            sortType = settings.getDoubleStarsSort();
         defaultSortSettingsMethodName = "setDoubleStarsSort";
         } else if (listTitle.equals(kVariableStarList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyObjectID tempID = new SkyObjectID();
         objectCount = 0;
       // The same packing loop as the double star list, over indices 0 to 114 and with duplicates
       // allowed.
       for (int i = 0; i < 115; i++)
                if (SkyData.getVariableStar(i, tempID)) {
               objectIDs[objectCount] = tempID;
                    tempID = new SkyObjectID();
               objectCount++;
                }
            sortType = settings.getVariableStarsSort();
         defaultSortSettingsMethodName = "setVariableStarsSort";
         } else if (listTitle.equals(kNamedStarList)) {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setFindProperName("");
            SkyDatabase.setFindCatalogNumber(0);
            // skyObject filtering
         SkyDatabase.setTypeFilter(SkyObject.TYPE_SINGLE_STAR, SkyObject.TYPE_VARIABLE_STAR);
            // A magnitude limit of 30 keeps the name search from excluding stars by brightness.
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 30);
            needsIndex = true;
            objectCount = SkyDatabase.findSkyObjectsWithProperName("", 2,
                  objectIDs, MAX_OBJECT_IDS);
            sortType = settings.getNamedStarsSort();
         defaultSortSettingsMethodName = "setNamedStarsSort";
         } else if (listTitle.equals(kNamedDeepSkyList)) {
            SkyDatabase.setFindDuplicates(false);
            // The type filter covers the whole span from open clusters to gamma sources, with a
            // magnitude limit of 14.
            SkyDatabase.setTypeFilter(SkyObject.TYPE_OPEN_CLUSTER, SkyObject.TYPE_GAMMA_SOURCE);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), (float) 14.);
            SkyDatabase.setFindProperName("");
            SkyDatabase.setFindCatalogNumber(0);
            needsIndex = true;
            objectCount = SkyDatabase.findSkyObjectsWithProperName(
                  "", 4, objectIDs, MAX_OBJECT_IDS);
          sortType = settings.getDeepSkySort();
         defaultSortSettingsMethodName = "setDeepSkySort";
         } else if (listTitle.equals(kMessierList)) {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setFindCatalogNumber(SkyData.MESSIER_NUM(0L));
            objectCount = SkyChart.findSkyObjectsInDataFile(4, objectIDs,
                  MAX_OBJECT_IDS);
            sortType = settings.getMessierSort();
         defaultSortSettingsMethodName = "setMessierSort";
         starCommonNameMode = 0;
         } else if (listTitle.equals(kCaldwellList)) {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setFindCatalogNumber(SkyData.CALDWELL_NUM(0L));
            objectCount = SkyChart.findSkyObjectsInDataFile(4, objectIDs,
                  MAX_OBJECT_IDS);
            sortType = settings.getCaldwellSort();
         defaultSortSettingsMethodName = "setCaldwellSort";
         starCommonNameMode = 0;
         } else if (listTitle.equals(kConstellationList)) {

            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_CONSTELLATION, SkyObject.TYPE_CONSTELLATION);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            needsIndex = true;
            objectCount = SkyChart.findSkyObjectsInDataFile(5,
                  objectIDs, MAX_OBJECT_IDS);
            sortType = settings.getConstellationsSort();
         defaultSortSettingsMethodName = "setConstellationsSort";
         } else if (listTitle.equals(kAsterismList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTERISM, SkyObject.TYPE_ASTERISM);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            objectCount = SkyChart.findSkyObjectsInDataFile(5,
                  objectIDs, MAX_OBJECT_IDS);
            sortType = settings.getAsterismsSort();
         defaultSortSettingsMethodName = "setAsterismsSort";
         } else if (listTitle.equals(kMeteorShowerList)) {
            SkyDatabase.setFindDuplicates(true);
         SkyDatabase.setTypeFilter(SkyObject.TYPE_METEOR_SHOWER, SkyObject.TYPE_METEOR_SHOWER);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            objectCount = SkyChart.findSkyObjectsInDataFile(5,
                  objectIDs, MAX_OBJECT_IDS);
            sortType = settings.getMeteorShowersSort();
         defaultSortSettingsMethodName = "setMeteorShowersSort";
         } else {
         // unknown list: empty
         sortType = 1;
         starCommonNameMode = 0;
      }
      
      // planets sorted with type 2 keep the order in which they were found
      if (sortType != 0 &&
            !(listTitle.equals(kPlanetList) && sortType == 2) ) {
      // A sortType of 0 leaves the search order as found; the planet list with type 2 also skips
      // the call so that its found order is kept.
      SkyChart.sortSearchResults(objectIDs, objectCount, sortType);
      }
      
      ObjectList result = new ObjectList();
      result.indexed = needsIndex;
      result.showCommonName = starCommonNameMode != 0;
      // When useHistory is true the result aliases historyIDs, so later history updates show
      // through an ObjectList that is still held.
      result.skyObjectIDs = useHistory ? historyIDs : objectIDs;
      result.objectTimes = null;
      result.count = objectCount;
      result.isHistory = useHistory;
      result.sortType = sortType;
      result.title = listTitle;
      result.settingsSortTypeMethodName = defaultSortSettingsMethodName;
      
      // The clear comes after the sort so that the filters are still set while sortSearchResults
      // runs.
      SkyDatabase.clearAllFilters();
      
      return result;
   }

   /**
    * Returns a native settings handle holding the version key and one SkyObject entry for each
    * history item, or 0 on failure. The caller owns the handle and must destroy it.
    */
   private static long saveHistoryToCSettings() {
      long historyCSettings = CSettings.createCSettings(
            HISTORY_VERSION_KEY, "3.0");
      // A zero handle means creation failed, and nothing is added.
      if (historyCSettings == 0)
        return 0;

      for (int i = 0; i < historySize; i++) {

         // Null slots are logged and skipped, and an item whose own save returns 0 is also left
         // out, so the file can hold fewer entries than historySize.
         if (historyIDs[i] != null) {
            long objectCSettings = historyIDs[i].saveToCSettings();
           if (objectCSettings != 0)
           CSettings.addObject(historyCSettings, "SkyObject",
                    objectCSettings);
         } else
            Log.e("Save History", "null history element at index " + i);
      }

      return historyCSettings;
   }

   /**
    * Replaces the in-memory history with the entries read from the handle, in stored order.
    */
   private static void loadHistoryFromCSettings(long historyCSettings) {
      // The history is reset before the version check, so a handle without the version key leaves
      // the history empty.
      historySize = 0;
      if (CSettings.getValue(historyCSettings, HISTORY_VERSION_KEY, 0) == null) {// Version
                                                                                 // not present: nothing to load
         return;
      }
      int count = CSettings.countObjects(
            historyCSettings, "SkyObject");
      // Entries beyond the 50-slot buffer are ignored, which keeps historyIDs in bounds.
      if (count > MAX_HISTORY_IDS)
         count = MAX_HISTORY_IDS;
      for (int i = 0; i < count; i++) {
         SkyObjectID skyObjectID = new SkyObjectID();
         long objectCSettings = CSettings.getObject(historyCSettings, "SkyObject", i);
         // Entries with no object handle, or that fail to read, are skipped without leaving a gap,
         // so historySize counts only the IDs that were read successfully.
         if (objectCSettings != 0)
            if (skyObjectID.readFromCSettings(objectCSettings)) {
               historyIDs[historySize] = skyObjectID;
               historySize++;
            }
      }
   }

   /**
    * Reads the history file from the external storage directory; if no handle is returned, the
    * current history is left as it was.
    */
   public static void loadHistory() {
      // The titles are re-read from the string resources before the history is loaded.
      reloadIndividualListTitles();
    File externalStorageDir = Utility.getExternalStorageDirForSkySafari();
    File file = new File(externalStorageDir, HISTORY_FILE_NAME);
         long historyCSettings = CSettings.readCSettingsFromPath(file.getAbsolutePath());
         if (historyCSettings != 0) {
            loadHistoryFromCSettings(historyCSettings);
            // The handle is destroyed right after parsing, because the loaded IDs no longer depend
            // on it.
            CSettings.destroyCSettings(historyCSettings);
         }
   }

   /**
    * Writes the history file in the documents directory, then resets the change flag.
    */
   public static void saveHistory() {
      File documentsDir = new File(Utility.getDocsDir());
    File file = new File(documentsDir, HISTORY_FILE_NAME);
    // An unchanged history is written only when the file does not exist yet.
    if(!historyChanged && file.exists()) return;
    // The write, the handle cleanup and the timestamp update happen only when a handle was
    // created.
    long cset = saveHistoryToCSettings();
    if (cset != 0) {
         CSettings.writeCSettingsToPath(cset, file.getAbsolutePath(), 1);
         CSettings.destroyCSettings(cset);
         Utility.setLastModifiedTime(file, System.currentTimeMillis());
    }
      // The flag is cleared on every path past the early return, including when no handle was
      // created.
      historyChanged = false;
   }
   
   /**
    * Returns the shared array itself, whose contents reflect the most recent non-history getList
    * call.
    */
   public static SkyObjectID[] getSkyObjectIDs() {
      return objectIDs;
   }

}
