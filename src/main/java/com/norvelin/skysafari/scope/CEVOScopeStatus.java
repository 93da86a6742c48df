/*
 * Carries a battery reading in public fields, with int constants: three for level and four for
 * charge status.
 */
package com.norvelin.skysafari.scope;

public class CEVOScopeStatus
{
    static final public int kLvlLow   = 0;
    static final public int kLvlMed = 1;
    static final public int kLvlHigh  = 2;

    static final public int kDischarging = 0;
    static final public int kCharging    = 1;
    static final public int kCharged     = 2;
    static final public int kFault       = 3;

    public int   batteryLevel;
    public float  batteryVoltage;
    public int   batteryStatus;
}
