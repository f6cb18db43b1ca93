package com.velronia.http2;

import unnamed.StringDecoder;

/**
 * This class lists HTTP status codes along with a message for each registered code.
 */
public class HttpStatus {
	
	/*
	 * Messages indexed by the status class (code / 100) and the code within that class.
	 */
	private static final String[][] messages = 
			new String[][] {new String[0], new String[3], new String[8], new String[8], new String[25], new String[8]};
  
	/*
	 * 1xx: Informational 
	 */

	/** 100 The client should continue with its request. */
	public static final int CONTINUE = 100;
	
	/** 101 The server is switching protocols. */
	public static final int SWITCHING_PROTOCOLS = 101;
	
	/** 102 The server has received and is processing the request, but no response is available yet. */
	public static final int PROCESSING = 102;
	
	/* 2xx: Success 
	 */
	
	/** 200 The request was successful. */
	public static final int OK = 200;
	
	/** 201 The request has been fulfilled and resulted in a new resource being created. */
	public static final int CREATED = 201;
	
	/** 202 The request has been accepted but not processed yet. */
	public static final int ACCEPTED = 202;
	
	/** 203 The returned meta information is not the exact set as available from the origin server. */
	public static final int NON_AUTHORITATIVE_INFORMATION = 203;
	
	/** 204 No payload. */
	public static final int NO_CONTENT = 204; 
	
	/** 205 The client should reset the document it used to make the request. */
	public static final int RESET_CONTENT = 205;
	
	/** 206 The server successfully returned a portion of the resource. */
	public static final int PARTIAL_CONTENT = 206;
	
	/** 207 Multiple status values for multiple resources. */
	public static final int MULTI_STATUS = 207;
	
	/* 3xx: Redirection 
	 */
	
	/** 300 The requested resource corresponds to any one of a set of representations. */
	public static final int MULTIPLE_CHOICES = 300;
	
	/** 301 The resource has been assigned a new permanent URI. */
	public static final int MOVED_PERMANENTLY = 301;
	
	/** 302 The resource resides temporarily under a different URI. */
	public static final int FOUND = 302;
	
	/** 303 The response to the request can be found under a different URI. */
	public static final int SEE_OTHER = 303;
	
	/** 304 The requested resource has not been modified. */
	public static final int NOT_MODIFIED = 304;
	
	/** 305 The requested resource must be accessed through the proxy given by the Location field. */
	public static final int USE_PROXY = 305;
	
	/** 307 The requested resource resides temporarily under a different URI. */
	public static final int TEMPORARY_REDIRECT = 307;
	
	/*
	 * 4xx: Client Error
	 */
	
	/** 400 The request could not be understood by the server due to malformed syntax. */
	public static final int BAD_REQUEST = 400;
	
	/** 401 The request requires user authentication. */
	public static final int UNAUTHORIZED = 401;
	
	/** 402 Payment required. */
	public static final int PAYMENT_REQUIRED = 402;
	
	/** 403 The server understood the request, but is refusing to fulfill it. */
	public static final int FORBIDDEN = 403;
	
	/** 404 The requested resource is not found. */
	public static final int NOT_FOUND = 404;
	
	/** 405 The request method is not supported by the resource. */
	public static final int METHOD_NOT_ALLOWED = 405;
	
	/** 406 The resource cannot generate a response acceptable to the client. */
	public static final int NOT_ACCEPTABLE = 406;
	
	/** 407 Similar to 401, but the client must first authenticate itself with the proxy. */
	public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
	
	/** 408 The client did not produce a request within the time that the server was prepared to wait. */
	public static final int REQUEST_TIMEOUT = 408;
	
	/** 409 The request could not be completed due to a conflict with the current state of the resource. */
	public static final int CONFLICT = 409;
	
	/** 410 The requested resource is no longer available. */
	public static final int GONE = 410;
	
	/** 411 The server refuses to accept the request without a defined Content-Length. */
	public static final int LENGTH_REQUIRED = 411;

	/** 412 A precondition given in the request headers evaluated to false on the server. */
	public static final int PRECONDITION_FAILED = 412;
	
	/** 413 The request entity is larger than the server is willing or able to process. */
	public static final int REQUEST_TOO_LONG = 413;
	
	/** 414 The request URI is longer than the server is willing to interpret. */
	public static final int REQUEST_URI_TOO_LONG = 414;
	
	/** 415 The entity of the request is in a format not supported by the requested resource. */
	public static final int UNSUPPORTED_MEDIA_TYPE = 415;
	
	/** 416 The range value sent in the request cannot be fulfilled. */
	public static final int REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	
	/** 417 The expectation given in the Expect request-header field could not be met. */
	public static final int EXPECTATION_FAILED = 417;
	
	/** 419 Insufficient space on resource. */
	public static final int INSUFFICIENT_SPACE_ON_RESOURCE = 419;
	
	/** 420 Method failure. */
	public static final int METHOD_FAILURE = 420;
	
	/** 422 Unprocessable entity. */
	public static final int UNPROCESSABLE_ENTITY = 422;
	
	/** 423 Locked. */
	public static final int LOCKED = 423;
	
	/** 424 Failed dependency. */
	public static final int FAILED_DEPENDENCY = 424;
	
