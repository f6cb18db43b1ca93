package com.velronia.app.extract;

/** Why an extraction failed, kept in ExtractResult. */
public enum ErrorType {
	NONE, NOT_FOUND, READ_FAILED, CONVERSION_FAILED, UNEXPECTED
}
