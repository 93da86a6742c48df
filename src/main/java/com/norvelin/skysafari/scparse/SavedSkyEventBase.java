/*
 * Stores a sky event as a Parse object whose fields are typed getters and setters over string
 * keys, and converts it to and from the native SkyEventJ. The skyObjects field holds a map of
 * per-object maps. getSkyObjectsList rebuilds the in-memory skyObjectsList from that map on every
 * call, while getNativeSkyEvent builds it only when it is still null. fromNativeSkyEvent writes
 * the object maps keyed by index and converts the location of maximum from radians to degrees. The
 * image is kept as base64 JPEG text, with Bitmap conversion both ways.
 */
package com.norvelin.skysafari.scparse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.SkyEventJ;
import com.norvelin.skysafari.SkyObjectID;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedSkyEventBase extends SCParseObject
{


    static public String KEY_TYPE = "type";
    static public String KEY_SUBTYPE = "subType";
    static public String KEY_TITLE = "title";
    static public String KEY_EVENT_DESCRIPTION = "eventDescription";
    static public String KEY_SKY_OBJECTS = "skyObjects";
    static public String KEY_JD_START = "jdStart";
    static public String KEY_JD_END = "jdEnd";
    static public String KEY_JD_MAX = "jdMax";
    static public String KEY_LAT_LON_MAX = "latLonMax"; // Lat/Lon, in degrees, of maximum
    static public String KEY_ELEVATION_MAX = "elevationMax"; // max elevation
    static public String KEY_IMAGE = "image"; // base64-encoded image string
    static public String KEY_IMAGE_URL = "imageURL";
    static public String KEY_KML_FILE_PATH = "kmlFilePath";
    static public String KEY_KML_FILE_URL = "kmlFileURL";
    static public String KEY_SHAPE_FILE_PATH = "shapeFilePath";
    static public String KEY_SHAPE_FILE_URL = "shapeFileURL";
    static public String KEY_DESCRIPTIVE_HTML_URL = "descriptiveHTMLURL";
    static public String KEY_SKYSET_DATA = "skysetData";





    /**
     * Cache derived from the skyObjects field and shared by getSkyObjectsList and
     * getNativeSkyEvent.
     */
    protected List<SkyObjectHashMap> skyObjectsList;

    public List<SkyObjectHashMap> getSkyObjectsList()
    {
        // Rebuilds before every return, so changes made to the returned list last only until the
        // next call.
        buildSkyObjectArrayFromDictionaries();
        return skyObjectsList;
    }


    public void buildSkyObjectArrayFromDictionaries()
    {
        // Keeps the same list instance and clears it, so callers holding a reference see the new
        // contents.
        if (skyObjectsList == null)
        {
            skyObjectsList = new ArrayList<SkyObjectHashMap>();
        }
        else
        {
            skyObjectsList.clear();
        }


        // The list stays empty when data is not available or the stored map is null or empty.
        if (this.isDataAvailable())
        {

            HashMap<Object, Map>  skySafariObjectsHashMap = getSkyObjects();

            if (skySafariObjectsHashMap != null)
            {
                if (skySafariObjectsHashMap.size() > 0)
                {
                    // Order follows the numeric order of the "0", "1", … keys; any non-numeric keys
                    // come after them, in string order.
                    List<Object> sortedKeys = new ArrayList<Object>(skySafariObjectsHashMap.keySet());
                    Collections.sort(sortedKeys, new Comparator<Object>()
                    {
                        @Override
                        public int compare(Object a, Object b)
                        {
                            Integer ia = parseIndexKey(a);
                            Integer ib = parseIndexKey(b);
                            if (ia != null && ib != null) return ia.compareTo(ib);
                            if (ia != null || ib != null) return ia != null ? -1 : 1;
                            return String.valueOf(a).compareTo(String.valueOf(b));
                        }
                    });
                    for ( Object sortedKey : sortedKeys )
                    {
                        Map skySafariObjectMap = skySafariObjectsHashMap.get(sortedKey);
                        SkyObjectHashMap skyObjectHashMap  = SkyObjectHashMap.createFromMap(skySafariObjectMap);
                        skyObjectsList.add(skyObjectHashMap);
                    }
                }
            }
        }


    }



    private static Integer parseIndexKey(Object key)
    {
        try
        {
            return Integer.valueOf(String.valueOf(key));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public SkyEventJ getNativeSkyEvent()
    {
        return getNativeSkyEvent(false);
    }


    /**
     * With validate true, each object's validate is run with a one-element flag array whose value
     * is not read afterwards.
     */
    public SkyEventJ getNativeSkyEvent(boolean validate)
    {
        SkyEventJ nativeSkyEvent = new SkyEventJ();

        nativeSkyEvent.type = getType();
        nativeSkyEvent.subType = getSubtype();

        if (getTitle()!=null) nativeSkyEvent.title = getTitle();
        if (getEventDescription()!=null) nativeSkyEvent.description = getEventDescription();
        nativeSkyEvent.timeStr = "";  // set to empty so they are not null
        nativeSkyEvent.dateStr = "";
        // Builds only when the list is null, so a list that already exists is used as is, even if
        // the stored map has changed since.
        if(skyObjectsList==null)buildSkyObjectArrayFromDictionaries();
        nativeSkyEvent.skyObjectIds = new SkyObjectID[skyObjectsList.size()];
        for (int i =0; i<skyObjectsList.size(); i++)
        {
            SkyObjectHashMap skyObjectHashMap = skyObjectsList.get(i);


            if (validate) {
                skyObjectHashMap.validate(new boolean[1]);
            }

            SkyObjectID skyObjectID = new SkyObjectID();
            skyObjectID = skyObjectHashMap.getSkyObjectID();
            nativeSkyEvent.skyObjectIds[i] = skyObjectID;
        }
        // Zero means unset here, since Parse's getDouble returns 0 for a missing key. A stored 0.0
        // therefore leaves the native field untouched.
        if (getJdStart()!= 0.0)nativeSkyEvent.jdStart = getJdStart();
        if (getJdEnd()!= 0.0)nativeSkyEvent.jdEnd = getJdEnd();
        if (getJdMax()!= 0.0)nativeSkyEvent.jdMax = getJdMax();
        if (getLatLonMax() != null)
        {
            ParseGeoPoint pgp =  getLatLonMax();
            // Stored in degrees; the native event takes radians.
            nativeSkyEvent.lonMax = AstroLib.DEG_TO_RAD(pgp.getLongitude());
            nativeSkyEvent.latMax = AstroLib.DEG_TO_RAD(pgp.getLatitude());
        }
        if (getElevationMax() != 0.0)nativeSkyEvent.elevationMax = getElevationMax();
        return nativeSkyEvent;
    }

    /**
     * Overwrites every field from the native event and rebuilds the object maps from the IDs.
     * skyObjectsList is not rebuilt here, so a list already built keeps its old contents until
     * getSkyObjectsList is next called.
     */
    public void fromNativeSkyEvent(SkyEventJ nativeSkyEvent)
    {
        setType(nativeSkyEvent.type);
        setSubtype(nativeSkyEvent.subType);
        setTitle(nativeSkyEvent.title);
        setEventDescription(nativeSkyEvent.description);
        setJdStart(nativeSkyEvent.jdStart);
        setJdEnd(nativeSkyEvent.jdEnd);
        setJdMax(nativeSkyEvent.jdMax);


        HashMap<Object, Map> hashable_objects_map = new HashMap<>();

        for (int i = 0; i < nativeSkyEvent.skyObjectIds.length; i++) {

            Integer key = i;

            SkyObjectHashMap skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(nativeSkyEvent.skyObjectIds[i]);

            // Null results are skipped and leave a gap in the keys. For example, if index 1 yields
            // null, only keys "0" and "2" are written for three IDs.
            if (skyObjectHashMap != null) {
                skyObjectHashMap.prepareToPersist();

                Map value = skyObjectHashMap.getParseMap();

                hashable_objects_map.put(key.toString(), value);
                skyObjectHashMap.isDirty = false;
            }

        }
        setSkyObjects(hashable_objects_map);
        if (Double.isInfinite(nativeSkyEvent.lonMax) || Double.isInfinite(nativeSkyEvent.latMax))
        {
            // no valid location of maximum
            setLatLonMax(null);
        }
        else
        {
            // ParseGeoPoint takes latitude first, then longitude, both in degrees.
            setLatLonMax(new ParseGeoPoint(AstroLib.RAD_TO_DEG(nativeSkyEvent.latMax),AstroLib.RAD_TO_DEG(nativeSkyEvent.lonMax)));
        }

        setElevationMax(nativeSkyEvent.elevationMax);
    }

    /**
     * Parse's getInt returns 0 when the type was never set.
     */
    public int getType(){return getInt(KEY_TYPE);}
    public void setType(int val){put(KEY_TYPE, val);}

    public int getSubtype(){return getInt(KEY_SUBTYPE);}
    public void setSubtype(int val){put(KEY_SUBTYPE, val);}

    public String getTitle(){return getString(KEY_TITLE);}
    public void setTitle(String val){put(KEY_TITLE, val);}

    public String getEventDescription(){return getString(KEY_EVENT_DESCRIPTION);}
    public void setEventDescription(String val){put(KEY_EVENT_DESCRIPTION, val);}

    public HashMap<Object, Map> getSkyObjects(){return (HashMap<Object, Map>) get(KEY_SKY_OBJECTS);}
    public void setSkyObjects(HashMap<Object, Map> val){put(KEY_SKY_OBJECTS, val);}

    public double getJdStart(){return getDouble(KEY_JD_START);}
    public void setJdStart(double val){put(KEY_JD_START, val);}

    public double getJdEnd(){return getDouble(KEY_JD_END);}
    public void setJdEnd(double val){put(KEY_JD_END, val);}

    public double getJdMax(){return getDouble(KEY_JD_MAX);}
    public void setJdMax(double val){put(KEY_JD_MAX, val);}

    public ParseGeoPoint getLatLonMax(){return (ParseGeoPoint)get(KEY_LAT_LON_MAX);}
    public void setLatLonMax(ParseGeoPoint val){put(KEY_LAT_LON_MAX, val);}

    public double getElevationMax(){return getDouble(KEY_ELEVATION_MAX);}
    public void setElevationMax(double val){put(KEY_ELEVATION_MAX, val);}

    public String getImage(){return getString(KEY_IMAGE);}
    public void setImage(String val){put(KEY_IMAGE, val);}

    public String getImageUrl(){return getString(KEY_IMAGE_URL);}
    public void setImageUrl(String val){put(KEY_IMAGE_URL, val);}

    public String getKmlFilePath(){return getString(KEY_KML_FILE_PATH);}
    public void setKmlFilePath(String val){put(KEY_KML_FILE_PATH, val);}

    public String getKmlFileUrl(){return getString(KEY_KML_FILE_URL);}
    public void setKmlFileUrl(String val){put(KEY_KML_FILE_URL, val);}

    public String getShapeFilePath(){return getString(KEY_SHAPE_FILE_PATH);}
    public void setShapeFilePath(String val){put(KEY_SHAPE_FILE_PATH, val);}

    public String getShapeFileUrl(){return getString(KEY_SHAPE_FILE_URL);}
    public void setShapeFileUrl(String val){put(KEY_SHAPE_FILE_URL, val);}

    public String getDescriptiveHtmlUrl(){return getString(KEY_DESCRIPTIVE_HTML_URL);}
    public void setDescriptiveHtmlUrl(String val){put(KEY_DESCRIPTIVE_HTML_URL, val);}

    public String getSkysetData(){return getString(KEY_SKYSET_DATA);}
    public void setSkysetData(String val){put(KEY_SKYSET_DATA, val);}




    /**
     * Encodes the bitmap as JPEG at quality 70 and then as base64 text; a null bitmap clears the
     * stored image.
     */
    public void setResolvedImage(Bitmap bmpResolvedImage)
    {
        if (bmpResolvedImage!=null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmpResolvedImage.compress(Bitmap.CompressFormat.JPEG, 70, stream); // quality is in the 0-100 range
            byte[] byte_array = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byte_array, Base64.DEFAULT);
            setImage(encodedImage);
        }
        else
        {
            setImage(null);
        }
    }

    //Returns the 'resolved' image, ie. the Bitmap decoded from the base64-encoded image string
    public Bitmap getResolvedImage()
    {
        String encodedImage = getImage();
        if (encodedImage==null)
        {
            return null;
        }
        else
        {
            // skip any prefix up to and including a comma
            String imageData = encodedImage.substring(encodedImage.indexOf(",")+1);
            // Without a comma, indexOf returns -1, so substring(0) keeps the whole string.
            // "data:image/jpeg;base64,QUJD" becomes "QUJD".
            byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so callers can
            // get null even when a string is stored.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            return decodedByte;
        }
    }

}
