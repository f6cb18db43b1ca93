/*
 * Stand-in for the maker's payment gateway client (com.velronia.spg): the answer to a purchase,
 * a status (1 = paid) and a message.
 */
package com.velronia.spg;

public class ProductInfo {

	private final int status;
	private final String message;

	public ProductInfo(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
