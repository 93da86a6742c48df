/*
 * Builds and sends factory calibration commands, and reads a notification and a version response
 * back. Command payloads get their values from a constructor or from fluent setters. toJson turns
 * those values into a new JSONObject, and send() passes that object with a fixed numeric code to
 * sendCommand and returns its int result. Response payloads extend BaseResponsePayload: the base
 * class parses a JSONObject first, and then each subclass copies its own string fields. That
 * JSONObject can come from a String, from the caller, or from the state cached under a numeric
 * code. The static FromCache helpers build a throwaway payload on each call and read one field
 * from it.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

// Nested payload classes for factory calibration commands and their responses, each with
// JSON conversion, sending or cache lookup, and required-field tracking.
public class OriginApi extends OriginApiBase {

	/**
	 * Wraps a single string for the command sent with code 7024. Unlike the numeric payloads it
	 * keeps no separate set flag, so a null string is itself what means unset.
	 */
	public static class FactoryCalibrationControllerSetSKUNumberCommandPayload
	{
		/**
		 * Only the constructor sets this to true, and only reset sets it to false. No setter
		 * writes it, so calling setSKUNumber after reset does not make isInitialized true again.
		 */
		private boolean m_isInitialized;
		/**
		 * Null means unset, and both isSKUNumberSet and the putOpt call in toJson rely on that.
		 */
		private String m_SKUNumber;

		// constructor with all required properties as arguments.
		public FactoryCalibrationControllerSetSKUNumberCommandPayload( String SKUNumber )
		{
			// The flag is set before the setter runs. Passing null to the constructor still marks
			// the payload initialized, but areAllRequiredFieldsSet then returns false because the
			// SKU check fails.
			m_isInitialized = true;

			setSKUNumber( SKUNumber );
		}
		
		// toJson -- returns the payload as a JSONObject. The JSONObject is created each time 
		// the function is called.  Please keep performance in mind when calling this function multiple times.
		public JSONObject toJson()
		{
			// A new object is built on every call, so changing the returned JSON never changes
			// this payload and two calls return two separate objects.
			JSONObject payloadJson = new JSONObject();
			
			// With a null SKU the putOpt call adds nothing and the result is the empty object {}.
			// A SKU of "A1" gives {"SKUNumber":"A1"}.
			try {
				// we use the putOpt method of JSONObject, as it ignores null values.
				payloadJson.putOpt("SKUNumber", m_SKUNumber );
				
			} 
			catch (JSONException payloadJsonException) 
			{
				// The warning is logged and the object built so far is still returned, so no
				// exception ever reaches send or any other caller of toJson.
				Log.w( "OriginApi", "FactoryCalibrationControllerSetSKUNumberCommandPayload.toJson() " + payloadJsonException.toString() );
			}
			
			return payloadJson;
		}
		
		// send -- creates a JSON object from the payload and sends it as a command.
		// returns the result of sendCommand, or -1 if no JSON object was made.
		public int send()
		{
			// Nothing here checks areAllRequiredFieldsSet, so an unset SKU goes out as an empty
			// object. A caller that needs the field present must check before calling send.
			JSONObject payloadJSON = toJson();

			if ( payloadJSON != null )
			{
				// 7024 is the code this payload is sent under, and the int from sendCommand is
				// returned unchanged.
				return sendCommand( 7024, payloadJSON );
			}
			else // json object was null.  this is a general failure if it ever happens.
			{
				return -1;
			}
		}		
		
		// isInitialized -- true once constructed; cleared by reset().
		public boolean isInitialized()
		{
			return m_isInitialized;
		}
		
		// empties the value of all local properties.
		public void reset()
		{
			m_isInitialized = false;
			
			// Setting the string back to null is what makes isSKUNumberSet, and with it
			// areAllRequiredFieldsSet, report false afterwards.
			m_SKUNumber = null;
		}
		
		// convenience method.  returns true if all of the *required* properties have been set.
		public boolean areAllRequiredFieldsSet()
		{
			boolean all_of_them = true;
			
			// The && short-circuits: once a check is false, the later checks are not evaluated and
			// the result stays false.
			all_of_them = all_of_them && isInitialized();
		        
			all_of_them = all_of_them && isSKUNumberSet();
			
			return all_of_them;
		}
		
		// convenience method -- returns true if the SKUNumber property has been set; false otherwise.
		public boolean isSKUNumberSet()
		{
			return m_SKUNumber != null;
		}

		// fluent setter

		// setSKUNumber -- sets the local value for the property.
		public FactoryCalibrationControllerSetSKUNumberCommandPayload setSKUNumber( String SKUNumber )
		{
			// The value is not validated. Null is accepted and marks the property unset again,
			// which also drops the key from the next toJson.
			m_SKUNumber = SKUNumber;

			return this;
		}

		// getter

		// getSKUNumber -- returns the local value of the property.
		public String getSKUNumber()
		{
			return m_SKUNumber;
		}
		
	} // end FactoryCalibrationControllerSetSKUNumberCommandPayload

	/**
	 * Holds five optional integer settings for the command sent with code 7021. An int cannot be
	 * null, so each value is paired with a boolean flag, and the flag rather than the value
	 * decides whether its key is written.
	 */
	public static class FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload
	{
		/**
		 * This class declares no constructor that assigns this field, so it starts at the Java
		 * default of false, and reset is the only method that writes it.
		 */
		private boolean m_isInitialized;
		private boolean m_isFullRangeSet;
		/**
		 * The field stays at 0 until set. Because 0 is itself a valid setting, m_isFullRangeSet is
		 * kept separately to tell "set to 0" from "never set".
		 */
		private int m_FullRange;
		private boolean m_isFullStepSizeSet;
		private int m_FullStepSize;
		private boolean m_isShortRangeSet;
		private int m_ShortRange;
		private boolean m_isShortStepSizeSet;
		private int m_ShortStepSize;
		private boolean m_isStartPositionSet;
		private int m_StartPosition;
		
		// toJson -- returns the payload as a JSONObject. The JSONObject is created each time 
		// the function is called.  Please keep performance in mind when calling this function multiple times.
		public JSONObject toJson()
		{
			JSONObject payloadJson = new JSONObject();
			
			try {
				// A key is written only when its flag is set. If only setFullRange(100) and
				// setStartPosition(5) were called, the result is
				// {"FullRange":100,"StartPosition":5}, and the other three keys are absent.
				if ( isFullRangeSet() )
				{
					payloadJson.put("FullRange", m_FullRange );
				}
				if ( isFullStepSizeSet() )
				{
					payloadJson.put("FullStepSize", m_FullStepSize );
				}
				if ( isShortRangeSet() )
				{
					payloadJson.put("ShortRange", m_ShortRange );
				}
				if ( isShortStepSizeSet() )
				{
					payloadJson.put("ShortStepSize", m_ShortStepSize );
				}
				if ( isStartPositionSet() )
				{
					payloadJson.put("StartPosition", m_StartPosition );
				}
				
			} 
			catch (JSONException payloadJsonException) 
			{
				Log.w( "OriginApi", "FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload.toJson() " + payloadJsonException.toString() );
			}
			
			return payloadJson;
		}
		
		// send -- creates a JSON object from the payload and sends it as a command.
		// returns the result of sendCommand, or -1 if no JSON object was made.
		public int send()
		{
			// Like the other command payloads, this sends whatever toJson builds, without checking
			// any flags. If no setter was called, that is an empty object.
			JSONObject payloadJSON = toJson();

			if ( payloadJSON != null )
			{
				// 7021 is the code passed to sendCommand for this payload, and its int result is
				// returned as is.
				return sendCommand( 7021, payloadJSON );
			}
			else // json object was null.  this is a general failure if it ever happens.
			{
				return -1;
			}
		}		
		
		// isInitialized -- returns the initialized flag; reset() clears it.
		public boolean isInitialized()
		{
			return m_isInitialized;
		}
		
		// empties the value of all local properties.
		public void reset()
		{
			m_isInitialized = false;
			
			// Only the flags are cleared. The int fields keep their old numbers, and the getters
			// still return them, but toJson skips them because their flags are now false.
			m_isFullRangeSet = false;
			m_isFullStepSizeSet = false;
			m_isShortRangeSet = false;
			m_isShortStepSizeSet = false;
			m_isStartPositionSet = false;
		}
		
		// convenience method.  returns true if all of the *required* properties have been set.
		public boolean areAllRequiredFieldsSet()
		{
			boolean all_of_them = true;
			
			// Only the initialized flag is checked here, because all five settings are optional
			// and none of them is required.
			all_of_them = all_of_them && isInitialized();
		        
			return all_of_them;
		}
		
		// convenience method -- returns true if the FullRange property has been set; false otherwise.
		public boolean isFullRangeSet()
		{
			return m_isFullRangeSet;
		}

		// fluent setter

		// setFullRange -- sets the local value for the property.
		public FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload setFullRange( int FullRange )
		{
			// Setting the flag together with the value means every setter call makes its key
			// appear in the next toJson, even when the value is 0.
			m_isFullRangeSet = true;
			m_FullRange = FullRange;

			return this;
		}

		// getter

		// getFullRange -- returns the local value of the property.
		public int getFullRange()
		{
			// Returns the stored int, or 0 if it was never set, whatever the flag says. Call
			// isFullRangeSet first to tell a real 0 from an unset value.
			return m_FullRange;
		}
		
		// convenience method -- returns true if the FullStepSize property has been set; false otherwise.
		public boolean isFullStepSizeSet()
		{
			return m_isFullStepSizeSet;
		}

		// fluent setter

		// setFullStepSize -- sets the local value for the property.
		public FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload setFullStepSize( int FullStepSize )
		{
			m_isFullStepSizeSet = true;
			m_FullStepSize = FullStepSize;

			return this;
		}

		// getter

		// getFullStepSize -- returns the local value of the property.
		public int getFullStepSize()
		{
			// As with getFullRange, this returns 0 when unset, so the value alone cannot show
			// whether the step size was given.
			return m_FullStepSize;
		}
		
		// convenience method -- returns true if the ShortRange property has been set; false otherwise.
		public boolean isShortRangeSet()
		{
			return m_isShortRangeSet;
		}

		// fluent setter

		// setShortRange -- sets the local value for the property.
		public FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload setShortRange( int ShortRange )
		{
			m_isShortRangeSet = true;
			m_ShortRange = ShortRange;

			return this;
		}

		// getter

		// getShortRange -- returns the local value of the property.
		public int getShortRange()
		{
			// Check isShortRangeSet before trusting this value, because the field keeps its last
			// number after reset.
			return m_ShortRange;
		}
		
		// convenience method -- returns true if the ShortStepSize property has been set; false otherwise.
		public boolean isShortStepSizeSet()
		{
			return m_isShortStepSizeSet;
		}

		// fluent setter

		// setShortStepSize -- sets the local value for the property.
		public FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload setShortStepSize( int ShortStepSize )
		{
			m_isShortStepSizeSet = true;
			m_ShortStepSize = ShortStepSize;

			return this;
		}

		// getter

		// getShortStepSize -- returns the local value of the property.
		public int getShortStepSize()
		{
			// Returns the stored value whether or not its flag is set.
			return m_ShortStepSize;
		}
		
		// convenience method -- returns true if the StartPosition property has been set; false otherwise.
		public boolean isStartPositionSet()
		{
			return m_isStartPositionSet;
		}

		// fluent setter

		// setStartPosition -- sets the local value for the property.
		public FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload setStartPosition( int StartPosition )
		{
			m_isStartPositionSet = true;
			m_StartPosition = StartPosition;

			return this;
		}

		// getter

		// getStartPosition -- returns the local value of the property.
		public int getStartPosition()
		{
			// Returns the stored value whether or not its flag is set. reset does not zero it.
			return m_StartPosition;
		}
		
	} // end FactoryCalibrationControllerRunFactoryAutoFocusCommandPayload

	/**
	 * Carries six required double coordinates for the command sent with code 7020. The constructor
	 * takes all six, so a newly constructed payload starts with every flag set.
	 */
	public static class FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload
	{
		private boolean m_isInitialized;
		private boolean m_isCenterLocationXSet;
		private double m_CenterLocationX;
		private boolean m_isCenterLocationYSet;
		private double m_CenterLocationY;
		private boolean m_isLeftXSet;
		private double m_LeftX;
		private boolean m_isLowerYSet;
		private double m_LowerY;
		private boolean m_isRightXSet;
		private double m_RightX;
		private boolean m_isUpperYSet;
		private double m_UpperY;

		// constructor with all required properties as arguments.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload( double CenterLocationX, double CenterLocationY, double LeftX, double LowerY, double RightX, double UpperY )
		{
			// The initialized flag is set first, and the six setter calls that follow set the
			// per-field flags.
			m_isInitialized = true;

			// Going through the setters sets each field's flag as well as its value. That is why
			// areAllRequiredFieldsSet returns true right after construction.
			setCenterLocationX( CenterLocationX );
			setCenterLocationY( CenterLocationY );
			setLeftX( LeftX );
			setLowerY( LowerY );
			setRightX( RightX );
			setUpperY( UpperY );
		}
		
		// toJson -- returns the payload as a JSONObject. The JSONObject is created each time 
		// the function is called.  Please keep performance in mind when calling this function multiple times.
		public JSONObject toJson()
		{
			JSONObject payloadJson = new JSONObject();
			
			try {
				// All six keys are written whatever their flags say. org.json rejects NaN and
				// infinite doubles: if LeftX were NaN, its put throws after CenterLocationX and
				// CenterLocationY were added, so LowerY, RightX and UpperY are missing from the
				// object returned.
				payloadJson.put("CenterLocationX", m_CenterLocationX );
				payloadJson.put("CenterLocationY", m_CenterLocationY );
				payloadJson.put("LeftX", m_LeftX );
				payloadJson.put("LowerY", m_LowerY );
				payloadJson.put("RightX", m_RightX );
				payloadJson.put("UpperY", m_UpperY );
				
			} 
			catch (JSONException payloadJsonException) 
			{
				// This warning is the only sign that the returned object is partial. The caller
				// still receives it, and send passes it on.
				Log.w( "OriginApi", "FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload.toJson() " + payloadJsonException.toString() );
			}
			
			return payloadJson;
		}
		
		// send -- creates a JSON object from the payload and sends it as a command.
		// returns the result of sendCommand, or -1 if no JSON object was made.
		public int send()
		{
			JSONObject payloadJSON = toJson();

			if ( payloadJSON != null )
			{
				// 7020 is passed as the code. The payload goes out without areAllRequiredFieldsSet
				// being consulted.
				return sendCommand( 7020, payloadJSON );
			}
			else // json object was null.  this is a general failure if it ever happens.
			{
				return -1;
			}
		}		
		
		// isInitialized -- true once constructed; cleared by reset().
		public boolean isInitialized()
		{
			return m_isInitialized;
		}
		
		// empties the value of all local properties.
		public void reset()
		{
			m_isInitialized = false;
			
			// Clears the flags only. The six doubles keep their values, and the getters still
			// return them.
			m_isCenterLocationXSet = false;
			m_isCenterLocationYSet = false;
			m_isLeftXSet = false;
			m_isLowerYSet = false;
			m_isRightXSet = false;
			m_isUpperYSet = false;
		}
		
		// convenience method.  returns true if all of the *required* properties have been set.
		public boolean areAllRequiredFieldsSet()
		{
			boolean all_of_them = true;
			
			// Requires the initialized flag and all six coordinate flags, checked in order with
			// short-circuit evaluation.
			all_of_them = all_of_them && isInitialized();
		        
			all_of_them = all_of_them && isCenterLocationXSet();
			
			all_of_them = all_of_them && isCenterLocationYSet();
			
			all_of_them = all_of_them && isLeftXSet();
			
			all_of_them = all_of_them && isLowerYSet();
			
			all_of_them = all_of_them && isRightXSet();
			
			all_of_them = all_of_them && isUpperYSet();
			
			return all_of_them;
		}
		
		// convenience method -- returns true if the CenterLocationX property has been set; false otherwise.
		public boolean isCenterLocationXSet()
		{
			return m_isCenterLocationXSet;
		}

		// fluent setter

		// setCenterLocationX -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setCenterLocationX( double CenterLocationX )
		{
			// The flag is set before the value is stored. Both are plain assignments, so the order
			// has no effect on what callers see afterwards.
			m_isCenterLocationXSet = true;
			m_CenterLocationX = CenterLocationX;

			return this;
		}

		// getter

		// getCenterLocationX -- returns the local value of the property.
		public double getCenterLocationX()
		{
			// Returns the stored double whether or not its flag is set.
			return m_CenterLocationX;
		}
		
		// convenience method -- returns true if the CenterLocationY property has been set; false otherwise.
		public boolean isCenterLocationYSet()
		{
			return m_isCenterLocationYSet;
		}

		// fluent setter

		// setCenterLocationY -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setCenterLocationY( double CenterLocationY )
		{
			m_isCenterLocationYSet = true;
			m_CenterLocationY = CenterLocationY;

			return this;
		}

		// getter

		// getCenterLocationY -- returns the local value of the property.
		public double getCenterLocationY()
		{
			return m_CenterLocationY;
		}
		
		// convenience method -- returns true if the LeftX property has been set; false otherwise.
		public boolean isLeftXSet()
		{
			return m_isLeftXSet;
		}

		// fluent setter

		// setLeftX -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setLeftX( double LeftX )
		{
			m_isLeftXSet = true;
			m_LeftX = LeftX;

			return this;
		}

		// getter

		// getLeftX -- returns the local value of the property.
		public double getLeftX()
		{
			return m_LeftX;
		}
		
		// convenience method -- returns true if the LowerY property has been set; false otherwise.
		public boolean isLowerYSet()
		{
			return m_isLowerYSet;
		}

		// fluent setter

		// setLowerY -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setLowerY( double LowerY )
		{
			m_isLowerYSet = true;
			m_LowerY = LowerY;

			return this;
		}

		// getter

		// getLowerY -- returns the local value of the property.
		public double getLowerY()
		{
			return m_LowerY;
		}
		
		// convenience method -- returns true if the RightX property has been set; false otherwise.
		public boolean isRightXSet()
		{
			return m_isRightXSet;
		}

		// fluent setter

		// setRightX -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setRightX( double RightX )
		{
			m_isRightXSet = true;
			m_RightX = RightX;

			return this;
		}

		// getter

		// getRightX -- returns the local value of the property.
		public double getRightX()
		{
			return m_RightX;
		}
		
		// convenience method -- returns true if the UpperY property has been set; false otherwise.
		public boolean isUpperYSet()
		{
			return m_isUpperYSet;
		}

		// fluent setter

		// setUpperY -- sets the local value for the property.
		public FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload setUpperY( double UpperY )
		{
			m_isUpperYSet = true;
			m_UpperY = UpperY;

			return this;
		}

		// getter

		// getUpperY -- returns the local value of the property.
		public double getUpperY()
		{
			return m_UpperY;
		}
		
	} // end FactoryCalibrationControllerRunAutoFAImageCaptureCommandPayload

	/**
	 * Two required double coordinates sent with code 7019. The constructor, flags, reset and
	 * checks work the same way as in the image-capture payload.
	 */
	public static class FactoryCalibrationControllerMoveStarCommandPayload
	{
		private boolean m_isInitialized;
		private boolean m_isLocationXSet;
		private double m_LocationX;
		private boolean m_isLocationYSet;
		private double m_LocationY;

		// constructor with all required properties as arguments.
		public FactoryCalibrationControllerMoveStarCommandPayload( double LocationX, double LocationY )
		{
			// The initialized flag is set first, and the two setter calls that follow set the
			// per-field flags.
			m_isInitialized = true;

			setLocationX( LocationX );
			setLocationY( LocationY );
		}
		
		// toJson -- returns the payload as a JSONObject. The JSONObject is created each time 
		// the function is called.  Please keep performance in mind when calling this function multiple times.
		public JSONObject toJson()
		{
			JSONObject payloadJson = new JSONObject();
			
			try {
				// LocationX is put first. A NaN or infinite LocationX throws before either key is
				// stored, so after the warning an empty object is returned. A bad LocationY alone
				// leaves only LocationX in the result.
				payloadJson.put("LocationX", m_LocationX );
				payloadJson.put("LocationY", m_LocationY );
				
			} 
			catch (JSONException payloadJsonException) 
			{
				Log.w( "OriginApi", "FactoryCalibrationControllerMoveStarCommandPayload.toJson() " + payloadJsonException.toString() );
			}
			
			return payloadJson;
		}
		
		// send -- creates a JSON object from the payload and sends it as a command.
		// returns the result of sendCommand, or -1 if no JSON object was made.
		public int send()
		{
			JSONObject payloadJSON = toJson();

			if ( payloadJSON != null )
			{
				// 7019 is the code passed to sendCommand, and its result is returned unchanged.
				return sendCommand( 7019, payloadJSON );
			}
			else // json object was null.  this is a general failure if it ever happens.
			{
				return -1;
			}
		}		
		
		// isInitialized -- true once constructed; cleared by reset().
		public boolean isInitialized()
		{
			return m_isInitialized;
		}
		
		// empties the value of all local properties.
		public void reset()
		{
			m_isInitialized = false;
			
			// Only the flags are cleared. getLocationX and getLocationY keep returning the last
			// coordinates.
			m_isLocationXSet = false;
			m_isLocationYSet = false;
		}
		
		// convenience method.  returns true if all of the *required* properties have been set.
		public boolean areAllRequiredFieldsSet()
		{
			boolean all_of_them = true;
			
			all_of_them = all_of_them && isInitialized();
		        
			// Both coordinates must be flagged. The constructor sets both flags, so only reset
			// makes this return false.
			all_of_them = all_of_them && isLocationXSet();
			
			all_of_them = all_of_them && isLocationYSet();
			
			return all_of_them;
		}
		
		// convenience method -- returns true if the LocationX property has been set; false otherwise.
		public boolean isLocationXSet()
		{
			return m_isLocationXSet;
		}

		// fluent setter

		// setLocationX -- sets the local value for the property.
		public FactoryCalibrationControllerMoveStarCommandPayload setLocationX( double LocationX )
		{
			// The flag and the value are set together, so isLocationXSet reflects every call to
			// this method.
			m_isLocationXSet = true;
			m_LocationX = LocationX;

			return this;
		}

		// getter

		// getLocationX -- returns the local value of the property.
		public double getLocationX()
		{
			return m_LocationX;
		}
		
		// convenience method -- returns true if the LocationY property has been set; false otherwise.
		public boolean isLocationYSet()
		{
			return m_isLocationYSet;
		}

		// fluent setter

		// setLocationY -- sets the local value for the property.
		public FactoryCalibrationControllerMoveStarCommandPayload setLocationY( double LocationY )
		{
			m_isLocationYSet = true;
			m_LocationY = LocationY;

			return this;
		}

		// getter

		// getLocationY -- returns the local value of the property.
		public double getLocationY()
		{
			return m_LocationY;
		}
		
	} // end FactoryCalibrationControllerMoveStarCommandPayload

	/**
	 * Reads a single string, DirectoryLocation, from a notification. The base class parses its own
	 * part of the same JSON, and the cached state for this type is looked up under code 7018.
	 */
	public static class FactoryCalibrationControllerImageDownloadLinkNotificationPayload extends BaseResponsePayload
	{
		
		/**
		 * Stays null until a parsed object contains the key. isDirectoryLocationSet uses null to
		 * mean unset.
		 */
		private String m_DirectoryLocation;

		// constructors for this object.
		// these are:
		//   1) an "null" constructor with no arguments.
		//   2) a "JSONObject" constructor that takes a JSONObject as an argument.
		//   3) a "String" constructor that takes a String as an argument.
		
		// null constructor -- does nothing.  does not modify any of the local values on the payload.
		public FactoryCalibrationControllerImageDownloadLinkNotificationPayload( )
		{
			// The field is left null, so isDirectoryLocationSet returns false until one of the
			// initialize methods reads the key.
			super();

		}

		// JSONObject constructor -- initializes the properties in this class with information from the JSONObject
		// argument passed in to the constructor.
		// arguments --
		//  payloadJson  --  a JSONObject from which this object will be initialized.
		public FactoryCalibrationControllerImageDownloadLinkNotificationPayload( JSONObject payloadJson )
		{
			super();
			
			// The constructor ignores the boolean result. Check isInitialized or
			// areAllRequiredFieldsSet afterwards to know whether parsing worked.
			initializeFromJson( payloadJson );
		}
		
		// String constructor -- initializes the properties in this class with information from the String
		// argument passed in to the constructor.
		// arguments --
		//  payloadJsonString  --  a properly formatted JSON string data representing a FactoryCalibrationControllerImageDownloadLinkNotificationPayload.
		public FactoryCalibrationControllerImageDownloadLinkNotificationPayload( String payloadJsonString )
		{
			super();
			
			// Like the JSONObject constructor, this ignores the result of initialization.
			initializeFromString( payloadJsonString );
		}
	    
	    // initialization methods.  this object can be initialized from 
	    // three types of data:
		// 1) a String containing properly formatted JSON data representing a FactoryCalibrationControllerImageDownloadLinkNotificationPayload, 
		// 2) a JSONObject containing properly formatted JSON data representing a FactoryCalibrationControllerImageDownloadLinkNotificationPayload, or
		// 3) the cached state of the SCOPE from the last FactoryCalibrationControllerImageDownloadLinkNotificationPayload 
		//    that SCOPE has sent.

		// if all of these methods return true, then this object has been successfully instantiated.  getters can safely be called
		// to retrieve the property values.
		// if, however, the method returns false, then the object was not initialized with the desired data.  the
		// object should be considered uninitialized.  calling getters on an uninitialized object is unsafe and
		// retreived values may be null.
		
		// initializeFromString -- initializes the local values from the JSON string data.
		// arguments --
		//  jsonString  --  a string containing correctly formatted JSON data corresponding to a FactoryCalibrationControllerImageDownloadLinkNotificationPayload.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromString( String jsonString )
		{
			// The text is converted by JSONObjectFromString. If that yields null, the null check
			// in initializeFromJson skips the field read.
			return initializeFromJson( JSONObjectFromString( jsonString ) );
		}
		
		// initializeFromJson -- initializes the local values from the JSON object data.
		// arguments --
		//  payloadJson  --  a JSONObject containing correctly formatted JSON data corresponding to a FactoryCalibrationControllerImageDownloadLinkNotificationPayload.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromJson( JSONObject payloadJson )
		{
			// The base class parses first so that isInitialized reflects its verdict. The subclass
			// field is read only when that verdict is true.
			super.initializeFromJson( payloadJson );
			
			if ( isInitialized() && payloadJson != null )
			{
				try
				{
					// getString throws when the key is absent, and the empty catch then leaves the
					// previous value in place: null on a fresh object, or the earlier value on a
					// reused one.
					m_DirectoryLocation = payloadJson.getString( "DirectoryLocation" );
				} 
				catch ( JSONException e ) 
				{}
			}
			// The result reflects only the base initialization, not whether DirectoryLocation was
			// found. A JSON object without that key still returns true here if the base accepted
			// it, so use areAllRequiredFieldsSet to require the field.
			return isInitialized();				
		}

		// initializeFromCache -- initializes the local values from the state cache in OriginApiBase.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromCache()
		{
			// 7018 is the key used to look up this payload's cached state. A null from the lookup
			// skips the field read here.
			return initializeFromJson( getCachedStateAsJSONObject( 7018 ) );
		}
		
		// areAllRequiredFieldsSet -- true if this object is properly initialized and has all *required* values.
		public boolean areAllRequiredFieldsSet()
		{
			// Requires the base class's own fields plus DirectoryLocation. If the base check
			// fails, isDirectoryLocationSet is never evaluated.
			return super.areAllRequiredFieldsSet() && 
		        
					isDirectoryLocationSet();
		}
		
		// convenience method -- returns true if the DirectoryLocation property has been set; false otherwise.
		public boolean isDirectoryLocationSet()
		{
			return m_DirectoryLocation != null;
		}
		
		// getter
		
		// getDirectoryLocation -- returns the local value of the property.
		public String getDirectoryLocation()
		{
			return m_DirectoryLocation;
		}
		
		// static cache accessor methods.  These create a FactoryCalibrationControllerImageDownloadLinkNotificationPayload,
		// call initializeFromCache(), and then return the requested property value.  If it wasn't successful in
		// calling initializeFromCache(), then a default value is returned; probably null.
		// you probably don't want to call these static functions many times as they
		// will create a new FactoryCalibrationControllerImageDownloadLinkNotificationPayload each time they're called.  its
		// probably better to get the FactoryCalibrationControllerImageDownloadLinkNotificationPayload, call initializeFromCache() on it and then call 
		// 'get' methods on that object, rather than call this function multiple times.
		// returns null if the property value is not set, otherwise it returns the requested value. 
		public static boolean isDirectoryLocationFromCacheSet()
		{
			// A new payload is made on every call, so each call reads the cache as it is at that
			// moment. The result of initializeFromCache is ignored: a failed load just leaves the
			// field null, and this returns false.
			FactoryCalibrationControllerImageDownloadLinkNotificationPayload payload = new FactoryCalibrationControllerImageDownloadLinkNotificationPayload();
				
			payload.initializeFromCache();
				
			return payload.isDirectoryLocationSet();
		}

		public static String getDirectoryLocationFromCache()
		{
			// Same pattern as the method above, but it returns the value itself.
			FactoryCalibrationControllerImageDownloadLinkNotificationPayload payload = new FactoryCalibrationControllerImageDownloadLinkNotificationPayload();
				
			payload.initializeFromCache();
				
			// Returns null both when the cache has no such value and when initialization failed,
			// so a caller cannot tell the two cases apart from this result.
			if ( payload.isDirectoryLocationSet() )
			{
				return payload.getDirectoryLocation();
			}
			return null;
		}
	} // end FactoryCalibrationControllerImageDownloadLinkNotificationPayload

	/**
	 * Reads three version strings from a response. Only CoreVersion is required by
	 * areAllRequiredFieldsSet, and the cached state is looked up under code 7016.
	 */
	public static class FactoryCalibrationControllerGetVersionInfoResponsePayload extends BaseResponsePayload
	{
		
		/**
		 * Each of the three strings stays null until its own key is found, independently of the
		 * other two.
		 */
		private String m_CoreVersion;
		private String m_SFM100Version;
		private String m_SMC100Version;

		// constructors for this object.
		// these are:
		//   1) an "null" constructor with no arguments.
		//   2) a "JSONObject" constructor that takes a JSONObject as an argument.
		//   3) a "String" constructor that takes a String as an argument.
		
		// null constructor -- does nothing.  does not modify any of the local values on the payload.
		public FactoryCalibrationControllerGetVersionInfoResponsePayload( )
		{
			super();

		}

		// JSONObject constructor -- initializes the properties in this class with information from the JSONObject
		// argument passed in to the constructor.
		// arguments --
		//  payloadJson  --  a JSONObject from which this object will be initialized.
		public FactoryCalibrationControllerGetVersionInfoResponsePayload( JSONObject payloadJson )
		{
			super();
			
			// The result of initialization is discarded, so callers must check the state
			// afterwards.
			initializeFromJson( payloadJson );
		}
		
		// String constructor -- initializes the properties in this class with information from the String
		// argument passed in to the constructor.
		// arguments --
		//  payloadJsonString  --  a properly formatted JSON string data representing a FactoryCalibrationControllerGetVersionInfoResponsePayload.
		public FactoryCalibrationControllerGetVersionInfoResponsePayload( String payloadJsonString )
		{
			super();
			
			initializeFromString( payloadJsonString );
		}
	    
	    // initialization methods.  this object can be initialized from 
	    // three types of data:
		// 1) a String containing properly formatted JSON data representing a FactoryCalibrationControllerGetVersionInfoResponsePayload, 
		// 2) a JSONObject containing properly formatted JSON data representing a FactoryCalibrationControllerGetVersionInfoResponsePayload, or
		// 3) the cached state of the SCOPE from the last FactoryCalibrationControllerGetVersionInfoResponsePayload 
		//    that SCOPE has sent.

		// if all of these methods return true, then this object has been successfully instantiated.  getters can safely be called
		// to retrieve the property values.
		// if, however, the method returns false, then the object was not initialized with the desired data.  the
		// object should be considered uninitialized.  calling getters on an uninitialized object is unsafe and
		// retreived values may be null.
		
		// initializeFromString -- initializes the local values from the JSON string data.
		// arguments --
		//  jsonString  --  a string containing correctly formatted JSON data corresponding to a FactoryCalibrationControllerGetVersionInfoResponsePayload.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromString( String jsonString )
		{
			// A null from JSONObjectFromString is caught by the null check in initializeFromJson,
			// which then reads no fields.
			return initializeFromJson( JSONObjectFromString( jsonString ) );
		}
		
		// initializeFromJson -- initializes the local values from the JSON object data.
		// arguments --
		//  payloadJson  --  a JSONObject containing correctly formatted JSON data corresponding to a FactoryCalibrationControllerGetVersionInfoResponsePayload.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromJson( JSONObject payloadJson )
		{
			// The base parse runs first, and the three version fields are read only if the base
			// reports the object initialized.
			super.initializeFromJson( payloadJson );
			
			if ( isInitialized() && payloadJson != null )
			{
				// Each key has its own try, so a missing key does not stop the others. An object
				// with CoreVersion and SMC100Version but no SFM100Version sets those two and
				// leaves SFM100Version as it was.
				try
				{
					m_CoreVersion = payloadJson.getString( "CoreVersion" );
				} 
				catch ( JSONException e ) 
				{}
				
				try
				{
					m_SFM100Version = payloadJson.getString( "SFM100Version" );
				} 
				catch ( JSONException e ) 
				{}
				
				try
				{
					m_SMC100Version = payloadJson.getString( "SMC100Version" );
				} 
				catch ( JSONException e ) 
				{}
			}
			// Returns the base verdict only. A response with none of the three version keys can
			// still return true.
			return isInitialized();				
		}

		// initializeFromCache -- initializes the local values from the state cache in OriginApiBase.
		//
		// returns true if this object was initialized; false otherwise.
		public boolean initializeFromCache()
		{
			// 7016 is the key for this payload's cached state. A null lookup leaves all three
			// fields untouched.
			return initializeFromJson( getCachedStateAsJSONObject( 7016 ) );
		}
		
		// areAllRequiredFieldsSet -- true if this object is properly initialized and has all *required* values.
		public boolean areAllRequiredFieldsSet()
		{
			// SFM100Version and SMC100Version are optional here, so a response carrying only
			// CoreVersion passes when the base check does.
			return super.areAllRequiredFieldsSet() && 
		        
					isCoreVersionSet();
		}
		
		// convenience method -- returns true if the CoreVersion property has been set; false otherwise.
		public boolean isCoreVersionSet()
		{
			return m_CoreVersion != null;
		}
		
		// getter
		
		// getCoreVersion -- returns the local value of the property.
		public String getCoreVersion()
		{
			return m_CoreVersion;
		}
		
		// static cache accessor methods.  These create a FactoryCalibrationControllerGetVersionInfoResponsePayload,
		// call initializeFromCache(), and then return the requested property value.  If it wasn't successful in
		// calling initializeFromCache(), then a default value is returned; probably null.
		// you probably don't want to call these static functions many times as they
		// will create a new FactoryCalibrationControllerGetVersionInfoResponsePayload each time they're called.  its
		// probably better to get the FactoryCalibrationControllerGetVersionInfoResponsePayload, call initializeFromCache() on it and then call 
		// 'get' methods on that object, rather than call this function multiple times.
		// returns null if the property value is not set, otherwise it returns the requested value. 
		public static boolean isCoreVersionFromCacheSet()
		{
			// Each static accessor parses the cached state again. Calling getCoreVersionFromCache,
			// getSFM100VersionFromCache and getSMC100VersionFromCache in turn parses it three
			// times, and if the cache changes between those calls the three strings can come from
			// different states.
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			return payload.isCoreVersionSet();
		}

		public static String getCoreVersionFromCache()
		{
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			// A null result means either no cached state or no CoreVersion key in it.
			if ( payload.isCoreVersionSet() )
			{
				return payload.getCoreVersion();
			}
			return null;
		}
		
		// convenience method -- returns true if the SFM100Version property has been set; false otherwise.
		public boolean isSFM100VersionSet()
		{
			return m_SFM100Version != null;
		}
		
		// getter
		
		// getSFM100Version -- returns the local value of the property.
		public String getSFM100Version()
		{
			return m_SFM100Version;
		}
		
		// static cache accessor methods.  These create a FactoryCalibrationControllerGetVersionInfoResponsePayload,
		// call initializeFromCache(), and then return the requested property value.  If it wasn't successful in
		// calling initializeFromCache(), then a default value is returned; probably null.
		// you probably don't want to call these static functions many times as they
		// will create a new FactoryCalibrationControllerGetVersionInfoResponsePayload each time they're called.  its
		// probably better to get the FactoryCalibrationControllerGetVersionInfoResponsePayload, call initializeFromCache() on it and then call 
		// 'get' methods on that object, rather than call this function multiple times.
		// returns null if the property value is not set, otherwise it returns the requested value. 
		public static boolean isSFM100VersionFromCacheSet()
		{
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			// Returns false both when the cache could not be loaded and when the key was missing.
			return payload.isSFM100VersionSet();
		}

		public static String getSFM100VersionFromCache()
		{
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			// The null fallback matches what the getter would return anyway when the field is
			// unset.
			if ( payload.isSFM100VersionSet() )
			{
				return payload.getSFM100Version();
			}
			return null;
		}
		
		// convenience method -- returns true if the SMC100Version property has been set; false otherwise.
		public boolean isSMC100VersionSet()
		{
			return m_SMC100Version != null;
		}
		
		// getter
		
		// getSMC100Version -- returns the local value of the property.
		public String getSMC100Version()
		{
			return m_SMC100Version;
		}
		
		// static cache accessor methods.  These create a FactoryCalibrationControllerGetVersionInfoResponsePayload,
		// call initializeFromCache(), and then return the requested property value.  If it wasn't successful in
		// calling initializeFromCache(), then a default value is returned; probably null.
		// you probably don't want to call these static functions many times as they
		// will create a new FactoryCalibrationControllerGetVersionInfoResponsePayload each time they're called.  its
		// probably better to get the FactoryCalibrationControllerGetVersionInfoResponsePayload, call initializeFromCache() on it and then call 
		// 'get' methods on that object, rather than call this function multiple times.
		// returns null if the property value is not set, otherwise it returns the requested value. 
		public static boolean isSMC100VersionFromCacheSet()
		{
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			// Like the other cache checks, this builds a fresh payload and reads the cache once
			// per call.
			return payload.isSMC100VersionSet();
		}

		public static String getSMC100VersionFromCache()
		{
			FactoryCalibrationControllerGetVersionInfoResponsePayload payload = new FactoryCalibrationControllerGetVersionInfoResponsePayload();
				
			payload.initializeFromCache();
				
			if ( payload.isSMC100VersionSet() )
			{
				// Returned only when the string was found. Otherwise the method falls through to
				// null.
				return payload.getSMC100Version();
			}
			return null;
		}
	} // end FactoryCalibrationControllerGetVersionInfoResponsePayload

} // end class definition
