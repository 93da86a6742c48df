/*
 * Gathers constants, native bridges and cached-state lookups for the Origin device. The lookup
 * methods build a task-status payload from cached state through getCachedImagingObject, then
 * search its object-info list by UUID or by index, and return null when any level is missing. The
 * native methods expose cached readiness, version strings, URLs and field-of-view setup. The
 * listener interfaces describe callbacks for incoming messages, network selection and finished
 * file downloads.
 */
package com.norvelin.skysafari.scope;

public class Origin {
    public static class StateEnum extends OriginApi.TaskControllerGetStatusResponseNotificationPayload.StateEnum {
    }

    public final static String ORIGIN_FILTER_NEBULA = "Nebula";
    public final static String ORIGIN_FILTER_CLEAR = "Clear";

    public static class ImageTypeEnum extends OriginApi.ImageServerNewImageReadyNotificationPayload.ImageTypeEnum {
    }

    static public native boolean clearCachedState();

    /**
     * Delegates to the status payload's cache reader and returns the state as an int.
     */
    public static int stateEnumFromCache() {
        return OriginApi.TaskControllerGetStatusResponseNotificationPayload.getStateFromCache();
    }

    public final static String ORIGIN_TECH_SUPPORT_EMAIL = "support@device.example";

    /**
     * Each call builds a new status payload and fills it from the cache. The returned imaging info
     * may be null, which the lookups below check for.
     */
    public static OriginApi.ImagingInfoType getCachedImagingObject() {
        OriginApi.TaskControllerGetStatusResponseNotificationPayload taskStatus =
                new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
        taskStatus.initializeFromCache();
        return taskStatus.getImagingInfo();
    }

