/*
 * Broadcast receiver that calls AlertMgr.purgeAllAlerts on each broadcast it receives.
 */
package com.norvelin.skysafari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootHandler extends BroadcastReceiver {

    static {
        {
            // Runs once, when the class is first initialized, so the native library is loaded
            // before onReceive can run.
            System.out.println("loading skychart shared library.");
            System.loadLibrary("skychart");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("!!!!!!!!!!!!!!!! Satellite Safari RebootHandler: onReceive() !!!!!!!!!!!!!!!!!!!");

        AlertMgr.purgeAllAlerts();
    }
}
