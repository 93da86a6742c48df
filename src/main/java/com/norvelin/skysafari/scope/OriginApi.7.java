/*
 * Builds the JSON bodies for several task-controller commands and hands each to
 * OriginApiBase.sendCommand under a fixed numeric command id. Each nested payload class keeps its
 * values next to "set" flags (or, for strings, uses null as "unset"); chained setters fill values
 * and flags, toJson copies only the set values, and send calls toJson and then sendCommand. The
 * classes share no state; each instance owns its fields and is built with setters before send is
 * called. reset clears the flags and the initialized marker, which then changes what
 * areAllRequiredFieldsSet reports.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a holder for static payload classes; the shown code calls sendCommand statically
 * through OriginApiBase rather than through an instance.
 */
public class OriginApi extends OriginApiBase
{
    /**
     * Payload for command id 18007, carrying one boolean that the constructor supplies, so every
     * new instance already has its one required field.
     */
    public static class TaskControllerImageNextTargetCommandPayload
    {
        private boolean m_SkipWaiting;
        private boolean m_isSkipWaitingSet;

        /**
         * Starts true, so a freshly constructed instance passes areAllRequiredFieldsSet straight
         * away; reset sets it to false and no method here sets it back.
         */
        private boolean m_isInitialized = true;

        public TaskControllerImageNextTargetCommandPayload(boolean initialSkipWaiting)
        {
            // Goes through the setter rather than assigning the field, so m_isSkipWaitingSet is
            // also raised.
            setSkipWaiting(initialSkipWaiting);
        }

        public JSONObject toJson()
        {
            JSONObject data = new JSONObject();

            try
            {
                // Written whether or not isSkipWaitingSet is true, so after reset the last stored
                // value is still sent.
                data.put("SkipWaiting", m_SkipWaiting);
            }
            catch (JSONException e)
            {
                // A failed put is only logged; toJson still returns the object with whatever was
                // added before the failure.
                Log.w("OriginApi", "TaskControllerImageNextTargetCommandPayload.toJson() " + e.toString());
            }

            return data;
        }

        public int send()
        {
            JSONObject data = toJson();
            // Returns whatever sendCommand returns; send does not consult areAllRequiredFieldsSet,
            // so a caller that needs that check must make it first.
            return data != null ? OriginApiBase.sendCommand(18007, data) : -1;
        }

        public boolean isInitialized()
        {
            return m_isInitialized;
        }

        public void reset()
        {
            m_isInitialized = false;

            // Only the flag is cleared; m_SkipWaiting keeps its value and getSkipWaiting still
            // returns it.
            m_isSkipWaitingSet = false;
        }

        public boolean areAllRequiredFieldsSet()
        {
            return isInitialized() && isSkipWaitingSet();
        }

        public boolean isSkipWaitingSet()
        {
            return m_isSkipWaitingSet;
        }

        /**
         * Raises the flag and returns this, so calls can be chained before send.
         */
        public TaskControllerImageNextTargetCommandPayload setSkipWaiting(boolean SkipWaiting)
        {
            m_isSkipWaitingSet = true;
            m_SkipWaiting = SkipWaiting;
            return this;
        }

        public boolean getSkipWaiting()
        {
            return m_SkipWaiting;
        }
    }

    /**
     * Payload for command id 18008 with three optional integers; each key appears in the JSON only
     * when its setter has been called.
     */
    public static class TaskControllerRunTerrestrialAutoFocusCommandPayload
    {
        private int m_Range;
        private int m_StartingPosition;
        private int m_StepSize;
        private boolean m_isRangeSet;
        private boolean m_isStartingPositionSet;
        private boolean m_isStepSizeSet;

        /**
         * Defaults to false and no shown method sets it to true; areAllRequiredFieldsSet depends
         * on nothing else, since this payload has no required fields.
         */
        private boolean m_isInitialized;

