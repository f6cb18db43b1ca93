package com.velronia.core.exception;

/** Thrown by SocketChecker when the server answers with an error. */
public class ServerResponseException extends RuntimeException {

	public ServerResponseException(String message) {
		super(message);
	}
}
