package com.velronia.sradef.util;

import com.velronia.regex.RegexUtils;
import com.velronia.sradef.config.ServerSettings;

import unnamed.StringDecoder;

public class PasswordPolicy {

	final static int REQUIRE_DIGIT = 4;
	final static int REQUIRE_LOWERCASE = 0x2;
	final static int MIN_LENGTH_8 = 0x10;
	final static int MIN_LENGTH_12 = 0x20;
	final static int REQUIRE_UPPERCASE = 0x1;
	final public static int STRICT_RULES = REQUIRE_DIGIT | REQUIRE_LOWERCASE |
			MIN_LENGTH_12 | REQUIRE_UPPERCASE | PasswordPolicy.REQUIRE_CUSTOM_CHECK;
	final static int REQUIRE_CUSTOM_CHECK = 0x8;
	final public static int BASIC_RULES = REQUIRE_DIGIT | REQUIRE_LOWERCASE |
			MIN_LENGTH_8 | REQUIRE_UPPERCASE | REQUIRE_CUSTOM_CHECK;
	
	/**
	 * Checks the password against the rules from the server settings
	 * @param password
	 * @return Null if policy is satisfied, error message otherwise
	 */
	public String validate(String password) {
		int rules = ServerSettings.getInstance().getInt(
				StringDecoder.decode(""), 0);
		return checkPolicy(password, rules);
	}

	/**
	 * 
	 * @param newPassword
	 * @param rules
	 * @return Null if policy is satisfied, error message otherwise
	 */
	public String checkPolicy(String newPassword, int rules) {
		
		if ((rules & MIN_LENGTH_12) == MIN_LENGTH_12) {
			if (newPassword == null || newPassword.length() < 12) {
				return StringDecoder.decode("");
			}
		}
		
		if ((rules & MIN_LENGTH_8) == MIN_LENGTH_8) {
			if (newPassword == null || newPassword.length() < 8) {
				return StringDecoder.decode("");
			}
		}
		
		if ((rules & REQUIRE_UPPERCASE) == REQUIRE_UPPERCASE) {
			if (!hasUppercase(newPassword)) {
				return StringDecoder.decode("");
			}
		}
		
		if ((rules & REQUIRE_LOWERCASE) == REQUIRE_LOWERCASE) {
			if (!hasLowercase(newPassword)) {
				return StringDecoder.decode("");
			}
		}
		
		if ((rules & REQUIRE_DIGIT) == REQUIRE_DIGIT) {
			if (!hasDigit(newPassword)) {
				return StringDecoder.decode("");
			}
		}
		
		if ((rules & REQUIRE_CUSTOM_CHECK) == REQUIRE_CUSTOM_CHECK) {
			if (!RegexUtils.contains(newPassword, StringDecoder.decode(""))) {
				return StringDecoder.decode("");
			}
		}
		
		return null;
	}

	/**
	 * Returns true if the supplied string has a lowercase char
	 * 
	 * @param string
	 * @return
	 */
	private boolean hasLowercase(String string) {
		for (char c : string.toCharArray()) {
			if (Character.isLetter(c) && Character.isLowerCase(c)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the supplied string has an uppercase char
	 * 
	 * @param string
	 * @return
	 */
	private boolean hasUppercase(String string) {
		for (char c : string.toCharArray()) {
			if (Character.isLetter(c) && Character.isUpperCase(c)) {
				return true;
			}
		}
		return false;
	}
	
	//Returns true if the supplied string has a digit in it
	private boolean hasDigit(String string) {
		for (char c : string.toCharArray()) {
			if (Character.isDigit(c)) {
				return true;
			}
		}
		return false;
	}	

}
