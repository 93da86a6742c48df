/*
 * Models one piece of equipment whose kind is a top-level string and whose numeric specs sit in a
 * nested map under the properties key. Float getters read that map through getPropertyAsFloat,
 * which turns a missing or unusable value into 0. Setters go through setProperty or a guarded put,
 * and these write only when isEditable returns true. In this class it returns false, so every
 * setter only logs unless a subclass overrides it. Static helpers check type strings and map them
 * to localized labels, and getDetailText builds a type-specific summary from the stored
 * properties.
 */
package com.norvelin.skysafari.scparse;

import com.norvelin.skysafari.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for equipment objects (telescopes, eyepieces, cameras, barlows/reducers and
 * binoculars). The kind of equipment is stored under {@link #KEY_TYPE}; the type-specific
 * values are kept in a 'properties' map.
 */
public class EquipmentBase extends SCParseObject {
    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------
    //
    // Accessible constants
    public static String KEY_TYPE = "type";

    /**
     * Only these five strings pass isValidEquipmentType; getDetailText, getLabelForType and
     * getPluralLabelForType return "" for any other type, and comparisons are case-sensitive.
     */
    public static String TYPE_TELESCOPE = "telescope";
    public static String TYPE_EYEPIECE = "eyepiece";
    public static String TYPE_BARLOW_REDUCER = "barlowReducer";
    public static String TYPE_CAMERA = "camera";
    public static String TYPE_BINOCULARS = "binoculars";
    //
    // Package-private keys
    static String KEY_MAKE = "make";
    /**
     * Names the nested map that holds every key declared below it; make, type and name are stored
     * directly on the object instead.
     */
    static String KEY_PROPERTIES = "properties";
    static String KEY_APERTURE = "aperture";
    static String KEY_FIELDOFVIEW = "fieldOfView";
    static String KEY_APPARENTFOV = "apparentFOV";
    static String KEY_FOCALLENGTH = "focalLength";
    static String KEY_MAGNIFICATION = "magnification";
    static String KEY_SENSORPIXELWIDTH = "sensorPixelWidth";
    static String KEY_SENSORPIXELHEIGHT = "sensorPixelHeight";
    static String KEY_SENSOROFFSETX = "sensorOffsetX";
    static String KEY_SENSOROFFSETY = "sensorOffsetY";
    static String KEY_SENSORWIDTHINPIXELS = "sensorWidthInPixels";
    static String KEY_SENSORHEIGHTINPIXELS = "sensorHeightInPixels";

    //----------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------

    public float getAperture()
    {
        // A missing aperture reads as 0, so callers cannot tell an unset value from a stored zero.
        return getPropertyAsFloat(KEY_APERTURE);
    }
    public void setAperture(float aperture)
    {
        setPropertyAsFloat(KEY_APERTURE, aperture);
    }
    public float getApparentFOV()
    {
        return getPropertyAsFloat(KEY_APPARENTFOV);
    }
    public void setApparentFOV(float apparentFOV)
    {
        setPropertyAsFloat(KEY_APPARENTFOV, apparentFOV);
    }

    public String getDetailText()
    // the text depends on the equipment type and on values stored in the properties map
    {
        // While data is not yet available this returns the fetching placeholder instead of
        // formatting zeros from an empty properties map.
        if (!isDataAvailable()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        }
        String type = getType();
        if (type == null) return "";
        if (type.equals(TYPE_BARLOW_REDUCER)) {
            // The resource format strings receive float arguments, so their specifiers must accept
            // floats; an integer specifier such as %d would make String.format throw
            // IllegalFormatConversionException.
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_barlowdetail_format), getMagnification());
        }
        if (type.equals(TYPE_BINOCULARS)) {
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_binoculardetail_format), getAperture(), getMagnification());
        }
        if (type.equals(TYPE_CAMERA)) {
            // The camera summary uses millimetre sizes derived from pixel counts and pixel pitch,
            // not any stored size value.
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cameradetail_format), getSensorWidthInMm(), getSensorHeightInMm());
        }
        if (type.equals(TYPE_EYEPIECE)) {
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_eyepiecedetail_format), getApparentFOV(), getFocalLength());
        }
        if (type.equals(TYPE_TELESCOPE)) {
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_telescopedetail_format), getAperture(), getFocalLength());
        }
        // A type that is non-null but unrecognised also gives an empty summary.
        return "";
    }

    public float getFieldOfView()
    {
        return getPropertyAsFloat(KEY_FIELDOFVIEW);
    }
    public void setFieldOfView(float fieldOfView)
    {
        setPropertyAsFloat(KEY_FIELDOFVIEW, fieldOfView);
    }
    public float getFocalLength()
    {
        return getPropertyAsFloat(KEY_FOCALLENGTH);
    }
    public void setFocalLength(float focalLength)
    {
        setPropertyAsFloat(KEY_FOCALLENGTH, focalLength);
    }
    public String toLogName()
    {
        // The type is joined to the name with no separator, and a null type becomes the text
        // "null" through string concatenation; for example, type "camera", name "Main" and an
        // empty id give "cameraMain (local only)".
        String x = getType();
        String objectId = getObjectId();
        // An empty or missing object id is shown as "local only" so log lines still identify the
        // object.
        if (objectId == null || objectId.length() == 0) {
            objectId = "local only";
        }
        if (has(KEY_NAME)) x += getString(KEY_NAME) + " (" + objectId + ")";
        else x += objectId;
        return x;
    }
    private float getPropertyAsFloat(String propName)
    {
        // Only Number values and numeric strings are converted; any other stored type, such as a
        // Boolean, also ends at the final return 0.
        Object val = getProperty(propName);
        if (val == null) {
            return 0;
        }
        try {
            if (val instanceof Number) {
                return ((Number)val).floatValue();
            }
            if (val instanceof String) {
                return Float.parseFloat((String) val);
            }
        }
        catch (NumberFormatException e) {
            // unparseable values fall through to return 0
        }
        return 0;
    }
    protected Object getProperty(String name)
    {
        // With no properties map every property reads as null, which the float getters turn into
        // 0.
        Map map = getMap(KEY_PROPERTIES);
        if (map == null) return null;
        return map.get(name);
    }
    private String getPropertyAsString(String propName)
    {
        // Meant only for keys holding strings; a Float stored through setPropertyAsFloat would
        // make this cast throw ClassCastException.
        return (String)getProperty(propName);
    }
    public float getSensorHeightInMm()
    {
        // Multiplies the pixel count by the pixel height and divides by 1000, treating pixel size
        // as micrometres; for example 3000 pixels at 4.0 gives 12.0 mm, and either value missing
        // gives 0.
        return getSensorHeightInPixels()*getSensorPixelHeight()/1000;
    }
    public float getSensorHeightInPixels()
    {
        return getPropertyAsFloat(KEY_SENSORHEIGHTINPIXELS);
    }
    public void setSensorHeightInPixels(float h)
    {
        setPropertyAsFloat(KEY_SENSORHEIGHTINPIXELS, h);
    }
    public float getSensorPixelHeight()
    {
        return getPropertyAsFloat(KEY_SENSORPIXELHEIGHT);
    }
    public void setSensorPixelHeight(float ph)
    {
        setPropertyAsFloat(KEY_SENSORPIXELHEIGHT, ph);
    }
    public float getSensorPixelWidth()
    {
        return getPropertyAsFloat(KEY_SENSORPIXELWIDTH);
    }
    public void setSensorPixelWidth(float pw)
    {
        setPropertyAsFloat(KEY_SENSORPIXELWIDTH, pw);
    }
    public float getSensorOffsetX()
    {
        return getPropertyAsFloat(KEY_SENSOROFFSETX);
    }
    public void setSensorOffsetX(float x)
    {
        setPropertyAsFloat(KEY_SENSOROFFSETX, x);
    }
    public float getSensorOffsetY()
    {
        return getPropertyAsFloat(KEY_SENSOROFFSETY);
    }
    public void setSensorOffsetY(float y)
    {
        setPropertyAsFloat(KEY_SENSOROFFSETY, y);
    }
    public float getSensorWidthInMm()
    {
        // Same rule for width: 4000 pixels at 3.76 gives 15.04 mm.
        return getSensorWidthInPixels()*getSensorPixelWidth()/1000;
    }
    public float getSensorWidthInPixels()
    {
        return getPropertyAsFloat(KEY_SENSORWIDTHINPIXELS);
    }
    public void setSensorWidthInPixels(float w)
    {
        setPropertyAsFloat(KEY_SENSORWIDTHINPIXELS, w);
    }
    public float getMagnification()
    {
        return getPropertyAsFloat(KEY_MAGNIFICATION);
    }
    public void setMagnification(float magnification)
    {
        setPropertyAsFloat(KEY_MAGNIFICATION, magnification);
    }
    public String getMake()
    {
        return getString(KEY_MAKE);
    }
    public void setMake(String make)
    {
        // The make is stored directly on the object rather than in the properties map, but it has
        // the same editability guard.
        if (isEditable()) {
            put(KEY_MAKE, make);
        }
        else {
            SCParseLog.e("SCParse/.....DATA", "Can't set make of " + toLogName());
        }
    }
    static public String getCreateCustomLabelForType(String type)
    {
        String equipStr = getLabelForType(type);
        // An unknown or null type yields an empty label, and the method then returns "" instead of
        // formatting an empty string into the create text.
        if (equipStr.length() > 0) {
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_createcustom_format), equipStr);
        }
        return "";
    }
    static public String getLabelForType(String type)
    {
        if (type == null) return "";
        if (type.equals(TYPE_BARLOW_REDUCER)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_barlowReducer);
        }
        else if (type.equals(TYPE_BINOCULARS)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_binoculars);
        }
        else if (type.equals(TYPE_CAMERA)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_camera);
        }
        else if (type.equals(TYPE_EYEPIECE)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_eyepiece);
        }
        else if (type.equals(TYPE_TELESCOPE)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_telescope);
        }
        {
            return "";
        }
    }
    static public String getPluralLabelForType(String type)
    {
        if (type == null) return "";
        if (type.equals(TYPE_BARLOW_REDUCER)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_barlowReducer);
        }
        else if (type.equals(TYPE_BINOCULARS)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_binoculars);
        }
        else if (type.equals(TYPE_CAMERA)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_camera);
        }
        else if (type.equals(TYPE_EYEPIECE)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_eyepiece);
        }
        else if (type.equals(TYPE_TELESCOPE)) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_telescope);
        }
        {
            return "";
        }
    }
    static public boolean isValidEquipmentType(String type)
    {
        // Null-safe: a null type is invalid and never reaches equals.
        return type != null && (type.equals(TYPE_BARLOW_REDUCER) ||
                                type.equals(TYPE_BINOCULARS) ||
                                type.equals(TYPE_CAMERA) ||
                                type.equals(TYPE_EYEPIECE) ||
                                type.equals(TYPE_TELESCOPE));
    }
    public String getType()
    {
        return getString(KEY_TYPE);
    }
    public void setType(String type)
    {
        if (isEditable()) {
            // Goes through setTypeInternal so an invalid type is still rejected after the
            // editability check passes; subclasses can call setTypeInternal directly to skip that
            // check.
            setTypeInternal(type);
        }
        else {
            SCParseLog.e("SCParse/.....DATA", "Can't set type of " + toLogName());
        }
    }
    public boolean isEditable()
    // not editable by default
    {
        // Because this returns false, setName, setMake, setType and every property setter here
        // only log an error; writes need a subclass override.
        return false;
    }
    public void setName(String name)
    {
        if (isEditable()) {
            super.setName(name);
        }
        else {
            SCParseLog.e("SCParse/.....DATA", "Can't set name of " + toLogName());
        }
    }
    protected void setProperty(String propName, Object value)
    // this can modify properties of objects without regard to what type they are
    {
        if (isEditable()) {
            Map map = getMap(KEY_PROPERTIES);
            if (map == null) {
                // A new map is created only when none exists yet; the put below attaches it to the
                // object, and for an existing map it stores the map back under the same key.
                map = new HashMap();
            }
            map.put(propName, value);
            // this replaces any existing value
            put(KEY_PROPERTIES, map);
        }
        else {
            SCParseLog.e("SCParse/.....DATA", "Can't set a property on " + toLogName());
        }
    }
    private void setPropertyAsFloat(String propName, float value)
    {
        // The float is autoboxed to a Float, which getPropertyAsFloat later reads back through its
        // Number branch.
        setProperty(propName, value);
    }

    protected void setTypeInternal(String type)
    {
        if (isValidEquipmentType(type)) {
            put(KEY_TYPE, type);
        }
        else {
            // An invalid type, including null, is logged and the stored type is left unchanged.
            SCParseLog.e("SCParse/.....DATA", type + " is not a valid type for " + toLogName());
        }
    }

}
