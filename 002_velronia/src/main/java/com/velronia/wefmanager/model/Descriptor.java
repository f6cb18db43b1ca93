/*
 * Holds descriptive fields about a file or its owner, turns department, company and title into one
 * summary string, and formats the stored size on request. Setters fill the fields, while
 * buildSummary and getFormattedSize read them; userName, email and tag are stored but used by
 * neither.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

/**
 * An object for storing descriptive information about a file.
 *
 */
public class Descriptor {
	private String userName;
	private String department;
	private String tag;
	private String email;
	private String company;
	private String title;
	private long size;

	/**
	 * Builds three sections in a fixed order, department then company then title, with a decoded
	 * separator between each pair; a field that is null or only whitespace gets a decoded
	 * placeholder instead of its value.
	 */
	public String buildSummary() {
		StringBuffer buffer = new StringBuffer();
		if (department != null && department.trim().length() != 0 && !department.equalsIgnoreCase("")) {
			buffer.append(StringDecoder.decode("")+department);
		} else {
			buffer.append(StringDecoder.decode(""));
		}
		buffer.append(StringDecoder.decode(""));
		if (company != null && company.trim().length() != 0 && !company.equalsIgnoreCase("")) {
			buffer.append(StringDecoder.decode("")+company);
		} else {
			buffer.append(StringDecoder.decode(""));
		}
		buffer.append(StringDecoder.decode(""));
		if (title != null && title.trim().length() != 0 && !title.equalsIgnoreCase("")) {
			buffer.append(StringDecoder.decode("")+title);
		} else {
			buffer.append(StringDecoder.decode(""));
		}
		
		return buffer.toString();
	}	


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return size;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSize(long size) {
		this.size = size;
	}


	/**
	 * A size of zero or less, including the default 0 of a size never set, returns a decoded
	 * constant instead of a formatted value.
	 */
	public String getFormattedSize() {
		if (size <= 0) return StringDecoder.decode("");
		return FileUtils2.formatValue(size);
	}

	public String getTag() {
		return tag;
	}
}
