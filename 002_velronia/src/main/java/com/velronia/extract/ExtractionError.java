package com.velronia.extract;

/**
 * Why a text extraction failed.
 */
public enum ExtractionError {
	NONE, FILE_NOT_FOUND, INVALID_FORMAT, READ_ERROR, UNEXPECTED_ERROR
}
