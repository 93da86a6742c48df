/*
 * Imports a settings file or an observing list, opened through a view intent, into the app's own
 * storage. onCreate passes view intents to handleIntent. For http and https links, a background
 * task first downloads the file into the cache directory and then hands its file Uri to
 * loadSettings; any other Uri goes straight to loadSettings. loadSettings reads the first
 * characters of the content to tell a settings file from an observing list, copies the bytes into
 * the matching directory under a derived name, and reports the result in a dialog or toast.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportActivity extends AppCompatActivity {
    private static final String TAG = "ImportActivity";

    /**
     * Does one read of up to 100 chars as UTF-8 and trims leading whitespace before matching the
     * two header prefixes. It returns an empty string when neither prefix matches, when the source
     * is empty, or when opening or reading throws IOException; loadSettings then shows the
     * unrecognized-type alert.
     */
    private String getFileType(Uri uri) {
        String extension = "";
        char[] buffer = new char[100];
        try {
            ContentResolver contentResolver = getContentResolver();
            try (InputStream inputStream = contentResolver.openInputStream(uri);
                 InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8")) {
                StringBuilder data = new StringBuilder();
                int n = reader.read(buffer);
                // read returns -1 at end of stream, so an empty source skips the matching and
                // leaves the extension empty.
                if (n > 0) {
                    data.append(buffer, 0, n);
                    String dataString = data.toString().trim();
                    if (dataString.startsWith("SkySafariSettingsVersion")) {
                        extension = ".skyset";
                    } else if (dataString.startsWith("SkySafariObservingListVersion")) {
                        extension = ".skylist";
                    }
                }
            }
        } catch (IOException e) {
        }
        return extension;
    }

    private void handleIntent(Intent intent) {
        Uri importUri = intent.getData();
        Log.d(TAG, "handleIntent " + importUri);

        String scheme = intent.getScheme();

        // loadSettings reads through the content resolver, so remote links are first downloaded to
        // a local file. loadSettings then runs later, from onPostExecute.
        if (scheme.equals("http") || scheme.equals("https")) {
            SettingsDownloader downloader = new SettingsDownloader(importUri);
            downloader.execute();
        } else {
            loadSettings(importUri);
        }
    }

    private void loadSettings(Uri importUri) {
        String scheme = importUri.getScheme();
        String fileType = getFileType(importUri);
        Log.d(TAG, "handleIntent " + importUri + " filetype = " + fileType);
        if (fileType.equals(".skyset")) {
            // Settings are taken only from content and file Uris; any other scheme returns with no
            // alert and no toast.
            if (scheme == null) {
                return;
            }
            else if (!scheme.equals("content") && ! scheme.equals("file")) {
                return;
            }
            try {
                Date d = new Date();
                java.text.SimpleDateFormat timestampFmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The default name is the localized saved-settings label followed by the current
                // time in brackets. Content Uris keep this name.
                String dateString = getString(R.string.import_savedSettingsName) + " [" + timestampFmt.format(d) + "]";

                // For file Uris, the source name without its last extension replaces the timestamp
                // name: "night.skyset" becomes "night", and a name with no dot is used whole. This
                // also covers downloads, since SettingsDownloader passes a file Uri of its cache
                // copy.
                if (scheme.equals("file")) {
                    String path = importUri.getPath();
                    File file = new File(path);
                    dateString = file.getName();
                    int lastDot = dateString.lastIndexOf(".");
                    if (lastDot >= 0) {
                        dateString = dateString.substring(0, lastDot);
                    }
                }

                // FileOutputStream truncates an existing file, so importing under a name already
                // in the saved-settings directory replaces that file.
                final String outPath = Utility.savedSettingsDir().getAbsolutePath() + File.separator +
                        dateString + ".skyset";
                System.out.println("Saving settings to: " + outPath);

                ContentResolver contentResolver = getContentResolver();
                // Both streams close whether the copy finishes or throws. An IOException here
                // jumps to the catch, so the success dialog is shown only after a complete copy.
                try (InputStream inputStream = contentResolver.openInputStream(importUri);
                     OutputStream outputStream = new FileOutputStream(outPath)) {
                    Utility.copy(inputStream, outputStream);
                }

                // Both buttons share this listener. The positive one opens SkySafariActivity in
                // settings-view mode on the saved copy, and either button finishes this activity.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            // This points at the copy in the saved-settings directory, not at the
                            // incoming Uri, which may be a content Uri or a cache download.
                            Uri importUri = Uri.fromFile(new File(outPath));
                            intent.setData(importUri);
                            intent.putExtra("ViewSettingsMode", true);
                            startActivity(intent);
                        }

                        finish();
                    }
                };


                // The derived name is inserted into the localized success message, so the user
                // sees the name the file was saved under.
                String message = String.format(getString(R.string.import_settingsimportedsuccess), dateString);
                SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this);
                alertBuilder.setTitle(R.string.import_settingsimported);
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton(R.string.generic_app_view, listener);
                alertBuilder.setNegativeButton(R.string.generic_app_ok, listener);
                alertBuilder.show();


            } catch (IOException e) {
                System.out.println("Unable to import Settings File");
                Toast.makeText(ImportActivity.this, R.string.import_unabletoimport, Toast.LENGTH_LONG).show();
            }
        }
        else if (fileType.equals(".skylist")) {
            if (scheme == null) {
                return;
            }
            else if (!scheme.equals("content") && ! scheme.equals("file")) {
                return;
            }

            // Observing-list import is allowed only when one of these four SkySafariApp flags is
            // set; otherwise the user gets a not-supported alert and nothing is copied.
            if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.STAR_SEEK && !SkySafariApp.STELLA_ACCESS) {
                Utility.showAlert(this, getString(R.string.import_importdata), getString(R.string.import_datanotsupported), null);
                return;
            }

            try {
                Date d = new Date();
                java.text.SimpleDateFormat timestampFmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = getString(R.string.import_importedlist) + timestampFmt.format(d) + "]";

                if (scheme.equals("file")) {
                    String path = importUri.getPath();
                    File file = new File(path);
                    dateString = file.getName();
                    int lastDot = dateString.lastIndexOf(".");
                    if (lastDot >= 0) {
                        dateString = dateString.substring(0, lastDot);
                    }
                }

                // Unlike the settings branch, this one creates the lists directory, including
                // missing parents, before writing.
                File observingListsDir = Utility.observingListsDirFromActivity(this);
                if (!observingListsDir.exists()) {
                    observingListsDir.mkdirs();
                }
                String observingListPath = observingListsDir.getAbsolutePath() + File.separator +
                        dateString + ".skylist";
                System.out.println("Saving observing list to: " + observingListPath);

                ContentResolver contentResolver = getContentResolver();
                try (InputStream inputStream = contentResolver.openInputStream(importUri);
                     OutputStream outputStream = new FileOutputStream(observingListPath)) {
                    Utility.copy(inputStream, outputStream);
                }


                // This listener finishes the activity whenever showAlert invokes it.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                String message = String.format(getString(R.string.import_observinglistimportedsuccessfully), dateString);
                Utility.showAlert(this, getString(R.string.import_observinglistimported), message, listener);


            } catch (IOException e) {
                System.out.println(getString(R.string.import_observinglistunabletoimport));
                Toast.makeText(ImportActivity.this, R.string.import_observinglistunabletoimport, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // This is reached when getFileType returned an empty string, which includes content
            // that could not be read at all.
            Utility.showAlert(this, getString(R.string.import_importdata), getString(R.string.import_unrecognizedfiletype), null);
        }
    }

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only ACTION_VIEW intents are handled. A launch with any other action, or none, does
        // nothing further.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            handleIntent(intent);
        }

    }

    /**
     * Downloads a remote file into the app cache directory off the UI thread while a
     * non-cancelable progress dialog is shown, then hands the local copy to loadSettings.
     */
    private class SettingsDownloader extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private String destination;
        private Uri uri;

        public SettingsDownloader(Uri uri) {
            this.uri = uri;
            String segment = uri.getLastPathSegment();
            // Keep only the file name so the download stays inside the cache directory
            if (segment != null) {
                segment = new File(segment).getName();
            }
            // When the Uri has no path segments, segment is null and string concatenation names
            // the file "null" in the cache directory.
            destination = getCacheDir().getAbsolutePath() +
                    File.separator + segment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ImportActivity.this, null,
                    getString(R.string.generic_app_downloadingfile), true, false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // This runs on a background thread. The Boolean from Utility.downloadURL picks the
            // branch in onPostExecute.
            return Utility.downloadURL(uri.toString(), destination, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is dismissed on both outcomes, before either the import or the
            // failure toast.
            progressDialog.dismiss();
            if (result) {
                Uri importUri = Uri.fromFile(new File(destination));
                loadSettings(importUri);
            } else {
                Toast.makeText(ImportActivity.this, getString(R.string.generic_app_unabletodownloadfile), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
