package com.velronia.lookup;

/**
 * 
 * Simple POJO holding a name, a value and a flag.
 * 
 */
public class SettingEntry {

	private boolean flag;
	private String name;
	private String value;

	/**
	 * @param name
	 * @param value
	 * @param flag 
	 */
	public SettingEntry(String name, String value, boolean flag) {
		this.name = name;
		this.value = value;
		this.flag = flag;
	}

	/**
	 * Default constructor
	 */
	public SettingEntry() {
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the flag
	 */
	public boolean isFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
