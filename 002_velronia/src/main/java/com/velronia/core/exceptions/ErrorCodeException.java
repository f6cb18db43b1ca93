/*
 * Exception that carries an integer error code next to its message, passing it both to the
 * AppException base and to its own field. The public codes are CODE_BASE plus 1 to 5, so, for
 * example, CODE_3 is 1000000 + 3.
 */
package com.velronia.core.exceptions;

import com.velronia.errors.AppException;

public class ErrorCodeException extends AppException{

	public static final int CODE_BASE = 1000000;

	public static final int CODE_4 = 1000004;
	public static final int CODE_3 = 1000003;
	public static final int CODE_2 = 1000002;
	public static final int CODE_5 = 1000005;
	public static final int CODE_1 = 1000001;

	/**
	 * Stays 0 when one of the constructors without a code argument is used.
	 */
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
	
	public ErrorCodeException(String message, int errorCode) {
		super(message, errorCode);
		this.errorCode = errorCode;
	}

	
	public ErrorCodeException(String message, int errorCode, Throwable cause) {
		super(message, errorCode, cause);
		this.errorCode = errorCode;
	}

	public ErrorCodeException(String message) {
		super(message);
	}

	public ErrorCodeException(String message, Throwable t) {
		super(message, t);
	}
}
