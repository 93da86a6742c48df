/*
 * Account screen for the current SCParseUser that shows either a sign-up form or the account
 * details, chosen by whether the user is signed up. setupAccountViews fills the views and then
 * calls checkForAccountChanges. That method fetches the user in the background when the user is
 * unverified, the server is connected and the login screen is not open. The fetch reply goes to
 * monitorAccountChanges, which rebuilds the views if anything shown is out of date and starts or
 * stops a Handler poll that repeats the fetch every 100 seconds. refreshTimerAllowed, set in
 * onResume and cleared in onPause, limits that polling to the resumed fragment.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;

public class LiveSkyAccountFragment extends CustomTitleFragment implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener{
    private View accountView;
    private Button goToLiveSkyButton;
    private TextView emailText; 
    private TextView subscriptionText;
    private Button switchAccountButton;
    private Button sendVerificationEmailButton;

    private View signupView;
    private Button signUpButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private Button resetButton;
    private TextView userIdText;

    private TextView emailVerifiedText;
    private boolean showingVerified;
    private boolean showingSignedUp;

    /**
     * True while a poll chain is scheduled; both refreshTimerStart and refreshTimerStop rely on
     * it, and the queued task checks it before doing any work.
     */
    private boolean refreshTimerRunning = false;
    private boolean refreshTimerAllowed = false;
    /**
     * Created on the first refreshTimerStart and kept afterwards, so refreshTimerStop must not
     * touch it while refreshTimerRunning is false.
     */
    private Handler refreshTimer = null;
    private Runnable refreshTimerTask = null;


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
        // All three fields are read here, not just the edited one, so the same listener serves
        // every field; for example, typing in the confirm field still disables the button while
        // the email is empty.
        boolean haveEmail = emailEditText.getText().toString().length() > 0;
        boolean havePassword = passwordEditText.getText().toString().length() > 0;
        boolean havePasswordConfirm = passwordConfirmEditText.getText().toString().length() > 0;
        
        // Only non-emptiness is checked; whether the password and its confirmation match is left
        // to signUpWithEmailAndPassword, which receives all three strings.
        boolean canSignup = haveEmail && havePassword && havePasswordConfirm;
        
        signUpButton.setEnabled(canSignup);
    }

    //OnFocusChangeListener
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    void checkForAccountChanges(){
        // While LiveSkyAccountLoginFragment is open it sets this flag through SCParse, so no fetch
        // is started underneath it. A verified user is never fetched, so the reply path below does
        // not run for them.
        if(SCParse.inst().isParseServerConnected() && SCParse.inst().isLiveSkyAccountLoginOpen() == false){
            SCParseUser user = SCParseUser.currentUser();
            if(user.isVerified() == false){

                user.fetchInBackground( new GetCallback<SCParseUser>() {
                    @Override
                    public void done(SCParseUser o, ParseException e) {
                        // The callback's own user argument is ignored; every step reads
                        // SCParseUser.currentUser() again.
                        SCParse.inst().errorHandleFailure("SCParse/....LOGIN", SCParseUser.currentUser().toLogName() + " fetchInBackground", e);
                        if(e != null){
                        	Log.i("SCParse/....LOGIN", "problem in checkForAccountChanges");
                        }
                        // Runs after failures as well, so each fetch ends with a fresh decision on
                        // whether to keep polling.
                        monitorAccountChanges();
                    }
                });

            }
        }
    }

	/**
	 * Derived from what is on screen rather than from a stored flag; before onCreateView,
	 * accountView is null and this returns false.
	 */
	boolean getShowingSignedUp() {
		return accountView != null && accountView.getVisibility() == View.VISIBLE;
	}


	/**
	 * Rebuilds the views only when the visible mode or any shown text differs from the user's
	 * current values. This comparison is what stops setupAccountViews, the fetch and this method
	 * from calling each other again and again; a user with no email matches the empty email field.
	 */
	void monitorAccountChanges() {
		SCParseUser user = SCParseUser.currentUser();
		if(getShowingSignedUp() != user.isSignedUp() || emailText.getText().toString().equals(user.getEmail() != null ? user.getEmail() : "") == false
				|| emailVerifiedText.getText().toString().equals(user.getVerifiedText()) == false
				|| subscriptionText.getText().toString().equals(user.getMemberLevel()) == false){
		    setupAccountViews();
		}   
		// Polling continues only while the fragment is resumed and the user is signed up and
		// unverified. Pausing, verification or a signed-out state stops it.
		if(refreshTimerAllowed && user.isSignedUp() && user.isVerified() == false){
		    refreshTimerStart();
		}
		else {
		    refreshTimerStop();
		}

	}

    //OnClickListener
    @Override
    public void onClick(View view) {
        // Views are matched by identity against the buttons stored in onCreateView, so a click
        // from any other view does nothing.
        if(view == signUpButton){
            onClickSignupButton();
        }
        else if(view == switchAccountButton){
            onClickGoToLoginButton();
        }
        else if(view == resetButton){
            onClickResetButton();
        }
        else if(view == goToLiveSkyButton){
            onClickGoToLiveskyButton();
        }
        else if(view == sendVerificationEmailButton){
            // No callback is passed, so the outcome of the resend is not reported on this screen.
            SCParseUser.currentUser().resendVerificationEmail(null);
        }
    }


    private void onClickGoToLoginButton(){
        // When offline, only the alert is shown and the login fragment is not pushed.
        if(SCParse.inst().isParseServerConnected() == false){
            SCParse.inst().showConnectivityAlert(getString(R.string.liveskyaccount_switch_nointernet));
            return;
        }
        
        LiveSkyAccountLoginFragment loginFragment = new LiveSkyAccountLoginFragment();
        // While the login fragment is shown, its open flag stops this fragment's account fetches
        // until it is paused or destroyed.
        CommonFragment.addFragment(loginFragment, containerResourceID);
    }

    private void onClickResetButton() {

    }
    private void onClickGoToLiveskyButton() {
        SCParse.inst().goToWebPortal();
    }

    private void onClickSignupButton() {
        if(SCParse.inst().isParseServerConnected() == false){
            SCParse.inst().showConnectivityAlert(getString(R.string.liveskyaccount_signup_nointernet));
            return;
        }

        
        // The fields are read at click time; afterTextChanged has already made sure none of them
        // is empty.
        SCParseUser.currentUser().signUpWithEmailAndPassword(emailEditText.getText().toString(), passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString(), new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e != null){
                    SCParse.inst().setUserNotBackingUp(false);
                }
                // These steps run whether or not sign-up failed. setupAccountViews switches modes
                // from the user's new state and may start a fetch; monitorAccountChanges then
                // decides the polling right away.
                SCParseUser.currentUser().synchronizeTimerRestart();
                setupAccountViews();
                monitorAccountChanges();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Account Help.html";
        mainView = inflater.inflate(R.layout.livesky_account, container, false);

        installCustomTitle(getString(R.string.liveskyaccount_title));

        //signup mode
        signupView = mainView.findViewById(R.id.liveskyaccount_signupview);

        emailEditText = (EditText)signupView.findViewById(R.id.liveskyaccount_emailedit);
        passwordEditText = (EditText)signupView.findViewById(R.id.liveskyaccount_passwordedit);
        passwordConfirmEditText = (EditText)signupView.findViewById(R.id.liveskyaccount_confirmpasswordedit);
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordConfirmEditText.setOnFocusChangeListener(this);
        // One TextWatcher instance serves all three fields; see afterTextChanged.
        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        passwordConfirmEditText.addTextChangedListener(this);
        signUpButton = (Button)signupView.findViewById(R.id.liveskyaccount_signup);

        signUpButton.setOnClickListener(this);

        // account mode
        accountView = mainView.findViewById(R.id.liveskyaccount_accountview);

        emailText = (TextView)accountView.findViewById(R.id.liveskyaccount_email);
        emailVerifiedText = (TextView)accountView.findViewById(R.id.liveskyaccount_emailverified);

        subscriptionText = (TextView)accountView.findViewById(R.id.liveskyaccount_subscription);
        goToLiveSkyButton = (Button)accountView.findViewById(R.id.liveskyaccount_gotolivesky);
        goToLiveSkyButton.setOnClickListener(this);

        sendVerificationEmailButton = (Button)accountView.findViewById(R.id.liveskyaccount_sendverificationemail);
        sendVerificationEmailButton.setOnClickListener(this);

        // Looked up from mainView, not from either mode's view, so it stays reachable in both
        // modes.
        switchAccountButton = (Button)mainView.findViewById(R.id.liveskyaccount_switchaccount);
        switchAccountButton.setOnClickListener(this);

        userIdText = (TextView)mainView.findViewById(R.id.liveskyaccount_userid);
        userIdText.setVisibility(View.INVISIBLE);

        resetButton = (Button)mainView.findViewById(R.id.liveskyaccount_resetaccount);
        resetButton.setVisibility(View.INVISIBLE);

        // Sets the sign-up button's starting state from the fields as inflated, which disables it
        // when they are empty.
        afterTextChanged(emailEditText.getText());
        // refreshTimerAllowed is still false at this point, so a fetch reply handled before
        // onResume stops polling instead of starting it.
        setupAccountViews();


        return mainView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Set before setupAccountViews so that the fetch reply arriving afterwards is allowed to
        // start the poll.
        refreshTimerAllowed = true;
        // Rebuilds from the current user on return, for example after LiveSkyAccountLoginFragment
        // pops back to this fragment. Its account check's answer starts the polling again.
        setupAccountViews();
    }

    @Override
    public void onPause(){
        // Cleared first so that a fetch reply arriving while paused reaches refreshTimerStop in
        // monitorAccountChanges instead of restarting the poll.
        refreshTimerAllowed = false;
        refreshTimerStop();
        super.onPause();
    }

    private void refreshTimerStart() {
        if(refreshTimer == null){
            // The no-argument Handler posts to the Looper of the thread that first starts the
            // timer.
            refreshTimer = new Handler();
            refreshTimerTask = new Runnable() {
                @Override
                public void run() {
                    // Once refreshTimerStop clears the flag, a run already dequeued does nothing
                    // and does not post again, which ends the chain.
                    if(refreshTimerRunning) {
                        Log.i("SCParse/....LOGIN", "refreshTimerRunning " + refreshTimerRunning);
                        checkForAccountChanges();
                        // Reposts itself every 100000 ms, that is 100 seconds; the fetch started
                        // just before is asynchronous and does not delay this post.
                        refreshTimer.postDelayed(refreshTimerTask, 100000);
                        
                    }
                }
            };
            
        }
        // Guards against a second chain. The fetch reply calls monitorAccountChanges, which calls
        // back into this method, and this check makes that a no-op while a chain is running.
        if(refreshTimerRunning == false){
            refreshTimerRunning = true;
        	// Runs synchronously, so the first check happens now rather than after the first
        	// delay.
        	refreshTimerTask.run();
                       
        }
    }

    private void refreshTimerStop() {
        if(refreshTimerRunning){
            refreshTimer.removeCallbacks(refreshTimerTask);
            refreshTimerRunning = false;
        
        }
    }


    /**
     * Always rebuilds every field from the current user; the decision whether a rebuild is needed
     * lives in monitorAccountChanges.
     */
    void setupAccountViews(){
        SCParseUser user = SCParseUser.currentUser();
        
        if(user.isSignedUp()){
            signupView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
        }
        else {
            signupView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);
        }      
        emailText.setText(user.getEmail());
        emailVerifiedText.setText(user.getVerifiedText());

        subscriptionText.setText(user.getMemberLevel());
        // The resend button is offered only to unverified users; verifying hides it on the next
        // rebuild.
        sendVerificationEmailButton.setVisibility(user.isVerified() ? View.GONE : View.VISIBLE);

        // Each rebuild can start a fetch whose reply may rebuild again. The loop ends once
        // monitorAccountChanges finds nothing shown out of date.
        checkForAccountChanges();
    }

    
}
