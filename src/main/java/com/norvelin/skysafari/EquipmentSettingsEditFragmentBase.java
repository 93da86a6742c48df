/*
 * Abstract base for the steps of a multi-step equipment settings wizard, plus static helpers that
 * map an EquipmentSettings object or a connection type to a theme color, an icon and a name
 * resource. Each step shares one EquipmentSettings object and a step counter, which
 * initializeAsNextStep passes from one step to the next. onActivityCreated fills a common header
 * from those settings and shows either Next or Done depending on the step. equipmentSettings and
 * the step fields must be set before onActivityCreated runs, because the header setup dereferences
 * the settings. The network test helpers hand the stored address, port and protocol to
 * DeviceConnection.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public abstract class EquipmentSettingsEditFragmentBase extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Cleared to an empty string each time the header is built in onActivityCreated.
     */
    TextView descriptiveTextLabel;

    View headerView;
    SSImageView deviceIcon;
    TextView deviceTitleLabel;
    TextView ipAddressLabel;
    TextView ipAddressValue;
    TextView portNumLabel;
    TextView portNumValue;
    TextView scopeTypeLabel;
    TextView scopeTypeValue;
    TextView mountTypeLabel;
    TextView mountTypeValue;
    Button checkNowButton;
    /**
     * Reset to an empty string in onActivityCreated whenever mainView exists.
     */
    String checkNowButtonTitle;

    /**
     * Shared by reference between wizard steps: initializeAsNextStep copies the reference, so
     * every step edits the same object rather than a copy.
     */
    EquipmentSettings equipmentSettings;

    /**
     * One-based position in the wizard, shown in the title together with wizardStepNumberMax;
     * while it is below the max, the Next button is shown instead of Done.
     */
    int wizardStepNumber;
    int wizardStepNumberMax;

    /**
     * Both this flag and editing are carried forward unchanged by initializeAsNextStep.
     */
    boolean creatingNewSettings;
    boolean wantsNextButton;
    boolean editing;

    public int equipmentSettingsColor() {
        return equipmentSettingsColor(equipmentSettings);
    }

    /**
     * The checks run in a fixed order (Alpaca, INDI, SkyFi), so settings that pass more than one
     * check get the first match. The fallback passes the two connection flags combined, which
     * connectionTypeColorAttr compares by exact equality against the three named types and, when
     * none matches, maps to the generic scope color.
     */
    public static int equipmentSettingsColor(EquipmentSettings equipmentSettings) {
        if (equipmentSettings.isAlpacaSettings()) {
            return connectionTypeColor(Telescope.CONNECTION_TYPE_ALPACA);
        } else if (equipmentSettings.isINDISettings()) {
            return connectionTypeColor(Telescope.CONNECTION_TYPE_INDI);
        } else if (equipmentSettings.isSkyFiSettings()) {
            return connectionTypeColor(Telescope.CONNECTION_TYPE_SKYFI);
        } else {
            return connectionTypeColor(Telescope.CONNECTION_TYPE_DIRECT | Telescope.CONNECTION_TYPE_INDIRECT);
        }
    }


    /**
     * Resolves the theme attribute chosen by connectionTypeColorAttr into a concrete color via
     * Utility.colorResFromAttr.
     */
    public static int connectionTypeColor(int connectionType) {
        return Utility.colorResFromAttr(connectionTypeColorAttr(connectionType));
    }

    /**
     * Uses exact equality, so DIRECT, INDIRECT, combined flag values and any unknown type all fall
     * through to colorCustomScope.
     */
    public static int connectionTypeColorAttr(int connectionType) {
        if (connectionType == Telescope.CONNECTION_TYPE_ALPACA) {
            return R.attr.colorCustomAscom;
        } else if (connectionType == Telescope.CONNECTION_TYPE_INDI) {
            return R.attr.colorCustomIndi;
        } else if (connectionType == Telescope.CONNECTION_TYPE_SKYFI) {
            return R.attr.colorCustomSkyFi;
        } else {
            return R.attr.colorCustomScope;
        }
    }

    public int equipmentSettingsImage() {
        return equipmentSettingsImage(equipmentSettings);
    }

    /**
     * Returns -1 for null instead of a drawable id. Network-capable and direct settings are told
     * apart here, but connectionTypeImage gives both the same telescope icon.
     */
    public static int equipmentSettingsImage(EquipmentSettings equipmentSettings) {
        if (equipmentSettings == null)
            return -1;
        if (equipmentSettings.isAlpacaSettings()) {
            return connectionTypeImage(Telescope.CONNECTION_TYPE_ALPACA);
        } else if (equipmentSettings.isINDISettings()) {
            return connectionTypeImage(Telescope.CONNECTION_TYPE_INDI);
        } else if (equipmentSettings.isSkyFiSettings()) {
            return connectionTypeImage(Telescope.CONNECTION_TYPE_SKYFI);
        } else if (equipmentSettings.canBeNetwork()) {
            return connectionTypeImage(Telescope.CONNECTION_TYPE_INDIRECT);
        } else {
            return connectionTypeImage(Telescope.CONNECTION_TYPE_DIRECT);
        }
    }

    public static int connectionTypeImage(int connectionType) {
        if (connectionType == Telescope.CONNECTION_TYPE_ALPACA)
            return R.drawable.ascom_icon;
        else if (connectionType == Telescope.CONNECTION_TYPE_INDI)
            return R.drawable.indi_logo_black;
        else if (connectionType == Telescope.CONNECTION_TYPE_SKYFI)
            return R.drawable.scope_connection_skyfi;
        else
            return R.drawable.v7_telescope;
    }


    public int equipmentSettingsConnectionTypeName() {
        return equipmentSettingsConnectionTypeName(equipmentSettings);
    }

    /**
     * Returns -1 for null instead of a string id; as with the image, INDIRECT and DIRECT both end
     * up as scopeconfig_other.
     */
    public static int equipmentSettingsConnectionTypeName(EquipmentSettings equipmentSettings) {
        if (equipmentSettings == null)
            return -1;
        if (equipmentSettings.isAlpacaSettings()) {
            return connectionTypeName(Telescope.CONNECTION_TYPE_ALPACA);
        } else if (equipmentSettings.isINDISettings()) {
            return connectionTypeName(Telescope.CONNECTION_TYPE_INDI);
        } else if (equipmentSettings.isSkyFiSettings()) {
            return connectionTypeName(Telescope.CONNECTION_TYPE_SKYFI);
        } else if (equipmentSettings.canBeNetwork()) {
            return connectionTypeName(Telescope.CONNECTION_TYPE_INDIRECT);
        } else {
            return connectionTypeName(Telescope.CONNECTION_TYPE_DIRECT);
        }
    }

    public static int connectionTypeName(int connectionType) {
        if (connectionType == Telescope.CONNECTION_TYPE_ALPACA)
            return R.string.scopeconfig_ascomAlpaca;
        else if (connectionType == Telescope.CONNECTION_TYPE_INDI)
            return R.string.scopeconfig_indi;
        else if (connectionType == Telescope.CONNECTION_TYPE_SKYFI)
            return R.string.scopeconfig_skyFi;
        else
            return R.string.scopeconfig_other;
    }




    /**
     * The title is formatted from the step fields, e.g. step 2 of a 5-step edit. The header block
     * runs only when both mainView and the header view exist, and it then requires
     * equipmentSettings to be non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        helpFilename = "Scope Presets.html";
        installCustomTitle(String.format(getString(R.string.equipsetbase_title), wizardStepNumber, wizardStepNumberMax));

        if (mainView != null) {
            headerView = mainView.findViewById(R.id.equipset_header);
            if (headerView != null) {
                // The icon is looked up through mainView, while the other header views are looked
                // up through headerView.
                deviceIcon = (SSImageView) mainView.findViewById(R.id.equipsetheader_icon);
                deviceIcon.setImageResource(equipmentSettingsImage());

                deviceTitleLabel = (TextView)headerView.findViewById(R.id.equipsetheader_title);
                // The title comes from the stored connection type, whereas the icon above is
                // derived from the settings checks in equipmentSettingsImage.
                deviceTitleLabel.setText(connectionTypeName(equipmentSettings.getDeviceConnectionType()));

                ipAddressLabel = (TextView)headerView.findViewById(R.id.equipsetheader_ipAddressLabel);
                ipAddressValue = (TextView)headerView.findViewById(R.id.equipsetheader_ipAddress);
                portNumLabel = (TextView)headerView.findViewById(R.id.equipsetheader_portNumLabel);
                portNumValue = (TextView)headerView.findViewById(R.id.equipsetheader_portNum);
                // Must come after the four lookups above, because updateConnectionDisplay writes
                // into ipAddressValue and portNumValue.
                updateConnectionDisplay(false);

                scopeTypeLabel = (TextView)headerView.findViewById(R.id.equipsetheader_scopeLabel);
                scopeTypeValue = (TextView)headerView.findViewById(R.id.equipsetheader_scope);
                scopeTypeValue.setText(ScopeData.getScopeName(equipmentSettings.getDeviceProtocolType()));

                mountTypeLabel = (TextView)headerView.findViewById(R.id.equipsetheader_mountLabel);
                mountTypeValue = (TextView)headerView.findViewById(R.id.equipsetheader_mount);
                mountTypeValue.setText(ScopeData.getMountName(equipmentSettings.getScopeMountType()));

                // The mount row is hidden for INDI and Alpaca presets and shown for every other
                // kind.
                if (equipmentSettings.isINDISettings() || equipmentSettings.isAlpacaSettings()) {
                    mountTypeLabel.setVisibility(View.GONE);
                    mountTypeValue.setVisibility(View.GONE);
                } else {
                    mountTypeLabel.setVisibility(View.VISIBLE);
                    mountTypeValue.setVisibility(View.VISIBLE);
                }

                descriptiveTextLabel = (TextView) headerView.findViewById(R.id.equipsetheader_message);
                descriptiveTextLabel.setText("");
            }

            checkNowButton = mainView.findViewById(R.id.equipset_checkconnection);
            if (checkNowButton != null) {
                checkNowButton.setOnClickListener(this);
            }
            checkNowButtonTitle = "";
        }

        // Only Next gets a click listener here, routed to this fragment's onClick. Example: step 2
        // of 3 shows Next, and step 3 of 3 shows Done.
        if (wizardStepNumber < wizardStepNumberMax) {
            doneBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setOnClickListener(this);
        } else {
            doneBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Carries the shared settings, the step maximum and both mode flags into the following step,
     * and advances the step by one. Call it before the new fragment's onActivityCreated so that
     * its title and Next/Done choice use the new step number.
     */
    public void initializeAsNextStep(EquipmentSettingsEditFragmentBase lastFragment) {
        equipmentSettings = lastFragment.equipmentSettings;
        wizardStepNumber = lastFragment.wizardStepNumber + 1;
        wizardStepNumberMax = lastFragment.wizardStepNumberMax;
        creatingNewSettings = lastFragment.creatingNewSettings;
        editing = lastFragment.editing;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //      Test Connection
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    int testNetworkConnection() {
        // A network test is attempted only when the settings report that they can use the network.
        if (equipmentSettings.canBeNetwork()) {
            return testTCPConnectionToIPAddrAndPort(equipmentSettings.getDeviceCommIPAddress(), equipmentSettings.getDeviceCommPortNum());
        } else {
            // error code for a failed network test
            return -18;
        }
    }


    int testTCPConnectionToIPAddrAndPort(String ipAddress, int port) {
        // Passes through whatever status TestDeviceTCPSocket returns, using the protocol type
        // stored in the shared settings.
        return DeviceConnection.TestDeviceTCPSocket(equipmentSettings.getDeviceProtocolType(), ipAddress, port);
    }


    // shows address and port unless the connection type is 1 or the address is auto-detected and not being checked
    void updateConnectionDisplay(boolean isChecking) {
        // Example: an INDIRECT connection with Automatic discovery shows dashes while isChecking
        // is false, but shows the stored address and port during a check. A DIRECT connection
        // always shows dashes.
        if (equipmentSettings.getDeviceConnectionType() != Telescope.CONNECTION_TYPE_DIRECT &&
            (equipmentSettings.getDeviceAutoDetectType() != DeviceConnectionDiscovery.Automatic || isChecking)) {
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
        } else {
            ipAddressValue.setText("-");
            portNumValue.setText("-");
        }
    }

}
