/*
 * Holds a bitmap together with EXIF metadata and optional location, and writes them to the media
 * store, to an existing content URI or to a file. Each save path first compresses the bitmap into
 * its target and closes that stream. It then reopens the target as a read-write descriptor and
 * lets saveMetadataAsExifData write the tags and GPS data. The loading side reads a fixed list of
 * EXIF tags back into a map.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapWithMetadata {
    private static final String TAG = "BitmapWithMetadata";
    public static final String kCGImagePropertyExifCompositeImage = "CompositeImage";
    public static final String kCGImagePropertyExifSourceImageNumberOfCompositeImage = "SourceImageNumberOfCompositeImage";
    private Bitmap bitmap;
    /**
     * Keys are EXIF tag names; keys and values are written as their toString forms, and null
     * values are skipped.
     */
    private Map metadataMap;

    /**
     * When true, GPS data is written from the device location if there is one, and from the stored
     * degrees otherwise.
     */
    private boolean useAppLocation;
    private Location location;
    private double latitudeInDegrees;
    private double longitudeInDegrees;
    /**
     * Write-back targets used by save; saveToPhotoGallery fills mediaUri after creating a record.
     */
    Uri mediaUri;
    File mediaFile;
    boolean hasTriedToLoad = false;

    BitmapWithMetadata(Bitmap bitmap, Map metadataMap) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;
    }

    /**
     * Latitude and longitude arrive in radians and are stored in degrees. With location null,
     * saving uses setLatLong with these values.
     */
    BitmapWithMetadata(Bitmap bitmap, Map metadataMap, double latitude, double longitude) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;
        this.useAppLocation = true;
        this.latitudeInDegrees = AstroLib.RAD_TO_DEG(latitude);
        this.longitudeInDegrees = AstroLib.RAD_TO_DEG(longitude);
        this.location = null;
    }

    BitmapWithMetadata(Bitmap bitmap, Map metadataMap, boolean useAppLocation) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;

        this.useAppLocation = useAppLocation;
        if (useAppLocation) {
            // When a last location exists, the degree fields stay 0 and are not used, because
            // saving prefers the Location.
            location = SkySafariActivity.currentInstance.settings.getLastLocation();
            // Without a last known location, fall back to the sky chart's position.
            if (location == null) {
                latitudeInDegrees = AstroLib.RAD_TO_DEG((float) SkyChart.getLatitude());
                longitudeInDegrees = AstroLib.RAD_TO_DEG((float) SkyChart.getLongitude());
            }
        }
    }

    /**
     * Used only to read EXIF data from an existing image; bitmap and metadata stay null.
     */
    BitmapWithMetadata(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    Bitmap getBitmap() {
        return this.bitmap;
    }

    boolean saveToPhotoGallery(String fileName) {
        // The display name comes from the fileName argument, then from the image unique-id tag,
        // and is null when neither exists.
        Object filenice = metadataMap != null ? metadataMap.get(ExifInterface.TAG_IMAGE_UNIQUE_ID) : null;
        String picname = fileName == null ? (filenice == null ? null : filenice.toString()) : fileName;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, picname);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, PhotoGalleryFragment.GALLERY_RELATIVE_LOCATION);

            ContentResolver contentResolver = SkySafariActivity.currentInstance.getContentResolver();

            try {
                // The media store creates the record first; the image bytes are written into it
                // afterwards.
                mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (mediaUri == null) throw new IOException("Failed to create new MediaStore record");

                saveToMediaUri(mediaUri, Bitmap.CompressFormat.PNG); // Save as PNG file

                return true;

            }
            catch (IOException e) {
                //  If a new document record has been created, then it needs to be deleted.

                Log.w(TAG,e.toString());

                // Deleting the half-written record keeps an empty entry out of the gallery, and
                // clearing mediaUri stops save from writing to it later.
                if (mediaUri != null) {
                    contentResolver.delete(mediaUri, null, null);
                    mediaUri = null;
                }

                return false;

            }

        } catch (Exception e) {
            Log.w(TAG,e.toString());
        }

        return false;
    }

    /**
     * Returns true even when neither mediaUri nor mediaFile is set, because nothing was attempted
     * and no exception occurred.
     */
    public boolean save() {
        try {
            if (mediaUri != null) {
                saveToMediaUri(mediaUri, Bitmap.CompressFormat.PNG);
            } else if (mediaFile != null) {
                saveToFile(mediaFile, Bitmap.CompressFormat.PNG);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }
        return false;
    }

    public Bitmap saveToDisk() {
        try {
            // Queries every external file and scans for the row whose _id equals the last path
            // segment of mediaUri; for a URI ending in "/42", only the row with id "42" matches.
            Uri filesUri = MediaStore.Files.getContentUri("external");
            Cursor cursor = SkySafariActivity.currentInstance.getContentResolver()
                    .query(filesUri, null, null, null, null);

            if (cursor.getCount() == 0) {
                cursor.close();
                Log.d(TAG, "Bitmap not found");
                return null;
            }

            // Look for the media store entry whose id matches the last path segment of mediaUri
            Uri matchUri = null;
            while (cursor.moveToNext()) {
                int idColumn = cursor.getColumnIndex("_id");
                // Without an _id column, the first column is compared instead.
                if (idColumn < 0) idColumn = 0;
                String id = cursor.getString(idColumn);
                String[] uriParts = mediaUri.toString().split("/");
                if (id.equals(uriParts[uriParts.length - 1])) {
                    matchUri = mediaUri;
                    break;
                }
            }
            cursor.close();

            if (matchUri == null) {
                Log.d(TAG, "Cannot open uri");
                return null;
            }

            // Mode "rwt" truncates the existing content so the JPEG at quality 80 fully replaces
            // the old bytes.
            try (OutputStream fileStream = SkySafariActivity.currentInstance.getContentResolver()
                    .openOutputStream(matchUri, "rwt")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileStream);
            }

            if (metadataMap != null) {
                try (ParcelFileDescriptor fileDesc = SkySafariActivity.currentInstance.getContentResolver()
                        .openFileDescriptor(matchUri, "rw")) {
                    saveMetadataAsExifData(fileDesc);
                }
            }

            return bitmap;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return null;
    }

    void saveToMediaUri(Uri mediaUri) throws IOException {
        saveToMediaUri(mediaUri, Bitmap.CompressFormat.PNG);
    }

    void saveToMediaUri(Uri mediaUri, Bitmap.CompressFormat format) throws IOException {

        // Without a bitmap it returns quietly, and no stream is opened and no metadata is written.
        if (getBitmap() == null) return;
        ContentResolver resolver = SkySafariApp.getInstance().getContentResolver();

        try (OutputStream fileStream = resolver.openOutputStream(mediaUri)) {
            if (fileStream == null) throw new IOException("Failed to open output stream");

            // PNG is lossless, so the quality value 95 only affects lossy formats.
            if (!getBitmap().compress(format, 95, fileStream))
                throw new IOException("Failed to save bitmap");
        }

        // ---------------------------------------------------------------------------
        // Setup EXIF / metadata values for added file

        try (ParcelFileDescriptor fileDesc = resolver.openFileDescriptor(mediaUri, "rw")) {
            saveMetadataAsExifData(fileDesc);
        }
    }

    /**
     * Only tags from this fixed list that exist in the file are returned. Absent tags have no key,
     * so a file without EXIF gives an empty map.
     */
    Map loadMetadataFromExifData(ParcelFileDescriptor fileDesc) throws IOException {
        ExifInterface exif = new ExifInterface(fileDesc.getFileDescriptor());

        String[] tagList = new String[]{
                ExifInterface.TAG_IMAGE_UNIQUE_ID,
                ExifInterface.TAG_EXPOSURE_TIME,
                ExifInterface.TAG_ISO_SPEED_RATINGS,
                ExifInterface.TAG_XMP,
                ExifInterface.TAG_DATETIME_ORIGINAL,
                kCGImagePropertyExifSourceImageNumberOfCompositeImage,
                kCGImagePropertyExifCompositeImage,
                ExifInterface.TAG_GPS_VERSION_ID,
                ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LATITUDE,
                ExifInterface.TAG_GPS_LONGITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE,
                ExifInterface.TAG_GPS_ALTITUDE_REF,
                ExifInterface.TAG_GPS_ALTITUDE,
                ExifInterface.TAG_GPS_PROCESSING_METHOD,
                ExifInterface.TAG_GPS_SPEED_REF,
                ExifInterface.TAG_GPS_SPEED,
                ExifInterface.TAG_GPS_DATESTAMP,
                ExifInterface.TAG_GPS_TIMESTAMP,
        };

        Map metadata = new HashMap();

        for (String tagName : tagList) {
            String tagValue = exif.getAttribute(tagName);
            if (tagValue != null) {
                metadata.put(tagName, tagValue);
            }
        }

        return metadata;
    }

    void saveMetadataAsExifData(ParcelFileDescriptor fileDesc) throws IOException {

        // Early out if no metadata to save
        if (metadataMap == null && !useAppLocation) return;

        ExifInterface exif = new ExifInterface(fileDesc.getFileDescriptor());

        // Save camera metadata, if any exists
        if (metadataMap != null) {
            for (Object obj : metadataMap.keySet()) {
                Object valueObj = metadataMap.get(obj);
                if (valueObj != null) {
                    exif.setAttribute(obj.toString(), valueObj.toString());
                }
            }
        }

        // Save location data
        if (location != null) {
            exif.setGpsInfo(location);
        } else if (useAppLocation) {
            exif.setLatLong(latitudeInDegrees, longitudeInDegrees);
        }

        exif.saveAttributes();
    }

    Uri saveToFile(File targetFile) throws IOException {
        return saveToFile(targetFile, Bitmap.CompressFormat.PNG);
    }

    Uri saveToFile(File targetFile, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream output = new FileOutputStream(targetFile)) {
            getBitmap().compress(format, 95, output);
            output.flush();
        }

        try (ParcelFileDescriptor fileDesc = ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.MODE_READ_WRITE)) {
            saveMetadataAsExifData(fileDesc);
        }

        // The returned URI is built from the provider authority and the bare file name, so the
        // file must be in the folder that CachedFileProvider serves.
        return Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + targetFile.getName());
    }

    /**
     * Returns null when the descriptor cannot be opened or reading fails. The descriptor is opened
     * read-write, although it is only read.
     */
    static Map loadExifDataAsMap(Uri mediaUri, Context context) {
        BitmapWithMetadata temp = new BitmapWithMetadata(mediaUri);

        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor fileDesc = resolver.openFileDescriptor(mediaUri, "rw")) {
            if (fileDesc != null) {
                Map exif = temp.loadMetadataFromExifData(fileDesc);

                return exif;
            }
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }

        return null;
    }
}
