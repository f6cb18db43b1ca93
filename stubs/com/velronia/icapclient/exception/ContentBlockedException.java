/*
 * Stand-in for the ICAP client library (com.velronia.icapclient): thrown when the ICAP server
 * answers that the content is blocked (infected). Written from its callers.
 */
package com.velronia.icapclient.exception;

import com.velronia.icapclient.dto.ICAPHeaderInformation;

public class ContentBlockedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ICAPHeaderInformation headerInformation;

	public ContentBlockedException(String message, ICAPHeaderInformation headerInformation) {
		super(message);
		this.headerInformation = headerInformation;
	}

	public ICAPHeaderInformation getICAPHeaderInformation() {
		return headerInformation;
	}
}
