/*
 * Splits a configuration record into tokens with Tokenizer and keeps selected ones as product,
 * version, edition, build, date and signature, which the getters return. Parsing runs once, from
 * the constructor. A null, blank or short record leaves every field as an empty string.
 */
package com.velronia.wefmanager.core;

import com.velronia.util.Tokenizer;

/**
 * This class parses the configuration record and gets relevant parameters
 */
public class ConfigRecord {

	private String product				= "";
	private String version				= "";
	private String edition				= "";
	private String build				= "";
	private String date					= "";
	private String signature			= "";
	private String rawSignature			= "";

	private void parse (String str) {
		if (str == null || str.trim().length() == 0) {
			return;
		}
		Tokenizer tk	= new Tokenizer(str, unnamed.L.m(""));
		int count							= tk.count();
		// With fewer than eight tokens the method returns before any field is assigned, so a
		// record is taken whole or not at all.
		if (count < 8)
			return;

		product			= tk.tokenAt(0);
		version			= tk.tokenAt(1);
		edition			= tk.tokenAt(3);
		build			= tk.tokenAt(4);
		date			= tk.tokenAt(5);
		signature		= tk.tokenAt(6);
		// Index 6 is stored twice: as the token and as Tokenizer's raw form of that same token.
		rawSignature	= tk.rawToken(6);
	}
	public String getSignature () {
		return signature;
	}

	public ConfigRecord (String str) {
		parse (str);
	}
	public String getBuild () {
		return build;
	}
	public String getDate () {
		return date;
	}
	public String getProduct () {
		return product;
	}

	public String getVersion () {
		return version;
	}

	public String getEdition () {
		return edition;
	}
	public String getRawSignature () {
		return rawSignature;
	}
}
