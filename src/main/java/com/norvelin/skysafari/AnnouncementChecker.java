/*
 * Downloads a plain-text announcement from urlStr in the background and splits it by line into a
 * title, a body and an optional link. On the main thread it shows a dialog once for each distinct
 * text, remembering the last text in the default SharedPreferences. urlStr must be set before
 * execute. Any HTTP failure or empty response gives false, and nothing is shown.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicResponseHandler;

class AnnouncementChecker extends AsyncTask<Void, Void, Boolean> {
    private static final boolean TESTING = false;
    private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";

    /**
     * Passed straight to HttpGet, so it must be assigned before the task is executed.
     */
    String urlStr;

    private Activity activity;

    private String announcementStr = null;

    private String announcementTitle = "";
    private String announcementBody = "";
    private String announcementURL = null;

    public AnnouncementChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("SkySafari");
        try
        {
            HttpClientParams.setRedirecting(httpClient.getParams(), true);
            HttpGet httpGet = new HttpGet(urlStr);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws HttpResponseException
            // for a status of 300 or higher, which is handled below.
            announcementStr = httpClient.execute(httpGet, responseHandler);

            if (announcementStr != null) {
                // CRLF becomes LF so the tokenizer splits on "\n" only and the text compares the
                // same each time against the saved copy.
                announcementStr = announcementStr.trim().replace("\r\n", "\n");
                if (announcementStr.length() > 0) {
                    try {
                        // StringTokenizer skips empty tokens, so blank lines are ignored; example:
                        // "Title\n\nBody" gives the title "Title" and the body "Body". Lines after
                        // the third are dropped.
                        StringTokenizer st = new StringTokenizer(announcementStr);
                        announcementTitle = st.nextToken("\n");
                        announcementBody = st.nextToken("\n");
                        // If there is no third line, announcementURL stays null and the dialog
                        // gets only an OK button.
                        announcementURL = st.nextToken("\n");
                    } catch (NoSuchElementException ex) {
                        // fewer lines than expected: keep whatever was parsed
                    }
                } else {
                    announcementStr = null;
                }
            }
        }
        catch (HttpResponseException e)
        {
            result = false;
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            result = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        finally
        {
            // The client is closed on every path, whether or not the request succeeded.
            httpClient.close();
        }

        // An empty or missing body counts as a failure, even when the request itself succeeded.
        if (announcementStr == null)
            result = false;

        return result;
    }

    /**
     * Done in the Main thread
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result == false || announcementStr == null)
            return;

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String savedLastAnnouncement = myPrefs.getString(LAST_ANNOUNCEMENT_KEY, "");
        savedLastAnnouncement = savedLastAnnouncement.trim();  // trim off leading/trailing garbage
        announcementStr = announcementStr.replace("\r\n", "\n");  // replace carriage returns with line feeds
        // Text identical to the last one stored is not shown again; otherwise it is stored before
        // the title and body checks, so a text missing either is recorded and not shown.
        if (savedLastAnnouncement.equals(announcementStr) && !TESTING)
            return;
        else {
            SharedPreferences.Editor ed = myPrefs.edit();
            ed.putString(LAST_ANNOUNCEMENT_KEY, announcementStr);
            ed.commit();
        }

        if (!TESTING) {
            // Both a title and a body are required before a dialog appears.
            if (announcementTitle == null || announcementTitle.length() <= 0)
                return;
            if (announcementBody == null || announcementBody.length() <= 0)
                return;
        }

        DialogInterface.OnClickListener buttonCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (announcementURL != null) {
                    // Only the positive button opens the link in a browser; Cancel just closes the
                    // dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent browserActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(announcementURL));
                        activity.startActivity(browserActivity);
                    }
                }
            }
        };

        SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(activity);

        alertBuilder.setTitle(announcementTitle);
        alertBuilder.setMessage(announcementBody);
        if (announcementURL != null) {
            alertBuilder.setNegativeButton(R.string.generic_app_cancel, buttonCallback);
            alertBuilder.setPositiveButton(R.string.generic_app_view, buttonCallback);
        } else {
            alertBuilder.setPositiveButton(R.string.generic_app_ok, buttonCallback);
        }
        alertBuilder.show();
    }
}
