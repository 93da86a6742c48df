/*
 * Routes each broadcast by whether its extras carry a notification title. Without a title, the
 * alert is removed from AlertMgr and all extras are forwarded unchanged to AlarmDisplayer. A
 * satellite notification while SkySafariActivity is in the foreground becomes an OK/View dialog.
 * The runnable and timer fields hide that dialog after six seconds unless a button cancels the
 * hide. Any other notification goes to createAndroidNotification.
 */
package com.norvelin.skysafari;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

/**
 * Handles alarm and notification broadcasts.
 * 	Plain alarms are removed from the alert list and shown by AlarmDisplayer.
 * 	Satellite notifications arriving while the app is in the foreground are shown
 * 	in a dialog that hides itself after a few seconds; all other notifications
 * 	are posted to the system notification bar.
 */
public class AlarmHandler extends BroadcastReceiver implements Constants {
	/**
	 * Shared by the dialog's button listener and the timer; pressing a button removes it, so the
	 * delayed hide no longer runs once the user answers.
	 */
	Runnable runnable;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructed the receiver.
	 */
	Handler timer = new Handler();
  public static String NOTIFICATION_CHANNEL_ID = "SkySafari_Notification";

  private NotificationCompat.Builder builder;
 
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AlarmHandler", "AlarmHandler started");

		if(intent == null) {
			Log.d("AlarmHandler", "onStartCommand called with null intent");
		}
		else {
			final Bundle extras = intent.getExtras();
			if(extras != null) {
				String title = extras.getString("com.norvelin.skysafari.NotificationTitle");
				if(title == null) {
					double jd =	extras.getDouble(
							"com.norvelin.satellitesafari.AlarmJD"
							);
					double warning =	extras.getDouble(
							"com.norvelin.satellitesafari.AlarmWarningAmt"
							);
					String message = extras.getString(
							"com.norvelin.satellitesafari.AlarmMessage"
							);
					// Removes the stored alert matching this jd, warning and message. Forwarding
					// all extras lets AlarmDisplayer read the same keys.
					AlertMgr.deleteAlert(jd, warning, message);
					Intent alarm = new Intent(context, AlarmDisplayer.class);
					alarm.putExtras(extras);
					// A receiver context has no activity task, so startActivity needs the new-task
					// flag.
					alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(alarm);
				}
				else {
					String message = extras.getString("com.norvelin.skysafari.NotificationBody");
					boolean isSatellite = extras.getBoolean("com.norvelin.skysafari.NotificationIsSatellite");
					if(isSatellite && SkySafariActivity.currentInstance != null &&
							SkySafariActivity.currentInstance.isInForeground) {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the View button opens the notification inside the app;
								// either button cancels the pending hide.
								if(which == DialogInterface.BUTTON_POSITIVE) {
									SkySafariActivity.currentInstance.showNotification(extras);
								}
								timer.removeCallbacks(runnable);
							}
						};
						SSAlertDialogBuilder alert = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
					  alert.setTitle(title);
					  alert.setMessage(message);
					  alert.setNeutralButton(
								SkySafariActivity.currentInstance.getString(
										R.string.generic_app_ok
								),
								listener
						);
					  alert.setPositiveButton(
								SkySafariActivity.currentInstance.getString(
										R.string.generic_app_view
										),
								listener
								);
					  AlertDialog dialog = alert.show();
						runnable = new Runnable() {
							@Override
							public void run() {
								dialog.hide();
							}
						};
					  // Hides the dialog after 6000 ms if no button was pressed first.
					  timer.postDelayed(runnable, 6000);
					}
				  else {
            createAndroidNotification(extras, context);
            }
				}
			}
		}

	}

	/**
	 * Builds a notification whose tap launches SkySafariLauncher with the same extras. It uses the
	 * sky object's icon when one is found, otherwise the launcher icon, and posts through a
	 * low-importance channel with a custom sound.
	 */
	private void createAndroidNotification(Bundle extras, Context context) {
		String title = extras.getString("com.norvelin.skysafari.NotificationTitle", null);
		String message = extras.getString("com.norvelin.skysafari.NotificationBody");
		Intent viewNotification = new Intent(context, SkySafariLauncher.class);
		viewNotification.putExtras(extras);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                context, 0, viewNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingNotificationIntent);
        builder.setSmallIcon(R.drawable.v7_notifications);

        SkyObjectID objId = new SkyObjectID();
        objId.file = extras.getLong("com.norvelin.skysafari.NotificationFile");
        objId.region = extras.getLong("com.norvelin.skysafari.NotificationRegion");
        objId.index = extras.getLong("com.norvelin.skysafari.NotificationIndex");
        objId.catnum = extras.getLong("com.norvelin.skysafari.NotificationCatNum");
        objId.name = extras.getString("com.norvelin.skysafari.NotificationName");
        Bitmap bmp = null;
        // The icon lookup runs only when getCSkyChartPtr is non-zero and the activity exists;
        // otherwise bmp stays null and the fallback is used.
        if(SkyChart.getCSkyChartPtr() != 0 && SkySafariActivity.currentInstance != null) {
            bmp = Utility.findIconFor(objId,true);
        }
        if(bmp != null) {
            builder.setLargeIcon(bmp);
        } else {
            // The launcher icon is decoded with sampling aimed at 96 x 96 pixels, which keeps the
            // bitmap small.
            int iconHeight = 96;
            int iconWidth = 96;

                bmp = Utility.decodeSampledBitmapFromResource(context.getResources(), R.mipmap.ic_launcher, iconWidth, iconHeight);
            builder.setLargeIcon(bmp);
        }
	Notification notification = builder.build();
	// Auto-cancel removes the notification from the bar once it is tapped.
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	 NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	 NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "SkySafari", NotificationManager.IMPORTANCE_LOW);
	 mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	 Resources res = context.getResources();
	 // Builds an android.resource URI from the package, type and entry names of the
	 // local_notification raw resource.
	 Uri soundUri = Uri.parse("android.resource://" + res.getResourcePackageName(R.raw.local_notification) + '/'
	 		+ res.getResourceTypeName(R.raw.local_notification) + '/' + res.getResourceEntryName(R.raw.local_notification));
	 AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_NOTIFICATION)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
	 mChannel.setSound(soundUri, attributes);
	// Creating a channel whose ID already exists does not change its sound or importance, so those
	// settings take effect only the first time.
	nm.createNotificationChannel(mChannel);


	// The fixed ID 0 means each new notification replaces the one posted before it.
	nm.notify(0, notification);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
