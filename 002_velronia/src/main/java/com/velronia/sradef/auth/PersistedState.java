/*
 * Serializable key-value pair with public fields and no behavior.
 */
package com.velronia.sradef.auth;

import java.io.Serializable;

public class PersistedState implements Serializable 
{
	static final long serialVersionUID = 1280645236677248143L;
	
	public String key;
	public String value;
}
