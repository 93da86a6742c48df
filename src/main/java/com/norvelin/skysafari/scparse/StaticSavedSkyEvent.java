/*
 * A Parse-backed saved sky event that has neither a user field nor a sort-order field; events are
 * ordered so that later start Julian dates come first.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

@ParseClassName("StaticSavedSkyEvent")
public class StaticSavedSkyEvent extends SavedSkyEventBase implements Comparable<Object> {

    //
    // initialization support
    //

    @Override public void initialize() {
        super.initialize();
    }

    //
    // class-specific overrides
    //

    // later start dates sort first
    @Override public int compareTo( Object obj ) {
        // The other object must be a StaticSavedSkyEvent or the cast throws. A start of 10 sorts
        // before a start of 5, and equal starts compare as 0.
        StaticSavedSkyEvent other = (StaticSavedSkyEvent) obj;
        if ( getJdStart() > other.getJdStart() ) {
            return -1;
        }
        else if ( getJdStart() < other.getJdStart() ) {
            return 1;
        }
        return 0;
    }

    @Override public boolean hasUserField() {
        return false;
    }
    @Override
    public boolean hasSortOrderField() {
        return false;
    }

};
