package com.velronia.sradef.model;

import java.util.HashMap;

/**
 * The values a handler keeps in the user's session.
 */
public class UserSession extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
