/*
 * Error type carrying a numeric code through ErrorCodeException. In the shown code,
 * CertificateStore raises it with ERROR_112 when saving properties fails and with ERROR_113 for
 * certificate generation problems.
 */
package com.velronia.letsencrypt;

import com.velronia.core.exceptions.ErrorCodeException;

public class LetsEncryptException extends ErrorCodeException {
	
	/**
	 * Each ERROR_n constant equals its ERROR_CODE_n twin, spanning 100 to 113, so a check by value
	 * cannot tell which name was used to raise it.
	 */
	public static final int ERROR_100 = 100;
	public static final int ERROR_101 = 101;
	public static final int ERROR_102 = 102;
	public static final int ERROR_103 = 103;
	public static final int ERROR_104 = 104;
	public static final int ERROR_105 = 105;
	public static final int ERROR_106 = 106;
	public static final int ERROR_107 = 107;
	public static final int ERROR_108 = 108;
	public static final int ERROR_109 = 109;
	public static final int ERROR_110 = 110;
	public static final int ERROR_111 = 111;
	public static final int ERROR_112 = 112;	// Could not save properties
	public static final int ERROR_113 = 113;	// Certificate generation error
	public static final int ERROR_CODE_100 = 100;
	public static final int ERROR_CODE_101 = 101;
	public static final int ERROR_CODE_102 = 102;
	public static final int ERROR_CODE_103 = 103;
	public static final int ERROR_CODE_104 = 104;
	public static final int ERROR_CODE_105 = 105;
	public static final int ERROR_CODE_106 = 106;
	public static final int ERROR_CODE_107 = 107;
	public static final int ERROR_CODE_108 = 108;
	public static final int ERROR_CODE_109 = 109;
	public static final int ERROR_CODE_110 = 110;
	public static final int ERROR_CODE_111 = 111;
	public static final int ERROR_CODE_112 = 112;
	public static final int ERROR_CODE_113 = 113;
	
	public LetsEncryptException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * Keeps the underlying cause for chaining. CertificateStore uses only the two-argument form
	 * and copies the cause's message into the text instead.
	 */
	public LetsEncryptException(String message, int errorCode, Throwable th) {
		super(message, errorCode, th);
	}

}
