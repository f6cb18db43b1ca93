package com.velronia.sradef.cache;

import com.velronia.regex.RegexUtils;
import com.velronia.sradef.model.Settings;

import unnamed.StringDecoder;

/**
 * Checks passwords against a set of rule flags.
 */
public class PasswordPolicy {

	final static int UPPERCASE_RULE = 0x01;		//  1
	final static int LOWERCASE_RULE = 0x02;		//  2
	final static int DIGIT_RULE = 0x04;			//  4
	final static int SYMBOL_RULE = 0x08;		//  8
	final static int MIN_LENGTH_8_RULE = 0x10;	// 16
	final static int MIN_LENGTH_12_RULE = 0x20;	// 32
	
	public final static int DEFAULT_RULES = UPPERCASE_RULE | LOWERCASE_RULE | DIGIT_RULE | SYMBOL_RULE | MIN_LENGTH_8_RULE; // 31
	public static final int STRICT_RULES = UPPERCASE_RULE | LOWERCASE_RULE | DIGIT_RULE | SYMBOL_RULE | MIN_LENGTH_12_RULE; // 47

	private boolean hasLowercase(String s) {
		for (char ch : s.toCharArray()) {
			if (Character.isLetter(ch) && Character.isLowerCase(ch))
				return true;
		}
		return false;
	}

	public String validatePassword(String s) {
		
		int rules = Settings.getInstance().getIntOrDefault(StringDecoder.decode(""), 0);
		
		return validatePasswordWith(s, rules);
	}
	
	/**
	 * This is where the validation is performed
	 * 
	 * @param s The password to verify against these rules
	 * @param rules the rules in integer format
	 * @return An error string describing the state of the password if it does not meet 
	 * the policy requirements. null otherwise
	 */
	public String validatePasswordWith(String s, int rules) {

		if ((rules & MIN_LENGTH_12_RULE) == MIN_LENGTH_12_RULE)
			if (s == null || s.length() < 12)
				return StringDecoder.decode("");

		if ((rules & MIN_LENGTH_8_RULE) == MIN_LENGTH_8_RULE)
			if (s == null || s.length() < 8)
				return StringDecoder.decode("");

		if ((rules & UPPERCASE_RULE) == UPPERCASE_RULE)
			if (!hasUppercase(s))
				return StringDecoder.decode("");

		if ((rules & LOWERCASE_RULE) == LOWERCASE_RULE)
			if (!hasLowercase(s))
				return StringDecoder.decode("");

		if ((rules & DIGIT_RULE) == DIGIT_RULE)
			if (!hasDigit(s))
				return StringDecoder.decode("");

		if ((rules & SYMBOL_RULE) == SYMBOL_RULE)
			if (!RegexUtils.containsMatch(s, StringDecoder.decode("")))
				return StringDecoder.decode("");
		
		// No issues
		return null;
	}

	private boolean hasUppercase(String s) {
		for (char ch : s.toCharArray()) {
			if (Character.isLetter(ch) && Character.isUpperCase(ch))
				return true;
		}
		return false;
	}

	private boolean hasDigit(String s) {
		for (char ch : s.toCharArray()) {
			if (Character.isDigit(ch))
				return true;
		}
		return false;
	}
}
