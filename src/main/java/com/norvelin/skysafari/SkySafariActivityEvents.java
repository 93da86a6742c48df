/*
 * Applies a SkyEventJ to the chart. It sets a loop range for events with a duration, and a
 * location and time zone for events with a location. It stops real time, sets the chart date under
 * the data lock, then selects and centers the event's first valid object before announcing the
 * time change.
 */
package com.norvelin.skysafari;

public class SkySafariActivityEvents {
    SkySafariActivity skySafariActivity;

    SkySafariActivityEvents(SkySafariActivity _skySafariActivity) {
        skySafariActivity = _skySafariActivity;
    }

    /**
     * With no explicit date, the event's jdBest is used.
     */
    void readFromEvent(SkyEventJ event) {
        if (event == null) {
            return;
        }
        readFromEvent(event, event.jdBest());
    }
    void readFromEvent(SkyEventJ event, double jd) {
        if (event == null) {
            return;
        }
        if (event.hasDuration()) {
            // Time flow loops between the event's start and end dates.
            skySafariActivity.settings.setTimeFlowLoopAtJD(event.jdStart);
            skySafariActivity.settings.setTimeFlowLoopToJD(event.jdEnd);
        }
        if (event.hasLocation()) {
            SkyChart.setLocation(event.lonMax, event.latMax, event.elevationMax);
            UserLocation [] nearestLocationsFound = new UserLocation[1];
            LocationData.findNearestLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), nearestLocationsFound, true);
            // The time zone of the nearest known location is stored in hours and divided by 24 for
            // a fraction of a day; -5 hours gives about -0.2083.
            SkyChart.setTimeZone(nearestLocationsFound[0].timeZone/24.0);
        }
        skySafariActivity.settings.setRealTime(false);
        skySafariActivity.settings.setTimeFlowIndex(4);
        // The lock is held only while the date changes and is released even if setJulianDate
        // throws.
        ChartView.skyDataLock.lock();
        try {
            SkyChart.setJulianDate(jd);
        } finally {
            ChartView.skyDataLock.unlock();
        }
        if (event.skyObjectIds != null) {
            if (event.skyObjectIds.length > 0) {
                SkyObjectID firstSkyObjectID = event.skyObjectIds[0];
                for (int i = 1; i < event.skyObjectIds.length && SkyObjectID.isNullSkyObjectID(firstSkyObjectID); i++) {
                    firstSkyObjectID = event.skyObjectIds[i];
                }
                if (SkyObjectID.isNullSkyObjectID(firstSkyObjectID) == false) {
                    SkyChart.setHomeObjectID(null);
                    SkyChart.setSelectedObject(firstSkyObjectID);
                    // The field of view becomes twice the object's ideal size in degrees,
                    // converted to radians.
                    SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(SkyChart.getObjectIdealFOVDegrees(SkyChart.getSelectedObject().cSkyObjectPtr) * 2));
                    skySafariActivity.centerObject(firstSkyObjectID, false);
                }
            }
        }

        skySafariActivity.timeDateChanged();
    }
}
