/*
 * Holds two BasicObjectInfo arrays, the general objects and the Sun and Moon entries, together
 * with an int data state. The state starts at SUN_MOON_DATA_STATE and changes only through
 * setDataSate.
 */
package com.norvelin.skysafari;

public class TonightAtAGlance {

    private BasicObjectInfo[] mBasicObjectInfo;
    private BasicObjectInfo[] mSunMoonObjectInfo;
    /**
     * The state values run from 100 to 500 in steps of 100. setDataSate stores any int without
     * checking it against them.
     */
    public final static int SUN_MOON_DATA_STATE = 100;
    public final static int CALENDAR_DATA_STATE = 200;
    public final static int EVENTS_DATA_STATE = 300;
    public final static int SOLAR_SYSTEM_DATA_STATE = 400;
    public final static int DEEP_SKY_DATA_STATE = 500;
    private int mDataSate = SUN_MOON_DATA_STATE;

    public BasicObjectInfo[] getBasicObjectInfo() {
        return mBasicObjectInfo;
    }

    public BasicObjectInfo[] getSunMoonObjectInfo() {
        return mSunMoonObjectInfo;
    }

    public TonightAtAGlance(BasicObjectInfo[] basicObjectInfo, BasicObjectInfo[] sunmoonObjectinfo) {
        mBasicObjectInfo = basicObjectInfo;
        mSunMoonObjectInfo = sunmoonObjectinfo;
    }

    public int getDataSate() {
        return mDataSate;
    }

    public void setDataSate(int mDataSate) {
        this.mDataSate = mDataSate;
    }


}
