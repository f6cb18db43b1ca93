/*
 * Callback interface taking a name for a lookup and its result.
 */
package com.velronia.dns.lookup;

public interface VerifyListener {

	void onLookup(String name);

	void onResult(String name);

}
