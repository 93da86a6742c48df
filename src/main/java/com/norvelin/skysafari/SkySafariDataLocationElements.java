/*
 * Treats the solar system orbital elements file, located through ElementsDownloader, as a data
 * location whose whole content is one file. The expected size is the file's length if the file
 * already exists; otherwise it is -1 until a background HTTP request reports the server's content
 * length. isReady compares that expected size with the length on disk. initialize marks orbital
 * elements up to date only when the two match.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class SkySafariDataLocationElements implements SkySafariDataLocation {

    private static String TAG = "SkySafariDataLocationElements";

    private File file;
    /**
     * -1 means the expected size is not yet known, either because the size request is pending or
     * because it failed.
     */
    private long fileSize = -1;

    public SkySafariDataLocationElements() {
        this.file = ElementsDownloader.getTargetFile();
        // An existing file sets the expected size from itself, so it counts as ready at once.
        if (this.file != null && this.file.exists()) {
            this.fileSize = this.file.length();
        }
        else {
            String url = this.getDownloadURL();
            FileSizeGetter fileSizeGetter = new FileSizeGetter();

            // get our file size asynchronously
            fileSizeGetter.execute(url);
        }
    }

    @Override
    public String getLocationId() { return "skydata_solarsystem"; }
    @Override
    public String getFallback() { return "Fallback_SkyData"; }
    @Override
    public String getDescription() { return ""; }

    public boolean isDownloaded() {
        return this.file != null && this.file.exists();
    }

    @Override
    public String getDownloadURL() {
        return ElementsDownloader.getDownloadURL();
    }

    @Override
    public long getFileSize() {
        return this.fileSize;
    }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String s) throws IOException {
        ParcelFileDescriptor pdf = null;
        try {
            // The path argument is ignored: every lookup returns a descriptor covering the entire
            // file from offset 0. If the file is not found, the error is printed and null is
            // returned.
            pdf = ParcelFileDescriptor.open(this.file, ParcelFileDescriptor.MODE_READ_ONLY);

            AssetFileDescriptor afd = new AssetFileDescriptor(pdf, 0, this.file.length());
            return afd;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public InputStream openInputStreamForAssetAtPath(String s) throws IOException {
        AssetFileDescriptor afd = this.openFdForAssetAtPath(s);
        return afd == null ? null : afd.createInputStream();
    }

    @Override
    public String getDisplayName() {
        return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_SolarSystem);
    }
    @Override
    public void initialize() {
        if (this.file == null) {
            this.file = ElementsDownloader.getTargetFile();
        }
        //update the last updated date.
        if (this.file.exists()) {
            long fileSz = this.file.length();
            // Only a file whose length equals the expected size counts as complete; while the size
            // is still -1, nothing is marked.
            if (fileSz == this.fileSize) {
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.markOrbitalElementsUpToDate();
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        // For example, an expected size of 1,000 with 600 bytes on disk is not ready until the two
        // match.
        return this.isDownloaded() && this.fileSize == this.file.length();
    }

    @Override
    public int getDownloadOrder() {
        return -1;  // sorts ahead of the other locations
    }

    @Override
    public File getTargetFile() { return this.file; }

    @Override
    public String[] listAssetsForDir(String s) { return new String[0]; }

    private class FileSizeGetter extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... urls) {
            long fileSize = -1;
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection.setFollowRedirects(true);
                // Opening the connection does not send the request; getContentLength does. It
                // returns -1 when the length is unknown or too large for an int.
                URLConnection conn = url.openConnection();
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).setInstanceFollowRedirects(true);
                }

                fileSize = conn.getContentLength();
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileSize = -1;
            }
            return fileSize;
        }
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the size is stored here rather than in the
            // background method. Any exception earlier leaves the result at -1.
            SkySafariDataLocationElements.this.fileSize = result;
            Log.d(TAG, "SolarSystem.skydat should be " + SkySafariDataLocationElements.this.fileSize + " bytes");
        }
    }
}
