/*
 * Converts between the three positions of an ISO picker and the ISO values 100, 200 and 2000 in
 * both directions, and supplies a fixed manual ISO.
 */
package com.norvelin.skysafari;

public class ISOSettings {
    public static final int kISO_VALUE_LOW_Segment = 0;
    public static final int kISO_VALUE_MED_Segment = 1;
    public static final int kISO_VALUE_HIGH_Segment = 2;

    private static boolean isoValueControl = false;

    public static void layoutSubviews() {
        isoValueControl = true;
    }

    public final int ISOSettingsViewIndexInNib = 2;

    /**
     * Any segment outside 0 to 2 falls through the switch and gets 100, the same as the low
     * segment.
     */
    public static int isoForISOPickerSegment(int isoPickerSegment) {
        int isoValue = 100;

        switch(isoPickerSegment)
        {
            case kISO_VALUE_LOW_Segment: {
                isoValue = 100;
                break;
            }

            case kISO_VALUE_MED_Segment: {
                isoValue = 200;
                break;
            }

            case kISO_VALUE_HIGH_Segment:  {
                isoValue = 2000;
                break;
            }
        }

        return isoValue;
    }

    /**
     * Exact inverse of isoForISOPickerSegment for 100, 200 and 2000; any other ISO, such as 400,
     * maps to the low segment.
     */
    public static int isoPickerSegmentForISO(int isoValue) {
        int isoPickerSegment = kISO_VALUE_LOW_Segment;

        switch(isoValue)
        {
            case 100: {
                isoPickerSegment = kISO_VALUE_LOW_Segment;
                break;
            }

            case 200: {
                isoPickerSegment = kISO_VALUE_MED_Segment;
                break;
            }

            case 2000:  {
                isoPickerSegment = kISO_VALUE_HIGH_Segment;
                break;
            }
        }

        return(isoPickerSegment);
    }

    public final String ORIGIN_DEST_Camera 			= "Camera";
    public final String Camera_CMD_GetCaptureParameters = "GetCaptureParameters";

    /**
     * Always returns 200, which isoPickerSegmentForISO maps to the medium segment.
     */
    public static int manualISOFromUserDefaults() {
        int manualISOValue = 200;
        return manualISOValue;
    }
}
