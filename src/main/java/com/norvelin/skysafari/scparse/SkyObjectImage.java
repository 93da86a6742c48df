/*
 * Wraps one stored sky image record as a Parse object: the imaged sky object, its J2000 center,
 * its angular size and rotation, photo metadata, a device media reference and a small JPEG
 * thumbnail. createImage and imageWithUUID build fresh records, and each getter or setter pair
 * reads or writes one key through the base object's get and put. A cached SkyObjectHashMap mirrors
 * the map stored under the skyObject key. A resolved media Uri is kept only in memory. Display
 * names, capture dates and exposure text are derived from the stored fields, with fallbacks when
 * those fields are absent.
 */
package com.norvelin.skysafari.scparse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.Utility;

import java.io.ByteArrayOutputStream;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@ParseClassName("SkyObjectImage")
public class SkyObjectImage extends SCParseObject {
    /**
     * Pattern used to parse the metadata's DateTimeOriginal; the trailing Z requires a numeric
     * zone offset, so a string that ends after the seconds fails to parse with it.
     */
    public static final String IMAGE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    public static final String IMAGE_DATE_TIME_FORMAT_NOZONE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Keys naming the fields of the stored record; the getters and setters below pass them to get
     * and put.
     */
    static final String KEY_SKYOBJECT = "skyObject";
    static final String KEY_CENTERJ2000 = "centerJ2000";
    static final String KEY_WIDTH_RADIANS = "widthRadians";
    static final String KEY_HEIGHT_RADIANS = "heightRadians";
    static final String KEY_ROTATION_RADIANS = "rotationRadians";
    static final String KEY_IMAGEMETADATA = "imageMetadata";
    static final String KEY_APPLEASSETID = "appleAssetID";
    static final String KEY_GOOGLEMEDIAID = "googleMediaID";
    static final String KEY_FAVORITE = "favorite";

    static final String KEY_THUMBNAIL = "thumbnail";

    /**
     * Cached wrapper around the map stored under KEY_SKYOBJECT; getSkyObjectHashMap builds it
     * lazily and setSkyObjectHashMap replaces it, so the cache and the stored field stay in step.
     */
    private SkyObjectHashMap skyObjectHashMap;

    private static final String TAG = "SkyObjectImage";

