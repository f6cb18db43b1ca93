package com.velronia.app.extract;

/** The state of an ExtractResult. */
public enum ExtractState {
	PENDING
}
