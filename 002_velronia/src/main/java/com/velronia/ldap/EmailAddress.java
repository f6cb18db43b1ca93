/*
 * Validates an address string and splits it into name parts using delimiter strings from
 * unnamed.A.j. The constructor must accept the input first. getFirstName and getLastName then
 * split the stored full string, and joinWithSeparator rebuilds the first-name piece token by
 * token.
 */
package com.velronia.ldap;

import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailAddress {

	private String localPart;
	private String separator;

	public String getFirstName() {
		String  firstname ;
		
		
		// Throws ArrayIndexOutOfBoundsException when the split yields fewer than two pieces.
		String part1 = localPart.split( unnamed.A.j("") )[1];
		firstname = joinWithSeparator( part1 );	
		
		return  firstname;
	}

	public String getAddress() {
		return localPart;
	}

	public String getLastName() {
		return localPart.split( unnamed.A.j("") )[0];
		
	}
	public String joinWithSeparator(String localPart2) {
		StringTokenizer st;
		String  x;
		x = new String();
		st = new StringTokenizer(localPart2, unnamed.A.j(""));
		while (st.hasMoreTokens()) {
			if (x.length() > 0)
				x += unnamed.A.j("");
			x += separator + st.nextToken();
		}
		return x;
	}
	/**
	 * @throws AddressException
	 * 
	 */
	public EmailAddress(String sEmail) throws AddressException
	{
		// InternetAddress rejects malformed syntax first. The input must then split into exactly
		// two tokens, or AddressException is thrown. The whole input, not just its local part, is
		// stored.
		InternetAddress emailAddress = new InternetAddress(sEmail);

		StringTokenizer st;
		int j;

		st = new StringTokenizer( sEmail, unnamed.A.j("") );
		j = st.countTokens(); 
		if (	j != 2 ) {
			throw new AddressException();
		}
	
		
		this.localPart = sEmail;
		this.separator = new String( unnamed.A.j("") );
	}

	public static void main(String[] args) {

		try {
			EmailAddress ea = new EmailAddress( unnamed.A.j("") );
			System.out.println( unnamed.A.j("") + ea.getAddress() + unnamed.A.j("") + ea.getFirstName() );
		} catch (AddressException e) {
			System.out.println( e.getMessage() );
		}
	}
}
