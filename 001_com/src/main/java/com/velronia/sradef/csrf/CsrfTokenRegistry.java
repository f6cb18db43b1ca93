package com.velronia.sradef.csrf;

import java.util.HashSet;
import java.util.Set;

public class CsrfTokenRegistry {

	// Maintains a set of Tokens, stored in lower case.
	private Set<String> tokens = new HashSet<>();

	// Lazily created shared instance
	private static CsrfTokenRegistry instance = null;

	// Returns whether the given token exists in the set, ignoring case.
	public boolean containsToken(String token) {
		if (token == null)
			return false;

		return tokens.contains(token.toLowerCase());
	}

	// Adds the given token to the set.
	public void addToken(String token) {
		if (token == null)
			return;

		tokens.add(token.toLowerCase());
	}

	// Returns the shared instance of the CsrfTokenRegistry.
	public static CsrfTokenRegistry getInstance() {
		if (instance == null) {
			instance = new CsrfTokenRegistry();
		}

		return instance;
	}
}
