/*
 * Stand-in for the HGDial library (com.WarwickWestonWright.HGDialV2, not served here): what a dial
 * reports to its callback.
 */
package com.WarwickWestonWright.HGDialV2;

public class HGDialInfo {

    double gestureAngle;

    /** The dial's rotation in turns (1.0 = a full circle), clockwise positive, summed over all gestures. */
    public double getGestureAngle() {
        return gestureAngle;
    }
}
