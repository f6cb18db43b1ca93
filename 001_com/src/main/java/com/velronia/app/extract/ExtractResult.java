/*
 * Mutable outcome of one extraction, filled in by Extractor and its subclasses and read by
 * callers. A new result starts as PENDING with error type NONE, success false and no text or
 * message, so any path that returns without calling setSuccess(true) reads as a failure.
 */
package com.velronia.app.extract;

public class ExtractResult {
	private ExtractState state;
	private String message;
	private boolean success;
	private String text;
	private ErrorType errorType = ErrorType.NONE;
	
	public ExtractResult() {
		state = ExtractState.PENDING;
	}
	public void setText( String text) {
		this.text = text;
	}
	public void setState( ExtractState state) {
		this.state = state;
	}
	public void setMessage( String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return success;
	}
	public ExtractState getState() {
		return state;
	}
	public String getText() {
		return text;
	}
	public void setErrorType( ErrorType errorType) {
		this.errorType = errorType;
	}
	public String getMessage() {
		return message;
	}
	public void setSuccess( boolean success) {
		this.success = success;
	}
	public ErrorType getErrorType() {
		return errorType;
	}

}
