package com.velronia.core.error;

/** Thrown by LinkedQueue when an element is asked of an empty queue. */
public class EmptyQueueException extends RuntimeException {

	public EmptyQueueException(String message) {
		super(message);
	}
}
