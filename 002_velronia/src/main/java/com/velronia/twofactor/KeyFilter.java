/*
 * Predicate on user-id keys; TwoFactorStore.removeFiltered drops each key it rejects.
 */
package com.velronia.twofactor;

public interface KeyFilter {
	public boolean accept(String key);
}
