/*
 * Email and password login screen. The login button is enabled when both fields have text, and
 * forgot-password when the email field has text. Its open state goes to SCParse on create and
 * resume and is cleared on pause and destroy; LiveSkyAccountFragment reads it to skip account
 * fetches. A successful login finishes the login and pops back to LiveSkyAccountFragment.
 * setAsModal switches to a mode with a continue button that can also defer login.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;

public class LiveSkyAccountLoginFragment extends CustomTitleFragment implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener{

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button forgotPasswordButton;

    private Button signUpButton;
    private Button continueButton;

    private static boolean sLiveSkyAccountLoginIsOpen = false;

    /**
     * Set only by setAsModal; onCreateView reads it so that a call made before the views exist
     * still takes effect.
     */
    private boolean isModal;

    //TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    //TextWatcher
    @Override
    public void afterTextChanged(Editable edits) {
        // Both fields are read on every edit, so one listener serves both; forgot-password only
        // needs the email.
        boolean haveEmail = emailEditText.getText().toString().length() > 0;
        boolean havePassword = passwordEditText.getText().toString().length() > 0;
        loginButton.setEnabled(haveEmail && havePassword);
        forgotPasswordButton.setEnabled(haveEmail);
        
    }

    //OnFocusChangeListener
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }
    
    //OnClickListener
    @Override
    public void onClick(View view) {
        if(view == loginButton){
            onClickLoginButton();
        }
        else if(view == forgotPasswordButton){
            onClickForgotPasswordButton();
        }
        else if(view == signUpButton){
            onClickSignupButton();
        }
        else if(view == continueButton){
            onClickContinueButton();
        }
    }

    private void onClickSignupButton() {

    }

    private void onClickContinueButton() {
        // Only the negative button, labelled from liveskyaccountlogin_loginlaterbtn, acts here;
        // the positive "login now" choice leaves this login screen in place.
        Utility.showAlertOKCancel(getActivity(), getString(R.string.liveskyaccountlogin_continuetitle), getString(R.string.liveskyaccountlogin_continuemessage)
                , getString(R.string.liveskyaccountlogin_loginnowbtn),  getString(R.string.liveskyaccountlogin_loginlaterbtn), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_NEGATIVE){
                            // The pop happens before the asynchronous user creation starts;
                            // loginFinish then runs on its reply, ignoring both the returned user
                            // and any error.
                            CommonFragment.popToFragmentNamed(null);
                            SCParseUserMgr.inst().createOrConvertAnonymousUserToOpaqueUser(new LogInCallback() {
								public void done(ParseUser pu, ParseException e) {
									SCParseUser.currentUser().loginFinish();
								}
							});
                        }
                    }
        });
    }

    private void onClickForgotPasswordButton() {
        // No callback is passed, so success or failure of the email is not reported here.
        SCParseUserMgr.inst().sendForgotPasswordEmail(emailEditText.getText().toString(), null);
    }

    private void onClickLoginButton() {
        SCParseUserMgr.inst().logInWithEmailAndPassword(emailEditText.getText().toString(), passwordEditText.getText().toString(),
                new LogInCallback() {
                    @Override
                    public void done(ParseUser pu, ParseException e) {
                        if(e == null){
                            SCParse.inst().setUserNotBackingUp(false);                            
                        }
                        // If the server returns a user other than the current one, that mismatch
                        // is logged and the current user is logged out before the success handling
                        // below.
                        if(pu != null){
                            SCParseUser parseUser = (SCParseUser)pu;
                            if(parseUser != SCParseUser.currentUser()){
                            	Log.i("SCParse/....LOGIN", "logInWithEmailAndPassword - logged in" + parseUser.toLogName() + "is not current - " + SCParseUser.currentUser().toLogName());
                                SCParseUser.logOut();
                            }                        
                        }
                        // On failure nothing is shown from here and the screen stays open. On
                        // success, popping back makes LiveSkyAccountFragment's onResume rebuild it
                        // from the logged-in user.
                        if(e == null){
                            SCParse.inst().setUserNotBackingUp(false);
                        	SCParseUser.currentUser().loginFinish();
                            
                            popToFragmentNamed(LiveSkyAccountFragment.class.getName());
                        }
                    }
                });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Account Help.html";
        
        mainView = inflater.inflate(R.layout.liveskyaccount_login, container, false);
        installCustomTitle(getString(R.string.liveskyaccountlogin_title));

        emailEditText = (EditText)mainView.findViewById(R.id.liveskyaccountlogin_email);
        passwordEditText = (EditText)mainView.findViewById(R.id.liveskyaccountlogin_password);
        loginButton = (Button)mainView.findViewById(R.id.liveskyaccountlogin_login);
        forgotPasswordButton = (Button)mainView.findViewById(R.id.liveskyaccountlogin_forgotpassword);
        signUpButton = (Button)mainView.findViewById(R.id.liveskyaccountlogin_signup);
        continueButton = (Button)mainView.findViewById(R.id.liveskyaccountlogin_continue);
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // Both start hidden; setAsModal is the only code here that shows the continue button.
        signUpButton.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.INVISIBLE);

        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        // Sets the initial enable state of login and forgot-password from the inflated fields.
        afterTextChanged(emailEditText.getText());

        // Reapplies modal mode when setAsModal ran before the views existed, now that the buttons
        // and the email field can be updated.
        if(isModal) { setAsModal(modalEmail); }
        SCParse.inst().setLiveSkyAccountLoginIsOpen(true);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the view clears the open flag even if onPause has already done so.
        SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
    }

    @Override
    public void onPause() {
        SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set again on resume because onPause cleared it; this lets the account screen underneath
        // fetch only while this one is paused or gone.
        SCParse.inst().setLiveSkyAccountLoginIsOpen(true);
        super.onResume();
    }
    private String modalEmail;
    /**
     * Each view is null-checked because this may be called before onCreateView; in that case
     * onCreateView calls it again with the stored email.
     */
    public void setAsModal(String initialEmail){
        modalEmail = initialEmail;
        isModal = true;

        if(doneBtn != null) { doneBtn.setVisibility(View.INVISIBLE); }
        if(signUpButton != null) { signUpButton.setVisibility(View.INVISIBLE); }
        if(continueButton != null) { continueButton.setVisibility(View.VISIBLE); }
        if(emailEditText != null){
            // A null email leaves whatever is already in the field.
            if(modalEmail != null){ emailEditText.setText(modalEmail); }
        }
    }

        
}
