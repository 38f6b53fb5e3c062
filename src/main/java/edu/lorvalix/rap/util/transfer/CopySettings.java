package edu.lorvalix.rap.util.transfer;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Settings used during a copy operation.
 * @see Copyable
 */
public class CopySettings {

	private static final Logger _log =
		Logger.getLogger(CopySettings.class.getName());

  /**
   * isDeep and isValueTrue read values back as Strings, so store Strings such as TRUE, not Boolean
   * objects.
   */
  protected Map _settings = new HashMap();

  public static final String COPY_DEPTH = "key_CopyDepth";
	public static final String SHALLOW_COPY = "value_ShallowCopy";
	public static final String DEEP_COPY = "value_DeepCopy";

	public static final String TRUE = Boolean.toString(true);
	public static final String FALSE = Boolean.toString(false);

	/**
	 * By default, copies are deep.
	 */
	public CopySettings() {
		_settings.put(COPY_DEPTH, DEEP_COPY);
	}

	/**
	 * Writes any key as given; a COPY_DEPTH set here skips the check in setCopyDepth.
	 */
	public void setValue(String key, Object value) {
		_settings.put(key, value);
	}

	public Object getValue(String key) {
		return _settings.get(key);
	}

	/**
	 * Convenience method. Relies on COPY_DEPTH key and DEEP_COPY value.
	 */
	public boolean isDeep() {
		// A non-String depth value throws ClassCastException here; isValueTrue catches the same
		// case instead.
		String depth = (String) getValue(COPY_DEPTH);
		// insurance in case getValue returns null
		return (null == depth) ? true : depth.equals(DEEP_COPY);
	}

	/**
	 * @param key
	 * @return false if key is not present or if associated value isn't boolean
	 */
	public boolean isValueTrue(String key) {
		Object value = getValue(key);
		try {
			// Case-sensitive match against TRUE; any other String gives false without a warning.
			return (null == value) ? false : ((String) value).equals(TRUE);
		} catch (ClassCastException cce) {
			_log.warning("CopySettings.isValueTrue: key '" + key +
				"' is not associated with a boolean value.");
			return false;
		}
	}

	/**
	 * Convenience method.
	 * @param copyDepth either SHALLOW_COPY or DEEP_COPY
	 */
	public void setCopyDepth(String copyDepth) {
		// A null depth throws NullPointerException; an unknown one is logged and the previous
		// depth is kept.
		if (!copyDepth.equals(SHALLOW_COPY) &&
				!copyDepth.equals(DEEP_COPY)) {
			_log.warning("CopySettings.setCopyDepth: '" + copyDepth +
				"' is not a valid copy depth.");
			return;
		}

		setValue(COPY_DEPTH, copyDepth);
	}
}
