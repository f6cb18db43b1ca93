package com.velronia.mail.message.model;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import com.velronia.mail.filter.EmailValidator;

/**
 * Helpers for the mail addresses found in headers and envelopes.
 */
public final class AddressUtils {

	private AddressUtils() {
	}

	/**
	 * Returns the domain of the address ("Name <user@Example.com>" gives "example.com"), or an
	 * empty string when it has none.
	 */
	public static String normalizeAddress(String address) {
		return EmailValidator.getDomain(address);
	}

	/**
	 * Decodes the encoded words of a header value; a value that can't be decoded is returned as it is.
	 */
	public static String cleanHeaderValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return MimeUtility.decodeText(value.trim());
		} catch (UnsupportedEncodingException e) {
			return value.trim();
		}
	}

	/**
	 * Formats the address as an envelope path: "<user@example.com>", or "<>" for none.
	 */
	public static String format(String address) {
		return "<" + bareAddress(address) + ">";
	}

	private static String bareAddress(String address) {
		if (address == null) {
			return "";
		}
		try {
			return new InternetAddress(address.trim()).getAddress();
		} catch (AddressException e) {
			return address.trim();
		}
	}
}
