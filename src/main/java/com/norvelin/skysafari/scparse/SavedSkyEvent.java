/*
 * A saved sky event that can point at a StaticSavedSkyEvent and take values from it. Setting the
 * static event copies its name into this object's own name field. getType prefers the static
 * event's type whenever its data is loaded. Saving pins the static event first when it is loaded
 * and not yet pinned, and passes the save callback along.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;

@ParseClassName("SavedSkyEvent")
public class SavedSkyEvent extends SavedSkyEventBase {

    static String KEY_STATIC_SAVED_SKY_EVENT = "staticSavedSkyEvent";

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(SavedSkyEvent.class);

    }

    @Override
    public String getName()
    {
        return super.getName();
    }



    @Override
    public int getType()
    {
        // we have to get the type from the StaticSavedSkyEvent
        // if we can.

        StaticSavedSkyEvent ssse = getStaticSavedSkyEvent();

        if ((ssse != null) && (ssse.isDataAvailable()))
        {
            return ssse.getType();
        }

        // Falls back to the stored type when there is no static event or its data is not loaded.
        return  super.getType();
    }

    @Override
    public void prepareAuxToPersistForUserData(SaveCallback onSaveCallback)
    {
        StaticSavedSkyEvent staticSavedSkyEvent = getStaticSavedSkyEvent();
        if (staticSavedSkyEvent != null && !staticSavedSkyEvent.alreadyPinned && staticSavedSkyEvent.isDataAvailable())
        {
            // The callback goes to pinAndMark in this branch instead of being called here.
            staticSavedSkyEvent.pinAndMark(onSaveCallback);
        }
        else if (onSaveCallback != null)
        {
            // nothing to pin, so call done immediately
            // null -> no exception.
            onSaveCallback.done(null);
        }
    }


    public StaticSavedSkyEvent getStaticSavedSkyEvent()
    {
        return (StaticSavedSkyEvent) get(KEY_STATIC_SAVED_SKY_EVENT);
    }
    public void setStaticSavedSkyEvent(StaticSavedSkyEvent staticEvent)
    {
        put(KEY_STATIC_SAVED_SKY_EVENT, staticEvent);

        // copy the values from the static instance into this SavedSkyEvent.
        syncFieldsWithStaticSavedSkyEvent();

    }

    /**
     * Only the name is copied, and a null static event leaves the current name unchanged.
     */
    void syncFieldsWithStaticSavedSkyEvent()
    {
        StaticSavedSkyEvent staticSavedSkyEvent = getStaticSavedSkyEvent();
        if (staticSavedSkyEvent != null)
        {
            put(KEY_NAME, staticSavedSkyEvent.getName());

        }
    }


}
