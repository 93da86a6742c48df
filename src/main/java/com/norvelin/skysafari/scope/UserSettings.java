package com.norvelin.skysafari.scope;

public class UserSettings
{

    public float  fastSlewRate;       // Degrees / second
    public int    backlashAzm;        // Count
    public int    backlashAlt;        // Count
    public boolean reverseApproachDirectionAlt;
    public boolean reverseApproachDirectionAzm;
    public int    guideRateDec;  // Count per second x 100 (ie 0.75 would be 75).
    public int    guideRateRa;  // Count per second x 100 (ie 0.75 would be 75).
    public int    cevoTrayLighting;
    public int    cevoMountlighting;
    public int    cevoChargePortMode;

    public float  fastSlewRateMax;
    public boolean fastSlewRateEnabled;
    public float  cevoMaxCurrent;
    public int    telescopeModel;

    public int     raLimitMin;
    public int     raLimitMax;
    public boolean raLimitsEnabled;
}
