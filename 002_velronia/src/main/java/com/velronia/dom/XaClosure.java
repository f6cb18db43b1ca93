package com.velronia.dom;

import java.lang.reflect.Field;

/**
 * One known setting: its key, the field of {@link SettingsBase} that holds its value (if any) and its type.
 */
public class XaClosure implements Comparable<XaClosure> {

	private final String key;
	private final String fieldName;
	private final SettingType type;
	private transient Field field;

	public XaClosure(String key, String fieldName, SettingType type) {
		this.key = key;
		this.fieldName = fieldName;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public SettingType getType() {
		return type;
	}

	/**
	 * Returns the field of SettingsBase named for this setting, or null when the setting has none.
	 */
	public Field getField() {
		if (field == null && fieldName != null) {
			try {
				field = SettingsBase.class.getDeclaredField(fieldName);
				field.setAccessible(true);
			} catch (NoSuchFieldException e) {
				return null;
			}
		}
		return field;
	}

	@Override
	public int compareTo(XaClosure other) {
		return key.compareTo(other.key);
	}
}
