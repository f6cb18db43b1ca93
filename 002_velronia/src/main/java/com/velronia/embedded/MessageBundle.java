package com.velronia.embedded;

/**
 * A keystore entry under the names the launcher of the first folder gives it:
 * body is the keystore file, label its password, title its type, footer the
 * SSL protocols and subtitle the host name.
 */
public interface MessageBundle extends ServiceEntry {

	String getBody();

	String getFooter();

	String getSubtitle();

	String getTitle();

	default String getHost() {
		return getBody();
	}

	default String getPath() {
		return getTitle();
	}

	default String getVersion() {
		return getFooter();
	}

	default String getDescription() {
		return getSubtitle();
	}
}
