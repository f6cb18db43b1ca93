package com.velronia.sradef.support;

import javax.servlet.http.HttpServletRequest;

/**
 * An outside user store (a directory) that UserManager asks about the users it does not define
 * itself. The first folder's name of com.velronia.sradef.contract.ExternalUserStore.
 */
public interface RequestValidator {

	/**
	 * The password (or other value) the store holds for the user.
	 */
	String decode(String userName);

	/**
	 * The access level of the user with the password coming from the address, or a negative
	 * value if the store refuses the user.
	 */
	int checkRequest(String userName, String password, String clientAddress, HttpServletRequest request);

	/**
	 * The user name as the store writes it.
	 */
	String encode(String userName);
}
