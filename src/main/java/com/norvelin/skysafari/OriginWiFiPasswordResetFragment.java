/*
 * Lets the user change the telescope's direct-connect Wi-Fi password in two stages: they first
 * retype the current password, which is compared with the password cached from the scope, and only
 * after that match are the new-password fields shown. refreshUI is the one place that derives
 * which controls are enabled and visible, from the connection state, the passwordConfirmed flag
 * and the three text fields, and every callback (text edits, key actions, connection events, scope
 * messages) ends by calling it. onResume registers the listeners and asks the scope for its
 * password, and onPause removes them. A new password is sent to the scope, and a later response
 * message stores it for the current SSID and resets the form.
 */
package com.norvelin.skysafari;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.regex.Pattern;

/**
 * The fragment is its own listener for clicks, text changes, keyboard actions, connection events
 * and Origin messages, so each callback tells its sources apart by comparing the source view with
 * the fields below.
 */
public class OriginWiFiPasswordResetFragment extends CommonFragment implements TelescopeConnectionListener, Origin.OnMessageListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private static final String TAG = "OriginWiFiPasswordResetFragment";

    // fragment content
    SSTextView errorLabel;
    SSButton confirmCurrentPasswordButton;
    SSEditText currentPasswordTextField;
    SSTextView confirmLabel;
    LinearLayout newPasswordContainer;
    SSTextView resetLabel;
    SSButton setNewPasswordButton;
    SSEditText newPasswordTextField;
    SSEditText confirmNewPasswordTextField;
    SSImageView confirmNewPasswordFeedbackImage;

    // properties -------------------------------------------------------------

    // password reported by the scope

    private String currentPasswordFromScope;
    /**
     * Set true only in confirmExistingPasswordButtonTapped on a match, and cleared by an edit to
     * the focused current-password field or after a successful set response; it gates the
     * visibility and enabled state of every new-password control.
     */
    private boolean passwordConfirmed;

    // methods ----------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // mainView is inherited from CommonFragment; attachToRoot is false because the fragment
        // framework adds the returned view to the container itself.
        mainView = inflater.inflate(R.layout.origin_wifi_password_reset, container, false);

        // utility label
        errorLabel = (SSTextView)mainView.findViewById(R.id.originwifipasswordreset_errorTV);
        errorLabel.setText("");

        // confirm current password button
        confirmCurrentPasswordButton = (SSButton)mainView.findViewById(R.id.originwifipasswordreset_confirmPasswordBtn);
        confirmCurrentPasswordButton.setOnClickListener(this);

        // confirm current password field
        currentPasswordTextField = (SSEditText)mainView.findViewById(R.id.originwifipasswordreset_confirmPasswordET);
        // The same TextWatcher is attached to all three fields, so any keystroke in any of them
        // runs onTextChanged and then refreshUI.
        currentPasswordTextField.addTextChangedListener(this);

        // confirm current password message label
        confirmLabel = (SSTextView)mainView.findViewById(R.id.originwifipasswordconfirm_messageTV);

        // new password reset container
        newPasswordContainer = (LinearLayout)mainView.findViewById(R.id.originwifipasswordreset_newPasswordLL);

        // reset password message
        resetLabel = (SSTextView)mainView.findViewById(R.id.originwifipasswordreset_messageTV);

        // reset password button
        setNewPasswordButton = (SSButton)mainView.findViewById(R.id.originwifipasswordreset_setPasswordBtn);
        setNewPasswordButton.setOnClickListener(this);

        // new password field
        newPasswordTextField = (SSEditText)mainView.findViewById(R.id.originwifipasswordreset_newPasswordET);
        newPasswordTextField.setText("");
        newPasswordTextField.addTextChangedListener(this);

        // confirm new password field
        confirmNewPasswordTextField = (SSEditText)mainView.findViewById(R.id.originwifipasswordreset_confirmNewPasswordET);
        confirmNewPasswordTextField.setText("");
        confirmNewPasswordTextField.addTextChangedListener(this);

        // match feedback image view
        confirmNewPasswordFeedbackImage = (SSImageView)mainView.findViewById(R.id.originwifipasswordreset_newPasswordMatchFeedbackIV);
        confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);


        // Take the scope password from the cache
        currentPasswordFromScope = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();

        // Done and Next on the soft keyboard act like the buttons for each field; see
        // onEditorAction.
        currentPasswordTextField.setOnEditorActionListener(this);
        newPasswordTextField.setOnEditorActionListener(this);
        confirmNewPasswordTextField.setOnEditorActionListener(this);

        return mainView;
    }

    // model inputs
    protected boolean isPasswordValid(String pwd) {
        // Accepts only ASCII letters and digits, 8 to 63 of them: "abcd1234" passes, "abc123"
        // fails for length, and "abcd 123" fails because of the space.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{8,63}$");

        return pattern.matcher(pwd).matches();
    }

    /**
     * Returns true when the new password matches the allowed pattern; otherwise it alerts, clears
     * the field and focuses it so the user can retype, and callers stop on false.
     */
    protected boolean validateNewPassword() {
        String newPassword = String.valueOf(newPasswordTextField.getText());

        if(isPasswordValid(newPassword)) {
            return true;
        }

        // show alert
        String alertTitle = this.getString(R.string.origin_wifi_password_reset_invalid_password);
        String alertMessage = this.getString(R.string.origin_wifi_password_reset_invalid_password_message);

        Utility.showAlert(getActivity(), alertTitle, alertMessage, null);

        // clear the field and request focus
        newPasswordTextField.setText("");
        newPasswordTextField.requestFocus();

        return false;
    }

    /**
     * Same check as validateNewPassword for the confirm field; callers run it second, so only the
     * first invalid field gets an alert.
     */
    protected boolean validateConfirmNewPassword() {
        String confirmNewPassword = String.valueOf(confirmNewPasswordTextField.getText());

        if(isPasswordValid(confirmNewPassword)) {
            return true;
        }

        String alertTitle = this.getString(R.string.origin_wifi_password_reset_invalid_password);
        String alertMessage = this.getString(R.string.origin_wifi_password_reset_invalid_password_message);

        Utility.showAlert(getActivity(), alertTitle, alertMessage, null);

        // clear the field and request focus
        confirmNewPasswordTextField.setText("");
        confirmNewPasswordTextField.requestFocus();

        return false;
    }

    @Override
    public void onResume() {
        // Listening is resumed before the request is sent so that the scope's reply to the next
        // line reaches onOriginMessage.
        resumeOriginMessageListening();
        OriginApi.send_NetworkGetDirectConnectPassword();
        // Until that reply arrives, refreshUI works from the password cached in onCreateView,
        // which may be null, keeping the confirm button disabled.
        refreshUI();
        super.onResume();
    }

    @Override
    public void onPause() {
        pauseOriginMessageListening();
        super.onPause();
    }

    // UI methods -------------------------------------------------------------

    boolean connectedToDirectWiFi() {
        // Both the ad-hoc Wi-Fi and an open telescope connection are required; if either is lost,
        // refreshUI disables every control.
        return OriginDirectConnectFragment.isConnectedToAdHocWiFi() &&  Telescope.isTelescopeOpen();
    }

    void refreshUI() {
        boolean connected = connectedToDirectWiFi();
        if(connected) {
            String currentP = String.valueOf (currentPasswordTextField.getText() );
            // disable the confirm current password controls if password is confirmed
            if(passwordConfirmed) {
                confirmCurrentPasswordButton.setEnabled(false);
                currentPasswordTextField.setEnabled(false);
            } else {
                currentPasswordTextField.setEnabled(true);

                // if the password length is 0 OR if the password is not set
                // confirm controls should be disabled
                if(currentP.length() > 0 && null != currentPasswordFromScope) {
                    confirmCurrentPasswordButton.setEnabled(true);
                } else {
                    confirmCurrentPasswordButton.setEnabled(false);
                }
            }

            // GONE removes the container from the layout while unconfirmed, whereas the
            // disconnected branch below uses INVISIBLE, which keeps its space.
            newPasswordContainer.setVisibility(passwordConfirmed ? View.VISIBLE : View.GONE);

            newPasswordTextField.setEnabled(passwordConfirmed);
            confirmNewPasswordTextField.setEnabled(passwordConfirmed);

            // confirm new password match logic
            String newP = String.valueOf ( newPasswordTextField.getText() );
            String confirmNewP = String.valueOf ( confirmNewPasswordTextField.getText() );

            // logic is as follows:
            // the new password field is empty, then disable the Set Password button and hide the status icon
            // if the new password field is not empty AND password is confirmed, then
            // check the value of the new password field and the confirm field
            // if they match up it means, the passwords match and let the user set the password
            // else disable the Set Password button and hide the status icon
            if(newP.length() > 0 && passwordConfirmed) {
                // Example: new "abcd1234" with confirm "abcd1234" shows the check mark and enables
                // Set; with confirm "abcd123" it shows the cross and disables Set; with an empty
                // confirm it hides the icon. Only equality is checked here, while pattern
                // validation happens when Set is tapped.
                if(newP.equals(confirmNewP)) {
                    setNewPasswordButton.setEnabled(true);
                    confirmNewPasswordFeedbackImage.setVisibility(View.VISIBLE);
                    confirmNewPasswordFeedbackImage.setImageDrawable(getActivity().getDrawable(R.drawable.v7_check_mark));
                    confirmNewPasswordFeedbackImage.setImageTintList(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorSkyButtonSkyCasting)));
                } else {
                    if(confirmNewP.length() > 0) {
                        setNewPasswordButton.setEnabled(false);
                        confirmNewPasswordFeedbackImage.setVisibility(View.VISIBLE);
                        confirmNewPasswordFeedbackImage.setImageDrawable(getActivity().getDrawable(R.drawable.v7_close_icon));
                        confirmNewPasswordFeedbackImage.setImageTintList(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorSkyButtonError)));
                    } else {
                        confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);
                        setNewPasswordButton.setEnabled(false);
                    }
                }
            } else {
                setNewPasswordButton.setEnabled(false);
                confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);
            }

        } else {
            currentPasswordTextField.setEnabled(false);
            confirmCurrentPasswordButton.setEnabled(false);

            newPasswordContainer.setVisibility(View.INVISIBLE);
            newPasswordTextField.setEnabled(false);
            confirmNewPasswordTextField.setEnabled(false);
            setNewPasswordButton.setEnabled(false);

            confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);

            // The connected branch never writes errorLabel, so this message stays until a later
            // confirm or text edit clears it.
            errorLabel.setText(R.string.origin_wifi_must_be_in_direct_connect_msg);
        }
    }

    /**
     * Both the typed text and the cached scope password must be non-empty and equal, so without a
     * cached password confirmation always fails.
     */
    void confirmExistingPasswordButtonTapped() {
        String currentPW = String.valueOf(currentPasswordTextField.getText());

        // check if user entered password matches the current password from scope
        if(currentPW.length() > 0 &&
                currentPasswordFromScope != null &&
                currentPasswordFromScope.length() > 0 &&
                currentPW.equals(currentPasswordFromScope) ) {
            // password confirmed, empties  the error label, sets the passwordConfirmed flag and
            // disable the current controls which are for entry of the password to confirm the old password
            // then refresh the UI to show the controls for inserting the new password
            errorLabel.setText("");
            passwordConfirmed = true;

            currentPasswordTextField.setEnabled(false);
            refreshUI();

            // Focus is requested after refreshUI because the new-password field is only visible
            // and enabled once that refresh has run with passwordConfirmed set.
            newPasswordTextField.requestFocus();

        } else {
            // set the error label to notify of the issue; show password incorrect warning;
            // empty out the entered password and refresh the UI
            String alertTitle = this.getString(R.string.origin_wifi_password_reset_incorrect_password);
            String alertMessage = this.getString(R.string.origin_wifi_password_reset_incorrect_password_message);

            Utility.showAlert(getActivity(), alertTitle, alertMessage, null);

            //clear password text field
            currentPasswordTextField.setText("");
            errorLabel.setText(this.getString(R.string.origin_wifi_password_reset_incorrect_password));
            refreshUI();
        }
    }

    /**
     * Checks run in order (connection, new field pattern, confirm field pattern, equality) and the
     * first failure returns; the outcome arrives later in onOriginMessage, which resets the form.
     */
    void setNewPasswordButtonTapped() {
        if (connectedToDirectWiFi() == false) {
            return;
        }

        // validate the password
        if( false == validateNewPassword()) {
            return;
        }
        // validate the confirm new password field
        if( false == validateConfirmNewPassword() ) {
            return;
        }

        String newPW = String.valueOf(newPasswordTextField.getText());
        String confirmNewPW = String.valueOf(confirmNewPasswordTextField.getText());

        // check new password and confirm password matches
        if(newPW.equals(confirmNewPW)) {
            // passwords match, send the new password to the scope
            OriginApi.send_NetworkSetDirectConnectPassword(confirmNewPW);

            // ask scope for the password again
            OriginApi.send_NetworkGetDirectConnectPassword();
        }

    }

    // TelescopeConnectionListener implementation

    @Override
    public void telescopeConnectionOpening() {
        // Every connection callback just recomputes the controls, since connectedToDirectWiFi
        // reads the telescope's open state.
        refreshUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        refreshUI();
    }

    @Override
    public void telescopeConnectionFailedWithError(int i) {
        refreshUI();
    }

    @Override
    public void telescopeConnectionClosed(boolean planned) {
        refreshUI();
    }

    // Origin.OnMessageListener implementation

    @Override
    public void onOriginMessage(int originSubsystem, int originRequestCode, int originResponseCode, int originResult, String originSummary, String originDetails) {
        // The password reply is read back through the cache accessor rather than from the message
        // arguments, and saved against the current SSID; on the set reply, a non-zero result shows
        // the summary and zero stores the typed new password and clears the form.
        if (originResponseCode == 15006) {
            // the scope's wifi password from the cache
            this.currentPasswordFromScope = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();

            OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(Utility.currentNetworkSSID(), currentPasswordFromScope);
        } else if (originResponseCode == 15014) {
            if ( originResult != 0 ) {
                // an unexpected Origin result
                errorLabel.setText(originSummary);
            } else {
                //Successful new password set, so update the application password for the current network
                OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(Utility.currentNetworkSSID(),
                        String.valueOf(newPasswordTextField.getText()));

                // show alert for the user about the success for setting a new password
                String alertTitle = this.getString(R.string.origin_wifi_password_changed_message);
                Utility.showAlert(getActivity(), alertTitle, null);

                // reset the UI
                passwordConfirmed = false;
                currentPasswordTextField.setText("");
                errorLabel.setText("");
                newPasswordTextField.setText("");
                confirmNewPasswordTextField.setText("");
                confirmNewPasswordTextField.setEnabled(true);
            }
        }

        // Runs for every message delivered for this subsystem, including codes not handled above.
        refreshUI();

    }

    // Origin message handling ------------------------------------------------

    @Override
    public void pauseOriginMessageListening() {
        // The subsystem value here must match the one in resumeOriginMessageListening so that the
        // same registration is removed.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 0xE);
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 0xE);
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
    }

    /*
    Logic for the onTextChanged:
    Any change to the current password text field while it has focus sets the password confirmed flag to false,
    so the new password container is hidden again (refreshUI sets it to GONE).

    The error label is cleared while the current password is shorter than 8 chars,
    so an incorrect password warning stays visible once the user types a longer password.
    */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged fires for all three fields; the focus test limits the reset to edits in
        // the current-password field, so typing a new password does not undo the confirmation.
        if(currentPasswordTextField.isFocused()) {
            passwordConfirmed = false;
            String currentP = String.valueOf( currentPasswordTextField.getText());

            if(currentP.length() < 8) {
                errorLabel.setText("");
            }
        }

        refreshUI();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Sources are told apart by identity against the stored button references.
     */
    @Override
    public void onClick(View view) {
        if(view == confirmCurrentPasswordButton) {
            confirmExistingPasswordButtonTapped();
        } else if(view == setNewPasswordButton) {
            setNewPasswordButtonTapped();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int keyPressedId, KeyEvent keyEvent) {

        // Done and Next are treated alike, and returning true consumes the action; for the new
        // field, focus moves on only when it is valid, since validateNewPassword has otherwise
        // refocused it.
        if(keyPressedId == EditorInfo.IME_ACTION_DONE ||
                keyPressedId == EditorInfo.IME_ACTION_NEXT) {
            if(textView == currentPasswordTextField) {
                confirmExistingPasswordButtonTapped();
            } else if(textView == newPasswordTextField) {
                if(validateNewPassword()) {
                    confirmNewPasswordTextField.requestFocus();
                }
            } else if(textView == confirmNewPasswordTextField) {
                setNewPasswordButtonTapped();
            }
            return true;
        }

        return false;
    }

}
