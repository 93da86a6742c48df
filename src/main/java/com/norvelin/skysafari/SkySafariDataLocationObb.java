/*
 * Represents one downloadable expansion file as a data location. The constructor looks up its id
 * in SkySafariDataFileConfig for file name, expected size and version, then builds the file path
 * under the given directory and the download URL. isDownloaded accepts the file only when it
 * exists with the expected length; initialize then opens it as a zip and caches it. isReady and
 * the open and list methods all depend on that cached zip, returning null or an empty list until
 * it exists.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SkySafariDataLocationObb extends SkySafariDataFileConfig implements SkySafariDataLocation {
    private static String TAG = "SkySafariDataLocationObb";

    public String stub;
    public String fallback;
    private String displayName;
    private int downloadOrder;
    private String description;

    public String fileName;
    public String downloadURL;
    public int fileSize;
    public String versionCode;

    private File obbFile;
    /**
     * Null until initialize opens a correctly sized file; being non-null is the only readiness
     * test.
     */
    public ZipResourceFile zipResource;


    public SkySafariDataLocationObb(String stub, File obbDir, String fallback,
                                    String displayName, int downloadOrder, String description) {

        // With a null id or directory only fileName is set; obbFile stays null, so the location
        // never reports downloaded or ready.
        if (stub == null || obbDir == null) {
            this.fileName = "invalid obb file";
            return;
        }
        this.stub = stub;
        this.fallback = fallback;
        this.displayName = displayName;
        this.downloadOrder = downloadOrder;
        this.description = description;

        // see if there's an obbFile for this location.
        List obbIds = Arrays.asList(SkySafariDataFileConfig.LOCATION_IDS);
        int index = obbIds.indexOf(stub);
        // An id absent from the file table also leaves obbFile null, so getTargetFile returns null
        // and the manager neither keeps nor lists a file for it.
        if (index < 0) {
            // this is not a target location we want to manage...
            return;
        }

        this.fileName = SkySafariDataFileConfig.FILENAME_FOR_LOCATION[index];
        this.fileSize = SkySafariDataFileConfig.SIZE_FOR_LOCATION[index];
        this.versionCode = SkySafariDataFileConfig.VERSION_CODE_FOR_LOCATION[index];

        this.obbFile = new File(obbDir, fileName);
        // The file name is appended to a fixed base as one path segment.
        this.downloadURL = Uri.withAppendedPath(Uri.parse("https://obbdata.example/SkyDataV7/pro/obbs/"), fileName).toString();
    }
    /**
     * Opens the zip at most once; later calls return the cached instance.
     */
    private ZipResourceFile createZipResource() throws IOException {

        if ((zipResource == null)
                && (obbFile != null)
                && isDownloaded()) {
            zipResource = new ZipResourceFile(obbFile.getPath());
        }

        return zipResource;
    }
    public boolean isDownloaded() {
        if (obbFile == null) {
            return false;
        }

        boolean isReady = obbFile.exists();

        if (isReady) {
            // Compares the on-disk length with the configured size, e.g. 400 bytes on disk against
            // 1000 expected counts as not downloaded.
            if (obbFile.length() != fileSize) {
                // there's a file, but it's the wrong size, assume it's an aborted download.
                isReady = false;
            }
        }

        return isReady;
    }
    @Override
    public String getDownloadURL() {
        return downloadURL;
    }
    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public File getTargetFile() {
        return obbFile;
    }
    @Override
    public String getDisplayName() { return displayName; }
    @Override
    public int getDownloadOrder() { return downloadOrder; }
    @Override
    public String getDescription() { return description; }
    @Override
    public String getFallback() {
        // An empty configured fallback is reported as null, so callers need test only for null.
        if ((fallback == null) || (fallback.length() <= 0)) {
            return null;
        }

        return fallback;
    }
    @Override
    public String getLocationId() {
        return stub;
    }
    @Override
    public void initialize() {
        try {
            createZipResource();
        } catch (IOException e) {
            Log.i(TAG, "initialize: can't open " + fileName);
        }
    }
    @Override
    public boolean isReady() {
        return (zipResource != null);
    }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String aPath) throws IOException {
        AssetFileDescriptor fd = null;

        if (zipResource == null) {
            Log.w(TAG, stub + " openFdForAssetAtPath: no zip for " + aPath);
        } else {
            fd = zipResource.getAssetFileDescriptor(aPath);
            if (fd == null) {
                Log.v(TAG, stub + " openFdForAssetAtPath: failed to open " + aPath);
            }
        }

        return fd;
    }


    @Override
    public InputStream openInputStreamForAssetAtPath(String aPath) throws IOException {
        InputStream iStream = null;

        if (zipResource == null) {
            Log.w(TAG, stub + " openInputStreamForAssetAtPath: no zip for " + aPath);
        } else {
            iStream = zipResource.getInputStream(aPath);
            if (iStream == null) {
                Log.v(TAG, stub + " openInputStreamForAssetAtPath: failed to open " + aPath);
             }
        }

        return iStream;
    }
    @Override
    public String[] listAssetsForDir(String dirPath) {
        String[] assets = {};

        if (zipResource != null) {
            ZipResourceFile.ZipEntryRO[] entries = zipResource.getEntriesAt(dirPath);
            ArrayList<String> files = new ArrayList<String>();

            // Each entry is reduced to its last path component, dropping the folder part.
            for (int i = 0; i < entries.length; i++) {
                String fName = Utility.lastPathComponent(entries[i].mFileName);
                files.add(fName);
            }
            assets = files.toArray(new String[0]);
        }

        return assets;
    }


}
