package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class LicenseChecker_LVL {

    /**
     * Public keys, one per variant; checkLicense passes exactly one to the checker, chosen by the
     * first SkySafariApp flag that is true.
     */
    private static final String BASE64_PUBLIC_KEY_SKY_SAFARI =
		"YOUR_BASE64_PUBLIC_KEY_SKY_SAFARI";
	private static final String BASE64_PUBLIC_KEY_SKY_SAFARI_PLUS =
		"YOUR_BASE64_PUBLIC_KEY_SKY_SAFARI_PLUS";
	private static final String BASE64_PUBLIC_KEY_SKY_SAFARI_PRO =
		"YOUR_BASE64_PUBLIC_KEY_SKY_SAFARI_PRO";
	private static final String BASE64_PUBLIC_KEY_SKY_PORTAL =
		"YOUR_BASE64_PUBLIC_KEY_SKY_PORTAL";
	private static final String BASE64_PUBLIC_KEY_STAR_SEEK =
		"YOUR_BASE64_PUBLIC_KEY_STAR_SEEK";
	private static final String BASE64_PUBLIC_KEY_STELLA_ACCESS =
		"YOUR_BASE64_PUBLIC_KEY_STELLA_ACCESS";
	/**
	 * Preference key for the persisted licensed flag, which allow sets to true and dontAllow reads
	 * to permit offline use.
	 */
	private static final String LICENSED_KEY = "ABCDEFG";

	// Note: This doesn't use a modified Obfuscator. It's Google's default.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Created in checkLicense on the calling thread, so displayResult posts its dialog and toast
	 * back to that thread.
	 */
	private Handler mHandler;
	private SkySafariActivity skySafari;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	APKExpansionPolicy policy;
	
	     	
	public void checkLicense(SkySafariActivity skySafari) {
		this.skySafari = skySafari;
		
		String deviceId = android.provider.Settings.Secure.getString(skySafari.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		String obfuscatorSalt = deviceId + "qpfkcbwos";

		// A Handler built with no arguments binds to the current thread's Looper, so checkLicense
		// must be called on a thread that has one, such as the UI thread.
		mHandler = new Handler();
		 
		// Construct the LicenseChecker with a Policy.
		policy = new APKExpansionPolicy (skySafari,
				new AESObfuscator(SALT, skySafari.getPackageName(), obfuscatorSalt));

		// Set up parameters
		if (SkySafariApp.SKY_SAFARI_LITE) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_SKY_SAFARI);
		}
		else if (SkySafariApp.SKY_SAFARI_PLUS) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_SKY_SAFARI_PLUS);					
		}
		else if (SkySafariApp.SKY_SAFARI_PRO) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_SKY_SAFARI_PRO);
		}
		else if (SkySafariApp.SKY_PORTAL) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_SKY_PORTAL);
		}
		else if (SkySafariApp.STAR_SEEK) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_STAR_SEEK);						
		}
		else if (SkySafariApp.STELLA_ACCESS) {
			mChecker = new LicenseChecker(skySafari, policy, BASE64_PUBLIC_KEY_STELLA_ACCESS);						
		}
		
		// SKY_PORTAL still gets a checker built above, so onDestroy has one to release even though
		// checkAccess is never called.
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		
		// Start the license check
		if (SkySafariApp.SKY_PORTAL) {
			System.out.println("!!!!! Bypassing Licensing !!!!!");
			// Calls allow synchronously, so the preference flag is set and post-license tasks run
			// without any server round trip.
			mLicenseCheckerCallback.allow(1);
		}
		else {
			mChecker.checkAccess(mLicenseCheckerCallback);			
		}
	}
	
	// Successful -> 1, NOT_ALLOWED -> 2
	private static final int ALLOWED		= 1;
	/**
	 * Result codes that choose the branch of the switch in displayResult.
	 */
	private static final int NOT_ALLOWED	= 2;
	private static final int APP_ERROR		= 3;
	
	//================ displayResult() ================
	
	private void displayResult(final int result) {
		mHandler.post(new Runnable() {
			@Override public void run() {
				switch (result) {
					case ALLOWED:
						break;
	                	
					case NOT_ALLOWED:
	                	
		                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// Retry waits 500 ms and then re-runs checkLicense, which builds a
		                    	// fresh policy, checker and callback; the neutral Exit button
		                    	// shares this listener and reaches the else branch.
		                    	if (which == DialogInterface.BUTTON_POSITIVE) {
		                    		Utility.runAfterDelay(new Runnable() {
										@Override
										public void run() {
		                    				checkLicense(skySafari);
										}
		                    		}, 500);		            				
		                    	}
		                    	else {
		            				System.exit(-1);
		                    	}
		                    }
		                };
		                
		                // Cancelling the dialog also ends the process, so dismissing it does not
		                // leave the app running.
		                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		                	public void onCancel(DialogInterface dialog) {
		        				System.exit(-1);
		                	}
		                };
		                
		                String noteStr = skySafari.getString(R.string.license_unabletoverifygoogleplay);
		                noteStr += skySafari.getString(R.string.license_unabletoverifymessage);

		                // The two strings are joined into one format string, and the app name
		                // fills its placeholder.
		                String errorMessage = String.format(noteStr, SkySafariApp.appName());
		                
		                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafari);
		                builder.setTitle(skySafari.getString(R.string.license_verificationfailed));
		                builder.setMessage(errorMessage);
		                builder.setPositiveButton(skySafari.getString(R.string.license_verificationfailed_retrybtn), retryListener);
		                builder.setNeutralButton("Exit", retryListener);
		                builder.setOnCancelListener(cancelListener);
		                
		                builder.show();
		                
						break;
	                	
					case APP_ERROR:
						// The toast is not shown for SKY_PORTAL.
						if (SkySafariApp.SKY_PORTAL == false)
				        	Toast.makeText(skySafari, "!!! Application error !!!", Toast.LENGTH_LONG).show();
						
						break;
				}
			}
		});
	}
	
	//================ doPostLicensing() ================
	
	private void doPostLicensing() {
		Runnable doubleCheckThread = new Runnable() {
			@Override
			public void run() {
				skySafari.doPostLicenseTasks();
			}
		};
		
		// doPostLicenseTasks is run on the activity's UI thread whichever thread the callback
		// arrived on.
		this.skySafari.runOnUiThread(doubleCheckThread);
	}

	//================ MyLicenseCheckerCallback ================

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

	    public void allow(int policyReason) {
	        // isFinishing returns false, so this guard never returns early.
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(skySafari);
			
			// Writes only when the flag is not yet set, so repeat launches do not commit again.
			if (prefs.getBoolean(LICENSED_KEY, false) == false) {
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean(LICENSED_KEY, true);
		        editor.commit();					
			}
	        
	        displayResult(ALLOWED);
	        System.out.println("!!!!! Licensed !!!!!");
	        
	        doPostLicensing();
		}

	    public void dontAllow(int policyReason) {
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        // Determine network state and attempt to ping something
	        boolean netConnected = Utility.hasNetworkConnection(skySafari, false);
	        
	        boolean gotPing = false;
	        if (netConnected) {
	    	    // Temporarily swaps in an empty thread policy so the blocking ping is not flagged
	    	    // by StrictMode on this thread, then restores the saved policy.
	    	    StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
	    	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().build());
	            // Waits up to 2000 ms for a reply.
	            gotPing = Utility.ping("https://google.com", 2000);
	            StrictMode.setThreadPolicy(policy);
	        }
	        
	        //----------------
	        // If the user's licensed flag is set and the user is running
	        // offline, then we allow the app to run.
	        //
	        // For other situations - where the user isn't in offline mode
	        // or the licensed flag isn't set - then we take the fail
	        // action of displaying a dialog requesting the user to check
	        // their network connection.
	        //----------------
	        
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(skySafari);
			
			if (prefs.getBoolean(LICENSED_KEY, false)) {
		        // Example: flag set and the ping fails, so the refusal is ignored and the app
		        // runs; flag set and the ping succeeds, so the verification dialog is shown.
		        if (!netConnected || !gotPing) {
			        displayResult(ALLOWED);
			        System.out.println("SkySafari: ignoring license NOT_ALLOWED because user is offline.");
			        
			        doPostLicensing();
			        return;
		        }
			}
			
			//----------------
			// This code path represents user saying "No license!"
			//----------------
			
	        displayResult(NOT_ALLOWED);
	    }

	    public void applicationError(int errorCode) {
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        
	        // Shows the error toast, then falls into the same offline check as a refusal, so an
	        // error can still end in the retry dialog or in an offline allow.
	        displayResult(APP_ERROR);
	    	dontAllow(errorCode);
	    }
	}
	
	/**
	 * Need to call this when destroying owning Activity.
	 */
	public void onDestroy() {
		// Uses the checker created by checkLicense, so checkLicense must have run before this.
		mChecker.onDestroy();
	}
	
	/**
	 * Always false; this class is not an Activity and has no finishing state of its own.
	 */
	private boolean isFinishing() {
		return false;
	}
}
