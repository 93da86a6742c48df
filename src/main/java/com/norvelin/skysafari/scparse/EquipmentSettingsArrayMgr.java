package com.norvelin.skysafari.scparse;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkySafariApp;

import java.util.List;

/**
 * The array manager for the user's equipment settings. When the app supports scopes and no
 * settings exist yet, a default equipment settings object is created.
 */
public class EquipmentSettingsArrayMgr extends SCParseObjectArrayMgr<EquipmentSettings>
{
    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------
    //
    final static private int NUM_DEFAULT_EQUIPMENTSETTINGS = 1;

    //----------------------------------------------------------------------------------------------
    // Static methods
    //----------------------------------------------------------------------------------------------
    //
    public static EquipmentSettingsArrayMgr getArrayMgrForUser(SCParseUser user)
    {
        // The cast assumes the shared lookup returns an EquipmentSettingsArrayMgr for
        // EquipmentSettings.class. Any other manager would throw ClassCastException here.
        return (EquipmentSettingsArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, EquipmentSettings.class);
    }
    public static EquipmentSettingsArrayMgr getArrayMgrForCurrentUser()
    {
        return EquipmentSettingsArrayMgr.getArrayMgrForUser((SCParseUser)null);
    }

    //----------------------------------------------------------------------------------------------
    // Instance methods
    //----------------------------------------------------------------------------------------------
    //
    public Class<? extends SCParseObject> getSCParseObjectClass()
    {
        return EquipmentSettings.class;
    }
    @Override
    public void installLoadedObjects(List<EquipmentSettings> objects)
    {
        if (SkySafariApp.DOES_SCOPE) {
            // Because && binds tighter than ||, this reads as objects == null || (objects is empty
            // && nothing is loaded). A null list therefore always adds a default, even when
            // objects are already loaded.
            boolean makeDefault = objects == null || objects.size() == 0 && loadedObjects.size() == 0;
            // Installing replaces the loaded objects, so the default is added after it.
            super.installLoadedObjects(objects);
            if (makeDefault) {
                // create a default equipment settings object
                final EquipmentSettings equipmentSettings = EquipmentSettings.createDefaultEquipmentSettings();
                // A failed save is only reported through errorHandleFailure, and the default is
                // not removed.
                addLoadedObject(equipmentSettings,
                        new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + equipmentSettings.toLogName(), e);
                                }
                            }
                        }
                );
            }
        }
        else {
            super.installLoadedObjects(objects);
        }
    }
    public boolean hasNonTrivialData()
    // a single (default) equipment settings object does not count as user data
    {
        // 0 objects gives false and exactly 1 gives false, since one object is taken to be the
        // default. 2 or more give true.
        return getLoadedObjects().size() > 0 && getLoadedObjects().size() != NUM_DEFAULT_EQUIPMENTSETTINGS;
    }
}