	/*
	 * 5xx: Server Error
	 */
	
	/** 500 An unexpected condition was encountered. */
	public static final int INTERNAL_SERVER_ERROR = 500;
	
	/** 501 The server does not support the functionality required to fulfill the request. */
	public static final int NOT_IMPLEMENTED = 501;

	/** 502 The server, acting as a gateway or proxy, received an invalid response from the upstream server. */
	public static final int BAD_GATEWAY = 502;
	
	/** 503 The server is currently unable to handle the request. */
	public static final int SERVICE_UNAVAILABLE = 503;
	
	/** 504 The server, acting as a gateway or proxy, did not receive a timely response from the upstream server. */
	public static final int GATEWAY_TIMEOUT = 504;
	
	/** 505 The server does not support the HTTP protocol version used in the request. */
	public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
	
	/** 507 Insufficient storage. */
	public static final int INSUFFICIENT_STORAGE = 507;
		
	/**
	 * Stores the message <code>message</code> corresponding to the status code <code>code</code>
	 * 
	 * @param code
	 * @param message
	 */
	private static void register(final int code, final String message) {
		final int k = (int) (code / 100);
		messages[k][code - 100 * k] = message;
	}
	
	static {
		register(OK, "");
		register(CREATED, StringDecoder.decode(""));
		register(ACCEPTED, StringDecoder.decode(""));
		register(NO_CONTENT, StringDecoder.decode(""));
		register(MOVED_PERMANENTLY, StringDecoder.decode(""));
		register(FOUND, StringDecoder.decode(""));
		register(NOT_MODIFIED, StringDecoder.decode(""));
		register(BAD_REQUEST, StringDecoder.decode(""));
		register(UNAUTHORIZED, StringDecoder.decode(""));
		register(FORBIDDEN, StringDecoder.decode(""));
		register(NOT_FOUND, StringDecoder.decode(""));
		register(INTERNAL_SERVER_ERROR, StringDecoder.decode(""));
		register(NOT_IMPLEMENTED, StringDecoder.decode(""));
		register(BAD_GATEWAY, StringDecoder.decode(""));
		register(SERVICE_UNAVAILABLE, StringDecoder.decode(""));
		register(CONTINUE, StringDecoder.decode(""));
		register(TEMPORARY_REDIRECT, StringDecoder.decode(""));
		register(METHOD_NOT_ALLOWED, StringDecoder.decode(""));
		register(CONFLICT, StringDecoder.decode(""));
		register(PRECONDITION_FAILED, StringDecoder.decode(""));
		register(REQUEST_TOO_LONG, StringDecoder.decode(""));
		register(REQUEST_URI_TOO_LONG, StringDecoder.decode(""));
		register(UNSUPPORTED_MEDIA_TYPE, StringDecoder.decode(""));
		register(MULTIPLE_CHOICES, StringDecoder.decode(""));
		register(SEE_OTHER, StringDecoder.decode(""));
		register(USE_PROXY, StringDecoder.decode(""));
		register(PAYMENT_REQUIRED, StringDecoder.decode(""));
		register(NOT_ACCEPTABLE, StringDecoder.decode(""));
		register(PROXY_AUTHENTICATION_REQUIRED, StringDecoder.decode(""));
		register(REQUEST_TIMEOUT, StringDecoder.decode(""));
		register(SWITCHING_PROTOCOLS, StringDecoder.decode(""));
		register(NON_AUTHORITATIVE_INFORMATION, StringDecoder.decode(""));
		register(RESET_CONTENT, StringDecoder.decode(""));
		register(PARTIAL_CONTENT, StringDecoder.decode(""));
		register(GATEWAY_TIMEOUT, StringDecoder.decode(""));
		register(HTTP_VERSION_NOT_SUPPORTED, StringDecoder.decode(""));
		register(GONE, StringDecoder.decode(""));
		register(LENGTH_REQUIRED, StringDecoder.decode(""));
		register(REQUESTED_RANGE_NOT_SATISFIABLE, StringDecoder.decode(""));
		register(EXPECTATION_FAILED, StringDecoder.decode(""));
		register(PROCESSING, StringDecoder.decode(""));
		register(MULTI_STATUS, StringDecoder.decode(""));
		register(UNPROCESSABLE_ENTITY, StringDecoder.decode(""));
		register(INSUFFICIENT_SPACE_ON_RESOURCE, StringDecoder.decode(""));
		register(METHOD_FAILURE, StringDecoder.decode(""));
		register(LOCKED, StringDecoder.decode(""));
		register(INSUFFICIENT_STORAGE, StringDecoder.decode(""));
		register(FAILED_DEPENDENCY, StringDecoder.decode(""));
	}

	/**
	 * Returns the string corresponding to the <code>code</code> or <code>null</code> if no such status
	 * code has been defined or if <code>code</code> does not map to a code that has been defined.
	 *  
	 * @param code
	 */
	public static String getMessage(final int code) {
		final int  k = (int) code / 100;
		final int  n = code - k * 100;
		return k >= 1 && k <= messages.length - 1 && n >= 0 && n < messages[k].length ? messages[k][n] : null;
	}
	
}
