/*
 * Serves data straight from the application's bundled assets through an AssetManager taken from
 * the given context. It needs no download: it reports ready and downloaded, size 0, download order
 * 0, and null for the URL, id, names and target file.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class SkySafariDataLocationAssets implements SkySafariDataLocation {

    private AssetManager assetManager;

    private static String TAG = "SkySafariDataLocationAssets";

    public SkySafariDataLocationAssets(Context context) {
        super();

        // without a context the asset manager stays null and lookups return nothing
        if (context == null) {
            return;
        }
        this.assetManager = context.getAssets();
    }

    @Override
    public String getLocationId() { return null; }
    @Override
    public String getFallback() { return null; }
    @Override
    public String getDescription() { return null; }

    @Override
    public void initialize() { }

    @Override
    public int getDownloadOrder() { return 0; }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String s) throws IOException {
        // With no manager, null is returned rather than an exception. A file not found also yields
        // null, while other IOExceptions pass to the caller.
        if (this.assetManager == null) {
            Log.w(this.TAG, "openFdForAssetAtPath: no assetManager for " + s);
            return null;
        }
        try {
            return this.assetManager.openFd(s);
        }
        catch (FileNotFoundException e) {
            Log.e(this.TAG, "openFdForAssetAtPath: can't find " + s);
            System.out.println(e);
            return null;
        }
    }

    @Override
    public InputStream openInputStreamForAssetAtPath(String s) throws IOException {
        // Follows the same null rules as openFdForAssetAtPath; the caller owns the returned stream
        // and must close it.
        if (this.assetManager == null) {
            Log.w(TAG, "openInputStreamForAssetAtPath: no assetManager for " + s);
            return null;
        }
        try {
            InputStream is = this.assetManager.open(s);
            return is;
        }
        catch (FileNotFoundException e) {
            Log.e(this.TAG, "openInputStreamForAssetAtPath: can't find " + s);
            System.out.println(e);
            return null;
        }
    }

    /**
     * Always true because bundled assets ship with the app, so the download screen shows this
     * location as finished.
     */
    public boolean isReady() { return true; }

    @Override
    public long getFileSize() { return 0; }

    @Override
    public String getDownloadURL() { return null; }

    @Override
    public String getDisplayName() { return null; }

    public boolean isDownloaded() { return true; }

    @Override
    public File getTargetFile() { return null; }

    @Override
    public String[] listAssetsForDir(String s) {
        try {
            if (this.assetManager != null) {
                return this.assetManager.list(s);
            }
            else {
                return new String[0];
            }
        }
        catch (IOException e) {
            Log.e(this.TAG, "listAssetsForDir: can't access " + s);
            System.out.println(e);

            return null;
        }
    }
}
