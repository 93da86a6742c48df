/*
 * Stores one field-of-view indicator as a Parse object. Its keys hold references to a telescope,
 * eyepiece, camera, guide chip, binoculars and barlow/reducer, plus a custom angular size, an
 * outline colour, a rotation and an on/off flag. Every equipment setter except the barlow one
 * clears the keys that conflict with the value just set, then switches the indicator off if
 * hasValidEquipmentCombination fails. getFOVWidth and getGuideChipFOVWidth work out angular sizes
 * from the linked equipment. getDescriptionText, getDetailText and getFOVLabel build display text
 * from the same data and fall back to fetching text or zeros while data is not yet available.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;

@ParseClassName("FOVIndicator")
public class FOVIndicator extends SCParseObject {
    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(FOVIndicator.class);
    }

    /**
     * Builds a new indicator drawn in red 0, green 1, blue 1 with no rotation and rotation
     * coordinates 0; without these puts the colour getters would default every component to 1.
     */
    public static FOVIndicator create() {
        FOVIndicator fovIndicator = new FOVIndicator();
        fovIndicator.initialize();
        fovIndicator.setColorRed(0f);
        fovIndicator.setColorGreen(1f);
        fovIndicator.setColorBlue(1f);
        fovIndicator.setRotationAngle(0f);
        fovIndicator.setRotationCoords(0);
        return fovIndicator;
    }

    /**
     * Gives an indicator that is already switched on with only a custom width;
     * FOVIndicatorArrayMgr uses it to seed the default indicators.
     */
    static FOVIndicator makeCustomWithFOV(float fov) {
        return FOVIndicator.create().initAsCustomWithFOV(fov);
    }

    public static final String KEY_BARLOW_REDUCER = EquipmentBase.TYPE_BARLOW_REDUCER;
    public Equipment getBarlowReducer() {
        return getEquipmentByKey(KEY_BARLOW_REDUCER);
    }
    /**
     * Clears only the custom flag and skips the validity check, since hasValidEquipmentCombination
     * never reads the barlow key and so cannot change when it does.
     */
    public void setBarlowReducer(Equipment equip) {
        put(KEY_BARLOW_REDUCER, equip);
        if (equip != null)
            super.put(KEY_USECUSTOMFOV, false);
    }

    public static final String KEY_BINOCULARS = EquipmentBase.TYPE_BINOCULARS;

    public Equipment getBinoculars() {
        return getEquipmentByKey(KEY_BINOCULARS);
    }

    public void setBinoculars(Equipment binoculars) {
        put(KEY_BINOCULARS, binoculars);
        // Binoculars exclude the whole telescope train, so all five other equipment keys and the
        // custom flag are cleared.
        if (binoculars != null) {
            super.put(KEY_TELESCOPE, null);
            super.put(KEY_EYEPIECE, null);
            super.put(KEY_CAMERA, null);
            super.put(KEY_GUIDECHIP, null);
            super.put(KEY_BARLOW_REDUCER, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
        // Setting null binoculars with no telescope train left makes the combination invalid, so
        // the indicator is switched off.
        if (!hasValidEquipmentCombination())
            setFOVOn(false);
    }

    public static final String KEY_CAMERA = EquipmentBase.TYPE_CAMERA;
    public Equipment getCamera() {
        return getEquipmentByKey(KEY_CAMERA);
    }

    public void setCamera(Equipment camera) {
        put(KEY_CAMERA, camera);
        // The telescope and barlow are kept, so a telescope plus this camera stays a valid
        // combination.
        if (camera != null) {
            super.put(KEY_EYEPIECE, null);
            super.put(KEY_BINOCULARS, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
        // For example, a camera set with no telescope fails the check and turns the indicator off.
        if (!hasValidEquipmentCombination())
            setFOVOn(false);
    }

    public static final String KEY_GUIDECHIP = "guideChip";
    public Equipment getGuideChip() {
        return getEquipmentByKey(KEY_GUIDECHIP);
    }
    /**
     * Other equipment is left alone; the guide chip is only read, together with the telescope, by
     * getGuideChipFOVWidth.
     */
    public void setGuideChip(Equipment guideChip) {
        put(KEY_GUIDECHIP, guideChip);
        if (guideChip != null)
            super.put(KEY_USECUSTOMFOV, false);
        if (!hasValidEquipmentCombination())
            setFOVOn(false);
    }

    public static final String KEY_NAME = "name";
    @Override
    public String getName() {
        // A null name becomes "" so callers can use length() > 0 to decide whether a user-given
        // name overrides generated text.
        String name = getString(KEY_NAME);
        return (name == null) ? "" : name;
    }
    @Override
    public void setName(String name) {
        put(KEY_NAME, name);
    }

    public static final String KEY_COLORBLUE = "colorBlue";
    public float getColorBlue() {
        Number n = getNumber(KEY_COLORBLUE);
        // A missing colour component reads as 1, so an object with no colour keys gives 1, 1, 1.
        return (n != null) ? n.floatValue() : 1f;
    }

    public void setColorBlue(float f) {
        put(KEY_COLORBLUE, f);
    }

    public static final String KEY_COLORGREEN = "colorGreen";
    public float getColorGreen() {
        Number n = getNumber(KEY_COLORGREEN);
        return (n != null) ? n.floatValue() : 1f;
    }
    public void setColorGreen(float f) {
        put(KEY_COLORGREEN, f);
    }

    public static final String KEY_COLORRED = "colorRed";
    public float getColorRed() {
        Number n = getNumber(KEY_COLORRED);
        return (n != null) ? n.floatValue() : 1f;
    }
    public void setColorRed(float f) {
        put(KEY_COLORRED, f);
    }

    public static final String KEY_CUSTOMFOV = "customFOV";
    public float getCustomFOV() {
        Number n = getNumber(KEY_CUSTOMFOV);
        // 0 means no custom width is stored.
        return (n != null) ? n.floatValue() : 0f;
    }

    public static final String KEY_CUSTOMFOVHEIGHT = "customFOVHeight";
    public float getCustomFOVHeight() {
        Number n = getNumber(KEY_CUSTOMFOVHEIGHT);
        // A height of 0 marks a width-only custom field; getDetailText, getFOVLabel and
        // isRectangular all branch on it.
        return (n != null) ? n.floatValue() : 0f;
    }

    public void setCustomFOV(float f) {
        put(KEY_CUSTOMFOV, f);
    }

    public void setCustomFOVHeight(float f) {
        put(KEY_CUSTOMFOVHEIGHT, f);
    }

    /**
     * Checks run in a fixed priority: fetching, invalid combination, user name, custom FOV, then
     * text built from the names of equipment whose data is available.
     */
    public String getDescriptionText() {
        if (!isDataAvailable())
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        if (!hasValidEquipmentCombination()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_chooseequipment);
        }
        if (getName().length() > 0)
            return getName();
        if (getUseCustomFOV()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_custom);
        }
        String descriptionText;
        // A telescope that is set but not yet fetched falls through to the binoculars or
        // choose-equipment text.
        if (getTelescope() != null && getTelescope().isDataAvailable()) {
            if (getEyepiece() != null && getEyepiece().isDataAvailable()) {
                if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable() ) {
                    descriptionText = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopeeyepiecebarlow_format),
                            getTelescope().getName(), getEyepiece().getName(), getBarlowReducer().getName());
                } else {
                    descriptionText = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopeeyepiece_format),
                            getTelescope().getName(), getEyepiece().getName());
                }
            } else if (getCamera() != null && getCamera().isDataAvailable()) {
                if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable() ) {
                    descriptionText = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopecamerabarlow_format),
                            getTelescope().getName(), getCamera().getName(), getBarlowReducer().getName());
                } else {
                    descriptionText = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopecamera_format),
                            getTelescope().getName(), getCamera().getName());
                }
            } else {
                // Reached when the telescope is available but its eyepiece or camera is not
                // fetched yet.
                descriptionText = getTelescope().getName();
            }
            return descriptionText;
        } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
            return getBinoculars().getName();
        } else
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_chooseequipment);
    }

    @Override
    public String getDetailText() {
        // The non-short-circuit | evaluates every test; the result is true if the indicator or any
        // set barlow, binoculars, camera, eyepiece or telescope is still unfetched, so the numbers
        // below use only fetched data.
        if (!isDataAvailable()
                | (getBarlowReducer() != null && !getBarlowReducer().isDataAvailable())
                | (getBinoculars() != null && !getBinoculars().isDataAvailable())
                | (getCamera() != null && !getCamera().isDataAvailable())
                | (getEyepiece() != null && !getEyepiece().isDataAvailable())
                | (getTelescope() != null && !getTelescope().isDataAvailable()))
        {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        }

        if (!hasValidEquipmentCombination()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_invalidequipmentcombo);
        }

        // The barlow factor multiplies the telescope focal length; 1.0 stands for no barlow.
        double barlowMag = 1.0;
        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
            barlowMag = getBarlowReducer().getMagnification();
        }

        if (getUseCustomFOV()) {
            // A stored height selects the width-and-height format, otherwise only the width is
            // shown.
            if (getCustomFOVHeight() != 0) {
                return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_customfovwithheightformat),
                        getCustomFOV(),
                        getCustomFOVHeight());
            } else {
                return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_customfovformat),
                        getCustomFOV());
            }
        }

        double fovWidth;
        double magnification;
        if (getTelescope() != null && getTelescope().isDataAvailable()) {
            // Use telescope-eyepiece combination or telescope-camera combo.
            if (getEyepiece() != null && getEyepiece().isDataAvailable() && getEyepiece().getFocalLength() > 0) {
                // Example: focal length 1000, 2x barlow and a 25 eyepiece give magnification 80; a
                // 50° apparent field gives 0.625°, and an aperture of 200 gives an exit pupil of
                // 2.5.
                magnification = ((double) getTelescope().getFocalLength() * barlowMag) / getEyepiece().getFocalLength();
                fovWidth = getEyepiece().getApparentFOV() / magnification;
                double exitPupil = getTelescope().getAperture() / magnification;

                return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_scopefovandmagformat),
                        fovWidth,
                        magnification,
                        exitPupil);
            } else if (getCamera() != null && getCamera().isDataAvailable()) {
                // The focal length is the divisor of every angle below, so a non-positive value is
                // sent to the choose-eyepiece-or-camera text instead.
                if (getTelescope().getFocalLength() <= 0) {
                    return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_mustchooseeyepieceorcam);
                }

                // The doubled focal length turns atan(size / effective) * 2 into the full angle.
                // Example: focal length 1000, no barlow, sensor width 36 gives atan(0.018) * 2 ≈
                // 0.036 rad ≈ 2.06°.
                double effectiveFocalLength = getTelescope().getFocalLength() * 2.0f * barlowMag;
                double cameraFOVWidth = AstroLib.RAD_TO_DEG(Math.atan(getCamera().getSensorWidthInMm() / effectiveFocalLength) * 2.0);
                double cameraFOVHeight = AstroLib.RAD_TO_DEG(Math.atan(getCamera().getSensorHeightInMm() / effectiveFocalLength) * 2.0);

                return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_camerawidthandheightformat),
                        cameraFOVWidth, cameraFOVHeight);
            } else {
                // Telescope without a usable eyepiece or camera.
                return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_mustchooseeyepieceorcam);
            }

        } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
            // Exit pupil is aperture over magnification, e.g. 50 / 10 = 5.
            Equipment binos = getBinoculars();
            String formatString = SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_binocularfovandmagformat);
            return String.format(formatString, (double) binos.getFieldOfView(), (double) binos.getMagnification(), (double) binos.getAperture() / binos.getMagnification());
        } else {
            // Reached when no telescope or binoculars have available data.
            return super.getDetailText();
        }
    }

    /**
     * propertyByKeyIsNull decides the null case; any other stored value is cast, which throws
     * ClassCastException if it is not an Equipment.
     */
    private Equipment getEquipmentByKey(String key) {
        if (propertyByKeyIsNull(key))
            return null;
        else
            return (Equipment)get(key);
    }

    public static final String KEY_EYEPIECE = EquipmentBase.TYPE_EYEPIECE;

    public Equipment getEyepiece() {
        return getEquipmentByKey(KEY_EYEPIECE);
    }

    /**
     * Mirrors setCamera: an eyepiece replaces a camera and binoculars but keeps the telescope and
     * barlow.
     */
    public void setEyepiece(Equipment eyepiece) {
        put(KEY_EYEPIECE, eyepiece);
        if (eyepiece != null) {
            super.put(KEY_CAMERA, null);
            super.put(KEY_BINOCULARS, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
        if (!hasValidEquipmentCombination())
            setFOVOn(false);
    }

    /**
     * Builds a short label with plain format strings instead of resources; e.g. a custom width 0.5
     * with height 0 gives "0.5º". It returns "" when nothing matches, including an available
     * telescope whose eyepiece and camera are not available.
     */
    public String getFOVLabel() {
       if (!isDataAvailable())
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);

       if (getName().length() > 0)
           return getName();
       else if (getUseCustomFOV()) {
           if (getCustomFOVHeight() == 0)
               return String.format("%.1f\u00ba", getCustomFOV());
           else
               return String.format("%.1f\u00ba x %.1f\u00ba  ", getCustomFOV(), getCustomFOVHeight());
       } else if (getTelescope() != null && getTelescope().isDataAvailable()) {
           // Use telescope-eyepiece combination or telescope-camera combo.
           if (getEyepiece() != null && getEyepiece().isDataAvailable())
               if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable())
                   return String.format("%s, %s, %s", getTelescope().getName(), getEyepiece().getName(), getBarlowReducer().getName());
               else
                   return String.format("%s, %s", getTelescope().getName(), getEyepiece().getName());
           else if (getCamera() != null && getCamera().isDataAvailable()) {
               if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable())
                   return String.format("%s, %s, %s", getTelescope().getName(), getCamera().getName(), getBarlowReducer().getName());
               else
                   return String.format("%s, %s", getTelescope().getName(), getCamera().getName());
           }
       } else if (getBinoculars() != null && getBinoculars().isDataAvailable())
           return getBinoculars().getName();

       return "";
    }

    /**
     * Wants only the width, so scratch arrays catch the other outputs; the returned value of
     * getFOVWidth is not used.
     */
    public double getFOV() {
        float[] fov = {0}, height = {0}, offsetX = {0}, offsetY = {0};
        getFOVWidth(fov, height, offsetX, offsetY);
        return fov[0];
    }

    /**
     * Results go out through index 0 of each array, so each needs at least one element. All four
     * are zeroed first, so any case not handled leaves zeros. Both return statements return 0.
     */
    public double getFOVWidth(float[] fov, float[] height, float[] offsetX, float[] offsetY) {
        fov[0] = height[0] = offsetX[0] = offsetY[0] = 0f;

        if (!isDataAvailable())
            return 0;

        float barlowMag = 1f;

        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable())
            barlowMag = getBarlowReducer().getMagnification();

        if (getUseCustomFOV()) {
            fov[0] = getCustomFOV();
            height[0] = getCustomFOVHeight();
        } else {
            float magnification;
            // A positive telescope focal length is required, so both branches below avoid dividing
            // by zero.
            if (getTelescope() != null && getTelescope().isDataAvailable()
                    && getTelescope().getFocalLength() > 0) {
                // Use telescope-eyepiece combination or telescope-camera combo.
                if (getEyepiece() != null && getEyepiece().isDataAvailable()
                        && getEyepiece().getFocalLength() > 0) {
                    magnification = (getTelescope().getFocalLength() * barlowMag) / getEyepiece().getFocalLength();
                    // An eyepiece gives a round field, so height stays 0.
                    fov[0] = getEyepiece().getApparentFOV() / magnification;
                } else if (getCamera() != null && getCamera().isDataAvailable()) {
                    float effectiveFocalLength = getTelescope().getFocalLength() * 2f * barlowMag;

                    fov[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getCamera().getSensorWidthInMm() / effectiveFocalLength) * 2f);
                    height[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getCamera().getSensorHeightInMm() / effectiveFocalLength) * 2f);
                    // Sensor offsets use the same full-angle formula as the size, e.g. offset 5
                    // over effective focal length 2000 gives about 0.29°.
                    offsetX[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getCamera().getSensorOffsetX() / effectiveFocalLength) * 2f);
                    offsetY[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getCamera().getSensorOffsetY() / effectiveFocalLength) * 2f);
                }
            } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
                // Binoculars count only when no usable telescope is present.
                fov[0] = getBinoculars().getFieldOfView();
            }
        }
        return 0;
    }

    /**
     * Same array contract as getFOVWidth, but for the guide chip: needs an available telescope
     * with positive focal length and an available guide chip, and ignores the custom flag,
     * eyepiece and camera. Otherwise every output stays 0.
     */
    public double getGuideChipFOVWidth(float[] fov, float[] height, float[] offsetX, float[] offsetY) {

        fov[0] = height[0] = offsetX[0] = offsetY[0] = 0f;

        if (!isDataAvailable())
            return 0;

        float barlowMag = 1f;

        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable())
            barlowMag = getBarlowReducer().getMagnification();

        if ((getTelescope() != null) && getTelescope().isDataAvailable()
                && getTelescope().getFocalLength() > 0
                && (getGuideChip() != null) && getGuideChip().isDataAvailable()) {

            float effectiveFocalLength = getTelescope().getFocalLength() * 2f * barlowMag;

            fov[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getGuideChip().getSensorWidthInMm() / effectiveFocalLength) * 2f);
            height[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getGuideChip().getSensorHeightInMm() / effectiveFocalLength) * 2f);
            offsetX[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getGuideChip().getSensorOffsetX() / effectiveFocalLength) * 2f);
            offsetY[0] = AstroLib.RAD_TO_DEG((float) Math.atan(getGuideChip().getSensorOffsetY() / effectiveFocalLength) * 2f);

        }
        return 0;
    }

    public static final String KEY_FOVON = "fovOn";

    public boolean getFOVOn() {
        return getBoolean(KEY_FOVON);
    }

    /**
     * The equipment setters call this with false whenever the combination becomes invalid.
     */
    public void setFOVOn(boolean f) {
        put(KEY_FOVON, f);
    }

    public static final String KEY_ROTATIONANGLE = "rotationAngle";
    public float getRotationAngle() {
        Number n = getNumber(KEY_ROTATIONANGLE);
        return (n != null) ? n.floatValue() : 0f;
    }
    public void setRotationAngle(float f) {
        put(KEY_ROTATIONANGLE, f);
    }

    public static final String KEY_ROTATIONCOORDS = "rotationCoords";
    public int getRotationCoords() {
        Number n = getNumber(KEY_ROTATIONCOORDS);
        // The default 0 matches the value create stores.
        return (n != null) ? n.intValue() : 0;
    }
    public void setRotationCoords(int f) {
        put(KEY_ROTATIONCOORDS, f);
    }

    public static final String KEY_TELESCOPE = EquipmentBase.TYPE_TELESCOPE;

    public Equipment getTelescope() {
        return getEquipmentByKey(KEY_TELESCOPE);
    }

    /**
     * Only binoculars and the custom flag are cleared, so a new telescope keeps the current
     * eyepiece, camera, guide chip and barlow.
     */
    public void setTelescope(Equipment telescope) {
        put(KEY_TELESCOPE, telescope);
        if (telescope != null) {
            super.put(KEY_BINOCULARS, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
        // A telescope with no eyepiece or camera, or a null telescope, fails the check and turns
        // the indicator off.
        if (!hasValidEquipmentCombination())
            setFOVOn(false);
    }

    public static final String KEY_USECUSTOMFOV = "useCustomFOV";
    public boolean getUseCustomFOV() {
        return getBoolean(KEY_USECUSTOMFOV);
    }
    /**
     * Turning the flag on clears all six equipment keys; turning it off restores no equipment, so
     * the combination may be left invalid.
     */
    public void setUseCustomFOV(boolean flag) {
        put(KEY_USECUSTOMFOV, flag);
        if (flag) {
            put(KEY_TELESCOPE, null);
            put(KEY_EYEPIECE, null);
            put(KEY_CAMERA, null);
            put(KEY_GUIDECHIP, null);
            put(KEY_BINOCULARS, null);
            put(KEY_BARLOW_REDUCER, null);
        }
    }

    /**
     * Valid means custom FOV, binoculars, or a telescope with at least one of eyepiece or camera.
     * Only stored references are checked, not whether their data is fetched, and the guide chip
     * and barlow play no part.
     */
    public boolean hasValidEquipmentCombination() {
        if (getUseCustomFOV())
            return true;

        if (!propertyByKeyIsNull(KEY_BINOCULARS))
            return true;

        if (propertyByKeyIsNull(KEY_TELESCOPE))
            return false;
        else
            return !(propertyByKeyIsNull(KEY_EYEPIECE) && propertyByKeyIsNull(KEY_CAMERA));
    }

    public void getMag(float[] fov, float[] height, float[] offsetX) {

    }

    /**
     * setUseCustomFOV runs first because it clears the equipment. The height is not set, so a
     * fresh indicator keeps height 0 and a width-only field.
     */
    public FOVIndicator initAsCustomWithFOV(float customFOV) {
        setUseCustomFOV(true);
        setCustomFOV(customFOV);
        setFOVOn(true);
        return this;
    }

    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();
        // Only the equipment references are removed; name, colour, rotation and FOV values stay.
        remove(KEY_BARLOW_REDUCER);
        remove(KEY_BINOCULARS);
        remove(KEY_CAMERA);
        remove(KEY_GUIDECHIP);
        remove(KEY_EYEPIECE);
        remove(KEY_TELESCOPE);
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        if (obj == null)
            return false;
        // obj.equals is called with each getter's result; a getter that returns null simply fails
        // that comparison.
        if (obj.equals(getBarlowReducer()))
            return true;
        else if (obj.equals(getBinoculars()))
            return true;
        else if (obj.equals(getCamera()))
            return true;
        else if (obj.equals(getGuideChip()))
            return true;
        else if (obj.equals(getEyepiece()))
            return true;
        else if (obj.equals(getTelescope()))
            return true;
        return false;
    }

    /**
     * A custom field is rectangular only with a non-zero height. Otherwise a set camera reference
     * alone, fetched or not, makes it rectangular.
     */
    public boolean isRectangular() {
        if (getUseCustomFOV())
            return (getCustomFOVHeight() != 0f);
        else
            return (getCamera() != null);
    }
}
