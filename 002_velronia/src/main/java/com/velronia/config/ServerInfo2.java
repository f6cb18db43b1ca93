/*
 * Holds a server's product, version and edition strings together with the raw text they came from,
 * and derives a family label from the product by substring matching. The fields are
 * package-visible, so code in the same package can read them directly.
 */
package com.velronia.config;

import unnamed.StringDecoder;

/**
 * Contains information about the server product name 
 * version and edition
 * 
 *
 */
public class ServerInfo2 {

	/**
	 * Lower-cases the product and returns the label for the first marker it contains, so earlier
	 * checks take precedence; a null product yields an empty string.
	 */
	public String getFamily() {
		if (product == null) return "";
		if (product.toLowerCase().contains(StringDecoder.decode(""))) return StringDecoder.decode("");	
		if (product.toLowerCase().contains(StringDecoder.decode(""))) return StringDecoder.decode("");
		if (product.toLowerCase().contains("")) return StringDecoder.decode("");
		if (product.toLowerCase().contains("")) return StringDecoder.decode("");
		if (product.toLowerCase().contains(StringDecoder.decode(""))) return StringDecoder.decode("");
		if (product.toLowerCase().contains(StringDecoder.decode(""))) return StringDecoder.decode("");
		return "";
	}


	public String getRaw() {
		if (raw == null) {
			return "";
		}
		return raw;
	}
	
	ServerInfo2(String raw, String product, String version, String edition) {
		this.product = product;
		this.version = version;
		this.edition = edition;
		this.raw = raw;
	}

	ServerInfo2(String raw) {
		product = "";
		version = "";
		edition = "";
		this.raw = raw;
	}
	
	String product, version, edition, raw;

	public String getProduct() {
		return product;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getEdition() {
		return edition;
	}

}
