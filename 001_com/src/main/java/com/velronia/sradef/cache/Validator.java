package com.velronia.sradef.cache;

/**
 * Decides whether a host is allowed.
 */
public interface Validator {

	boolean validate(String host);
}