        public JSONObject toJson()
        {
            JSONObject data = new JSONObject();

            try
            {
                // Only flagged values are written; for example, after setRange(5) alone toJson
                // yields {"Range":5}, with no StartingPosition or StepSize keys.
                if (isRangeSet()) data.put("Range", m_Range);
                if (isStartingPositionSet()) data.put("StartingPosition", m_StartingPosition);
                if (isStepSizeSet()) data.put("StepSize", m_StepSize);
            }
            catch (JSONException e)
            {
                Log.w("OriginApi", "TaskControllerRunTerrestrialAutoFocusCommandPayload.toJson() " + e.toString());
            }

            return data;
        }

        public int send()
        {
            JSONObject data = toJson();
            // Returns the result of sendCommand for id 18008, even if no field was set and the
            // JSON is empty.
            return data != null ? OriginApiBase.sendCommand(18008, data) : -1;
        }

        public boolean isInitialized()
        {
            return m_isInitialized;
        }

        public void reset()
        {
            m_isInitialized = false;

            // Clears only the flags; the stored integers stay, so getters keep returning old
            // values while the matching isSet methods report false.
            m_isRangeSet = false;
            m_isStartingPositionSet = false;
            m_isStepSizeSet = false;
        }

        public boolean areAllRequiredFieldsSet()
        {
            return isInitialized();
        }

        public boolean isRangeSet()
        {
            return m_isRangeSet;
        }

        /**
         * Raises the flag before storing and returns this for chaining; a value of 0 still counts
         * as set and is sent.
         */
        public TaskControllerRunTerrestrialAutoFocusCommandPayload setRange(int Range)
        {
            m_isRangeSet = true;
            m_Range = Range;
            return this;
        }

        public int getRange()
        {
            return m_Range;
        }

        public boolean isStartingPositionSet()
        {
            return m_isStartingPositionSet;
        }

        public TaskControllerRunTerrestrialAutoFocusCommandPayload setStartingPosition(int StartingPosition)
        {
            m_isStartingPositionSet = true;
            m_StartingPosition = StartingPosition;
            return this;
        }

        public int getStartingPosition()
        {
            return m_StartingPosition;
        }

        public boolean isStepSizeSet()
        {
            return m_isStepSizeSet;
        }

        public TaskControllerRunTerrestrialAutoFocusCommandPayload setStepSize(int StepSize)
        {
            m_isStepSizeSet = true;
            m_StepSize = StepSize;
            return this;
        }

        public int getStepSize()
        {
            return m_StepSize;
        }
    }

    /**
     * Payload for command id 18012 holding two optional double offsets, each gated by its own
     * flag.
     */
    public static class TaskControllerRunCenterTargetCommandPayload
    {
        private double m_OffsetX;
        private double m_OffsetY;
        private boolean m_isOffsetXSet;
        private boolean m_isOffsetYSet;

        private boolean m_isInitialized;

        public JSONObject toJson()
        {
            JSONObject data = new JSONObject();

            try
            {
                // JSONObject.put throws JSONException for NaN or infinite doubles; with OffsetX
                // NaN and OffsetY 2.0, the first put throws, OffsetY is never added, and an empty
                // object is sent.
                if (isOffsetXSet()) data.put("OffsetX", m_OffsetX);
                if (isOffsetYSet()) data.put("OffsetY", m_OffsetY);
            }
            catch (JSONException e)
            {
                Log.w("OriginApi", "TaskControllerRunCenterTargetCommandPayload.toJson() " + e.toString());
            }

            return data;
        }

        public int send()
        {
            JSONObject data = toJson();
            // Sends under id 18012; the JSON may be empty or partial after a logged exception.
            return data != null ? OriginApiBase.sendCommand(18012, data) : -1;
        }

        public boolean isInitialized()
        {
            return m_isInitialized;
        }

