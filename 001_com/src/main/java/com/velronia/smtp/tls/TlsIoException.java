/*
 * An IOException subtype with an optional message and no state of its own.
 */
package com.velronia.smtp.tls;

import java.io.IOException;

/**
 * An implementation of <code>IOException</code>
 * 
 *
 */
public final class TlsIoException extends IOException {

	public TlsIoException(){
		
	}

	public TlsIoException(final String message) {
		super(message);
	}

	
}
