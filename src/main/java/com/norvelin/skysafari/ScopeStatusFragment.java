/*
 * Shows a read-only status screen for the connected scope, filling labeled rows with general,
 * network, mount, focuser, dew heater and environment readings. onCreateView inflates the layout
 * and fills every section once from cached values. onResume then registers this fragment for a
 * fixed set of opcodes, and onPause removes the same set. Each incoming message refreshes the
 * general and network sections, and for four specific opcodes one further section. Every update
 * method rebuilds its payload from the cache rather than parsing the message, and writes "-" into
 * any row whose value is unset.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class ScopeStatusFragment
        extends CustomTitleFragment
        implements Origin.OnMessageListener {
    private static final String TAG = "ScopeStatusFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.scope_status, container, false);
        installCustomTitle(String.format(getString(R.string.origin_status_title), SkySafariApp.appName()));

        // Filling every section here shows cached values at once, before onResume starts
        // listening. The update methods all dereference mainView, so they must run after the
        // inflate above.
        updateGeneral();
        updateNetworkStatus();
        updateMountStatus();
        updateFocuserStatus();
        updateDewHeaterStatus();
        updateEnvironmentStatus();

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseOriginMessageListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeOriginMessageListening();
    }

    @Override
    public void onOriginMessage(int commandGroup, int commandId, int opcode, int reqId, String commandName, String payload) {
        // The payload arguments are never read, because each section reloads from the cache, so a
        // message only signals a redraw. General and network rows redraw on every registered
        // opcode, including 18005 and 4000, which have no branch below.
        updateGeneral();
        updateNetworkStatus();

        // Only the opcode tied to a section redraws it; for example 14005 redraws the mount rows,
        // and every other opcode leaves those rows as they were.
        if (opcode == 3002)
            updateDewHeaterStatus();

        if (opcode == 5002)
            updateEnvironmentStatus();

        if (opcode == 8006)
            updateFocuserStatus();

        if (opcode == 14005)
            updateMountStatus();
    }

    // Stop listening for the status response opcodes shown on this screen.
    @Override
    public void pauseOriginMessageListening() {
        // These opcodes must match the ones added in resumeOriginMessageListening, so that every
        // registration made on resume is undone when the fragment pauses.
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 14005);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 8006);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 3002);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 5002);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 4000);
    }

    // Listen for the status response opcodes shown on this screen.
    @Override
    public void resumeOriginMessageListening() {
        // Registration happens on resume rather than in onCreateView, so messages arrive only
        // while the screen is active and mainView already exists.
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 14005);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 8006);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 3002);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 5002);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 4000);
    }

    private void updateDewHeaterStatus() {
        // A fresh payload is filled from the cache on every call, so nothing is kept between
        // refreshes.
        OriginApi.DewHeaterGetStatusResponseNotificationPayload cameraStatusPayload = new OriginApi.DewHeaterGetStatusResponseNotificationPayload();
        cameraStatusPayload.initializeFromCache();

        SecondarySettingsView modeSsv = mainView.findViewById(R.id.scopeStatusDewHeaterModeSsv);
        if (modeSsv != null) {
            // An unset mode shows "-", a mode string other than "Auto" or "Manual" shows "?", and
            // "Auto" is displayed as "Automatic".
            if (cameraStatusPayload.isModeSet()) {
                if (cameraStatusPayload.getMode().equals("Auto")) {
                    modeSsv.setDetailText("Automatic");
                } else if (cameraStatusPayload.getMode().equals("Manual")) {
                    modeSsv.setDetailText("Manual");
                } else {
                    modeSsv.setDetailText("?");
                }
            } else {
                modeSsv.setDetailText("-");
            }
        }

        SecondarySettingsView powerLevelSsv = mainView.findViewById(R.id.scopeStatusDewHeaterPowerLevelSsv);
        if (powerLevelSsv != null) {
            // A power level is shown only in manual mode, and the stored fraction is scaled to a
            // percent: 0.35 becomes "35 %". In any other mode the row reads "-" even if a level is
            // cached.
            if (cameraStatusPayload.isManualPowerLevelSet() && cameraStatusPayload.getMode().equals("Manual")) {
                powerLevelSsv.setDetailText(String.format("%.0f %%", cameraStatusPayload.getManualPowerLevel() * 100.0));
            } else {
                powerLevelSsv.setDetailText("-");
            }
        }
    }

    private void updateEnvironmentStatus() {
        OriginApi.EnvironmentGetStatusResponseNotificationPayload payload = new OriginApi.EnvironmentGetStatusResponseNotificationPayload();
        payload.initializeFromCache();

        //Dew Point
        SecondarySettingsView dewPointSsv = mainView.findViewById(R.id.scopeStatusEnvironmentDewPointSsv);
        if (dewPointSsv != null) {
            if (payload.isDewPointSet()) {
                // Dew point and ambient temperature are shown in degrees Celsius with two
                // decimals, so 12.5 becomes "12.50 °C".
                dewPointSsv.setDetailText(String.format("%.2f \u00B0C", payload.getDewPoint()));
            } else {
                dewPointSsv.setDetailText("-");
            }
        }

        //Ambient Temp
        SecondarySettingsView ambientTempSsv = mainView.findViewById(R.id.scopeStatusEnvironmentAmbientTempSsv);
        if (ambientTempSsv != null) {
            if (payload.isAmbientTemperatureSet()) {
                ambientTempSsv.setDetailText(String.format("%.2f \u00B0C", payload.getAmbientTemperature()));
            } else {
                ambientTempSsv.setDetailText("-");
            }
        }

        //Relative Humidity
        SecondarySettingsView humiditySsv = mainView.findViewById(R.id.scopeStatusEnvironmentHumiditySsv);
        if (humiditySsv != null) {
            if (payload.isHumiditySet()) {
                // Humidity is printed with no decimals and, unlike the dew heater power level, is
                // not multiplied by 100, so 45.6 becomes "46%".
                humiditySsv.setDetailText(String.format("%.0f%%", payload.getHumidity()));
            } else {
                humiditySsv.setDetailText("-");
            }
        }
    }

    private void updateFocuserStatus() {

        OriginApi.FocuserGetStatusResponseNotificationPayload focuserStatusPayload = new OriginApi.FocuserGetStatusResponseNotificationPayload();
        focuserStatusPayload.initializeFromCache();

        // Focuser position.
        SecondarySettingsView positionSsv = mainView.findViewById(R.id.scopeStatusFocuserPositionSsv);
        if (positionSsv != null) {
            if (focuserStatusPayload.isPositionSet()) {
                // The %d conversion requires getPosition to return an integral type; a floating
                // value would make String.format throw.
                positionSsv.setDetailText(String.format("%d", focuserStatusPayload.getPosition()));
            } else {
                positionSsv.setDetailText("-");
            }
        }
    }

    private void updateGeneral() {
        // One cached state value feeds both the state row and the details row, each turned into
        // text by the activity's originController. This therefore needs
        // SkySafariActivity.currentInstance to be set.
        int status = Origin.stateEnumFromCache();

        // Operational status.
        SecondarySettingsView stateSsv = mainView.findViewById(R.id.scopeStatusGeneralStateSsv);
        if (stateSsv != null) {
            stateSsv.setDetailText(SkySafariActivity.currentInstance.originController.statusStringForOriginStatus(status));
        }
        SecondarySettingsView detailsSsv = mainView.findViewById(R.id.scopeStatusGeneralDetailsSsv);
        if (detailsSsv != null) {
            detailsSsv.setDetailText(SkySafariActivity.currentInstance.originController.statusStringForOriginStatus(status));
        }

        //DiskSpace
        SecondarySettingsView freeDiskSpaceSsv = mainView.findViewById(R.id.scopeStatusGeneralFreeDiskSpaceSsv);
        if (freeDiskSpaceSsv != null) {
            // The disk payload is only built and loaded when the layout actually contains the
            // free-space row.
            OriginApi.DiskGetStatusResponseNotificationPayload payload = new OriginApi.DiskGetStatusResponseNotificationPayload();
            payload.initializeFromCache();
            if (payload.isFreeBytesSet()) {
                // Bytes are divided by 1E06 and then by 1000, giving decimal gigabytes:
                // 2,500,000,000 bytes becomes 2500, then 2.5, shown as "2.50 GB".
                double freeSpaceInGB = payload.getFreeBytes() / 1E06 / 1000.0;
                freeDiskSpaceSsv.setDetailText(String.format("%.2f GB", freeSpaceInGB));
            } else {
                freeDiskSpaceSsv.setDetailText("-");
            }
        }

        //Charger Status
        SecondarySettingsView chargerStatusSsv = mainView.findViewById(R.id.scopeStatusGeneralChargerStatusSsv);
        if (chargerStatusSsv != null) {
            // Charger and battery values come from static cache getters on the mount payload class
            // rather than from a payload instance. Codes 0 to 3 map to fixed labels, and any other
            // value shows "-".
            int chargerStatus = OriginApi.MountGetStatusResponseNotificationPayload.getChargerStatusFromCache();
            switch (chargerStatus) {
                case 0:
                    chargerStatusSsv.setDetailText("Discharging");
                    break;
                case 1:
                    chargerStatusSsv.setDetailText("Charging");
                    break;
                case 2:
                    chargerStatusSsv.setDetailText("Fully Charged");
                    break;
                case 3:
                    chargerStatusSsv.setDetailText("Fault");
                    break;
                default:
                    chargerStatusSsv.setDetailText("-");
                    break;
            }
        }

        //Battery level
        SecondarySettingsView batteryLevelSsv = mainView.findViewById(R.id.scopeStatusGeneralBatteryLevelSsv);
        if (batteryLevelSsv != null) {
            int batteryLevel = OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache();
            // The codes are not in order of charge: 0 is low, 1 medium, 2 high and 3 critically
            // low. Compare them by label, never numerically.
            switch (batteryLevel) {
                case 0:
                    batteryLevelSsv.setDetailText(getString(R.string.origin_batterylevel_low));
                    break;
                case 1:
                    batteryLevelSsv.setDetailText(getString(R.string.origin_batterylevel_medium));
                    break;
                case 2:
                    batteryLevelSsv.setDetailText(getString(R.string.origin_batterylevel_high));
                    break;
                case 3:
                    batteryLevelSsv.setDetailText(getString(R.string.origin_batterylevel_critically_low));
                    break;
                default:
                    batteryLevelSsv.setDetailText("-");
                    break;
            }
        }
    }

    private void updateMountStatus() {
        OriginApi.MountGetStatusResponseNotificationPayload mountStatusPayload = new OriginApi.MountGetStatusResponseNotificationPayload();
        // This single cached mount payload supplies every row below, from alignment through both
        // encoders.
        mountStatusPayload.initializeFromCache();

        // Alignmment
        SecondarySettingsView alignSsv = mainView.findViewById(R.id.scopeStatusMountAlignmentSsv);
        if (alignSsv != null) {
            // Checking isIsAlignedSet first separates missing data, shown as "-", from a reported
            // false, shown as "Incomplete".
            if (mountStatusPayload.isIsAlignedSet()) {
                if (mountStatusPayload.getIsAligned())
                    alignSsv.setDetailText("Successful");
                else
                    alignSsv.setDetailText("Incomplete");
            } else {
                alignSsv.setDetailText("-");
            }
        }

        // RA.
        SecondarySettingsView raSsv = mainView.findViewById(R.id.scopeStatusMountRA2000Ssv);
        if (raSsv != null) {
            if (mountStatusPayload.isRaSet()) {
                // RA, Dec, altitude and azimuth are handed to the SkyChart formatters, which
                // decide how the raw values appear as text.
                String raStr = SkyChart.formatRightAscension(mountStatusPayload.getRa());
                raSsv.setDetailText(raStr);
            } else {
                raSsv.setDetailText("-");
            }
        }

        // DEC.
        SecondarySettingsView decSsv = mainView.findViewById(R.id.scopeStatusMountDec2000Ssv);
        if (decSsv != null) {
            if (mountStatusPayload.isDecSet()) {
                String decStr = SkyChart.formatDeclination(mountStatusPayload.getDec());
                decSsv.setDetailText(decStr);
            } else {
                decSsv.setDetailText("-");
            }
        }

        // Altitude.
        SecondarySettingsView altSsv = mainView.findViewById(R.id.scopeStatusMountAltitudeSsv);
        if (altSsv != null) {
            if (mountStatusPayload.isAltSet()) {
                String altStr = SkyChart.formatAltitude(mountStatusPayload.getAlt());
                altSsv.setDetailText(altStr);
            } else {
                altSsv.setDetailText("-");
            }
        }

        // Azimuth.
        SecondarySettingsView azmSsv = mainView.findViewById(R.id.scopeStatusMountAzimuthSsv);
        if (azmSsv != null) {
            if (mountStatusPayload.isAzmSet()) {
                String azmStr = SkyChart.formatAzimuth(mountStatusPayload.getAzm());
                azmSsv.setDetailText(azmStr);
            } else {
                azmSsv.setDetailText("-");
            }
        }

        //Latitude
        SecondarySettingsView latitudeSsv = mainView.findViewById(R.id.scopeStatusMountLatitudeSsv);
        if (latitudeSsv != null) {
            if (mountStatusPayload.isLatitudeSet())
                latitudeSsv.setDetailText(SkyChart.formatLatitude(mountStatusPayload.getLatitude(), 3));
            else
                latitudeSsv.setDetailText("-");
        }

        //Longitude
        SecondarySettingsView longitudeSsv = mainView.findViewById(R.id.scopeStatusMountLongitudeSsv);
        if (longitudeSsv != null) {
            if (mountStatusPayload.isLongitudeSet())
                longitudeSsv.setDetailText(SkyChart.formatLongitude(mountStatusPayload.getLongitude(), 3));
            else
                longitudeSsv.setDetailText("-");
        }

        //Date
        SecondarySettingsView dateSsv = mainView.findViewById(R.id.scopeStatusMountDateSsv);
        if (dateSsv != null) {
            // Date, time and time zone strings are shown exactly as cached. A null string leaves
            // the row's previous text in place, because setDetailText ignores null.
            if (mountStatusPayload.isDateSet())
                dateSsv.setDetailText(mountStatusPayload.getDate());
            else
                dateSsv.setDetailText("-");
        }

        //Time
        SecondarySettingsView timeSsv = mainView.findViewById(R.id.scopeStatusMountTimeSsv);
        if (timeSsv != null) {
            if (mountStatusPayload.isTimeSet())
                timeSsv.setDetailText(mountStatusPayload.getTime());
            else
                timeSsv.setDetailText("-");
        }

        // Time Zone
        SecondarySettingsView timezoneSsv = mainView.findViewById(R.id.scopeStatusMountTimezoneSsv);
        if (timezoneSsv != null) {
            if (mountStatusPayload.isTimeZoneSet()) {
                timezoneSsv.setDetailText(mountStatusPayload.getTimeZone());
            } else {
                timezoneSsv.setDetailText("-");
            }
        }

        //Encoder 0
        SecondarySettingsView encoder0Ssv = mainView.findViewById(R.id.scopeStatusAdvancedEncoderAzmSsv);
        if (encoder0Ssv != null) {
            if (mountStatusPayload.isEnc0Set())
                encoder0Ssv.setDetailText(SkyChart.formatLongitude(mountStatusPayload.getEnc0(), 3));
            else
                encoder0Ssv.setDetailText("-");
        }

        //Encoder 1
        SecondarySettingsView encoder1Ssv = mainView.findViewById(R.id.scopeStatusAdvancedEncoderAltSsv);
        if (encoder1Ssv != null) {
            if (mountStatusPayload.isEnc1Set())
                encoder1Ssv.setDetailText(SkyChart.formatLatitude(mountStatusPayload.getEnc1(), 3));
            else
                encoder1Ssv.setDetailText("-");
        }
    }

    private void updateNetworkStatus() {
        SecondarySettingsView networkNameSsv = mainView.findViewById(R.id.scopeStatusNetworkNameSsv);
        if (networkNameSsv != null) {
            // The name is reset to "-" first and replaced only when a telescope is open and an
            // SSID is available, so an old name never survives a disconnect.
            networkNameSsv.setDetailText("-");
            if (Telescope.isTelescopeOpen()) {
                if (Utility.currentNetworkSSID() != null)
                    networkNameSsv.setDetailText(Utility.currentNetworkSSID());
            }
        }

        SecondarySettingsView networkIPSsv = mainView.findViewById(R.id.scopeStatusNetworkIPAddressSsv);
        if (networkIPSsv != null) {
            // The IP address comes from the selected scope settings and is shown whether or not a
            // telescope is open. A null address leaves the existing text unchanged.
            String ipAddress = SkySafariActivity.currentInstance.getSelectedScopeSettings().getDeviceCommIPAddress();
            networkIPSsv.setDetailText(ipAddress);
        }

        SecondarySettingsView downloadSpeedSsv = mainView.findViewById(R.id.scopeStatusNetworkDownloadSpeedSsv);
        if (downloadSpeedSsv != null) {
            // Download speed is the controller's average image download rate, shown with two
            // decimals, and only while a telescope is open.
            if (Telescope.isTelescopeOpen()) {
                downloadSpeedSsv.setDetailText(String.format("%.2f (MB/s)", SkySafariActivity.currentInstance.originController.getAverageImageDownloadSpeedMBpS()));
            } else {
                downloadSpeedSsv.setDetailText("-");
            }
        }
    }
}
