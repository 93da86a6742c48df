/*
 * Common contract for a source of app data, whether bundled or downloaded. It opens and lists
 * assets by path, reports download details and readiness, and gives a download order used to sort
 * locations for display.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface SkySafariDataLocation {

    String LOCATION_TYPE_ASSETS="assets";
    String LOCATION_TYPE_OBB="obb";

    long getFileSize();

    String getDownloadURL();

    AssetFileDescriptor openFdForAssetAtPath(String path) throws IOException;

    InputStream openInputStreamForAssetAtPath(String path) throws IOException;

    String[] listAssetsForDir(String path);

    String getDisplayName();

    File getTargetFile();

    String getLocationId();
    String getFallback();
    String getDescription();

    void initialize();

    int getDownloadOrder();
    boolean isReady();
}
