package com.velronia.dom;

/**
 * Told by {@link SettingsBase} of each setting key it does not know.
 */
public interface SettingsOwner {

	void onUnknownKey(String key);
}