    /**
     * Key under which UserData tracks updates for this class, looked up by class rather than by
     * instance.
     */
    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(SkyObjectImage.class);
    }
    //
    // initialization support
    //
    public static SkyObjectImage createImage(
            double beginRadCenterRA,
            double beginRadCenterDec,
            double radFOV,
            double pixHeight,
            double radRotAngle,
            SkyObjectHashMap skyObjectHashMap,
            Map imageMetadata,
            String uuid,
            String googleMediaID) {
        // initialize runs before any setter so the fields are written onto a prepared object; the
        // arguments are then stored as given, except the center, which setCenterRaDecJ2000
        // converts to degrees.
        SkyObjectImage skyObjectImage = new SkyObjectImage();
        skyObjectImage.initialize();

        skyObjectImage.setCenterRaDecJ2000( beginRadCenterRA, beginRadCenterDec );
        skyObjectImage.setWidthRadians( radFOV );
        skyObjectImage.setHeightRadians( pixHeight );
        skyObjectImage.setRotationRadians(radRotAngle);
        skyObjectImage.setSkyObjectHashMap( skyObjectHashMap );
        skyObjectImage.setImageMetadata( imageMetadata );
        skyObjectImage.setUUID( uuid );
        skyObjectImage.setGoogleMediaID( googleMediaID );

        return skyObjectImage;
    }
    public static SkyObjectImage imageWithUUID( String UUID ) {
        // Builds an otherwise empty record that carries only the UUID.
        SkyObjectImage skyObjectImage = new SkyObjectImage();
        skyObjectImage.initialize();
        skyObjectImage.setUUID( UUID );
        return skyObjectImage;
    }

    public SkyObjectHashMap getSkyObjectHashMap() {
        // Returns the cached wrapper when present; otherwise it builds one from the stored map and
        // caches it, so later calls reuse the same instance. Returns null, and caches nothing,
        // when no map is stored.
        if ( skyObjectHashMap != null ) {
            return skyObjectHashMap;
        }

        Map soMap = getSkyObject();
        if ( soMap == null ) {
            return null;
        }
        skyObjectHashMap = SkyObjectHashMap.createFromMap( soMap );
        return skyObjectHashMap;
    }
    public void setSkyObjectHashMap( SkyObjectHashMap skyObjectHashMap ) {
        // When the wrapper reports that it lacks validation info, that info is added before
        // storing, so the map saved under KEY_SKYOBJECT already carries it.
        if( skyObjectHashMap != null ) {
            if ( skyObjectHashMap.needsValidationInfo() ) {
                skyObjectHashMap.addValidationInfo();
            }
            this.skyObjectHashMap = skyObjectHashMap;
            setSkyObject( this.skyObjectHashMap.getParseMap() );
        }
        else {
            // A null argument clears both the cache and the stored field.
            this.skyObjectHashMap = null;
            setSkyObject( null );
        }
    }

    //
    // properties, getters and setters
    //

    private Map getSkyObject() {
        return getMap( KEY_SKYOBJECT );
    }

    private void setSkyObject(Map skyObject) {
        put( KEY_SKYOBJECT, skyObject );
    }

    public ParseGeoPoint getCenterJ2000() {
        ParseGeoPoint gp = getParseGeoPoint( KEY_CENTERJ2000 );
        // A missing point reads as (0, 0), which getCenterRaJ2000 turns into an RA of pi and
        // getCenterDecJ2000 into a Dec of 0.
        return gp != null ? gp : new ParseGeoPoint(0.,0.);
    }
    public void setCenterJ2000( ParseGeoPoint centerJ2000 ) {
        put( KEY_CENTERJ2000, centerJ2000 );
    }

    public void setCenterRaDecJ2000( double beginRadCenterRA, double beginRadCenterDec ) {
        // Declination maps to latitude, and RA maps to longitude shifted by 180 degrees so that an
        // RA of 0 to 360 degrees fits the -180 to 180 longitude range. For example, RA pi/2 is
        // stored as longitude -90 and Dec -pi/6 as latitude -30.
        double decDegfCenterJ2000 = AstroLib.RAD_TO_DEG( beginRadCenterDec );
        double raDegfCenterJ2000 = AstroLib.RAD_TO_DEG( beginRadCenterRA ) - 180.;
        setCenterJ2000( new ParseGeoPoint( decDegfCenterJ2000, raDegfCenterJ2000 ));
    }
    public double getCenterRaJ2000() {
        // Reverses the shift: a longitude of -90 plus 180 gives 90 degrees, which is pi/2.
        return AstroLib.DEG_TO_RAD( getCenterJ2000().getLongitude() + 180.);
    }
    public double getCenterDecJ2000() {
        return AstroLib.DEG_TO_RAD( getCenterJ2000().getLatitude() );
    }


    public boolean getSkyObjectIsValid() {
        SkyObjectHashMap skyObjectHashMap;
        skyObjectHashMap = getSkyObjectHashMap();
        return skyObjectHashMap != null && skyObjectHashMap.isValid();
    }

    public double getWidthRadians() {
        return getDouble(KEY_WIDTH_RADIANS );
    }
    public void setUUID(String uuid) {
        put( KEY_UUID, uuid );
    }

    public void setWidthRadians(double widthRadians) {
        put( KEY_WIDTH_RADIANS, widthRadians );
    }

    public double getHeightRadians() {
        return getDouble(KEY_HEIGHT_RADIANS );
    }
    public void setHeightRadians(double heightRadians) {
        put( KEY_HEIGHT_RADIANS, heightRadians );
    }

    public double getRotationRadians() {
        return getDouble(KEY_ROTATION_RADIANS );
    }
    public void setRotationRadians(double rotationRadians) {
        put( KEY_ROTATION_RADIANS, rotationRadians );
    }

    public Map getImageMetadata() {
        return getMap( KEY_IMAGEMETADATA );
    }
    public void setImageMetadata(Map imageMetadata) {
        put( KEY_IMAGEMETADATA, imageMetadata );
    }

    public String getAppleAssetID() {
        return getString( KEY_APPLEASSETID );
    }
    public void setAppleAssetID( String appleAssetID) {
        put( KEY_APPLEASSETID, appleAssetID );
    }

    public String getGoogleMediaID() {
        return getString( KEY_GOOGLEMEDIAID );
    }
    public void setGoogleMediaID( String googleMediaID) {
        put( KEY_GOOGLEMEDIAID, googleMediaID );
    }

    public String getGoogleMediaDocumentID() {
        // Strips the media store's external images content Uri plus a slash, so a stored ID made
        // of that Uri followed by /42 yields 42; any other value, or null, is returned as stored.
        String pathString = getGoogleMediaID();
        if ( pathString != null ) {
            String prefix = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";
            if ( pathString.startsWith(prefix)) {
                return pathString.substring(prefix.length());
            }
        }
        return getGoogleMediaID();
    }
    public Uri resolveMediaUri( Context context ) {
        /* check existence of media at Uri -- if not there, return null */
        if ( getGoogleMediaUri() == null ) {
            ContentResolver cr = context.getContentResolver();
            String[] projection = {MediaStore.Images.Media._ID};

            Uri uri;
            String googleMediaID = getGoogleMediaID();
            if ( googleMediaID == null ) {
                return null;
            }

            // The stored media ID is parsed as a full content Uri and queried for just its _ID
            // column; try-with-resources closes the cursor.
            uri = Uri.parse( googleMediaID );
            try (Cursor cursor = cr.query(uri,
                    projection,
                    null,
                    null,
                    null)) {
                if ( cursor != null ) {
                    // The Uri is cached only if at least one row exists; a null or empty cursor
                    // leaves it unset, so the method returns null and queries again on the next
                    // call.
                    if (cursor.moveToFirst()) {
                        setGoogleMediaUri(uri);
                    }
                }
            }
        }
        return getGoogleMediaUri();
    }

    /**
     * Held in memory only and never written to the record, so each new instance must resolve it
     * again.
     */
    private Uri googleMediaUri;
    public Uri getGoogleMediaUri() {
        // do NOT return parse(this.getGoogleMediaID())
        return googleMediaUri;
    }
    public void setGoogleMediaUri( Uri uri ) {
        googleMediaUri = uri;
    }


    private String getThumbnail() {
        return getString(KEY_THUMBNAIL);
    }
    private void setThumbnail( String thumbNailJpgBase64 ) {
        put( KEY_THUMBNAIL, thumbNailJpgBase64 );
    }

    public Bitmap getThumbnailAsBitmap() {
        Bitmap bmp = null;
        String thumbNailJpgBase64 = getThumbnail();
        if ( thumbNailJpgBase64 != null ) {
            // Base64-decode the jpg and create a Bitmap from it.
            // first strip off the unneeded prefix
            byte[] jpgAsBytes = Base64.decode(
                    thumbNailJpgBase64.substring(thumbNailJpgBase64.indexOf(",") + 1), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that do not form a decodable image, so the
            // result can be null even when a thumbnail is stored.
            bmp = BitmapFactory.decodeByteArray(jpgAsBytes, 0, jpgAsBytes.length);
        }
        return bmp;
    }
    public void setThumbnailWithBitmap( Bitmap bmp ) {
        // Scaled to fit within kThumbnailSize on each side before compressing, so the stored
        // Base64 text stays small.
        Bitmap bmpScaled = Utility.getImageScaledForContainer(bmp, kThumbnailSize, kThumbnailSize);

        // convert the Bitmap to a jpg
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Stored text has no comma header, and the Base64 alphabet contains no comma, so
        // getThumbnailAsBitmap decodes it whole.
        bmpScaled.compress( Bitmap.CompressFormat.JPEG, kJpegQuality, baos);
        byte[] byteArray = baos.toByteArray();

        // Base64-encode the jpg and add it as a property of this object
        String thumbNailJpgBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

        setThumbnail( thumbNailJpgBase64 );
    }

    public boolean isFavorite() {
        return getBoolean( KEY_FAVORITE );
    }
    public void setFavorite(boolean favorite) {
        put( KEY_FAVORITE, favorite );
    }

    /**
     * Thumbnail edge in pixels, and JPEG quality on the 0 to 100 scale, used by
     * setThumbnailWithBitmap.
     */
    public static final int kThumbnailSize = 64;
    public static final int kJpegQuality = 70;

    @Override
    public String getName() {
        String objName;

        // A stored non-empty name wins; a null or empty name falls through to one derived from the
        // sky object.
        objName = super.getName();
        if ( objName != null && !objName.isEmpty() ) {
            return objName;
        }

        return getTargetName();
    }
    public String getTargetName() {
        String objName = null;
        // For a valid object, tries the common name, then the catalog name; for an invalid one,
        // uses the wrapper's stored name; if both yield nothing, the wrapper builds a name.
        // Returns null only when no sky object is stored.
        SkyObjectHashMap skyObjectHashMap = getSkyObjectHashMap();

        if ( skyObjectHashMap == null ) {
            return null;
        }

        if ( skyObjectHashMap.isValid() ) {
            SkyObjectID skyObjectID = skyObjectHashMap.getSkyObjectID();
            objName = SkyObject.nameForObject( 0L, skyObjectID, SkyObject.kObjectNameStyleCommonOnly);
            if ( objName == null || objName.isEmpty() ) {
                objName = SkyObject.nameForObject( 0L, skyObjectID, SkyObject.kObjectNameStyleCatalogOnly);
            }
        }
        else {
            objName = skyObjectHashMap.getNameForInvalidObject();
        }
        if ( objName == null || objName.isEmpty() ) {
            objName = skyObjectHashMap.createNameForObject();
        }
        return objName;
    }


    private ZonedDateTime getZonedDateTimeOfCreatedAt() {
        ZonedDateTime zonedDateTime = null;
        try {
            Date createdAt = getCreatedAt();

            // default is the device's timezone
            zonedDateTime = createdAt.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().atZone(ZoneId.systemDefault());
        }
        catch ( Exception e ) {
            Log.e(TAG, "getLocalDateTimeOfCreatedAt failed:" + e.toString() );
        }
        return zonedDateTime;
    }


    /**
     * Prefers the metadata's DateTimeOriginal parsed with IMAGE_DATE_TIME_FORMAT. A missing
     * metadata map, a missing entry or an unparsable string falls back to the record's creation
     * time, so the result is null only when that is also unavailable.
     */
    public ZonedDateTime getImageCapturedDate() {
        ZonedDateTime localDateTime;

        Map imageMetadata = getImageMetadata();

        if ( imageMetadata == null ) {
            return getZonedDateTimeOfCreatedAt();
        }

        String s = (String)imageMetadata.get("DateTimeOriginal");
        if ( s == null ) {
            return getZonedDateTimeOfCreatedAt();
        }
        else {
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(IMAGE_DATE_TIME_FORMAT, Locale.getDefault());
            try {
                localDateTime = ZonedDateTime.parse(s, dateTimeFormatter);
            }
            catch (DateTimeParseException | UnsupportedTemporalTypeException e ) {
                // no zone, or bad format
                Log.e(TAG, "getImageCapturedDate: " + e.toString());
                return getZonedDateTimeOfCreatedAt();
            }
        }

        return localDateTime;
    }
    /**
     * Returns an empty string rather than null when no date is available or formatting fails, so
     * callers can display the result directly.
     */
    public String getImageCapturedDateStr( String pattern ) {
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(pattern, Locale.getDefault());

        String s = "";
        ZonedDateTime zdt = getImageCapturedDate();
        if ( zdt != null ) {
            try {
                s = dateTimeFormatter.format(zdt);
            }
            catch ( IllegalArgumentException e ) {
                // probably error from invalid date format, but it should be a constant, not based on user input.
                Log.w(TAG, "getImageCapturedDateStr: " + e.toString() );
            }
        }

        return s;
    }
    /**
     * Formats ExposureTime through a string resource. When includeNumberOfFrames is true and
     * SourceImageNumberOfCompositeImage holds a non-empty list, it appends a frames-by-seconds
     * clause, taking the list's first element as the frame count.
     */
    public String getImageCaptureExposureTime( Boolean includeNumberOfFrames ) {
        Map imageMetadata = getImageMetadata();

        String imageCaptureExposureTime = null;

        if ( imageMetadata != null ) {
            try {
                // The cast requires an Integer value; a missing or non-integer value throws here
                // and is caught below, so the method returns null.
                int exposureTime = (int) imageMetadata.get("ExposureTime");
                Integer numberOfExposures = null;

                if (includeNumberOfFrames &&
                        (imageMetadata.get("SourceImageNumberOfCompositeImage") != null )) {
                    ArrayList list = (ArrayList) imageMetadata.get("SourceImageNumberOfCompositeImage");
                    // the metadata entry may be present without holding a number

                    if ( list != null && list.size() > 0 ) {
                        numberOfExposures = (Integer) list.get(0);
                    }
                }

                imageCaptureExposureTime = String.format(SCParse.inst().getStringFromOwner(R.string.skyobjectimage_exposure_time_seconds),
                        exposureTime);

                if (numberOfExposures != null) {
                    // Seconds per frame use integer division, so 300 seconds over 7 frames shows
                    // 42. A frame count of 0 throws ArithmeticException, which is caught below, so
                    // the whole result becomes null.
                    imageCaptureExposureTime += String.format(SCParse.inst().getStringFromOwner(R.string.skyobjectimage_exposure_time_frames_by_seconds),
                            numberOfExposures, exposureTime / numberOfExposures);
                }
            } catch (Exception e) {
                // Any failure discards partial text, including the seconds already formatted.
                Log.w(TAG, e.toString());
                imageCaptureExposureTime = null;
            }
        }
        return imageCaptureExposureTime;
    }
    public boolean imageDataAvailable() {
        // True only for a loaded, undeleted record with a non-empty media ID; it does not check
        // whether the media still exists on the device, which resolveMediaUri does.
        return isDataAvailable() &&
                !getDeleted() &&
                getGoogleMediaID() != null &&
                getGoogleMediaID().length() > 0;
    }
};
