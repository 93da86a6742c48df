/*
 * Serves files from the activity's cache directory, read-only, named by a content URI's last path
 * segment; query, insert, update, delete and type lookup do nothing and return null or 0. Opening
 * a file needs SkySafariActivity.currentInstance.
 */
package com.norvelin.skysafari;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// This class is just for sharing temporary permissions with previews and
// other items in the cache
public class CachedFileProvider extends ContentProvider {
    /**
     * Empty until onCreate sets it from the application ID.
     */
    public static String AUTHORITY = "";
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
        // The wildcard matches any single-segment path under the authority; other URIs fail in
        // openFile.
        uriMatcher.addURI(AUTHORITY, "*", 1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if(uriMatcher.match(uri) == 1) {
            File cacheDir = SkySafariActivity.currentInstance.getCacheDir();
            // Only the last segment is used, so earlier segments don't affect which file opens.
            String filePath = cacheDir + File.separator + uri.getLastPathSegment();
            File file = new File(filePath);
            String basePath;
            String canonicalPath;
            try {
                basePath = cacheDir.getCanonicalPath();
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            // Canonical paths resolve '..' and links; the appended separator also rejects the
            // cache directory itself and siblings like cache2 whose paths merely begin with the
            // same text.
            if (!canonicalPath.startsWith(basePath + File.separator)) {
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            // Read-only whatever mode the caller requested.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return pfd;
        } else {
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

}
