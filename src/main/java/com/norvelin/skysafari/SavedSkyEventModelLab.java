/*
 * Singleton that holds a list of saved sky event models and a list of sky-object maps. The first
 * call to get builds the instance, and later calls return that same instance and ignore their
 * Context. Building it creates new Sun and Moon sky-object IDs, passes each to SkyObjectID's
 * static setter, and wraps each in a SkyObjectHashMap. It then fills in an eclipse event that
 * refers to both IDs and starts the event list empty.
 */
package com.norvelin.skysafari;

import android.content.Context;

import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SavedSkyEventModelLab {
	/**
	 * Stays null until the first get call; after that it is never reassigned.
	 */
	private static SavedSkyEventModelLab sEventModelLab;
	
	private List<StaticSavedSkyEvent> mEventModels;
	
	private List<SkyObjectHashMap> skyObjectsList = new ArrayList<SkyObjectHashMap>();
	
	public static SavedSkyEventModelLab get(Context context) {
		if (sEventModelLab == null) {
			sEventModelLab = new SavedSkyEventModelLab(context);
		}
		return sEventModelLab;
	}
	
	private SavedSkyEventModelLab(Context context) {
		
		// Sun
		SkyObjectID sunSkyObjectID = new SkyObjectID();
		SkyObjectID.setSunSkyObjectID(sunSkyObjectID);
		skyObjectsList.add(SkyObjectHashMap.createWithSkyObjectID(sunSkyObjectID));
		
		// Moon
		SkyObjectID moonSkyObjectID = new SkyObjectID();
		SkyObjectID.setMoonSkyObjectID(moonSkyObjectID);
		skyObjectsList.add(SkyObjectHashMap.createWithSkyObjectID(moonSkyObjectID));
		
		SkyEventJ myEclipseEvent = new SkyEventJ();
		myEclipseEvent.type = 1;
		myEclipseEvent.subType = 16;
		myEclipseEvent.description = "The eclipse will be visible along a narrow path that crosses North America - pasing over Mexico, the United States from Texas to Maine and up through Canada. Elsewhere in the Americas - from Yukon to the tip of Colombia and Venezuela - a partial eclipse will be visible.";
		myEclipseEvent.skyObjectIds = new SkyObjectID[2];
		// Sun comes first and Moon second, the same order in which they were added to
		// skyObjectsList.
		myEclipseEvent.skyObjectIds[0] = sunSkyObjectID;
		myEclipseEvent.skyObjectIds[1] = moonSkyObjectID;
		// Julian dates: the maximum comes 0.10787 days (about 2.6 hours) after the start, and the
		// end comes 0.2118 days (about 5.1 hours) after it.
		myEclipseEvent.jdStart = 2460409.15417;
		myEclipseEvent.jdMax = 2460409.26204;
		myEclipseEvent.jdEnd = 2460409.36597;
		myEclipseEvent.elevationMax = 1.0;

		
		// getEventModels returns this list object itself rather than a copy.
		mEventModels = new ArrayList<StaticSavedSkyEvent>();
		for (int i = 0; i < 5; i++) {
		}
		
	}
	
	public List<StaticSavedSkyEvent> getEventModels() {
		return mEventModels;
	}
	
	public StaticSavedSkyEvent getEventModel(UUID id) {
		StaticSavedSkyEvent eventModel = null;
		for (int i = 0; i < mEventModels.size(); i++) {
			if (mEventModels.get(i).matchesId(id.toString())) {
				eventModel = mEventModels.get(i);
			}
		}
		return eventModel;
	}
}
