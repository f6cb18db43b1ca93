package com.velronia.sradef.cache;

/**
 * Decides through an optional validator whether a host is allowed. Without a validator
 * every host is allowed.
 */
public class ValidationHook {

	private static ValidationHook instance = null;
	private Validator validator;

	public static ValidationHook getInstance() {
		if (instance == null)
			instance = new ValidationHook();
		return instance;
	}

	public boolean isAllowed(String host) {
		if (validator == null)
			return true;

		return validator.validate(host);
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	private ValidationHook() {
	}
}
