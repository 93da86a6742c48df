/*
 * Converts the JSON headers of messages sent to and received from a scope into typed Java objects
 * and back, and maps several sets of token names to int constants. ResponseHeaders and
 * CommandHeaders read a JSONObject one key at a time, so a missing key leaves only that field
 * unset. They record which fields are present with null checks or boolean flags, and toJson writes
 * them back. Their command enum getters and setters go through Command and CommandModule. The
 * token classes return -1 or 0 for any name or value they do not recognise.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginApi extends OriginApiBase {

	/**
	 * Message kind held in the Type header; the same int values are used by both header classes.
	 */
	public static class CommandType {
		public static final int UNKNOWN = -1;
		public static final int Command = 0;
		public static final int Notification = 1;
		public static final int Response = 2;

		/**
		 * The null check is needed because a switch on a null String throws NullPointerException.
		 * Matching is case-sensitive: "Response" gives 2, while "response" or "Reply" gives -1.
		 */
		public static int fromStringVal(String stringVal) {
			int ret = -1;
			if (stringVal != null) {
				switch (stringVal) {
					case "Command":
						ret = Command;
						break;
					case "Notification":
						ret = Notification;
						break;
					case "Response":
						ret = Response;
						break;
				}
			}
			return ret;
		}

		/**
		 * Any int outside -1..2 also gives "UNKNOWN", so toStringVal(7) and toStringVal(-1)
		 * produce the same text.
		 */
		public static String toStringVal(int token) {
			String ret = "UNKNOWN";
			switch (token) {
				case UNKNOWN:
					ret = "UNKNOWN";
					break;
				case Command:
					ret = "Command";
					break;
				case Notification:
					ret = "Notification";
					break;
				case Response:
					ret = "Response";
					break;
			}
			return ret;
		}

	}

	/**
	 * Destination is kept as a raw string and Source as a module int, the reverse of
	 * CommandHeaders. String fields count as present when non-null; int fields have their own
	 * flags.
	 */
	public static class ResponseHeaders {
		private boolean m_isInitialized = false;
		private String m_Command;
		private String m_Destination;
		private boolean m_isSequenceIDSet = false;
		private int m_SequenceID;
		private boolean m_isSourceSet = false;
		private int m_Source;
		private boolean m_isTypeSet = false;
		private int m_Type;
		public ResponseHeaders(String jsonString) {
			this.initializeFromString(jsonString);
		}

		public ResponseHeaders(JSONObject json) {
			this.initializeFromJson(json);
		}

		/**
		 * Builds a header without JSON. Source and Command come from the combined command enum.
		 * SequenceID stays unset, so toJson leaves it out until setSequenceID is called.
		 */
		public ResponseHeaders(int commandEnum, String destination, int type) {
			m_isInitialized = true;
			setCommandEnum(commandEnum);
			setDestination(destination);
			setType(type);
		}

		public boolean initializeFromString(String jsonString) {
			return this.initializeFromJson(JSONObjectFromString(jsonString));
		}

		/**
		 * Each key sits in its own try block, so a missing key, or a value that cannot be read as
		 * the expected type, affects only that field. A missing Command or Destination key keeps
		 * the value the field held before. Source and Type are flagged as set whenever the key
		 * holds a string, even an unrecognised one; for example, Type "Other" stores -1 with
		 * isTypeSet true. A null json returns false and changes no field.
		 */
		public boolean initializeFromJson(JSONObject json) {
			m_isInitialized = (json != null);
			if (isInitialized() && (json != null)) {
				try {
					m_Command = json.getString("Command");
				} catch (JSONException error) {
				}
				try {
					m_Destination = json.getString("Destination");
				} catch (JSONException error) {
				}
				try {
					m_SequenceID = json.getInt("SequenceID");
					m_isSequenceIDSet = true;
				} catch (JSONException error) {
					m_isSequenceIDSet = false;
				}
				try {
					m_Source = CommandModule.fromStringVal(json.getString("Source"));
					m_isSourceSet = true;
				} catch (JSONException error) {
					m_isSourceSet = false;
				}
				try {
					m_Type = CommandType.fromStringVal(json.getString("Type"));
					m_isTypeSet = true;
				} catch (JSONException error) {
					m_isTypeSet = false;
				}
			}
			return isInitialized();
		}

		/**
		 * putOpt skips null values, so a missing Command or Destination is left out. Source and
		 * Type are always written: a Type that was never set is still 0 and is written as
		 * "Command".
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("Command", m_Command);
				json.putOpt("Destination", m_Destination);
				if (isSequenceIDSet()) {
					json.put("SequenceID", m_SequenceID);
				}
				json.put("Source", CommandModule.toStringVal(m_Source));
				json.put("Type", CommandType.toStringVal(m_Type));
			} catch (JSONException error) {
				Log.w("OriginApi", "ResponseHeaders.toJson() " + error.toString());
			}
			return json;
		}

		public boolean isInitialized() {
			return m_isInitialized;
		}

		/**
		 * Only the flags and string fields are cleared. m_SequenceID, m_Source and m_Type keep
		 * their old ints, which the getters and toJson still expose.
		 */
		public void reset() {
			m_isInitialized = false;
			m_Command = null;
			m_Destination = null;
			m_isSequenceIDSet = false;
			m_isSourceSet = false;
			m_isTypeSet = false;
		}

		/**
		 * SequenceID is not required here, unlike in CommandHeaders.
		 */
		public boolean areAllRequiredFieldsSet() {
			return isInitialized()
				&& isCommandSet()
				&& isDestinationSet()
				&& isSourceSet()
				&& isTypeSet();
		}

		public boolean isCommandSet() {
			return m_Command != null;
		}

		public ResponseHeaders setCommand(String command) {
			m_Command = command;
			return this;
		}

		public String getCommand() {
			return m_Command;
		}

		public boolean isDestinationSet() {
			return m_Destination != null;
		}

		public ResponseHeaders setDestination(String destination) {
			m_Destination = destination;
			return this;
		}

		public String getDestination() {
			return m_Destination;
		}

		public boolean isSequenceIDSet() {
			return m_isSequenceIDSet;
		}

		public ResponseHeaders setSequenceID(int sequenceID) {
			m_isSequenceIDSet = true;
			m_SequenceID = sequenceID;
			return this;
		}

		public int getSequenceID() {
			return m_SequenceID;
		}

		public boolean isSourceSet() {
			return m_isSourceSet;
		}

		public ResponseHeaders setSource(int source) {
			m_isSourceSet = true;
			m_Source = source;
			return this;
		}

		public int getSource() {
			return m_Source;
		}

		public boolean isTypeSet() {
			return m_isTypeSet;
		}

		public ResponseHeaders setType(int type) {
			m_isTypeSet = true;
			m_Type = type;
			return this;
		}

		public int getType() {
			return m_Type;
		}

		/**
		 * Joins the module name taken from Source with the Command string and looks up the
		 * combined enum. setCommandEnum splits that enum back into the same two fields.
		 */
		int getCommandEnum() {
			String moduleStringVal = CommandModule.toStringVal(getSource());
			return Command.fromStringVal(moduleStringVal, getCommand());

		}

		void setCommandEnum(int commandEnum) {
			setSource(Command.toCommandModule(commandEnum));
			setCommand(Command.toCommandName(commandEnum));
		}
	}

	/**
	 * Mirror of ResponseHeaders: here the module int is Destination, Source is a raw string, and
	 * SequenceID is required.
	 */
	public static class CommandHeaders {
		private boolean m_isInitialized = false;
		private String m_Command;
		private boolean m_isDestinationSet = false;
		private int m_Destination;
		private boolean m_isSequenceIDSet = false;
		private int m_SequenceID;
		private String m_Source;
		private boolean m_isTypeSet = false;
		private int m_Type;
		public CommandHeaders(String jsonString) {
			this.initializeFromString(jsonString);
		}

		public CommandHeaders(JSONObject json) {
			this.initializeFromJson(json);
		}

		/**
		 * Sets every field that areAllRequiredFieldsSet checks, so the result passes as long as
		 * source is non-null.
		 */
		public CommandHeaders(int commandEnum, int sequenceID, String source, int type) {
			m_isInitialized = true;
			setCommandEnum(commandEnum);
			setSequenceID(sequenceID);
			setSource(source);
			setType(type);
		}

		public boolean initializeFromString(String jsonString) {
			return this.initializeFromJson(JSONObjectFromString(jsonString));
		}

		/**
		 * Uses the same per-key tolerance as ResponseHeaders.initializeFromJson. An unrecognised
		 * Destination name is still flagged as set.
		 */
		public boolean initializeFromJson(JSONObject json) {
			m_isInitialized = (json != null);
			if (isInitialized() && (json != null)) {
				try {
					m_Command = json.getString("Command");
				} catch (JSONException error) {
				}
				try {
					m_Destination = CommandModule.fromStringVal(json.getString("Destination"));
					m_isDestinationSet = true;
				} catch (JSONException error) {
					m_isDestinationSet = false;
				}
				try {
					m_SequenceID = json.getInt("SequenceID");
					m_isSequenceIDSet = true;
				} catch (JSONException error) {
					m_isSequenceIDSet = false;
				}
				try {
					m_Source = json.getString("Source");
				} catch (JSONException error) {
				}
				try {
					m_Type = CommandType.fromStringVal(json.getString("Type"));
					m_isTypeSet = true;
				} catch (JSONException error) {
					m_isTypeSet = false;
				}
			}
			return isInitialized();
		}

		/**
		 * Destination, SequenceID and Type are written even when their flags are false. For
		 * example, an unset SequenceID goes out as 0.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("Command", m_Command);
				json.put("Destination", CommandModule.toStringVal(m_Destination));
				json.put("SequenceID", m_SequenceID);
				json.putOpt("Source", m_Source);
				json.put("Type", CommandType.toStringVal(m_Type));
			} catch (JSONException error) {
				Log.w("OriginApi", "CommandHeaders.toJson() " + error.toString());
			}
			return json;
		}

		public boolean isInitialized() {
			return m_isInitialized;
		}

		/**
		 * As in ResponseHeaders, the int fields keep their values and only their flags are
		 * cleared.
		 */
		public void reset() {
			m_isInitialized = false;
			m_Command = null;
			m_isDestinationSet = false;
			m_isSequenceIDSet = false;
			m_Source = null;
			m_isTypeSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized()
				&& isCommandSet()
				&& isDestinationSet()
				&& isSequenceIDSet()
				&& isSourceSet()
				&& isTypeSet();
		}

		public boolean isCommandSet() {
			return m_Command != null;
		}

		public CommandHeaders setCommand(String command) {
			m_Command = command;
			return this;
		}

		public String getCommand() {
			return m_Command;
		}

		public boolean isDestinationSet() {
			return m_isDestinationSet;
		}

		public CommandHeaders setDestination(int destination) {
			m_isDestinationSet = true;
			m_Destination = destination;
			return this;
		}

		public int getDestination() {
			return m_Destination;
		}

		public boolean isSequenceIDSet() {
			return m_isSequenceIDSet;
		}

		public CommandHeaders setSequenceID(int sequenceID) {
			m_isSequenceIDSet = true;
			m_SequenceID = sequenceID;
			return this;
		}

		public int getSequenceID() {
			return m_SequenceID;
		}

		public boolean isSourceSet() {
			return m_Source != null;
		}

		public CommandHeaders setSource(String source) {
			m_Source = source;
			return this;
		}

		public String getSource() {
			return m_Source;
		}

		public boolean isTypeSet() {
			return m_isTypeSet;
		}

		public CommandHeaders setType(int type) {
			m_isTypeSet = true;
			m_Type = type;
			return this;
		}

		public int getType() {
			return m_Type;
		}

		/**
		 * The module comes from Destination rather than Source, because a command names the module
		 * it is sent to.
		 */
		int getCommandEnum() {
			String moduleStringVal = CommandModule.toStringVal(getDestination());
			return Command.fromStringVal(moduleStringVal, getCommand());

		}

		void setCommandEnum(int commandEnum) {
			setDestination(Command.toCommandModule(commandEnum));
			setCommand(Command.toCommandName(commandEnum));
		}
	}


	/**
	 * Steps of factory collimation. The strings match the constant names exactly; null or any
	 * other string maps to UNKNOWN (-1).
	 */
	public static class FactoryCalibrationControllerCollimationStepEnum {

		public static final int CHECKING_ORIENTATION = 1;

		public static final int IDLE = 0;

		public static final int MOVING_STAR = 2;

		public static final int UNKNOWN = -1;

		public static int fromStringVal(String stringVal) {
			int ret = UNKNOWN;
			if (stringVal != null) {
				switch (stringVal) {
					case "CHECKING_ORIENTATION":
						ret = CHECKING_ORIENTATION;
						break;
					case "IDLE":
						ret = IDLE;
						break;
					case "MOVING_STAR":
						ret = MOVING_STAR;
						break;
				}
			}
			return ret;
		}

		public static String toStringVal(int token) {
			String ret = "UNKNOWN";
			switch (token) {
				case UNKNOWN:
					ret = "UNKNOWN";
					break;
				case CHECKING_ORIENTATION:
					ret = "CHECKING_ORIENTATION";
					break;
				case IDLE:
					ret = "IDLE";
					break;
				case MOVING_STAR:
					ret = "MOVING_STAR";
					break;
			}
			return ret;
		}
	}

	/**
	 * Each constant equals its ISO number, and 0 means unknown. This class has no string
	 * conversion, so its values pass through as plain ints.
	 */
	public static class ISOValueEnum {

		public static final int ISO_VALUE_ENUM_100 = 100;

		public static final int ISO_VALUE_ENUM_200 = 200;

		public static final int ISO_VALUE_ENUM_2000 = 2000;

		public static final int UNKNOWN = 0;
	}

	/**
	 * Task progress states. For example, "FAILED" maps to 5, toStringVal(5) returns "FAILED", and
	 * toStringVal(6) returns "UNKNOWN".
	 */
	public static class TaskStatusEnum {

		public static final int COMPLETED = 3;

		public static final int FAILED = 5;

		public static final int FOCUSING_AND_MOVING_TO_OBJECT = 2;

		public static final int MOVING_TO_OBJECT = 1;

		public static final int RUNNING = 4;

		public static final int UNKNOWN = -1;

		public static final int WAITING = 0;

		public static int fromStringVal(String stringVal) {
			int ret = UNKNOWN;
			if (stringVal != null) {
				switch (stringVal) {
					case "COMPLETED":
						ret = COMPLETED;
						break;
					case "FAILED":
						ret = FAILED;
						break;
					case "FOCUSING_AND_MOVING_TO_OBJECT":
						ret = FOCUSING_AND_MOVING_TO_OBJECT;
						break;
					case "MOVING_TO_OBJECT":
						ret = MOVING_TO_OBJECT;
						break;
					case "RUNNING":
						ret = RUNNING;
						break;
					case "WAITING":
						ret = WAITING;
						break;
				}
			}
			return ret;
		}

		public static String toStringVal(int token) {
			String ret = "UNKNOWN";
			switch (token) {
				case UNKNOWN:
					ret = "UNKNOWN";
					break;
				case COMPLETED:
					ret = "COMPLETED";
					break;
				case FAILED:
					ret = "FAILED";
					break;
				case FOCUSING_AND_MOVING_TO_OBJECT:
					ret = "FOCUSING_AND_MOVING_TO_OBJECT";
					break;
				case MOVING_TO_OBJECT:
					ret = "MOVING_TO_OBJECT";
					break;
				case RUNNING:
					ret = "RUNNING";
					break;
				case WAITING:
					ret = "WAITING";
					break;
			}
			return ret;
		}
	}
}
