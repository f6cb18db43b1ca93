/*
 * Reports whether settings can be changed and persisted: isValid writes two ServerSettings entries
 * and saves, returning false only when a step throws CheckedWrapperException.
 */
package com.velronia.sradef.util;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.core.exceptions.CheckedWrapperException;

import unnamed.StringDecoder;

public class DbHealthCheck implements Validatable {

	@Override
	public boolean isValid() {
		
		try {
			ServerSettings.getInstance().updateExisting("", ""); 
			ServerSettings.getInstance().updateExisting(StringDecoder.decode(""), ""); 
			ServerSettings.getInstance().save();
		}catch (CheckedWrapperException cwe) {
			return false; 
		}
		
		return true;
	}

}
