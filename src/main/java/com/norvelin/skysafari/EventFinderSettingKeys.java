/*
 * Holds the string names of the event-finder display settings. Some keys turn a whole group on or
 * off: planetary, planetary-moon, eclipses, appulses, lunar phase, a Jupiter GRS entry,
 * visible-anywhere and meteor. Other keys choose targets or event kinds within a group. Fields in
 * an interface are public, static and final whether or not they say so, so any class that
 * implements it can use these names unqualified. Each value string is distinct.
 */
package com.norvelin.skysafari;

public interface EventFinderSettingKeys {
    /**
     * The value strings do not always follow the constant names. The Mercury target is
     * "ShowPlanetaryEventTargetMercury", not "ShowEventsPlanetaryTargetMercury", so code should
     * use the constants rather than build the names.
     */
    final static String SHOW_EVENTS_PLANETARY_KEY = "ShowEventsPlanetary";
    final static String SHOW_EVENTS_PLANETARY_TARGET_MERCURY = "ShowPlanetaryEventTargetMercury";
    final static String SHOW_EVENTS_PLANETARY_TARGET_VENUS = "ShowPlanetaryEventTargetVenus";
    final static String SHOW_EVENTS_PLANETARY_TARGET_MARS = "ShowPlanetaryEventTargetMars";
    final static String SHOW_EVENTS_PLANETARY_TARGET_JUPITER = "ShowPlanetaryEventTargetJupiter";
    final static String SHOW_EVENTS_PLANETARY_TARGET_SATURN = "ShowPlanetaryEventTargetSaturn";
    final static String SHOW_EVENTS_PLANETARY_TARGET_URANUS = "ShowPlanetaryEventTargetUranus";
    final static String SHOW_EVENTS_PLANETARY_TARGET_NEPTUNE = "ShowPlanetaryEventTargetNeptune";
    final static String SHOW_EVENTS_PLANETARY_TARGET_PLUTO = "ShowPlanetaryEventTargetPluto";
    /**
     * Event kinds for the planetary group follow the planet targets above; their values use the
     * "ShowPlanetaryEvents" prefix.
     */
    final static String SHOW_EVENTS_PLANETARY_SOLAR_TRANSITS = "ShowPlanetaryEventsSolarTransits";
    final static String SHOW_EVENTS_PLANETARY_SOLAR_CONJUNCTIONS = "ShowPlanetaryEventsSolarConjunctions";
    final static String SHOW_EVENTS_PLANETARY_GREATEST_ELONGATIONS = "ShowPlanetaryEventsGreatestElongations";
    final static String SHOW_EVENTS_PLANETARY_QUADRATURES = "ShowPlanetaryEventsQuadratures";
    final static String SHOW_EVENTS_PLANETARY_OPPOSITIONS = "ShowPlanetaryEventsOppositions";
    /**
     * The planetary-moon group key is followed by one key for each planet's moons and then one key
     * for each kind of moon event.
     */
    final static String SHOW_EVENTS_PLANETARY_MOON_KEY = "ShowEventsPlanetaryMoon";
    final static String SHOW_EVENTS_PLANETARY_MOON_JOVIAN = "ShowPlanetaryMoonEventsJovian";
    final static String SHOW_EVENTS_PLANETARY_MOON_SATURNIAN = "ShowPlanetaryMoonEventsSaturnian";
    final static String SHOW_EVENTS_PLANETARY_MOON_URANIAN = "ShowPlanetaryMoonEventsUranian";
    final static String SHOW_EVENTS_PLANETARY_MOON_NEPTUNIAN = "ShowPlanetaryMoonEventsNeptunian";
    final static String SHOW_EVENTS_PLANETARY_MOON_MARTIAN = "ShowPlanetaryMoonEventsMartian";
    final static String SHOW_EVENTS_PLANETARY_MOON_TRANSITS = "ShowPlanetaryMoonEventsTransits";
    final static String SHOW_EVENTS_PLANETARY_MOON_SHADOW_TRANSITS = "ShowPlanetaryMoonEventsShadowTransits";
    final static String SHOW_EVENTS_PLANETARY_MOON_OCCULTATIONS = "ShowPlanetaryMoonEventsOccultations";
    final static String SHOW_EVENTS_PLANETARY_MOON_ECLIPSES = "ShowPlanetaryMoonEventsEclipses";
    /**
     * This combined eclipse key is separate from the lunar and solar eclipse keys below, which
     * each have their own sub-keys by type.
     */
    final static String SHOW_EVENTS_LUNAR_SOLAR_ECLIPSES_KEY = "ShowEventsLunarSolarEclipses";
    final static String SHOW_EVENTS_ECLIPSES_LUNAR  = "ShowEventsEclipsesLunar";
    final static String  SHOW_EVENTS_ECLIPSES_LUNAR_PENUMBRAL  = "ShowEventsEclipsesLunarPenumbral";
    final static String  SHOW_EVENTS_ECLIPSES_LUNAR_PARTIAL  = "ShowEventsEclipsesLunarPartial";
    final static String  SHOW_EVENTS_ECLIPSES_LUNAR_TOTAL  = "ShowEventsEclipsesLunarTotal";
    final static String  SHOW_EVENTS_ECLIPSES_SOLAR  = "ShowEventsEclipsesSolar";
    final static String  SHOW_EVENTS_ECLIPSES_SOLAR_PARTIAL  = "ShowEventsEclipsesSolarPartial";
    final static String  SHOW_EVENTS_ECLIPSES_SOLAR_HYBRID = "ShowEventsEclipsesSolarHybrid";
    final static String SHOW_EVENTS_ECLIPSES_SOLAR_TOTAL = "ShowEventsEclipsesSolarTotal";
    final static String SHOW_EVENTS_ECLIPSES_SOLAR_ANNULAR = "ShowEventsEclipsesSolarAnnular";
    final static String SHOW_EVENTS_APPULSES_KEY = "ShowEventsAppulses";
    /**
     * The lunar-phase group key is followed by one key for each of the four phases, listed new,
     * full, third quarter and then first quarter.
     */
    final static String SHOW_EVENTS_LUNAR_PHASE_KEY = "ShowEventsLunarPhase";
    final static String SHOW_EVENTS_NEW_MOON_KEY = "ShowEventsNewMoon";
    final static String SHOW_EVENTS_FULL_MOON_KEY = "ShowEventsFullMoon";
    final static String SHOW_EVENTS_THIRD_QUARTER_MOON_KEY = "ShowEventsThirdQuarterMoon";
    final static String SHOW_EVENTS_FIRST_QUARTER_MOON_KEY = "ShowEventsFirstQuarterMoon";
    final static String SHOW_EVENTS_JUPITER_GRS_KEY = "ShowEventsJupiterGRS";
    /**
     * The value strings keep the constant's name with the "SHOW_EVENTS" prefix and any "_KEY"
     * suffix dropped, written in camel case.
     */
    final static String SHOW_EVENTS_VISIBLE_ANYWHERE_KEY = "ShowEventsVisibleAnywhere";
    final static String SHOW_EVENTS_METEOR_KEY = "ShowEventsMeteor";
}