        public void reset()
        {
            m_isInitialized = false;

            // Leaves the stored doubles intact; only whether they are written out changes.
            m_isOffsetXSet = false;
            m_isOffsetYSet = false;
        }

        public boolean areAllRequiredFieldsSet()
        {
            return isInitialized();
        }

        public boolean isOffsetXSet()
        {
            return m_isOffsetXSet;
        }

        public TaskControllerRunCenterTargetCommandPayload setOffsetX(double OffsetX)
        {
            m_isOffsetXSet = true;
            m_OffsetX = OffsetX;
            return this;
        }

        public double getOffsetX()
        {
            return m_OffsetX;
        }

        public boolean isOffsetYSet()
        {
            return m_isOffsetYSet;
        }

        /**
         * Raises the flag and returns this, so setOffsetX(...).setOffsetY(...) can be chained.
         */
        public TaskControllerRunCenterTargetCommandPayload setOffsetY(double OffsetY)
        {
            m_isOffsetYSet = true;
            m_OffsetY = OffsetY;
            return this;
        }

        public double getOffsetY()
        {
            return m_OffsetY;
        }
    }

    /**
     * Payload for command id 18013 with optional bit depth, exposure time and ISO, each written
     * only when flagged.
     */
    public static class TaskControllerRunGenerateNewDarksCommandPayload
    {
        private int m_BitDepth;
        private double m_ExposureTime;
        private int m_ISO;
        private boolean m_isBitDepthSet;
        private boolean m_isExposureTimeSet;
        private boolean m_isISOSet;

        private boolean m_isInitialized;

        public JSONObject toJson()
        {
            JSONObject data = new JSONObject();

            try
            {
                if (isBitDepthSet()) data.put("BitDepth", m_BitDepth);
                // ExposureTime is the only double here, so it is the only put that can throw; if
                // it is NaN, BitDepth stays in the object but ISO is skipped.
                if (isExposureTimeSet()) data.put("ExposureTime", m_ExposureTime);
                if (isISOSet()) data.put("ISO", m_ISO);
            }
            catch (JSONException e)
            {
                Log.w("OriginApi", "TaskControllerRunGenerateNewDarksCommandPayload.toJson() " + e.toString());
            }

            return data;
        }

        public int send()
        {
            JSONObject data = toJson();
            // Sends under id 18013 regardless of which fields were set.
            return data != null ? OriginApiBase.sendCommand(18013, data) : -1;
        }

        public boolean isInitialized()
        {
            return m_isInitialized;
        }

        public void reset()
        {
            m_isInitialized = false;

            // Clears flags only; the three values survive and are reported by the getters.
            m_isBitDepthSet = false;
            m_isExposureTimeSet = false;
            m_isISOSet = false;
        }

        public boolean areAllRequiredFieldsSet()
        {
            return isInitialized();
        }

