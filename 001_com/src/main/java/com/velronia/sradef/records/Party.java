/*
 * A mutable contact record: a name, a city, a phone number and an email, each stored as given and
 * returned unchanged.
 */
package com.velronia.sradef.records;

public class Party {
	public String getCity() {
		return city;
	}

	public void setName(String name2) {
		this.name = name2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * All four fields start as null until their setters are called.
	 */
	private String name, city, phone, email;
}
