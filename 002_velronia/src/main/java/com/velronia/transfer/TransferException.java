/*
 * Specializes ErrorCodeException for transfer errors and passes the message and optional error
 * code to the superclass; the constants hold codes 5001 to 5003.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.ErrorCodeException;

public class TransferException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;
	
	public static final short ERROR_CODE_1 = 5001;
	public static final short ERROR_CODE_2 = 5002;
	public static final short ERROR_CODE_3 = 5003;

	public TransferException(String message) {
		super(message);
	}

	public TransferException(String message, int errorCode) {
		super(message, errorCode);
	}
	
}
