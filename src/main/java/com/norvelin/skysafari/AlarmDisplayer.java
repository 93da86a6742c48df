/*
 * Activity started for a fired alarm. When the extras carry no notification title, it plays the
 * default alarm sound and shows a dialog with the alarm message and local date and time. Pressing
 * OK finishes the activity.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the default alarm sound and displays an alert dialog
 * to remind the user of an upcoming event.
 */
public class AlarmDisplayer extends AppCompatActivity implements DialogInterface.OnClickListener,
		Constants {
	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String title = extras.getString("com.norvelin.skysafari.NotificationTitle");
		if(title == null) {	// ie, this alarm intent not for notification
			player = MediaPlayer.create(
					this,
					Settings.System.DEFAULT_ALARM_ALERT_URI
			);
			player.start();

			// SkyChart turns jd into local date-time text that is appended to the message.
			double jd =	extras.getDouble(
					"com.norvelin.satellitesafari.AlarmJD"
			);
			String message = extras.getString(
					"com.norvelin.satellitesafari.AlarmMessage"
			);
			SSAlertDialogBuilder alert = new SSAlertDialogBuilder(this);
			String dateStr = SkyChart.formatLocalDateTime(jd);
			alert.setTitle(SkySafariApp.appName());
			alert.setMessage(message + " " + dateStr);
			alert.setNeutralButton(
					getString(
							R.string.generic_app_ok
					),
					this
			);
			alert.create().show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	protected void onStop() {
		// Stopping the sound here silences the alarm as soon as the activity leaves the screen.
		if(player != null)
			player.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Nulling after release keeps the later lifecycle calls from using a released player.
		if(player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
