package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scparse.ObservingSite;
import com.parse.ParseGeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the screens: alerts, colours from the current theme, dates and Julian
 * days, the app's folders and data files, and network access.
 *
 * Julian days here are civil (UT) Julian days. A time zone is a number of days east of Greenwich,
 * as SkyChart.getTimeZone gives it, so local time = JD + zone. An observing site stores its zone
 * in hours.
 */
public class Utility
{
	private static final String TAG = "Utility";

	/** Julian day of 1970-01-01 00:00 UT, the start of Java's millisecond clock. */
	private static final double JD_UNIX_EPOCH = 2440587.5;
	private static final double MILLISECONDS_PER_DAY = 86400000.0;
	/** Timeout used by downloadURL when the caller gives none. */
	private static final int DEFAULT_DOWNLOAD_TIMEOUT_MS = 30 * 1000;

	/**
	 * Set to stop a running downloadURL; each download clears it when it starts.
	 */
	public static volatile boolean cancelDownload = false;

	/**
	 * White text that dims when pressed or disabled. Built in initializeColorStateLists.
	 */
	public static ColorStateList whiteText;

	// ---------------------------------------------------------------------------------------
	// Alerts

	/**
	 * Shows a message with an OK button. The listener, if any, is called when OK is tapped.
	 */
	public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
		return showAlert(context, null, message, listener);
	}

	public static AlertDialog showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.generic_app_ok), listener);
		return builder.show();
	}

	/**
	 * Two buttons: okText is the positive button and cancelText the negative one; the listener
	 * gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog showAlertOKCancel(Context context, String title, String message, String okText, String cancelText, DialogInterface.OnClickListener listener) {
		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, listener);
		builder.setNegativeButton(cancelText, listener);
		return builder.show();
	}

	/**
	 * As showAlertOKCancel, with neutralText as a third, neutral button.
	 */
	public static AlertDialog showAlertOKCancelNeutral(Context context, String title, String message, String okText, String cancelText, String neutralText, DialogInterface.OnClickListener listener) {
		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, listener);
		builder.setNegativeButton(cancelText, listener);
		builder.setNeutralButton(neutralText, listener);
		return builder.show();
	}

	/**
	 * A message without buttons. It closes by itself after durationMs milliseconds; with 0 it
	 * stays until the user dismisses it or the caller does.
	 */
	public static AlertDialog showAlertWithoutButtons(Context context, String title, String message, int durationMs) {
		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		final AlertDialog dialog = builder.show();
		if (durationMs > 0) {
			runAfterDelay(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, durationMs);
		}
		return dialog;
	}

	public static void showNotImplemented(Context context) {
		Toast.makeText(context, R.string.skysafari_notImplemented, Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives the dialog's buttons and progress bars the primary colour of the current theme. Parts
	 * that do not exist yet, because the dialog is not shown yet, are coloured once it is.
	 */
	public static void colorizeDialog(final Dialog dialog) {
		if (dialog == null || AppActivity.currentActivity == null) {
			return;
		}
		final int color = colorFromAttr(R.attr.colorPrimary);
		applyDialogColor(dialog, color);
		if (!dialog.isShowing()) {
			runAfterDelay(new Runnable() {
				@Override
				public void run() {
					applyDialogColor(dialog, color);
				}
			}, 0);
		}
	}

	private static void applyDialogColor(Dialog dialog, int color) {
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int which : buttons) {
			Button button = null;
			if (dialog instanceof AlertDialog) {
				button = ((AlertDialog) dialog).getButton(which);
			} else if (dialog instanceof android.app.AlertDialog) {
				button = ((android.app.AlertDialog) dialog).getButton(which);
			}
			if (button != null) {
				button.setTextColor(color);
			}
		}
		Window window = dialog.getWindow();
		View decor = window == null ? null : window.peekDecorView();
		if (decor != null) {
			tintProgressBars(decor, ColorStateList.valueOf(color));
		}
	}

	private static void tintProgressBars(View view, ColorStateList tint) {
		if (view instanceof ProgressBar) {
			((ProgressBar) view).setProgressTintList(tint);
			((ProgressBar) view).setIndeterminateTintList(tint);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				tintProgressBars(group.getChildAt(i), tint);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Colours and views

	/**
	 * The colour an attribute has in the current activity's theme.
	 */
	public static int colorFromAttr(int attr) {
		TypedValue typedValue = new TypedValue();
		AppActivity.currentActivity.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.data;
	}

	/**
	 * The colour resource an attribute refers to in the current activity's theme, for
	 * ContextCompat.getColor and the like.
	 */
	public static int colorResFromAttr(int attr) {
		TypedValue typedValue = new TypedValue();
		AppActivity.currentActivity.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}

	public static void initializeColorStateLists(AppActivity activity) {
		whiteText = new ColorStateList(
				new int[][] { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, {} },
				new int[] { Color.GRAY, Color.LTGRAY, Color.WHITE });
	}

	public static void terminateColorStateLists() {
		whiteText = null;
	}

	/**
	 * Sets the text colour of the view, if it shows text, and of every text view inside it.
	 */
	public static void setTextColor(View view, ColorStateList colors) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(colors);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColor(group.getChildAt(i), colors);
			}
		}
	}

	/**
	 * Fills the shape with the colour, or, when filled is false, draws its outline in it.
	 */
	public static void updateGradientDrawable(GradientDrawable drawable, int color, boolean filled) {
		drawable.mutate();
		if (filled) {
			drawable.setColor(color);
		} else {
			int width = Math.round(2 * Resources.getSystem().getDisplayMetrics().density);
			drawable.setStroke(width, color);
		}
	}

	/**
	 * A context in the app's current theme for popup windows and menus.
	 */
	public static Context getPopupContext(Activity activity) {
		int theme = SkySafariActivity.isNightVision() ? R.style.skySafariNightVisionTheme : R.style.skySafariTheme;
		return new ContextThemeWrapper(activity, theme);
	}

	public static void hideKeyboard(Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		View view = fragment.getView();
		if (view == null) {
			view = activity.getCurrentFocus();
		}
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void removeOverscroll(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Rebuilds every row from the adapter, count included, and keeps the scroll position. The
	 * adapter is set again because some adapters do not notify their observers.
	 */
	public static void reloadListView(ListView listView, BaseAdapter adapter) {
		int position = listView.getFirstVisiblePosition();
		View first = listView.getChildAt(0);
		int top = first == null ? 0 : first.getTop() - listView.getPaddingTop();
		listView.setAdapter(adapter);
		if (position < adapter.getCount()) {
			listView.setSelectionFromTop(position, top);
		}
	}

	/**
	 * Makes the list as tall as all its rows, for a list that sits inside a scrolling view.
	 */
	public static void setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static void setScrollBarsEnabled(HorizontalScrollView scrollView, boolean enabled) {
		scrollView.setHorizontalScrollBarEnabled(enabled);
	}

	/**
	 * The screen orientation an imaging screen allows: portrait on the dock-mounted edition,
	 * any orientation otherwise. An ActivityInfo.SCREEN_ORIENTATION_ value.
	 */
	public static int supportedInterfaceOrientations() {
		return SkySafariApp.SKY_BOX ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	// ---------------------------------------------------------------------------------------
	// Timing

	/**
	 * Runs the runnable on the main thread after delayMs milliseconds.
	 */
	public static void runAfterDelay(Runnable runnable, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
	}

	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Wall-clock time in seconds since 1970, with a fractional part.
	 */
	public static double currentTimeInSeconds() {
		return System.currentTimeMillis() / 1000.0;
	}

	public static double CLIP(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public interface UpdateListener {
		/**
		 * Whole days, hours, minutes and seconds left.
		 */
		void onUpdateListener(double days, double hours, double mins, double secs);
	}

	/**
	 * Counts down to a Julian day, telling its listener the time left once a second until it
	 * reaches zero.
	 */
	public static class CountDownTimer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private double targetJD;
		private UpdateListener listener;

		private final Runnable tick = new Runnable() {
			@Override
			public void run() {
				double nowJD = AstroLib.AACurrentUTC();
				long secondsLeft = (long) Math.floor((targetJD - nowJD) * 86400.0);
				if (secondsLeft <= 0) {
					listener.onUpdateListener(0, 0, 0, 0);
					return;
				}
				listener.onUpdateListener(secondsLeft / 86400, (secondsLeft % 86400) / 3600,
						(secondsLeft % 3600) / 60, secondsLeft % 60);
				handler.postDelayed(this, 1000);
			}
		};

		public void create(double jd, UpdateListener listener) {
			this.targetJD = jd;
			this.listener = listener;
		}

		/**
		 * Starts the count, or restarts it if it is already running.
		 */
		public void run() {
			handler.removeCallbacks(tick);
			tick.run();
		}

		/**
		 * Stops the count; run starts it again.
		 */
		public void stop() {
			handler.removeCallbacks(tick);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Dates and Julian days

	/**
	 * The chart's time zone, in days, with an hour added while daylight time is in effect.
	 */
	public static double getAdjustedTimeZone() {
		return SkyChart.getCurrentTimeZone();
	}

	/**
	 * The time zone, in days, at the site on the given Julian day, daylight time included. Without
	 * a site this is the chart's zone.
	 */
	public static double getAdjustedTimeZone(double jd, ObservingSite site) {
		if (site == null) {
			return getAdjustedTimeZone();
		}
		double zone = site.getTimezone() / 24.0;
		ParseGeoPoint location = site.getLocation();
		if (location != null) {
			double longitude = AstroLib.DEG_TO_RAD(location.getLongitude());
			double latitude = AstroLib.DEG_TO_RAD(location.getLatitude());
			int rule = SkyChart.daylightTimeRuleForLocation(longitude, latitude);
			if (rule != 0 && AstroLib.AADaylightSavingsTime(jd, longitude, (short) rule)) {
				zone += 1.0 / 24.0;
			}
		}
		return zone;
	}

	/**
	 * Local date and time of a Julian day in the chart's time zone.
	 */
	public static DateTime convertJDToDateTime(double jd) {
		return AstroLib.AAJDToDateTime(jd, getAdjustedTimeZone());
	}

	/**
	 * Local date and time of a Julian day at the site, or in the chart's zone without a site.
	 */
	public static DateTime convertJDToDateTime(double jd, ObservingSite site) {
		return AstroLib.AAJDToDateTime(jd, getAdjustedTimeZone(jd, site));
	}

	/**
	 * Julian day of a local date and time in the chart's time zone. Only the whole part of the
	 * day is used; the time of day comes from hour, minute and second.
	 */
	public static double convertDateTimeToJD(DateTime dateTime) {
		return AstroLib.AADateTimeToJD(dateTime.year, dateTime.month, Math.floor(dateTime.day), dateTime.hour, dateTime.minute, dateTime.second, getAdjustedTimeZone());
	}

	public static Date convertJDToJavaDate(double jd) {
		return new Date(Math.round((jd - JD_UNIX_EPOCH) * MILLISECONDS_PER_DAY));
	}

	/**
	 * Date and time of the Julian day at the site, or in the chart's zone without a site, in the
	 * device's medium date and short time style.
	 */
	public static String formatLocalDateTime(double jd, ObservingSite site) {
		double localJD = jd + getAdjustedTimeZone(jd, site);
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// The local time is formatted as if it were UTC, so no further zone is applied.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(convertJDToJavaDate(localJD));
	}

	// ---------------------------------------------------------------------------------------
	// Text

	/**
	 * Compass direction of an azimuth in radians, in the chart's language.
	 */
	public static String azimuthToCardinalDirection(double azimuth, boolean full) {
		return SkyChart.azimuthToCardinalDirection(azimuth, full);
	}

	/**
	 * Readable name of a catalog entry coded as "$..." with Greek letters.
	 */
	public static String decodeBayerString(String bayerString) {
		return SkyDatabase.decodeBayerString(bayerString);
	}

	/**
	 * Turns degree signs into spaces, so "45°30'" is read as "45 30'".
	 */
	public static String replaceDegreeSign(String text) {
		return text.replace('\u00B0', ' ').replace('\u00BA', ' ');
	}

	/**
	 * Percent-encodes the text for a URL path, leaving spaces as they are.
	 */
	public static String urlEncodeKeepingSpaces(String text) {
		return Uri.encode(text, " ");
	}

	/**
	 * Decodes %xx escapes; a '+' stays a '+'.
	 */
	public static String urlDecode(String text) {
		return Uri.decode(text);
	}

	/**
	 * The part after the last '/', or the whole text if it has none.
	 */
	public static String lastPathComponent(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The name without its last ".extension"; a name without one is returned as it is.
	 */
	public static String removeExtention(String fileName) {
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		return dot > slash ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Replaces the characters that file systems refuse in a name with '_'.
	 */
	public static String makeNameFileSystemSafe(String name) {
		return name.replaceAll("[/\\\\:*?\"<>|]", "_");
	}

	// ---------------------------------------------------------------------------------------
	// Folders

	/**
	 * The app's folder in external storage; returns null when that storage is not available.
	 */
	public static File getExternalFilesDirFromActivity(Context context) {
		return context.getExternalFilesDir(null);
	}

	public static String getExternalFilesPathFromActivity(Context context) {
		File dir = getExternalFilesDirFromActivity(context);
		return dir == null ? null : dir.getAbsolutePath();
	}

	public static long getExternalStorageDirAvailableBytes(Activity activity) {
		File dir = getExternalFilesDirFromActivity(activity);
		if (dir == null) {
			return 0;
		}
		return new StatFs(dir.getPath()).getAvailableBytes();
	}

	/**
	 * The user's folder: it holds saved settings, observing lists, horizon panoramas, history,
	 * locations and equipment files, purchased data and custom sounds.
	 */
	public static File getExternalStorageDirForSkySafari() {
		return new File(getExternalFilesDirFromActivity(SkySafariApp.getInstance()), SkySafariActivity.appExternalStorageName());
	}

	/**
	 * Path of the user's folder, the counterpart of an iOS app's Documents folder.
	 */
	public static String getDocsDir() {
		return getExternalStorageDirForSkySafari().getAbsolutePath();
	}

	public static File savedSettingsDir() {
		return new File(getExternalStorageDirForSkySafari(), SavedSettingsMgr.SAVED_SETTINGS_DIR);
	}

	public static File observingListsDir() {
		return new File(getExternalStorageDirForSkySafari(), ObservingListsMgr.OBSERVING_LISTS_DIR);
	}

	public static File observingListsDirFromActivity(Activity activity) {
		File userDir = new File(getExternalFilesDirFromActivity(activity), SkySafariActivity.appExternalStorageName());
		return new File(userDir, ObservingListsMgr.OBSERVING_LISTS_DIR);
	}

	public static File panoramasDir() {
		return new File(getExternalStorageDirForSkySafari(), SkySafariActivity.PANORAMAS_DIR);
	}

	/**
	 * Images the user adds to the chart.
	 */
	public static String localSkyImagesDirectory() {
		return new File(getExternalStorageDirForSkySafari(), "SkyImages").getAbsolutePath();
	}

	/**
	 * Downloaded data files, such as the orbital elements ElementsDownloader saves.
	 */
	public static String localSkyDataDirectory() {
		return new File(getExternalFilesDirFromActivity(SkySafariApp.getInstance()), "SkyData").getAbsolutePath();
	}

	// ---------------------------------------------------------------------------------------
	// Files

	/**
	 * Copies the rest of the input to the output and flushes it. Neither stream is closed.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		output.flush();
	}

	public static void copyFile(File source, File destination) throws IOException {
		InputStream input = new FileInputStream(source);
		try {
			OutputStream output = new FileOutputStream(destination);
			try {
				copy(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
		destination.setLastModified(source.lastModified());
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void removeDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					removeDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		directory.delete();
	}

	public static void setLastModifiedTime(File file, long milliseconds) {
		file.setLastModified(milliseconds);
	}

	/**
	 * Reads the rest of the stream as UTF-8 text.
	 */
	public static String convertStreamToString(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(input, bytes);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	public static String readFileAsString(String path) throws IOException {
		InputStream input = new FileInputStream(path);
		try {
			return convertStreamToString(input);
		} finally {
			input.close();
		}
	}

	/**
	 * Extracts the zip file into the folder, making sub-folders as needed. Returns false, and logs
	 * why, when the zip cannot be read or a file cannot be written.
	 */
	public static boolean unzip(String zipPath, String destinationDir) {
		try {
			File destination = new File(destinationDir);
			String destinationPath = destination.getCanonicalPath() + File.separator;
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(destination, entry.getName());
					// An entry naming a place outside the folder ("../x") is not written.
					if (!file.getCanonicalPath().startsWith(destinationPath)) {
						Log.w(TAG, "unzip: skipping " + entry.getName());
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						OutputStream output = new FileOutputStream(file);
						try {
							copy(zip, output);
						} finally {
							output.close();
						}
					}
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "unzip: " + zipPath + ": " + e);
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// App data (file:///skysafaridata/...)

	/**
	 * Opens a data file by its path inside the app's data, with or without the
	 * file:///skysafaridata/ prefix. Null when it does not exist or is stored compressed.
	 */
	public static AssetFileDescriptor getAssetFileDescriptor(String path) {
		return SkySafariData.getInstance().openFd(path);
	}

	public static InputStream inputStreamForZipResource(String path) {
		return SkySafariData.getInstance().openInputStream(path);
	}

	public static boolean zipResourceExists(String path) {
		InputStream input = inputStreamForZipResource(path);
		if (input == null) {
			return false;
		}
		try {
			input.close();
		} catch (IOException e) {
			Log.w(TAG, "zipResourceExists: " + e);
		}
		return true;
	}

	/**
	 * The path inside the app's data that a file:///skysafaridata/ URL names, without any query
	 * or fragment.
	 */
	public static String stripZip_Asset(String url) {
		String path = url;
		int start = path.indexOf(SkySafariData.SKYSAFARIDATA_PREFIX);
		if (start >= 0) {
			path = path.substring(start + SkySafariData.SKYSAFARIDATA_PREFIX.length());
		}
		int end = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		if (query >= 0) end = Math.min(end, query);
		if (fragment >= 0) end = Math.min(end, fragment);
		return path.substring(0, end);
	}

	/**
	 * Style sheet argument for the help pages, matching night vision.
	 */
	public static String getCSSFileString() {
		if (SkySafariActivity.isNightVision())
			return "?cssfile=file:///skysafaridata/Help/NightVision-iPad.css";
		else
			return "?cssfile=file:///skysafaridata/Help/Onyx-iPad.css";
	}

	/**
	 * Points a data page under an "/EN/" folder at the same page in the current language's
	 * folder ("/DE/", "/FR/", ...) when the data holds that page; otherwise returns the URL as is.
	 */
	public static String localizedUrl(String url) {
		if (url == null || !url.startsWith(SkySafariData.SKYSAFARIDATA_PREFIX) || !url.contains("/EN/")) {
			return url;
		}
		String language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
		if (language.length() == 0 || language.equals("EN")) {
			return url;
		}
		String localized = url.replace("/EN/", "/" + language + "/");
		return zipResourceExists(urlDecode(stripZip_Asset(localized))) ? localized : url;
	}

	/**
	 * The sky calendar page; its .skyset links open the settings of each event.
	 */
	public static String getCalendarURL() {
		return "https://www.stargazer.example/calendar/?theme=" + (SkySafariActivity.isNightVision() ? "nightvision" : "onyx");
	}

	// ---------------------------------------------------------------------------------------
	// Images

	public static Bitmap decodeBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Decodes a drawable at the smallest power-of-two reduction that is still at least
	 * reqWidth by reqHeight. A size of 0 asks for no reduction.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The bitmap shrunk, keeping its shape, to fit within width by height. A bitmap that already
	 * fits is returned as it is.
	 */
	public static Bitmap getImageScaledForContainer(Bitmap bitmap, int width, int height) {
		double scale = Math.min((double) width / bitmap.getWidth(), (double) height / bitmap.getHeight());
		if (scale >= 1.0) {
			return bitmap;
		}
		int scaledWidth = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
	}

	public static Bitmap findIconFor(SkyObjectID skyObjectID) {
		return findIconFor(skyObjectID, false);
	}

	/**
	 * The generic icon for the object's type, from the app's Icons/Generic data. With
	 * preferObjectImage the object's own picture is tried first.
	 */
	public static Bitmap findIconFor(SkyObjectID skyObjectID, boolean preferObjectImage) {
		if (skyObjectID == null) {
			return null;
		}
		if (preferObjectImage) {
			Bitmap image = findObjectInfoImageFor(skyObjectID, false);
			if (image != null) {
				return image;
			}
		}
		String iconName = genericIconNameForType(skyObjectID.getType());
		return iconName == null ? null : decodeDataImage("Icons/Generic/" + iconName);
	}

	/**
	 * The object's picture from SkyInfo/ObjectInfoImages, looked up by name as the description
	 * pages are. Without one, and with useIconIfNone, the generic icon for its type.
	 */
	public static Bitmap findObjectInfoImageFor(SkyObjectID skyObjectID, boolean useIconIfNone) {
		if (skyObjectID == null) {
			return null;
		}
		String name = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCommonThenCatalog);
		if (name != null && name.length() > 0) {
			String[] extensions = { ".jpg", ".png" };
			for (String extension : extensions) {
				String fileName = ObjectInfoFragment.findFilenameForObjectInDirectory(name, 0, "ObjectInfoImages", "SkyInfo", extension);
				if (fileName != null) {
					Bitmap image = decodeDataImage("SkyInfo/ObjectInfoImages/" + fileName);
					if (image != null) {
						return image;
					}
				}
			}
		}
		return useIconIfNone ? findIconFor(skyObjectID, false) : null;
	}

	private static String genericIconNameForType(char type) {
		if (type == SkyObject.TYPE_SINGLE_STAR)
			return "generic_star.png";
		if (type == SkyObject.TYPE_DOUBLE_STAR || type == SkyObject.TYPE_BINARY_STAR)
			return "generic_doublestar.png";
		if (type >= SkyObject.TYPE_DBL_VAR_STAR && type <= SkyObject.TYPE_SUPERNOVA)
			return "generic_variablestar.png";
		if (type == SkyObject.TYPE_NON_STAR)
			return "generic_star.png";
		if (type >= SkyObject.TYPE_DEEP_STAR && type <= SkyObject.TYPE_NON_DEEP_SKY)
			return "generic_galaxy.png";
		if (type == SkyObject.TYPE_PLANET || type == SkyObject.TYPE_PLANET_FEATURE)
			return "generic_planet.png";
		if (type == SkyObject.TYPE_MOON)
			return "generic_moon.png";
		if (type == SkyObject.TYPE_ASTEROID)
			return "generic_minorplanet.png";
		if (type == SkyObject.TYPE_COMET)
			return "generic_comet.png";
		if (type == SkyObject.TYPE_SATELLITE || type == SkyObject.TYPE_SPACECRAFT)
			return "generic_satellite.png";
		if (type == SkyObject.TYPE_CONSTELLATION)
			return "generic_constellation.png";
		if (type == SkyObject.TYPE_ASTERISM)
			return "generic_asterism.png";
		if (type == SkyObject.TYPE_METEOR_SHOWER)
			return "generic_meteorshower.png";
		return null;
	}

	private static Bitmap decodeDataImage(String path) {
		InputStream input = inputStreamForZipResource(path);
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				Log.w(TAG, "decodeDataImage: " + e);
			}
		}
	}

	/**
	 * Keeps a cached DSS image collection within the size set in the storage settings
	 * ("DSSCacheSize", in megabytes). With removeOldest the least recently changed images are
	 * deleted until it fits. Returns true when the cache was over its size.
	 */
	public static boolean flushDSSCache(boolean removeOldest) {
		Context context = SkySafariApp.getInstance();
		long limitBytes = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("DSSCacheSize", 20) * 1024L * 1024L;
		File[] files = new File(context.getCacheDir(), DSSViewerFragment.DSS_CACHE_NAME).listFiles();
		if (files == null) {
			return false;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		boolean overflowed = total > limitBytes;
		if (overflowed && removeOldest) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i < files.length && total > limitBytes; i++) {
				long length = files[i].length();
				if (files[i].delete()) {
					total -= length;
				}
			}
		}
		return overflowed;
	}

	// ---------------------------------------------------------------------------------------
	// Network

	/**
	 * True when the device has a network with internet access. Otherwise, with showAlert, the user
	 * is told so.
	 */
	public static boolean hasNetworkConnection(Context context, boolean showAlert) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (cm != null) {
			Network network = cm.getActiveNetwork();
			NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
			connected = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		if (!connected && showAlert) {
			showAlert(context, context.getString(R.string.generic_app_nointernetconnection), null);
		}
		return connected;
	}

	/**
	 * True when the server answers a HEAD request for the URL within timeoutMs milliseconds with
	 * a success or redirect status. Blocks, so it is for background threads.
	 */
	public static boolean ping(String url, int timeoutMs) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			int status = connection.getResponseCode();
			return status >= 200 && status < 400;
		} catch (IOException e) {
			Log.d(TAG, "ping: " + url + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean downloadURL(String url, String destinationPath, SSProgressDialog progressDialog) {
		return downloadURL(url, destinationPath, DEFAULT_DOWNLOAD_TIMEOUT_MS, progressDialog);
	}

	/**
	 * Downloads the URL into the file, following redirects. timeoutMs limits connecting and each
	 * wait for data; -1 means no limit. A progress dialog, if given, is moved from 0 to its
	 * maximum as the bytes arrive. Setting cancelDownload stops it. On failure or cancel the
	 * partial file is deleted and false is returned. Blocks, so it is for background threads.
	 */
	public static boolean downloadURL(String url, String destinationPath, int timeoutMs, SSProgressDialog progressDialog) {
		cancelDownload = false;
		File destination = new File(destinationPath);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(true);
			if (timeoutMs >= 0) {
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.w(TAG, "downloadURL: " + url + " answered " + status);
				return false;
			}
			long length = connection.getContentLengthLong();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(destination);
			boolean complete = false;
			try {
				byte[] buffer = new byte[16384];
				long received = 0;
				int count;
				while ((count = input.read(buffer)) != -1) {
					if (cancelDownload) {
						break;
					}
					output.write(buffer, 0, count);
					received += count;
					if (progressDialog != null && length > 0) {
						progressDialog.setProgress((int) (received * progressDialog.getMax() / length));
					}
				}
				complete = !cancelDownload;
			} finally {
				output.close();
				input.close();
			}
			if (!complete) {
				destination.delete();
			}
			return complete;
		} catch (IOException e) {
			Log.w(TAG, "downloadURL: " + url + ": " + e);
			destination.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Android before 5.0 cannot reach servers that require TLS 1.2, so there https URLs are
	 * changed to http. Elsewhere the URL is returned as it is.
	 */
	public static String convertToHTTPIfNeeded(String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url.startsWith("https://")) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}

	/**
	 * Name of the Wi-Fi network the device is on, without quotes; null when it is on none or the
	 * name is not available.
	 */
	public static String currentNetworkSSID() {
		WifiManager wifiManager = (WifiManager) SkySafariApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return null;
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * A place name for the coordinates (degrees) from the device's geocoder: the full address
	 * with fullAddress, else locality and region. "" when none is found. Blocks, so it is for
	 * background threads.
	 */
	public static String reverseGeocodeLocation(double latitude, double longitude, boolean fullAddress) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> addresses = new Geocoder(SkySafariApp.getInstance(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return "";
			}
			Address address = addresses.get(0);
			if (fullAddress && address.getMaxAddressLineIndex() >= 0) {
				return address.getAddressLine(0);
			}
			StringBuilder place = new StringBuilder();
			String[] parts = { address.getLocality(), address.getAdminArea(), address.getCountryName() };
			for (String part : parts) {
				if (part != null && part.length() > 0 && place.indexOf(part) < 0) {
					if (place.length() > 0) {
						place.append(", ");
					}
					place.append(part);
				}
			}
			return place.toString();
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "reverseGeocodeLocation: " + e);
			return "";
		}
	}

	// ---------------------------------------------------------------------------------------
	// Device and app

	public static String getAndroidID(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * True when the Build properties are those an Android emulator reports.
	 */
	public static boolean isRunningOnEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * Opens the app's page in the store app, or in the browser when there is no store app.
	 */
	public static void rateApp(Activity activity) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Writes the app's log to a file in the cache folder and offers it to an e-mail or sharing app.
	 */
	public static void emailLogFile(Activity activity) {
		File logFile = new File(activity.getCacheDir(), "Log.txt");
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "threadtime", "-f", logFile.getAbsolutePath() });
			process.waitFor();
		} catch (IOException e) {
			Log.e(TAG, "emailLogFile: " + e);
			return;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, SkySafariApp.appName() + " " + BuildConfig.VERSION_NAME);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + logFile.getName()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.help_emaillogfile)));
	}

	/**
	 * A chooser that offers the target intent only to the apps that handle the selector intent
	 * (for example only e-mail apps, through a "mailto:" selector). Throws
	 * ActivityNotFoundException when no app handles the selector.
	 */
	public static Intent getSelectiveIntentChooser(Context context, Intent selectorIntent, Intent targetIntent, CharSequence title) {
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(selectorIntent, 0);
		List<Intent> targets = new ArrayList<Intent>();
		for (ResolveInfo app : apps) {
			Intent target = new Intent(targetIntent);
			target.setPackage(app.activityInfo.packageName);
			targets.add(target);
		}
		if (targets.isEmpty()) {
			throw new ActivityNotFoundException("No app handles " + selectorIntent);
		}
		Intent chooser = Intent.createChooser(targets.remove(0), title);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
		return chooser;
	}

	/**
	 * After the user confirms, sets every chart setting back to its default, saves that as the
	 * current settings and refreshes the settings list.
	 */
	public static void revertToDefaults(SettingsMainFragment fragment) {
		Activity activity = fragment.getActivity();
		showAlertOKCancel(activity, activity.getString(R.string.setsaved_revertcharttofactory), null,
				activity.getString(R.string.generic_app_ok), activity.getString(R.string.generic_app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) {
							return;
						}
						Settings settings = SkySafariActivity.currentInstance.settings;
						// An empty set makes every setting fall back to its default.
						long csettings = CSettings.createCSettings("", "");
						if (csettings != 0) {
							settings.readFromCSettings(csettings);
							CSettings.destroyCSettings(csettings);
						}
						settings.updateUIAfterReadingSettings(true);
						settings.saveToDefaults();
						SettingsMainFragment.updateIfNeeded();
					}
				});
	}
}
