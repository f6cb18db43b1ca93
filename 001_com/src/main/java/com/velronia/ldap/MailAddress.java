/*
 * Checks an email-style address when constructed and splits it on a decoded delimiter into local
 * part and domain. The constructor needs InternetAddress to accept the string and the tokenizer to
 * find exactly two tokens. getDomain rebuilds the domain through joinTokens, which puts the
 * separator in front of each token.
 */
package com.velronia.ldap;

import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import unnamed.StringDecoder;

public class MailAddress {
	private String address = null;
	private String separator = null;
	
	public String getAddress() {
		return address;
	}
	
	/**
	 * Splits the input on decoded delimiters, puts a decoded joiner between tokens and the
	 * separator in front of each token.
	 */
	public String joinTokens(String tokens) {
		String retVal = new String();
		StringTokenizer st = new StringTokenizer(tokens, StringDecoder.decode(""));
		while(st.hasMoreTokens()) {
			if (retVal.length() > 0) {
				retVal += StringDecoder.decode("");
			}
			retVal += separator + st.nextToken();
		}
		return retVal;
	}
	
	public String getLocalPart() {
		// Element 0 of the split is the text before the first delimiter.
		return address.split(StringDecoder.decode(""))[0];
	}
	
	public MailAddress(String address) throws AddressException {
		// Built only to validate; a rejected address throws AddressException out of the
		// constructor.
		new InternetAddress(address);
		StringTokenizer st = new StringTokenizer(address, StringDecoder.decode(""));
		// StringTokenizer ignores empty tokens, so exactly two non-empty parts are needed.
		if (st.countTokens() != 2) {
			throw new AddressException();
		}
		this.address = address;
		separator = new String(StringDecoder.decode(""));
	}
	
	public static void main(String[] args) {
		try {
			MailAddress ma = new MailAddress(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode("") + ma.getAddress() + StringDecoder.decode("") + ma.getDomain());
		} catch (AddressException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public String getDomain()  {
		// Element 1 of the split is passed to joinTokens to get the domain form.
		return joinTokens(address.split(StringDecoder.decode(""))[1]);
	}
}