        public boolean isBitDepthSet()
        {
            return m_isBitDepthSet;
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setBitDepth(int BitDepth)
        {
            m_isBitDepthSet = true;
            m_BitDepth = BitDepth;
            return this;
        }

        public int getBitDepth()
        {
            return m_BitDepth;
        }

        public boolean isExposureTimeSet()
        {
            return m_isExposureTimeSet;
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setExposureTime(double ExposureTime)
        {
            m_isExposureTimeSet = true;
            m_ExposureTime = ExposureTime;
            return this;
        }

        public double getExposureTime()
        {
            return m_ExposureTime;
        }

        public boolean isISOSet()
        {
            return m_isISOSet;
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setISO(int ISO)
        {
            m_isISOSet = true;
            m_ISO = ISO;
            return this;
        }

        public int getISO()
        {
            return m_ISO;
        }
    }

    /**
     * Payload for command id 18015; Uuid is the one required field and comes in through the
     * constructor, while every other field is optional.
     */
    public static class TaskControllerRunImagingCommandPayload
    {
        private double m_Dec;
        private double m_ExposureTime;
        private int m_ISO;
        /**
         * The String fields have no separate flag; null means unset and any non-null value means
         * set.
         */
        private String m_MinimumStartTime;
        private String m_Name;
        private double m_ObjectMagnitude;
        private double m_ObjectSize;
        private double m_Ra;
        private boolean m_SaveRawImage;
        private double m_TotalDuration;
        private String m_Uuid;
        private boolean m_isDecSet;
        private boolean m_isExposureTimeSet;
        private boolean m_isISOSet;
        private boolean m_isObjectMagnitudeSet;
        private boolean m_isObjectSizeSet;
        private boolean m_isRaSet;
        private boolean m_isSaveRawImageSet;
        private boolean m_isTotalDurationSet;

        /**
         * True on construction, so with a non-null initial Uuid areAllRequiredFieldsSet starts out
         * true.
         */
        private boolean m_isInitialized = true;

        public TaskControllerRunImagingCommandPayload(String initialUuid)
        {
            // A null initialUuid leaves the required field unset, and areAllRequiredFieldsSet then
            // returns false.
            setUuid(initialUuid);
        }

        public JSONObject toJson()
        {
            JSONObject data = new JSONObject();

            try
            {
                // Keys are added in this fixed order, so a non-finite double that throws, such as
                // Dec, stops every later key, including Uuid, from being added.
                if (isDecSet()) data.put("Dec", m_Dec);
                if (isExposureTimeSet()) data.put("ExposureTime", m_ExposureTime);
                if (isISOSet()) data.put("ISO", m_ISO);
                // The isSet check already excludes null, so putOpt here always adds the key.
                if (isMinimumStartTimeSet()) data.putOpt("MinimumStartTime", m_MinimumStartTime);
                if (isNameSet()) data.putOpt("Name", m_Name);
                if (isObjectMagnitudeSet()) data.put("ObjectMagnitude", m_ObjectMagnitude);
                if (isObjectSizeSet()) data.put("ObjectSize", m_ObjectSize);
                if (isRaSet()) data.put("Ra", m_Ra);
                if (isSaveRawImageSet()) data.put("SaveRawImage", m_SaveRawImage);
                if (isTotalDurationSet()) data.put("TotalDuration", m_TotalDuration);
                // Not gated by a check; putOpt skips a null value, so after reset or setUuid(null)
                // the payload carries no Uuid key.
                data.putOpt("Uuid", m_Uuid);
            }
            catch (JSONException e)
            {
                Log.w("OriginApi", "TaskControllerRunImagingCommandPayload.toJson() " + e.toString());
            }

            return data;
        }

        public int send()
        {
            JSONObject data = toJson();
            // Sends under id 18015 without checking areAllRequiredFieldsSet, so a payload lacking
            // Uuid can still be sent.
            return data != null ? OriginApiBase.sendCommand(18015, data) : -1;
        }

        public boolean isInitialized()
        {
            return m_isInitialized;
        }

        public void reset()
        {
            m_isInitialized = false;

            m_isDecSet = false;
            m_isExposureTimeSet = false;
            m_isISOSet = false;
            // String fields are unset by nulling them, because their nullness is their flag; the
            // numeric values stay and only their flags drop.
            m_MinimumStartTime = null;
            m_Name = null;
            m_isObjectMagnitudeSet = false;
            m_isObjectSizeSet = false;
            m_isRaSet = false;
            m_isSaveRawImageSet = false;
            m_isTotalDurationSet = false;
            // Nulling Uuid, together with m_isInitialized being false, makes
            // areAllRequiredFieldsSet return false.
            m_Uuid = null;
        }

        public boolean areAllRequiredFieldsSet()
        {
            // Requires both the initialized marker and a non-null Uuid; the optional fields play
            // no part.
            return isInitialized() && isUuidSet();
        }

        public boolean isDecSet()
        {
            return m_isDecSet;
        }

        public TaskControllerRunImagingCommandPayload setDec(double Dec)
        {
            m_isDecSet = true;
            m_Dec = Dec;
            return this;
        }

        public double getDec()
        {
            return m_Dec;
        }

        public boolean isExposureTimeSet()
        {
            return m_isExposureTimeSet;
        }

        public TaskControllerRunImagingCommandPayload setExposureTime(double ExposureTime)
        {
            m_isExposureTimeSet = true;
            m_ExposureTime = ExposureTime;
            return this;
        }

        public double getExposureTime()
        {
            return m_ExposureTime;
        }

        public boolean isISOSet()
        {
            return m_isISOSet;
        }

        public TaskControllerRunImagingCommandPayload setISO(int ISO)
        {
            m_isISOSet = true;
            m_ISO = ISO;
            return this;
        }

        public int getISO()
        {
            return m_ISO;
        }

        public boolean isMinimumStartTimeSet()
        {
            // Set-ness is the null check, so setMinimumStartTime(null) unsets the field.
            return m_MinimumStartTime != null;
        }

        /**
         * Stores the reference without checks and returns this; there is no flag to raise.
         */
        public TaskControllerRunImagingCommandPayload setMinimumStartTime(String MinimumStartTime)
        {
            m_MinimumStartTime = MinimumStartTime;
            return this;
        }

        public String getMinimumStartTime()
        {
            return m_MinimumStartTime;
        }

        public boolean isNameSet()
        {
            return m_Name != null;
        }

        public TaskControllerRunImagingCommandPayload setName(String Name)
        {
            m_Name = Name;
            return this;
        }

        public String getName()
        {
            return m_Name;
        }

        public boolean isObjectMagnitudeSet()
        {
            return m_isObjectMagnitudeSet;
        }

        public TaskControllerRunImagingCommandPayload setObjectMagnitude(double ObjectMagnitude)
        {
            m_isObjectMagnitudeSet = true;
            m_ObjectMagnitude = ObjectMagnitude;
            return this;
        }

        public double getObjectMagnitude()
        {
            return m_ObjectMagnitude;
        }

        public boolean isObjectSizeSet()
        {
            return m_isObjectSizeSet;
        }

        public TaskControllerRunImagingCommandPayload setObjectSize(double ObjectSize)
        {
            m_isObjectSizeSet = true;
            m_ObjectSize = ObjectSize;
            return this;
        }

        public double getObjectSize()
        {
            return m_ObjectSize;
        }

        public boolean isRaSet()
        {
            return m_isRaSet;
        }

        public TaskControllerRunImagingCommandPayload setRa(double Ra)
        {
            m_isRaSet = true;
            m_Ra = Ra;
            return this;
        }

        public double getRa()
        {
            return m_Ra;
        }

        public boolean isSaveRawImageSet()
        {
            return m_isSaveRawImageSet;
        }

        public TaskControllerRunImagingCommandPayload setSaveRawImage(boolean SaveRawImage)
        {
            m_isSaveRawImageSet = true;
            m_SaveRawImage = SaveRawImage;
            return this;
        }

        public boolean getSaveRawImage()
        {
            return m_SaveRawImage;
        }

        public boolean isTotalDurationSet()
        {
            return m_isTotalDurationSet;
        }

        public TaskControllerRunImagingCommandPayload setTotalDuration(double TotalDuration)
        {
            m_isTotalDurationSet = true;
            m_TotalDuration = TotalDuration;
            return this;
        }

        public double getTotalDuration()
        {
            return m_TotalDuration;
        }

        public boolean isUuidSet()
        {
            return m_Uuid != null;
        }

        /**
         * Accepts null, which unsets the required field and drops Uuid from the next toJson.
         */
        public TaskControllerRunImagingCommandPayload setUuid(String Uuid)
        {
            m_Uuid = Uuid;
            return this;
        }

        public String getUuid()
        {
            return m_Uuid;
        }
    }

}
