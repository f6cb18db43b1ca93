/*
 * Splits one delimited record string into string fields read by getters. Every field starts as an
 * empty string and stays empty when the record is null, blank or has fewer than eight tokens, so
 * the getters never return null.
 */
package com.velronia.wefmanager.support;

import com.velronia.util.Tokenizer;

import unnamed.StringDecoder;

public class LicenseRecord {
	
	private String email = "";
	private String name = "";
	public String getName() {
		return name;
	}


	public String getToken() {
		return token;
	}


	public String getTail() {
		return tail;
	}


	public String getKey() {
		return key;
	}


	public String getOwner() {
		return owner;
	}

	private String owner = "";
	private String key = "";
	private String token = "";
	private String tail = "";
	
	
	public LicenseRecord (String record) {
		parse (record);
	}

	
	public String getEmail() {
		return email;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}


	private void parse (String record) {
		if (record == null || record.trim().length() == 0) return;  // No point holding on to incomplete information
		
		Tokenizer tokenizer = new Tokenizer (record, StringDecoder.decode(""));
		// With seven or fewer tokens nothing is assigned, so a short record leaves every field
		// empty.
		if (tokenizer.countTokens() < 8) return;

		productId = tokenizer.getToken(0);
		name = tokenizer.getToken(1);
		// Token index 2 is not stored in any field.
		email = tokenizer.getToken(3);
		owner = tokenizer.getToken(4);
		key = tokenizer.getToken(5);
		token = tokenizer.getToken(6);
		tail = tokenizer.getRemainder(6);
		
	}

	private String productId = "";


}
