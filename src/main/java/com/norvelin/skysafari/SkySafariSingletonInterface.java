package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Application;

/**
 * initializeForApplication does nothing by default. Only implementations with process-level setup
 * need to override it.
 */
interface SkySafariSingletonInterface {
    // these version of the Manager interfaces behave like singletons in the sense that
    // they are scoped for the entire process.  They are also subtly different from
    // a singleton in the sense that there are potentially multiple activities which
    // could be separately created. The first one will be initialized normally the rest
    // should skip that step.
    abstract boolean isInitialized();

    // do things that need to happen when the application is created
    default void initializeForApplication(Application app) {};


    // do things that need to happen when an activity is created
    abstract void initializeForActivity(Activity activity);
    // do things that need to happen when an activity is destroyed
    abstract void terminateForActivity();
}
