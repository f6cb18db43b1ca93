package com.velronia.extract;

/**
 * Where a text extraction stands.
 */
public enum ExtractionStatus {
	INITIAL
}
