/*
 * Parse-backed equipment record that may link to a shared StaticEquipment entry. When the link is
 * set and the linked object has the relevant key loaded, make, name, type and properties are read
 * from it; otherwise this object's own fields are used. Linking through setStaticEquipment copies
 * make, name and type onto this object, so those fields still hold values when the linked data is
 * not fetched. finalizeAuxForUserData fetches the linked object from the local datastore and then
 * from the server, and prepareAuxToPersistForUserData pins it before the owner persists.
 * setUserDefaultsForType fills new user-defined equipment with starting values for its type.
 */
package com.norvelin.skysafari.scparse;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;

/**
 * ParseObject type for cameras, telescopes, eyepieces, and anything else that can help determine
 *  the field of view of an image.
 *
 * The attribute names are normalized so that they are available for any piece of equipment. For
 *  example, barlow reducers do not generally have sensor information associated with them but
 *  Equipment objects of this type still contain that information.
 *
 * NB: Table names in Parse must start with an uppercase letter
 */
@ParseClassName("Equipment")
public class Equipment extends EquipmentBase {

    /**
     * Field key for the StaticEquipment link; EquipmentArrayMgr passes it to query.include so
     * queries return the linked object with each Equipment.
     */
    static String KEY_STATICEQUIPMENT = "staticEquipment";

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(Equipment.class);
    }

    public static Equipment create() {
        Equipment rslt = new Equipment();
        rslt.initialize();
        return rslt;
    }

    /**
     * create already calls initialize; the type defaults are applied afterwards, so the result is
     * unlinked, editable and carries the placeholder values for the given type.
     */
    public static Equipment createForType(String type) {
        Equipment rslt = create();
        rslt.initialize();
        rslt.setUserDefaultsForType(type);
        return rslt;
    }

    /**
     * Fetching happens only when a link is set but its data is not loaded. The local fetch comes
     * first so alreadyPinned records whether a pinned copy was found. The server fetch runs only
     * while connected, and its result replaces the link, resyncing make, name and type, only if
     * its alreadyPinned flag is false. super.finalizeAuxForUserData runs as soon as the local
     * fetch is started, not after it finishes.
     */
    protected void finalizeAuxForUserData() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null && !staticEquipment.isDataAvailable()) {
            final Equipment thisEquipment = this;
            staticEquipment.fetchFromLocalDatastoreInBackground(new GetCallback<StaticEquipment>() {
                @Override
                public void done(StaticEquipment object, ParseException e) {
                    staticEquipment.alreadyPinned = staticEquipment.isDataAvailable();
                    if (SCParse.inst().isParseServerConnected()) {
                        staticEquipment.fetchInBackground(new GetCallback<StaticEquipment>() {
                            @Override
                            public void done(StaticEquipment receivedEquipment, ParseException e) {
                                if (receivedEquipment != null && !receivedEquipment.alreadyPinned) {
                                    thisEquipment.setStaticEquipment((receivedEquipment));
                                }
                            }
                        });
                    }
                }
            });
        }
        super.finalizeAuxForUserData();
    }

    /**
     * getName, getType and getProperty follow the same pattern, each checking isDataAvailable for
     * its own key, so a partly fetched link can supply one field while another comes from this
     * object.
     */
    public String getMake() {
        StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null && staticEquipment.isDataAvailable(KEY_MAKE)) {
            return staticEquipment.getMake();
        }
        else {
            return super.getMake();
        }
    }

    public String getName() {
        StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null && staticEquipment.isDataAvailable(KEY_NAME)) {
            return staticEquipment.getName();
        }
        else {
            return super.getName();
        }
    }

    /**
     * Once the linked object has its properties key, every property lookup goes to it, including
     * keys it does not hold.
     */
    protected Object getProperty(String key) {
        StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null && staticEquipment.isDataAvailable(KEY_PROPERTIES)) {
            return staticEquipment.getProperty(key);
        }
        else {
            return super.getProperty(key);
        }
    }

    public StaticEquipment getStaticEquipment() {
        return (StaticEquipment) get(KEY_STATICEQUIPMENT);
    }

    /**
     * Passing null clears the link but keeps the previously copied make, name and type; a non-null
     * link overwrites them.
     */
    public void setStaticEquipment(StaticEquipment staticEquipment) {
        put(KEY_STATICEQUIPMENT, staticEquipment);
        syncFieldsWithStaticEquipment();
    }

    public String getType() {
        StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null && staticEquipment.isDataAvailable(KEY_TYPE)) {
            return staticEquipment.getType();
        }
        else {
            return super.getType();
        }
    }

    /**
     * Linked equipment reports false, since its make, name and type are read from the
     * StaticEquipment.
     */
    public boolean isEditable() {
        return getStaticEquipment() == null;
    }

    /**
     * Pins the linked object only when it has data and is not marked alreadyPinned; otherwise a
     * non-null callback is called at once with a null error.
     */
    public void prepareAuxToPersistForUserData(final SaveCallback callback) {
        StaticEquipment se = getStaticEquipment();
        if (se != null && !se.alreadyPinned && se.isDataAvailable()) {
            se.pinAndMark(callback);
        }
        else if (callback != null) {
            callback.done(null);
        }
    }

    /**
     * Drops the link after the base cleanup, so the record no longer references the shared object.
     */
    public void prepareForDeletion() {
        super.prepareForDeletion();
        setStaticEquipment(null);
    }

    /**
     * Clears the link so the getters read the fields set here, then sets sort order 0 and the
     * custom make. A type matching none of the five branches gets only these common values and no
     * name. The camera defaults give a sensor 3326 × 5.4 = 17960.4 wide in the pixel-size unit;
     * the telescope defaults give a focal ratio of 1200 / 200 = 6.
     */
    Equipment setUserDefaultsForType(String type) {
        // Initialize here with something reasonable
        setStaticEquipment(null);
        setSortOrder(0);
        setTypeInternal(type);
        setMake(SCParse.inst().getStringFromOwner(R.string.equipment_custom));
        if (type.equals(TYPE_BARLOW_REDUCER)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledbarlow));
            setMagnification(2f);
        }
        else if (type.equals(TYPE_BINOCULARS)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledbinocular));
            setAperture(50f);
            setMagnification(10f);
            setFieldOfView(6f);
        }
        else if (type.equals(TYPE_CAMERA)) {
            // Set sensor dimensions to something typical.
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledcamera));
            setSensorWidthInPixels(3326f);
            setSensorHeightInPixels(2504f);
            setSensorPixelWidth(5.4f);
            setSensorPixelHeight(5.4f);
            setSensorOffsetX(0f);
            setSensorOffsetY(0f);
        }
        else if (type.equals(EquipmentBase.TYPE_EYEPIECE)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledeyepiece));
            setFocalLength(10f);
            setApparentFOV(70f);
        }
        else if (type.equals(TYPE_TELESCOPE)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledtelescope));
            setAperture(200f);
            setFocalLength(1200f);
        }
        return this;
    }

    /**
     * Make and name are written with put and type through setTypeInternal; with no link nothing
     * changes.
     */
    void syncFieldsWithStaticEquipment() {
        StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null) {
            put(KEY_MAKE, staticEquipment.getMake());
            put(KEY_NAME, staticEquipment.getName());
            setTypeInternal(staticEquipment.getType());
        }
    }

}
