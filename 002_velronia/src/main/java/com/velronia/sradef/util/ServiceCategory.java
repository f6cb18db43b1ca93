/*
 * Defines category codes and maps a code to a display name by exact, case-sensitive match. Null,
 * empty, unknown or OTHER codes give OTHER, RESTAURANT maps to itself, and the rest map to decoded
 * labels.
 */
package com.velronia.sradef.util;

import unnamed.StringDecoder;

public class ServiceCategory {
	
	public static final String RESTAURANT = "Restaurant";
	public static final String CLEANING_SERVICE = "CleaningService";
	public static final String PLUMBER = "Plumber";
	public static final String HANDYMAN 	= "Handyman";
	public static final String OTHER = "Other";
	public static final String DOCTOR = "Doctor";
	
	
	public static String toDisplayName(String category) {
		// Example: "plumber" in lower case matches no constant and returns OTHER.
		if (category == null || category.length() == 0) {
			return OTHER;
		}
		String result = OTHER;
		
		if (category.equals(DOCTOR)) {
			result = StringDecoder.decode("");
		} else if (category.equals(RESTAURANT)) {
			result = RESTAURANT;
		} else if (category.equals(PLUMBER)) {
			result = StringDecoder.decode("");
		} else if (category.equals(HANDYMAN)) {
			result = StringDecoder.decode("");
		} else if (category.equals(CLEANING_SERVICE)) {
			result = StringDecoder.decode("");
		}
		return result;
	}

}
