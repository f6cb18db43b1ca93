/*
 * IOException subtype with a no-argument and a message constructor, adding no state.
 */
package com.velronia.dns.lookup;

import java.io.IOException;

public class DiagnosticException extends IOException {

	public DiagnosticException() {

		super();
	}

	public DiagnosticException(String message) {

		super(message);
	}
}
