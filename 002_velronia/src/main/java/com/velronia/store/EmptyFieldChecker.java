/*
 * Rejects a pair when EmailValidator refuses the key, or else the value, returning a message
 * around the failing string; null means both passed.
 */
package com.velronia.store;

import com.velronia.mail.filter.EmailValidator;

import unnamed.StringDecoder;

public class EmptyFieldChecker implements ValueChecker {

	public String check(String key, String value) {
		
		if (! EmailValidator.isValid(key)) 
			return  StringDecoder.decode("") + key + StringDecoder.decode("");
		else if ( ! EmailValidator.isValid(value))
			return   StringDecoder.decode("") + value + StringDecoder.decode("");	
		
		return null ; 
	}
}
