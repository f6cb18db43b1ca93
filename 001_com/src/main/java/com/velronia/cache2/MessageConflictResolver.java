/*
 * Rejects a pair if either argument is non-empty by MimeParser.isEmpty, checking the first
 * argument first and wrapping it in the returned message; returns null only when both are empty.
 */
package com.velronia.cache2;

import com.velronia.mail.attach.MimeParser;

import unnamed.StringDecoder;

public class MessageConflictResolver implements ConflictResolver {

	@Override
	public String resolve(String s1, String s2) {
		if (!MimeParser.isEmpty(s1)) {
			 return new StringBuilder(StringDecoder.decode("")).append(s1).append(StringDecoder.decode("")).toString();
		}
		if (!MimeParser.isEmpty(s2)) {
			 return new StringBuilder(StringDecoder.decode("")).append(s2).append(StringDecoder.decode("")).toString();			
		}
		return null;
	}
}
