package com.velronia.dom;

/**
 * The kinds of setting values of {@link SettingsBase}: how a value is read from its text,
 * written back, named and described.
 */
public enum SettingType {

	INTEGER("Integer", "0, 1, 2, ...") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			try {
				return Integer.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	},
	SHORT("Short", "0, 1, 2, ...") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			try {
				return Short.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	},
	LONG("Long", "0, 1, 2, ...") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			try {
				return Long.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	},
	DOUBLE("Double", "0.5, 1, 2.25, ...") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			try {
				return Double.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	},
	BOOLEAN("Boolean", "y/n, yes/no, t/f, true/false, 1/0") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			String v = value.trim().toLowerCase();
			if (v.equals("y") || v.equals("yes") || v.equals("t") || v.equals("true") || v.equals("1")) {
				return Boolean.TRUE;
			}
			if (v.equals("n") || v.equals("no") || v.equals("f") || v.equals("false") || v.equals("0")) {
				return Boolean.FALSE;
			}
			return null;
		}
	},
	STRING("String", "-"),
	FILE("File", "file name"),
	STRING_LIST("Names", "name1, name2, ...") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			StringBuilder names = new StringBuilder();
			for (String name : value.split("[,\\s]+")) {
				if (name.length() > 0) {
					if (names.length() > 0) {
						names.append(", ");
					}
					names.append(name);
				}
			}
			return names.toString();
		}
	},
	CHAR_ARRAY("Characters", "characters") {
		@Override
		public Object parse(String value, String key, SettingsBase settings) {
			return value.toCharArray();
		}

		@Override
		public String format(String key, Object value, SettingsBase settings) {
			return value == null ? "" : new String((char[]) value);
		}
	},
	NOTE("Note", "-"),
	IGNORED("Ignored", "-"),
	OBSOLETE("Obsolete", "-");

	private final String name;
	private final String description;

	SettingType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Reads the value from its text; null when the text is no value of this type.
	 */
	public Object parse(String value, String key, SettingsBase settings) {
		return value.trim();
	}

	/**
	 * Writes the value back as text.
	 */
	public String format(String key, Object value, SettingsBase settings) {
		return value == null ? "" : String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	/**
	 * Describes the values this type accepts.
	 */
	public String describe() {
		return description;
	}
}
