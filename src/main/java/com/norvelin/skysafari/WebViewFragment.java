/*
 * Shows either a URL or an inline HTML string in a WebView under a custom title, and intercepts
 * link taps. Image links open in an image viewer if the file can be found. .skyset and .skylist
 * links are downloaded in the background by FileDownloader, which then announces and rescans the
 * file or opens it. The caller sets url or html, plus title and showSettingsFiles, before the view
 * is created, and url wins when both are set. A static currentInstance points at this fragment
 * from onCreateView until onDestroy, and the Back key walks WebView history before the activity
 * gets it.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class WebViewFragment extends CustomTitleFragment
{
        /**
         * Passed as the history URL for inline HTML, so onReceivedError can recognise a failing
         * load of it by this prefix and restore the page.
         */
        private static String BASE_URL = "base://base";
    
        /**
         * When non-null this is loaded instead of html, and onCreateView replaces it with its
         * localized form.
         */
        String url;
    
        String html;
    
        private WebView webView;
    
        String title;
    
        /**
         * When false, a .skyset download is only saved to the settings directory and announced
         * instead.
         */
        boolean showSettingsFiles;   // click on .skyset file opens it in view settings mode
    
        @Override
        public View onCreateView(LayoutInflater i, ViewGroup g, Bundle savedInstanceState) {
            // Cleared again in onDestroy, so other code sees null once the fragment is gone.
            currentInstance = this;
            mainView = i.inflate(R.layout.web_view, g, false);
            // A null title becomes an empty string.
            installCustomTitle(title == null ? "" : title);
    
    
            webView = (WebView) mainView.findViewById(R.id.webView_webView);
            webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));
            webView.setWebViewClient(new MyWebViewClient());
    
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setAllowFileAccess(true);
    
            // enlarge text on Chrome builds
            if (SkySafariApp.FOR_CHROME)
                webSettings.setTextZoom(150);
    
    
            if (url != null) {
                // The field itself is overwritten, so later reads see the localized URL.
                url = Utility.localizedUrl(url);
                webView.loadUrl(url);
    
            } else {
                // Set base url to allow access to other files under asset
                webView.loadDataWithBaseURL("file:///skysafaridata/Help/", html, "text/html", "utf-8", BASE_URL);
            }
    
            return mainView;
        }
    
        @Override
        public void onDestroy() {
            super.onDestroy();
            currentInstance = null;
        }
    
        static WebViewFragment currentInstance;
    
    
        // WebView implementation
        private class MyWebViewClient extends SSWebViewClient
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Every intercepted link is printed to standard output.
                System.out.println("Loading url: " + url);
    
                // The suffix test is case-sensitive, so "photo.JPG" skips every branch and gets
                // default WebView handling.
                if (url.endsWith(".jpg") || url.endsWith(".png")) {
                    
                    boolean imageAvail;
                    
                    // Links into the bundled data are stripped to a resource path and checked
                    // inside the zip. url is reassigned here, so the image viewer gets the
                    // stripped form.
                    if ( url.contains("file:///skysafaridata/")) {
                        url = Utility.stripZip_Asset(url);
                        imageAvail = Utility.zipResourceExists(url);
                        
                    } else {
                        URL u;
                        try {
                            u = new URL(url);
                        } catch (MalformedURLException e) {
                            // Returning true stops the WebView from loading the malformed link,
                            // and nothing is shown.
                            return true;    // accept but do nothing
                        }

                        String imageFileName = Utility.urlDecode(u.getPath());
                        File imageFile = new File(imageFileName);
    
                        imageAvail = imageFile.exists();
                    }
                    
                    // A missing image is reported and the link is consumed, so the WebView never
                    // tries to load it.
                    if (!imageAvail) {
                        Utility.showAlert(getActivity(), getString(R.string.webview_imageunavailable),
                                getString(R.string.wevview_imageunavailablemessage), null);
                        return true; // skip this image link, it's not found
                    }
                    
                    ImageViewFragment imageViewFragment = new ImageViewFragment();
                    imageViewFragment.uri = Uri.parse(url);
                    // The viewer is pushed into the main content view, not into this fragment's
                    // container.
                    CommonFragment.addFragment(imageViewFragment, R.id.mainContentView);
                        
                    return true;
                }
    
                // download and auto-install .skyset files
                else if (url.endsWith(".skyset") && showSettingsFiles) {
                    // This branch must stay ahead of the generic .skyset branch. It sends the file
                    // to the cache directory, overriding the constructor's default, and shows a
                    // progress dialog.
                    FileDownloader downloader = new FileDownloader(url);
                    downloader.setDownloadDirectory(getActivity().getCacheDir());
                    downloader.showProgress = true;
                    downloader.execute();
                    return true;
                }
    
                // download and save .skyset and .skylist files
                else if (url.endsWith(".skyset") || url.endsWith(".skylist")) {
                    // The destination is the constructor's default directory, with no progress
                    // dialog.
                    new FileDownloader(url).execute();
                    return true;
                }
    
                // Returning false lets the WebView follow the link itself.
                return false;    // use default URL handling for links
            }
            
            /**
             * Relative links in the inline HTML resolve against BASE_URL, so a failure there means
             * the inline page was lost. It is reloaded, and history is cleared 200 ms later.
             */
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                // intercept error on base URL that is used to access several sub-pages
                if (failingUrl.startsWith(BASE_URL)) {
                    // restore base URL
                    webView.loadDataWithBaseURL("file:///skysafaridata/Help/", html, "text/html", "utf-8", BASE_URL);
                    
                    // clear history list to remove failing url page, otherwise back-button ends up not working
                    Utility.runAfterDelay(new Runnable() {
                            public void run() {
                                // This drops every history entry, so the next Back press falls
                                // through to the activity.
                                webView.clearHistory();
                            }
                        }, 200);
                }
            }
        }
        
        
        /** Download a file in background */
        private class FileDownloader extends AsyncTask<Void, Void, Boolean>
            {
                /**
                 * Created only when showProgress is true; it stays null otherwise, and
                 * onPostExecute checks for that.
                 */
                private ProgressDialog progressDialog;
                private String url;
                private File localFile;
                /**
                 * Decided only by the .skyset suffix; any other URL is handled as an observing
                 * list.
                 */
                private boolean isSettingsFile; // else observing list file
                /**
                 * Set when the dialog is cancelled. The download itself keeps running, and only
                 * the result handling is skipped.
                 */
                private boolean canceled;
                boolean showProgress;   // false by default
                
                /**
                 * Chooses the default destination from the file type. setDownloadDirectory can
                 * replace it, but only before execute, because doInBackground reads localFile.
                 */
                public FileDownloader(String remoteURL) {
                    url = remoteURL;
                    isSettingsFile = remoteURL.endsWith(".skyset");
                    
                    // download to same directories as shown in other viewers
                    File parentDir = isSettingsFile ? Utility.savedSettingsDir(): Utility.observingListsDir();
                    localFile = fileInDirectory(parentDir);
                }
                
                public void setDownloadDirectory(File f) {
                    localFile = fileInDirectory(f);
                }
                
                // keep only the file name of the url's last path segment, so the file is created directly inside dir
                private File fileInDirectory(File dir) {
                    String fileName = new File(Uri.parse(url).getLastPathSegment()).getName();
                    return new File(dir, fileName);
                }
                
                // Before the background task starts, show progress modal alert
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    
                    if (showProgress) {
                        // The dialog is indeterminate and cancelable, and cancelling it sets
                        // canceled.
                        progressDialog = ProgressDialog
                                             .show(getActivity(), null, getString(R.string.generic_app_downloadingfile), true, true);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                public void onCancel(DialogInterface dialog) {
                                    canceled = true;
                                }
                            });
                    }
                }
                
                // download on background thread
                @Override
                protected Boolean doInBackground(Void... nothing) {
                    String savePath = localFile.getAbsolutePath();
                    // The file is written straight to localFile's path, and the boolean result
                    // goes to onPostExecute.
                    boolean success = Utility.downloadURL(url, savePath, null);
                    return success;
                }
                
                // runs on ui thread after background task completes
                @Override
                protected void onPostExecute(Boolean result) {
                    // When cancelled, handling ends here; the cancel already closed the dialog.
                    if (canceled)
                        return;
                    
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    
                    if (result) {
                        // The name without its extension is what the messages show.
                        String fileName = Utility.removeExtention(localFile.getName());
                        
                        if (isSettingsFile) {
                            // In settings view mode the downloaded file opens in a new
                            // SkySafariActivity with the ViewSettingsMode extra, instead of being
                            // announced and rescanned.
                            if (showSettingsFiles) {
                                Intent intent = new Intent(getActivity().getBaseContext(), SkySafariActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.fromFile(localFile);
                                intent.setData(uri);
                                AppActivity.markIntentForSecondaryActivity(intent);
                                intent.putExtra("ViewSettingsMode", true);
                                startActivity(intent);
                            } else {
                                String fileDownloadedTitle = getString(R.string.webview_settingsfiledownloaded);
                                String fileDownloadedMessage = getString(R.string.webview_settingsfiledownmessage);
                                fileDownloadedMessage = String.format(fileDownloadedMessage, fileName);
                                Utility.showAlert(getActivity(), fileDownloadedTitle, fileDownloadedMessage, null);
        
                                // A rescan makes the new file show up among the saved settings.
                                SavedSettingsMgr.scanForSavedSettings();
                            }
                        } else {
                            String fileDownloadedTitle = getString(R.string.webview_observinglistdownloaded);
                            String fileDownloadedMessage = getString(R.string.webview_observinglistdownmessage);
                            fileDownloadedMessage = String.format(fileDownloadedMessage, fileName);
                            Utility.showAlert(getActivity(), fileDownloadedTitle, fileDownloadedMessage, null);
    
                            // A rescan makes the new list show up among the observing lists.
                            ObservingListsMgr.scanForObservingLists();
                        }
                    
                    } else {
                        Toast.makeText(getActivity(), R.string.generic_app_unabletodownloadfile, Toast.LENGTH_SHORT).show();
                    }
                }
            }
    
    
        // Hardware Back button, go back page if possible. If no backpage, return false so Activity can exit.
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is consumed only while the WebView has a page to go back to; otherwise false
            // lets the caller handle it.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
    
            return false;
        }
    
}