    /**
     * Matches against the imaging info's own image UUID and returns the first entry with that
     * UUID. Entries without a UUID are skipped, so getUuid is called only when one is set.
     */
    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForCurrentTarget() {
        OriginApi.ImagingInfoType imagingInfo = getCachedImagingObject();
        if (imagingInfo != null) {
            String uuid = imagingInfo.getImageUuid();
            OriginApi.ObjectImagingInfoType[] objectinfos = imagingInfo.getObjectInfoList();
            if (objectinfos != null) {
                for (OriginApi.ObjectImagingInfoType objInfo : objectinfos) {
                    if (objInfo.isUuidSet()) {
                        if (objInfo.getUuid().equals(uuid)) {
                            return objInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as above but against a UUID the caller supplies. It returns null when there is
     * no imaging info, no list, or no match.
     */
    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForTarget(String uuid) {
        OriginApi.ImagingInfoType imagingInfo = getCachedImagingObject();
        if (imagingInfo != null) {
            OriginApi.ObjectImagingInfoType[] objectinfos = imagingInfo.getObjectInfoList();
            if (objectinfos != null) {
                for (OriginApi.ObjectImagingInfoType objInfo : objectinfos) {
                    if (objInfo.isUuidSet()) {
                        if (objInfo.getUuid().equals(uuid)) {
                            return objInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForTargetAtIndex(int index) {
        OriginApi.ImagingInfoType imagingInfo = getCachedImagingObject();
        if (imagingInfo != null) {
            OriginApi.ObjectImagingInfoType[] objectinfos = imagingInfo.getObjectInfoList();
            if (objectinfos != null) {
                // Only the upper bound is checked, so index must be non-negative. With three
                // entries, index 3 returns null.
                if (index < objectinfos.length) {
                    return objectinfos[index];
                }
            }
        }
        return null;
    }

    public interface OnMessageListener {
        /**
         * originalRequestName identifies the request this message answers, alongside the numeric
         * sequence, type, code and destination fields and the raw JSON.
         */
        void onOriginMessage(int sequenceNumber, int messageType, int messageCode, int destinationMask, String responseJSON, String originalRequestName);
        void pauseOriginMessageListening();
        void resumeOriginMessageListening();
    }

    public static interface NetworkSelectListener {
        void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor network);
        void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor network);
    }

    public interface OnFileDownloadedListener {
        void onOriginFileDownloaded(String downloadedFileName, OriginApi.ImageServerNewImageReadyNotificationPayload newImagePayload);
    }

    public static final int ORIGIN_HTTP_PORT = 80;

    static public native boolean getCachedOriginIsReady();

    static public native boolean getCachedOriginIsFakeInitialized();

    static public native boolean clearCachedState(int messageID);

    static public native String getLogFilesURLWithPath(String pathOrNull);

    static public native String getImageURLWithPath(String pathOrNull);

    static public native String getCachedOriginFullVersionString();

    static public native String getCachedOriginVersion();

    /**
     * These angular sizes are in radians, per the inline comments.
     */
    public static final double ORIGIN_FIELD_RADS_WIDTH = 0.021893731343283578;		// width of origin's ccd in rads
    public static final double ORIGIN_FIELD_RADS_HEIGHT = 0.014672238805970147;	    // height of origin's ccd in rads
    public static final int ORIGIN_MIN_BACKLASH= 0;
    public static final int ORIGIN_MAX_BACKLASH= 100;
    public static final int ORIGIN_MIN_FOCUSER_POSITION = 0;
    public static final int ORIGIN_MAX_FOCUSER_POSITION = 60000;
    public static final int ORIGIN_DEFAULT_ISO = 200;
    static public native void setFieldSizeAndRotation(double aspect, double vmrads, double rrads);
    static public native void setTelescopeFields();

    static public native void listenForMessages(boolean enable);

    final public static int ORIGIN_MAX_ALTITUDE_FOR_IMAGING = 85;
    final public static int ORIGIN_MIN_ALTITUDE_FOR_IMAGING = 0;

    public static final int ORIGIN_UPDATE_AND_RESTART_DELAY = 180;
    public static final int ORIGIN_WLAN_NETWORK_RESTART_DELAY = 50;
    public static final int ORIGIN_AD_HOC_NETWORK_RESTART_DELAY = 10;

    public static final String ORIGIN_DATE_FORMAT = "dd MM yyyy";
    public static final String ORIGIN_TIME_FORMAT = "HH:mm:ss";
    public static final String ORIGIN_DATE_TIME_FORMAT = "MM-dd-yy HH_mm_ss";

    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME = 10.0;
    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME_FOR_NEBULA_FILTER = 15.0;
    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME_SNAP_SHOT_MS = 100.0;

    public static final int ORIGIN_WIFI_PASSWORD_MIN_LENGTH = 8;
    public static final int ORIGIN_WIFI_PASSWORD_MAX_LENGTH = 63;

    /**
     * Built from the two limits, this becomes ^[a-zA-Z0-9]{8,63}$, which means 8 to 63 ASCII
     * letters or digits and nothing else.
     */
    public final static String ORIGIN_WIFI_PASSWORD_REGEX = "^[a-zA-Z0-9]{" + ORIGIN_WIFI_PASSWORD_MIN_LENGTH + "," + ORIGIN_WIFI_PASSWORD_MAX_LENGTH + "}$";

    public final static String ORIGIN_UPDATE_SERVER_URL = "https://update-manager.example";
    public final static String ORIGIN_DEFAULT_UPDATE_CHANNEL = "stable";

    public static final String ORIGIN_WIFI_FORMAT_PREFIX = "Origin-";
    public static final String ORIGIN_WIFI_FORMAT_SUFFIX = "NNN";

    // Simulator
    public static final String ORIGIN_SIMULATOR_HOSTNAME = "simulator.example";

    static public native String originIPAddressName();

    public static native String getWebSocketURL();

    public static final String PREFERRED_NETWORK_SSID_PREFIX = "Origin-";
    public static final String PREFERRED_NETWORK_PASSPHRASE = "12345555";

    public final static String ORIGIN_PRODUCT_NAME = "Origin";

    public static final String ORIGIN_UDP_NAME = "Origin";

    public final static double ORIGIN_MIN_BANDWIDTH_TO_WARN_MBPS = 0.2d;
}
