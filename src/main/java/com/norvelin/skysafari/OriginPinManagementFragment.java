/*
 * Shows a PIN field and a set button whose enabled state follows the telescope connection, and
 * fills the field from the cached PIN when the scope answers with response 9001. Responses come
 * through the module 8 listener while the fragment is resumed. Every telescope connection callback
 * and every Origin message re-applies the enabled state. Pressing the button sends the entered PIN
 * together with this device's Android ID when no PIN is cached, and otherwise goes to
 * resetPinWithNewPin.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

/**
 * Receives module 8 responses only between onResume and onPause.
 */
public class OriginPinManagementFragment extends CommonFragment implements TelescopeConnectionListener, Origin.OnMessageListener {
    @SuppressWarnings({"unused", "ConstantConditions"})
    static final private String TAG = OriginPinManagementFragment.class.getSimpleName();

    SSTextView connectionStatusLabel, connectionStatusInstructions;
    SSButton pinButton;
    SSEditText pinTextField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.origin_pin_management, container, false);

        connectionStatusLabel = mainView.findViewById(R.id.originpinmanagment_titleTV);
        connectionStatusInstructions = mainView.findViewById(R.id.originpinmanagment_instructionsTV);
        pinButton = mainView.findViewById(R.id.originpinmanagemet_setPinButton);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPINButtonTapped();
            }
        });

        pinTextField = mainView.findViewById(R.id.originpinmanagemet_pinEditText);

        return mainView;
    }

    @Override
    public void onResume() {
        // Registers before super.onResume, and onPause removes the listener before super.onPause,
        // so responses arrive only while the fragment is active.
        resumeOriginMessageListening();
        super.onResume();
    }

    @Override
    public void onPause() {
        pauseOriginMessageListening();
        super.onPause();
    }

    /**
     * Leaves the field unchanged when the telescope is closed or no PIN is cached; a null cache
     * never clears text the user has typed.
     */
    void refreshPinFromCachedResponse(){
        if(Telescope.isTelescopeOpen()){
            // Show this device's cached pin
            String currentPin = OriginApi.HostControllerGetPinResponsePayload.getPinFromCache();
            if( currentPin != null ){
                pinTextField.setText(currentPin);
            }
        }
    }

    /**
     * The button and the field are enabled together, and only while the telescope is open, so a
     * PIN can never be submitted without a connection.
     */
    void refreshUI(){
        if(Telescope.isTelescopeOpen()){
            pinButton.setEnabled(true);
            pinTextField.setEnabled(true);
        }
        else{
            pinButton.setEnabled(false);
            pinTextField.setEnabled(false);
        }

    }

    /**
     * When a PIN is already cached, the field is treated as a replacement and goes to
     * resetPinWithNewPin. When none is cached, the field text and this device's Android ID are
     * sent with the set-PIN command. Nothing is sent while the telescope is closed.
     */
    void setPINButtonTapped() {
        if(Telescope.isTelescopeOpen()){
            String cachedExistingPIN = OriginApi.HostControllerGetPinResponsePayload.getPinFromCache();
            if(cachedExistingPIN != null){
                // Pin is already set. Reset pin with new pin
                resetPinWithNewPin(pinTextField.getText().toString());
            }
            else {
                // Pin is new. Send current value
                OriginApi.send_HostControllerSetPin(Utility.getAndroidID(getContext()), pinTextField.getText().toString());
            }

        }
    }

    void resetPinWithNewPin(String newPin){
        Utility.showNotImplemented(getContext());
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //          Implementation: TelescopeConnectionListener
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void telescopeConnectionOpening() {
        refreshUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        refreshUI();
    }

    @Override
    public void telescopeConnectionFailedWithError(int errorCode) {
        refreshUI();
    }

    @Override
    public void telescopeConnectionClosed(boolean inErrorState) {
        refreshUI();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //          Begin Origin Message Listener Interface
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onOriginMessage(int msgType, int msgModule, int msgAPI,
                                int arrayLen, String payloadStr, String flatPayloadStr){

        // Pin response received
        if( msgAPI == 9001){
            refreshPinFromCachedResponse();
        }

        refreshUI();
    }

    @Override
    public void pauseOriginMessageListening(){
        // Removes the same module (8) that resumeOriginMessageListening registers, keeping the
        // add/remove calls paired.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 8);
    }

    @Override
    public void resumeOriginMessageListening(){
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 8);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //          END Origin Message Listener Interface
    ////////////////////////////////////////////////////////////////////////////////////


}
