package com.velronia.wefmanager.listing;

/**
 * The outcome of sending the mail to one address (or one line of the address list that could
 * not be used), listed on the result page.
 */
public class StatusMessage {

	private final String address;
	private final int status;

	public StatusMessage(String address, int status) {
		this.address = address;
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}
}
