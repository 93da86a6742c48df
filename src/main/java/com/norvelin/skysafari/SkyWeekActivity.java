/*
 * Shows the weekly sky events page in a WebView, loaded either from a locally unzipped copy of a
 * zip archive or straight from the web site. On each resume, reloadData either loads the site page
 * or, at most once per 30 minutes, runs CheckForUpdate in the background. CheckForUpdate compares
 * the server's Last-Modified time with the one saved in preferences and may start EventsDownloader
 * to fetch and unzip the archive. Both tasks finish on the UI thread by loading Events.html
 * through loadUrlInBrowser, which adds a stylesheet chosen by appTheme. Fields such as
 * lastModified, needsLoadHTML and progressDialog carry state between these tasks, the menu
 * handlers and the WebView client.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SkyWeekActivity extends AppCompatActivity {
    private static final String TAG = "SkyWeekActivity";

    /**
     * Base of every remote URL: the zip archive and, in web-site mode, the page files under
     * CurrentWeekAndroid/.
     */
    public static String SITE_URL = "https://mobile-data.astro-weekly.example/SkyWeek/";
    static final String CURRENT_WEEK_ZIP = "CurrentWeekAndroid.zip";
    /**
     * The same key is written as a string literal in onKeyDown, EventsDownloader and
     * CheckForUpdate, so renaming it means changing those too.
     */
    static final String CURRENT_WEEK_LAST_MODIFIED_KEY = "CurrentWeekLastModified";
    static final int MENU_REGULAR_COLOR = Color.WHITE;
    /**
     * Opaque dark red in ARGB, used for menu backgrounds when appTheme is 3.
     */
    static final int MENU_NIGHT_VISION_COLOR = 0xFF990000;

    WebView mWebView;

    /**
     * Theme code read from the "AppTheme" preference: 2 selects the Onyx stylesheet, 3 night
     * vision (red menus and the NightVision stylesheet), and any other value Classic.
     */
    int appTheme = 2;
    boolean needsLogin;
    /**
     * When true, pages load from SITE_URL and no zip is downloaded; toggled by five search-key
     * presses and not saved, so each new activity instance starts in zip mode.
     */
    boolean useWebSiteDirectly = false;
    /**
     * True until a page has been loaded; an up-to-date check loads Events.html only while this is
     * still true, so later resumes with a current cache leave the shown page alone.
     */
    boolean needsLoadHTML = true;
    ProgressDialog progressDialog;
    /**
     * If set when the activity resumes, this URL is loaded with a progress dialog in place of
     * reloadData, then cleared.
     */
    String pendingURL;
    /**
     * Number of search-key presses in the current sequence, counted by onKeyDown.
     */
    int findCount;
    long findSequenceStart;
    /**
     * Time of the last update check in ms; zero makes the next reloadData check at once.
     */
    long lastTimeCheckedForUpdate;
    /**
     * Server Last-Modified time fetched by CheckForUpdate on a background thread and saved to
     * preferences by EventsDownloader after a successful download; zero means unknown.
     */
    long lastModified;

    /**
     * Icon menu item views captured at inflation so onPrepareOptionsMenu can recolor them after a
     * theme change.
     */
    ArrayList<View> menuViews = new ArrayList<>();

    private void colorMenuView(View iv) {
        if (appTheme == 3) {
            iv.setBackgroundColor(MENU_NIGHT_VISION_COLOR);
        } else {
            iv.setBackgroundColor(MENU_REGULAR_COLOR);
        }
    }

    /**
     * The indeterminate progress dialog is dismissed by EventsDownloader.onPostExecute or by
     * onPageFinished, whichever runs first.
     */
    private void downloadCurrentWeek() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.skyweek_downloadingevents), true);
        new EventsDownloader().execute();
    }

    /* Capture the menu view so we can color it later.. */
    protected void installMenuViewsCapture() {
        // Only the icon menu item class is intercepted; returning null for any other name, or
        // after an inflation error, lets the inflater create the view the usual way.
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs)
            {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try { // Ask our inflater to create the view
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);
                        // Keep the view so it can be recolored when the menu is prepared,
                        // and recolor it once it has been put in place.
                        menuViews.add(view);
                        new Handler().post(new Runnable() {
                            public void run() {
                                colorMenuView(view);
                            }
                        });
                        return view;
                    }
                    catch (InflateException e) {}
                    catch (ClassNotFoundException e) {}
                }

                return null;
            }
        };
        // A LayoutInflater accepts only one factory, so the capture is installed only when none is
        // set; otherwise menu items are not captured and keep their default background.
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(factory);
        }
    }

    /**
     * Appends a cssfile query naming the theme's stylesheet; for example, with theme 3,
     * .../Events.html becomes .../Events.html?cssfile=NightVision.css. The query is appended as
     * is, so urlStr must not already contain one.
     */
    private void loadUrlInBrowser(String urlStr) {
        StringBuffer urlBuf = new StringBuffer(urlStr);
        urlBuf.append("?cssfile=");
        if (appTheme == 2) {
            urlBuf.append("Onyx");
        } else if (appTheme == 3) {
            urlBuf.append("NightVision");
        } else {
            urlBuf.append("Classic");
        }
        urlBuf.append(".css");
        mWebView.loadUrl(urlBuf.toString());
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.skyweek);
        installMenuViewsCapture();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to theme 2 (Onyx) when the preference was never saved.
        appTheme = prefs.getInt("AppTheme", 2); 
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new SkyWeekWebViewClient());
        WebSettings s = mWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        mWebView.setBackgroundColor(0xFF000000);
        needsLoadHTML = true;
        // Default result seen by the caller if the activity finishes without setting another.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ok = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.skyweek_menu, menu);
        return ok;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restore the control buttons background to match the screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recolors every captured view each time the menu is about to show, so a theme change made
        // since inflation is reflected.
        for (View v : menuViews) {
            colorMenuView(v);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /* Back navigates within the web view; five quick search presses toggle the data source. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history when it can; otherwise it falls through to the
        // default handling, which normally finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            long time = System.currentTimeMillis();
            long patience = time - findSequenceStart;
            // A press more than 5 seconds after the sequence start begins a new sequence. For
            // example, presses at 0, 1, 2, 3 and 4 s reach count 5 and toggle the mode, while a
            // press at 6 s restarts the count at 1.
            if (patience > 5000) {
                findCount = 1;
                findSequenceStart = time;
            } else {
                findCount++;
                if (findCount >= 5) { // 5 seconds, 5 taps - toggle the update way
                    if (useWebSiteDirectly) {
                        useWebSiteDirectly = false;
                        Toast.makeText(this, R.string.skyweek_usingdownloadedzip, Toast.LENGTH_LONG).show();
                    } else {
                        useWebSiteDirectly = true;
                        Toast.makeText(this, R.string.skyweek_usingwebsite, Toast.LENGTH_LONG).show();
                    }
                    // Clearing both the in-memory check time and the stored Last-Modified makes
                    // reloadData check at once; in zip mode it then downloads again, since a
                    // server time of zero or any positive time counts as newer than zero.
                    lastTimeCheckedForUpdate = 0;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("CurrentWeekLastModified", 0);
                    editor.commit();
                    reloadData();
                    // The count restarts from zero, but findSequenceStart is kept.
                    findCount = 0;
                }
            }
            // Search presses are always consumed, even when they do not complete a sequence.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.menu_item_night_vision) {
            // Toggles between 3 and 2, so any other theme value becomes 3.
            if (appTheme == 3) {
                appTheme = 2;
            } else {
                appTheme = 3;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("AppTheme", appTheme);
            editor.commit();
            // Reloads Events.html so the new stylesheet applies at once; the saved preference only
            // matters for the next onCreate.
            reloadUI();
            // Clear the history once the page has been reloaded with the new theme.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mWebView.clearHistory();
                }
            });
        } else if (itemID == R.id.menu_item_home) {
            String url = siteResourceURLFor("Events.html");
            loadUrlInBrowser(url);
            mWebView.clearHistory();
        } else if (itemID == R.id.menu_item_force_refresh) {
            downloadCurrentWeek();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingURL != null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.generic_app_loadingsuspensiondots), true);
            mWebView.loadUrl(pendingURL);
            pendingURL = null;
        } else {
            // Runs on every resume, including the first one after onCreate, which is what first
            // loads the page.
            reloadData();
        }
    }

    private void reloadData() {
        if (useWebSiteDirectly) {
            String url = siteResourceURLFor("Events.html");
            loadUrlInBrowser(url);
            needsLoadHTML = false;
        } else {
            // 30 * 60 * 1000 = 1,800,000 ms. The check time is recorded before the task starts, so
            // a failed check is also not repeated until the interval has passed.
            final long INTERVAL_MS = 30 * 60*1000;
            long now = System.currentTimeMillis();
            if (now - lastTimeCheckedForUpdate > INTERVAL_MS) {
                lastTimeCheckedForUpdate = now;
                new CheckForUpdate().execute();
            } else {
                Log.i(TAG, "Skipping update check");
            }
        }
    }

    private void reloadUI() {
        String url = siteResourceURLFor("Events.html");
        loadUrlInBrowser(url);
    }

    /**
     * Dismisses the progress dialog when a page finishes loading, and turns chart: links into
     * launches of the star chart activity.
     */
    private class SkyWeekWebViewClient extends SSWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Zoom controls are off for the events page in the CurrentWeekAndroid folder and on
            // for any other page.
            boolean disableZoom = url.contains("CurrentWeekAndroid/Events.html");
            view.getSettings().setBuiltInZoomControls(!disableZoom);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("chart:")) { // Launch SSA to display the corresponding star chart.
                // The part after the prefix is resolved as a file under CurrentWeekAndroid; for
                // example, chart:a.zip becomes siteResourceURLFor("a.zip").
                String zipURL = url.substring("chart:".length());
                String fileURL = siteResourceURLFor(zipURL);
                Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(fileURL));
                AppActivity.markIntentForSecondaryActivity(intent);
                intent.putExtra("SkyWeekMode", true);
                startActivity(intent);
                return true;
            }
            // Returning false lets the WebView load every other URL itself.
            return false;
        }
    }

    public String siteResourceURLFor(String filePath) {
        String siteResourceURL;
        if (useWebSiteDirectly) {
            siteResourceURL = SITE_URL + "CurrentWeekAndroid/" + filePath;
        } else {
            // Use the locally unzipped copy
            String path = Utility.getExternalFilesPathFromActivity(this);
            siteResourceURL = "file://" + path + File.separator + "CurrentWeekAndroid" + File.separator + filePath;
        }
        return siteResourceURL;
    }

    private void unableToDownload(final String urlStr) {
        SSAlertDialogBuilder alert = new SSAlertDialogBuilder(this);
        alert.setMessage(R.string.skyweek_unabletodownloadcheckinternet);
        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Make sure we have a cached version, or die.
                if (urlStr.startsWith("file://")) {
                    String path = urlStr.substring("file://".length());
                    File f = new File(path);
                    if (!f.exists()) {
                        System.exit(-1);
                    } else {
                        loadUrlInBrowser(urlStr);
                    }
                }
            }
        };
        alert.setNeutralButton(getString(R.string.generic_app_ok), handler);
        alert.show();
    }

    /**
     * Downloads the archive, removes the previously unzipped folder, unzips the new archive into
     * the same path, then loads the events page on the UI thread.
     */
    private class EventsDownloader extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            // In web-site mode nothing is fetched and the task simply reports success.
            if (!useWebSiteDirectly) {
                String path = Utility.getExternalFilesPathFromActivity(SkyWeekActivity.this);
                String zipURL = SITE_URL + CURRENT_WEEK_ZIP;
                String zipPath = path + File.separator + CURRENT_WEEK_ZIP;
                // On download failure, the task returns before removing anything, so the old
                // unzipped folder stays in place for unableToDownload to fall back on.
                if (!Utility.downloadURL(zipURL, zipPath, null))  {
                    return false;
                }
                File unzippedDir = new File(Utility.getExternalFilesDirFromActivity(SkyWeekActivity.this), "CurrentWeekAndroid");
                // Removing the folder first ensures no files from the old archive remain beside
                // the new ones.
                Utility.removeDirectory(unzippedDir);
                Utility.unzip(zipPath, path);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            final String urlStr = siteResourceURLFor("Events.html");
            // Failure only matters in zip mode; in web-site mode the page is loaded straight from
            // the site.
            if (!succeeded && !useWebSiteDirectly) {
                unableToDownload(urlStr);
            } else {
                // The server time is stored only after a successful download, so later checks
                // compare against the archive actually on disk; zero (unknown) is not stored.
                if (!useWebSiteDirectly && lastModified != 0) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkyWeekActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("CurrentWeekLastModified", lastModified);
                    editor.commit();
                }
                loadUrlInBrowser(urlStr);
                needsLoadHTML = false;
            }
        }
    }

    /**
     * Decides in the background whether to download: RESULT_DOWNLOAD when no local zip exists or
     * the server copy is newer, RESULT_UP_TO_DATE otherwise, and RESULT_ERROR when an exception
     * leaves the default in place.
     */
    private class CheckForUpdate extends AsyncTask<Void, Void, Integer> {
        static final int RESULT_UP_TO_DATE = 0;
        static final int RESULT_DOWNLOAD = 1;
        static final int RESULT_ERROR = 2;

        String urlStr = SITE_URL + CURRENT_WEEK_ZIP;

        @Override
        protected Integer doInBackground(Void... args) {
            int result = RESULT_ERROR;
            try {
                // Check to see if we have download anything yet. No, then return now
                File f = new File(Utility.getExternalFilesDirFromActivity(SkyWeekActivity.this), "CurrentWeekAndroid.zip");
                if (!f.exists()) {
                    Log.i(TAG, "Local cache file does not exist");
                    return RESULT_DOWNLOAD;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkyWeekActivity.this);
                long currentLastModified = prefs.getLong("CurrentWeekLastModified", 0);
                URL url = new URL(urlStr);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // getLastModified gives 0 when the server sends no Last-Modified header; 0 counts
                // as newer below, so the archive is then downloaded.
                lastModified = httpConnection.getLastModified();
                httpConnection.disconnect();
                // For example, stored 1000 and server 2000 leads to a download, server 1000 means
                // up to date, and server 0 also leads to a download.
                if (lastModified == 0 || lastModified > currentLastModified) {
                    Log.i(TAG, "Last modified more recent than cached");
                    result = RESULT_DOWNLOAD;
                } else {
                    result = RESULT_UP_TO_DATE;
                    Log.i(TAG, "Skipping download because last modified is current");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case RESULT_ERROR: {
                    String urlStr = SkyWeekActivity.this.siteResourceURLFor("Events.html");
                    unableToDownload(urlStr);
                    break;
                }
                case RESULT_DOWNLOAD: {
                    downloadCurrentWeek();
                    break;
                }
                case RESULT_UP_TO_DATE: {
                    // When a page has already been shown, an up-to-date result leaves it
                    // untouched.
                    if (needsLoadHTML) {
                        urlStr = siteResourceURLFor("Events.html");
                        loadUrlInBrowser(urlStr);
                        needsLoadHTML = false;
                    }
                }
            }
        }
    }
}
